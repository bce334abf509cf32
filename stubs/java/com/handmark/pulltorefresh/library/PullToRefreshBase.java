// Small stand-in replacement for the pull-to-refresh library (com.handmark.pulltorefresh), written from its callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a refreshable view T and tells its listener when the user pulls past the end of it, once
 * the mode is PULL_FROM_END: one call per refresh, until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        PULL_FROM_END
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final int mTouchSlop;
    private Mode mMode;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private float mStartY; // where the current pull began (the edge was reached)

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its last item fully at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
    }

    // dispatchTouchEvent sees every event, even after the list asks its parents not to intercept.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mStartY = y;
        } else if (action == MotionEvent.ACTION_MOVE && !mRefreshing && mListener != null) {
            boolean atEnd = mMode == Mode.PULL_FROM_END && isReadyForPullEnd();
            if (atEnd && mStartY - y > mTouchSlop) {
                mRefreshing = true;
                mListener.onPullUpToRefresh(this);
            } else if (!atEnd) {
                mStartY = y; // still scrolling the content: the pull starts later
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
