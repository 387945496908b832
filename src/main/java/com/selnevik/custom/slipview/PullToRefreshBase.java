package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a view that can be pulled both ways: pulled down to reload from the first page, pulled up
 * for the next page. The listener asks getRefreshType() which one it was, and the caller ends
 * either with onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Pulled down: reload from the first page. */
    public static final int REFRESH_DOWN = 1;
    /** Pulled up: the next page. */
    public static final int REFRESH_UP = 2;

    private final T refreshableView;
    private OnRefreshListener onRefreshListener;
    private int refreshType = REFRESH_DOWN;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner view gets no attributes: the layout's id belongs to this holder.
        refreshableView = createRefreshableView(context);
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** REFRESH_DOWN (1) or REFRESH_UP (2): the direction of the last pull. */
    public int getRefreshType() {
        return refreshType;
    }

    /** Shows the pull-down hint as if the user had pulled, without asking the listener. */
    public abstract void setRefreshing();

    /** Closes the hint of the current pull. */
    public abstract void onRefreshComplete();

    /** A pull of the given type was released far enough. */
    protected void onPulled(int type) {
        refreshType = type;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    protected void setRefreshType(int type) {
        refreshType = type;
    }
}
