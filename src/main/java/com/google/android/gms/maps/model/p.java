package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/**
 * Creator for PolylineOptions; reading order follows field ids, but constructor order does not.
 */
public final class p implements Parcelable.Creator<PolylineOptions> {
    @Override
    public final PolylineOptions createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.b(parcel);
        List list = null;
        float f = 0.0f;
        // Both caps stay null when fields 9 and 10 are missing.
        Cap cap = null;
        Cap cap2 = null;
        List list2 = null;
        float f2 = 0.0f;
        boolean z = false;
        boolean z2 = false;
        boolean z3 = false;
        int i = 0;
        int i2 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.a(parcel);
            switch (SafeParcelReader.a(header)) {
                case 2:
                    list = SafeParcelReader.c(parcel, header, LatLng.CREATOR);
                    break;
                case 3:
                    f = SafeParcelReader.k(parcel, header);
                    break;
                case 4:
                    // Field 4 is read into i2 and field 11 into i; the constructor takes i2 third
                    // and i tenth.
                    i2 = SafeParcelReader.f(parcel, header);
                    break;
                case 5:
                    f2 = SafeParcelReader.k(parcel, header);
                    break;
                case 6:
                    z = SafeParcelReader.c(parcel, header);
                    break;
                case 7:
                    z2 = SafeParcelReader.c(parcel, header);
                    break;
                case 8:
                    z3 = SafeParcelReader.c(parcel, header);
                    break;
                case 9:
                    cap = (Cap) SafeParcelReader.a(parcel, header, Cap.CREATOR);
                    break;
                case 10:
                    cap2 = (Cap) SafeParcelReader.a(parcel, header, Cap.CREATOR);
                    break;
                case 11:
                    i = SafeParcelReader.f(parcel, header);
                    break;
                case 12:
                    // Stays null when field 12 is missing.
                    list2 = SafeParcelReader.c(parcel, header, PatternItem.CREATOR);
                    break;
                default:
                    SafeParcelReader.b(parcel, header);
                    break;
            }
        }
        SafeParcelReader.G(parcel, end);
        // Argument order: fields 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12; check against the variable
        // mapping above before editing.
        return new PolylineOptions(list, f, i2, f2, z, z2, z3, cap, cap2, i, list2);
    }

    public final PolylineOptions[] newArray(int i) {
        return new PolylineOptions[i];
    }
}
