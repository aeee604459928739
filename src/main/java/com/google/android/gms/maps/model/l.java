package com.google.android.gms.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator for MarkerOptions; field ids 2 to 15 map in order onto the constructor arguments.
 */
public final class l implements Parcelable.Creator<MarkerOptions> {
    @Override
    public final MarkerOptions createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.b(parcel);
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
        // Field 12 defaults to 0.5 and field 14 to 1.0 rather than 0, so a parcel without them
        // does not zero those values.
        float f4 = 0.5f;
        float f5 = 0.0f;
        float f6 = 1.0f;
        float f7 = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.a(parcel);
            switch (SafeParcelReader.a(header)) {
                case 2:
                    latLng = (LatLng) SafeParcelReader.a(parcel, header, LatLng.CREATOR);
                    break;
                case 3:
                    str = SafeParcelReader.p(parcel, header);
                    break;
                case 4:
                    str2 = SafeParcelReader.p(parcel, header);
                    break;
                case 5:
                    // Field 5 is a raw binder, null when absent.
                    iBinder = SafeParcelReader.q(parcel, header);
                    break;
                case 6:
                    f = SafeParcelReader.k(parcel, header);
                    break;
                case 7:
                    f2 = SafeParcelReader.k(parcel, header);
                    break;
                case 8:
                    z = SafeParcelReader.c(parcel, header);
                    break;
                case 9:
                    z2 = SafeParcelReader.c(parcel, header);
                    break;
                case 10:
                    z3 = SafeParcelReader.c(parcel, header);
                    break;
                case 11:
                    f3 = SafeParcelReader.k(parcel, header);
                    break;
                case 12:
                    f4 = SafeParcelReader.k(parcel, header);
                    break;
                case 13:
                    f5 = SafeParcelReader.k(parcel, header);
                    break;
                case 14:
                    f6 = SafeParcelReader.k(parcel, header);
                    break;
                case 15:
                    f7 = SafeParcelReader.k(parcel, header);
                    break;
                default:
                    SafeParcelReader.b(parcel, header);
                    break;
            }
        }
        SafeParcelReader.G(parcel, end);
        // Fourteen arguments in field id order; many adjacent floats share a type, so a swap would
        // compile unnoticed.
        return new MarkerOptions(latLng, str, str2, iBinder, f, f2, z, z2, z3, f3, f4, f5, f6, f7);
    }

    public final MarkerOptions[] newArray(int i) {
        return new MarkerOptions[i];
    }
}
