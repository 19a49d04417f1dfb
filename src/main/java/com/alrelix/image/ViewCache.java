/*
 * Holds one row view and looks up its image and three text views lazily, each on first request. It
 * keeps each result so repeated getView calls on a recycled row avoid findViewById.
 */
package com.alrelix.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrelix.R;

public class ViewCache {

	private View baseView;
	private ImageView imageView;
	private TextView textView_01;
	private TextView textView_02;

	private TextView textViewid;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView() {
		// If the layout lacks the id, findViewById returns null, the field stays null and the
		// lookup repeats on every call.
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.iv_img);
		}
		return imageView;
	}

	public TextView getTextViewid() {
		if (textViewid == null) {
			textViewid = (TextView) baseView.findViewById(R.id.tv_id_001);
		}
		return textViewid;
	}

	public TextView getTextView_01() {
		if (textView_01 == null) {
			textView_01 = (TextView) baseView.findViewById(R.id.tv_title_001);
		}
		return textView_01;
	}

	public TextView getTextView_02() {
		if (textView_02 == null) {
			textView_02 = (TextView) baseView
					.findViewById(R.id.tv_end_date_001);

		}
		return textView_02;
	}

}
