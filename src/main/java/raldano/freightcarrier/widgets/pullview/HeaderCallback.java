package raldano.freightcarrier.widgets.pullview;

import android.view.View;

/**
 * Pull-down only works once an implementation is passed to setHeaderCallback.
 */
public interface HeaderCallback extends OnPullStateCallback {

    /**
     * 头文件 布局View对象
     *
     * @param headerView
     * @return 头部有效视图的View对象数组 ，头布局为空时使用 views[0] 作为整个头文件布局
     */
    public View[] getHeaderAndViews(View headerView);
}
