/*
 * Holds shared string constants for payment: the names of the page callbacks, the payment mode
 * codes, and a PaymentType enum that maps codes such as "PT2" back to its constants.
 */
package com.lorretia.checkout.payment;

import java.util.HashMap;
import java.util.Map;

public class PaymentConstants {



	public static final String PAY_RESPONSE_CALLBACK="callback";
	public static final String PAY_ERROR_CALLBACK="errorCallback";
	public static final String PAY_CANCEL_CALLBACK="cancelCallback";

	public static final String EMPTY_STRING="";


	// Payment mode codes
	public static final String AIRTEL_MONEY = "AMNEY";
	public static final String CREDIT_CARD = "CCARD";
	public static final String DEBIT_CARD = "DCARD";
	public static final String GIFT_COUPON = "GCPN";
	public static final String NETBANKING ="IBANK";
	public static final String EMI_BANKS ="CCEMI";
	public static final String WALLET = "WALLET";

	public static final String PAYU_MODE="PayUMoney";
	public static final String DEBIT_CARD_MODE="Debit Card";
	public static final String CASH_ON_DELIVERY="COD";

	public static enum PaymentType {
		PT_1("PT1"),NETBANKING("PT2"),CREDIT_CARDS("PT3"),EMI("PT4"),PT5("PT5");
		
		

		final String value;
		private  static Map <String, PaymentType>typeMap=new HashMap<String,PaymentType>();

		PaymentType(String value){
			this.value = value;
		}

		static{
			// Enum constructors run before an enum's static fields are initialised, so the map is
			// filled in this static block after all constants exist.
			for(PaymentType type:values() ){
				typeMap.put(type.getValue(), type);
			}
		}

		public String getValue(){
			return value;
		}

		/**
		 * A code not in the map gives null. For example, fromValue("PT2") gives NETBANKING and
		 * fromValue("PT9") gives null.
		 */
		public static PaymentType fromValue(String val){
			return typeMap.get(val);
		}
	}
}
