/*
 * Shows a toast-like overlay by adding a view directly to the WindowManager as a window that takes
 * neither focus nor touches, with one static instance holding all settings. getInstance or
 * makeMToast stores the next view, duration, size and position. show removes any overlay still on
 * screen, applies the settings in prepare and adds the view. Unless the duration is manual, show
 * then starts a Timer that posts a cancel message after that many milliseconds. cancel and the
 * Timer post to the Handler's thread, while show runs the same removal code synchronously.
 */
package raldano.freightcarrier.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义风格Toast
 * 
 */
public class MToast {
	private static final String _TAG = "MToast";
	private static final int _SHOW = 0;
	private static final int _CANCEL = 1;
	/**
	 * The view currently in the window. It is non-null from show until a cancel is handled, which
	 * is what isShowing reports.
	 */
	private static View mView = null;
	/**
	 * The view the next show will display. It is kept after showing, so show can be called again
	 * with the same view.
	 */
	private static View mNextView = null;
	/**
	 * The settings below are applied by prepare at the next show; getInstance(Context) resets them
	 * to their defaults.
	 */
	private static int mDuration = MToast.DEF_DURATION;
	private static int mWidth = MToast.SET_NO_WINDOW_SIZE;
	private static int mHeight = MToast.SET_NO_WINDOW_SIZE;
	private static float mX = MToast.SET_NO_WINDOW_COORDINATE;
	private static float mY = MToast.SET_NO_WINDOW_COORDINATE;
	/**
	 * Built once in init from the first Context; later Contexts only affect inflation and the
	 * screen metrics read in prepare.
	 */
	private static WindowManager mWindowManager = null;
	private static Context mContext = null;
	/**
	 * Timer for the current auto-hide; a new one is created for each timed show.
	 */
	private static Timer mTimer = null;
	private static WindowManager.LayoutParams mParams = null;
	private static MToast mMToast = null;

	/**
	 * Sentinel: if either dimension equals it, prepare sizes the window from the screen width.
	 */
	public static final int SET_NO_WINDOW_SIZE = -128;
	/**
	 * Sentinel: unless both x and y differ from it, prepare centres the toast and ignores the
	 * other coordinate.
	 */
	public static final float SET_NO_WINDOW_COORDINATE = -128;

	/**
	 * Durations are in milliseconds and go straight to Timer.schedule; LONG is twice SHORT, 4800.
	 */
	public static final int DURATION_SHORT = 2400;
	public static final int DURATION_LONG = 2400 * 2;
	
	/**
	 * 需要调用cancel()
	 */
	public static final int DURATION_MANUAL = 0;
	/**
	 * 默认显示时长
	 */
	public static final int DEF_DURATION = DURATION_SHORT;
	
	Animation mShowAnim = null;
	Animation mCancelAnim = null;
	/**
	 * Created in the constructor, so it is bound to that thread's Looper; the Timer thread posts
	 * to it.
	 */
	Handler mShowHandler = null;

	/**
	 * 默认DURATION_SHORT屏幕垂直居中，保留已设置的视图
	 * 
	 * @param context
	 */
	public static MToast getInstance(Context context) {
		// Resets duration, size and position to defaults but keeps mNextView, so the view set
		// earlier is the one shown next.
		if (mMToast == null) {
			mMToast = new MToast(context, null, DEF_DURATION,
					SET_NO_WINDOW_SIZE, SET_NO_WINDOW_SIZE,
					SET_NO_WINDOW_COORDINATE, SET_NO_WINDOW_COORDINATE);
		}
		mContext = context;
		mDuration = DEF_DURATION;
		mWidth = SET_NO_WINDOW_SIZE;
		mHeight = SET_NO_WINDOW_SIZE;
		mX = SET_NO_WINDOW_COORDINATE;
		mY = SET_NO_WINDOW_COORDINATE;
		return mMToast;
	}

	/**
	 * 默认DURATION_SHORT屏幕垂直居中
	 * 
	 * @param context
	 * @param view 
	 */
	public static MToast getInstance(Context context, View view) {
		return getInstance(context, view, DEF_DURATION, SET_NO_WINDOW_SIZE,
				SET_NO_WINDOW_SIZE, SET_NO_WINDOW_COORDINATE,
				SET_NO_WINDOW_COORDINATE);
	}

