/*
 * Rebuilds a zzaj from a safe-parcel by reading tagged fields until the object's end offset,
 * skipping ids other than 1 to 4. It then passes the four values to the constructor in field-id
 * order.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class t implements Parcelable.Creator<zzaj> {
    @Override
    public final zzaj createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields keep these defaults: -1 for both longs and 1 for both ints. A parcel
        // carrying only field 3 = 500 yields zzaj(1, 1, 500, -1).
        long j = -1;
        long j2 = -1;
        int i = 1;
        int i2 = 1;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    // Field 1 lands in i2 and field 2 in i, and the constructor takes i2 first, so
                    // the argument order still matches ids 1, 2, 3, 4.
                    i2 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    j = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    j2 = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzaj(i2, i, j, j2);
    }

    public final zzaj[] newArray(int i) {
        return new zzaj[i];
    }
}
