/*
 * Caches the name, due-date and subject views of a task row. newView creates it once per row, and
 * bindView reuses it.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ContactDetailTaskListItemAdapter$ViewHolder {
        protected TextView name;
        protected TextView dueDate;
        protected TextView subject;

        public ContactDetailTaskListItemAdapter$ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
