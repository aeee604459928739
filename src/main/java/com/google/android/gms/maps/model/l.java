/*
 * Rebuilds MarkerOptions from a safe-parcel. The header gives the object's end offset, and the
 * loop reads each field header, switches on its id (2 to 15) and stores the value in a typed
 * local, skipping unknown ids by their recorded size. Most locals start at null, 0 or false, but
 * fields 12 and 14 start at 0.5 and 1.0, so a parcel that omits them still produces those values.
 * The constructor takes the fourteen locals in field-id order.
 */
package com.google.android.gms.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class l implements Parcelable.Creator<MarkerOptions> {
    @Override
    public final MarkerOptions createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        LatLng latLng = null;
        String str = null;
        String str2 = null;
        IBinder iBinder = null;
        float f = 0.0f;
        float f2 = 0.0f;
        boolean z = false;
        boolean z2 = false;
        boolean z3 = false;
        float f3 = 0.0f;
        // This default is kept only when field 12 is missing; if the field is present, any value,
        // including 0, replaces it.
        float f4 = 0.5f;
        float f5 = 0.0f;
        // The same holds for field 14: if it is absent the value is 1.0, so a parcel with only
        // fields 2 and 3 yields f6 = 1.0.
        float f6 = 1.0f;
        float f7 = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    latLng = (LatLng) SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    break;
                case 3:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    // Field 5 is read as a raw binder reference rather than a nested parcelable.
                    iBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 6:
                    f = SafeParcelReader.readFloat(parcel, header);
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
                    z3 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    f3 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 12:
                    f4 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 13:
                    f5 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 14:
                    f6 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 15:
                    f7 = SafeParcelReader.readFloat(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the last field's size carried reading past the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new MarkerOptions(latLng, str, str2, iBinder, f, f2, z, z2, z3, f3, f4, f5, f6, f7);
    }

    public final MarkerOptions[] newArray(int i) {
        return new MarkerOptions[i];
    }
}
