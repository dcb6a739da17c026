/*
 * Base activity that gives screens two request helpers, both reporting through one
 * RequestCallback. _imgRequest loads an image from Constants.HOST plus a Base64-decoded path into
 * an ImageView. _jsonRequest puts a Volley JSON request on a shared queue fetched on first use.
 * When needWaitToast is set, the wait toast is shown before the request is queued and cancelled in
 * both listeners before the callback runs. Volley errors are sorted by class into the callback's
 * error codes and localized messages.
 */
package raldano.freightcarrier;

import android.graphics.Bitmap;
import android.view.View;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import raldano.freightcarrier.net.SingletonRequestQueue;
import raldano.freightcarrier.sundry.EncUtil;

import org.json.JSONObject;

//MActivity: the screens' base, with the requests MFra has for fragments
public class MAct extends MFraAct {
	/**
	 * Per-attempt timeout in milliseconds. With one retry and a backoff multiplier of 1.0, Volley
	 * gives the first attempt 10 s and the retry 10000 + 10000 × 1.0 = 20 s.
	 */
	private final int REQUEST_TIMEOUT_LIMIT = 10000;
	/**
	 * Null until the first _jsonRequest, which fills it from SingletonRequestQueue.
	 */
	RequestQueue mRequestQueue;

	/**
	 * Declares nothing of its own, so any MAct.RequestCallback is an MFra.RequestCallback, and the
	 * ERROR_ codes used here are inherited from that interface.
	 */
	public interface RequestCallback extends MFra.RequestCallback {
	}

	public void _imgRequest(String url, Object tag, final boolean needWaitToast, ImageView iv, final RequestCallback requestCallback) {
		// EncUtil.decodeBase64 gives "" for a null, empty or invalid path, and then the loader is
		// asked for Constants.HOST alone.
		url = EncUtil.decodeBase64(url);
		// Default display options. Failure is reported as ERROR_SERVER with the FailReason's text,
		// and success hands the loaded Bitmap to the callback.
		ImageLoader.getInstance().displayImage(Constants.HOST + url, iv, new DisplayImageOptions.Builder().build(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The callback is optional, so a null one just leaves the image shown in the view.
				if (requestCallback != null)
					requestCallback.onRequestFailed(RequestCallback.ERROR_SERVER, failReason.toString());
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (requestCallback != null)
					requestCallback.onRequestSuccess(loadedImage);
			}
		});
	}

	// may be called from a worker thread: Volley delivers the reply on the main thread
	public void _jsonRequest(int method, String url, JSONObject data, Object tag, final boolean needWaitToast, final RequestCallback requestCallback) {
		// The queue is fetched lazily, so a screen that never sends a JSON request never asks for
		// it.
		if (mRequestQueue == null)
			mRequestQueue = SingletonRequestQueue.getInstance(this);
		JsonObjectRequest mJoRequest = new JsonObjectRequest(method, url, data,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// The toast is dismissed before the callback runs, so it is gone whatever
						// the callback does next.
						if (needWaitToast)
							_cancelOperationWaitToast();
						if (requestCallback != null)
							requestCallback.onRequestSuccess(jsonObject);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						if (needWaitToast)
							_cancelOperationWaitToast();
						// The toast is closed first and then the error is mapped, matching the
						// order of the success path.
						handleRequestError(volleyError, requestCallback);
					}
				});
		// Uses the timeout above, with one retry and no growth factor beyond 1.0.
		mJoRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_LIMIT, 1, 1.0f));
		// The tag lets the queue cancel this request together with the others that share the tag.
		mJoRequest.setTag(tag);
		// Shown before the request is queued, so a quick reply can never cancel it before it
		// appears.
		if (needWaitToast)
			_showOperationWaitToast();
		mRequestQueue.add(mJoRequest);
	}

	/**
	 * The order of the checks matters because NoConnectionError extends Volley's NetworkError.
	 * Tested later, it would fall into the AuthFailureError/NetworkError branch and come out as
	 * ERROR_OTHER instead of ERROR_NOCONNECTION. The last branch uses String.valueOf, so an error
	 * with no message is reported as the text "null".
	 */
	private void handleRequestError(VolleyError error, RequestCallback requestCallback) {
		if (requestCallback == null)
			return;
		if (error instanceof TimeoutError)
			requestCallback.onRequestFailed(RequestCallback.ERROR_TIMEOUT, getString(R.string.requesterror_timeout));
		else if (error instanceof ParseError)
			requestCallback.onRequestFailed(RequestCallback.ERROR_PARSERESPONSE, getString(R.string.requesterror_pasererror));
		else if (error instanceof NoConnectionError)
			requestCallback.onRequestFailed(RequestCallback.ERROR_NOCONNECTION, getString(R.string.requesterror_noconnection));
		else if (error instanceof ServerError)
			requestCallback.onRequestFailed(RequestCallback.ERROR_SERVER, getString(R.string.requesterror_servererror));
		else if (error instanceof AuthFailureError || error instanceof NetworkError)
			requestCallback.onRequestFailed(RequestCallback.ERROR_OTHER, getString(R.string.requesterror_servererror));
		else
			requestCallback.onRequestFailed(RequestCallback.ERROR_OTHER, String.valueOf(error.getMessage()));
	}
}
