package raldano.freightcarrier.widgets.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The goods photos' gallery of the requirement detail.
 */
public class UGallery extends Gallery {
	public UGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
