/*
 * Models one phone call as a fixed identity (id, number, type, creation timestamp, made once) plus
 * ringing, connected and disconnected marks that move forward as the call progresses. Those marks
 * share the SystemClock.elapsedRealtime time base, because getDuration and toMap subtract them
 * from it, and zero means a stage was never reached. finish freezes the duration once. Until then
 * getDuration measures live from the connected mark. The copy constructor and the Parcel round
 * trip carry every field, including id, so a copy or an unparceled instance stands for the same
 * call.
 */
package com.zenriro.sfcti.android.call;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.zenriro.sfcti.android.telephony.TelephonyState;
import com.zenriro.sfcti.android.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Call implements Parcelable {

    /**
     * Static and shared by every Call in the process, so ids start at 0 and only increase. Copies
     * and parceled calls reuse their source id instead of drawing a new one.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();
    private final int id;
    private final String phoneNumber;
    /**
     * The only identity field that is not final. It is attached after creation, and while it is
     * empty toMap includes the number and direction.
     */
    private String taskId;
    private final int type;
    private final long timestamp;
    private long ringingTime;
    private long connectedTime;
    private long disconnectedTime;
    /**
     * Holds the final value only after finish. Before that, getDuration ignores it and computes a
     * live value.
     */
    private long duration;
    private boolean finished;

    public static Call create(String phoneNumber, int type, long timestamp, long ringingTime) {
        return new Call(phoneNumber, type, timestamp, ringingTime);
    }

    public static Call copy(Call call) {
        return (call == null) ? null : new Call(call);
    }

    private Call(String phoneNumber, int type, long timestamp, long ringingTime) {
        // getAndIncrement gives each new call a distinct id even when calls are created on
        // different threads.
        this.id = idCounter.getAndIncrement();
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.timestamp = timestamp;
        this.ringingTime = ringingTime;
        // connectedTime and disconnectedTime stay 0, which elsewhere means the stage has not been
        // reached.
        duration = 0;
    }

    private Call(Call call) {
        id = call.id;
        taskId = call.taskId;
        type = call.type;
        phoneNumber = call.phoneNumber;
        timestamp = call.timestamp;
        ringingTime = call.ringingTime;
        connectedTime = call.connectedTime;
        disconnectedTime = call.disconnectedTime;
        duration = call.duration;
        finished = call.finished;
    }

    private Call(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. Reordering one side
        // shifts every later field.
        id = in.readInt();
        taskId = in.readString();
        type = in.readInt();
        phoneNumber = in.readString();
        timestamp = in.readLong();
        ringingTime = in.readLong();
        connectedTime = in.readLong();
        disconnectedTime = in.readLong();
        duration = in.readLong();
        // The boolean travels as an int. Any positive value reads back as true.
        finished = in.readInt() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(taskId);
        out.writeInt(type);
        out.writeString(phoneNumber);
        out.writeLong(timestamp);
        out.writeLong(ringingTime);
        out.writeLong(connectedTime);
        out.writeLong(disconnectedTime);
        out.writeLong(duration);
        out.writeInt(finished ? 1 : 0);
    }

    public static final Parcelable.Creator<Call> CREATOR = new Parcelable.Creator<Call>() {

        @Override
        public Call createFromParcel(Parcel in) {
            return new Call(in);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean hasTaskId() {
        return !TextUtils.isEmpty(taskId);
    }

    public int getType() {
        return type;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setConnectedTime(long elapsedTime) {
        connectedTime = elapsedTime;
    }

    /**
     * Only the first call has any effect. If the call never connected, connectedTime is set to the
     * disconnect time so the duration is 0. For example, connected at 5000 and finished at 65000
     * gives 60000, while never connected and finished at 65000 gives 0.
     */
    public void finish(long disconnectedTime) {
        if (!finished) {
            if (connectedTime == 0) {
                connectedTime = disconnectedTime;
            }
            this.disconnectedTime = disconnectedTime;
            duration = disconnectedTime - connectedTime;
            finished = true;
        }
    }

    public long getDuration() {
        if (finished) {
            return duration;
        } else {
            // For an unfinished call that connected at 5000 when elapsedRealtime is 20000, this
            // returns 15000. A call that has not connected reports 0.
            return connectedTime == 0 ? 0 : (SystemClock.elapsedRealtime() - connectedTime);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Call {");
        sb.append(id);
        sb.append(" ");
        sb.append(taskId);
        sb.append(" ");
        sb.append(phoneNumber);
        sb.append(" ");
        sb.append(describeType(type));
        sb.append(" duration: ");
        // The duration is in milliseconds, so dividing by 1000 prints whole seconds.
        sb.append(getDuration() / 1000);
        sb.append(" connected: ");
        // The flags test for values above 0 because 0 marks a stage as not reached.
        sb.append(connectedTime > 0);
        sb.append(" disconnected: ");
        sb.append(disconnectedTime > 0);
        sb.append(" finished: ");
        sb.append(finished);
        return sb.toString();
    }

    public static String describeType(int type) {
        return TelephonyState.directionToString(type);
    }

    public Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<String, Object>();
        if (TextUtils.isEmpty(taskId)) {
            // type 1 marks an incoming call
            map.put("incoming", (getType() == 1));
            map.put("phoneNumber", phoneNumber);
        }
        // One reading of the clock is taken so all three ages are measured from the same instant.
        final long now = SystemClock.elapsedRealtime();
        putDelta(map, "ringingDelta", now, ringingTime);
        putDelta(map, "connectedDelta", now, connectedTime);
        putDelta(map, "finishedDelta", now, disconnectedTime);
        return map;
    }

    /**
     * The argument named delta arrives as a stage mark, not an age. It is skipped when 0 (stage
     * not reached) or when it lies after startTime. For example, startTime 10000 with ringing at
     * 4000 stores 6000.
     */
    private static void putDelta(Map<String, Object> map, String key, long startTime, long delta) {
        if (delta > 0) {
            delta = startTime - delta;
            if (delta >= 0) {
                map.put(key, delta);
            }
        }
    }
}
