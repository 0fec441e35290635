/*
 * Lists the cost breakdown of one EMI tenure of one bank. There is one row per header in the
 * bank's header list, and each row's value is looked up by the header's key in the chargesMap of
 * the tenure at mEmiPeriodPostion. Changing the tenure means calling setEmiPeriodPosition and then
 * notifyDataSetChanged so the rows rebind. Each row's help icon carries its position as tag, which
 * the shared click listener turns back into a header index to show that header's help text.
 */
package com.lorretia.checkout.payment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.EmiBank;
import com.lorretia.entities.EmiDetails;
import com.lorretia.entities.EmiHeaders;
import com.lorretia.entities.ExtraCharges;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.utils.UiHelper;

class EmiPlanListAdapter extends BaseAdapter {

	private static class ViewHolder {
		public TextView mEmiHeader;
		public TextView mEmivalues;
		public TextView mEMiHelp;
	}

	private Context mContext;
	private EmiBank mEmiBank;
	/**
	 * Index into the bank's details list; starts at 0 until setEmiPeriodPosition is called.
	 */
	private int mEmiPeriodPostion;
	/**
	 * One listener serves every row; the tag set in getView, an Integer position, is parsed back
	 * from its string form.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomAlertDialog dialog = new CustomAlertDialog(mContext,
					mEmiBank.getHeaderList()
							.get(Integer.parseInt(v.getTag().toString()))
							.getHelpText(), false);
			dialog.setNegativeButtonListener(null);
			dialog.setPositiveButtonListener(null);
			dialog.showDialog();
		}
	};

	public EmiPlanListAdapter(Context context) {
		this.mContext = context;
		this.mEmiBank = new EmiBank();
	}

	public void setEmiBank(EmiBank emiBank) {
		this.mEmiBank = emiBank;
	}

	public void setEmiPeriodPosition(int position) {
		this.mEmiPeriodPostion = position;
	}

	@Override
	public int getCount() {
		return mEmiBank.getHeaderList().size();
	}

	@Override
	public EmiHeaders getItem(int position) {
		return mEmiBank.getHeaderList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * These four getters all read the detail at mEmiPeriodPostion, so they follow the tenure set
	 * last.
	 */
	public String getPaymentModeId() {
		return mEmiBank.getDetails().get(mEmiPeriodPostion).getPaymentModeId();
	}

	public String getPaymentModeDescirption() {
		return mEmiBank.getDetails().get(mEmiPeriodPostion)
				.getPaymentModeDesc();
	}

	public String getEmiPeriodString() {
		return mEmiBank.getDetails().get(mEmiPeriodPostion).getPeriod()
				+ " months";
	}

	public ExtraCharges getExtraCharge() {
		return mEmiBank.getDetails().get(mEmiPeriodPostion).getExtraCharges();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View row;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			row = LayoutInflater.from(mContext).inflate(
					R.layout.emi_plan_options, parent, false);
			viewHolder.mEmiHeader = (TextView) row.findViewById(R.id.emi_heading);
			viewHolder.mEmivalues = (TextView) row.findViewById(R.id.emi_value);
			viewHolder.mEMiHelp = (TextView) row.findViewById(R.id.emi_help);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			row = convertView;
		}

		String key = mEmiBank.getHeaderList().get(position).getKeyName();
		viewHolder.mEmiHeader.setText(mEmiBank.getHeaderList().get(position)
				.getHeader());

		viewHolder.mEMiHelp.setTag(position);
		// Style is set in both branches because a recycled row may still carry the red bold of a
		// totalCost row.
		if (key.contains("totalCost")) {
			viewHolder.mEmivalues.setTextColor(mContext.getResources()
					.getColor(R.color.red));
			viewHolder.mEmivalues.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			viewHolder.mEmivalues.setTextColor(mContext.getResources()
					.getColor(R.color.black));
			viewHolder.mEmivalues.setTypeface(Typeface.DEFAULT);
		}

		// Keys containing "interest" are shown as a percentage, e.g. a map value of 13 shows as
		// 13%; other values get the rupee bold font.
		if (!key.contains("interest")) {
			viewHolder.mEmivalues.setText(mEmiBank.getDetails()
					.get(mEmiPeriodPostion).getExtraCharges().chargesMap
					.get(key));
			UiHelper.getInstance().applyRupeeFontBoldStyle(
					viewHolder.mEmivalues);
		} else {
			viewHolder.mEmivalues.setText(mEmiBank.getDetails()
					.get(mEmiPeriodPostion).getExtraCharges().chargesMap
					.get(key) + "%");
		}

		if (!TextUtils.isEmpty(mEmiBank.getHeaderList().get(position)
				.getHelpText())) {
			viewHolder.mEMiHelp.setVisibility(View.VISIBLE);
			viewHolder.mEMiHelp.setOnClickListener(clickListener);
		} else {
			// INVISIBLE, not GONE, keeps the icon's space so the row layout stays the same.
			viewHolder.mEMiHelp.setVisibility(View.INVISIBLE);
		}

		return row;
	}

}
