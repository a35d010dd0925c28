package com.zenriro.sfcti.android.data;

/**
 * Holds the data of one call.
 */
public class Call {

    /**
     * Call direction
     */
    private int direction;

    /**
     * Start time of the call
     */
    private long startTime;

    /**
     * End time of the call
     */
    private long endTime;

    /**
     * Call related note
     */
    private String note;

    /**
     * Contacts name
     */
    protected String name = "";

    /**
     * Contacts number
     */
    private String number = "";


    public Call() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns the name if previously set or the number otherwise.
     */
    public String getDisplayName() {
        // The name is never null: it starts as "" and setName ignores null. An empty name falls
        // back to the number.
        if (name.equals("")) return number;
        return name;
    }

    /**
     * Sets the name of the caller.
     */
    public void setName(String name) {
        // A null name keeps the previous name instead of clearing it, which lets getDisplayName
        // skip a null check.
        if (name != null) {
            this.name = name;
        }
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
