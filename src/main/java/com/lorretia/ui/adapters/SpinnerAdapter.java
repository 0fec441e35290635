package com.lorretia.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a list of labels to a spinner. The first label is the prompt, such as "Select Size": it
 * shows in the closed spinner, but in the open list it is greyed out and cannot be picked, so a
 * selection is always a real entry.
 */
public class SpinnerAdapter extends BaseAdapter {

    private static final int PROMPT_POSITION = 0;
    private static final int PROMPT_TEXT_COLOR = 0xFF9E9E9E;

    private final Context mContext;
    private List<String> mArrayList;

    public SpinnerAdapter(Context context) {
        mContext = context;
        mArrayList = new ArrayList<>();
    }

    /**
     * Keeps the given list; the spinner shows it once the adapter is set or notified.
     */
    public void setArrayList(List<String> arrayList) {
        mArrayList = arrayList != null ? arrayList : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public String getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != PROMPT_POSITION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindLabel(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = bindLabel(position, convertView, parent,
                android.R.layout.simple_spinner_dropdown_item);
        if (position == PROMPT_POSITION) {
            label.setTextColor(PROMPT_TEXT_COLOR);
        } else {
            label.setTextColor(Color.BLACK);
        }
        return label;
    }

    private TextView bindLabel(int position, View convertView, ViewGroup parent, int layoutId) {
        TextView label;
        if (convertView instanceof TextView) {
            label = (TextView) convertView;
        } else {
            label = (TextView) LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        }
        label.setText(mArrayList.get(position));
        return label;
    }
}
