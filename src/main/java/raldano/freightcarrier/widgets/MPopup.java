/*
 * Shows popup windows (an edit box, a yes/no prompt, a menu and a list) through one shared
 * PopupWindow held in static fields. Each show helper inflates or takes a content view and hands
 * it, with a size and a position, to getInstance. getInstance stores these and calls prepare,
 * which sets the content and size and anchors the window on the parent view. Click handlers then
 * report the user's choice to a callback supplied by the caller and dismiss the window. Because
 * all state is static, a second popup request replaces the content and placement of the first.
 */
package raldano.freightcarrier.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.R;

/**
 * 自定义风格PopupWindow
 * 
 */
public class MPopup {
	
	/**
	 * Single shared instance. Every helper reassigns it from getInstance, so all popups share one
	 * window and one set of settings.
	 */
	private static MPopup mMPopup = null;
	/**
	 * getInstance compares this Context by reference to decide whether the PopupWindow must be
	 * rebuilt.
	 */
	private static Context mContext = null;
	private static View mLayout = null;
	private static PopupWindow mPopup = null;
	private static View mParent = null;
	private static int mWidth;
	private static int mHeight;
	private static int mGravity = -1;
	private static int mAnimStyle = -1;
	private static float mX;
	private static float mY;
	private static boolean isShowing = false;

	/**
	 * Sentinel meaning no coordinate was given. prepare compares x and y against it to choose an
	 * anchoring gravity, so -128 itself can never be requested as a real offset.
	 */
	public static final float SET_NO_WINDOW_COORDINATE = -128;
	/**
	 * Sentinel for width or height; if either equals it, prepare uses WRAP_CONTENT for both.
	 * Layout constants such as FILL_PARENT (-1) and WRAP_CONTENT (-2) differ from it and pass
	 * through as sizes.
	 */
	public static final int SET_NO_WINDOW_SIZE = -128;
	
