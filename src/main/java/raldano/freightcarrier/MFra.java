/*
 * Base fragment that sends JSON requests through a shared Volley queue and loads images with
 * Universal Image Loader, reporting each outcome through RequestCallback. A JSON request can show
 * a manually dismissed MToast before it is queued. The success and error listeners both close that
 * toast again, and handleRequestError maps errors to the callback's error codes. onCreate computes
 * the toast size into static fields, so every instance shares the size last computed. The stop and
 * destroy callbacks cancel any toast still showing, and onResume cancels it once after a new view
 * is created.
 */
package raldano.freightcarrier;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import raldano.freightcarrier.img.BitmapCache;
import raldano.freightcarrier.net.SingletonRequestQueue;
import raldano.freightcarrier.sundry.EncUtil;
import raldano.freightcarrier.widgets.MToast;

import org.json.JSONObject;

public class MFra extends Fragment{
	/**
	 * Initial timeout in milliseconds for each JSON request; the retry policy in _jsonRequest uses
	 * it.
	 */
	private final int REQUEST_TIMEOUT_LIMIT = 10000;
	/**
	 * Last toast created by _showOperationWaitToast; it is null until then, so every cancel path
	 * checks it first.
	 */
	private MToast mMToast;
	/**
	 * Obtained lazily on the first _jsonRequest call and kept for later requests.
	 */
	RequestQueue mRequestQueue;
	RequestCallback mRequestCallback;

	BitmapCache mBitmapCache;
	private static View mOperationWaitToastView;
	private static View mFraViewLoadingToastView;
	/**
	 * Static, so every instance shares the size last computed in onCreate.
	 */
	private static int mToastWidth, mToastHeight;
	/**
	 * Static flag shared by all instances: it is set while a view is being created and cleared in
	 * onResume, where the toast is cancelled once.
	 */
	private static boolean mFraViewLoading = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width is the screen width scaled twice by GOLDEN_RATIO, and height is that width scaled
		// once more, so the toast keeps the same proportions on every screen.
		mToastWidth = (int) (getResources().getDisplayMetrics().widthPixels * Constants.GOLDEN_RATIO * Constants.GOLDEN_RATIO);
		mToastHeight = (int) (mToastWidth * Constants.GOLDEN_RATIO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// Marks that a view is being built, so the next onResume knows to cancel the toast.
		if (!mFraViewLoading) {
			mFraViewLoading = true;
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs once per view creation because the flag is cleared here; a later resume without a
		// new onCreateView leaves any toast alone.
		if (mFraViewLoading) {
			if (mMToast != null)
				mMToast.cancel();
			mFraViewLoading = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mMToast != null && mMToast.isShowing())
			mMToast.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMToast != null && mMToast.isShowing())
			mMToast.cancel();
	}

	/**
	 * Replaces mMToast with a new instance from MToast.getInstance, so later cancel calls close
	 * this one; it stays up until _cancelOperationWaitToast or a lifecycle method cancels it.
	 */
	public void _showOperationWaitToast() {
		mMToast = MToast.getInstance(getActivity(), mOperationWaitToastView, MToast.DURATION_MANUAL, mToastWidth, mToastHeight);
		mMToast.show();
	}

	public void _cancelOperationWaitToast() {
		if (mMToast != null && mMToast.isShowing())
			mMToast.cancel();
	}

	/**
	 * Result interface for both request methods: onRequestSuccess receives a JSONObject from
	 * _jsonRequest or a Bitmap from _imgRequest, and onRequestFailed receives one of the ERROR_
	 * codes with a message.
	 */
	public interface RequestCallback {
		int ERROR_TIMEOUT = 0;
		int ERROR_PARSERESPONSE = 1;
		int ERROR_NOCONNECTION = 2;
		int ERROR_SERVER = 3;
		int ERROR_OTHER = 4;
		void onRequestSuccess(Object obj);
		void onRequestFailed(int errorType, String errorString);
	}

	public void _imgRequest(String url, Object tag, final boolean needWaitToast, ImageView iv, final RequestCallback requestCallback) {
		// The url argument arrives Base64-encoded and relative; after decoding it is appended to
		// Constants.HOST to form the address given to the image loader.
		url = EncUtil.decodeBase64(url);
		ImageLoader.getInstance().displayImage(Constants.HOST+url, iv, new DisplayImageOptions.Builder().build(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Every image load failure is reported as ERROR_SERVER, with the loader's
				// FailReason text as the message.
				if (requestCallback != null)
					requestCallback.onRequestFailed(RequestCallback.ERROR_SERVER, failReason.toString());
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (requestCallback != null) {
					requestCallback.onRequestSuccess(loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
			}
		});

	}

	public void _jsonRequest(int method, String url, JSONObject data, Object tag, final boolean needWaitToast, final RequestCallback requestCallback) {
		// The queue is created from the activity on first use, so the fragment must be attached
		// when it makes its first request.
		if (mRequestQueue == null)
			mRequestQueue = SingletonRequestQueue.getInstance(getActivity());
		JsonObjectRequest mJoRequest = new JsonObjectRequest(
				method,
				url,
				data,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (requestCallback != null) {
							requestCallback.onRequestSuccess(jsonObject);
						}
						if (needWaitToast)
							_cancelOperationWaitToast();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// The toast is closed before the error is mapped, so it goes away even
						// when handleRequestError reports nothing.
						volleyError.printStackTrace();
						if (needWaitToast)
							_cancelOperationWaitToast();
						handleRequestError(volleyError, requestCallback);
					}
		});
		// One retry is allowed, and Volley's DefaultRetryPolicy adds timeout × multiplier to the
		// timeout on each retry. So the first attempt waits up to 10000 ms and the retry up to
		// 20000 ms.
		mJoRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_LIMIT, 1, 1.0f));
		// The tag lets callers cancel matching pending requests with RequestQueue.cancelAll(tag).
		mJoRequest.setTag(tag);
		// The toast is shown before the request is queued, so the listeners that cancel it find it
		// already set.
		if (needWaitToast)
			_showOperationWaitToast();

		mRequestQueue.add(mJoRequest);
	}

	private void handleRequestError(VolleyError error, RequestCallback requestCallback) {
		// Nothing is reported when there is no callback or the fragment is detached; getString
		// needs an attached fragment and would throw otherwise.
		if (requestCallback != null && isAdded()) {
			String tip;
			if (error instanceof TimeoutError) {
				tip = getString(R.string.requesterror_timeout);
				requestCallback.onRequestFailed(RequestCallback.ERROR_TIMEOUT, tip);
			} else if (error instanceof ParseError) {
				tip = getString(R.string.requesterror_pasererror);
				requestCallback.onRequestFailed(RequestCallback.ERROR_PARSERESPONSE, tip);
			} else if (error instanceof NoConnectionError) {
				tip = getString(R.string.requesterror_noconnection);
				requestCallback.onRequestFailed(RequestCallback.ERROR_NOCONNECTION, tip);
			} else if (error instanceof ServerError) {
				tip = getString(R.string.requesterror_servererror);
				requestCallback.onRequestFailed(RequestCallback.ERROR_SERVER, tip);
			} else if (error instanceof AuthFailureError || error instanceof NetworkError) {
				tip = getString(R.string.requesterror_servererror);
				requestCallback.onRequestFailed(RequestCallback.ERROR_OTHER, tip);
			} else {
				// Any other error passes Volley's own message, which may be null.
				requestCallback.onRequestFailed(RequestCallback.ERROR_OTHER, error.getMessage());
			}
		}
	}
}
