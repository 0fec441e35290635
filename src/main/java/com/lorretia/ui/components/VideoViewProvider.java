/*
 * A RecyclerView row that shows one video and, below it, a strip of product views built from the
 * deals of the first TV channel deal. It implements Toro's ToroPlayer, so the container calls
 * initialize, play, pause and release on it. bindData fills the strip and stores the video URI.
 * initialize then builds an ExoPlayerViewHelper from that URI. The helper stays in use until
 * release discards it. Player events toggle the play button and the isAutoPlay flag, which decides
 * whether playback holds on the first frame.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.ChannelsDeal;
import com.lorretia.entities.Deal;
import com.lorretia.entities.DealVariants;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductDealProperties;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.utils.UiHelper;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.helper.ToroPlayerHelper;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoViewProvider extends RecyclerView.ViewHolder implements ToroPlayer {
    private ImageView imgPlay;
    private TextView txtSubTitle;
    private IAddToCartButtonCallback mCallback;
    private LinearLayout linItems;
    /**
     * Replaced on every bindData with the TV entry of the passed map, so it can become null when
     * that entry is absent.
     */
    private List<ChannelsDeal> mChannelDeals;

    /**
     * Null until initialize and again after release; every playback method checks for null before
     * using it.
     */
    ToroPlayerHelper helper;
    Uri mediaUri;
    /**
     * Set true by onPlaying and false by onPaused; read in onFirstFrameRendered to decide whether
     * to stop on the first frame.
     */
    Boolean isAutoPlay=false;

    public PlayerView playerView;

    public VideoViewProvider(@NonNull View view) {
        super(view);
        this.playerView = (PlayerView) view.findViewById(R.id.playerView);
        this.imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
        this.txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);
        this.linItems = (LinearLayout) view.findViewById(R.id.linItems);

        mChannelDeals = new ArrayList<>();

        txtSubTitle.setOnClickListener(buttonView -> {
            // Opens TV only when the row sits in a HomeActivity; the instanceof test is also false
            // for a null context.
            if(view.getContext() !=null && view.getContext() instanceof HomeActivity){
                ((HomeActivity)view.getContext()).startTv();
            }
        });

    }

    /**
     * Only the first ChannelsDeal is rendered, and the strip is cleared only inside
     * AddProductView. A missing or empty list therefore leaves the previously added product views
     * in place.
     */
    public void bindData(HashMap<HomeAdapter.viewTileType, Object> listResult, int position, IAddToCartButtonCallback callback,String videoURL) {
        mCallback = callback;
        mChannelDeals = (List<ChannelsDeal>) listResult.get(HomeAdapter.viewTileType.TV);
        // Kept for initialize, which builds a helper only when none exists, so a helper that is
        // still alive keeps the URI it was created with.
        this.mediaUri = Uri.parse(videoURL);

        if (mChannelDeals != null && mChannelDeals.size() > 0) {
            ChannelsDeal mChannelDeal = mChannelDeals.get(0);

            if (mChannelDeal.getDeals() != null && mChannelDeal.getDeals().size() > 0) {
                AddProductView(mChannelDeal.getDeals());
            }
        }
    }

    /**
     * Rebuilds the strip with one view per deal that has at least one variant, using that first
     * variant. For example, three deals where the second has no variants give two product views.
     */
    private void AddProductView(List<Deal> deals) {

        linItems.removeAllViews();

            for (int x = 0; x < deals.size(); x++) {
                Deal deal = deals.get(x);

                // a deal without variants has no product to show
                if (deal.getVariants().isEmpty()) {
                    continue;
                }
                Product product = deal.getVariants().get(0).getProduct();
                DealVariants dealVariants = deal.getVariants().get(0);
                // Combines the deal's timing, price and visibility flags with the first variant's
                // name, description and images, then attaches the result to the variant's product.
                ProductDealProperties productDealProperties = new ProductDealProperties(deal.getStartTime(), deal.getEndTime(), deal.getDealId(), deal.getCouponCode(), dealVariants.getVariantName(),
                        deal.isPriceHidden(), deal.isDealMystery(), deal.isDealTimeBoxed(), deal.getDealPrice(), dealVariants.getDealDesc(), dealVariants.getImages());
                product.setDealProperties(productDealProperties);
                bindProductData(product);
            }
        }

    private void bindProductData(final Product product) {
        // The cast requires the row's context to be an Activity.
        LayoutInflater inflater = ((Activity) itemView.getContext()).getLayoutInflater();
        // Inflated without a parent; it is attached by addView at the end of this method.
        View llProduct = inflater.inflate(R.layout.home_tv_product_strip, null, false);

        llProduct.setTag(product);
        // Every call overwrites this tag, so after the loop the play button carries the last
        // product in the strip.
        imgPlay.setTag(product);

        TextView txtProductSPrice = (TextView) llProduct.findViewById(R.id.product_selling_price);
        TextView txtsubTitle = (TextView) llProduct.findViewById(R.id.tv_categoryItem_product_title);
        StrikethroughTextView txtProductMRP = (StrikethroughTextView) llProduct.findViewById(R.id.product_mrp_price);
        Button txtBuynow = (Button) llProduct.findViewById(R.id.buy_notify_button_view);

        TextView tvDiscount = (TextView) llProduct.findViewById(R.id.tv_product_discount_value_view);

        txtsubTitle.setText(product.getTitle());
        // Concatenating with an empty string turns the numeric prices into text.
        txtProductSPrice.setText(product.getSellingPrice() + "");
        txtProductMRP.setText(product.getMrp() + "");
        txtProductMRP.setStrikthrough(true);
        tvDiscount.setText(product.getDiscount() + "% Off");

        txtProductSPrice.setVisibility(View.VISIBLE);
        // When the prices are equal, the struck MRP and discount are hidden. For example, 499 and
        // 499 show one price, while 399 and 499 show both with the discount.
        if (product.getSellingPrice() == product.getMrp()) {
            txtProductMRP.setVisibility(View.GONE);
            tvDiscount.setVisibility(View.GONE);
        } else {
            txtProductMRP.setVisibility(View.VISIBLE);
            tvDiscount.setVisibility(View.VISIBLE);
        }
        UiHelper.getInstance().applyRupeeFontBoldStyle(txtProductMRP);
        UiHelper.getInstance().applyRupeeFontBoldStyle(txtProductSPrice);

        // Reports the product id with the "HOME_TV" source through the callback stored by
        // bindData.
        txtBuynow.setOnClickListener(view -> mCallback.getAddCartItem(product.getId(), "HOME_TV"));

        // The product is read back from the view's tag and summarised in an IntermediateProduct
        // before the detail page opens. This requires the context to be a HomeActivity.
        llProduct.setOnClickListener(view -> {
            Product tempProduct = (Product) view.getTag();
            IntermediateProduct mIntermediateProduct = new IntermediateProduct();
            mIntermediateProduct.setProductTitle(tempProduct.getTitle());
            mIntermediateProduct.setProductPrice(tempProduct.getSellingPrice());
            mIntermediateProduct.setCategoryId(tempProduct.getCategoryId());
            ((HomeActivity) itemView.getContext()).showPdp(tempProduct.getId(), mIntermediateProduct, 0, null, "HOME_TV");
        });

        // Does nothing before initialize; the tracked title comes from the play button's tag,
        // which is the last bound product.
        imgPlay.setOnClickListener(view -> {
            if(helper!=null){
                helper.play();
                Product mTempProduct=(Product) view.getTag();
                GtmTracking.getInstance().trackPdp("playButton", mTempProduct.getTitle());
            }
        });

        linItems.addView(llProduct);
    }

    @NonNull
    @Override
    public View getPlayerView() {
        return playerView;
    }

    @NonNull
    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        // A fresh PlaybackInfo stands in while no helper exists.
        return helper != null ? helper.getLatestPlaybackInfo() : new PlaybackInfo();
    }

    @Override
    public void initialize(@NonNull Container container, @NonNull PlaybackInfo playbackInfo) {
        // An existing helper is reused; only release makes the next initialize build a new one.
        if (helper == null) {
            helper = new ExoPlayerViewHelper(this, mediaUri);
        }
        helper.initialize(container, playbackInfo);
        helper.addPlayerEventListener(new EventListener() {
            // Unless playback is already running, the player stops on the first frame and shows
            // the play button so the user starts playback.
            public void onFirstFrameRendered() {
                if(!isAutoPlay){
                    helper.pause();
                    imgPlay.setVisibility(View.VISIBLE);
                }
            }

            public void onBuffering() {
                imgPlay.setVisibility(View.GONE);
            }

            public void onPlaying() {
                // Marks playback as running so later first-frame events do not pause it.
                isAutoPlay=true;
                imgPlay.setVisibility(View.GONE);
            }

            public void onPaused() {
                isAutoPlay=false;
                imgPlay.setVisibility(View.VISIBLE);
            }

            public void onCompleted() {
            }
        });
    }

    @Override
    public void play() {
        if (helper != null) {
            helper.play();
        }
    }

    @Override
    public void pause() {
        if (helper != null) {
            helper.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return helper != null && helper.isPlaying();
    }

    @Override
    public void release() {
        if (helper != null) {
            helper.release();
            // Clearing the reference makes the next initialize create a helper with the current
            // mediaUri.
            helper = null;
        }
    }

    @Override
    public boolean wantsToPlay() {
        /** return true if at least 85% of the item is visible on screen */
        return ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
    }

    @Override
    public int getPlayerOrder() {
        /**
         * return the position of the item in adapter (position/index starts from 0) - read the doc
         * {@link ToroPlayer#getPlayerOrder()}
         */
        return getAdapterPosition();
    }
}
