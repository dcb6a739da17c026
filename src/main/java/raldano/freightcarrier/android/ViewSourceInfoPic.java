/*
 * Shows one or two goods pictures in a swipeable gallery with two position dots, and closes when
 * the picture area or the back button is tapped. onCreate reads two Base64-encoded picture paths
 * from the launching intent, puts the server host in front of each decoded path, and starts a
 * background fetch for the ones that are present. When the fetch returns a non-null array,
 * showImage looks up the gallery and dots, sets the adapter and attaches the listener that moves
 * the dot highlight. A timer task and handler pair can move the gallery on by one item, and the
 * selection change itself runs on the handler's thread.
 */
package raldano.freightcarrier.android;

import raldano.freightcarrier.Constants;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import raldano.freightcarrier.MAct;
import raldano.freightcarrier.android.util.GetNetWorkImage;
import raldano.freightcarrier.sundry.CharacterCheck;
import raldano.freightcarrier.sundry.EncUtil;
import raldano.freightcarrier.widgets.MatrixImageView;
import raldano.freightcarrier.widgets.gallery.GalleryAdapter;
import raldano.freightcarrier.widgets.gallery.ImageGallery;

import java.util.TimerTask;

public class ViewSourceInfoPic extends MAct implements View.OnClickListener {

	/**
	 * Set from the default display in every onCreate and kept static, so these hold the size seen
	 * by whichever instance was created last.
	 */
	public static int screenHeight;
	public static int screenWidth;
	TextView _tv_center;
	private View view;
	private ImageView[] mImageViewIds;
	int mPosition;

	private int index = 0;
	int flag = 1;
	private ImageGallery mGallery;
	/**
	 * Number of dots; every selection position is folded into 0 or 1 with this modulus, however
	 * many bitmaps were loaded.
	 */
	private static final int IMAGE_COUNT = 2;
	private Bitmap mImageBitmap[];
	int imageCount;
	private MatrixImageView imageView;

	/**
	 * Reads the current gallery position, stores the next one in index, then posts message 1, so
	 * setSelection happens in handler and not on the timer's thread.
	 */
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			index = mGallery.getSelectedItemPosition();
			index++;
			handler.sendMessage(message);
		}
	};

	/**
	 * Bound to the thread that creates the activity, so setSelection for message 1 runs there;
	 * other message codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mGallery.setSelection(index);
				break;
			}
		}
	};

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Example: position 5 gives pos 1, so dot 1 is focused and dot 0 is reset; position 4
			// gives pos 0, so dot 0 is focused and dot 1 is reset.
			int pos = position % IMAGE_COUNT;

			mImageViewIds[pos]
					.setImageDrawable(getBaseContext()
							.getResources()
							.getDrawable(
									R.drawable.ic_dot_focused));

			if (pos > 0) {
				mImageViewIds[pos - 1]
						.setImageDrawable(getBaseContext()
								.getResources()
								.getDrawable(
										R.drawable.ic_dot_normal));
			}

			if (pos < 1) {
				mImageViewIds[pos + 1]
						.setImageDrawable(getBaseContext()
								.getResources()
								.getDrawable(
										R.drawable.ic_dot_normal));
			}

			if (pos == 0) {
				mImageViewIds[1]
						.setImageDrawable(getBaseContext()
								.getResources()
								.getDrawable(
										R.drawable.ic_dot_normal));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_sourceinfo_pic);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		_initActionBar();

		view = findViewById(R.id.img_layout);
		Intent intentReceiver = getIntent();
		if (intentReceiver != null) {
			try {
				String goodsImg = intentReceiver.getStringExtra("goodsImg");
				String goodsImg2 = intentReceiver.getStringExtra("goodsImg2");
				// Both URLs are built before the code checks which extras are present; if building
				// either one throws, the catch below prints it and no fetch starts, but the click
				// listener is still set.
				String frontUrl = Constants.HOST
						+EncUtil.decodeBase64(goodsImg); // 货物图片地址
				String behindUrl = Constants.HOST
						+ EncUtil.decodeBase64(goodsImg2); // 货物图片地址

				// Only the extras that are present are fetched: two extras give two pictures, one
				// gives a single picture, and with neither nothing is fetched and the gallery
				// stays empty.
				if (!CharacterCheck.isNull(goodsImg)
						&& !CharacterCheck.isNull(goodsImg2)) {
					// showImage runs when the task's result is in, off the main thread's wait.
					new ShownImages().execute(frontUrl, behindUrl);
				} else if (!CharacterCheck.isNull(goodsImg)
						&& CharacterCheck.isNull(goodsImg2)) {
					new ShownImages().execute(frontUrl);
				} else if (CharacterCheck.isNull(goodsImg)
						&& !CharacterCheck.isNull(goodsImg2)) {
					new ShownImages().execute(behindUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Tapping anywhere on the picture layout closes the screen through onClick.
		view.setOnClickListener(this);
	}

	/** Fetches the goods pictures off the main thread and shows them when they are in. */
	private class ShownImages extends GetNetWorkImage {
		@Override
		protected void onPostExecute(Bitmap[] images) {
			if (images != null)
				showImage(images);
		}
	}

	/**
	 * 显示货物图片
	 * 
	 * @param mImages
	 */
	public void showImage(Bitmap[] mImages) {
		// Must run first, because mGallery and the dot array are looked up only there and the
		// lines below use both.
		findViews();
		mImageViewIds[0].setImageDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.ic_dot_normal));

		// The bitmaps are copied into mImageBitmap, while the adapter gets the caller's array
		// itself.
		imageCount = mImages.length;
		mImageBitmap = new Bitmap[imageCount];
		System.arraycopy(mImages, 0, mImageBitmap, 0, imageCount);
		GalleryAdapter galleryAdapter = new GalleryAdapter(this, mImages);
		mGallery.setAdapter(galleryAdapter);
		// Attached after the adapter is set; the listener indexes mImageViewIds, which findViews
		// has just filled.
		mGallery.setOnItemSelectedListener(onItemSelectedListener);
	}

	private void findViews() {
		mGallery = (ImageGallery) findViewById(R.id.gallery);
		mGallery.setVerticalFadingEdgeEnabled(false);
		mGallery.setHorizontalFadingEdgeEnabled(false);
		// Selects mPosition (0 by default) before any adapter is attached.
		mGallery.setSelection(mPosition);

		mImageViewIds = new ImageView[] {
				(ImageView) findViewById(R.id.dot_1),
				(ImageView) findViewById(R.id.dot_2), };
	}

	/**
	 * 顶部
	 */
	private void _initActionBar() {
		_tv_center = (TextView) findViewById(R.id._tv_center);
		_tv_center.setVisibility(View.VISIBLE);
		_tv_center.setText(R.string.view_sourceinfo_pic_title);

		View _li_left = findViewById(R.id._li_left);
		_li_left.setVisibility(View.VISIBLE);
		ImageView _iv_left = (ImageView) findViewById(R.id._iv_left);
		_iv_left.setImageResource(R.drawable.img_back);

		_li_left.setOnClickListener(this);

		View _li_center = findViewById(R.id._li_center);
		_li_center.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		// The picture area and the back button both just finish the activity; any other view is
		// ignored.
		switch (view.getId()) {
		case R.id.img_layout:
			finish();
			break;
		case R.id._li_left:
			finish();
			break;

		default:
			break;
		}
	}
}
