/*
 * Checks the registration step of the launch screen. On a first run it registers the device and
 * then opens home. A device that already has a user id goes straight home. A uid reply of error is
 * stored as Util.USERERROR without marking the device registered, and home still opens.
 */
package com.alrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrelix.sharedpreferences.UserInfo;
import com.alrelix.util.Util;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	private static void assertOpensHome(MainActivity main) {
		assertEquals(HomeActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstRunRegistersThenOpensHome() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Advancing the main looper by three seconds lets delayed work posted at start run before
		// the test waits for registration to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Device.waitFor(() -> new UserInfo(main).isRegister()
				&& shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(UserInfo.UserID(main).matches("\\d+"));
		assertOpensHome(main);
	}

	@Test
	public void aRegisteredDeviceGoesStraightHome() {
		new UserInfo(RuntimeEnvironment.getApplication()).setUserID("77");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertOpensHome(main);
		assertEquals("77", UserInfo.UserID(main));
	}

	@Test
	public void anErrorReplyIsStoredAsUserErrorAndRegisteredAgain() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Hands the reply handler a JSON reply whose uid is error, then idles the looper so the
		// result is handled on the main thread.
		main.new CallBack().execute("{\"uid\":\"error\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Util.USERERROR, UserInfo.UserID(main));
		assertFalse(new UserInfo(main).isRegister());
		assertOpensHome(main);
	}
}
