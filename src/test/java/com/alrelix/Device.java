package com.alrelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.alrelix.util.Util;

import couponserver.CouponServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part that a device gives the app: the coupon server (its replacement, on a free
 * loopback port, where Util.url points) and a mounted SD card for the database.
 */
public final class Device {

	private static CouponServer server;

	public static void setUp() throws IOException {
		if (server == null) {
			server = new CouponServer(0);
		}
		Util.url = "http://127.0.0.1:" + server.getPort();
		Util.imageurl = Util.url + "/images/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main thread's messages until done holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
