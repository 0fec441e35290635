/*
 * Backs a spinner-style list of states, one row per State showing its description, and separately
 * holds a list of PincodeLocation records that is only used for lookups by state id. Both lists
 * start empty and are swapped whole by the setters. The id lookups compare ids ignoring case.
 */
package com.lorretia.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.PincodeLocation;
import com.lorretia.entities.State;

import java.util.ArrayList;
import java.util.List;

class StateAdapter extends BaseAdapter {

    /**
     * Used only to get a LayoutInflater in getView.
     */
    private Context mContext;

    private List<State> mStateList;
    private List<PincodeLocation> mPincodeLocationList;

    public StateAdapter(Context context) {
        mContext = context;
        mStateList = new ArrayList<>();
        mPincodeLocationList = new ArrayList<>();
    }

    /**
     * Keeps the passed list itself rather than a copy, and does not notify observers, so the
     * caller must trigger a refresh; a null list would make getCount throw.
     */
    public void setStateList(List<State> stateList) {
        mStateList = stateList;
    }

    public void setPincodeLocation(List<PincodeLocation> listPincodeLocation) {
        mPincodeLocationList = listPincodeLocation;
    }

    public int getPincodeLocationCount() {
        return mPincodeLocationList.size();
    }


    /**
     * Linear scan that stops at the first pincode location whose state id equals stateId ignoring
     * case; an empty list gives false.
     */
    public boolean IsSelectedStateMatchesPincodeLocation(String stateId) {
        if (mPincodeLocationList.size() > 0) {
            for (PincodeLocation pincodeLocation : mPincodeLocationList) {
                if (pincodeLocation.getStateId().equalsIgnoreCase(stateId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The counter is bumped before the compare, so the result is 1-based: for states with ids KA,
     * MH and input "mh" it returns 2, one past the index getItem expects; 0 is never returned and
     * no match gives -1.
     */
    public int getStatePositionById(String stateId) {
        int mPosition = 0;
        for (State mState : mStateList) {
            mPosition++;
            if (mState.getId().equalsIgnoreCase(stateId)) {
                return mPosition;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mStateList.size();
    }

    @Override
    public State getItem(int position) {
        return mStateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Cached in each row view's tag so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        public final TextView stateName;

        public ViewHolder(TextView stateName) {
            this.stateName = stateName;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the adapter view adds the returned row to the parent
            // itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.credit_card_emi_spinner, parent, false);
            TextView stateName = (TextView) view.findViewById(R.id.tv_credit_card_emi_bank_name);
            view.setTag(new ViewHolder(stateName));
        } else {
            view = convertView;
        }
        holder = (ViewHolder) view.getTag();
        holder.stateName.setText(mStateList.get(position).getDescription());
        return view;
    }

}
