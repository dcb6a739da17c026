/*
 * Gives callers their entry point: execute records the target view in the shared stub and launches
 * APicSelect, and getBitmap and getPath later read what was stored for that view.
 */
package raldano.freightcarrier.widgets.picselect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class PicSelect {
	private static PicSelect mPicSelect = null;
	private static Intent mIntent;
	public final String ACTION_PICSELECT = "mintent.action.picselect";
	
	private PicSelect(Context context){
		// Built once, with the first context seen; the new-task flag lets a non-activity context
		// start it.
		mIntent = new Intent(context, APicSelect.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	public static void execute(Context context, ImageView iv) {
		if (mPicSelect == null) {
			mPicSelect = new PicSelect(context);
		}
		PicSelectStub.Stub().inject(iv);
		context.startActivity(mIntent);
	}
	
	public static Bitmap getBitmap(ImageView iv) {
		return PicSelectStub.Stub().getBitmap(iv);
	}
	
	public static String getPath(ImageView iv) {
		return PicSelectStub.Stub().getPath(iv);
	}
}
