/*
 * Downloads one or two images over HTTP GET on an AsyncTask worker thread and decodes each one
 * into a Bitmap. doInBackground gets each URL's bytes from getImage, which reads the whole
 * response body through readStream, and then decodes them. The bitmaps come back in the same order
 * as the parameters.
 */
package raldano.freightcarrier.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetNetWorkImage extends AsyncTask<String, String, Bitmap[]>{
	Bitmap fBitmap = null;
	Bitmap bBitmap = null;

	@Override
	protected Bitmap[] doInBackground(String... params) {
		try {
			// 请求访问的网络地址，通过HttpURLConnection方式进行访问
			int length = params.length;
			// Two URLs give a two-element array {first, second}, and one URL gives a single
			// element. Any other count only logs and falls through to return null.
			if( length == 2){
				byte[] fdata = getImage(params[0]);
				fBitmap = BitmapFactory.decodeByteArray(fdata, 0, fdata.length);
				
				byte[] bdata = getImage(params[1]);
				bBitmap = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
				return new Bitmap[]{fBitmap, bBitmap};
			}else if(length == 1){
				byte[] fdata = getImage(params[0]);
				fBitmap = BitmapFactory.decodeByteArray(fdata, 0, fdata.length);
				
				return new Bitmap[]{fBitmap};
			}else
				Log.i("image", "ttt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public byte[] getImage(String path) throws Exception{
		byte[] data = null;
		URL url = new URL(path);
		HttpURLConnection httpURLconnection = (HttpURLConnection) url
		.openConnection();
		httpURLconnection.setRequestMethod("GET");
		// The read timeout is 6*1000 = 6000 ms, and no connect timeout is set here.
		httpURLconnection.setReadTimeout(6*1000);
		//网络状态
		if (httpURLconnection.getResponseCode() == 200) {
			InputStream in = httpURLconnection.getInputStream();
			byte[] streamData = readStream(in);
			in.close();
			return streamData;
		}
		return data;
	}
	
	public byte[] readStream(InputStream in) throws Exception{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
		byte[] buffer = new byte[1024];  
		int len = 0;  
		// Copies the stream in 1024-byte chunks until read returns -1 at end of stream, then
		// closes the input stream itself.
		while((len = in.read(buffer)) != -1){  
			outputStream.write(buffer, 0, len);  
		}  
		outputStream.close();  
		in.close();  
		return outputStream.toByteArray();
	}

}
