/*
 * A Gallery subclass with only the layout-inflation constructor and no behaviour of its own.
 */
package raldano.freightcarrier.widgets.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The full-screen gallery of ZoomImageViews.
 */
public class ImageGallery extends Gallery {
	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
