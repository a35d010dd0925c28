/*
 * Holds the date, logged-message and call-type views of one expanded call row. CallAdapter keeps
 * it in the row's tag and reuses it on later binds.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CallAdapter$ChildViewHolder {
    protected TextView callDate;
    protected TextView tvCallLoggedMessage;
    protected ImageView ivCallType;

    /**
     * ButterKnife.inject fills the three fields from the view, so the view must already be
     * inflated.
     */
    public CallAdapter$ChildViewHolder(View view) {
        ButterKnife.inject(this, view);
    }
}
