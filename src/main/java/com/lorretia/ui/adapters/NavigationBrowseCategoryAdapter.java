/*
 * Backs the navigation drawer's expandable category list. Groups are top-level categories built
 * from HomeItems; children are the subcategories of one category, headed by an "All <name>" entry.
 * Group rows live in dataList and child lists in subCategoriesDataList. resetChildItems inserts at
 * index 0 and getChildItemObject reads index 0, so the newest child list is the one used. Row
 * clicks report only a position to ICustomClickCallBack, and the caller then resolves it through
 * getGroup or getChildItemObject. updateDefaultViewInfo switches between the per-category look and
 * a shared-icon look. resetGroupItems, resetChildItems and updateDefaultViewInfo do not call
 * notifyDataSetChanged, so the caller must trigger a refresh.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.entities.Category;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.ImageIconProperty;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.callbacks.ICustomClickCallBack;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class NavigationBrowseCategoryAdapter extends BaseExpandableListAdapter {
    private List<BrowseAdapterDataObject> dataList;
    /**
     * Holds one child list per slot; it starts empty, and the constructor's size argument only
     * sets its capacity.
     */
    private List<List<BrowseAdapterDataObject>> subCategoriesDataList;
    private Context mContext;
    private HomeItems mBrowseItemList = new HomeItems();
    private ICustomClickCallBack mCustomClickCallBack;
    private boolean isDefaultView = true;
    private List<ImageIconProperty> defaultIcon;

    public NavigationBrowseCategoryAdapter(Context context, HomeItems inOItem, ICustomClickCallBack callBack) {
        this.mContext = context;
        this.mCustomClickCallBack = callBack;
        this.dataList = getItemList(inOItem);
        subCategoriesDataList = new ArrayList<>(dataList.size());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable through the list; taps are handled by the row click
        // listener set in getChildView.
        return false;
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // While no child list has been added, every group reports zero children. Once one exists,
        // the lookup uses groupPosition, so a child list must be present at that index.
        if (subCategoriesDataList.size() > 0) {
            return subCategoriesDataList.get(groupPosition).size();
        }

        return 0;
    }

    @Override
    public BrowseAdapterDataObject getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses a recycled group view through the ViewHolder kept in its tag, and inflates a new view
     * only when none is supplied.
     */
    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.nav_browse_category_list_item, viewGroup, false);

            // cache the views
            mViewHolder = new ViewHolder();

            mViewHolder.categoryTitle = view.findViewById(R.id.browse_category_name);
            mViewHolder.categoryImage = (NetworkImageView) view.findViewById(R.id.browse_category_image);
            mViewHolder.grpExpColIcon = view.findViewById(R.id.grp_exp_collapse);
            mViewHolder.itemRow = view.findViewById(R.id.nav_list_item_row);
            view.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        mViewHolder.categoryTitle.setText(dataList.get(groupPosition).name);

        // The default view shows each category's own icon, the expand/collapse arrow and the
        // drawer text colour. The other view uses the shared icon list from updateDefaultViewInfo,
        // hides the arrow and uses black text.
        if (isDefaultView) {
            // setting default category icon
            setDefaultCategoryIcon(mViewHolder.categoryImage, dataList.get(groupPosition).defaultIconList);
            mViewHolder.grpExpColIcon.setVisibility(View.VISIBLE);
            mViewHolder.categoryTitle.setTextColor(mContext.getResources().getColor(R.color.navigation_drawer_text_color));

        } else {
            setDefaultCategoryIcon(mViewHolder.categoryImage, defaultIcon);
            mViewHolder.grpExpColIcon.setVisibility(View.GONE);
            mViewHolder.categoryTitle.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // set click listener for row
        mViewHolder.itemRow.setOnClickListener(new CustomOnClickListener(groupPosition));

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // Inflates a fresh row on every call and ignores the recycled view.
        View fullRow = LayoutInflater.from(mContext).inflate(R.layout.nav_child_category_list_item, viewGroup, false);
        TextView productCountView = fullRow.findViewById(R.id.products_count);

        TextView childNameView = fullRow.findViewById(R.id.child_category_name);
        ImageView expCollapseImg = fullRow.findViewById(R.id.child_exp_collapse_icon);
        RelativeLayout listRow = fullRow.findViewById(R.id.nav_child_list_item_row);

        // Child 0 is the "All <category>" entry, so it has no arrow; INVISIBLE keeps its space so
        // the names stay aligned.
        if (childPosition == 0) {
            expCollapseImg.setVisibility(View.INVISIBLE);
        } else {
            expCollapseImg.setVisibility(View.VISIBLE);
        }

        // Only childPosition is reported, not groupPosition; the receiver resolves it with
        // getChildItemObject, which reads from the child list at index 0.
        listRow.setOnClickListener(new CustomOnClickListener(childPosition));
        BrowseAdapterDataObject childData = subCategoriesDataList.get(groupPosition).get(childPosition);
        // A count of zero or less leaves the count view with its layout text; positive counts go
        // through UiHelper.convertNumberToRoman and are shown in parentheses.
        if (childData.productCountForCategory > 0) {
            productCountView.setText("(" + UiHelper.convertNumberToRoman(childData.productCountForCategory) + ")");
        }
        // String concatenation shows a null name as "null" instead of throwing.
        childNameView.setText("" + childData.name);

        return fullRow;
    }

    /**
     * Every top-level entry gets an empty promo code and isPromotion false.
     */
    private List<BrowseAdapterDataObject> getItemList(HomeItems exploreItems) {

        List<BrowseAdapterDataObject> dataList = new ArrayList<>();

        for (Category category : exploreItems.getCategoryList()) {
            dataList.add(new BrowseAdapterDataObject(category.getCategoryId(),
                    category.getCategoryName(), "", category.getTotalProductCount(), false,
                    category.getDefaultCategoryImg()));
        }

        return dataList;
    }

    // First element is the "All <category>" entry for the parent category
    private List<BrowseAdapterDataObject> getChildItemList(CategoryDetails categoryDetails) {

        List<BrowseAdapterDataObject> dataList = new ArrayList<>();
        String categoryName = "All " + categoryDetails.getCategoryName();
        String categoryId = categoryDetails.getCategoryId();

        for (Category category : categoryDetails.getSubCategoryList()) {
            dataList.add(new BrowseAdapterDataObject(category.getCategoryId(),
                    category.getCategoryName(), "", category.getTotalProductCount(), false,
                    category.getDefaultCategoryImg()));
        }

        // Added after the loop at index 0 so that it comes before all subcategories. It has no
        // icon and takes its count from getTotalItemCount.
        dataList.add(0, new BrowseAdapterDataObject(categoryId, categoryName, "", categoryDetails.getTotalItemCount(), false, null));

        return dataList;
    }

    /**
     * The child lists are also cleared, since they were built for the previous groups.
     */
    public void resetAdapter(HomeItems exploreItems) {
        dataList = getItemList(exploreItems);
        subCategoriesDataList = new ArrayList<>(dataList.size());
        notifyDataSetChanged();
    }

    /**
     * Replaces every group with this single entry; no refresh is triggered here.
     */
    public void resetGroupItems(BrowseAdapterDataObject dataObject) {
        dataList = new ArrayList<>();
        dataList.add(dataObject);
    }

    public void updateDefaultViewInfo(boolean isDefaultView, List<ImageIconProperty> defaultIconList) {
        this.isDefaultView = isDefaultView;
        this.defaultIcon = defaultIconList;

    }

    /**
     * Putting the new list at index 0 makes it the one that getChildItemObject and group 0 read,
     * and shifts any earlier lists to later indexes.
     */
    public void resetChildItems(CategoryDetails categoryDetails) {
        subCategoriesDataList.add(0, getChildItemList(categoryDetails));
    }


    /**
     * Uses the URL of the first icon whose type matches "DEFAULT" ignoring case. The view is
     * hidden when the list is null or empty, when no such icon exists, or when its URL is empty.
     */
    private void setDefaultCategoryIcon(NetworkImageView iconImage, List<ImageIconProperty> categoryURLImages) {

        if (categoryURLImages == null || categoryURLImages.size() < 1) {
            iconImage.setVisibility(View.GONE);

            return;
        }

        String defaultImageUrl = "";
        for (ImageIconProperty iconPropertyObj : categoryURLImages) {
            if (iconPropertyObj.getImageType().equalsIgnoreCase("DEFAULT")) {
                defaultImageUrl = iconPropertyObj.getUrl();
                break;
            }
        }

        if (TextUtils.isEmpty(defaultImageUrl)) {
            iconImage.setVisibility(View.GONE);
        } else {
            VolleyLib.setImageViewUrl(iconImage, defaultImageUrl, false);
            iconImage.setVisibility(View.VISIBLE);
        }
    }

    public BrowseAdapterDataObject getChildItemObject(int childPosition) {
        return subCategoriesDataList.get(0).get(childPosition);
    }



    private static class ViewHolder {
        public TextView categoryTitle;
        public ImageView grpExpColIcon;
        public NetworkImageView categoryImage;
        private View itemRow;
    }

    private class CustomOnClickListener implements View.OnClickListener {
        int itemClickedPosition;

        public CustomOnClickListener(int position) {
            itemClickedPosition = position;
        }

        @Override
        public void onClick(View view) {
            mCustomClickCallBack.onClicked(itemClickedPosition, view);
        }

    }

    /**
     * A plain holder of category row data, shared by the group and child lists.
     */
    public class BrowseAdapterDataObject {

        public String categoryId;
        public String name;
        public String promoCode;
        public int productCountForCategory;
        public boolean isPromotion;
        public List<ImageIconProperty> defaultIconList;

        public BrowseAdapterDataObject(String categoryId, String name, String promoCodeCallBackObject,
                                       int totalCount, boolean isPromotion, List<ImageIconProperty> defaultIconList) {
            this.categoryId = categoryId;
            this.name = name;
            this.promoCode = promoCodeCallBackObject;
            this.productCountForCategory = totalCount;
            this.isPromotion = isPromotion;
            this.defaultIconList = defaultIconList;
        }

    }



}
