/*
 * Shows a product's images as square pages in a ViewPager, with a Gallery underneath used as a
 * page-position indicator, and opens a full-screen gallery or a video when a page is tapped.
 * setImageGalleryView, onColourSelected, onProductItemSelected and setSingleProductImage replace
 * mNormalImagesList, and the first three also replace mLargeImagesList. Each then calls
 * notifyGalleryContentChanged, which installs a new pager adapter and resets the indicator to
 * position 0. ImagePagerAdapter and the click listener read the outer lists directly, so they use
 * whichever lists are current, while ItemSelectedListenerImpl moves the indicator as pages change.
 * The constructor's initView must run before any update, because every later path uses mViewPager
 * and mView.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.common.ImageUrlType;
import com.lorretia.common.YoutubeProvider;
import com.lorretia.entities.ImageType;
import com.lorretia.entities.Product;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.activities.FullScreenGalleryActivity;
import com.lorretia.ui.adapters.GalleryProductIndexAdapter;
import com.lorretia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the product image pager (square, one page per image) and a Gallery used as the page
 * indicator. When the product has a video, its YouTube thumbnail is placed at index 1 of the
 * normal list, or at index 0 when there are no normal images.
 */
public class PdpGalleryHandler {

    private static final String TAG = "PdpGalleryHandler";
    /**
     * A single listener instance is kept so that updateGalleryImages can remove it and add it
     * again, leaving exactly one registration on the pager across refreshes.
     */
    private ItemSelectedListenerImpl mItemSelectedListenerImpl = new ItemSelectedListenerImpl();
    private ImagePagerAdapter pagerAdapter;

    private ViewPager mViewPager;
    private GalleryView mView;
    private Activity mActivity;
    /**
     * Pages in display order, possibly including a video thumbnail entry; its indices are the
     * pager positions and the tags stored on each page's image view.
     */
    private List<ImageType> mNormalImagesList;
    /**
     * Full-screen URLs with no video entry, so when a thumbnail sits at index 1, later entries
     * here are one index lower than in mNormalImagesList.
     */
    private List<String> mLargeImagesList;
    private GalleryProductIndexAdapter mGalleryProductIndexAdapter;
    private Product mProductDetail;

    public PdpGalleryHandler(Activity activity, View rootView)
    {
        mActivity = activity;
        mNormalImagesList = new ArrayList<>();
        mLargeImagesList = new ArrayList<>();
        // initView reads display metrics through mActivity, so mActivity must be assigned first.
        initView(rootView);
    }

    public void setImageGalleryView(Product product) {
        mProductDetail = product;
        // prepareNormalList checks mProductDetail for a video, so the field is assigned before the
        // list is built.
        mLargeImagesList = mProductDetail.getFullScreenImages();
        mNormalImagesList = prepareNormalList(product, mProductDetail.getNormalImages());
        notifyGalleryContentChanged();
    }

    /**
     * A video thumbnail is inserted at index 1, or at index 0 when normaList is empty. Example:
     * [a, b, c] plus a video becomes [a, thumb, b, c].
     */
    private List<ImageType> prepareNormalList(Product product, List<String> normaList) {
        List<ImageType> list = new ArrayList<>();
        for (String url : normaList) {
            ImageType imageType = new ImageType(url, ImageUrlType.IMAGE);
            list.add(imageType);
        }
        // Callers pass mProductDetail as product, so the check and the thumbnail URL below read
        // the same product; the stored video value is used as the id segment of the thumbnail URL.
        if (!mProductDetail.getVideoUrl().isEmpty()) {
            // Math.min picks index 0 for an empty list and index 1 otherwise. For example, size 0
            // gives [thumb], and size 3 gives [a, thumb, b, c].
            list.add(Math.min(1, list.size()), new ImageType("https://img.youtube.com/vi/" + product.getVideoUrl() + "/sddefault.jpg", ImageUrlType.YOUTUBE));
        }
        return list;
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.pdpPager);

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // A width-by-width size makes the pager square, matching the width-by-width image view
        // built for each page.
        FrameLayout.LayoutParams gridSearchLayoutParams =new FrameLayout.LayoutParams(width,width);

        mViewPager.setLayoutParams(gridSearchLayoutParams);

        // An adapter is installed here so the pager has one before any product arrives; every
        // content change replaces it.
        pagerAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(pagerAdapter);

