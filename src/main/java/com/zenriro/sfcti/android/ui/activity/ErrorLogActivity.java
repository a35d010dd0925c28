/*
 * Shows the error log by placing a single ErrorLogFragment into the container view of a shared
 * container layout.
 */
package com.zenriro.sfcti.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.fragment.ErrorLogFragment;

/**
 *  This is Error log Activity with simple view.
 */
public class ErrorLogActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the earlier fragment under
        // this tag, so looking it up first keeps a second copy from being added.
        Fragment fragment = fm.findFragmentByTag("ErrorLogFragment");

        if (fragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.container, new ErrorLogFragment(), "ErrorLogFragment");
            transaction.commit();
        }
    }

}
