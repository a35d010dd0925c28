/*
 * Caches the name, account and badge views of one contact row, so rebinding a recycled row needs
 * no lookups.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ContactListItemAdapter$ViewHolder {
        protected TextView name;
        protected TextView account;
        protected TextView badge;

        public ContactListItemAdapter$ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
