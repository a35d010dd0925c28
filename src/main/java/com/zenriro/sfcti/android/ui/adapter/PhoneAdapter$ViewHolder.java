/*
 * Keeps references to one phone row's type, number and SMS icon views, which ButterKnife fills
 * from the row view in the constructor.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PhoneAdapter$ViewHolder {
        protected TextView typeView;
        protected TextView numberView;
        protected ImageView sendSmsView;

        public PhoneAdapter$ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
