/*
 * Rebuilds PolylineOptions from a safe-parcel by reading tagged fields until the object's end
 * offset. Two typed lists (ids 2 and 12) are built element by element with LatLng.CREATOR and
 * PatternItem.CREATOR. Two Cap values (ids 9 and 10) are built with Cap.CREATOR, and the remaining
 * ids carry floats, ints and booleans. Unknown ids are skipped by size, and reading must stop
 * exactly at the end offset.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class p implements Parcelable.Creator<PolylineOptions> {
    @Override
    public final PolylineOptions createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields leave the lists and caps null and the numbers zero or false.
        List list = null;
        float f = 0.0f;
        Cap cap = null;
        Cap cap2 = null;
        List list2 = null;
        float f2 = 0.0f;
        boolean z = false;
        boolean z2 = false;
        boolean z3 = false;
        // Local names do not follow field order: i holds field 11 and i2 holds field 4.
        int i = 0;
        int i2 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    list = SafeParcelReader.createTypedList(parcel, header, LatLng.CREATOR);
                    break;
                case 3:
                    f = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 4:
                    i2 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    f2 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 6:
                    z = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 7:
                    z2 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    z3 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    cap = (Cap) SafeParcelReader.createParcelable(parcel, header, Cap.CREATOR);
                    break;
                case 10:
                    cap2 = (Cap) SafeParcelReader.createParcelable(parcel, header, Cap.CREATOR);
                    break;
                case 11:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 12:
                    list2 = SafeParcelReader.createTypedList(parcel, header, PatternItem.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor order follows ids 2 to 12: list, f, i2, f2, z, z2, z3, cap, cap2, i, list2.
        // Swapping i and i2 here would put field 11's value in field 4's slot.
        return new PolylineOptions(list, f, i2, f2, z, z2, z3, cap, cap2, i, list2);
    }

    public final PolylineOptions[] newArray(int i) {
        return new PolylineOptions[i];
    }
}
