/*
 * Package-private contract for receiving a registration id, posted events and campaign intents.
 */
package com.lorretia.analytics;

import android.content.Context;
import android.content.Intent;

interface Subscriber {
     void setRegistrationId(Context context, String registrationId);
     void postEvent(Event onEvent);
     void trackCampaign(Context context, Intent thePendingIntent);
}
