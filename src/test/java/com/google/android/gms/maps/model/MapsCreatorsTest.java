/*
 * Round-trips map option objects through Parcels: each one is written, read back with the creator
 * given, and then every getter is compared with what was set. Further tests hand-build safe
 * parcels. Absent fields must keep the class defaults and unknown field ids must be skipped.
 * Reading must stop at the object's end so that data written after it stays readable. A header
 * whose size runs past the written data must be refused with ParseException.
 */
package com.google.android.gms.maps.model;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.ObjectWrapper;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsCreatorsTest {
    /**
     * Writes the object, rewinds to 0 and reads it back with the given creator; the Parcel is not
     * recycled.
     */
    static <T> T roundTrip(Parcelable in, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        p.setDataPosition(0);
        return creator.createFromParcel(p);
    }

    @Test public void circleAndPolylineKeepEveryField() {
        CircleOptions c = roundTrip(new CircleOptions().center(new LatLng(1, 2)).radius(5).strokeWidth(3).strokeColor(7)
                .fillColor(9).zIndex(4).visible(false).clickable(true).strokePattern(Arrays.asList(new Dot(), new Gap(2))), new g());
        assertEquals(new LatLng(1, 2), c.getCenter());
        assertEquals(5, c.getRadius(), 0);
        assertEquals(3, c.getStrokeWidth(), 0);
        assertEquals(7, c.getStrokeColor());
        assertEquals(9, c.getFillColor());
        assertEquals(4, c.getZIndex(), 0);
        assertFalse(c.isVisible());
        assertTrue(c.isClickable());
        // The pattern reads back as items equal to PatternItem(1, null) and PatternItem(2, 2f):
        // the dot has no length and the gap keeps its 2.
        assertEquals(Arrays.asList(new PatternItem(1, null), new PatternItem(2, 2f)), c.getStrokePattern());

        PolylineOptions l = roundTrip(new PolylineOptions().add(new LatLng(1, 1), new LatLng(2, 2)).width(6).color(8).zIndex(2)
                .visible(false).geodesic(true).clickable(true).startCap(new RoundCap()).endCap(new SquareCap()).jointType(2)
                .pattern(Arrays.asList(new Dash(3))), new p());
        assertEquals(Arrays.asList(new LatLng(1, 1), new LatLng(2, 2)), l.getPoints());
        assertEquals(6, l.getWidth(), 0);
        assertEquals(8, l.getColor());
        assertEquals(2, l.getZIndex(), 0);
        assertFalse(l.isVisible());
        assertTrue(l.isGeodesic());
        assertTrue(l.isClickable());
        assertEquals(new RoundCap(), l.getStartCap());
        assertEquals(new SquareCap(), l.getEndCap());
        assertEquals(2, l.getJointType());
        // A Dash of 3 reads back equal to PatternItem(0, 3f).
        assertEquals(Arrays.asList(new PatternItem(0, 3f)), l.getPattern());
    }

    @Test public void groundOverlayMarkerAndPanoramaKeepEveryField() {
        LatLngBounds bounds = new LatLngBounds(new LatLng(0, 0), new LatLng(1, 1));
        GroundOverlayOptions o = new GroundOverlayOptions().image(new BitmapDescriptor(ObjectWrapper.wrap("img"))).positionFromBounds(bounds).bearing(30).zIndex(2).visible(false)
                .transparency(0.25f).anchor(0.1f, 0.2f).clickable(true);
        GroundOverlayOptions g = roundTrip(o, new h());
        // The image is compared by unwrapping its wrapped object, which must still be the string
        // "img".
        assertEquals("img", ObjectWrapper.unwrap(g.getImage().zzb()));
        assertEquals(bounds, g.getBounds());
        assertEquals(30, g.getBearing(), 0);
        assertEquals(2, g.getZIndex(), 0);
        assertFalse(g.isVisible());
        assertEquals(0.25f, g.getTransparency(), 0);
        assertEquals(0.1f, g.getAnchorU(), 0);
        assertEquals(0.2f, g.getAnchorV(), 0);
        assertTrue(g.isClickable());

        MarkerOptions m = roundTrip(new MarkerOptions().position(new LatLng(3, 4)).title("t").snippet("s").anchor(0.3f, 0.4f)
                .draggable(true).visible(false).flat(true).rotation(90).infoWindowAnchor(0.6f, 0.7f).alpha(0.8f).zIndex(5), new l());
        assertEquals(new LatLng(3, 4), m.getPosition());
        assertEquals("t", m.getTitle());
        assertEquals("s", m.getSnippet());
        assertEquals(0.3f, m.getAnchorU(), 0);
        assertEquals(0.4f, m.getAnchorV(), 0);
        assertTrue(m.isDraggable());
        assertFalse(m.isVisible());
        assertTrue(m.isFlat());
        assertEquals(90, m.getRotation(), 0);
        assertEquals(0.6f, m.getInfoWindowAnchorU(), 0);
        assertEquals(0.7f, m.getInfoWindowAnchorV(), 0);
        assertEquals(0.8f, m.getAlpha(), 0);
        assertEquals(5, m.getZIndex(), 0);

        StreetViewPanoramaLink[] links = {new StreetViewPanoramaLink("a", 10)};
        StreetViewPanoramaLocation s = roundTrip(new StreetViewPanoramaLocation(links, new LatLng(5, 6), "pano"), new s());
        // The panorama location is checked through its public fields rather than getters.
        assertArrayEquals(links, s.links);
        assertEquals(new LatLng(5, 6), s.position);
        assertEquals("pano", s.panoId);
    }

    @Test public void absentFieldsKeepDefaultsAndUnknownOnesAreSkipped() {
        Parcel p = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(p);
        // Field id 99 is not one the reader expects, so it must be skipped by its written size.
        // Field 3 is then read as the title.
        SafeParcelWriter.writeInt(p, 99, 7);
        SafeParcelWriter.writeString(p, 3, "only title", false);
        SafeParcelWriter.finishObjectHeader(p, start);
        // An int written after the object's end; reading must leave the position right there, so
        // the final readInt returns 42.
        p.writeInt(42);
        p.setDataPosition(0);
        MarkerOptions m = new l().createFromParcel(p);
        assertEquals("only title", m.getTitle());
        // Defaults for absent fields: info window anchor U 0.5, alpha 1.0 and a null position.
        assertEquals(0.5f, m.getInfoWindowAnchorU(), 0);
        assertEquals(1.0f, m.getAlpha(), 0);
        assertNull(m.getPosition());
        assertEquals(42, p.readInt());
    }

    @Test(expected = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException.class)
    public void headerClaimingMoreThanTheParcelHoldsIsRefused() {
        Parcel p = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(p);
        SafeParcelWriter.writeDouble(p, 3, 5);
        SafeParcelWriter.finishObjectHeader(p, start);
        // The object's size int sits in the 4 bytes just before start. Overwriting it with 1000
        // claims more bytes than the parcel holds.
        p.setDataPosition(start - 4);
        p.writeInt(1000);
        p.setDataPosition(0);
        new g().createFromParcel(p);
    }
}
