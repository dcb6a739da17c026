/*
 * Sends one HTTP request and reads its body as UTF-8 text. The constructor only stores the URL,
 * parameters and method. hasResponse performs the request on each call, so extractResponse must
 * follow a hasResponse call that returned true. GET adds the parameter string to the URL, and POST
 * sends it as an application/json body. Every Request shares one lazily built, pooled HttpClient.
 */
package raldano.freightcarrier.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Request {

	private String mURL = null;
	private String mRequestParams = null;
	private int mrequestMethod = 0;

	private HttpPost mhttpPost = null;
	private HttpGet mhttpGet = null;
	private HttpResponse mhttpResponse = null;

	private static final String CHARSET = "utf-8";
	private static final String CONTENT_TYPE = "application/json";

	public Request(String URL, String requestParams, int requestMethod) {
		this.mURL = URL;
		this.mrequestMethod = requestMethod;
		this.mRequestParams = requestParams;
	}

	public boolean hasResponse() {

		// Every method value other than GET, including unknown values, is sent as POST.
		if (mrequestMethod == Method.GET) {
			doGet();
		} else {
			doPost();
		}

		if (mhttpResponse == null) {
			System.err.println("HttpResponse null pointer, "
					+ "please check request params and body data.");
			return false;
		}

		return true;
	}

	/**
	 * Built on the first getHttpClient call and reused after that; ThreadSafeClientConnManager
	 * lets the one client serve several threads.
	 */
	private static class MyHttpClient {

		private static HttpClient mhttpClient = null;

		private static void initHttpClient() {
			if (mhttpClient == null) {
				// 设置客户端参数
				HttpParams params = new BasicHttpParams();
				// 设置http协议版本
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				// 设置字符集
				HttpProtocolParams.setContentCharset(params, CHARSET);
				HttpProtocolParams.setHttpElementCharset(params, CHARSET);
				// 设置使用Expect-continue 握手
				HttpProtocolParams.setUseExpectContinue(params, true);
				// 设置从ConnectionManager管理的连接池中取出连接的超时时间
				ConnManagerParams.setTimeout(params, 1000);
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(params, 2000);
				// The timeouts are in milliseconds: 1 s to get a pooled connection, 2 s to connect
				// and 4 s of silence while reading.
				HttpConnectionParams.setSoTimeout(params, 4000);

				// 客户端注册一些协议，用来和不同的host建立连接
				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schReg.register(new Scheme("https", SSLSocketFactory
						.getSocketFactory(), 443));
				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
						params, schReg);
				mhttpClient = new DefaultHttpClient(conMgr, params);
			}
		}

		public static HttpClient getHttpClient() {
			initHttpClient();
			return mhttpClient;
		}
	}

	private void doGet() {
		try {
			// The parameter string is joined to the URL unchanged, so it must already carry any
			// "?" and be encoded.
			mhttpGet = new HttpGet(mURL + mRequestParams);
			// If execute throws, the trace is printed and mhttpResponse keeps its earlier value.
			mhttpResponse = MyHttpClient.getHttpClient().execute(mhttpGet);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doPost() {
		try {

			mhttpPost = new HttpPost(mURL);
			HttpParams httpParams = mhttpPost.getParams();
			httpParams.setParameter("charset", CHARSET);
			httpParams.setParameter("contenttype", CONTENT_TYPE);
			mhttpPost.setParams(httpParams);
			StringEntity entity = new StringEntity(mRequestParams, "UTF-8");
			entity.setContentType(CONTENT_TYPE);
			mhttpPost.setEntity(entity);
			mhttpResponse = MyHttpClient.getHttpClient().execute(mhttpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String extractResponse() {
		StringBuilder sb = new StringBuilder("");

		try (BufferedReader buffer = new BufferedReader(new InputStreamReader(
					mhttpResponse.getEntity().getContent(), CHARSET))) {
			String temp;
			// readLine drops line endings, so a multi-line body comes back as one line. After a
			// read error, whatever was read so far is returned.
			while ((temp = buffer.readLine()) != null) {
				sb.append(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	public static final class Method {
		public static int POST = 0;
		public static int GET = 1;
	}
}