        mView = new GalleryView();
        mView.pagerGallery = (Gallery)view.findViewById(R.id.product_image_gallery_icon);
    }

    private void notifyGalleryContentChanged() {
        // Both updates are skipped while there is no list.
        if(mNormalImagesList != null) {
            updateGalleryImages();
            updateGalleryIndices();
        }
    }

    private void updateGalleryIndices() {
        // The indicator appears only for two or more pages. [a] hides it with INVISIBLE, which
        // keeps its layout space, and [a, thumb] shows it with a count of 2.
        if(mNormalImagesList.size()>1) {
            mView.pagerGallery.setVisibility(View.VISIBLE);
            // Later calls reuse the adapter already attached to the Gallery and reset its count
            // and position to 0, matching the pager, which restarts at its first page with the new
            // adapter.
            mGalleryProductIndexAdapter = (GalleryProductIndexAdapter)mView.pagerGallery.getAdapter();
            if (mGalleryProductIndexAdapter == null) {
                mGalleryProductIndexAdapter = new GalleryProductIndexAdapter(mActivity, mNormalImagesList.size(), 0);
                mView.pagerGallery.setAdapter(mGalleryProductIndexAdapter);

            } else {
                mGalleryProductIndexAdapter.setCount(mNormalImagesList.size());
                mGalleryProductIndexAdapter.setPosition(0);
                mGalleryProductIndexAdapter.notifyDataSetChanged();
            }
            // This tells the indicator whether page 1 is the video thumbnail.
            mGalleryProductIndexAdapter.setVideo(getIsVideo());
        }else {
            mView.pagerGallery.setVisibility(View.INVISIBLE);
        }
    }

    private void updateGalleryImages(){
        // A fresh adapter, rather than notifyDataSetChanged, makes the pager drop all old pages
        // and rebuild every page from the current list.
        pagerAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(pagerAdapter);
        // Removing before adding stops repeated refreshes from registering the listener twice,
        // which would update the indicator twice per page change.
        mViewPager.removeOnPageChangeListener(mItemSelectedListenerImpl);
        mViewPager.addOnPageChangeListener(mItemSelectedListenerImpl);
    }

    private boolean getIsVideo() {
        // Only index 1 is checked, because prepareNormalList puts the thumbnail there whenever at
        // least one normal image exists. A thumbnail alone at index 0 yields false.
        if(mNormalImagesList.size()>1) {
            return mNormalImagesList.get(1).getType().equals(ImageUrlType.YOUTUBE);
        }
        return false;
    }

    /**
     * Only the indicator is affected. It uses GONE, unlike the INVISIBLE in updateGalleryIndices,
     * and a later content update can make it visible again.
     */
    public void setVisible(boolean flag) {
        int visibility = flag ? View.VISIBLE : View.GONE;
        mView.pagerGallery.setVisibility(visibility);
    }

    private View.OnClickListener mImageGalleryItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without full-screen URLs, taps on images and on the video thumbnail both do nothing.
            if (null == mLargeImagesList || mLargeImagesList.isEmpty()) {
                return;
            }

            // The tag is the pager position stored in instantiateItem.
            int position = (Integer) v.getTag();
            ImageType image = mNormalImagesList.get(position);

            if (image.getType().equals(ImageUrlType.IMAGE)) {
                // The video thumbnail at index 1 has no full screen image
                if(position >1 && mNormalImagesList.get(1).getType().equals(ImageUrlType.YOUTUBE)){
                    // Example: with [a, thumb, b, c] and large [A, B, C], tapping c at 3 opens
                    // position 2, which is C. Tapping a at 0 stays at 0.
                    position = position-1;
                }
                Intent intent = new Intent(mActivity,FullScreenGalleryActivity.class );
                // The whole full-screen list is passed, and POSITION selects the starting entry.
                intent.putStringArrayListExtra(FullScreenGalleryActivity.URL_LIST,(ArrayList) mLargeImagesList);
                intent.putExtra(FullScreenGalleryActivity.POSITION, position);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mActivity.startActivity(intent);
            }
            else
            {
                // The only other type built here is the video thumbnail, so this opens the
                // product's video with its category id.
                YoutubeProvider.startVideo(mActivity,mProductDetail.getVideoUrl(),mProductDetail.getCategoryId());
            }
        }
    };

    /**
     * Page count and content come straight from the outer mNormalImagesList, which is why a new
     * adapter is created whenever that list is replaced.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        /**
         * Live pages keyed by position; entries are added in instantiateItem and removed in
         * destroyItem.
         */
        SparseArray<View> views = new SparseArray<>();
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public void updateData() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mNormalImagesList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's root view is also the key object returned by instantiateItem.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.product_gallery_image, container, false);
            NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.pdp_product_image);
            ImageView lpgView = (ImageView) view.findViewById(R.id.iv_pdp_lpg);
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // Each image is sized to a square the width of the screen, like the pager.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            imageView.setLayoutParams(params);
            ImageType imageType = mNormalImagesList.get(position);
            String url = imageType.getUrl();
            // A null URL skips loading, leaving only the placeholder or background set below.
            if(url!=null) {
                VolleyLib.setPdpImageViewUrl(imageView, url,width,width);
            }

            // A video thumbnail gets a black background and no drawable, while a normal image gets
            // the placeholder on white.
            if(imageType.getType().equals(ImageUrlType.YOUTUBE)){
                imageView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.black));
                imageView.setImageDrawable(null);
            }
            else{
                imageView.setImageResource(R.drawable.place_holder);
                imageView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            }

            // The play overlay is shown only on the video thumbnail page.
            view.findViewById(R.id.imgVideo).setVisibility(imageType.getType().equals(ImageUrlType.YOUTUBE) ? View.VISIBLE : View.GONE);
            // The badge depends on mProductDetail, which is still null if setSingleProductImage
            // runs before any product is set.
            if(mProductDetail != null && mProductDetail.isLPG()) {
                lpgView.setVisibility(View.VISIBLE);
            } else {
                lpgView.setVisibility(View.GONE);
            }
            // The click listener reads this tag back to index mNormalImagesList.
            imageView.setTag(position);
            imageView.setOnClickListener(mImageGalleryItemClickListener);
            container.addView(view);
            views.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            views.remove(position);
            container.removeView((View) object);
        }
    }
    /**
     * Moves the indicator to the newly selected page.
     */
    private class ItemSelectedListenerImpl implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if(mNormalImagesList.size() > 0) {
                // This branch runs only when updateGalleryIndices never created an adapter, which
                // happens with one page. The adapter made here is not attached to the Gallery,
                // which stays hidden in that case.
                if (mGalleryProductIndexAdapter == null) {
                    mGalleryProductIndexAdapter = new GalleryProductIndexAdapter(mActivity, mNormalImagesList.size(), position);
                }
                mGalleryProductIndexAdapter.setPosition(position);
                mGalleryProductIndexAdapter.setVideo(getIsVideo());
                mGalleryProductIndexAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Both lists for the item must be non-empty, otherwise the current gallery is kept. Any
     * exception from the lookups or the refresh is logged and not rethrown.
     */
    public void onColourSelected(int itemIndex) {
        if (mProductDetail != null) {
            try {
                // This local shadows the field, and the field is assigned only after both lists
                // pass the size check.
                List<String> mLargeImagesList = mProductDetail.getFullScreenImagesForItem(itemIndex);
                List<String> imagesForItem = mProductDetail.getGalleryImagesForItem(itemIndex);

                if(mLargeImagesList.size() > 0 && imagesForItem.size() > 0) {
                    this.mLargeImagesList = mLargeImagesList;
                    mNormalImagesList = prepareNormalList(mProductDetail, imagesForItem);
                    notifyGalleryContentChanged();
                }
            }
            catch (Exception e) {
                LogUtil.getInstance().logE(TAG, "Exception in onColourSelected");
            }
        }
    }

    /**
     * Uses the same logic as onColourSelected but logs under its own message.
     */
    public void onProductItemSelected(int itemIndex) {

        if (mProductDetail != null) {
            try {
                List<String> mLargeImagesList = mProductDetail.getFullScreenImagesForItem(itemIndex);
                List<String> imagesForItem = mProductDetail.getGalleryImagesForItem(itemIndex);

                if(mLargeImagesList.size() > 0 && imagesForItem.size() > 0) {
                    this.mLargeImagesList = mLargeImagesList;
                    mNormalImagesList = prepareNormalList(mProductDetail, imagesForItem);
                    notifyGalleryContentChanged();
                }
            }
            catch (Exception e) {
                LogUtil.getInstance().logE(TAG, "Exception in onProductItemSelected");
            }
        }
    }

    /**
     * Holder for the indicator Gallery found in the root view.
     */
    public static class GalleryView {
        Gallery pagerGallery;
    }

    /**
     * Shows one plain image with no video entry and leaves mLargeImagesList unchanged, so a tap
     * opens whatever full-screen list was last set. With a single page the indicator is hidden.
     */
    public void setSingleProductImage(String path) {
        if (mNormalImagesList == null) {
            mNormalImagesList = new ArrayList<ImageType>();
        }
        else {

            mNormalImagesList.clear();
        }
        mNormalImagesList.add(new ImageType(path, ImageUrlType.IMAGE));
        notifyGalleryContentChanged();
    }

}
