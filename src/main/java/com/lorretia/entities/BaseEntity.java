package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every entity read from the server. Gson fills the error list from "errors"; the status
 * is set by the parsers from the HTTP outcome, and no server body carries it. Entities are
 * Serializable so that screens can hand them on in intents and fragment arguments.
 */
public class BaseEntity implements Serializable {

    /**
     * Outcome of the request that produced an entity. A new entity is NOT_INITIALIZED until a
     * parser or feature sets it.
     */
    public enum Status {
        OKAY, SERVER_ERROR, NETWORK_ERROR, CONNECTION_ERROR, NO_RESPONSE, DATA_ERROR, NOT_INITIALIZED, MODIFIED,
        INVALID_USER
    }

    private Status mStatus = Status.NOT_INITIALIZED;

    @SerializedName("errors")
    private List<ResponseError> mErrors = new ArrayList<>();

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public List<ResponseError> getErrors() {
        return mErrors;
    }

    public void setErrors(List<ResponseError> errors) {
        mErrors = errors;
    }
}
