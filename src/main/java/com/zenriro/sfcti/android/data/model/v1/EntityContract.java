/*
 * Common base for table contracts, giving them the BaseColumns _ID column name.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.provider.BaseColumns;

public abstract class EntityContract implements BaseColumns {
}
