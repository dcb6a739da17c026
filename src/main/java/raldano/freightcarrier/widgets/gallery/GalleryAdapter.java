/*
 * Feeds a gallery widget one zoomable image view per bitmap, taken from a private copy of the
 * array given at construction.
 */
package raldano.freightcarrier.widgets.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import raldano.freightcarrier.android.R;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	Bitmap[] mImages = null;
	private Context context = null;
	int galleryItemBackground;
	
	public GalleryAdapter(Context c, Bitmap[] images) {
		context = c;
		int bitmapsCount = images.length;
		mImages = new Bitmap[bitmapsCount];
		// Only the array of references is copied, so later changes to the caller's array don't
		// change what is shown, while the bitmaps themselves are shared.
		System.arraycopy(images, 0, mImages, 0, bitmapsCount);

		// 使用<declare-styleable>定义的gallery属性.
		TypedArray a = c.obtainStyledAttributes(R.styleable.gallery);
		// Reads the first attribute of the gallery styleable, or 0 when it is unset, and then
		// recycles the array.
		galleryItemBackground = a.getResourceId(0, 0);
		a.recycle();
	}
	public GalleryAdapter(Context c, ArrayList<Integer> images) {
		context = c;

	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A new view is built on every call, without reusing convertView, and is given the width
		// and height of the bitmap at pos.
		ZoomImageView imageView = new ZoomImageView(context,
				mImages[pos].getWidth(), mImages[pos].getHeight());
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setImageBitmap(mImages[pos]);
		return imageView;
	}

}
