// Small stand-in replacement for the pull-to-refresh library (com.handmark.pulltorefresh), written from its callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView that can be pulled past its end; adds no header or footer, so item positions are unchanged. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        int last = list.getLastVisiblePosition();
        View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
        return last == count - 1 && lastChild != null
                && lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
