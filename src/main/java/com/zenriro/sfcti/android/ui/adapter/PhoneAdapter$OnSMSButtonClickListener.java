/*
 * Callback the phone list fires after it has launched the SMS composer.
 */
package com.zenriro.sfcti.android.ui.adapter;

public interface PhoneAdapter$OnSMSButtonClickListener {
    void onSmsSent();
}
