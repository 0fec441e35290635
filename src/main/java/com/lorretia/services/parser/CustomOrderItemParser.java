/*
 * Adds EMI extra charges to an Order that Gson has already built, by walking the raw response JSON
 * in step with the parsed payment options, EMI banks and detail rows. These are matched by index
 * position rather than by any identifier. For each detail row, the value under every EMI header's
 * key name is stored in that row's charges map. The Order is changed in place and returned.
 */
package com.lorretia.services.parser;

import com.lorretia.checkout.payment.PaymentConstants;
import com.lorretia.entities.EmiDetails;
import com.lorretia.entities.EmiHeaders;
import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentOption;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.utils.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CustomOrderItemParser {
    // Copies the EMI extra charges, keyed by header names, from the raw JSON into the parsed order
    public Order getData(Order userOrder, HttpResponse httpResponse) {
        try {
            JSONObject feedObj = new JSONObject(httpResponse.getResponseBody());
            JSONArray orderPaymentOptions = feedObj.getJSONArray("orderPaymentOptions");
            // Index j addresses both the parsed list and the JSON array, so both must list payment
            // options in the same order.
            for (int j = 0; j < userOrder.getOrderPaymentOptionsList().size(); j++) {
                PaymentOption paymentOptionsItem = userOrder.getOrderPaymentOptionsList().get(j);
                if (paymentOptionsItem.mType.equalsIgnoreCase(PaymentConstants.PaymentType.EMI.getValue())) {
                    for (int k = 0; k < paymentOptionsItem.getEmiBankList().size(); k++) {
                        JSONArray emiBankDetails = orderPaymentOptions.getJSONObject(j).getJSONArray("emiBanks").getJSONObject(k).getJSONArray("emiBankDetails");
                        List<EmiHeaders> headerList = paymentOptionsItem.getEmiBankList().get(k).getHeaderList();
                        List<EmiDetails> detailsList = paymentOptionsItem.getEmiBankList().get(k).getDetails();
                        for (int i = 0; i < detailsList.size(); i++) {
                            for (EmiHeaders singleHeader : headerList) {
                                JSONObject extraChargesJsonObj = orderPaymentOptions.getJSONObject(j).getJSONArray("emiBanks").getJSONObject(k).getJSONArray("emiBankDetails").getJSONObject(i).getJSONObject("mExtraCharges");
                                // getString throws JSONException when a header key is absent; the
                                // catch below then ends the whole walk, keeping any charges
                                // already copied.
                                String charges = extraChargesJsonObj.getString(singleHeader.getKeyName());
                                detailsList.get(i).getExtraCharges().chargesMap.put(singleHeader.getKeyName(), charges);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.getInstance().logE("log_tag", "Error parsing CustomOrderItemParser " + e.toString(), e);
        }
        // The same Order that was passed in is returned, fully or partly filled.
        return userOrder;
    }

}
