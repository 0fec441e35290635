/*
 * Adapts product-detail sections for an expandable list, with group titles from one list and each
 * group's child strings from a parallel list of lists. The group position picks the child view.
 * The last group shows a payment view supplied from outside, the second-last builds a rating
 * graph, and any other group shows plain text (when the TSV flag is on and the group is below the
 * counter) or a WebView layout cached per group. The payment view, review details and title must
 * be set before those groups expand. A write-review click on the graph starts a login screen
 * through the fragment.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.RatingAndReviewDetail;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.components.RatingGraph;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;

import java.util.List;

public class PDPContentAdapter extends BaseExpandableListAdapter {

    private List<List<String>> mChildContentList;
    private List<String> mGroupContentList;
    private View mPayOptionView;
    private RatingGraph mRatingGraph;
    private RatingAndReviewDetail mReviewsAndRatings;
    private String mProductTitle;
    private Activity mContext;
    /**
     * Caches built WebView layouts keyed by group position, so re-expanding a group can reuse its
     * layout instead of parsing the HTML again.
     */
    private SparseArray<LinearLayout> mRowLayouts;
    private boolean mTsv;
    private Fragment mFragment;
    private static final String CHARACTER_CODE_BULLET = "&#8226";
    private String mProductId;
    /**
     * The default of -1 means no non-negative group position is below it, so TSV text rows stay
     * off until setTsvCounter is called.
     */
    private int mTSVCounterValue = -1;

    public PDPContentAdapter(Fragment productFragment, List<String> groupList, List<List<String>> childList, boolean isTSV, String productId) {
        mFragment = productFragment;
        // The activity is read once here, so the fragment must already be attached when the
        // adapter is created.
        mContext = mFragment.getActivity();
        setGroupList(groupList);
        setChildList(childList);
        setTsv(isTSV);
        mRowLayouts = new SparseArray<LinearLayout>();
        mProductId = productId;
        // Starts empty so the rating graph gets a non-null title even if setProductTitle is never
        // called.
        mProductTitle = "";
    }

    @Override
    public Object getChild(int groupPosition,
                           int childPosition) {
        return mChildContentList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // The content is read before branching, so the payment and rating groups also need an
        // entry in the child list at this position.
        String mainContent = getChildList().get(groupPosition).get(childPosition);
        // The last group is tested first. With 5 groups, group 4 is the payment row, group 3 is
        // the rating graph and groups 0 to 2 are normal rows. With a single group, group 0 is the
        // payment row.
        if (isLastRow(groupPosition)) {
            return getPaymentOptionView(groupPosition, childPosition,
                    isLastChild, mainContent);
        } else if (isSecondLastRow(groupPosition)) {
            // A new graph is built on every call and replaces mRatingGraph, and convertView is not
            // reused.
            return prepareRatingGraphView(parent);
        }
        return prepareNormalChildView(groupPosition, mainContent, parent);
    }

    private boolean isSecondLastRow(int groupPosition) {
        return groupPosition == getGroupList().size() - 2;
    }

    private boolean isLastRow(int groupPosition) {
        return groupPosition == getGroupList().size() - 1;
    }

    private View getPaymentOptionView(int groupPosition, int childPosition,
                                      boolean isLastChild, String mainContent) {
        // Every child of this group returns the same shared view instance. Only the first child
        // refreshes its text and requests focus, so the view is not updated once per child.
        if (childPosition == 0) {
            mPayOptionView.requestFocus();
            preparePaymentOptionView(mainContent);
        }
        return mPayOptionView;
    }

    private void preparePaymentOptionView(String mainContent) {
        TextView getAvailablePaymentOptionBtn = (TextView) mPayOptionView.findViewById(R.id.pdp_paymentOptions_textView);
        getAvailablePaymentOptionBtn.setText(mainContent);
    }

    private View prepareNormalChildView(int groupPosition, String mainContent, ViewGroup parent) {
        // For example, with TSV on and the counter at 3, groups 0 to 2 show plain text and later
        // groups show HTML.
        if (isTsv() && groupPosition < mTSVCounterValue) {
            return getTsvView(mainContent, parent);
        } else {
            return getWebViewLayout(groupPosition, mainContent);
        }
    }

    private View prepareRatingGraphView(ViewGroup parent) {
        mRatingGraph = new RatingGraph(mContext, parent, mReviewsAndRatings, mProductId, mProductTitle, RatingGraph.PARENT_PDP, true);
        mRatingGraph.updateView();
        mRatingGraph.setWriteReviewAction(mWriteReviewCallback );
        return mRatingGraph.getView();
    }

    private View getTsvView(String mainContent, ViewGroup parent) {
        View childView = mContext.getLayoutInflater().inflate(R.layout.pdp_child_layout, parent, false);
        TextView childTextView = (TextView) childView.findViewById(R.id.child_text);
        childTextView.setText(mainContent);
        return childView;
    }

    /**
     * Layouts are cached by group position. A cached layout is reused only when it holds the same
     * tableData and is not attached to a parent; otherwise a new layout is built and cached.
     */
    private View getWebViewLayout(int groupPosition, String tableData) {
        LinearLayout webViewLayout = mRowLayouts.get(groupPosition);
        // A layout that still has a parent is still shown in a list row, and adding a view that
        // already has a parent throws, so such a layout is rebuilt.
        if (webViewLayout != null && (webViewLayout.getParent() != null
                || !TextUtils.equals(tableData, (String) webViewLayout.getTag()))) {
            webViewLayout = null;
        }

        if (webViewLayout == null) {
            webViewLayout = new LinearLayout(mContext);
            WebView mainTextView = new WebView(mContext);
            webViewLayout.setPadding(DeviceUtils.dpToPixels(mContext, 10f),
                    0, DeviceUtils.dpToPixels(mContext, 10f), DeviceUtils.dpToPixels(mContext, 10f));

            mainTextView.setVerticalScrollBarEnabled(false);
            mainTextView.setHorizontalScrollBarEnabled(false);
            mainTextView.setPadding(DeviceUtils.dpToPixels(mContext, 10f),
                    0, DeviceUtils.dpToPixels(mContext, 10f), DeviceUtils.dpToPixels(mContext, 10f));

            UiHelper.setWebView(mainTextView, tableData, true);

            webViewLayout.addView(mainTextView);
            // The tag keeps the HTML this layout was built from, so a later call can tell whether
            // the cached copy still matches.
            webViewLayout.setTag(tableData);

            webViewLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            // View elevation exists only from API 21, so older devices get a flat layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                webViewLayout.setElevation(3f);
            // If a stale layout was cached for this group, this entry replaces it.
            mRowLayouts.append(groupPosition, webViewLayout);
        }

        return webViewLayout;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildList().get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupContentList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return getGroupList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        View groupView;
        // Expanded and collapsed groups use different layouts and a new view is inflated each
        // time, so convertView is ignored.
        if (isExpanded){
            groupView = mContext.getLayoutInflater().inflate(R.layout.pdp_group_layout, parent, false);
            ImageView expandCollapseButton = (ImageView) groupView.findViewById(R.id.exp_colp_bttn);
            expandCollapseButton.setBackgroundResource(R.drawable.pdp_collapse);
        } else {
            groupView = mContext.getLayoutInflater().inflate(R.layout.pdp_group_layout_collapse, parent, false);
            ImageView expandCollapseButton = (ImageView) groupView.findViewById(R.id.exp_colp_bttn);
            expandCollapseButton.setBackgroundResource(R.drawable.pdp_expand);
        }

        TextView groupItemName = (TextView) groupView.findViewById(R.id.grp_text);
        groupItemName.setText(getGroupList().get(groupPosition));

        return groupView;
    }

    public boolean hasStableIds() {
        // Ids are plain positions, which change when the lists are replaced.
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    List<String> getGroupList() {
        return mGroupContentList;
    }

    public void setGroupList(List<String> groupList) {
        this.mGroupContentList = groupList;
    }

    List<List<String>> getChildList() {
        return mChildContentList;
    }

    public void setChildList(List<List<String>> childList) {
        this.mChildContentList = childList;
    }

    boolean isTsv() {
        return mTsv;
    }

    public void setTsv(boolean tsv) {
        this.mTsv = tsv;
    }

    public View getPincodeForPaymentView() {
        return mPayOptionView;
    }

    public void setPaymentPincodeView(View view) {
        mPayOptionView = view;
    }

    public void setReviewsAndRatingsDetail(RatingAndReviewDetail ratingsAndReviews) {
        mReviewsAndRatings = ratingsAndReviews;
    }

    public void setProductTitle(String productTitle) {
        mProductTitle = productTitle;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    /**
     * Must be called only after the rating group has been expanded at least once, because
     * mRatingGraph is created only then.
     */
    public void updateWriteReviewStatus() {
        mRatingGraph.updateWriteReviewStatus();
    }

    /**
     * The number of leading groups that use plain text instead of a WebView when TSV is on.
     */
    public void setTsvCounter(int val) {
        mTSVCounterValue = val;
    }

    /**
     * Handed to every rating graph. The request code the graph supplies goes to
     * startActivityForResult, so the fragment's result callback receives that same code.
     */
    private WriteReviewActionCallback mWriteReviewCallback = new WriteReviewActionCallback() {
        @Override
        public void onWriteReviewClick(int code) {
            Intent i = new Intent(mContext, LoginActivity.class);
            // The extra stores the enum constant's name, so the login screen knows it was opened
            // from product reviews.
            i.putExtra("started_from_class_key", LoginActivity.STARTED_FROM_CLASS_VALUES.Product_Reviews.name());
            mFragment.startActivityForResult(i, code);
        }
    };

    public interface WriteReviewActionCallback {
        void onWriteReviewClick(int code);
    }

}
