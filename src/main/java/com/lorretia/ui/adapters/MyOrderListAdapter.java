/*
 * Shows a vertical list of orders, each row holding an order id, a month-and-day label and a
 * horizontal nested list driven by MyOrderGalleryAdapter. setOrderItemList swaps the backing list
 * and refreshes the whole list. Each ViewHolder builds its nested list once when it is created and
 * only feeds it new data in bindData. Cancel taps from the nested list reach the hosting
 * OrdersActivity through cancelOrderButtonClicked, so the context given to the constructor must be
 * an OrdersActivity.
 */
package com.lorretia.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.Order;
import com.lorretia.entities.SubOrder;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.callbacks.ICustomCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final Context mContext;
    private List<Order> mOrderItemList;

    /**
     * mContext is cast to OrdersActivity here, so a context of any other type throws
     * ClassCastException on the first cancel tap.
     */
    private ICustomCallback<Order, SubOrder, String> cancelOrderButtonClicked = new ICustomCallback<Order, SubOrder, String>() {
        @Override
        public void onItemClicked(Order order, SubOrder subOrder, String str) {
            ((OrdersActivity) mContext).startCancelOrderFragment(order, subOrder, str);
        }
    };

    public MyOrderListAdapter(Context context) {
        mContext = context;

        // init an empty list to start with
        mOrderItemList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list appear
     * only after another notify call.
     */
    public void setOrderItemList(List<Order> inItemList) {
        mOrderItemList = inItemList;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myorder_list_item, parent, false);

        return new MyOrderListAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder != null && holder instanceof ViewHolder) {
                ((ViewHolder) holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        return mOrderItemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView orderId;
        TextView orderDate;
        RecyclerView recyclerView;
        MyOrderGalleryAdapter myOrderGalleryAdapter;


        /**
         * The layout manager, divider and nested adapter are set up once per holder, not per bind;
         * the nested adapter starts with an empty list and gets each order's data in bindData.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            orderId = itemView.findViewById(R.id.myorderid_textView);
            orderDate = itemView.findViewById(R.id.myorder_date_textView);
            recyclerView = itemView.findViewById(R.id.mRecyclerView);

            // use a linear layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);

            recyclerView.setLayoutManager(layoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, RecyclerView.HORIZONTAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.devider_5dp));
            recyclerView.addItemDecoration(dividerItemDecoration);

            // specify an adapter
            myOrderGalleryAdapter = new MyOrderGalleryAdapter(mContext, new ArrayList<>(), false, cancelOrderButtonClicked, null);
            recyclerView.setAdapter(myOrderGalleryAdapter);
        }

        public void bindData(int position) {

            // The order date string is read as epoch milliseconds and interpreted in the device's
            // default time zone; a non-numeric string throws NumberFormatException.
            Date date = new Date(Long.parseLong(mOrderItemList.get(position).getOrderDate()));

            orderId.setText("Order Id: " + mOrderItemList.get(position).getOrderId());
            // Date.getMonth is zero-based, hence the +1; for March 5 it returns 2, "3" is passed
            // to formatMonth and the label becomes "March 5".
            orderDate.setText(String.valueOf((formatMonth(String.valueOf(date.getMonth() + 1)) + " " + date.getDate())));

            if (myOrderGalleryAdapter != null) {
                myOrderGalleryAdapter.updateData(mOrderItemList.get(position));
            }
        }
    }


    /**
     * Parses the month number with pattern "MM" and reformats it with "MMMM" to get the full month
     * name in the default locale; if parsing fails, the number is returned unchanged.
     */
    String formatMonth(String monthNumber) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("MM");
            Date date = fmt.parse(monthNumber);

            SimpleDateFormat fmtOut = new SimpleDateFormat("MMMM");
            return fmtOut.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return monthNumber;
        }
    }
}
