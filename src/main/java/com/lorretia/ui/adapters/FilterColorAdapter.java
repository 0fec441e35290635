/*
 * Lists filter values as rows, each with a colour swatch, the value text and a selected or
 * unselected mark; the swatch colour is found by looking up the value text. Each row's mark comes
 * from its FilterValues isSelected state, and setSelectedPosition swaps in a new list and redraws.
 * While binding, getView also keeps a running count of selected rows in no_of_selected_items.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.FilterValues;
import com.lorretia.utils.ResourceUtils;
import com.lorretia.utils.UiHelper;

import java.util.List;

public class FilterColorAdapter extends BaseAdapter {

    private Context context;
    private int selectedPos = -1;
    private int no_of_selected_items = 0;
    private int no_of_already_selected_items = 0;
    private boolean selectflag;
    private List<FilterValues> filterValues;
    private String filter_name;
    /**
     * Holds the row bound most recently; it is shared across calls, and getView reassigns it
     * before use.
     */
    private ViewHolder holder;

    public FilterColorAdapter(Context context, List<FilterValues> filterValues,
            String filter_name) {
        this.context = context;
        this.filterValues = filterValues;
        this.filter_name = filter_name;
    }

    @Override public int getCount() {
        return filterValues.size();
    }

    /**
     * Callers read item data from the list they supplied, since getItem returns null.
     */
    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the whole list; each row's selection comes from its own isSelected value.
     */
    public void setSelectedPosition(List<FilterValues> filterValues) {
        this.filterValues = filterValues;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    @Override public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.filter_color_item, parent, false);
            holder = new ViewHolder();
            holder.filter_color = (TextView) view.findViewById(R.id.filter_color);
            holder.filter_text = (TextView) view.findViewById(R.id.filter_color_text);
            holder.filter_selected_image =
                    (ImageView) view.findViewById(R.id.filter_selected_color);
            holder.filter_unselected_image =
                    (ImageView) view.findViewById(R.id.filter_unselected_color);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // ResourceUtils.getColorResource returns -1 for an unknown value, and then the swatch is
        // transparent and only the text shows. Both branches set the background, so a recycled row
        // never keeps an old swatch.
        int color = ResourceUtils.getColorResource(filterValues.get(position).values);
        if (color != -1) {
            GradientDrawable colorAndBorder = UiHelper.getColorAndBorder(color);
            holder.filter_color.setBackgroundDrawable(colorAndBorder);
            holder.filter_text.setText(filterValues.get(position).values);
        } else {
            holder.filter_color.setBackgroundColor(
                    context.getResources().getColor(R.color.transparent));
            holder.filter_text.setText(filterValues.get(position).values);
        }
        // The count rises on each selected bind and falls, never below zero, on each unselected
        // bind. For example, binding selected, unselected, selected gives 1, 0, 1. getView runs
        // again on scrolls and redraws, so the total follows the order of binds rather than the
        // number of selected values.
        if (filterValues.get(position).isSelected()) {
            holder.filter_unselected_image.setVisibility(View.GONE);
            holder.filter_selected_image.setVisibility(View.VISIBLE);
            no_of_selected_items++;
        } else {
            holder.filter_unselected_image.setVisibility(View.VISIBLE);
            holder.filter_selected_image.setVisibility(View.GONE);
            if (no_of_selected_items > 0) {
                --no_of_selected_items;
            }
        }
        // Once the last item is bound with nothing selected, restore the previously selected count.
        if (no_of_selected_items == 0 && position == filterValues.size() - 1 && !selectflag) {
            // selectflag makes this restore happen at most once for each adapter instance.
            selectflag = true;
            no_of_selected_items = no_of_already_selected_items;
        }

        return view;
    }

    class ViewHolder {
        TextView filter_color;
        TextView filter_text;
        ImageView filter_selected_image;
        ImageView filter_unselected_image;
    }
}
