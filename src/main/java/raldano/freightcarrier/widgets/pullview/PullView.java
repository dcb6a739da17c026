/*
 * Gives a vertical layout pull-to-refresh by moving one value, the top margin of child 0 (the
 * header), which shifts every child below it. The margin rests at minus the header height, hiding
 * the header. Pulling down raises it to 0 or more to show the header, and pulling up pushes it
 * lower so the content slides up to reveal a footer added as the last child. onInterceptTouchEvent
 * checks whether the content sits at an edge and sets the pull direction. onTouchEvent scales
 * finger motion into the margin and, on release, starts a refresh through the matching callback or
 * posts a runnable that steps the margin back.
 */
package raldano.freightcarrier.widgets.pullview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import raldano.freightcarrier.android.R;

/**
 * 上下拉刷新显示刷新操作布局视图控制类
 * <p>
 * 内容视图放置在控件中，它必须为ScrollView或AdapterView子类(如listView,GridView)，
 * 否则只做拉动效果。<br/>
 * 需要在java代码中调用setHeaderCallback或setFooterCallback，
 * 实现OnPullStateCallback相关接口，在此控制隐藏显示及状态回调。
 */
public class PullView extends LinearLayout {

    /**头部*/
    private View mHeaderView;
    /**脚布局对象*/
    private View mFooterView;
    /**是否启用刷新*/
    private boolean mEnableFresh;
    /**上拉刷新启用*/
    private boolean mEnablePullUp;
    /**头部拉刷新启用*/
    private boolean mEnablePullDown;

    /**是否不需要任何隐藏显示部分*/
    private boolean mJustForPull = false;
    private final static String TAG = "PullView";

    /**头部高 */
    private int mHeaderHeight;
    /**脚高 */
    private int mFooterHeight;
    /**
     * Pull direction, set only in isHeaderOrFooterNeedChangeState; it starts at 0, which equals
     * PULL_UP_STATE, until an intercepted move sets it.
     */
    private int mCurState;
    /** 头部与脚布局的有效视图 */
    private View[] mHeaderViews, mFooterViews;
    /**
     * confirmPullType sets at most one of these two; if neither is set, mJustForPull is true
     * instead.
     */
    private ScrollView mScrollView;
    private AdapterView<?> mAdapterView;
    /**外部控制 头 显示隐藏及状态改变回调 */
    HeaderCallback mHeaderCallback;
    /**外部控制 脚布局显示隐藏及状态改变回调 */
    FooterCallback mFooterCallback;
    /**
     * Built only in initHeaderView; headerRestore posts it to step the margin back to minus the
     * header height.
     */
    private Runnable mRunHeaderRestore;

    /**
     * PULL效果滑动比例 0.4倍
     */
    private final float PULL_SCALE_RATIO = 0.4f;
    /**
     * 上次手指点击位置y
     */
    private int mLastMotionY;

    /**头部与脚布局状态:2:已经准备好释放刷新,3：数据刷新中,4:空闲*/
    private int mHeaderState,mFooterState;
    /**当前头部顶部边距 */
    private int mCurTopMargin;
    /**
     * Created on the constructing thread, so the restore steps and the layout changes they make
     * run on that thread's looper.
     */
    private Handler mHandlerHeaderRestore = new Handler();
    /** 恢复 时间 间隔 */
    private int HEADERRESTORE_DELAY = 64;
    /** 恢复 时一次滑动高度 */
    private int HEADERRESTORE_STEPSIZE = 2;
    private Context mContext;

    public PullView(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
        _init(context, attrs);
    }

    /**
     * With null attrs the styled attributes fall back to their defaults, so a layout built in code
     * has refresh disabled and gives only the pull effect.
     */
    public PullView(Context context) {
        this(context, null);
    }

    /**
     * init variables and view.
     */
    private void _init(Context context, AttributeSet attrs) {

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.PullView);
        mEnableFresh = array.getBoolean(R.styleable.PullView_enableRefresh,
                false);

