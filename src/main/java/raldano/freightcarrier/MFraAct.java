/*
 * Base activity that shows and cancels MToast overlays around lifecycle changes: one when the
 * activity restarts, one for a running operation and one before closing. onCreate computes the
 * toast size, and the flags are static, so all instances of this class share them. onRestart sets
 * mActSwitchBack, and onResume clears it and cancels whatever toast is showing.
 */
package raldano.freightcarrier;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import raldano.freightcarrier.widgets.MToast;

//MFragmentActivity
public class MFraAct extends FragmentActivity{
	private MToast mMToast;
	private static boolean mViewLoading;
	private static View mOperationWaitToastView, mActDestroyToastView, mActResumeToastView;
	private static int mToastWidth, mToastHeight;
	private static boolean mActSwitchBack = false;

	private static boolean mOperationWait = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToastWidth = (int) (getResources().getDisplayMetrics().widthPixels * Constants.GOLDEN_RATIO * Constants.GOLDEN_RATIO);
		mToastHeight = (int) (mToastWidth * Constants.GOLDEN_RATIO);

		mViewLoading = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// The static flag keeps a second restart before onResume from showing another toast.
		if (!mActSwitchBack) {
			mMToast = MToast.getInstance(this, mActResumeToastView, MToast.DURATION_MANUAL, mToastWidth, mToastHeight);
			mMToast.show();
			mActSwitchBack = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mViewLoading)
			mViewLoading = false;

		if (mActSwitchBack)
			mActSwitchBack = false;

		if (mMToast != null && mMToast.isShowing())
			mMToast.cancel();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a toast opened by _showOperationWaitToast is cancelled on stop; the restart toast
		// is left for onResume to close.
		if (mOperationWait) {
			if (mMToast != null && mMToast.isShowing())
				mMToast.cancel();
			mOperationWait = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMToast != null && mMToast.isShowing())
			mMToast.cancel();
	}

	public void _showActDestroyToast() {
		mMToast = MToast.getInstance(this, mActDestroyToastView, MToast.DURATION_MANUAL, mToastWidth, mToastHeight);
		mMToast.show();
	}

	public void _showOperationWaitToast() {
		mMToast = MToast.getInstance(this, mOperationWaitToastView, MToast.DURATION_MANUAL, mToastWidth, mToastHeight);
		mMToast.show();

		mOperationWait = true;
	}

	/**
	 * Clears mOperationWait so the next onStop does not try to cancel this toast again.
	 */
	public void _cancelOperationWaitToast() {
		mMToast.cancel();
		mOperationWait = false;
	}
}
