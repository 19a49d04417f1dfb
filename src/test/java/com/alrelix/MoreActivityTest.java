/*
 * Covers the city switch and the Sina sign-in entry on the settings screen. The city dialog lists
 * the two bundled cities, and a pick updates both the stored city and the title. The choice holds
 * across recreation and across a stop-and-restart of the screen.
 */
package com.alrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelix.share.SplashActivity;
import com.alrelix.sharedpreferences.CurrentCity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	private MoreActivity more;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		new CurrentCity(RuntimeEnvironment.getApplication()).setCurrentCity("286", "深圳市");
		// Each test starts with city 286 stored, so the title shows that city's name until a pick
		// changes it.
		more = Robolectric.setupActivity(MoreActivity.class);
	}

	@Test
	public void switchesTheCity() {
		more.findViewById(R.id.switch_city).performClick();
		ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(2, cities.getCount());
		// Position 0 is the city with id 1. Choosing it writes both the id and the name to the
		// stored city and sets the title text.
		cities.performItemClick(null, 0, 0);
		assertEquals("1", CurrentCity.CityID(more));
		assertEquals("北京市", CurrentCity.CityName(more));
		assertEquals("北京市", ((TextView) more.findViewById(R.id.title_region_text)).getText());
	}

	@Test
	public void aConfigurationChangeRecreatesTheScreen() {
		// recreate() destroys and rebuilds the activity, so the rebuilt title has to be read back
		// from the stored city.
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().recreate().get();
		assertEquals("深圳市", ((TextView) again.findViewById(R.id.title_region_text)).getText());
	}

	@Test
	public void theCityDialogStillListsTheCitiesWhenTheScreenComesBack() {
		ActivityController<MoreActivity> screen = Robolectric.buildActivity(MoreActivity.class).setup();
		screen.get().findViewById(R.id.switch_city).performClick();
		ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// After the lifecycle round trip, the dialog's list still holds both cities, and a pick
		// still reaches the stored city.
		screen.pause().stop().restart().start().resume();
		assertEquals(2, cities.getCount());
		cities.performItemClick(null, 0, 0);
		assertEquals("北京市", CurrentCity.CityName(screen.get()));
	}

	@Test
	public void sinaSignInOpensTheSplashThatTellsTheOutcome() {
		more.findViewById(R.id.sina_weibo_login).performClick();
		Intent splash = shadowOf(more).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// Builds the splash from the intent that the sign-in button started. Here the sign-in
		// fails, shows the failed toast and finishes.
		SplashActivity signIn = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		assertEquals(signIn.getString(R.string.umeng_share_snsservice_oauthFailed),
				ShadowToast.getTextOfLatestToast());
		assertTrue(signIn.isFinishing());
	}
}