	/**
	 * 默认屏幕垂直居中
	 * 
	 * @param context
	 * @param view
	 * @param duration
	 */
	public static MToast getInstance(Context context, View view, int duration) {
		return getInstance(context, view, duration, MToast.SET_NO_WINDOW_SIZE,
				MToast.SET_NO_WINDOW_SIZE, MToast.SET_NO_WINDOW_COORDINATE,
				MToast.SET_NO_WINDOW_COORDINATE);
	}

	/**
	 * 默认屏幕垂直居中
	 * 
	 * @param context
	 * @param view
	 * @param duration
	 * @param width
	 * @param height
	 */
	public static MToast getInstance(Context context, View view, int duration,
			int width, int height) {
		return getInstance(context, view, duration, width, height,
				SET_NO_WINDOW_COORDINATE, SET_NO_WINDOW_COORDINATE);
	}

	/**
	 * 
	 * @param context
	 * @param view
	 * @param duration
	 * @param x
	 * @param y
	 */
	public static MToast getInstance(Context context, View view, int duration,
			float x, float y) {
		return getInstance(context, view, duration, SET_NO_WINDOW_SIZE,
				SET_NO_WINDOW_SIZE, x, y);
	}

	/**
	 * 
	 * @param context
	 * @param view
	 * @param duration
	 * @param width
	 * @param height
	 * @param x
	 * @param y
	 */
	public static MToast getInstance(Context context, View view, int duration,
			int width, int height, float x, float y) {
		// The constructor runs only on the first call. Later calls just overwrite the settings,
		// including the next view; if that view is null, show logs a warning and skips.
		mContext = context;
		if (mMToast == null) {// 只能有一個MToast单例
			mMToast = new MToast(context, view, duration, width, height, x, y);
		}
		mNextView = view;
		mDuration = duration;
		mWidth = width;
		mHeight = height;
		mX = x;
		mY = y;
		return mMToast;
	}

	/**
	 * toast item
	 * @param context
	 * @param drawable
	 * @param text
	 * @param duration
	 */
	public static MToast makeMToast(Context context, Drawable drawable,
			String text, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_note,
				null);
		TextView tv = (TextView) view.findViewById(R.id._tv);

