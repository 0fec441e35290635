/*
 * Dialog that lists strings in a ListView above two buttons whose click listeners callers attach.
 * The adapter reads the list field on every call, so replacing the list and notifying updates rows
 * once onCreate has built the adapter. The add button is hidden when ProfileFeature reports no
 * logged-in user.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.features.ProfileFeature;

import java.util.ArrayList;
import java.util.List;

public class OOSDialog extends Dialog {
    private List<String> mOosItems = new ArrayList<>();
    private ListView mListView;
    private Button mAddToWLButton, mRemoveItemsButton;
    private MyAdapter adapter;
    private Activity context;

    /**
     * The context must be an Activity, or the cast throws; the title feature is dropped here,
     * before any content is set.
     */
    public OOSDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = (Activity) context;
    }

    /**
     * Before onCreate the adapter is null, so the list is only stored and read later when the
     * adapter is built.
     */
    public void setOosItems(List<String> mOosItems) {
        this.mOosItems = mOosItems;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_oos, null);
        setContentView(view);
        mListView = (ListView) view.findViewById(R.id.lv_oos_items);
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        ((TextView) view.findViewById(R.id.dialog_title)).setText("ExampleMart");
        mAddToWLButton = (Button) view.findViewById(R.id.tv_oos_add_to_wishlist);
        if (!ProfileFeature.getInstance().isUserLoggedIn()) {
            mAddToWLButton.setVisibility(View.GONE);
        }
        mRemoveItemsButton = (Button) view.findViewById(R.id.tv_oos_remove_products);
        super.onCreate(savedInstanceState);
    }

    /**
     * The buttons are looked up in onCreate, so calling this or the next setter before the dialog
     * is created throws NullPointerException.
     */
    public void setWLButtonListener(View.OnClickListener clickListener) {
        mAddToWLButton.setOnClickListener(clickListener);
    }

    public void setRemoveButtonListener(View.OnClickListener clickListener) {
        mRemoveItemsButton.setOnClickListener(clickListener);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOosItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mOosItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String title = mOosItems.get(position);
            // A new row is inflated on each call; convertView is not reused.
            View layoutView = context.getLayoutInflater().inflate(R.layout.oos_list_row, parent, false);
            ((TextView) layoutView.findViewById(R.id.tv_oos_list_row_title)).setText(title);
            return layoutView;
        }
    }
}
