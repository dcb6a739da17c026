/*
 * Keeps one Volley RequestQueue for the process, created on the first getInstance call. The
 * private constructor only fills the static field, and the object it builds is discarded.
 */
package raldano.freightcarrier.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class SingletonRequestQueue {

	private static RequestQueue requestQueue = null;


	private SingletonRequestQueue(Context context) {

		requestQueue = Volley.newRequestQueue(context);
	}

	public static RequestQueue getInstance(Context context) {

		if (requestQueue == null) {

			new SingletonRequestQueue(context.getApplicationContext());
		}

		return requestQueue;
	}

}
