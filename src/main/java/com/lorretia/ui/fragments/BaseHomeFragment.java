/*
 * Base for fragments hosted only by HomeActivity: onAttach rejects any other host with
 * IllegalArgumentException, and each onResume tells the activity which fragment type is current,
 * using the subclass's getType.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;

import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.controllers.HomeHelper;

public abstract class BaseHomeFragment extends BaseFragment {

    protected HomeActivity mHomeActivity;

    public BaseHomeFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof HomeActivity)) {
            throw new IllegalArgumentException("BaseFragment can only be used by HomeActivity.");
        }
        mHomeActivity = (HomeActivity)activity;
    }

    @Override
    public void onResume() {
        mHomeActivity.setCurrentFragment(getType());
        super.onResume();
    }

    protected abstract HomeHelper.FragmentType getType();
}
