/*
 * Supplies Title entries to an AdapterView, showing each entry's description in a one-TextView
 * row. setTitleList swaps the backing list, and getView reuses a recycled row together with the
 * holder cached in its tag.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.Title;

import java.util.ArrayList;
import java.util.List;

/**
 * Is used to bind the titles to a spinner.
 */
public class TitleAdapter extends BaseAdapter {
    private Context mContext;
    private List<Title> mTitleList;

    public TitleAdapter(Context context) {
        mContext = context;
        mTitleList = new ArrayList<>();
    }


    /**
     * Only the reference is replaced and no change notification is sent, so a view already on
     * screen refreshes only when the caller asks it to.
     */
    public void setTitleList(List<Title> titleList) {
        mTitleList = titleList;
    }

    @Override
    public int getCount() {
        return mTitleList.size();
    }

    @Override
    public Title getItem(int position) {
        return mTitleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports item id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder stored in the view's tag; a recycled row returns
        // that holder, avoiding another view lookup.
        if (convertView == null) {
            convertView= LayoutInflater.from(mContext).inflate(R.layout.credit_card_emi_spinner, parent, false);
            TextView title = (TextView) convertView.findViewById(R.id.tv_credit_card_emi_bank_name);
            holder = new ViewHolder(title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleName.setText(mTitleList.get(position).getDescription());
        return convertView;
    }

    private static class ViewHolder{
        public final TextView titleName;
        public ViewHolder (TextView bankName) {
            this.titleName = bankName;
        }
    }
}
