/*
 * Rebuilds a zzbd from a safe-parcel. The object header gives the offset where the object's bytes
 * end. The loop reads each tagged field up to that offset and stores each known id in a local,
 * skipping the rest, then calls the constructor. Fields may arrive in any order, and a repeated id
 * overwrites the earlier value, so the last copy wins.
 */
package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

public final class zzbe implements Parcelable.Creator<zzbd> {
    @Override
    public final zzbd createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Field 5 defaults to the shared zzbd.zzcd list rather than null, so a parcel without
        // field 5 hands that same list object to the constructor.
        List zzcd = zzbd.zzcd;
        String str = null;
        // Missing booleans default to false, and the missing strings and request default to null.
        boolean z = false;
        String str2 = null;
        boolean z2 = false;
        boolean z3 = false;
        LocationRequest locationRequest = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    locationRequest = (LocationRequest) SafeParcelReader.createParcelable(parcel, header, LocationRequest.CREATOR);
                    break;
                case 5:
                    zzcd = SafeParcelReader.createTypedList(parcel, header, ClientIdentity.CREATOR);
                    break;
                case 6:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    z2 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    z3 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    z = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading ran past the end offset instead of landing on it, for example when the
        // last field's declared size overran the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor arguments follow the field ids (1, 5, 6, 7, 8, 9, 10); keep the two in step when adding fields.
        return new zzbd(locationRequest, zzcd, str2, z2, z3, z, str);
    }

    /**
     * Required by Parcelable.Creator; returns an array of i null slots for the framework to fill.
     */
    public final zzbd[] newArray(int i) {
        return new zzbd[i];
    }
}
