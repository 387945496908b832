package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.selnevik.custom.fastlistview.FastListView;

/**
 * A pull-to-refresh list. The list has one empty header row in front of the data (position 0),
 * which the callers count on (they read row p from element p - 1); it cannot be clicked.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView>
        implements FastListView.FreshOrLoadListener {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        FastListView list = new FastListView(context);
        list.addHeaderView(new View(context), null, false);
        list.setHeaderDividersEnabled(false);
        list.setFreshOrLoadListener(this);
        return list;
    }

    @Override
    public void setRefreshing() {
        setRefreshType(REFRESH_DOWN);
        ((FastListView) getRefreshableView()).showFreshing();
    }

    @Override
    public void onRefreshComplete() {
        // Both hints close the same way.
        ((FastListView) getRefreshableView()).noticeFreshDone(true, false);
    }

    @Override
    public void onNeedFresh() {
        onPulled(REFRESH_DOWN);
    }

    @Override
    public void onNeedLoad() {
        onPulled(REFRESH_UP);
    }
}
