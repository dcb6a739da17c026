/*
 * Shows a bottom-docked chooser that takes a photo or picks one from the system gallery, then
 * turns the chosen image into a downsampled bitmap. The image's file path is read from the media
 * store. Only jpg, jpeg and png paths are accepted, and those are decoded with a sample size aimed
 * at about 480 by 800. The bitmap is saved as a JPEG copy in the cache directory and handed, with
 * that copy's path, to the shared PicSelectStub. The activity finishes after any result and on
 * cancel.
 */
package raldano.freightcarrier.widgets.picselect;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import raldano.freightcarrier.MAct;
import raldano.freightcarrier.R;
import raldano.freightcarrier.widgets.MToast;

import java.io.File;
import java.io.FileOutputStream;

public class APicSelect extends MAct implements View.OnClickListener {
	private View _li_content;
	private Intent mIntent;
	/**
	 * For a camera request this holds the media store entry created before launch, because the
	 * camera branch of doPhoto never reads the returned Intent.
	 */
	private Uri mPhotoUri = null; //相册或拍照uri
	private String mPicPath = null;
	private MToast mMToast = null;
	private static final int PIC_FROM_TAKE = 1;
	private static final int PIC_FROM_PICK = 2;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.act_popup_picselect);
        
        // Full width and content height, docked at the bottom, so the window sits like a sheet
        // over the caller.
        WindowManager.LayoutParams p=getWindow().getAttributes();
        p.height=WindowManager.LayoutParams.WRAP_CONTENT;
        p.width=WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM);
        
        _li_content=findViewById(R.id._li_content);
        
	    mIntent=new Intent();

        // One toast is reused for every message, and each caller sets its picture and text before
        // show.
        mMToast=MToast.makeMToast(this, 0, "", MToast.DURATION_SHORT);
        
		findViewById(R.id._bt_galllery).setOnClickListener(this);
		findViewById(R.id._bt_camera).setOnClickListener(this);
		findViewById(R.id._bt_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id._bt_galllery:				
			mIntent.setAction(Intent.ACTION_PICK);//调用系统相册
			mIntent.setType("image/*");
			startActivityForResult(mIntent, PIC_FROM_PICK);
			break;
		case R.id._bt_camera:
			String SDState = Environment.getExternalStorageState();
			if(SDState.equals(Environment.MEDIA_MOUNTED)){
				mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				// An empty image entry is inserted first so the camera writes its picture there,
				// and its uri is kept for the result.
				mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				//指定照片存储位置为即mPhotoUri
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
				startActivityForResult(mIntent, PIC_FROM_TAKE);
			} else {
				mMToast.setPic(R.drawable.img_alert);
				mMToast.setText("好像您的SDCard出了点问题!");
				mMToast.show();
			}
		break;
		// Cancel and any unknown id both close the chooser.
		case R.id._bt_cancel:
		default:
			finish();
		}
	}
      
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // doPhoto runs only on RESULT_OK, while finish runs either way.
        if (resultCode == RESULT_OK) {
        	doPhoto(requestCode,data);            
        }
        finish();
    }
    
    /**
     * Picks the larger rounded side ratio, for example 1920x1080 against 480x800: width 1920/480
     * rounds to 4 and height 1080/800 rounds to 1, so the result is 4. An image within the target
     * on both sides gets 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中较大的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }
    
    private void doPhoto(int requestCode,Intent data) {
    if (requestCode == PIC_FROM_PICK) {
    	if (data == null) {
            mMToast.setPic(R.drawable.img_alert);
            mMToast.setText("(>=<) 图片呢？图片呢？");
            mMToast.show();
    		return;
    	}
    	mPhotoUri = data.getData();
        if (mPhotoUri == null) {
        	mMToast.setPic(R.drawable.img_alert);
            mMToast.setText("如果排除了手机坏了的可能，我还真不知道这个是几个意思？图片丢了！");
            mMToast.show();
            return;
        }
    }
    // Resolves the uri to a file path through the DATA column; if the query returns null, mPicPath
    // keeps its earlier value.
    String[] projection = { MediaStore.Images.Media.DATA };
    Cursor cursor = getContentResolver().query(mPhotoUri, projection, null,
    	null, null);
    if (cursor != null){
    	int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
    	cursor.moveToFirst();
    	mPicPath = cursor.getString(columnIndex);
    	cursor.close();
    }

	// Only these six exact spellings pass, so ".Jpg" or ".webp" ends in the unsupported-format
	// toast.
	if (mPicPath != null && (mPicPath.endsWith(".jpg")
			|| mPicPath.endsWith(".JPG")
			|| mPicPath.endsWith(".JPEG")
			|| mPicPath.endsWith(".jpeg")
			|| mPicPath.endsWith(".png") 
			|| mPicPath.endsWith(".PNG"))) {
		// get dimensions
	   BitmapFactory.Options options = new BitmapFactory.Options();
	   // This first pass fills only outWidth and outHeight, which calculateInSampleSize needs
	   // before the real decode.
	   options.inJustDecodeBounds = true;
	   BitmapFactory.decodeFile(mPicPath, options); //将图片的长和寬等信息加载到options中去，但是不加载到内存，只返回options
	 
	   // calculate ratio
	   options.inSampleSize = calculateInSampleSize(options, 480, 800);
	 
	   // decode the bitmap
	   options.inJustDecodeBounds = false; //真正解码Bitmap
	   Bitmap bm = BitmapFactory.decodeFile(mPicPath, options);
	   // The downsampled bitmap goes as JPEG, whatever its extension, into a copy: the picked file stays.
	   String copy = new File(getCacheDir(), System.currentTimeMillis() + "_" + new File(mPicPath).getName()).getPath();
	   saveBitmap(bm, copy);
	   // Saving comes first so the path handed over points at the written copy.
	   PicSelectStub.Stub().triggerCallback(copy, bm);
	} else {
		mMToast.setPic(R.drawable.img_alert);
		mMToast.setText("嘿嘿！您这图片格式我们不支持，要不换张？");
		mMToast.show();
	}
	}

	/**
	 * Replaces any file at the path with a JPEG at quality 90; errors are printed and swallowed,
	 * so the caller gets no signal of failure.
	 */
	public void saveBitmap(Bitmap bm, String file) {
		File f = new File(file);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
