package raldano.freightcarrier.widgets.gallery;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a picture of the given size scaled to fit the view.
 */
public class ZoomImageView extends ImageView {
	public ZoomImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