	/**
	 * Private, so only getInstance creates it. It stores the arguments in the static fields,
	 * builds the window in init and shows it through prepare.
	 */
	private MPopup(Context context, View parent, View layout, int width,
			int height, float x, float y) {// Erzeugen von außen verboten
		mContext = context;
		mLayout = layout;
		mParent = parent;
		mWidth = width;
		mHeight = height;
		mX = x;
		mY = y;
		init();
		prepare();
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 * @param parent
	 *            一般为setContentView(parent)所得之布局
	 * @param layout
	 * @param width
	 * @param height
	 * @param x
	 * @param y
	 * @return 当前MPopup
	 */
	public static MPopup getInstance(Context context, View parent,
			View layout, int width, int height, float x, float y) {
		// The first call builds the window. A later call with a different Context replaces the
		// PopupWindow with one bound to that Context, while the same Context reuses the existing
		// window.
		if (mMPopup == null) {
			mMPopup = new MPopup(context, parent, layout, width, height, x, y);
		} else if (mContext != context) {// 换了界面：弹窗随新界面重建，不再持有旧界面
			mContext = context;
			mMPopup.init();
		}
		// The arguments overwrite the shared settings on every call, and prepare then shows the
		// window at once, so it appears before any caller reaches show().
		mParent = parent;
		mLayout = layout;
		mWidth = width;
		mHeight = height;
		mX = x;
		mY = y;
		prepare();
		return mMPopup;
	}

	/**
	 * 初始化实例
	 */
	private void init() {// 初始化实例
		// Focusable and outside-touchable, together with a background drawable, so a touch outside
		// the window dismisses it.
		mPopup = new PopupWindow(mContext);
		mPopup.setFocusable(true);// make sure the popup window could be focused
		mPopup.setTouchable(true);
		mPopup.setOutsideTouchable(true);
		mPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	private static void prepare() {
		// Must run after init because it uses mPopup. The content view is replaced on each call.
		mPopup.setContentView(mLayout);
		// If either dimension equals the sentinel, both become WRAP_CONTENT; for example, width
		// 600 with height -128 yields a wrap-content window, not one 600 wide.
		if (mWidth == MPopup.SET_NO_WINDOW_SIZE
				|| mHeight == MPopup.SET_NO_WINDOW_SIZE) {
			mPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			mPopup.setWidth(mWidth);
			mPopup.setHeight(mHeight);
		}
		if (mAnimStyle < 0) {// 设置默认值
			mAnimStyle = R.style.anim_popup;
		}

		// Placement depends on which coordinates are set. With both unset the window is centred;
		// with only y set it is pinned to the top, centred horizontally, y pixels down; with only
		// x set it is pinned to the left, centred vertically, x pixels across; with both set it
		// goes at (x, y) with no gravity. Example: x = -128, y = 200 takes the second branch.
		if (mX == MPopup.SET_NO_WINDOW_COORDINATE
				&& mY == MPopup.SET_NO_WINDOW_COORDINATE) {
			mPopup.showAtLocation(mParent, Gravity.CENTER, 0, 0);
		} else if (mX == MPopup.SET_NO_WINDOW_COORDINATE
				&& mY != MPopup.SET_NO_WINDOW_COORDINATE) {
			mPopup.showAtLocation(mParent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) mY);
		} else if (mX != MPopup.SET_NO_WINDOW_COORDINATE
				&& mY == MPopup.SET_NO_WINDOW_COORDINATE) {
			mPopup.showAtLocation(mParent, Gravity.LEFT | Gravity.CENTER_VERTICAL, (int) mX, 0);
		} else {
			if (mGravity < 0) {
				mGravity = Gravity.NO_GRAVITY;
			}
			// The float coordinates are truncated to int, so 12.9 becomes 12.
			mPopup.showAtLocation(mParent, Gravity.NO_GRAVITY, (int) mX,
					(int) mY);
		}
	}

	/**
	 * 编辑框PopupWindow 需: 图标ID:R.id._iv 标题: R.id._tv 编辑框: R.id._et
	 * 确认：R.id._bt_ok 取消：R.id._bt_cancel
	 * 
	 * @param context
	 * @param parent  一般为setContentView(parent)所得之布局
	 * @param y
	 * @param drawableId
	 * @param title
	 * @param inputType 参见android.text.InputType
	 * @param editTextPopupCallback
	 */
	public static void showEditTextPopup(Context context, View parent,
			float y, int drawableId, String title, int inputType,
			EditTextPopupCallback editTextPopupCallback) {
		// Inflated without a parent, so the root's layout params are not applied; the window size
		// passed to getInstance governs it.
		View view = LayoutInflater.from(context).inflate(R.layout.popup_et,
				null);
		// Full width, content height, centred horizontally and placed y pixels from the top, since
		// x is the sentinel.
		mMPopup = MPopup.getInstance(context, parent, view,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				MPopup.SET_NO_WINDOW_COORDINATE, y);
		ImageView iv = null;
		TextView tv = null;

		// A drawableId of -1 means no icon and a null title means no title; in those cases the
		// inflated icon and title views are left untouched.
		if (drawableId != -1) {
			iv = (ImageView) view.findViewById(R.id._iv);
			iv.setImageResource(drawableId);
		}

		if (title != null) {
			tv = (TextView) view.findViewById(R.id._tv);
			tv.setText(title);
		}

		final EditText et = (EditText) view.findViewById(R.id._et);
		et.setInputType(inputType);

		// OK passes the raw text, which may be empty, to the callback before dismissing, so the
		// callback runs while the window is still shown.
		view.findViewById(R.id._bt_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String info = et.getText().toString();
						editTextPopupCallback.onTextInputed(info);
						mMPopup.cancel();
					}
				});

