package com.zenriro.sfcti.android;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's service manager for bindings: a bind reaches the running service but starts
 * nothing, while Robolectric lists the bind among the started services; Host.runServices leaves
 * those out.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Host.bound(intent);
        return super.bindService(intent, connection, flags);
    }
}
