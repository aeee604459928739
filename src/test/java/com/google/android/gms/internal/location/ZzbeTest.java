/*
 * Writes a zzbd to a Parcel, reads it back with zzbe and expects an equal object. Then it
 * hand-builds a safe parcel with only field 1 (the request) and field 6 (the tag). Reading that
 * parcel must give false flags, a null final string and zzbd.zzcd as the client list.
 */
package com.google.android.gms.internal.location;

import static org.junit.Assert.*;

import android.os.Parcel;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.location.LocationRequest;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzbeTest {
    @Test public void requestKeepsEveryFieldAndAbsentClientsShareTheDefaultList() {
        LocationRequest request = LocationRequest.create().setInterval(5000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        zzbd in = new zzbd(request, Arrays.asList(new ClientIdentity(7, "pkg")), "tag", true, false, true, "module");
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        // writeToParcel leaves the position at the end, so rewind to 0 before reading.
        p.setDataPosition(0);
        assertEquals(in, new zzbe().createFromParcel(p));

        Parcel noClients = Parcel.obtain();
        // beginObjectHeader returns the start position that finishObjectHeader needs to backfill
        // the object's size.
        int start = SafeParcelWriter.beginObjectHeader(noClients);
        SafeParcelWriter.writeParcelable(noClients, 1, request, 0, false);
        SafeParcelWriter.writeString(noClients, 6, "tag", false);
        SafeParcelWriter.finishObjectHeader(noClients, start);
        noClients.setDataPosition(0);
        assertEquals(new zzbd(request, zzbd.zzcd, "tag", false, false, false, null), new zzbe().createFromParcel(noClients));
    }
}
