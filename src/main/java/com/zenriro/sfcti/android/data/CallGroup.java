/*
 * Groups calls under one display name. The copy constructor takes the seed call's name, or its
 * number when there is none, but does not add that call to the list.
 */
package com.zenriro.sfcti.android.data;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Information about a group of calls.
 */
public class CallGroup extends Call {

    private List<Call> calls;

    public CallGroup(Call call) {
        this.name = call.getDisplayName();
        calls = Lists.newArrayList();
    }

    public CallGroup() {
        calls = Lists.newArrayList();
    }

    public int getCallCount() {
        return calls.size();
    }

    public List<Call> getCalls() {
        return calls;
    }
}
