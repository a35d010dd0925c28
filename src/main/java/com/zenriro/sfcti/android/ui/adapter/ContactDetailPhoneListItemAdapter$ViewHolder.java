/*
 * Caches the label and number views of one phone row so that getView can rebind a recycled row
 * without looking them up again.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ContactDetailPhoneListItemAdapter$ViewHolder {
        protected TextView phoneLabel;
        protected TextView phone;

        public ContactDetailPhoneListItemAdapter$ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
