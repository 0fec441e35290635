/*
 * Drives the EMI payment option: its sub-option button opens an EmiSelectionDialog, and the bank
 * and tenure picked there are stored, shown on the button and used to look up the discount. The
 * dialog object is kept after confirmation, because proceedToPayment later asks it to build the
 * request JSON and launch payment.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;
import android.view.View;

import com.lorretia.activity.R;
import com.lorretia.entities.EmiBank;
import com.lorretia.entities.EmiDetails;
import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentModeDiscAndCharges;
import com.lorretia.entities.PaymentOption;
import com.lorretia.entities.PaymentRequest;

public class EmiOptionProvider extends PaymentOptionProvider {

	private EmiSelectionDialog mDialog;
	private int mSelectedTenure;

	public EmiOptionProvider(Activity activity, PaymentOption option,
			Order order) {
		super(activity, option, order);

		mSubOptionButtonText = mActivity.getString(R.string.select_emi_plan);
	}

	@Override
	public void createView() {
		super.createView();
		setupSubOptions();
	}

	@Override
	public void resetSelection() {
		super.resetSelection();

		mSubOptionButtonText = mActivity.getString(R.string.select_emi_plan);
		mSubOptionButton.setText(mSubOptionButtonText);
		mSubOptionButton.setTextColor(mActivity.getResources().getColor(
				R.color.hs18_red));
	}

	void setupSubOptions() {
		mSubOptionButton.setVisibility(View.VISIBLE);
		mSubOptionButton.setText(mSubOptionButtonText);
		mSubOptionButton.setTextColor(mActivity.getResources().getColor(
				R.color.hs18_red));

		// Each click builds a new dialog, so earlier choices are not carried into it; the bank
		// index becomes mSelectedSubOption and the plan index mSelectedTenure, which
		// processDiscount uses together to find the tenure's discount.
		mSubOptionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog = new EmiSelectionDialog(mActivity, mOption);
				mDialog.setPlanSelectListener(new EmiSelectionDialog.OnPlanSelectListener() {
					@Override
					public void onPlanSelected(EmiBank bank,
							int selectedPlanIndex, int selectedBankIndex) {
						mSelectedSubOption = selectedBankIndex;
						mSelectedTenure = selectedPlanIndex;
						displaySelectedPlan(bank, selectedPlanIndex);
						onSubOptionSelected(1);
						processDiscount();
					}
				});
				mDialog.show();
			}
		});
	}

	protected void processDiscount() {
		int discount = 0;
		int discountedAmount = 0;

		// Without a selected bank the button goes back to its prompt text and colour, and a zero
		// discount is shown.
		if (mSelectedSubOption > -1) {
			PaymentModeDiscAndCharges discCharges = mOption.getEmiBankList()
					.get(mSelectedSubOption).getDetails().get(mSelectedTenure)
					.getPaymentModeDiscAndCharges();
			if (discCharges != null) {
				discount = discCharges.getPaymentModeDiscount();
				discountedAmount = discCharges.getDiscountedPayableAmount();
			}
		} else {
			mSubOptionButtonText = mActivity.getString(R.string.select_emi_plan);
			mSubOptionButton.setText(mSubOptionButtonText);
			mSubOptionButton.setTextColor(mActivity.getResources().getColor(
					R.color.hs18_red));
		}

		showDiscount(discount, discountedAmount);
	}

	public void proceedToPayment(PaymentRequest request, String cartId) {
		// Does nothing until the dialog has been opened at least once; the dialog's own bank and
		// tenure fill the request, not this provider's fields.
		if (null != mDialog) {
			mDialog.startActivity(mDialog.getPaymentRequest(request), cartId);
		}
	}

	/**
	 * For a bank named ABC and a plan with period 6 the button reads "ABC - 6 months".
	 */
	void displaySelectedPlan(EmiBank bank, int selectedPlan) {
		String selectionText = bank.getName() + " - "
				+ bank.getDetails().get(selectedPlan).getPeriod() + " months";
		mSubOptionButton.setText(selectionText);
		mSubOptionButton.setTextColor(mActivity.getResources().getColor(
				R.color.hs18_dark_grey));
	}

	@Override
	public void decorateRequest(PaymentRequest request) {
		request.mBankCode = mOption.getEmiBankList().get(mSelectedSubOption)
				.getName();
		request.mBankName = mOption.getEmiBankList().get(mSelectedSubOption)
				.getName();
	}
}
