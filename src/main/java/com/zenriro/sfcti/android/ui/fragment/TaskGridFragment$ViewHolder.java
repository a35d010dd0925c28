/*
 * Holds a single view reference, itemView, and no other state.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

class TaskGridFragment$ViewHolder {
	public View itemView;
}
