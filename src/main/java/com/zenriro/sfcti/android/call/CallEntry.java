/*
 * A plain mutable holder for a stored call record: call id, number, timestamp, duration and
 * direction. It has no validation and no defaults beyond the Java zero values.
 * CallEntryPreferencesStore converts it to and from JSON maps, and toString turns the direction
 * into text through TelephonyState.
 */
package com.zenriro.sfcti.android.call;

import com.zenriro.sfcti.android.telephony.TelephonyState;

public class CallEntry {

    private String callId;
    private String number;
    private long timestamp;
    private long duration;
    /**
     * Kept as the raw int. Only toString interprets it, through TelephonyState.directionToString.
     */
    private int direction;

    public CallEntry() {

    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CallEntry {");
        sb.append("callId: ").append(getCallId());
        sb.append(", number: ").append(getNumber());
        sb.append(", type: ").append(TelephonyState.directionToString(getDirection()));
        sb.append(", timestamp: ").append(getTimestamp());
        sb.append(", duration: ").append(getDuration());
        sb.append(", ");
        sb.append("}");
        return sb.toString();
    }
}
