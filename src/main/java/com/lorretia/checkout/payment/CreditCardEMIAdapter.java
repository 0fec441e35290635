/*
 * Supplies the bank-selection spinner with one row per EmiBank, each row showing only the bank
 * name. Rows are inflated once and then recycled: the ViewHolder stored as the row's tag keeps the
 * TextView lookup, so later calls only rebind the text.
 */
package com.lorretia.checkout.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.EmiBank;

import java.util.ArrayList;
import java.util.List;

class CreditCardEMIAdapter extends BaseAdapter {

	private static class ViewHolder {
		public TextView mBankName;
	}

	private Context mContext;
	private List<EmiBank> mEmiBankList;

	public CreditCardEMIAdapter(Context context) {
		this.mContext = context;
		mEmiBankList = new ArrayList<EmiBank>();
	}

	/**
	 * Swaps the list reference without notifying observers, so the list is set before the adapter
	 * is attached, as the EMI dialog does.
	 */
	public void setEmiBankList(List<EmiBank> banks) {
		this.mEmiBankList = banks;
	}

	@Override
	public int getCount() {
		return mEmiBankList.size();
	}

	@Override
	public EmiBank getItem(int position) {
		return mEmiBankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View row;

		// A null convertView means no recycled row is available; a recycled row already carries
		// its ViewHolder tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			row = LayoutInflater.from(mContext).inflate(
					R.layout.credit_card_emi_spinner, parent, false);
			viewHolder.mBankName = (TextView) row
					.findViewById(R.id.tv_credit_card_emi_bank_name);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			row = convertView;
		}
		viewHolder.mBankName.setText(mEmiBankList.get(position).getName());
		return row;
	}
}
