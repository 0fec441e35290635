/*
 * Supplies a ViewPager with six fixed help pages, each inflated from one item layout whose image
 * background and text come from a HelpItem built from a fixed key. getHelpItems fills the list
 * once, from the constructor. instantiateItem inflates and attaches each page and returns the root
 * view itself as the page key, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretia.activity.R;

import java.util.ArrayList;
import java.util.List;

public class HelpScreenAdapter extends PagerAdapter{

    private Context mContext;
    private List<HelpItem> mHelpItems;

    public HelpScreenAdapter(Context context) {
        this.mContext = context;
        mHelpItems = getHelpItems();
    }

    @Override
    public int getCount() {
        return mHelpItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison is enough because instantiateItem returns the inflated view itself
        // as the page key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.help_screen_item, container, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.help_screen_ImageView);
        imageView.setBackgroundResource(mHelpItems.get(position).mResourceId);

        TextView txtView = (TextView)view.findViewById(R.id.help_screen_textView);
        txtView.setText(mHelpItems.get(position).mHelpText);

        // A PagerAdapter must add the page to the container itself; index 0 inserts it ahead of
        // the existing children.
        container.addView(view, 0);

        return view;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of help_screen_item to be a LinearLayout; any other root type
        // throws ClassCastException here.
        container.removeView((LinearLayout)object);
    }

    private List<HelpItem> getHelpItems(){

        mHelpItems = new ArrayList<HelpItem>();
        mHelpItems.add(new HelpItem("home_screen_help"));
        mHelpItems.add(new HelpItem("home_screen_swipe_help"));
        mHelpItems.add(new HelpItem("search_screen_help"));
        mHelpItems.add(new HelpItem("pdp_screen_help"));
        mHelpItems.add(new HelpItem("tv_screen_help"));
        mHelpItems.add(new HelpItem("checkout_screen_help"));


        return mHelpItems;
    }

}
