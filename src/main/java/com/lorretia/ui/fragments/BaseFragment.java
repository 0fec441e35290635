/*
 * Gives the app's fragments a shared base: onAttach caches the host activity and application, and
 * the helpers for resources, UI-thread posting, view tracking and error logging use the cached
 * activity or the subclass's screen name and log tag. Subclasses supply getScreenName and
 * getLogTag, and the helpers that read mActivity work only after onAttach has run.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorretia.analytics.TrackingFeature;
import com.lorretia.application.HS18Application;
import com.lorretia.utils.LogUtil;

public abstract class BaseFragment extends Fragment {

	protected Activity mActivity;
	private HS18Application mApp;

	public BaseFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mApp = (HS18Application)mActivity.getApplication();
	}
	
	protected String getResourceString(int identifier) {
	    return mActivity.getResources().getString(identifier);
    }

	protected void updateOnUi(Runnable runnable) {
	    mActivity.runOnUiThread(runnable);
	}
	
	protected abstract String getScreenName();
	
	protected abstract String getLogTag();
	
	protected void trackView(){
	    TrackingFeature.getInstance().sendViewEvent(getActivity(), getScreenName());
	}
		
	/**
	 * When logMessage is null, the exception's class name is logged in its place, under the
	 * subclass's log tag.
	 */
	public void logException(String logMessage, Exception e) {
	    if (logMessage == null) {
	        logMessage = e.getClass().getName();
	    }
		LogUtil.getInstance().logE(getLogTag(), logMessage, e);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
