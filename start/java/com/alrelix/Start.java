/*
 * Each screen goes through show, which idles the main looper, prints the visible view tree through
 * print and row, and draws the decor view into a PNG named after the activity class. Time moves
 * only as the looper is idled, so the 3 s wait takes no real time. Robolectric records started
 * activities without launching them, so start takes each intent from the shadow and builds the
 * activity itself with open. HomeActivity's other started intents are only printed, and the first
 * tab's content intent is opened last.
 */
package com.alrelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alrelix.sharedpreferences.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Starts the app as a device would, under Robolectric: the launcher MainActivity, its 3 s, then
 * each activity the app starts, the first tab's activity as the TabHost would start it. Prints
 * what each screen shows and saves a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws IOException {
		Device.setUp();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Peeks, so the intent stays queued for the getNextStartedActivity call below; the cast
		// there needs that intent to name HomeActivity.
		Device.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		HomeActivity homeActivity = (HomeActivity) open(shadowOf(main).getNextStartedActivity());
		Device.waitFor(() -> true);
		System.out.println("registered as user " + UserInfo.UserID(main));
		show(homeActivity);
		// Each getNextStartedActivity call removes the intent it returns, so the loop ends once
		// the queue is empty.
		for (Intent started; (started = shadowOf((Activity) homeActivity).getNextStartedActivity()) != null;) {
			System.out.println("HomeActivity started " + started);
		}
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(
				shadowOf(homeActivity.getTabHost()).getCurrentTabSpec());
		Activity hot = open(tab.getContentAsIntent());
		// Read once, after the tab activity is set up. When no dialog was ever shown it is null
		// and the wait ends at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		Device.waitFor(() -> progress == null || !progress.isShowing());
		show(hot);
	}

	/** Starts the activity that the intent names, as the system would. */
	private static Activity open(Intent intent) {
		try {
			// Needs an explicit intent: the class comes from the component's name and is checked
			// to be an Activity.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void show(Activity activity) throws IOException {
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name);
		View root = activity.getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();
		print(root, "  ");
		// Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
		// still gets a 1×1 picture.
		Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()),
				Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  saved " + file.getAbsolutePath());
	}

	/** A list item as text: a database row's text columns, or the item itself. */
	private static String row(Object item) {
		if (!(item instanceof Cursor)) {
			return String.valueOf(item);
		}
		Cursor cursor = (Cursor) item;
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			// Blob columns are left out because they hold bytes, not text.
			if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
				text.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append(' ');
			}
		}
		return text.toString();
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE hides its whole subtree, so nothing below it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			System.out.println(indent + view.getClass().getSimpleName() + " of " + list.getCount()
					+ " items");
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println(indent + "  " + row(list.getItemAtPosition(i)));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		// Adapter views are not descended into: their items were printed above, and their children
		// cover only the rows laid out on screen.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
