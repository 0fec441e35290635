/*
 * Stand-in for the MoEngage SDK's inbox InboxManager (not served by Maven Central): a small
 * in-memory inbox, kept for the life of the process, of the push messages that reached the app.
 * GcmListenerService (the Google Play services stand-in) files each message it delivers here with
 * addMessage; getMessages returns them to the inbox adapter as a Cursor, newest first, with the
 * columns 0 = _id (long), 1 = received_at (epoch ms), 2 = payload (the message data as a JSON
 * string, plus the receipt time that InboxUtils.getTimeStamp reads) and 3 = is_read (always 0,
 * as nothing marks a message read). InboxAdapter.deleteItem removes a message, and the inbox
 * screen then shows the rest. The app sets the adapter that makes the inbox rows with
 * setInboxAdapter.
 */
package com.moengage.addon.inbox;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InboxManager {

    private static final String[] COLUMNS = {"_id", "received_at", "payload", "is_read"};

    /** Base class of the view holders an InboxAdapter makes. */
    public static class ViewHolder {
    }

    /** Builds the inbox rows; each row's data comes from the cursor that getMessages returns. */
    public abstract static class InboxAdapter<T extends ViewHolder> {

        public abstract View newView(Context context, Cursor cursor, ViewGroup parent, LayoutInflater inflater);

        public abstract void bindData(T holder, Context context, Cursor cursor);

        public abstract T getViewHolder(View view);

        /** Returns true when the adapter handled the click itself. */
        public abstract boolean onItemClick(View view, Context context);

        /**
         * Removes the message with this id from the inbox (an unknown id is ignored) and has the
         * inbox screen show the inbox again.
         */
        public void deleteItem(Context context, long id) {
            getInstance().removeMessage(id);
            Runnable listener = getInstance().getChangeListener();
            if (listener != null) {
                listener.run();
            }
        }
    }

    private static final class Message {
        final long id;
        final long receivedAt;
        final String payload;

        Message(long id, long receivedAt, String payload) {
            this.id = id;
            this.receivedAt = receivedAt;
            this.payload = payload;
        }
    }

    private static InboxManager sInstance;

    private final List<Message> mMessages = new ArrayList<>();
    private long mNextId = 1;
    private InboxAdapter<?> mInboxAdapter;
    private Runnable mChangeListener;

    private InboxManager() {
    }

    public static synchronized InboxManager getInstance() {
        if (sInstance == null) {
            sInstance = new InboxManager();
        }
        return sInstance;
    }

    public synchronized InboxAdapter<?> getInboxAdapter() {
        return mInboxAdapter;
    }

    public synchronized void setInboxAdapter(InboxAdapter<?> inboxAdapter) {
        mInboxAdapter = inboxAdapter;
    }

    /** The inbox screen's refresh, run after a message is deleted; null for none. */
    synchronized void setChangeListener(Runnable changeListener) {
        mChangeListener = changeListener;
    }

    private synchronized Runnable getChangeListener() {
        return mChangeListener;
    }

    /**
     * Files a push message and returns its id. Each data value is stored as JSON would hold it;
     * a value JSON cannot hold is left out.
     */
    public synchronized long addMessage(Context context, Bundle data) {
        long receivedAt = System.currentTimeMillis();
        JSONObject payload = new JSONObject();
        for (String key : data.keySet()) {
            try {
                payload.put(key, JSONObject.wrap(data.get(key)));
            } catch (JSONException e) {
                // left out
            }
        }
        try {
            payload.put(InboxUtils.RECEIVED_AT, receivedAt);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        long id = mNextId++;
        mMessages.add(new Message(id, receivedAt, payload.toString()));
        return id;
    }

    /** A snapshot of the inbox, newest message first; later changes do not show in it. */
    public synchronized Cursor getMessages(Context context) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS, mMessages.size());
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            Message message = mMessages.get(i);
            cursor.addRow(new Object[] {message.id, message.receivedAt, message.payload, 0});
        }
        return cursor;
    }

    private synchronized void removeMessage(long id) {
        Iterator<Message> iterator = mMessages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id == id) {
                iterator.remove();
            }
        }
    }
}
