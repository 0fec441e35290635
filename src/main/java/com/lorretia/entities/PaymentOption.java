/*
 * Describes one payment mode as Gson reads it: its banks, EMI banks, card types, sub-options,
 * unsupported types and its discount-and-charges block. Two options are equal when their payment
 * codes are equal, and hashCode uses the same code, so sets and maps treat them as one entry.
 * isSubOptionRequired maps the type string through PaymentConstants.PaymentType to report whether
 * a sub-option is needed. The error message is the only field with a setter.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;
import com.lorretia.checkout.payment.PaymentConstants;

import java.util.ArrayList;
import java.util.List;

public class PaymentOption {

    @SerializedName("paymentModeId")
    private String mId = "";

    @SerializedName("imageUrl")
    private String mImageUrl;

    @SerializedName("displayName")
    private String mDisplayName = "";

    @SerializedName("paymentModeName")
    private String mName = "";

    @SerializedName("banks")
    private List<Bank> mBanks = new ArrayList<>();

    @SerializedName("paymentModeDesc")
    private String mDescription = "";

    @SerializedName("helpText")
    private String mHelpText = "";

    @SerializedName("emiBanks")
    private List<EmiBank> mEmiBankList = new ArrayList<>();

    @SerializedName("paymentCode")
    private String mCode = "";

    /**
     * Public and mapped from "paymentType"; isSubOptionRequired reads it directly, so this value
     * alone decides the result there.
     */
    @SerializedName("paymentType")
    public String mType = "";

    @SerializedName("cardTypes")
    private List<CardType> mCardTypes = new ArrayList<>();

    @SerializedName("subPaymentOptions")
    public List<SubPaymentOption> mSubPaymentOptions = new ArrayList<>();

    /**
     * These defaults keep both values non-null when the keys are absent from the JSON.
     */
    @SerializedName("notSupported")
    private NotSupported mNotSupported = new NotSupported();

    @SerializedName("pTypesNotSupported")
    private List<NotSupported> mNotSupportedList = new ArrayList<>();

    @SerializedName("paymentModeDiscountAndCharges")
    private PaymentModeDiscAndCharges mDiscountAndCharges = new PaymentModeDiscAndCharges();

    /**
     * Not annotated, so Gson maps it under its own field name; setPaymentErrorMgs lets code attach
     * a message after parsing.
     */
    private String mPaymentErrorMgs = "";

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<Bank> getBanks() {
        return mBanks;
    }

    public String getDiscription() {
        return mDescription;
    }

    public String getHelpText() {
        return mHelpText;
    }

    public List<EmiBank> getEmiBankList() {
        return mEmiBankList;
    }

    public String getCode() {
        return mCode;
    }

    public List<CardType> getCardTypes() {
        return mCardTypes;
    }

    public List<SubPaymentOption> getSubPaymentOptions() {
        return mSubPaymentOptions;
    }

    public String getPaymentErrorMgs() {
        return mPaymentErrorMgs;
    }

    public void setPaymentErrorMgs(String paymentErrorMgs) {
        this.mPaymentErrorMgs = paymentErrorMgs;
    }

    public NotSupported getNotSupported() {
        return mNotSupported;
    }

    public String getType() {
        return mType;
    }

    public List<NotSupported> getNotSupportedList() {
        return mNotSupportedList;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public PaymentModeDiscAndCharges getDiscountAndCharges() {
        return mDiscountAndCharges;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on the payment code, so two options with the same code but different
        // names or banks count as equal. getCode must not return null here, and it stays non-null
        // unless the JSON sets paymentCode to null.
        if (obj == this) {
            return true;
        }
        if (obj instanceof PaymentOption) {
            return this.getCode().equals(((PaymentOption) obj).getCode());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same code that equals compares, so equal options always share a hash.
        return this.getCode().hashCode();
    }

	public boolean isSubOptionRequired() {
		boolean isRequired = false;

		// NETBANKING, CREDIT_CARDS, EMI and PT5 yield true. PT_1 and every type that is not listed
		// yield false, because the default branch leaves isRequired false.
		switch (PaymentConstants.PaymentType.fromValue(mType)) {
		case NETBANKING:
			isRequired = true;
			break;
		case CREDIT_CARDS:
			isRequired = true;
			break;
		case PT_1:
			isRequired = false;
			break;
		case EMI:
			isRequired = true;
			break;
		case PT5:
			isRequired = true;
			break;
		default:
			break;
		}

		return isRequired;
	}

}
