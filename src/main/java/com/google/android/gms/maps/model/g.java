/*
 * Rebuilds CircleOptions from a safe-parcel. validateObjectHeader gives the offset where the
 * object ends. The loop reads a field header, switches on its id and reads a value of the matching
 * type, so fields may come in any order and a repeated id keeps the last value. Ids 2 to 10 are
 * handled; id 1 and any other id fall to skipUnknownField, which steps over the field by its
 * recorded size.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class g implements Parcelable.Creator<CircleOptions> {
    @Override
    public final CircleOptions createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults for absent fields are a null centre and pattern list, zero for the numbers, and
        // false for both flags.
        LatLng latLng = null;
        double d = 0.0d;
        float f = 0.0f;
        int i2 = 0;
        int i3 = 0;
        float f2 = 0.0f;
        boolean z = false;
        boolean z2 = false;
        ArrayList list = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    latLng = (LatLng) SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    break;
                case 3:
                    d = SafeParcelReader.readDouble(parcel, header);
                    break;
                case 4:
                    f = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 5:
                    i2 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    i3 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 7:
                    f2 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 8:
                    z = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    z2 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    // Each pattern element is built by PatternItem.CREATOR.
                    list = SafeParcelReader.createTypedList(parcel, header, PatternItem.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws when reading went past the end offset instead of stopping on it.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field ids 2 through 10 in order.
        return new CircleOptions(latLng, d, f, i2, i3, f2, z, z2, list);
    }

    public final CircleOptions[] newArray(int i) {
        return new CircleOptions[i];
    }
}
