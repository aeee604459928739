/*
 * Round-trips zzaj and ActivityRecognitionResult through Parcels and reads them back with t and v.
 * A zzaj must come back equal to what was written. An empty safe-parcel object must read as 1, 1,
 * -1, -1 for the four values. An ActivityRecognitionResult must keep its activity list, both
 * timestamps and overall equality, with a Bundle of extras included.
 */
package com.google.android.gms.location;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationCreatorsTest {
    @Test public void zzajKeepsFieldsInOrderAndDefaultsWhenAbsent() {
        Parcel p = Parcel.obtain();
        new zzaj(2, 3, 40L, 50L).writeToParcel(p, 0);
        p.setDataPosition(0);
        assertEquals(new zzaj(2, 3, 40L, 50L), new t().createFromParcel(p));

        Parcel empty = Parcel.obtain();
        // The header is finished right after it is begun, so the object holds no fields at all.
        SafeParcelWriter.finishObjectHeader(empty, SafeParcelWriter.beginObjectHeader(empty));
        empty.setDataPosition(0);
        assertEquals(new zzaj(1, 1, -1L, -1L), new t().createFromParcel(empty));
    }

    @Test public void activityRecognitionResultKeepsEveryField() {
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        ActivityRecognitionResult in = new ActivityRecognitionResult(
                Arrays.asList(new DetectedActivity(DetectedActivity.WALKING, 70), new DetectedActivity(DetectedActivity.STILL, 30)), 1000L, 2000L, 5, extras);
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        p.setDataPosition(0);
        ActivityRecognitionResult out = new v().createFromParcel(p);
        // Checks the list and both times one by one before full equality, so a failure points at
        // the field that differs.
        assertEquals(in.getProbableActivities(), out.getProbableActivities());
        assertEquals(1000L, out.getTime());
        assertEquals(2000L, out.getElapsedRealtimeMillis());
        assertEquals(in, out);
    }
}
