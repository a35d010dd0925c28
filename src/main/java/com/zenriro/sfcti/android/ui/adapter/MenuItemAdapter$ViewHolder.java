/*
 * Keeps one drawer row's icon, name and badge views, which ButterKnife fills from the given row
 * view when the holder is built.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MenuItemAdapter$ViewHolder {
    protected ImageView imageView;
    protected TextView nameView;
    protected TextView badgeView;

    protected MenuItemAdapter$ViewHolder(View view) {
        ButterKnife.inject(this, view);
    }
}
