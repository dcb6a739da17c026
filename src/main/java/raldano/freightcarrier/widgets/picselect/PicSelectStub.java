/*
 * Keeps one process-wide store that links each ImageView to the picture chosen for it. inject
 * remembers a single pending view, and triggerCallback stores the path and bitmap under that view
 * and displays the bitmap. inject must therefore come before triggerCallback, and a later inject
 * replaces the pending view.
 */
package raldano.freightcarrier.widgets.picselect;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

public class PicSelectStub {
	private static PicSelectStub mPicSelectStub = null;
	private static ImageView mIv;
	
	// Weak keys: a view's entry goes with its screen.
	Map<ImageView, PathOfBitmap> mEnqueueMap = new WeakHashMap<ImageView, PathOfBitmap>();
	
	private class PathOfBitmap {
		String path;
		Bitmap bm;
	}
	
	/**
	 * Returns null when nothing was stored for this view.
	 */
	public Bitmap getBitmap(ImageView iv) {
		Bitmap result = null;
		if (mEnqueueMap != null) {
			PathOfBitmap pb = mEnqueueMap.get(iv);
			if (pb != null) {
				result = pb.bm;
			}
		}
		return result;
	}
	
	public String getPath(ImageView iv) {
		String result = null;
		if (mEnqueueMap != null) {
			PathOfBitmap pb = mEnqueueMap.get(iv);
			if (pb != null) {
				result = pb.path;
			}
		}
		return result;
	}
	
	private PicSelectStub() {
		
	}
	
	public static PicSelectStub  Stub() {
		if (mPicSelectStub == null) {
			mPicSelectStub = new PicSelectStub();
		}
		return mPicSelectStub;
	}
	
	public void inject(ImageView iv) {
		mIv = iv;
	}
	
	public void triggerCallback(String path, Bitmap bm) {
		PathOfBitmap pb = new PathOfBitmap();
		pb.bm = bm;
		pb.path = path;
		mEnqueueMap.put(mIv, pb);
		mIv.setImageBitmap(bm);
	}
}
