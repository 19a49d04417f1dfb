package com.alrelix.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images in the background and keeps them in memory.
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the system reclaim images under memory pressure; a reclaimed entry
	 * counts as a miss and is loaded again.
	 */
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Returns the image when it is in memory; otherwise returns null, loads it on a worker thread
	 * and, once it is loaded, keeps it and hands it to the callback on the main thread.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> cached = imageCache.get(imageUrl);
		if (cached != null && cached.get() != null) {
			return cached.get();
		}
		// Each miss starts its own thread, so two calls for one URL before the first load ends
		// load it twice.
		new Thread(new Runnable() {
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed load is neither cached nor reported; the callback never runs for it.
				if (drawable != null) {
					// The cache write and the callback both run on the main thread, so the
					// callback may touch views.
					handler.post(new Runnable() {
						public void run() {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
							imageCallback.imageLoaded(drawable, imageUrl);
						}
					});
				}
			}
		}).start();
		return null;
	}

	/** The image at url, or null when it can't be loaded. */
	public static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, "src");
			} finally {
				// Closes the stream even when decoding throws.
				in.close();
			}
		} catch (IOException e) {
			Log.d("AsyncImageLoader", e.toString(), e);
			return null;
		}
	}
}
