/*
 * Uploads one image file plus form fields as a multipart HTTP POST on a new thread and reports the
 * outcome through OnProcessListener.msg. The file goes in a part named "pic", with a content type
 * built from its extension. Each ContentValues entry becomes a UTF-8 text part. The listener is
 * called on that worker thread, not on the caller's thread.
 */
package raldano.freightcarrier.img;

import android.content.ContentValues;

import raldano.freightcarrier.js.JSON;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 上传图片
 */
public class PicUpload {
	/**
	 * msg receives one of these codes as mode. info carries either a message or, on success, the
	 * server's JSON with an added "time" field.
	 */
	public interface OnProcessListener {
        public static final int INIT_URL_ERROR = 0;
        public static final int INIT_INTERNAL_ERROR = 1;
        public static final int INIT_CONNECT_TIMEOUT_ERROR = -1;
        public static final int FILE_NOT_EXIST = 2;
    	public static final int UPLOAD_SUCCESS = 4;
    	public static final int UPLOAD_FAILED = 5;
		public void msg(int mode, String info);
	}

	/**
	 * 开始上传文件的进程
	 * 
	 * @param url
	 *            上传请求的地址
	 * @param params
	 *            随图片一起提交的其他参数
	 * @param path
	 *            要上传的图片文件路径
	 * @param onProcessListener
	 *            上传结果的回调
	 */
	public static void execute(final String url, final ContentValues params,
			final String path, final OnProcessListener onProcessListener) {
		final Thread th = new Thread() {
			public void run() {
				HttpPost post = new HttpPost(url);
				// 设置MultipartEntity
				MultipartEntity reqEntity = new MultipartEntity();
				// 添加图片文件，读取失败时回调错误
				try {
					// The content type is "image/" plus getPicType's result, and the part's file
					// name comes from getFileName.
					InputStreamBody file = new InputStreamBody(
							new FileInputStream(path), "image/"
									+ getPicType(path), getFileName(path));
					// 上传的Name 此处设为"pic"
					reqEntity.addPart("pic", file);
				} catch (IOException e1) {
					e1.printStackTrace();
					onProcessListener
							.msg(OnProcessListener.INIT_INTERNAL_ERROR,
									"在我想要得到这个图片文件的时候，，，出错了 ^_^ ......");
					return;
				}
				// 设置其他参数
				Iterator<String> iterator = params.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = params.getAsString(key);
					StringBody temp;
					try {
						temp = new StringBody(value, Charset.forName("UTF-8"));
						reqEntity.addPart(key, temp);
					} catch (IOException e) {
						onProcessListener
								.msg(OnProcessListener.INIT_INTERNAL_ERROR,
										"哎呀，好像有个参数错误！");
						return;
					}
				}
				// 设置请求参数
				post.setEntity(reqEntity);
				// 发起请求
				try {
					HttpClient httpclient = new DefaultHttpClient();
					long reqTime = System.currentTimeMillis();
					HttpResponse response = httpclient.execute(post);
					// The elapsed time is converted to whole seconds by integer division, e.g.
					// 2500 ms becomes 2.
					reqTime = (System.currentTimeMillis() - reqTime)/1000;
					if (response.getStatusLine().getStatusCode() == 200) {
						// The response body is parsed as JSON, "time" is added as a string, and
						// the result is passed on with UPLOAD_SUCCESS.
						String result = EntityUtils.toString(response
								.getEntity());// 返回的数据
						// 解析数据
						JSON entity = new JSON(result);
						entity.put("time", reqTime+"");
						onProcessListener.msg(OnProcessListener.UPLOAD_SUCCESS,
								entity.toString());
						return;
					} else {
						// For a non-200 status, info carries only the elapsed seconds.
						onProcessListener.msg(OnProcessListener.UPLOAD_FAILED,
								reqTime+"");
					}
					return;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					onProcessListener.msg(OnProcessListener.INIT_INTERNAL_ERROR,
							"@_@ 嘿嘿，我们深表歉意！");
					return;
				} catch (IOException e) {
					e.printStackTrace();
					onProcessListener
							.msg(OnProcessListener.INIT_INTERNAL_ERROR,
							"您的手机现在太“忙”了，请稍后再试试吧！");
					return;
				}
				catch (Throwable e) {
						e.printStackTrace();
						return;
					}
			}
		};
		th.start();
	}

	/**
	 * The match is case-sensitive. Both ".jpg" and ".jpeg" map to "jpeg", and any other ending
	 * returns null.
	 */
	private static String getPicType(String path) {
		if (path.endsWith(".jpg"))
			return "jpeg";
		else if(path.endsWith(".jpeg"))
				return "jpeg";
			else if (path.endsWith(".png"))
				return "png";
			else if (path.endsWith(".bmp"))
				return "bmp";
			else if (path.endsWith(".gif"))
				return "gif";
			else
				return null;
	}

	/**
	 * Keeps everything from the last "/" inclusive, so "a/b/c.jpg" gives "/c.jpg". A path without
	 * a slash is returned whole.
	 */
	private static String getFileName(String pathandname) {
		// xxxxx/xxxxx/a.jpg
		int start = pathandname.lastIndexOf("/");
		if (start != -1) {
			return pathandname.substring(start);
		} else {
			return pathandname;
		}
	}
}
