/*
 * Renders rows of the MoEngage inbox list from its cursor, reading the title, message, timestamp
 * and optional image from each row's JSON payload. getViewHolder builds the row's holder once and
 * caches it in the view tag, and bindData then fills it. The close icon deletes its row through
 * the inbox adapter, using the row id kept in its tag.
 */
package com.lorretia.notifications;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.images.VolleyLib;
import com.moengage.addon.inbox.InboxManager;
import com.moengage.addon.inbox.InboxUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom MOE Inbox customization 
 */
public class NotificationAdapter extends InboxManager.InboxAdapter<NotificationItemHolder> {


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.noti_item_custom, parent, false);
    }

    @Override
    public void bindData(NotificationItemHolder holder, Context context, Cursor cursor) {
        // inbox cursor columns: 0 = id, 2 = payload, 3 = read flag
        String payload = cursor.getString(2);
        Long id = cursor.getLong(0);
        int isRead = cursor.getInt(3);

        // Formats as day and short month, e.g. "05 Mar".
        holder.timeStamp.setText(InboxUtils.getTimeStamp(payload, "dd MMM"));
        Boolean hasImage = hasImage(payload);
        // Each image payload is parsed twice, once in hasImage and once in getImage.
        if (hasImage) {
            String imgurl = getImage(payload);
            VolleyLib.setImageViewUrl(holder.imgIcon, imgurl, true);
        }
        holder.title.setText(InboxUtils.getTitle(payload));
        // Rows with read flag 1 show no drawable; any other value shows the unread dot on the
        // left.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(isRead == 1 ? 0 : R.drawable.noti_unread_dot, 0, 0, 0);
        holder.message.setText(InboxUtils.getMessage(payload));
        // The click listener set in getViewHolder reads this id, so a recycled row deletes
        // whichever item it is currently bound to.
        holder.imgClose.setTag(id);

        // Hiding the icon when there is no image keeps a recycled row from showing a picture left
        // from an earlier item.
        holder.imgIcon.setVisibility(hasImage ? View.VISIBLE : View.GONE);
    }

    /**
     * Throws IllegalArgumentException when the payload is not valid JSON; otherwise returns true
     * only if it has the gcm_image_url key.
     */
    public boolean hasImage(String payload) {
        JSONObject json = null;
        try {
            json = new JSONObject(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null)
            throw new IllegalArgumentException("Did not pass the expected payload");

        if (json.has("gcm_image_url")) return true;
        else return false;
    }

    /**
     * If the payload parses but lacks the key, getString throws, the catch logs it and null is
     * returned; a payload that does not parse throws IllegalArgumentException.
     */
    public String getImage(String payload) {
        JSONObject json = null;
        try {
            json = new JSONObject(payload);
            return json.getString("gcm_image_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null)
            throw new IllegalArgumentException("Did not pass the expected payload");

        return null;
    }

    @Override
    public NotificationItemHolder getViewHolder(View view) {
        // A holder already in the view tag is reused, so the view lookups and the listener setup
        // run once per inflated view.
        NotificationItemHolder holder = (NotificationItemHolder) view.getTag();
        if (holder == null) {
            holder = new NotificationItemHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.imgClose = (ImageView) view.findViewById(R.id.imgClose);
            holder.imgIcon = (NetworkImageView) view.findViewById(R.id.imgIcon);
            holder.imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Long id = (Long) view.getTag();
                    InboxManager.getInstance().getInboxAdapter().deleteItem(view.getContext(), id);
                }
            });
            holder.message = (TextView) view.findViewById(R.id.message);
            holder.timeStamp = (TextView) view.findViewById(R.id.date);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public boolean onItemClick(View view, Context context) {
        return false;
    }
}
