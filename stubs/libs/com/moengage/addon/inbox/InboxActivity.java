/*
 * Stand-in for the MoEngage SDK's inbox screen (not served by Maven Central): lists the push
 * messages that InboxManager keeps, newest first, each row made and filled by the app's
 * InboxAdapter; a row deleted through the adapter leaves the list at once.
 */
package com.moengage.addon.inbox;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

public class InboxActivity extends Activity {
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView = new ListView(this);
        setContentView(mListView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InboxManager.getInstance().setChangeListener(this::showMessages);
        showMessages();
    }

    @Override
    protected void onPause() {
        InboxManager.getInstance().setChangeListener(null);
        super.onPause();
    }

    private void showMessages() {
        final InboxManager.InboxAdapter<?> inboxAdapter = InboxManager.getInstance().getInboxAdapter();
        if (inboxAdapter == null) {
            return;
        }
        mListView.setAdapter(new CursorAdapter(this, InboxManager.getInstance().getMessages(this), 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return inboxAdapter.newView(context, cursor, parent, LayoutInflater.from(context));
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                bind(inboxAdapter, view, context, cursor);
            }
        });
        mListView.setOnItemClickListener((parent, view, position, id) -> inboxAdapter.onItemClick(view, this));
    }

    private static <T extends InboxManager.ViewHolder> void bind(InboxManager.InboxAdapter<T> adapter, View view,
                                                                Context context, Cursor cursor) {
        adapter.bindData(adapter.getViewHolder(view), context, cursor);
    }
}
