/*
 * Holds one row's type and number labels, which ButterKnife fills from the given row view when the
 * holder is built.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SMSorCallPhoneAdapter$ViewHolder {
        protected TextView typeView;
        protected TextView numberView;

        public SMSorCallPhoneAdapter$ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
