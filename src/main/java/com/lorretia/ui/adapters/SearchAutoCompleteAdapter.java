/*
 * Supplies the rows of a search suggestion dropdown from one list of suggestion items, which
 * getCount, getItem, getView and deleteItem all read. The filter's background step asks the
 * controller for autocomplete matches once the typed text has at least two characters. Its publish
 * step then rebuilds the list from the controller's filtered words plus those matches that are not
 * root categories, and tells the visibility callback whether anything is left to show.
 * cancelAutoSearch sets a flag that makes the next publish hide the dropdown without replacing the
 * list, until a query of two or more characters clears the flag again. clearAdapter swaps the list
 * back to the controller's full set of searched words.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.SearchResultByAutoComp;
import com.lorretia.entities.SearchResultItemByAutoComp;
import com.lorretia.ui.callbacks.IViewVisibilityCallback;
import com.lorretia.ui.controllers.BrowseAndSearchController;

import java.util.ArrayList;
import java.util.List;

public class SearchAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private List<SearchResultItemByAutoComp> mSearchResultItem = null;
    private Context mContext = null;
    private BrowseAndSearchController mController = null;
    /**
     * Set by cancelAutoSearch, cleared in performFiltering on the filter's worker thread, and read
     * in publishResults on the UI thread.
     */
    private boolean isCancelled = false;
    /**
     * Every row's go and cross icons get this one listener; getView tags those icons with the row
     * position so a click handler can tell which row was tapped.
     */
    private View.OnClickListener clickListener ;
    /**
     * Told true when the list ends up non-empty after publishResults or clearAdapter, and false
     * otherwise.
     */
    private IViewVisibilityCallback mHandleViewVisibilityCallback;

    public SearchAutoCompleteAdapter(Context context,
            BrowseAndSearchController controller) {
        mContext = context;
        mController = controller;
        mSearchResultItem = new ArrayList<SearchResultItemByAutoComp>();
    }

    public SearchAutoCompleteAdapter(Context context, BrowseAndSearchController controller, View.OnClickListener clickListener,
                                     IViewVisibilityCallback handleViewVisibilityCallback) {
        mContext = context;
        mController = controller;
        mSearchResultItem = new ArrayList<>();
        // The list starts as the controller's stored searched words, so the dropdown can show
        // history before anything is typed.
        mSearchResultItem = BrowseAndSearchController.getAllSearchedWords();
        this.clickListener = clickListener;
        this.mHandleViewVisibilityCallback = handleViewVisibilityCallback;
    }

    @Override
    public int getCount() {
        return mSearchResultItem.size();};

    /**
     * Positions outside 0..getCount()-1 are ignored; no refresh is triggered here, so the caller
     * has to notify the list view itself.
     */
    public void deleteItem(int position){
        if(position < getCount() && position > -1) {
            mSearchResultItem.remove(position);
        }
    }

    @Override
    public SearchResultItemByAutoComp getItem(int position) {
        return mSearchResultItem.get(position);
    }

    @Override
    public long getItemId(int position) {return 0;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(
                    R.layout.search_autocomplete_item, parent , false);
            holder.categoryText = (TextView) convertView
                    .findViewById(R.id.seach_item_textView);
            // The text view's inflated background, colors and typeface are kept so that a recycled
            // view last styled as a root-category header can be put back to normal.
            holder.defaultBackground = holder.categoryText.getBackground();
            holder.defaultTextColors = holder.categoryText.getTextColors();
            holder.defaultTypeface = holder.categoryText.getTypeface();
            holder.suggestIcon = (ImageView) convertView
                    .findViewById(R.id.sch_auto_suggest_icon);

            holder.suggestGoIcon = (LinearLayout) convertView
                    .findViewById(R.id.sch_auto_suggest_go_icon);
            holder.suggestDeleteIcon = (LinearLayout) convertView
                    .findViewById(R.id.sch_auto_suggest_cross_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageView iconImage =  holder.suggestIcon;
        LinearLayout goicon = holder.suggestGoIcon;
        LinearLayout crossIcon = holder.suggestDeleteIcon;

        goicon.setOnClickListener(clickListener);
        crossIcon.setOnClickListener(clickListener);

        if(position < mSearchResultItem.size()) {
            // The cross icon is tagged on every bound row, but it is only made visible for history
            // rows.
            crossIcon.setTag(position);
            SearchResultItemByAutoComp searchsearchResultItem = mSearchResultItem.get(position);

            // Root categories are drawn as grey, bold, centered headers showing the category name,
            // with the go icon and suggestion icon hidden.
            if (searchsearchResultItem.isRootCategory()) {
                holder.categoryText.setBackgroundResource(R.color.selected_state_grey);
                holder.categoryText.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.categoryText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                holder.categoryText.setTypeface(null, Typeface.BOLD);
                goicon.setVisibility(View.GONE);
                iconImage.setVisibility(View.GONE);
                holder.categoryText.setText(searchsearchResultItem.getCategoryName());

            } else {

                goicon.setVisibility(View.VISIBLE);
                iconImage.setVisibility(View.VISIBLE);
                // Restores the defaults saved at inflation, because this view may have been a
                // root-category header before it was recycled.
                holder.categoryText.setBackgroundDrawable(holder.defaultBackground);
                holder.categoryText.setTextColor(holder.defaultTextColors);
                holder.categoryText.setTypeface(holder.defaultTypeface);
                holder.categoryText.setEllipsize(TextUtils.TruncateAt.END);
                holder.categoryText.setGravity(Gravity.CENTER_VERTICAL);
                holder.categoryText.setText(searchsearchResultItem.getItemName());
                // History rows offer the cross icon for removal and show the history icon; other
                // suggestions show the go icon, tagged with the row position, and the search icon.
                if(searchsearchResultItem.isSearchHistory()){

                    goicon.setVisibility(View.GONE);
                    crossIcon.setVisibility(View.VISIBLE);
                    iconImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sch_pg_history));

                }else {
                    goicon.setTag(position);
                    goicon.setVisibility(View.VISIBLE);
                    crossIcon.setVisibility(View.GONE);
                    iconImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.search_icon));
                }
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView categoryText;
        private ImageView suggestIcon;
        private LinearLayout suggestGoIcon;
        private LinearLayout suggestDeleteIcon;
        private Drawable defaultBackground;
        private ColorStateList defaultTextColors;
        private Typeface defaultTypeface;
    }

    public void cancelAutoSearch() {
        isCancelled = true;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A query of zero or one character skips the controller and returns empty results
                // with null values. For "a", publishResults still runs and sets the list to
                // getFilteredWords("a") alone.
                if (constraint != null && constraint.length() > 1) {
                    // Retrieve the autocomplete results.
                    isCancelled = false;
                    SearchResultByAutoComp search = mController
                            .getSearchResultByAutoComplete(constraint
                                    .toString());
                    results.values = search.getSearchResultList();
                    results.count = search.getSearchResultList().size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                // When cancelled, the dropdown is hidden and the current list is left as it is.
                if (results != null && !isCancelled) {
                    // Copying into a new list keeps the add calls below off the list that the
                    // controller returned.
                    mSearchResultItem = new ArrayList<SearchResultItemByAutoComp>();
                    // Filtered words come first, then the autocomplete matches minus root
                    // categories. With 2 filtered words and 3 matches, one of them a root, the
                    // list ends with 4 rows: the 2 words, then 2 matches.
                    mSearchResultItem.addAll(BrowseAndSearchController.getFilteredWords(constraint));
                    if (results.values != null) {
                        List<SearchResultItemByAutoComp> listItem = new ArrayList<SearchResultItemByAutoComp>();
                        listItem.addAll((List<SearchResultItemByAutoComp>) results.values);
                        for (SearchResultItemByAutoComp item : listItem) {
                            if (!item.isRootCategory()) {

                                mSearchResultItem.add(item);
                            }
                        }
                    }
                    if(mSearchResultItem.size() > 0){
                        mHandleViewVisibilityCallback.setVisibility(true);
                    }else{
                        mHandleViewVisibilityCallback.setVisibility(false);
                    }
                }else{
                    mHandleViewVisibilityCallback.setVisibility(false);
                }
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Empties the current list object before replacing it with the controller's full searched
     * words, then shows or hides the dropdown by whether any words are left.
     */
    public void clearAdapter() {
        mSearchResultItem.clear();
        mSearchResultItem = BrowseAndSearchController.getAllSearchedWords();
        if(mSearchResultItem.size() > 0){
            mHandleViewVisibilityCallback.setVisibility(true);
        }else{
            mHandleViewVisibilityCallback.setVisibility(false);
        }
        notifyDataSetChanged();

    }
}
