/*
 * Shows recently aired products for one channel in a grid, with a popup to pick a past date.
 * reloadData reads the channel name from the arguments and asks TVController for an adapter with
 * an empty date. The success callback builds the date popup from mTvController.getPastDates() only
 * on that first load, then shows the adapter or the empty view. Picking a date reloads with a
 * timestamp that many days back. The static date index and grid position outlive instances;
 * TVMainFragment resets them in onDestroy.
 */
package com.lorretia.tv;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.TVController;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class TVScheduleFragment extends Fragment {
    Activity mActivity;
    GridView mProductsList;
    View mProgressBarAnimated;
    TVController mTvController;

    View mEmptyView;

    /**
     * Index of the last picked date, compared on each pick to decide whether the grid position
     * resets.
     */
    static int mSelectedSpinnerPosition = 0;
    /**
     * Grid position restored by setSelection after each non-empty load; reset to 0 when a
     * different date is picked.
     */
    public static int mProductListPosition = 0;
    private TextView mDateTitleTextView;
    private List<String> mDateList;
    private String mChannelName;
    private View mThrashSpinnerView;
    public static final String SCREEN_NAME = "RECENTLY_AIRED";
    private PopupMenu mPopupMenu;
    View mMainView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mMainView = inflater.inflate(R.layout.tv_schedule_layout,container,false);
        mProductsList = (GridView) mMainView.findViewById(R.id.tv_pastProduct_gridView);
        mThrashSpinnerView = mMainView.findViewById(R.id.past_thrashHold_layout);
        mEmptyView = mMainView.findViewById(R.id.tv_empty_view);
        mDateTitleTextView = (TextView) mMainView.findViewById(R.id.schdule_date);

        // Created before reloadData, because the success callback reads the past dates from this
        // instance.
        mTvController = new TVController(mActivity, TVFeature.getInstance());
        reloadData();

        //initializing progress bar
        mProgressBarAnimated = mMainView.findViewById(R.id.progress_bar_animated);
        TextView progressBarText = (TextView) mMainView.findViewById(R.id.progress_bar_animated_text);
        progressBarText.setText(getString(R.string.loading_tv_schedules));

        return mMainView;
    }

    public void reloadData(){
        // The arguments must hold ChannelTypeKey, as TVMainFragment sets them; an empty name is
        // passed on as is.
        mChannelName = getArguments().get(TVMainFragment.ChannelTypeKey).toString();

        TrackingFeature.getInstance().sendViewEvent(getActivity(), "TVRecentView");

        // The empty date asks for the default schedule, and true makes the success callback build
        // the date popup.
        new TVController(mActivity, TVFeature.getInstance())
                .setTVPastProductListAdapter(getTvProductListAdapterCallBack(true), "", mChannelName);
    }

    private ICallback<CategoryItemAdapter, ResponseError> getTvProductListAdapterCallBack(final boolean updateSpinnerList) {
        return new ICallback<CategoryItemAdapter, ResponseError>() {
            @Override
            public void success(final CategoryItemAdapter adapter) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBarAnimated.setVisibility(View.GONE);
                        // Only the first load rebuilds the popup; date picks pass false, so the
                        // menu and its items stay.
                        if(updateSpinnerList)
                            setSpinnerView(mTvController.getPastDates());
                        // Zero items show the empty view and leave the grid's previous adapter in
                        // place.
                        if(adapter.getCount() > 0){
                            mEmptyView.setVisibility(View.GONE);
                            mProductsList.setAdapter(adapter);
                            mProductsList.setSelection(mProductListPosition);

                        }else{
                            mEmptyView.setVisibility(View.VISIBLE);

                        }
                    }
                });
            }

            @Override
            public void failure(final ResponseError errorCode) {
                mActivity.runOnUiThread(() -> {
                    // A null error only shows the empty view and leaves the progress bar as it
                    // was.
                    if (errorCode == null) {

                        mEmptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    mEmptyView.setVisibility(View.GONE);
                    mProgressBarAnimated.setVisibility(View.GONE);
                    // ERROR_CALL_PAGE opens the error screen with the message; any other code
                    // shows a snackbar.
                    if(errorCode.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                        ErrorActivity.startErrorActivity(mActivity,errorCode.getErrorMessage());
                    }else {
                        Utils.showSnackBar(mMainView, UiHelper.convertEntityStatusCodeToMsg(errorCode.getErrorMessage()));
                    }
                });
            }
        };
    }

    final void setSpinnerView(final List<String> dateList) {
        // With no dates the selector is hidden and the popup is never built, so its click handler
        // is never set.
        if(dateList.size()>0) {
            mThrashSpinnerView.setVisibility(View.VISIBLE);
            mThrashSpinnerView.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          mPopupMenu.show();
                                                      }
                                                  }
            );
            mDateList = dateList;
            initPopupMenu();
        }else{
            mThrashSpinnerView.setVisibility(View.GONE);
        }
    }

    private void initPopupMenu(){
        mPopupMenu = new PopupMenu(mActivity, mDateTitleTextView, Gravity.CENTER);
        for (int i = 0; i < mDateList.size(); i++) {
            // Item id and order both equal the list index, so the click handler can use the id as
            // the list index and as the number of days back.
            mPopupMenu.getMenu().add(Menu.NONE, i, i, mDateList.get(i));
        }
        mPopupMenu.setOnMenuItemClickListener(mPopupMenuItemClickListener);
        // blank_menu is inflated into the same menu after the date items.
        mPopupMenu.getMenuInflater().inflate(R.menu.blank_menu, mPopupMenu.getMenu());
        // The title starts on the first date, which matches the first load's empty date.
        updateDateTitle(0);
    }

    private PopupMenu.OnMenuItemClickListener mPopupMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int selectedSpinner = item.getItemId();
            updateDateTitle(selectedSpinner);

            if(selectedSpinner != mSelectedSpinnerPosition){
                mProductListPosition = 0;
            }

            String date = "";

            // Example: id 0 keeps date "", the same request as the first load; id 2 subtracts two
            // days from now and sends that time in milliseconds as a string.
            if(selectedSpinner > 0) {
                Calendar calender = Calendar.getInstance();
                calender.add(Calendar.DATE, -selectedSpinner);
                date = String.valueOf(calender.getTimeInMillis());
            }
            mProgressBarAnimated.setVisibility(View.VISIBLE);
            mTvController.setTVPastProductListAdapter(getTvProductListAdapterCallBack(false), date, mChannelName);

            mSelectedSpinnerPosition = selectedSpinner;
            // Returns false, reporting the click as not consumed.
            return false;
        }
    };

    /**
     * selectedSpinner must be a valid index into mDateList.
     */
    private void updateDateTitle(int selectedSpinner){
        mDateTitleTextView.setText(mDateList.get(selectedSpinner));
    }


    @Override
    public void onPause() {
        super.onPause();
    }
}
