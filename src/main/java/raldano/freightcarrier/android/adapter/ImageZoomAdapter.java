/*
 * Gallery adapter that repeats a fixed set of bitmaps without end, each scaled to the full display
 * height with its width chosen to keep the picture's aspect ratio. The constructor reads the
 * display height and copies the bitmaps. getItem and getView map any position onto that copy by
 * modulo.
 */
package raldano.freightcarrier.android.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import raldano.freightcarrier.android.R;

public class ImageZoomAdapter extends BaseAdapter{
    Bitmap[] mImages = null;
    private Context context = null;
    private static final int IMAGE_PX_HEIGHT = 300;
    int galleryItemBackground;
    /**
     * Starts at 300, but the constructor always replaces it with the display height.
     */
    int height = IMAGE_PX_HEIGHT;

    /**
	 * @param c
	 * @param bitmaps
	 */
	public ImageZoomAdapter(Context c, Bitmap[] bitmaps) {
		this.context = c; // 得到使用本Adapter的GalleryView的实例
		WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);    
		// Read once at construction, so a later rotation does not change the item height.
		height = wm.getDefaultDisplay().getHeight();
		int count = bitmaps.length;
        mImages = new Bitmap[count];
        System.arraycopy(bitmaps, 0, mImages, 0, count);
        TypedArray typedArray = c.obtainStyledAttributes(R.styleable.gallery);
        galleryItemBackground = typedArray.getResourceId(0, 0);
        typedArray.recycle();
	}

	/**
     * 获得图片资源的count值
     * @return 返回Integer.MAX_VALUE 以达到无限循环
     */
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
    /**
     * 获得position对应的图片
     *
     * @param position 在设置图片资源时为其指定的索引值
     * @return
     */
    @Override
    public Object getItem(int position) {
    	  // Example: with 2 bitmaps, position 9 maps to index 1; an empty array makes the modulo
    	  // throw.
    	  return mImages[position % mImages.length];
    }
    /**
     * 获得position对应图片的ID值
     *
     * @param position 该图片的索引值
     * @return 返回索引值
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView = new ImageView(context); // 创建一个ImageView
        imageView.setImageBitmap(mImages[position % mImages.length]);   
        // The intrinsic sizes of the drawable just set are read as floats so that the ratio below
        // keeps its fraction.
        float H = imageView.getDrawable().getIntrinsicHeight();
        float W = imageView.getDrawable().getIntrinsicWidth();
        // Width is height divided by the height-to-width ratio: a bitmap 600 high and 800 wide on
        // a 1280-pixel display gives 1280 / 0.75 = 1706 pixels wide.
        imageView.setLayoutParams(new Gallery.LayoutParams((int)(height/(H/W)), height));// 设置图片的宽和高
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);// 保持宽高比缩放图片
       	RelativeLayout borderImg=new RelativeLayout(context);
       	borderImg.addView(imageView);
        return borderImg;
    }
}
