/*
 * Gallery adapter that repeats a fixed set of bitmaps without end, each stretched to full width at
 * a fixed height of 300 pixels. The constructor copies the bitmaps and reads a background resource
 * id from the gallery style. getItem and getView map any position onto that copy by modulo, so
 * scrolling never reaches an end.
 */
package raldano.freightcarrier.android.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import raldano.freightcarrier.android.R;

/**
 * 无限循环图片
 */
public class ImageAdapter extends BaseAdapter {
    Bitmap[] mImages = null;
    private Context context = null;
    private static final int IMAGE_PX_HEIGHT = 300;
    int galleryItemBackground;

    /**
     * @param c
     * @param bitmaps
     */
    public ImageAdapter(Context c, Bitmap[] bitmaps) {
        this.context = c; // 得到使用本Adapter的GalleryView的实例
        int count = bitmaps.length;
        mImages = new Bitmap[count];
        // Copying means later changes to the caller's array do not change what is shown; an empty
        // array makes every later modulo divide by zero and throw.
        System.arraycopy(bitmaps, 0, mImages, 0, count);
        TypedArray typedArray = c.obtainStyledAttributes(R.styleable.gallery);
        galleryItemBackground = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    /**
     * 获得图片资源的count值
     *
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
        // Example: with 3 bitmaps, position 7 gives index 7 % 3 = 1.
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
        // Returns the raw position, so ids keep growing across repeats and do not match the bitmap
        // index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is built on every call and convertView is not reused.
        ImageView imageView = new ImageView(context); // 创建一个ImageView
        imageView.setImageBitmap(mImages[position % mImages.length]);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IMAGE_PX_HEIGHT));// 设置图片的宽和高
        // This call replaces the CENTER set above, so the bitmap is stretched to the 300-pixel
        // cell without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 拉伸图片填满
        RelativeLayout borderImg = new RelativeLayout(context);
        borderImg.addView(imageView);
        return borderImg;
    }
}
