/*
 * Rebuilds a StreetViewPanoramaLocation from a safe-parcel. It reads the end offset from the
 * object header, then reads fields 2, 3 and 4 in any order and skips any other id by its size.
 * After checking that reading stopped at the end, it constructs the object.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class s implements Parcelable.Creator<StreetViewPanoramaLocation> {
    @Override
    public final StreetViewPanoramaLocation createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        LatLng latLng = null;
        StreetViewPanoramaLink[] streetViewPanoramaLinkArr = null;
        String str = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Field 4 is tested before the switch instead of as a case; the effect is the same as
            // a case 4 that reads a string.
            if (fieldId != 4) {
                switch (fieldId) {
                    case 2:
                        // Field 2 is an array whose elements are built by
                        // StreetViewPanoramaLink.CREATOR; if the field is absent, the constructor
                        // gets null.
                        streetViewPanoramaLinkArr = (StreetViewPanoramaLink[]) SafeParcelReader.createTypedArray(parcel, header, StreetViewPanoramaLink.CREATOR);
                        break;
                    case 3:
                        latLng = (LatLng) SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            } else {
                str = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow ids 2, 3, 4.
        return new StreetViewPanoramaLocation(streetViewPanoramaLinkArr, latLng, str);
    }

    public final StreetViewPanoramaLocation[] newArray(int i) {
        return new StreetViewPanoramaLocation[i];
    }
}
