/*
 * Rebuilds an ActivityRecognitionResult from a safe-parcel. The header gives the object's end
 * offset, and fields 1 to 5 are collected from tagged entries in whatever order they appear, with
 * unknown ids skipped. The reader then checks that reading stopped exactly at the end before the
 * result is constructed.
 */
package com.google.android.gms.location;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class v implements Parcelable.Creator<ActivityRecognitionResult> {
    @Override
    public final ActivityRecognitionResult createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Without field 1 or field 5, the list and the bundle reach the constructor as null; the
        // two longs and the int default to 0.
        ArrayList list = null;
        int i = 0;
        long j = 0;
        long j2 = 0;
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    // Each list element is rebuilt with DetectedActivity.CREATOR.
                    list = SafeParcelReader.createTypedList(parcel, header, DetectedActivity.CREATOR);
                    break;
                case 2:
                    j = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    j2 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Argument order differs from the order the locals are declared in: it follows ids 1, 2,
        // 3, 4, 5 (list, j, j2, i, bundle).
        return new ActivityRecognitionResult(list, j, j2, i, bundle);
    }

    public final ActivityRecognitionResult[] newArray(int i) {
        return new ActivityRecognitionResult[i];
    }
}
