package raldano.freightcarrier.widgets.pullview;

import android.view.View;

/**
 * 脚布局加载 ,状态改变回调接口
 *
 */
public interface FooterCallback extends OnPullStateCallback {

    /**
     * 脚布局View对象
     *
     * @param footerView
     * @return 脚有效视图的View对象数组 ，脚布局为空时使用 views[0] 作为整个脚布局
     */
    public View[] getFooterAndViews(View footerView);
}