        // With refresh enabled the header and footer layouts are only inflated here; they are
        // added when the matching callback is set. With refresh disabled a blank header is added
        // at once, so the pull effect has a margin to move.
        if (mEnableFresh) {
            mEnablePullUp = array.getBoolean(
                    R.styleable.PullView_enablePullUp, false);
            mEnablePullDown = array.getBoolean(
                    R.styleable.PullView_enablePullDown, false);
            if (mEnablePullDown) {
                int headerResId = array.getResourceId(
                        R.styleable.PullView_headerLayout, 0);
                if (headerResId != 0) {
                    mHeaderView = LayoutInflater.from(context).inflate(
                            headerResId, null);
                }
            }
            if (mEnablePullUp) {
                int footerResId = array.getResourceId(
                        R.styleable.PullView_footerLayout, 0);
                if (footerResId != 0) {
                    mFooterView = LayoutInflater.from(context).inflate(
                            footerResId, null);
                }
            }

        } else {
            mEnablePullUp = false;
            mEnablePullDown = false;
            // A blank View measures 0 high, so addHeaderView falls back to a tenth of the screen
            // height as its drag range.
            mHeaderView = new View(context);
            addHeaderView();
        }
        array.recycle();
    }

    private void initFooterView() {
        // Needs refresh, pull-up and a callback together; otherwise no footer is added.
        if (mEnableFresh&&mEnablePullUp&&mFooterCallback!=null) {

            mFooterViews=mFooterCallback.getFooterAndViews(mFooterView);
            // Without a footerLayout attribute the callback builds the footer and returns it as
            // views[0].
            if (mFooterView==null) {
                mFooterView=mFooterViews[0];
            }
            addFooterView();
        }
    }

    private void initHeaderView() {
        if (mEnableFresh) {
            if (mEnablePullDown && mHeaderCallback != null) {
                mHeaderViews = mHeaderCallback.getHeaderAndViews(mHeaderView);
                // Without a headerLayout attribute the callback's views[0] becomes the header.
                if (mHeaderView == null) {
                    mHeaderView = mHeaderViews[0];
                }
            } else {
                // Pull-down disabled: a blank header still gives the margin a view to hang on.
                mHeaderView = new View(mContext);
            }
        } else {
            mHeaderView = new View(mContext);
        }
        addHeaderView();
        // The restore runnable is created only here, so every later headerRestore depends on
        // setHeaderCallback having run.
        mRunHeaderRestore = new Runnable() {
            @Override
            public void run() {

                // Each run moves the margin 2px toward minus the header height and reposts after
                // 64ms until it gets there. From 0 with a header of 100, that is 50 steps, about
                // 3.2s. A shown header moves up, a shown footer down.
                if (mCurTopMargin != -mHeaderHeight) {
                    // Max and min clamp the last step onto the target: at -99 with a target of
                    // -100 the step gives -100, not -101.
                    mCurTopMargin = mCurTopMargin > -mHeaderHeight
                            ? Math.max(mCurTopMargin - HEADERRESTORE_STEPSIZE, -mHeaderHeight)
                            : Math.min(mCurTopMargin + HEADERRESTORE_STEPSIZE, -mHeaderHeight);
                    setHeaderTopMargin(mCurTopMargin);
                    mHandlerHeaderRestore.postDelayed(this,
                            HEADERRESTORE_DELAY);
                }
            }
        };
    }

    private void addHeaderView() {
        // Measured before it has a parent, through measureView; a zero height falls back to a
        // tenth of the screen height, e.g. 192 on a 1920-pixel-high display.
        measureView(mHeaderView);
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        if (mHeaderHeight == 0) {
            mHeaderHeight = mContext.getResources().getDisplayMetrics().heightPixels / 10;
        }

        //设定顶层boby对象布局格式及高度
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, mHeaderHeight);
        // A negative margin equal to its height hides the header above the top edge; this margin
        // is the single position that every drag and restore later changes.
        params.topMargin = -mHeaderHeight;
        addView(mHeaderView, 0, params);
    }

    /**
     * The footer takes the same height fallback but keeps a zero margin; it comes into view only
     * when the header margin goes below minus the header height.
     */
    private void addFooterView() {
        measureView(mFooterView);
        mFooterHeight = mFooterView.getMeasuredHeight();
        if (mFooterHeight == 0) {
            mFooterHeight = mContext.getResources().getDisplayMetrics().heightPixels / 10;
        }
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, mFooterHeight);
        // Appended after all current children, below the content.
        addView(mFooterView, getChildCount(), params);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        confirmPullType();
    }

    private void confirmPullType() {
        View contentView;
        // With refresh enabled, the inflated header has no parent yet when inflation ends, so the
        // first XML child is the content; with refresh disabled, _init already added the header at
        // index 0.
        if (mHeaderView == null || mHeaderView.getParent() != this) {
            // Once the header is added it is child 0, so the content is child 1.
            contentView = getChildAt(0);
        } else {
            contentView = getChildAt(1);
        }
        if (contentView instanceof AdapterView<?>) {
            mAdapterView = (AdapterView<?>) contentView;
        } else if (contentView instanceof ScrollView) {
            mScrollView = (ScrollView) contentView;
        } else {
            // Any other content gets only the free pull, and isHeaderOrFooterNeedChangeState then
            // intercepts every move.
            mJustForPull = true;
        }
    }

    /**
     * 估算视图的高度宽度
     *
     * @param child
     */
    private void measureView(View child) {
        // Measures a view that has no parent yet, so its height is known before it is added.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is UNSPECIFIED with size 0, so no parent size bounds the width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; MATCH_PARENT, WRAP_CONTENT or 0 all measure
        // unspecified, giving the natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /*
         * (non-Javadoc)
         *
         * @see
         * android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
         */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Raw screen Y is used because changing the margin moves this view, which would skew
        // coordinates taken relative to it.
        int y = (int) ev.getRawY();

        boolean intercept = false;

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the DOWN position, since mLastMotionY is not updated here; once
                // the move is intercepted, the rest of the gesture goes to onTouchEvent.
                int deltaY = y - mLastMotionY;
                if (isHeaderOrFooterNeedChangeState(deltaY)) {
                    intercept = true;
                }
                break;

            default:
                break;
        }

        return intercept;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastMotionY is reset after each move below, so each delta here is incremental.
                int deltaY = y - mLastMotionY;
                // The refresh path runs when pulling either way is enabled; otherwise the margin
                // just follows the finger.
                if (!mJustForPull && (mEnablePullDown || mEnablePullUp)) {
                    // mCurState comes from the last intercept decision and picks whether the drag
                    // drives the header or the footer.
                    if (mCurState == OnPullStateCallback.PULL_DOWN_STATE) {
                        if (mEnablePullDown) {
                            headerPrepareToRefresh(deltaY);
                        }

                    } else if (mCurState == OnPullStateCallback.PULL_UP_STATE) {
                        if (mEnablePullUp) {
                            footerPrepareToRefresh(deltaY);
                        }
                    }
                } else {
                    // 拉动手指，改变view 位置，就是顶层边距，形成 走 基部<->头部和基部<->脚两步
                    changingHeaderViewTopMargin(deltaY);
                }

                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The margin at release decides the outcome: 0 or more means the header is fully
                // visible.
                int topMargin = getHeaderTopMargin();
                if (!mJustForPull && (mEnablePullDown || mEnablePullUp)) {
                    if (mCurState == OnPullStateCallback.PULL_DOWN_STATE) {
                        // If the header is already refreshing, nothing runs and the header stays
                        // where it was released.
                        if (topMargin >= 0) {
                            // 开始刷新
                            if (!isHeaderRefreshing() && mEnablePullDown) {
                                showHeader();
                            }

                        } else {
                            // 还没有执行刷新，重新隐藏
                            headerRestore();
                        }
                    } else if (mCurState == OnPullStateCallback.PULL_UP_STATE) {
                        // The footer is fully shown once the margin reaches minus header plus
                        // footer: with a header of 100 and a footer of 80, -180 or lower starts
                        // the refresh and -150 slides back.
                        if (Math.abs(topMargin) >= mHeaderHeight
                                + mFooterHeight) {
                            // 开始刷新
                            if (!isFooterRefreshing() && mEnablePullUp) {
                                showFooter();
                            }

                        } else {
                            // 还没有执行刷新，重新隐藏
                            headerRestore();
                        }
                    }
                } else {
                    // 还没有执行刷新，重新隐藏
                    headerRestore();
                }
                break;

            default:
                break;
        }

        // Always consumes the event, so this layout keeps receiving the gesture it takes part in.
        return true;
    }

    /**
     * 拖动是否改变脚与头相关连项目的状态
     *
     * @param deltaY
     * @return true表示拦截触摸事件，并已设定下拉或上拉状态；false时取消正在进行的刷新
     */
    private boolean isHeaderOrFooterNeedChangeState(int deltaY) {

        boolean condition = false;
        // Pull down counts only when the first item is position 0 and its top is flush with the
        // list; an empty list has no child and returns false at once, before any refresh is
        // cancelled.
        if (mAdapterView != null) {
            if (deltaY > 0) {
                View firstView = mAdapterView.getChildAt(0);
                if (firstView == null) {
                    return condition;
                }
                if (mAdapterView.getFirstVisiblePosition() == 0
                        && firstView.getTop() == 0) {
                    condition = true;
                    mCurState = OnPullStateCallback.PULL_DOWN_STATE;
                }
            } else if (deltaY < 0) {
                View lastView = mAdapterView.getChildAt(mAdapterView
                        .getChildCount() - 1);
                if (lastView == null) {
                    return condition;
                }
                // Pull up needs the last visible item to be the adapter's last and its bottom to
                // lie within this layout's height.
                if (lastView.getBottom() <= getHeight()
                        && mAdapterView.getLastVisiblePosition() == mAdapterView
                        .getCount() - 1) {

                    condition = true;
                    mCurState = OnPullStateCallback.PULL_UP_STATE;
                }
            }

        } else if (mScrollView != null) {
            // For a ScrollView the top edge is scroll 0, and the bottom edge is reached when the
            // child's height fits within this view's height plus the scroll offset.
            View scrollChild = mScrollView.getChildAt(0);
            if (deltaY > 0 && mScrollView.getScrollY() == 0) {
                condition = true;
                mCurState = OnPullStateCallback.PULL_DOWN_STATE;

            } else if (deltaY < 0
                    && scrollChild.getMeasuredHeight() <= getHeight()
                    + mScrollView.getScrollY()) {

                condition = true;
                mCurState = OnPullStateCallback.PULL_UP_STATE;

            }
        } else {

            // Content that does not scroll is always intercepted and leaves mCurState unchanged.
            return true;
        }

        if (!condition) {

            // Dragging away from an edge during a refresh cancels it, so the header or footer is
            // not left open.
            retoreHeaderAndFooteIfNeccesary();

        }
        return condition;
    }

    /**
     * 刷新中时恢复头布局或脚布局并回调取消刷新
     */
    private void retoreHeaderAndFooteIfNeccesary() {
        // Both branches run the same header-margin restore, since the footer is revealed through
        // that margin too; the state goes to idle without an onStateChanged call.
        if (isHeaderRefreshing()) {
            headerRestore();
            mHeaderCallback.onRefreshCanceled();
            mHeaderState = OnPullStateCallback.STATE_IDLE;
        }
        if (isFooterRefreshing()) {
            headerRestore();
            mFooterCallback.onRefreshCanceled();
            mFooterState = OnPullStateCallback.STATE_IDLE;
        }
    }

    /**
     * 头布局拖动时变换状态与样式
     *
     * @param deltaY
     */
    private void headerPrepareToRefresh(int deltaY) {
        // The returned margin is the one before this move, so the state checks lag the drag by one
        // event.
        int newTopMargin = changingHeaderViewTopMargin(deltaY);

        // 当头完全显示，与PUll状态所有异，　准备好释放状态
        if (newTopMargin >= 0 && mHeaderState != OnPullStateCallback.STATE_WAITE_RELEASE) {

            mHeaderCallback.onStateChanged(OnPullStateCallback.STATE_WAITE_RELEASE, mHeaderViews);
            mHeaderState = OnPullStateCallback.STATE_WAITE_RELEASE;
        } else if (newTopMargin < 0 && newTopMargin > -mHeaderHeight) {
            // 下拉改变状态为默认状态
            mHeaderCallback.onStateChanged(OnPullStateCallback.STATE_IDLE, mHeaderViews);
            // This branch runs on every move inside the partly shown range, so the callback gets
            // IDLE repeatedly.
            mHeaderState = OnPullStateCallback.STATE_IDLE;
        }
    }

    /**
     * 脚头布局拖动时变换状态与样式
     *
     * @param deltaY
     */
    private void footerPrepareToRefresh(int deltaY) {
        // Also compares the margin from before this move.
        int newTopMargin = changingHeaderViewTopMargin(deltaY);

        // 当脚完全显示，与PUll状态所有异，　准备好释放状态
        if (Math.abs(newTopMargin) >= mHeaderHeight + mFooterHeight  && mFooterState != OnPullStateCallback.STATE_WAITE_RELEASE) {
            mFooterCallback.onStateChanged(OnPullStateCallback.STATE_WAITE_RELEASE, mFooterViews);
            mFooterState = OnPullStateCallback.STATE_WAITE_RELEASE;
        } else if (Math.abs(newTopMargin) < mHeaderHeight + mFooterHeight) {
            // 下拉改变状态为默认状态
            mFooterCallback.onStateChanged(OnPullStateCallback.STATE_IDLE, mFooterViews);
            // IDLE is reported again on each move short of the threshold.
            mFooterState = OnPullStateCallback.STATE_IDLE;

        }
    }

    /**
     * @param deltaY ,带有正负，向上或向下移动的变量.
     * @return 改变前的topMargin
     */
    private int changingHeaderViewTopMargin(int deltaY) {

        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        int tempTopMargin = params.topMargin;
        // Finger movement is scaled by 0.4 and truncated toward zero: from -100, a move of 30
        // gives -88, and a move of 1 gives -99.6, stored as -99.
        float newTopMargin = tempTopMargin + deltaY * PULL_SCALE_RATIO;

        // In refresh mode, a drag against the current direction is dropped near the rest position:
        // with a header of 100, a downward move in pull-up mode is ignored from -100 to 100, and
        // an upward move in pull-down mode from -99 to 99.
        if (!mJustForPull && (mEnablePullDown || mEnablePullUp)) {

            // 这里对上拉做一下限制,当ScrollView的scroll滚动到底部后，改变headerView的状态，
            // 表示可松开开启刷新功能。如果不做限制，当滚动条在中间任一位置的时候就改变headerView状态
            if ((deltaY > 0 && mCurState == OnPullStateCallback.PULL_UP_STATE && Math.abs(tempTopMargin) <= mHeaderHeight)
                    || (deltaY < 0 && mCurState == OnPullStateCallback.PULL_DOWN_STATE && Math.abs(tempTopMargin) < mHeaderHeight )) {
                //取消数据改变
            } else {
                params.topMargin = (int) newTopMargin;

                mHeaderView.setLayoutParams(params);
                invalidate();
            }

        } else {
            // In pull-only mode the margin follows the finger in either direction with no limit.
            params.topMargin = (int) newTopMargin;

            mHeaderView.setLayoutParams(params);
            invalidate();

        }

        return tempTopMargin;
    }

    /**
     * Sets the margin at once, with no animation; showHeader, showFooter and each restore step go
     * through here.
     */
    private void setHeaderTopMargin(int topMargin) {

        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
        invalidate();
    }

    /**
     * topmargin 改变及释放 头 布局
     */
    private void headerRestore() {

        // 还没有执行刷新，重新隐藏
        mCurTopMargin = getHeaderTopMargin();
        // A delay of 0 queues the first step on the handler instead of running it inline; a
        // restore still running gives way to it.
        mHandlerHeaderRestore.removeCallbacks(mRunHeaderRestore);
        mHandlerHeaderRestore.postDelayed(mRunHeaderRestore, 0);
    }

    /**
     * 回调 头 状态,改变topMargin ,释放头回调
     */
    private void showHeader() {
        // The state is set before the callbacks, so isHeaderRefreshing already reads true inside
        // them; margin 0 then pins the header fully open.
        mHeaderState = OnPullStateCallback.STATE_REFRESHING;
        mHeaderCallback.onStateChanged(OnPullStateCallback.STATE_REFRESHING, mHeaderViews);

        mHeaderCallback.onRefresh();
        setHeaderTopMargin(0);
    }


    /**
     * 回调脚状态,改变topMargin ,释放脚步局回调
     */
    private void showFooter() {
        mFooterState = OnPullStateCallback.STATE_REFRESHING;
        mFooterCallback.onStateChanged(OnPullStateCallback.STATE_REFRESHING, mFooterViews);
        mFooterCallback.onRefresh();
        // Minus the header height hides the header, and minus the footer height more lifts the
        // content so the footer is fully in view, e.g. -(80 + 100) = -180.
        setHeaderTopMargin(-(mFooterHeight + mHeaderHeight));
    }



    /**
     * 头部 完成刷新回调
     */
    public void onHeaderRefreshComplete() {
        // The IDLE callback comes before the margin has moved, since the restore steps run later
        // on the handler.
        headerRestore();
        mHeaderCallback.onStateChanged(OnPullStateCallback.STATE_IDLE, mHeaderViews);
        mHeaderState = OnPullStateCallback.STATE_IDLE;
    }

    /**
     * 脚 完成刷新回调
     */
    public void onFooterRefreshComplete() {

        // Uses the header-margin restore, because hiding the footer means bringing that margin
        // back to minus the header height.
        headerRestore();
        mFooterCallback.onStateChanged(OnPullStateCallback.STATE_IDLE, mFooterViews);
        mFooterState = OnPullStateCallback.STATE_IDLE;
    }

    private int getHeaderTopMargin() {

        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        return params.topMargin;
    }

    /**
     * 手动刷新
     */
    public void refreshManually() {
        // Runs showHeader with no checks, so the header callback must be set, and a call during a
        // running refresh fires onRefresh again.
        showHeader(); // it calls onRefresh
    }

    public boolean isHeaderRefreshing() {
        return mHeaderState == OnPullStateCallback.STATE_REFRESHING;
    }

    public boolean isFooterRefreshing() {
        return mFooterState == OnPullStateCallback.STATE_REFRESHING;
    }

    /**
     * Adds the header at index 0, ahead of existing children, and builds the restore runnable that
     * every release relies on.
     */
    public void setHeaderCallback(HeaderCallback headerCallback) {
        mHeaderCallback = headerCallback;
        initHeaderView();
    }


    /**
     * Adds the footer after the current last child.
     */
    public void setFooterCallback(FooterCallback footerCallback) {
        mFooterCallback = footerCallback;
        initFooterView();
    }
}
