package com.alrelix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alrelix.location.LocateHelper;
import com.alrelix.util.Util;
import com.alrelix.view.ShopListView;

import couponserver.CouponServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that a device gives the app: the coupon server (its replacement, on a free
 * loopback port, where Util.url points) and a mounted SD card for the database.
 */
public final class Device {

	/**
	 * Started once and kept, so every test in this JVM uses the one server and port.
	 */
	private static CouponServer server;

	public static void setUp() throws IOException {
		if (server == null) {
			// Port 0 lets the system choose a free port; getPort tells which.
			server = new CouponServer(0);
		}
		Util.url = "http://127.0.0.1:" + server.getPort();
		// imageurl is derived from url only when Util loads, so it must be set again whenever url
		// changes.
		Util.imageurl = Util.url + "/images/";
		// The database lives on the SD card, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh app process: the app's static state starts anew
		for (Class<?> c : new Class<?>[] { SearchActivity.class, ShopActivity.class,
				HotCouponActivity.class, ShopListView.class }) {
			// Static page counters would otherwise carry over from the previous test.
			ReflectionHelpers.setStaticField(c, "nowpage", 1);
		}
		// Clears managers cached by an earlier test's application.
		ReflectionHelpers.setStaticField(LocateHelper.class, "locationManager", null);
		ReflectionHelpers.setStaticField(LocateHelper.class, "connManager", null);
	}

	public static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes NetworkConnectionUtil.isConnected false.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** The rows of a list that has header or footer rows, without them. */
	public static int rows(ListView list) {
		// The cast fails on a list without header or footer rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	public static Object row(ListView list, int position) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(position);
	}

	/** Confirms the prompt on screen. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// Runs the work the click queued on the main thread before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's messages until done holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Main-thread messages, such as handler posts and AsyncTask results, run only when
			// idled here.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// Lets worker threads progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
