/*
 * Rebuilds GroundOverlayOptions from a safe-parcel by walking tagged fields up to the end offset
 * given by the object header. Each handled id, 2 to 13, is read with the reader method for its
 * type into a local that starts at null, 0 or false. Other ids, including 1, are skipped by their
 * size. After the loop the reader checks that the position sits exactly on the end offset, and the
 * twelve locals go to the constructor in field-id order.
 */
package com.google.android.gms.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class h implements Parcelable.Creator<GroundOverlayOptions> {
    @Override
    public final GroundOverlayOptions createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder iBinder = null;
        LatLng latLng = null;
        float f = 0.0f;
        float f2 = 0.0f;
        LatLngBounds latLngBounds = null;
        float f3 = 0.0f;
        float f4 = 0.0f;
        boolean z = false;
        float f5 = 0.0f;
        float f6 = 0.0f;
        float f7 = 0.0f;
        boolean z2 = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    // Field 2 is a binder object read from the parcel as-is, not a nested
                    // parcelable.
                    iBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    // Position and bounds are nested parcelables built by their own CREATORs;
                    // either may be absent and stay null.
                    latLng = (LatLng) SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    break;
                case 4:
                    f = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 5:
                    f2 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 6:
                    latLngBounds = (LatLngBounds) SafeParcelReader.createParcelable(parcel, header, LatLngBounds.CREATOR);
                    break;
                case 7:
                    f3 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 8:
                    f4 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 9:
                    // A repeated id simply overwrites the earlier value.
                    z = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    f5 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 11:
                    f6 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 12:
                    f7 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 13:
                    z2 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Argument order follows ids 2 to 13, so a new field must be inserted both here and in the
        // switch at the matching place.
        return new GroundOverlayOptions(iBinder, latLng, f, f2, latLngBounds, f3, f4, z, f5, f6, f7, z2);
    }

    public final GroundOverlayOptions[] newArray(int i) {
        return new GroundOverlayOptions[i];
    }
}
