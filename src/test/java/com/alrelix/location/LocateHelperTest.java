/*
 * Checks the location helper on a plain activity with Robolectric's location manager. A simulated
 * fix comes back as latitude and longitude strings. The network type reads 1 online and 2 offline,
 * and with GPS off the helper starts the location settings screen.
 */
package com.alrelix.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alrelix.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocateHelperTest {

	private Activity activity;
	private LocateHelper helper;
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		activity = Robolectric.setupActivity(Activity.class);
		helper = new LocateHelper(activity);
		locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void givesTheKnownPositionOnlineAndThrowsOffline() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5);
		here.setLongitude(114.0);
		locations.simulateLocation(here);
		// The array holds latitude first, then longitude, each as the double's string form.
		assertArrayEquals(new String[] { "22.5", "114.0" }, helper.getLongitudeAndLatitude(activity));
		assertEquals(1, helper.getNetType());
		Device.offline();
		assertThrows(Exception.class, () -> helper.getLongitudeAndLatitude(activity));
		assertEquals(2, helper.getNetType());
	}

	@Test
	public void withGpsOffOpensTheLocationSettings() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With the provider off no fix is read, so the latitude stays 0.0 and the settings screen
		// is started for a result.
		LatitudeandLongitude none = helper.getLaL();
		assertEquals(0.0, none.getLat(), 0);
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS",
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}
}
