/*
 * The horizontal scroll offset is the menu state: scrollX 0 shows the whole menu and scrollX
 * mMenuWidth shows only the content. Widths are forced once in onMeasure and the closed position
 * is applied once after the first layout. Every finger release snaps to one of those two ends.
 */
package com.mirovan.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 侧滑菜单：唯一的子 LinearLayout 里先是菜单，后是内容。菜单宽为屏幕的 4/5，内容宽为整屏，
 * 初次布局后滚到内容（菜单关闭）。
 */
public class MySlidingMenu extends HorizontalScrollView {
    private int mScreenWidth;
    private int mMenuWidth;
    private boolean once = false;
    private boolean firstLayout = true;

    public MySlidingMenu(Context context) {
        this(context, null);
    }

    public MySlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // On a screen 1080 pixels wide this is 864.
        mMenuWidth = mScreenWidth * 4 / 5;
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before the first measure, so the row wider than the screen is measured with these
        // widths. The single child must be a LinearLayout with at least two children.
        if (!once) {
            LinearLayout wrapper = (LinearLayout) getChildAt(0);
            View menu = wrapper.getChildAt(0);
            View content = wrapper.getChildAt(1);
            menu.getLayoutParams().width = mMenuWidth;
            content.getLayoutParams().width = mScreenWidth;
            once = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Scrolling waits until after super.onLayout, when the child widths exist and the scroll
        // range reaches mMenuWidth.
        if (firstLayout) {
            // 初始隐藏菜单
            scrollTo(mMenuWidth, 0);
            firstLayout = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 手指抬起时，菜单露出不到一半就收起，否则完全打开
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The superclass handles the release first, and the snap below then overrides its
            // scroll.
            super.onTouchEvent(ev);
            // With an 864-pixel menu the threshold is 432: a release at scrollX 500 closes the
            // menu and one at 300 opens it.
            if (getScrollX() >= mMenuWidth / 2) {
                smoothScrollTo(mMenuWidth, 0);
            } else {
                smoothScrollTo(0, 0);
            }
            // Returning true consumes the release, so no other handler acts on it.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * isOpen 为 true 时关闭菜单，否则打开菜单
     */
    public void toggleMenu(boolean isOpen) {
        if (isOpen) {
            smoothScrollTo(mMenuWidth, 0);
        } else {
            smoothScrollTo(0, 0);
        }
    }
}
