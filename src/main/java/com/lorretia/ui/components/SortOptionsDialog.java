/*
 * Shows a title-less, cancelable dialog that lists sort options so the user can pick one. The
 * constructor inflates the layout and attaches one SortListAdapter to the list for the dialog's
 * whole life. showDialog then installs the click handler, loads the options or shows the refresh
 * view when there are none, and shows the dialog. Picking a row hands its SortConfigs to the
 * caller's callback and closes the dialog.
 */
package com.lorretia.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.SortConfigs;
import com.lorretia.ui.adapters.SortListAdapter;
import com.lorretia.ui.callbacks.IClickCallback;

import java.util.List;

public class SortOptionsDialog extends Dialog {

    private View mProgressBarAnimated;
    private ListView mSortList;
    private SortListAdapter mSortListAdapter;
    private Context mContext;
    private boolean mShowSortIcons = true;
    private final TextView mRefreshView;

    public SortOptionsDialog(final Context context, final boolean showIcons) {
        super(context);
        mShowSortIcons = showIcons;

        // Must run before setContentView, because Android rejects a window feature request once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
        setCancelable(true);
        setContentView(R.layout.category_sort_options_dialog);
        mSortList = (ListView) findViewById(R.id.sort_options_list);
        mProgressBarAnimated = findViewById(R.id.progress_bar_animated);
        mRefreshView = (TextView) findViewById(R.id.sort_options_refresh_view);
        mSortListAdapter = new SortListAdapter(mContext);
        mSortList.setAdapter(mSortListAdapter);
    }

    public void showDialog(IClickCallback<SortConfigs> sortOptionClickCallBack,
            List<SortConfigs> sortConfigList, SortConfigs currentSortConfig) {
        mSortList.setOnItemClickListener(getListOnItemClickListener(sortOptionClickCallBack));
        // The progress bar is hidden in both branches. Only an empty list reveals the refresh view
        // in place of the rows.
        if (!sortConfigList.isEmpty()) {
            mSortListAdapter.setSortConfigList(sortConfigList, currentSortConfig);
            mSortListAdapter.notifyDataSetChanged();
            mProgressBarAnimated.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.GONE);
        } else {
            mProgressBarAnimated.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
        }

        show();
    }

    private AdapterView.OnItemClickListener getListOnItemClickListener(final IClickCallback<SortConfigs> sortOptionsClickCallBack) {
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The item is read back from the list's own adapter at the clicked position. The
                // callback runs before the dialog is dismissed.
                final SortConfigs item = (SortConfigs) mSortList.getAdapter().getItem(position);
                sortOptionsClickCallBack.onClick(item);
                dismiss();
            }
        };
        return onItemClickListener;
    }
}
