/*
 * Broadcast receiver that takes an order id, fetches that order from the server and opens the
 * order check screen with its details. onReceive builds a GET URL with the id as the bidId query
 * value and passes it to _jsonRequest. That method queues a Volley JSON request on a shared queue
 * and sends the reply to a RequestCallback. On success with state "0", the bidDetail part is
 * passed to AOrderCheck as a string extra. Failures go through handleRequestError, which turns the
 * Volley error type into an error code and a message.
 */
package raldano.freightcarrier.android.receiver;

import raldano.freightcarrier.Constants;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import raldano.freightcarrier.android.AOrderCheck;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.net.SingletonRequestQueue;

import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {
	/**
	 * Initial timeout in milliseconds for each request.
	 */
	private final int REQUEST_TIMEOUT_LIMIT = 10000;
	RequestQueue mRequestQueue;
	JSON mBidData;

	@Override
	public void onReceive(final Context context, Intent intent) {
		String orderId = intent.getStringExtra("orderId");
		String url = Constants._GETORDERBYID;
		// Uri.encode stops characters in the id from breaking the query string.
		String params = "?bidId=" + Uri.encode(orderId);
		_jsonRequest(context, Request.Method.GET, url + params, null,
				"getOrder", true, new RequestCallback() {

					@Override
					public void onRequestSuccess(Object result) {
						JSONObject j = (JSONObject) result;
						JSON jData = new JSON(j);
						// Only state "0" opens the screen; any other state is dropped without
						// notice.
						if (jData.getString("state").equals("0")) {
							mBidData = new JSON(jData.getString("bidDetail"));
							Log.i("success 11111",
									mBidData.getString("bidId")
											+ "&&&&&&&&&&&&&&&&&&&");

							Intent intentReceiver = new Intent();
							intentReceiver.setClass(
									context.getApplicationContext(),
									AOrderCheck.class);
							intentReceiver.putExtra("data", mBidData.toString());
							// Needed because the activity is started from a receiver's context,
							// not from an activity.
							intentReceiver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intentReceiver);
						} 
					}

					@Override
					public void onRequestFailed(int errorCode, String msg) {
						Log.i("获取订单信息失败","************************^^^^^^^&&&&&&&&&&&&&&&&&&&");
					}
				});

	}

	public void _jsonRequest(Context context, int method, String url,
			JSONObject params, Object tag, boolean needWaitToast,
			final RequestCallback requestCallback) {

		// The queue is fetched on first use and kept in the field for later calls on this receiver
		// instance.
		if (mRequestQueue == null) {
			mRequestQueue = SingletonRequestQueue.getInstance(context);
		}

		JsonObjectRequest jsonRequest = new JsonObjectRequest(method, url,
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (requestCallback != null) {
							requestCallback.onRequestSuccess(jsonObject);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						handleRequestError(volleyError, requestCallback);
					}
				});

		// One retry with backoff multiplier 1: the first try waits 10000 ms and the retry waits
		// 20000 ms before the error listener fires.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
				REQUEST_TIMEOUT_LIMIT, 1, 1));
		// The tag lets all requests with the same tag be cancelled together through the queue.
		jsonRequest.setTag(tag);

		mRequestQueue.add(jsonRequest);
	}

	private void handleRequestError(VolleyError error,
			RequestCallback requestCallback) {

		// With no callback the error is only printed by the error listener.
		if (requestCallback != null) {
			String msg = "";

			// Order matters: in Volley NoConnectionError is a NetworkError, so it must be tested
			// before the NetworkError branch, or it would be reported as ERROR_OTHER.
			if (error instanceof TimeoutError) {
				msg = "网络拥堵，稍候重试";
				requestCallback.onRequestFailed(
						RequestCallback.ERROR_TIMEOUT, msg);
			} else if (error instanceof ParseError) {
				msg = "服务器信息返回错误";
				requestCallback.onRequestFailed(
						RequestCallback.ERROR_PARSERESPONSE, msg);
			} else if (error instanceof NoConnectionError) {
				msg = "网络不可用";
				requestCallback.onRequestFailed(
						RequestCallback.ERROR_NOCONNECTION, msg);
			} else if (error instanceof ServerError) {
				msg = "请求参数错误";
				requestCallback.onRequestFailed(RequestCallback.ERROR_SERVER,
						msg);
			} else if (error instanceof AuthFailureError
					|| error instanceof NetworkError) {
				msg = "其他未知错误";
				requestCallback.onRequestFailed(
						RequestCallback.ERROR_OTHER, msg);
			} else {
				// Any other error type passes Volley's own message, which may be null.
				requestCallback.onRequestFailed(RequestCallback.ERROR_OTHER,
						error.getMessage());
			}

		}
	}

	/**
	 * Codes 0 to 4 are given to onRequestFailed; onRequestSuccess receives the parsed JSONObject.
	 */
	protected interface RequestCallback {
		int ERROR_TIMEOUT = 0;
		int ERROR_PARSERESPONSE = 1;
		int ERROR_NOCONNECTION = 2;
		int ERROR_SERVER = 3;
		int ERROR_OTHER = 4;

		public void onRequestSuccess(Object result);

		public void onRequestFailed(int errorCode, String msg);
	}
}
