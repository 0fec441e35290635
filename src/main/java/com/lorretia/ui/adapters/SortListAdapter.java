/*
 * Lists sort options as rows with a label and a radio button, checking the row whose sort field
 * equals the field of the selected option. setSortConfigList replaces both the list and the
 * selection without notifying, so the caller has to refresh the list view afterwards.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.SortConfigs;

import java.util.ArrayList;
import java.util.List;

public class SortListAdapter extends BaseAdapter {

    private List<SortConfigs> mSortConfigs;
    private Context mContext;
    private SortConfigs mSelectedSortConfig;

    public SortListAdapter(Context context) {
        mContext = context;
        mSortConfigs = new ArrayList<SortConfigs>();
        // An empty SortConfigs stands in until setSortConfigList supplies the real selection.
        mSelectedSortConfig = new SortConfigs();
    }
    @Override
    public int getCount() {
        return mSortConfigs.size();
    }

    public void setSortConfigList(List<SortConfigs> sortConfigs, SortConfigs selectedSortConfig) {
        mSortConfigs = sortConfigs;
        mSelectedSortConfig = selectedSortConfig;
    }

    @Override
    public SortConfigs getItem(int position) {
        return mSortConfigs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflated rows are reused, but with no holder the radio button and text view are looked
        // up again on every bind.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(
                    R.layout.category_sort_options_item, parent , false);

        }

        RadioButton countryRadioButton = (RadioButton) convertView.findViewById(R.id.sort_item_radiobutton);
        TextView countryText = (TextView) convertView.findViewById(R.id.sort_item_textView);

        String sortName = mSortConfigs.get(position).getSortField();

        countryText.setText(mSortConfigs.get(position).getDisplayName());

        // Rows are matched by sort field rather than by object, so a selected config that is a
        // different instance with the same field still checks its row. equals is called on the
        // row's own field, so that field must not be null.
        if(sortName.equals(mSelectedSortConfig.getSortField())){
            countryRadioButton.setChecked(true);
        }else {
            countryRadioButton.setChecked(false);
        }


        return convertView;
    }
}
