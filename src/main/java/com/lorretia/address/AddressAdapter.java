/*
 * Backs a list of addresses with one selectable radio row each, keeping a single selected position
 * that the owning screen can set and read back. The screen loads rows with setAddressList, and
 * getView binds each row through a cached ViewHolder. While drawing, getView also updates the
 * selection state: the first default address drawn while nothing is selected becomes the
 * selection. getSelectedItem and getSelectedAddressId report that state, so they are only current
 * after the rows have been drawn.
 */
package com.lorretia.address;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.Address;

import java.util.ArrayList;
import java.util.List;

 class AddressAdapter extends BaseAdapter {

    private Context mContext;
    private GestureDetector mGestureDetector;
    /**
     * Address id of the selected row. It starts empty and is only updated inside getView, when the
     * selected row is drawn.
     */
    private String mSelectedAddressId;
    private List<Address> mAddressList;
    /**
     * Index into mAddressList, where -1 means nothing is selected yet.
     */
    private int mSelectPosition = -1;

    public AddressAdapter(Context context) {
        mContext = context;
        mAddressList = new ArrayList<>();
        mSelectedAddressId = "";
    }

    /**
     * Swaps in the caller's list by reference and does not refresh the list view itself.
     */
    public void setAddressList(List<Address> addressList) {
        mAddressList = addressList;
    }

    @Override
    public int getCount() {
        return mAddressList.size();
    }

    public List<Address> getAddressList() {
        return mAddressList;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    @Override
    public Address getItem(int position) {
        return mAddressList.get(position);
    }

    public void setSelectedItemPosition(int position) {
        mSelectPosition = position;
    }

    public int getSelectedItemPosition() {
        return mSelectPosition;
    }

    /**
     * Returns null instead of throwing when nothing is selected, when the list is null, or when
     * the position is past the end, such as after a shorter list replaced the old one.
     */
    public Address getSelectedItem() {
        if(mSelectPosition > -1 && mAddressList != null && mSelectPosition < mAddressList.size())
            return mAddressList.get(mSelectPosition);

        return null;
    }

    public String getSelectedAddressId() {
        return mSelectedAddressId;
    }


    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up the child views only for a new row; reused rows take their holder
        // back from the tag, so the findViewById lookups happen once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.address_list_item, parent, false);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.shipping_address_name);
            viewHolder.mMobile = (TextView) convertView.findViewById(R.id.shipping_address_mobile);
            viewHolder.mEmail = (TextView) convertView.findViewById(R.id.shipping_address_email);
            viewHolder.mAddressLine1 = (TextView) convertView.findViewById(R.id.shipping_address_line1);
            viewHolder.mAddressLine2 = (TextView) convertView.findViewById(R.id.shipping_address_line2);
            viewHolder.mDefaultShippingAddressIcon = (ImageView) convertView.findViewById(R.id.default_shipping_address_fav_icon);
            viewHolder.mRadioButton = (RadioButton)convertView.findViewById(R.id.radio_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mName.setText(mAddressList.get(position).getUserFullNameWithTitle());
        // Stores the row position as a string on the name view and the address id on the email
        // view, so code holding only these views can find the address.
        viewHolder.mName.setTag(String.valueOf(position));
        viewHolder.mEmail.setText(mAddressList.get(position).getEmailId());
        viewHolder.mEmail.setTag(mAddressList.get(position).getAddressId());
        viewHolder.mMobile.setText(mAddressList.get(position).getMobile());
        viewHolder.mAddressLine1.setText(mAddressList.get(position).getAddressLine1());
        viewHolder.mAddressLine2.setText(mAddressList.get(position).getAddressLine2());
        // With nothing selected yet, the default address becomes the selection
        if(mSelectPosition == -1 && mAddressList.get(position).getIsDefault().equalsIgnoreCase("true")) {
            viewHolder.mDefaultShippingAddressIcon.setVisibility(View.VISIBLE);
            mSelectPosition = position;
            mSelectedAddressId = mAddressList.get(position).getAddressId();
            viewHolder.mRadioButton.setChecked(true);
        } else if(mSelectPosition == position){
            viewHolder.mDefaultShippingAddressIcon.setVisibility(mAddressList.get(position).getIsDefault().equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
            mSelectedAddressId = mAddressList.get(position).getAddressId();
            viewHolder.mRadioButton.setChecked(true);
        } else {
            // A default address that is not selected also loses its icon. The icon only appears on
            // the selected row, and only when that row is the default.
            viewHolder.mDefaultShippingAddressIcon.setVisibility(View.GONE);
            viewHolder.mRadioButton.setChecked(false);
        }

        return convertView;
    }


    private static class ViewHolder {
        public TextView mName;
        public TextView mMobile;
        public TextView mEmail;
        public TextView mAddressLine1;
        public TextView mAddressLine2;
        public ImageView mDefaultShippingAddressIcon;
        public RadioButton mRadioButton;
    }
}
