/*
 * Supplies the rows for a list of Filter entries. Each row shows the filter's display name, a
 * highlight when its position matches the selected position, and a check mark when the filter
 * reports itself selected. setFilterList and setSelectedPosition both call notifyDataSetChanged so
 * that the list view redraws. getView stores a ViewHolder in each row's tag, and setSelection then
 * reads the holder that getView has just assigned, so it must run after that assignment.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterTypeListAdapter extends BaseAdapter {
    private Context context;
    private List<Filter> mFilterList;
    private ViewHolder holder;
    /**
     * This is the position of the highlighted row. It starts at 0, so the first row is highlighted
     * until a caller picks another.
     */
    private int selectedPos;
    /**
     * This starts at -1. It is held for callers, and changing it redraws the list.
     */
    private int filterSelected = -1;

    boolean reset;

    public FilterTypeListAdapter(Context context) {
        this.context = context;
        this.mFilterList = new ArrayList<>();
    }

    public List<Filter> getFilterList() {
        return this.mFilterList;
    }

    public void setFilterList(List<Filter> mFilterList) {
        this.mFilterList = mFilterList;
        notifyDataSetChanged();
    }

    public int getCount() {
        // The row count follows whatever list was last set, so an empty list shows no rows.
        return this.mFilterList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public void setSelectedPosition(int position) {
        this.selectedPos = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return this.selectedPos;
    }

    public int getFilterSelected() {
        return this.filterSelected;
    }

    public void setFilterSelected(int filterSelected) {
        this.filterSelected = filterSelected;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // With no recycled row, a new one is inflated and its child views are looked up once and
        // kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.filter_type, null);
            this.holder = new ViewHolder();
            this.holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.filter_background);
            this.holder.filter_type = (TextView) convertView.findViewById(R.id.filter_type);
            this.holder.filter_selected = (ImageView) convertView.findViewById(R.id.filter_selected);
            convertView.setTag(this.holder);
        } else {
            // A recycled row reuses its cached holder instead of searching the layout again.
            this.holder = (ViewHolder) convertView.getTag();
        }
        this.holder.filter_type.setText(this.mFilterList.get(position).getDisplayName());
        // Dark gray text by default; the selected row is highlighted below
        this.holder.filter_type.setTextColor(-12303292);
        // Rows are recycled, so both branches set the background; a reused row never keeps its old
        // highlight. With selectedPos 2, row 2 gets the highlight and red text, and every other
        // row gets the app background.
        if (this.selectedPos == position) {
            this.holder.relativeLayout.setBackgroundColor(-1);
            this.holder.filter_type.setTextColor(context.getResources().getColor(R.color.material_red_txt_color));
            this.holder.filter_selected.setImageResource(R.drawable.filter_selected);
        } else {
            this.holder.relativeLayout.setBackgroundColor(this.context.getResources().getColor(R.color.app_background_color));
            this.holder.filter_selected.setImageResource(R.drawable.filter_selected);
        }
        // The check mark depends only on the filter's own state, not on which row is highlighted.
        setSelection(mFilterList.get(position));
        return convertView;
    }

    // Shows the check mark only for filters that have a selected value
    private void setSelection(Filter value) {
        if (value.isSelected()) {
            holder.filter_selected.setVisibility(View.VISIBLE);

        } else {
            this.holder.filter_selected.setVisibility(View.GONE);
        }

    }

    /**
     * Holds one row's child views so that getView can update them directly.
     */
    class ViewHolder {
        ImageView filter_selected;
        TextView filter_type;
        RelativeLayout relativeLayout;
        View view;

        ViewHolder() {
        }
    }
}