		view.findViewById(R.id._bt_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel dismisses without calling the callback.
						mMPopup.cancel();
					}
				});
	}

	/**
	 * 是或否popup
	 * 
	 * @param context
	 * @param parent  一般为setContentView(parent)所得之布局
	 * @param drawableId
	 * @param title
	 * @param onYesNoClickListener
	 */
	public static void showYesNoPopup(Context context, View parent,
			int drawableId, String title,
			final OnYesNoClickListener onYesNoClickListener) {
		// Width is the full screen width in pixels and height is that width times
		// Constants.GOLDEN_RATIO, truncated. Both coordinates are the sentinel, so the window is
		// centred.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;

		int height = (int) (width * Constants.GOLDEN_RATIO);

		View view = LayoutInflater.from(context).inflate(R.layout.popup_yesno,
				null);
		ImageView iv = null;
		TextView tv = null;
		View bt_yes = null, bt_no = null;

		if (drawableId != -1) {
			iv = (ImageView) view.findViewById(R.id._iv);
			iv.setImageResource(drawableId);
		}

		if (title != null) {
			tv = (TextView) view.findViewById(R.id._tv);
			tv.setText(title);
		}
		// Icon and title are set before getInstance because prepare shows the window immediately;
		// show() afterwards only calls update().
		mMPopup = MPopup.getInstance(context, parent, view, width, height,
				SET_NO_WINDOW_COORDINATE, SET_NO_WINDOW_COORDINATE);

		bt_yes = view.findViewById(R.id._bt_yes);
		bt_no = view.findViewById(R.id._bt_no);

		bt_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons report through the same method, with true for yes and false for no,
				// and then dismiss.
				onYesNoClickListener.onYesClicked(true);
				if (mMPopup != null)
					mMPopup.cancel();
			}
		});

		bt_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onYesNoClickListener.onYesClicked(false);
				if (mMPopup != null)
					mMPopup.cancel();
			}
		});
		mMPopup.show();
	}

	/**
	 * 菜单popup
	 * 
	 * @param context
	 * @param parent  一般为setContentView(parent)所得之布局
	 * @param view
	 * @param width
	 * @param height
	 * @param x
	 * @param y
	 * @param onMenuItemClickListener
	 */
	public static void showMenuPopup(Context context, View parent, View view,
			int width, int height, float x, float y,
			final OnMenuItemClickListener onMenuItemClickListener) {
		// The view must be a ViewGroup, or the casts below throw ClassCastException.
		mMPopup = MPopup.getInstance(context, parent, view, width, height, x, y);

		int childrenCount = ((ViewGroup) view).getChildCount();

		// Each direct child becomes a menu item and its index among the children is the position
		// reported. Views nested deeper get no handler.
		for (int i = 0; i < childrenCount; i++) {
			View v = ((ViewGroup) view).getChildAt(i);
			v.setOnClickListener(new OnMenuItemClickCallback(v, i,
					onMenuItemClickListener));
		}

		mMPopup.show();
	}

	/**
	 * Click handler for one menu item. It dismisses the window first and then reports, so the
	 * listener runs with the window already closed.
	 */
	private static class OnMenuItemClickCallback implements OnClickListener {
		View mView = null;
		int mPosition = -1;
		OnMenuItemClickListener mOnMenuItemClickListener = null;

		public OnMenuItemClickCallback(View view, int position,
				OnMenuItemClickListener onMenuItemClickListener) {
			mView = view;
			mPosition = position;
			mOnMenuItemClickListener = onMenuItemClickListener;
		}

		@Override
		public void onClick(View v) {
			mMPopup.cancel();
			// id is the clicked view's resource id (View.NO_ID if it has none) and position is its
			// child index.
			mOnMenuItemClickListener.onMenuItemClicked(v, v.getId(), mPosition);
		}
	}

	public interface OnMenuItemClickListener {
		public void onMenuItemClicked(View v, int id, int position);
	}

	/**
	 * 是或否
	 * 
	 */
	public interface OnYesNoClickListener {
		public void onYesClicked(boolean yes);
	}

	/**
	 * 日期时间选择
	 * 
	 */
	public interface DatePickerCallback {
		public void onDatePicked(int year, int monthOfYear, int dayOfMonth);

		public void onTimePicked(int hourOfDay, int minute);
	}

	/**
	 * 编辑框回调
	 * 
	 */
	public interface EditTextPopupCallback {
		/**
		 * 编辑框输入内容回调
		 * 
		 * @param info
		 */
		public void onTextInputed(String info);
	}

	/**
	 * 列表回调
	 * 
	 */
	public interface AdapterViewCallback {
		/**
		 * 获取用于设置项目点击监听的AdapterView
		 * 
		 * @return
		 */
		public AdapterView getAdapterView();

		/**
		 * 项目点击回调
		 * @param view
		 * @param position
		 */
		public void onItemClicked(View view, int position);
	}

	/**
	 * 列表popup
	 * 
	 * @param context
	 * @param parent  一般为setContentView(parent)所得之布局
	 * @param view  AdapterView
	 * @param width 
	 * @param height
	 * @param x
	 * @param y
	 * @param adapterViewCallback 用于设置项目点击监听
	 */
	public static void showAdapterViewPopup(Context context, View parent,
			View view, int width, int height, float x, float y,
			final AdapterViewCallback adapterViewCallback) {

		mMPopup = MPopup.getInstance(context, parent, view, width, height, x, y);
		// The listener goes on whatever AdapterView the callback returns, which need not be the
		// content view. The item is reported before the window is dismissed.
		adapterViewCallback.getAdapterView().setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						adapterViewCallback.onItemClicked(view, position);
						mMPopup.cancel();
					}
				});

		mMPopup.show();
	}

	/**
	 * show popup
	 */
	public void show() {
		// update() only reapplies the current window's settings; prepare already showed the window
		// during getInstance.
		mPopup.update();
	}

	/**
	 * cancel popup
	 */
	public void cancel() {
		// Dismisses the shared window, whichever popup last used it.
		mPopup.dismiss();
	}
}
