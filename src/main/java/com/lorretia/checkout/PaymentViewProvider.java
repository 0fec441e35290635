/*
 * Builds the checkout payment section. For each payment option in the order, a factory supplies a
 * provider, the provider creates its view, and the views are stacked; discount messages with
 * inline logos are listed below them. All providers report user actions through one shared
 * listener. That listener records the chosen option and sub-option in mSelected, expands the
 * chosen provider, collapses the others, and forwards amount changes to the amount callback.
 * prepare must run before updateView, because it looks up the views that updateView fills. Callers
 * then read the selection to fill a PaymentRequest, or shake a view to prompt when a choice is
 * missing.
 */
package com.lorretia.checkout;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.checkout.payment.EmiOptionProvider;
import com.lorretia.checkout.payment.PaymentOptionProvider;
import com.lorretia.checkout.payment.PaymentOptionProviderWithSubOptions;
import com.lorretia.checkout.payment.PaymentOptionProvidersFactory;
import com.lorretia.entities.ImageProperty;
import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentDiscountData;
import com.lorretia.entities.PaymentOption;
import com.lorretia.entities.PaymentRequest;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.fragments.PaymentOptionFragment;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PaymentViewProvider extends RecyclerView.ViewHolder implements CheckoutActivity.ViewProvider {

    private View mView;
    private Activity mContext;
    private LinearLayout mOptionsContainer;
    private TextView mSubheadingTv;
    private PaymentOptionFragment fragment;
    private CheckoutAmountViewProvider.OnAmountUpdatedCallback mAmountCallback;
    /**
     * Holds the current choice across updateView calls, so it survives a rebuild of the provider
     * views.
     */
    private SelectedOptionInfo mSelected = new SelectedOptionInfo();
    private LinearLayout mDiscountMsgContainer;
    private TextView txtDisMsg;

    private List<PaymentDiscountData> mDiscountDataList;
    private List<PaymentOption> mPaymentOptions;
    /**
     * Maps each option of the latest order to its provider. It is rebuilt on every updateView and
     * used to expand, collapse and fill the request.
     */
    private Map<PaymentOption, PaymentOptionProvider> mOptionProvidersMap = new HashMap<PaymentOption, PaymentOptionProvider>();

    /**
     * option stays null until the user picks one; subOption stays -1 until a provider reports one.
     */
    public class SelectedOptionInfo {
        public PaymentOption option = null;
        public int subOption = -1;
    }
    public PaymentViewProvider(View view, Activity activity,PaymentOptionFragment fragment) {
        super(view);
        mContext = activity;
        mView = view;
        this.fragment = fragment;
    }

    /**
     * Reapplies the stored selection after the providers are rebuilt, and does nothing if no
     * option was picked yet. If the new order offers exactly one option with code "GCPN", that
     * option replaces the stored one. The stored option finds its provider through equals and
     * hashCode, so it expands only if an option in the new list equals it.
     */
    private void setDefaultOptionSelected(List<PaymentOption> options) {
        if(mSelected.option!=null) {
            if (mPaymentOptions.size() == 1 && mPaymentOptions.get(0).getCode().equals("GCPN"))
                mSelected.option = mPaymentOptions.get(0);
            updateOptionsView(mSelected.option);
            // A recorded sub-option is handed back only when the option requires one and its
            // provider supports sub-options.
            if (mSelected.option.isSubOptionRequired() && mSelected.subOption != -1 &&
                    mOptionProvidersMap.get(mSelected.option) instanceof PaymentOptionProviderWithSubOptions) {

                if (mOptionProvidersMap.get(mSelected.option) != null)
                    ((PaymentOptionProviderWithSubOptions) mOptionProvidersMap.get(mSelected.option)).onSubOptionSelected(mSelected.subOption);
                else
                    mOptionListener.onDiscountApplied(0, 0);
            
            }
        }
    }

    @Override
    public void prepare() {
        mSubheadingTv = (TextView) mView.findViewById(R.id.tv_payment_option_sub_heading);
        mOptionsContainer = (LinearLayout) mView.findViewById(R.id.ll_payment_option_container);
        mDiscountMsgContainer = (LinearLayout) mView.findViewById(R.id.online_discount_message_container);
        txtDisMsg = (TextView)mView.findViewById(R.id.tv_discount_msg);

        // options view prepared later
    }

    @Override
    public void updateView(Order order) {
    	txtDisMsg.setVisibility(View.VISIBLE);
        mPaymentOptions = order.getOrderPaymentOptionsList();
        mOptionsContainer.removeAllViews();
        mDiscountMsgContainer.removeAllViews();
        PaymentOptionProvidersFactory factory = new PaymentOptionProvidersFactory(mContext);
        // Providers from the previous order are dropped, so the map holds only options of this
        // order.
        mOptionProvidersMap.clear();
        for (PaymentOption po : mPaymentOptions) {
            // Each provider has created its view and received the shared listener before its view
            // is added.
            PaymentOptionProvider provider = prepareProvider(factory, po, order);
            mOptionProvidersMap.put(po, provider);
            mOptionsContainer.addView(provider.getView());
        }
        mDiscountDataList = order.getDiscountMessageList();
        // Each discount entry adds two views: the message line, then the subject condition text
        // under it.
        if(mDiscountDataList.size()>0) {
            mDiscountMsgContainer.setVisibility(View.VISIBLE);
            for(PaymentDiscountData discountData:mDiscountDataList) {
                mDiscountMsgContainer.addView(displayInitialDiscount(discountData));
                mDiscountMsgContainer.addView(displaySubjectCondition(discountData));
            }
        }else {
            mDiscountMsgContainer.setVisibility(View.GONE);
        }
        // Runs last because it needs the freshly filled provider map.
        setDefaultOptionSelected(mPaymentOptions);
    }

    /**
     * Builds one discount line from an icon, a bullet and the message view.
     */
    private View displayInitialDiscount(PaymentDiscountData discountData) {
        final LinearLayout.LayoutParams lparms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Without logos, the bottom margin of -10 pulls the condition line below it closer; with
        // logos the margin is 0.
        if(discountData.getImageUrlMap()==null)
            lparms.setMargins(5, 5, 5, -10);
        else
            lparms.setMargins(5, 5, 5, 0);

        LinearLayout horizontalLayout = new LinearLayout(mContext);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setLayoutParams(lparms);


        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 18, 10, 0);
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.online_disc_msg_icon);
        imageView.setLayoutParams(lp);

        horizontalLayout.addView(imageView);
        // With logos, the icon is made INVISIBLE rather than GONE, so it keeps its space and the
        // bullet stays aligned.
        if(discountData.getImageUrlMap()!=null)
            imageView.setVisibility(View.INVISIBLE);

        TextView textView = new TextView(mContext);
        textView.setTextSize(14.0f);
        textView.setText("\u2022");
        horizontalLayout.addView(textView);

        View customMessage = displayDiscountMessgae(discountData);
        horizontalLayout.addView(customMessage);

        return horizontalLayout;
    }

    private View displaySubjectCondition(PaymentDiscountData discountData) {
        final LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The left margin of 64 indents the condition under the message text, and the negative top
        // margin pulls it up toward that line.
        lp.setMargins(64, -10, 0, 5);
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(lp);
        textView.setTextSize(10.0f);
        textView.setText(discountData.getSubjectCondition());

        return textView;
    }

    /**
     * Uses the logo layout when the entry has an image map, and plain text otherwise.
     */
    private View displayDiscountMessgae(PaymentDiscountData discountData) {
        final LinearLayout.LayoutParams lparms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout horizontalLayout = new LinearLayout(mContext);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setLayoutParams(lparms);

        HashMap<String, List<ImageProperty>> logohashmap = discountData.getImageUrlMap();
        String message = discountData.getDiscountMessage();

        if(logohashmap!=null) {
            View logoImageView = displayLogo(message, logohashmap);
            horizontalLayout.addView(logoImageView);
        }else {
            TextView textView = new TextView(mContext);
            textView.setTextSize(14.0f);
            textView.setText(message);
            horizontalLayout.addView(textView);
        }

        return horizontalLayout;
    }

    /**
     * Replaces each key of the map in the message with that key's logo image and places text views
     * for the pieces between them. Keys are sorted by where they first occur in the message, so
     * logos appear in reading order. A key that does not occur has index -1 and sorts first.
     */
    private View displayLogo(String message, HashMap<String, List<ImageProperty>> logoUrl) {
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);


        LinearLayout horizontalLayout = new LinearLayout(mContext);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setLayoutParams(lp);

        List<String> urlKeys = new ArrayList<String>(logoUrl.keySet());
        final String fullMessage = message;
        Collections.sort(urlKeys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return fullMessage.indexOf(a) - fullMessage.indexOf(b);
            }
        });
        Iterator<String> hmIterator = urlKeys.iterator();
        while (hmIterator.hasNext()) {
            String urlkey = hmIterator.next();
            // DeviceUtils picks the image URL for this device from the key's image list.
            String urlValue = DeviceUtils.getRelevantHighEndImage(logoUrl.get(urlkey) ,mContext).getUrl();

            // String.split treats the key as a regular expression. Limit -1 keeps empty trailing
            // pieces, so a key at the very end still yields two parts. Only parts 0 and 1 are used
            // below.
            String[] messageArray = message.split(urlkey, -1);
            if (messageArray.length < 2)
                messageArray = new String[] {"", message};

            if(!TextUtils.isEmpty(messageArray[0])) {
                //Show first Part of the message
                TextView textView = new TextView(mContext);
                textView.setTextSize(14.0f);
                textView.setText(messageArray[0]);
                horizontalLayout.addView(textView);
            }

            //Display logo
            NetworkImageView myImageView = new NetworkImageView(mContext);
            VolleyLib.setImageViewUrl(myImageView, urlValue, true);
            LinearLayout.LayoutParams lparms = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lparms.setMargins(0, 12, 0, 0);
            myImageView.setLayoutParams(lparms);
            horizontalLayout.addView(myImageView);

            //Show remaining part of the message
            message = messageArray[1];

            // Trailing text is added only after the last logo, because earlier remainders are
            // split again by the next key.
            if(!hmIterator.hasNext()) {
                //Display Message
                TextView textView = new TextView(mContext);
                textView.setTextSize(14.0f);
                textView.setText(messageArray[1]);
                horizontalLayout.addView(textView);
            }
        }
        return horizontalLayout;
    }

    private PaymentOptionProvider prepareProvider(PaymentOptionProvidersFactory factory, PaymentOption po, Order order) {
		PaymentOptionProvider provider = factory.getProvider(po, order);
        provider.createView();
    	provider.registerUserActionListener(mOptionListener);
        return provider;
    }
    /**
     * One listener is shared by every provider, so a selection in any provider updates mSelected
     * and the expanded state of all of them.
     */
    private PaymentOptionProvider.UserActionListener mOptionListener = new PaymentOptionProvider.UserActionListener() {
        @Override
        public void onOptionSelected(PaymentOption option) {
            // Picking an option clears any sub-option chosen under the previous one.
            mSelected.option = option;
            mSelected.subOption = -1;
            updateOptionsView(option);
            if(option.getCode().equalsIgnoreCase("COD")) {
                Toast.makeText(mContext ,
                mContext.getResources().getString(R.string.cod_msg) , Toast.LENGTH_SHORT).show();
            }
            // The fragment is told only when the host is a CheckoutActivity. updateCheckOutAmount
            // gets false for COD and true for any other code.
            if (mContext instanceof CheckoutActivity) {
                fragment.isPaymentOptionSupported(option);
                fragment.updateCheckOutAmount(!option.getCode().equalsIgnoreCase("COD"));
            }
        }
        @Override
        public void onSubOptionSelected(int subOption) {
            mSelected.subOption = subOption;
        }
        @Override
        public void onDiscountApplied(int discount, int amount) {
            // mAmountCallback must be set through setAmountPayableCallback before a provider
            // reports a discount. Note that the callback takes the amount first and the discount
            // second.
            mAmountCallback.onAmountUpdated(amount, discount);
        }
    };
    @Override
    public View getView() {
        return mView;
    }

    public SelectedOptionInfo getSelectedOption() {
        return mSelected;
    }

    /**
     * Expands the provider of the given option and resets and collapses every other provider; a
     * null option collapses all of them. The subheading is hidden and cleared after any choice.
     */
    void updateOptionsView(PaymentOption option) {
        for (Map.Entry<PaymentOption, PaymentOptionProvider> set : mOptionProvidersMap.entrySet()) {
            if (set.getKey().equals(option)) {
                set.getValue().expand();
            } else {
                set.getValue().resetSelection();
                set.getValue().collapse();
            }
        }
        mSubheadingTv.setVisibility(View.GONE);
        mSubheadingTv.setText("");
    }

    public void decoratePaymentRequest(PaymentRequest paymentRequest) {
        // Requires a selected option. The id, name and code are copied, then the option's own
        // provider adds its fields.
        paymentRequest.mId = mSelected.option.getId();
        paymentRequest.mName = mSelected.option.getName();
        paymentRequest.mCode = mSelected.option.getCode();
        mOptionProvidersMap.get(mSelected.option).decorateRequest(paymentRequest);
    }

    public void askForPaymentOption() {
        // Shakes the subheading to prompt the user to pick an option.
        ImageUtils.applyShakeAnimation(mContext, mSubheadingTv);
    }

    public void askForPaymentSubOption() {
        // Does nothing if no provider matches, for example when nothing is selected.
        PaymentOptionProvider provider = mOptionProvidersMap.get(mSelected.option);
        if (provider != null)
            ImageUtils.applyShakeAnimation(mContext, provider.getView());
    }
    
    /**
     * Assumes the selected option's provider is an EmiOptionProvider and hands it the request and
     * URL.
     */
    public void handleEmiOptionSeparately(PaymentRequest paymentRequest, String url) {
    	PaymentOptionProvider provider = mOptionProvidersMap.get(mSelected.option);
        if (provider != null) {
        	((EmiOptionProvider)provider).proceedToPayment(paymentRequest,url);
        }
    }

    public void setAmountPayableCallback(CheckoutAmountViewProvider.OnAmountUpdatedCallback callback) {
        mAmountCallback = callback;
    }
}
