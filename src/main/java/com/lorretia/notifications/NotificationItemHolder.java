/*
 * Caches the views of one inbox row so NotificationAdapter can bind data without repeated view
 * lookups.
 */
package com.lorretia.notifications;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.moengage.addon.inbox.InboxManager;

public class NotificationItemHolder extends InboxManager.ViewHolder {
    public TextView title;
    public ImageView imgClose;
    public NetworkImageView imgIcon;
    public TextView message;
    public TextView timeStamp;
}
