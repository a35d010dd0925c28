/*
 * Holds [label, number] string pairs, as built by Person.buildPhoneList, and writes them to a
 * Parcel.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PhoneList extends ArrayList<ArrayList<String>> implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (!this.isEmpty()) {
            for (ArrayList<String> item : this) {
                // Each entry's first two strings become one string array; an entry with fewer
                // throws IndexOutOfBoundsException.
                String[] items = new String[]{item.get(0), item.get(1)};
                out.writeStringArray(items);
            }
        }

    }
}
