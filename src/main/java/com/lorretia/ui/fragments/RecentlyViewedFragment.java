/*
 * Shows the user's recently viewed products in a grid whose column count depends on the device,
 * and opens a product's detail page when a cell is tapped. Each onResume requests the list from
 * ProductController and installs a new adapter on the UI thread when the list arrives. A cell's
 * add-to-cart action opens AddEditCartDialog at once, then loads the product on a background
 * thread and hands the result back to the dialog on the UI thread. The host must be a
 * HomeActivity, because resume and item clicks cast mActivity to it.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.cart.AddEditCartDialog;
import com.lorretia.common.RecentViewType;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Product;
import com.lorretia.entities.RecentViewed;
import com.lorretia.entities.ResponseError;
import com.lorretia.features.CategoryFeature;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.adapters.RecentListAdapter;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.ProductController;
import com.lorretia.utils.DeviceUtils;

import java.util.List;

public class RecentlyViewedFragment extends Fragment {

    private GridView mRecentViewGrid;
    private ProductController mProductDetailController;
    private RecentListAdapter mRecentProductListAdapter;
    private Activity mActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for posting work to the UI thread and for the HomeActivity casts; this is the
        // Activity overload of onAttach.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A new controller is made on each view creation, before onResume uses it for the first
        // fetch.
        mProductDetailController = new ProductController();
        View view = inflater.inflate(R.layout.recently_viewed_fragment, container, false);
        ((TextView) view.findViewById(R.id.category_title)).setText(getResources().getString(R.string.recent_views));

        ((ImageView) view.findViewById(R.id.back_icon)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.drop_down_view).setVisibility(View.GONE);
		mRecentViewGrid = (GridView) view.findViewById(R.id.recent_view_vertical_grid);
		// The grid shows the android.R.id.empty view while its adapter has no items, including
		// before the first load.
		mRecentViewGrid.setEmptyView(view.findViewById(android.R.id.empty));

        mRecentViewGrid.setNumColumns(getGridColCount());

        mRecentViewGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Reads the entry from the grid's current adapter, so it matches whichever list
                // the last load installed. It builds an IntermediateProduct with an empty category
                // id and the viewed price and title, then passes it with the position and the
                // "RECENT_LIST" tag.
                RecentListAdapter adapter = (RecentListAdapter) a.getAdapter();
                RecentViewed recentViewed = adapter.getItemObj(position);
                IntermediateProduct intermediateProduct = new IntermediateProduct();
                intermediateProduct.setCategoryId("");
                intermediateProduct.setProductPrice(recentViewed.getSellingPrice());
                intermediateProduct.setProductTitle(recentViewed.getProductTitle());
                ((HomeActivity) mActivity).showPdp(recentViewed.getProductId(), intermediateProduct,
                        position, CategoryItemAdapter.CategoryType.HIDE_LIST_ON_PDP, "RECENT_LIST");
            }
        });

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();

		((HomeActivity) mActivity).setCurrentFragment(HomeHelper.FragmentType.RECENTLY_VIEWED);

		// Refetches on every resume, so the grid shows products viewed since the last visit.
		getRecentlyViewProductList();

    }

	/**
	 * success replaces the adapter inside runOnUiThread, so the grid changes on the UI thread
	 * whichever thread calls back; failure posts an empty runnable and leaves the grid as it was.
	 */
	private void getRecentlyViewProductList() {
		mProductDetailController.getRecentlyViewedProducts(new ICallback<List<RecentViewed>, Void>() {

			@Override
			public void success(final List<RecentViewed> recentViewedList) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
	                mRecentProductListAdapter = new RecentListAdapter(mActivity, recentViewedList, RecentViewType.MAIN_VIEW, true, getAddToCartButtonCallback());
	                mRecentViewGrid.setAdapter(mRecentProductListAdapter);
                    }
                });
			}

			@Override
			public void failure(Void t) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

			}
		});
	}

	/**
	 * Pre-ICS devices always get 2 columns, tablets and big tablets get 3, and everything else
	 * gets 2.
	 */
	private int getGridColCount() {
        int col;
        DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType(mActivity);
        if (DeviceUtils.IsPreIcs()) {
            col = 2;
        } else if ((deviceType.equals(DeviceUtils.DeviceType.TABLET) || deviceType.equals(DeviceUtils.DeviceType.BIG_TABLET))){
            col = 3;
        } else {
            col = 2;
        }
        return col;
    }

    /**
     * Returns a new callback on each call, and the adapter receives one with every load.
     */
    public IAddToCartButtonCallback getAddToCartButtonCallback() {
        return new IAddToCartButtonCallback() {

            @Override
            public void getAddCartItem(String productId, String intermediateProductStr) {
                // The dialog is shown before the product details are fetched; it is later filled
                // in, or given an error, by the callback.
                AddEditCartDialog addEditCartDialog = new AddEditCartDialog(mActivity, intermediateProductStr, "RECENT_VIEW");
                addEditCartDialog.showDialog();
                getProductDetailsOnAddToCart(productId, addEditCartDialog);
            }
        };
    }

    /**
     * Fetches on a new plain thread, where the blocking getProductOnAddToCart call runs; the
     * result goes through the callback, which moves it to the UI thread.
     */
    public void getProductDetailsOnAddToCart(final String productId, final AddEditCartDialog addEditCartDialog) {
        final ICallback<Product, ResponseError> productDetailCallback = getProductDetailOnAddToCartCallBack(addEditCartDialog);

        new Thread() {
            @Override
            public void run() {
                Product product = CategoryFeature.getInstance().getProductOnAddToCart(productId);

                // OKAY passes the product on. SERVER_ERROR passes the first response error, or
                // "Server Error" when there is none. Any other status becomes an error with an
                // empty first field and the status name.
                if (product.getStatus().equals(BaseEntity.Status.OKAY)) {
                    productDetailCallback.success(product);
                } else if (product.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    productDetailCallback.failure(product.getErrors().size() > 0
                            ? product.getErrors().get(0)
                            : new ResponseError("", "Server Error"));
                } else {
                    productDetailCallback.failure(new ResponseError("", product.getStatus().name()));
                }
            }
        }.start();
    }

    /**
     * Both branches post to the UI thread, because they are called from the worker thread started
     * in getProductDetailsOnAddToCart.
     */
    private ICallback<Product, ResponseError> getProductDetailOnAddToCartCallBack(final AddEditCartDialog addEditCartDialog) {
        return new ICallback<Product, ResponseError>() {

            @Override
            public void success(final Product object) {
                mActivity.runOnUiThread(() -> addEditCartDialog.updateDialog(object));
            }

            @Override
            public void failure(final ResponseError error) {
                mActivity.runOnUiThread(() -> addEditCartDialog.showError(error));
                }
        };
    }


}
