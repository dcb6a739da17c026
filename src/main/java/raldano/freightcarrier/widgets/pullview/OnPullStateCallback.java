package raldano.freightcarrier.widgets.pullview;

import android.view.View;

/**
 * 拉动状态改变回调接口
 *
 */
public interface OnPullStateCallback {
    /**上拉(脚布局)状态*/
    public final static int PULL_UP_STATE = 0;
    /**下拉(头部)状态*/
    public final static int PULL_DOWN_STATE = 1;

    /**等待释放刷新*/
    public final static int STATE_WAITE_RELEASE = 2;
    /**刷新中*/
    public final static int STATE_REFRESHING = 3;
    /**闲置中*/
    public static final int STATE_IDLE = 4;

    /**
     * 状态改变回调接口
     *
     * @param state 状态
     * @param views view对象
     */
    void onStateChanged(int state, View[] views);

    /**释放后开始刷新时触发*/
    void onRefresh();

    /**刷新被取消时触发*/
    void onRefreshCanceled();
}
