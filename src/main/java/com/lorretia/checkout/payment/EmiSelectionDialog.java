/*
 * Shows a dialog where the user picks an EMI bank from a spinner and a tenure from a row of round
 * buttons, with a list of that tenure's charges beneath. Choosing a bank rebuilds the tenure row
 * and the charges list with the first tenure selected. Choosing a tenure updates the list, the
 * kept charges, the payment-mode id and the index. Confirm hands the choice to the
 * OnPlanSelectListener, which must be set beforehand, and getPaymentRequest with startActivity
 * later turn the same choice into a JSON request and launch PaymentActivity.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorretia.activity.R;
import com.lorretia.entities.EmiBank;
import com.lorretia.entities.EmiDetails;
import com.lorretia.entities.PaymentOption;
import com.lorretia.entities.PaymentRequest;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.utils.UiHelper;

import java.util.HashMap;
import java.util.Map;

class EmiSelectionDialog extends Dialog {

	private PaymentOption mPaymentOption;
	private Context mContext;
	private TextView mTitleTv;
	private ListView mListView;
	private Spinner mBanksSpinner;
	private TextView mTenureHelpTv;
	private TextView mTenureLabelTv;
	private LinearLayout mEmiTenureLl;
	private EmiBank mSelectedBank;
	/**
	 * Empty until a bank is chosen; the confirm button treats an empty id as no plan selected.
	 */
	private String mSelectedPaymentModeId;
	/**
	 * Charges of the selected tenure, later merged as top-level fields into the request JSON.
	 */
	private Map<String, String> mSelectedEmiCharges = new HashMap<String, String>();
	private EmiPlanListAdapter mPlanDetailsAdapter;
	private OnPlanSelectListener mPlanSelectListener;
	private int mSelectedTenureIndex;
	private int mSelectedPosition;

	public interface OnPlanSelectListener {
		public void onPlanSelected(EmiBank selectedBank, int selectedPlanIndex,
				int selectedBankIndex);
	}

	public EmiSelectionDialog(Context context, PaymentOption option) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = context;
		mPaymentOption = option;
		mSelectedPaymentModeId = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the views are looked up, since initViewComponents calls
		// findViewById on it.
		setContentView(R.layout.dailog_emi_plan_layout);

		initViewComponents();

		super.onCreate(savedInstanceState);
	}

	public void setPlanSelectListener(OnPlanSelectListener listener) {
		mPlanSelectListener = listener;
	}

	private void initViewComponents() {
		mTitleTv = (TextView) findViewById(R.id.tv_dialog_credit_card_emi_title);
		mTitleTv.setText(mContext.getString(R.string.select_bank_and_tenure));

		mTenureLabelTv = (TextView) findViewById(R.id.tv_credit_card_emi_months);
		mTenureHelpTv = (TextView) findViewById(R.id.tv_credit_card_emi_help_selector);
		mTenureHelpTv.setOnClickListener(onEmiPeriodHelpClickListener);

		mBanksSpinner = (Spinner) findViewById(R.id.spinner_credit_card_emi_banks_name);
		CreditCardEMIAdapter adapter = new CreditCardEMIAdapter(mContext);
		// Spinner positions match indexes into getEmiBankList(), which the bank index passed to
		// the listener relies on.
		adapter.setEmiBankList(mPaymentOption.getEmiBankList());
		mBanksSpinner.setAdapter(adapter);
		mBanksSpinner.setOnItemSelectedListener(mBankSelectListener);

		TextView confirmButton = (TextView) findViewById(R.id.payment_button);
		confirmButton.setOnClickListener(mConfirmButtonListener);
	}

	private void setEmiTenureView(EmiBank emiBank) {
		// Needs at least one tenure in the bank's details, since index 0 is read without a check.
		mSelectedPaymentModeId = emiBank.getDetails().get(0)
				.getPaymentModeId();
		// The first tenure starts out selected for a newly chosen bank
		mSelectedTenureIndex = 0;
		mSelectedEmiCharges.clear();
		mSelectedEmiCharges.putAll(emiBank.getDetails().get(0)
				.getExtraCharges().chargesMap);
		mTenureLabelTv.setText(emiBank.getDetails().get(0).getPeriod()
				+ " months");
		mTenureHelpTv.setTag(emiBank.getHelpText());

		// The tenure buttons are cleared and rebuilt on each bank change, each tagged with its
		// index into getDetails().
		mEmiTenureLl = (LinearLayout) findViewById(R.id.ll_emi_tenure_value);
		mEmiTenureLl.removeAllViews();
		for (int index = 0; index < emiBank.getDetails().size(); index++) {
			EmiDetails details = emiBank.getDetails().get(index);
			TextView months = new TextView(mContext);

			// Each button is a square sized by the button_height dimension, spaced from its
			// neighbour by the padding dimension as a left margin.
			int padding = (int) mContext.getResources().getDimension(
					R.dimen.text_view_padding_8_dp);
			int maxsize = (int) mContext.getResources().getDimension(
					R.dimen.button_height);
			months.setPadding(padding, padding, padding, padding);
			LinearLayout.LayoutParams nwLayoutParams = new LinearLayout.LayoutParams(maxsize, maxsize);
			nwLayoutParams.setMargins(padding, 0, 0, 0);
			months.setLayoutParams(nwLayoutParams);
			months.setText(details.getPeriod());
			months.setGravity(Gravity.CENTER);
			months.setTag(index);
			months.setClickable(true);
			months.setOnClickListener(mTenureSelectListener);
			if (index == 0) {
				months.setBackgroundResource(R.drawable.circular_button_selected);
			} else {
				months.setBackgroundResource(R.drawable.circular_button_selector);
			}
			mEmiTenureLl.addView(months);
		}
	}

	private void setEmiHeaderView(EmiBank emiBank) {
		mListView = (ListView) findViewById(R.id.lv_credit_card_emi_payment_option_list);
		// A new adapter is made per bank with period position 0, matching the tenure preselected
		// by setEmiTenureView.
		mPlanDetailsAdapter = new EmiPlanListAdapter(mContext);
		mPlanDetailsAdapter.setEmiBank(emiBank);
		mPlanDetailsAdapter.setEmiPeriodPosition(0);
		mListView.setAdapter(mPlanDetailsAdapter);
		UiHelper.updateListViewSizeToFullScreen(mListView);
	}

	/**
	 * Needs a bank to be selected; mSelectedTenureIndex picks the payment-mode id. A charge key
	 * that equals a request field name replaces that field in the output, since JsonObject keeps
	 * one value per key.
	 */
	public String getPaymentRequest(PaymentRequest request) {
		Gson gson = new Gson();

		request.mBankCode = mSelectedBank.getName();
		request.mBankName = mSelectedBank.getName();
		request.mId = mSelectedBank.getDetails().get(mSelectedTenureIndex)
				.getPaymentModeId();
		request.mName = mPaymentOption.getName();
		request.mCode = mPaymentOption.getCode();

		// Merges the charges into the request object as top-level fields: {"a":1} and {"k":"v"}
		// give {"a":1,"k":"v"}.
		JsonObject requestJson = gson.toJsonTree(request).getAsJsonObject();

		// additionalCharges
		for (Map.Entry<String, String> charge : mSelectedEmiCharges.entrySet()) {
			requestJson.addProperty(charge.getKey(), charge.getValue());
		}

		return gson.toJson(requestJson);
	}

	/**
	 * The host Context must be an Activity, because it is cast and finished after PaymentActivity
	 * is started and the dialog dismissed.
	 */
	public void startActivity(String paymentRequestJson, String cartId) {
		Intent intent = new Intent(mContext, PaymentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("cart_id", cartId);
		intent.putExtra("selected_payment_mode_name", mPaymentOption.getName());
		intent.putExtra("selected_payment_code", mPaymentOption.getCode());
		intent.putExtra("payment_request_json_string", paymentRequestJson);
		mContext.startActivity(intent);

		dismiss();
		((Activity) mContext).finish();
	}

	private AdapterView.OnItemSelectedListener mBankSelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			mSelectedPaymentModeId = "";
			// The bank is taken from the spinner's selected item, while position is kept as the
			// index reported to the listener.
			mSelectedBank = (EmiBank) parent.getSelectedItem();
			mSelectedPosition = position;
			setEmiTenureView(mSelectedBank);
			setEmiHeaderView(mSelectedBank);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private View.OnClickListener mTenureSelectListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Update the circular button state
			for (int index = 0; index < mEmiTenureLl.getChildCount(); index++) {
				View child = mEmiTenureLl.getChildAt(index);
				child.setSelected(false);
				child.setBackgroundResource(R.drawable.circular_button);
			}
			view.setBackgroundResource(R.drawable.circular_button_selected);

			// Update the list view content
			mPlanDetailsAdapter.setEmiPeriodPosition(Integer.parseInt(view
					.getTag().toString()));
			mPlanDetailsAdapter.notifyDataSetChanged();

			// Update the selected charges and payment mode
			mSelectedEmiCharges.clear();
			mSelectedEmiCharges.putAll(mPlanDetailsAdapter
					.getExtraCharge().chargesMap);
			mSelectedPaymentModeId = mPlanDetailsAdapter.getPaymentModeId();

			// Update the emi period
			mTenureLabelTv.setText(mPlanDetailsAdapter.getEmiPeriodString());

			// Kept in step with the adapter's period index, because getPaymentRequest and the
			// listener use this field.
			mSelectedTenureIndex = Integer.parseInt(view.getTag().toString());
		}
	};

	private View.OnClickListener onEmiPeriodHelpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String hs18HelpText = v.getTag().toString();
			// The tag holds the bank's help text from setEmiTenureView; an empty text shows a
			// fixed placeholder.
			String helpText = hs18HelpText.length() > 0 ? v.getTag().toString() : "No Description ";
			CustomAlertDialog dialog = new CustomAlertDialog(mContext, helpText, false);
			dialog.setNegativeButtonListener(null);
			dialog.setPositiveButtonListener(null);
			dialog.showDialog();
		}
	};

	private View.OnClickListener mConfirmButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A non-empty payment-mode id means a bank, and so a tenure, has been chosen;
			// otherwise a prompt dialog appears and this dialog stays open.
			if (mSelectedPaymentModeId.length() > 0) {
				mPlanSelectListener.onPlanSelected(mSelectedBank, mSelectedTenureIndex, mSelectedPosition);
				dismiss();
			} else {
				CustomAlertDialog cDialog = new CustomAlertDialog(mContext,
						mContext.getResources()
								.getString(R.string.select_emi_plan));
				cDialog.showDialog();
			}
		}
	};
}
