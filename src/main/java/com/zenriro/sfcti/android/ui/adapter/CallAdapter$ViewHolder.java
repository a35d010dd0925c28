/*
 * Caches the views of a call group row. getGroupView swaps these between two states: a multi-call
 * summary with an arrow, and a single-call row with a date and a direction icon.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CallAdapter$ViewHolder {
    protected TextView callName;
    protected TextView callDate;
    protected TextView taskDesc;
    protected TextView tvCallLoggedMessage;
    protected TextView logged;
    protected ImageView ivCallType;
    protected ImageView ivCallItemArrow;

    /**
     * Fields are filled by ButterKnife.inject from the inflated call_item view.
     */
    public CallAdapter$ViewHolder(View view) {
        ButterKnife.inject(this, view);
    }
}
