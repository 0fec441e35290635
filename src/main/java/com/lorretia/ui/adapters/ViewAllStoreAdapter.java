/*
 * Backs an expandable list whose groups are categories taken from HomeItems and whose children are
 * subcategory lists added later through resetChildItems. Group rows show the category name, with
 * the expand icon and drawer text colour when isDefaultView is true, or without the icon in black
 * when it is false. Child lists are looked up by group position. Since resetChildItems inserts at
 * index 0, the newest list pairs with group 0, the single group that resetGroupItems leaves.
 * Clicks on both group and child rows go to the same ICustomClickCallBack with a position and the
 * clicked view. Only resetAdapter notifies the list; the other setters rely on a later notify by
 * the caller.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.Category;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.ImageIconProperty;
import com.lorretia.ui.callbacks.ICustomClickCallBack;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class ViewAllStoreAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    private List<BrowseAdapterDataObject> dataList;
    private List<List<BrowseAdapterDataObject>> subCategoriesDataList;
    private ICustomClickCallBack mCustomClickCallBack;
    private HomeItems mBrowseItemList = new HomeItems();
    private List<ImageIconProperty> defaultIcon;
    /**
     * Picks which of the two group-row styles getGroupView applies; updateDefaultViewInfo changes
     * it.
     */
    private boolean isDefaultView = true;


    public ViewAllStoreAdapter(Context context, HomeItems responseBrowseData, ICustomClickCallBack customClickCallBack) {
        this.mContext = context;
        this.mCustomClickCallBack = customClickCallBack;
        this.dataList = getItemList(responseBrowseData);
        // The capacity argument only pre-sizes the list; it starts empty, so every group reports 0
        // children until resetChildItems runs.
        subCategoriesDataList = new ArrayList<>(dataList.size());

    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: no child lists gives 0 for every group; after one resetChildItems call, group 0
        // reports the size of that list.
        return subCategoriesDataList.size() > 0 ? subCategoriesDataList.get(groupPosition).size() : 0;

    }

    @Override
    public BrowseAdapterDataObject getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getChildView reads children directly from subCategoriesDataList, so this lookup is not
        // used by the adapter itself.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0L;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0L;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int childPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder groupViewHolder;
        // Reuses the holder stored in the tag of a recycled row; a new row is inflated and tagged
        // only when there is nothing to reuse.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.view_all_store_list_item, parent, false);
            groupViewHolder = new ViewHolder();
            groupViewHolder.categoryTitle = (TextView) convertView.findViewById(R.id.browse_category_name);
            groupViewHolder.grpExpColIcon = (ImageView) convertView.findViewById(R.id.grp_exp_collapse);
            groupViewHolder.itemRow = convertView.findViewById(R.id.nav_list_item_row);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (ViewHolder) convertView.getTag();
        }

        groupViewHolder.categoryTitle.setText(dataList.get(childPosition).name);
        if (isDefaultView) {
            groupViewHolder.grpExpColIcon.setVisibility(View.VISIBLE);
            groupViewHolder.categoryTitle.setTextColor(mContext.getResources().getColor(R.color.navigation_drawer_text_color));

        } else {
            groupViewHolder.grpExpColIcon.setVisibility(View.GONE);
            groupViewHolder.categoryTitle.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // A new listener is set on each bind so the click carries this group's current index.
        groupViewHolder.itemRow.setOnClickListener(new CustomOnClickListener(childPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored and a new child row is inflated on every call, so no holder is
        // needed.
        LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.view_all_child_list_item, parent, false);
        TextView productsCount = (TextView) convertView.findViewById(R.id.products_count);
        TextView childCategoryName = (TextView) convertView.findViewById(R.id.child_category_name);
        ImageView childExpCollapseIcon = (ImageView) convertView.findViewById(R.id.child_exp_collapse_icon);
        RelativeLayout itemRow = (RelativeLayout) convertView.findViewById(R.id.nav_child_list_item_row);

        // The first child is the "All <category>" entry. INVISIBLE keeps the icon's space so the
        // names stay aligned.
        if (childPosition == 0) {
            childExpCollapseIcon.setVisibility(View.INVISIBLE);
        } else {
            childExpCollapseIcon.setVisibility(View.VISIBLE);
        }
        // Only the child index is passed on, so the callback uses the view or its own state to
        // tell a child click from a group click.
        itemRow.setOnClickListener(new CustomOnClickListener(childPosition));
        BrowseAdapterDataObject dataObject = subCategoriesDataList.get(groupPosition).get(childPosition);
        // A count of 0 or less leaves the count view as the layout inflated it; otherwise the text
        // is the count formatted by UiHelper, in parentheses.
        if (dataObject.productCountForCategory > 0) {
            productsCount.setText("(" + UiHelper.convertNumberToRoman(dataObject.productCountForCategory) + ")");
        }
        // Concatenation with "" turns a null name into the text "null" instead of failing.
        childCategoryName.setText("" + dataObject.name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Makes one entry per category in list order, with an empty promo code and isPromotion false.
     */
    private List<BrowseAdapterDataObject> getItemList(HomeItems res) {
        List<BrowseAdapterDataObject> items = new ArrayList<>();
        List<Category> categoryList = res.getCategoryList();
        for (Category category : categoryList) {
            items.add(new BrowseAdapterDataObject(category.getCategoryId(),
                    category.getCategoryName(),
                    "", category.getTotalProductCount(),
                    false, category.getDefaultCategoryImg()));
        }
        return items;
    }

    /**
     * Example: a category "Shoes" with three subcategories gives four entries. The first is "All
     * Shoes", with the category's total item count and no icon list, followed by the three
     * subcategories in order.
     */
    private List<BrowseAdapterDataObject> getChildItemList(CategoryDetails categoryDetails) {
        List<BrowseAdapterDataObject> items = new ArrayList<>();
        String title = "All " + categoryDetails.getCategoryName();
        String categoryId = categoryDetails.getCategoryId();
        List<Category> categoryList = categoryDetails.getSubCategoryList();
        for (Category list : categoryList) {
            items.add(new BrowseAdapterDataObject(list.getCategoryId(), list.getCategoryName(), "", list.getTotalProductCount(), false, list.getDefaultCategoryImg()));
        }


        // "All <category>" entry goes first
        items.add(0, new BrowseAdapterDataObject(categoryId, title, "", categoryDetails.getTotalItemCount(), false, null));
        return items;
    }

    /**
     * Rebuilds the groups and drops every child list, so each group reports 0 children until
     * resetChildItems is called again.
     */
    public void resetAdapter(HomeItems items) {
        dataList = getItemList(items);
        subCategoriesDataList = new ArrayList<>(dataList.size());
        notifyDataSetChanged();
    }

    /**
     * Narrows the groups to the given one, which becomes group 0 and pairs with the child list at
     * index 0.
     */
    public void resetGroupItems(BrowseAdapterDataObject group) {
        dataList = new ArrayList<BrowseAdapterDataObject>();
        dataList.add(group);
    }

    public void updateDefaultViewInfo(boolean defaultView, List<ImageIconProperty> icon) {
        isDefaultView = defaultView;
        defaultIcon = icon;
    }

    /**
     * Inserts the new list at the front, so earlier lists move up one index and the newest pairs
     * with group 0.
     */
    public void resetChildItems(CategoryDetails categoryDetails) {
        List<BrowseAdapterDataObject> childItems = getChildItemList(categoryDetails);
        subCategoriesDataList.add(0, childItems);
    }

    /**
     * parentPosition is an index into the newest child list; with index 0 it returns that list's
     * "All <category>" entry.
     */
    public BrowseAdapterDataObject getChildItemObject(int parentPosition) {
        return subCategoriesDataList.get(0).get(parentPosition);
    }

    /**
     * Holds one row's data; groups and children use the same shape.
     */
    public class BrowseAdapterDataObject {

        public String categoryId;
        public String name;
        public String promoCode;
        public int productCountForCategory;
        public boolean isPromotion;
        public List<ImageIconProperty> defaultIconList;

        public BrowseAdapterDataObject(String categoryId, String name,
                                       String promoCode, int productCountForCategory, boolean isPromotion, List<ImageIconProperty> defaultList) {
            this.categoryId = categoryId;
            this.name = name;
            this.promoCode = promoCode;
            this.productCountForCategory = productCountForCategory;
            this.isPromotion = isPromotion;
            this.defaultIconList = defaultList;
        }
    }


    private static class ViewHolder {
        public TextView categoryTitle;
        public ImageView grpExpColIcon;
        private View itemRow;
    }

    /**
     * Keeps the position that was current at bind time so the callback gets it on click.
     */
    private class CustomOnClickListener implements View.OnClickListener {
        int itemClickedPosition;

        public CustomOnClickListener(int itemClickedPosition) {
            this.itemClickedPosition = itemClickedPosition;
        }

        @Override
        public void onClick(View view) {
            mCustomClickCallBack.onClicked(itemClickedPosition, view);
        }
    }

}
