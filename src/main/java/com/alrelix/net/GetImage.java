package com.alrelix.net;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alrelix.image.AsyncImageLoader;

/**
 * Loads the image whose URL is the view's tag into the view's background, then hides the progress
 * view and shows the collect button.
 */
public class GetImage extends AsyncTask<ImageView, Void, Drawable> {

	private final View progress;
	private final Button collect;
	/**
	 * Set in doInBackground, read in onPostExecute; AsyncTask makes the first's writes visible to
	 * the second.
	 */
	private ImageView view;

	public GetImage(View progress, Button collect) {
		this.progress = progress;
		this.collect = collect;
	}

	@Override
	protected Drawable doInBackground(ImageView... views) {
		view = views[0];
		// A missing tag becomes the text "null", a malformed URL, so the load gives null instead
		// of throwing.
		return AsyncImageLoader.loadImageFromUrl(String.valueOf(view.getTag()));
	}

	@Override
	protected void onPostExecute(Drawable image) {
		// A failed load sets a null background; progress and button change either way.
		view.setBackgroundDrawable(image);
		progress.setVisibility(View.GONE);
		collect.setVisibility(View.VISIBLE);
	}
}
