/*
 * Turns a list of City objects into spinner rows showing each city's description. It also keeps a
 * separate list of pincode locations, so callers can ask whether a city matches the pincode and
 * which city row to preselect. setCityList and setPincodeLocation replace the lists whole;
 * getSelectedCityPosition reads the first pincode location and maps its city id through
 * getCityPositionById.
 */
package com.lorretia.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.City;
import com.lorretia.entities.PincodeLocation;

import java.util.ArrayList;
import java.util.List;

class CityAdapter extends BaseAdapter {

	/**
	 * Cached on the row's tag so recycled rows skip the view lookups.
	 */
	private static class ViewHolder {
		public final TextView cityName;
		public final TextView cityNameHelp;

		public ViewHolder(TextView cityName, TextView cityNameHelp) {
			this.cityName = cityName;
			this.cityNameHelp = cityNameHelp;
		}
	}

	private Context mContext;
	private List<City> mCityList;
	private List<PincodeLocation> mPincodeLocationList;

	public CityAdapter(Context context) {
		mContext = context;
		this.mCityList = new ArrayList<City>();
		this.mPincodeLocationList = new ArrayList<PincodeLocation>();

	}

	public void setCityList(List<City> cityList) {
		this.mCityList = cityList;
	}

	public void setPincodeLocation(List<PincodeLocation> pincodeLocationList) {
		this.mPincodeLocationList = pincodeLocationList;
	}

	public List<PincodeLocation> getPincodeLocation() {
		return this.mPincodeLocationList;
	}

	public int getPincodeLocationCount() {
		return mPincodeLocationList.size();
	}

	/**
	 * Case-insensitive match against any pincode location's city id; an empty list yields false.
	 */
	public boolean IsSelectedCityMatchesPincodeLocation(String cityCurrentID) {
		if (mPincodeLocationList.size() > 0) {
			for (PincodeLocation pincodeLocation : mPincodeLocationList) {
				if (pincodeLocation.getCityId().equalsIgnoreCase(cityCurrentID)) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * The position is one-based because index grows before the comparison: for cities [A, B],
	 * asking for B returns 2; an unknown id returns -1.
	 */
	public int getCityPositionById(String cityId) {
		int index = 0;
		for (City city : mCityList) {
			index++;
			if (city.getId().equalsIgnoreCase(cityId)) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Returns 0 when there are no pincode locations, otherwise the one-based position of the first
	 * location's city, or -1 if no city matches.
	 */
	public int getSelectedCityPosition() {
		if (mPincodeLocationList.size() > 0) {
			PincodeLocation pincodeLocation = mPincodeLocationList.get(0);
			return getCityPositionById(pincodeLocation.getCityId());
		}
		return 0;
	}

	@Override
	public int getCount() {
		return mCityList.size();
	}

	@Override
	public City getItem(int position) {
		return mCityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView cityNameView;
		final TextView cityNameHelpView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.credit_card_emi_spinner, parent, false);
			cityNameView = (TextView) convertView.findViewById(R.id.tv_credit_card_emi_bank_name);
			cityNameHelpView = (TextView) convertView.findViewById(R.id.spinner_title_help);
			convertView.setTag(new ViewHolder(cityNameView, cityNameHelpView));
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			cityNameView = holder.cityName;
			cityNameHelpView = holder.cityNameHelp;
		}
		// Only the name view gets text here.
		cityNameView.setText(mCityList.get(position).getDescription());
		return convertView;
	}
}
