/*
 * Lists the categories of a HomeItems object as rows, each with a name, an optional product count
 * and, on the search screen, an arrow and a separator. getItemList copies each Category, in order,
 * into a BrowseAdapterDataObject, and getView binds those objects by position. On the search
 * screen getView also reads the isSubCategoryParent list by the same position, so that list needs
 * an entry for every category. A tap on a row or its arrow is passed to the callback with the
 * row's position; resetAdapter swaps in new data and redraws.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.Category;
import com.lorretia.entities.HomeItems;
import com.lorretia.ui.callbacks.ICustomClickCallBack;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class BrowseCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private ICustomClickCallBack mCustomClickCallBack;
    private List<BrowseAdapterDataObject> dataList;
    private List<Boolean> mIsSubCategoryParent;
    /**
     * Chooses the row layout and decides whether arrow visibility and bracketed counts apply; the
     * constructor always overwrites this default.
     */
    private boolean isSearchActivity=true;

    public BrowseCategoryAdapter(Context context, HomeItems homeItems, List<Boolean> isSubCategoryParent, ICustomClickCallBack customClickCallBack,boolean isSearchActivity) {
        this.mContext = context;
        this.mCustomClickCallBack = customClickCallBack;
        this.mIsSubCategoryParent = isSubCategoryParent;
        dataList = getItemList(homeItems);
        this.isSearchActivity = isSearchActivity;
    }

    public int getCount() {
        return dataList.size();
    }

    public BrowseAdapterDataObject getItem(int i) {
        return dataList.get(i);
    }

    /**
     * Every row reports id 0, so item ids do not tell rows apart.
     */
    public long getItemId(int i) {
        return 0L;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view keeps the layout it was inflated with; isSearchActivity is fixed per
        // adapter, so all of its rows share one layout.
        if (convertView == null) {
            if(isSearchActivity) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.browse_category_list_item, parent, false);
            }else{
                convertView = LayoutInflater.from(mContext).inflate(R.layout.browse_category_list_item_no_arrw, parent, false);
            }
            holder = new ViewHolder();
            holder.categoryRow = (LinearLayout) convertView.findViewById(R.id.browse_category_row);
            holder.categoryTitle = (TextView) convertView.findViewById(R.id.browse_category_name);
            holder.categoryProductCount = (TextView) convertView.findViewById(R.id.browse_category_product_count);
            holder.categoryBrowseArrow = (ImageView) convertView.findViewById(R.id.browse_category_arrow_iv);
            holder.categoryBrowserSeparator = (ImageView) convertView.findViewById(R.id.browse_item_separator_vertical_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.categoryTitle.setText(dataList.get(position).name);
        // New listeners are attached on every bind, so a recycled row reports its current position
        // and not the one it was first created for.
        holder.categoryRow.setOnClickListener(new CustomOnClickListener(position));
        holder.categoryBrowseArrow.setOnClickListener(new CustomOnClickListener(position));
        // Outside the search screen, arrow and separator visibility are not touched here.
        if(isSearchActivity) {
            // INVISIBLE keeps the arrow's and separator's space in the row, unlike GONE.
            if (mIsSubCategoryParent.get(position)) {
                holder.categoryBrowseArrow.setVisibility(View.VISIBLE);
                holder.categoryBrowserSeparator.setVisibility(View.VISIBLE);
            } else {
                holder.categoryBrowseArrow.setVisibility(View.INVISIBLE);
                holder.categoryBrowserSeparator.setVisibility(View.INVISIBLE);
            }
        }

        // A count of zero or less hides the count view with GONE; both branches set visibility
        // because recycled views may still carry an earlier row's state.
        if(dataList.get(position).productCountForCategory > 0) {
            holder.categoryProductCount.setVisibility(View.VISIBLE);
            int productCountForCategory = dataList.get(position).productCountForCategory;
            if(isSearchActivity) {
                // The converted count is wrapped in parentheses on the search screen and shown
                // bare elsewhere.
                holder.categoryProductCount.setText("("+ UiHelper.convertNumberToRoman(productCountForCategory)+")");
            }else{
                holder.categoryProductCount.setText(UiHelper.convertNumberToRoman(productCountForCategory));
            }
        }else{
            holder.categoryProductCount.setVisibility(View.GONE);
        }
            return convertView;
    }

    private static class ViewHolder { // ViewHolder handler for the Resource Views.
        public LinearLayout categoryRow;
        public TextView categoryTitle;
        public TextView categoryProductCount;
        public ImageView categoryBrowseArrow;
        public ImageView categoryBrowserSeparator;
    }

    /**
     * Holds the position captured at bind time and forwards it with the clicked view, so the
     * callback can tell a row tap from an arrow tap by the view.
     */
    private class CustomOnClickListener implements View.OnClickListener {

        int itemClickedPosition;

        /**
         * Constructor.
         */
        public CustomOnClickListener(int position) {
            itemClickedPosition = position;
        }

        @Override
        public void onClick(View v) {
            mCustomClickCallBack.onClicked(itemClickedPosition, v);
        }
    }

    /**
     * Every entry gets an empty promo code and isPromotion false; the order follows
     * getCategoryList.
     */
    private List<BrowseAdapterDataObject> getItemList(HomeItems homeItems) {

        List<BrowseAdapterDataObject> categoryList = new ArrayList<>();
        for (Category category : homeItems.getCategoryList()) {
            categoryList.add(new BrowseAdapterDataObject(category.getCategoryId(),
                category.getCategoryName(), "", category.getTotalProductCount(), false));
        }

        return categoryList;
    }

    public class BrowseAdapterDataObject {
        public String categoryId;
        public String name;
        public String promoCode;
        public int productCountForCategory;
        public boolean isPromotion;

        public BrowseAdapterDataObject(String id, String name, String promoCode, int productCount,
            boolean isPromotion) {
            this.categoryId = id;
            this.name = name;
            this.promoCode = promoCode;
            this.productCountForCategory = productCount;
            this.isPromotion = isPromotion;
        }
    }

    /**
     * Both the categories and the flags are replaced before the redraw, so getView reads data and
     * flags that match.
     */
    public void resetAdapter(HomeItems homeItems, List<Boolean> isSubCategoryParent) {
        dataList = getItemList(homeItems);
        this.mIsSubCategoryParent = isSubCategoryParent;
        notifyDataSetChanged();
    }
}
