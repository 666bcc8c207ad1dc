/*
 * Feeds android.location.Location objects straight into LocationSuccessListener and collects what
 * HexLocationService hands its callback. A real fix becomes an HrLocation with error code 0,
 * comma-joined coordinates and a Google Maps link. A mock fix is refused with code 5 and
 * coordinates "-1".
 */
package com.valtavel.hextools.Location;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The served location client's answer, as LocationSuccessListener hands it on (the client itself is Google Play services). */
@RunWith(RobolectricTestRunner.class)
public class LocationSuccessListenerTest {

    /**
     * Builds a service whose callback collects every HrLocation it is handed, then sends one
     * location through the listener.
     */
    static List<HrLocation> answer(Location location) {
        List<HrLocation> got = new ArrayList<>();
        // The lambda appends each HrLocation, so the list size counts callbacks; each test expects
        // exactly one.
        HexLocationService service = new HexLocationService(RuntimeEnvironment.getApplication(), (code, l) -> got.add(l));
        new LocationSuccessListener(service).onSuccess(location);
        return got;
    }

    @Test
    public void locationBecomesAnHrLocationWithCoordinatesAndMapLink() {
        Location location = new Location("fused");
        location.setLatitude(12.5);
        location.setLongitude(77.25);
        List<HrLocation> got = answer(location);

        assertEquals(1, got.size());
        assertEquals(0, got.get(0).getErrorCode());
        // The coordinates are latitude then longitude, joined by a comma, as the number values
        // print.
        assertEquals("12.5,77.25", got.get(0).getCoordinates());
        assertEquals("https://maps.google.com/?q=12.5,77.25", got.get(0).getLocationUrl());
    }

    @Test
    public void mockLocationIsRefusedWithCode5() {
        Location location = new Location("gps");
        // Only the mock flag is set, so the refusal comes from that flag alone.
        location.setMock(true);
        List<HrLocation> got = answer(location);

        assertEquals(1, got.size());
        assertEquals(5, got.get(0).getErrorCode());
        assertEquals("-1", got.get(0).getCoordinates());
    }
}
