/*
 * Shows a store grid screen. On attach it keeps the host HomeActivity and takes the sorted
 * category items from its data flags. On view creation it inflates the layout and gives the
 * RecyclerView grid the fragment's adapter field.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretia.activity.R;
import com.lorretia.entities.HomeItems;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.StoreGridAdapter;

public class ShopByStoreFragment extends BaseFragment {

	private Activity mActivity;
	private View mView;
	private HomeItems mHomeItems = new HomeItems();
	private RecyclerView mGridView;
	private StoreGridAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Requires the host to be a HomeActivity; the cast fails for any other activity.
		mHomeItems = ((HomeActivity) mActivity).getHomeDataFlags()
				.getSortedCategoryItemList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.shop_by_store_fragment, container,
				false);
		
		// The grid view is looked up from the freshly inflated layout, so it belongs to this view
		// instance.
		mGridView = (RecyclerView) mView.findViewById(R.id.shop_by_store_grid);
		mGridView.setAdapter(mAdapter);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public String getScreenName() {
		return "ShopByStoreFragment";
	}

	@Override
	public String getLogTag() {
		return null;
	}

}
