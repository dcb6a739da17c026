/*
 * Sends an empty-body HTTP POST to a URL and returns the response body in a StringBuilder; the
 * client's connections are shut down after every call.
 */
package raldano.freightcarrier.android.autoUpdate;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateHelper {
	/**
	 * @param url
	 *            是服务器上一个请求地址
	 * @return 响应内容，出错时为null
	 */
	public static StringBuilder post_to_server(String url) {// 访问服务器 得到回应的结果
		HttpClient httpclient = new DefaultHttpClient();

		try {
			HttpPost httppost = new HttpPost(url);
			StringBuilder response = new StringBuilder();
			HttpResponse execute;

			execute = httpclient.execute(httppost);

			if (execute.getEntity() != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(execute.getEntity().getContent()));
				// Lines are appended without separators, so a multi-line body comes back joined
				// into one line; with no entity an empty builder is returned.
				String line = reader.readLine();
				while (line != null) {
					response.append(line);
					line = reader.readLine();
				}
			}
			return response;
		} catch (Exception e) {
			Log.e("msg", e.getMessage());
			// Any failure while sending or reading gives null, so callers must tell null apart
			// from an empty body.
			return null;
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				Log.e("msg", e.getMessage());

			}

		}
	}
}
