/*
 * Base JSON payload for an analytics event. Gson serializes the six fields under their
 * @SerializedName keys, and the timestamp is fixed when the object is built.
 */
package io.didomi.sdk.apiEvents;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.DateHelper;

public class ApiEvent {

    @SerializedName("type")
    private final String type;

    @SerializedName("timestamp")
    private final String timestamp;

    @SerializedName("rate")
    private final float rate;

    @SerializedName("user")
    private final User user;

    @SerializedName("source")
    private final Source source;

    @SerializedName("parameters")
    @Nullable
    private final ApiEventParameters parameters;


    /**
     * The constructor is protected, so instances come from subclasses that supply their own type
     * and rate.
     */
    protected ApiEvent(String type,
                       float rate,
                       User user,
                       Source source,
                       @Nullable ApiEventParameters parameters) {
        this.type = type;
        // Captured at construction, not at send time, so a queued event keeps the time it was
        // created. It is stored as a decimal string.
        this.timestamp = Long.toString(DateHelper.getTimestamp());
        this.rate = rate;
        this.user = user;
        this.source = source;
        this.parameters = parameters;
    }

    @Nullable
    protected ApiEventParameters getParameters() {
        return parameters;
    }

    public Source getSource() {
        return source;
    }

    /**
     * The rate serves as the sampling threshold that ApiEventsRepository compares against the user
     * id.
     */
    public float getThresholdRate() {
        return rate;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public User getUser() {
        return user;
    }
}