		if (text == null) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}

		mMToast = MToast.getInstance(context, view, duration);
		return mMToast;
	}

	/**
	 * toast item
	 * @param context
	 * @param drawableId
	 * @param stringId
	 * @param duration
	 */
	public static MToast makeMToast(Context context, int drawableId,
			int stringId, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_note,
				null);
		mMToast = MToast.getInstance(context, view);
		TextView tv = (TextView) view.findViewById(R.id._tv);

		if (stringId == -1) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(stringId);
			tv.setVisibility(View.VISIBLE);
		}

		mMToast = MToast.getInstance(context, view, duration);
		return mMToast;
	}

	/**
	 * toast item
	 * @param context
	 * @param drawableId
	 * @param text
	 * @param duration
	 * @return
	 */
	public static MToast makeMToast(Context context, int drawableId,
			String text, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_note,
				null);
		TextView tv = (TextView) view.findViewById(R.id._tv);

		if (text == null) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}

		mMToast = getInstance(context, view, duration);
		return mMToast;
	}

	/**
	 * 设置显示视图
	 * @param v
	 */
	public void setView(View v) {
		mNextView = v;
	}

	/**
	 * 设置显示图标
	 * @param picId
	 */
	public void setPic(int picId) {
		if (mNextView == null) {
			mNextView = LayoutInflater.from(mContext).inflate(
					R.layout.toast_note, null);
		}
	}

	/**
	 * 设置显示文本
	 * @param text
	 */
	public void setText(String text) {
		// Inflates the default layout when no view is set, so setText works without a prior view.
		// A view lacking R.id._tv is left unchanged.
		if (mNextView == null) {
			mNextView = LayoutInflater.from(mContext).inflate(
					R.layout.toast_note, null);
		}
		TextView tv = (TextView) mNextView.findViewById(R.id._tv);
		if (tv != null) {
			tv.setText(text);
		}
	}

	private MToast(Context context, View view, int duration, int width,
			int height, float x, float y) {// Erzeugen von außen verboten
		mContext = context;
		mNextView = view;
		mDuration = duration;
		mHeight = height;
		mWidth = width;
		mX = x;
		mY = y;
		mShowAnim = AnimationUtils.loadAnimation(context, R.anim.toast_show);
		mCancelAnim = AnimationUtils.loadAnimation(context, R.anim.toast_cancel);
		// init must run before prepare or show, since both use mParams and mWindowManager.
		init();
		mShowHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case _SHOW:
					break;
				// Removes the current overlay and stops its timer. With no overlay shown it does
				// nothing, so a second cancel has no effect.
				case _CANCEL:
					if (mView != null) {
						mWindowManager.removeView(mView);
						mView = null;
						handleTimer(false);
					}
					break;
				default:
					break;
				}// end of switch(msg.what)
			}// end of method handleMessage;
		};// end of Handler;
	}// end of MToast();

	/**
	 * 初始化实例
	 */
	private void init() {// 初始化实例
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		mParams = new WindowManager.LayoutParams();
		mParams.format = PixelFormat.TRANSLUCENT; // 支持透明
		// A TYPE_TOAST window that cannot take focus or touches, so input passes to the app
		// underneath; it also keeps the screen on while shown.
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mParams.setTitle("MToast");
		mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		mParams.windowAnimations = R.style.anim_toast;// 动画效果
		// Default size: width is screen width times GOLDEN_RATIO and height is that width times
		// GOLDEN_RATIO, each truncated to int. prepare recomputes the same values when no size is
		// given.
		mParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * Constants.GOLDEN_RATIO);
		mParams.height = (int) (mParams.width * Constants.GOLDEN_RATIO);
		mParams.gravity = Gravity.CENTER;
	}// end of init();

	private static void prepare() {
		// Either dimension set to the sentinel discards both given sizes.
		if (mWidth == SET_NO_WINDOW_SIZE || mHeight == SET_NO_WINDOW_SIZE) {
			mParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * Constants.GOLDEN_RATIO);
			mParams.height = (int) (mParams.width * Constants.GOLDEN_RATIO);
		} else {
			mParams.height = mHeight;
			mParams.width = mWidth;
		}

		// Absolute placement at (x, y) from the top-left needs both coordinates. For example, x =
		// 50 with y = -128 falls to the centred branch with offsets 0.
		if (mX != SET_NO_WINDOW_COORDINATE && mY != SET_NO_WINDOW_COORDINATE) {
			mParams.gravity = Gravity.NO_GRAVITY;
			mParams.x = (int) mX;
			mParams.y = (int) mY;
		} else {
			mParams.gravity = Gravity.CENTER;
			mParams.x = 0;
			mParams.y = 0;
		}
	}// end of prepare();

	/**
	 * 显示Toast
	 */
	public void show() {//开始显示在屏幕上
		// Queued cancels are dropped first so a cancel posted for the old toast cannot arrive
		// after the new one is added and remove it.
		mShowHandler.removeMessages(_CANCEL); // a queued cancel would take the new toast away
		// dispatchMessage runs handleMessage synchronously, so the old view is removed and its
		// timer stopped before the new view is added.
		mShowHandler.dispatchMessage(Message.obtain(mShowHandler, _CANCEL)); // the toast that shows goes now

		if (mNextView == null) {
			Log.w(_TAG, "Has set the toast view yet.");
		} else {
			mView = mNextView;
			prepare();
			// prepare runs before addView so the new size and position take effect.
			mWindowManager.addView(mView, mParams);

			// DURATION_MANUAL (0) starts no timer, and the toast stays until cancel() is called.
			if (mDuration != DURATION_MANUAL)
				handleTimer(true);
		}
	}

	/**
	 * 隐藏Toast
	 */
	public void cancel() {//退出并从窗口管理器中移除
		// Removal is asynchronous and happens when the Handler processes the message, so isShowing
		// can still return true right after this call.
		mShowHandler.sendEmptyMessage(_CANCEL);
	}
	/**
	 * 查看是否处于可视状态
	 * @return boolean
	 */
	public boolean isShowing(){
		return mView!=null;
	}

	private void handleTimer(boolean set) {
		if (set) {
			// A fresh Timer for each show. Its thread only posts _CANCEL and leaves removing the
			// view to the Handler.
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mShowHandler.sendEmptyMessage(_CANCEL);
				}
			}, mDuration);
		} else {// end of if
			// mTimer is null before the first timed show, and manual toasts never set it.
			if (mTimer != null) {// when _CANCEL
				mTimer.cancel();
			}
		}// end of else
	}// end of Timer;
}// end of MToast
