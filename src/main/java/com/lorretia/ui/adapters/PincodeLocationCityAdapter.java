/*
 * Lists the city names of PincodeLocation entries in a spinner and finds a city's position by its
 * id. Rows are inflated once, and their TextView is kept in a holder tag so recycled rows skip the
 * lookup.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.PincodeLocation;

import java.util.ArrayList;
import java.util.List;

public class PincodeLocationCityAdapter extends BaseAdapter {

    private Context mContext;
    private List<PincodeLocation> mPincodeLocationsList;

    private static class ViewHolder {
        public final TextView cityName;

        public ViewHolder(TextView cityName) {
            this.cityName = cityName;
        }
    }

    public PincodeLocationCityAdapter(Context context) {
        mContext = context;
        mPincodeLocationsList = new ArrayList<PincodeLocation>();
    }

    public void setPincodeLocationList(List<PincodeLocation> locations) {
        // The given list is held by reference and replaces the empty list made in the constructor.
        mPincodeLocationsList = locations;
    }

    /**
     * Returns the index plus one, because position is incremented before the compare: a match on
     * the first entry returns 1. Ids are compared ignoring case, and -1 means there was no match.
     */
    public int getCityPositionById(String cityId) {
        int position = 0;
        for (PincodeLocation pincodeLocation :
                mPincodeLocationsList) {
            position++;
            if (pincodeLocation.getCityId().equalsIgnoreCase(cityId))
                return position;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mPincodeLocationsList.size();
    }

    @Override
    public PincodeLocation getItem(int position) {
        return mPincodeLocationsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView cityName;
        // Only a new row is inflated and tagged. A recycled row reads its TextView back from the
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.credit_card_emi_spinner, parent, false);
            cityName = (TextView) convertView.findViewById(R.id.tv_credit_card_emi_bank_name);
            convertView.setTag(new ViewHolder(cityName));
        } else {
            cityName = ((ViewHolder) convertView.getTag()).cityName;
        }
        cityName.setText(mPincodeLocationsList.get(position).getCityName());
        return convertView;
    }



}
