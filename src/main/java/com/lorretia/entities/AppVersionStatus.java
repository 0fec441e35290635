package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * App version message sent with the startup data. A new instance means "no message": its type is
 * NONE and its strings are empty.
 */
public class AppVersionStatus {

    /**
     * What the startup dialog does with the message. NONE goes straight on, INFO and PROMO only
     * inform, ALERT offers an update and BLOCK forces one.
     */
    public enum AppVersionType {
        NONE, INFO, ALERT, BLOCK, PROMO
    }

    @SerializedName("messageId")
    private String mMessageId = "";

    @SerializedName("message")
    private String mMessage = "";

    /**
     * The type as sent, converted by getMessageType.
     */
    @SerializedName("messageType")
    private String mMessageType = AppVersionType.NONE.name();

    /**
     * Hours between repeats of the same message. -1 repeats it every time and 0 shows it once.
     */
    @SerializedName("frequency")
    private float mFrequency;

    /**
     * Maps a type name to its constant, ignoring case and surrounding spaces. Null, blank and
     * unknown names give NONE, so an unexpected value never shows a dialog.
     */
    public static AppVersionType getMessageType(String messageType) {
        if (messageType != null) {
            String name = messageType.trim();
            for (AppVersionType type : AppVersionType.values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return AppVersionType.NONE;
    }

    public AppVersionType getMessageType() {
        return getMessageType(mMessageType);
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getMessage() {
        return mMessage;
    }

    public float getFrequency() {
        return mFrequency;
    }
}
