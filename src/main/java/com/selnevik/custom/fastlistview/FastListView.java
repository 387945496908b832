package com.selnevik.custom.fastlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.chuango.ox.R;

/**
 * A ListView with pull-down to refresh and pull-up to load more. Pulling past the top or the end
 * shifts the rows and shows a hint in the space left; releasing past the threshold keeps the hint
 * ("refreshing" or "loading") and asks the listener, which closes it with noticeFreshDone or
 * noticeLoadDone. The rows keep their positions: no header or footer row is added.
 */
public class FastListView extends ListView {

    public interface FreshOrLoadListener {
        // 下拉刷新
        void onNeedFresh();

        // 上拉加载
        void onNeedLoad();
    }

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, FRESHING = 3, LOADING = 4;

    private FreshOrLoadListener freshOrLoadListener;
    private boolean canPullDown = true;
    private boolean noMore;
    private boolean supportSwipe;
    private int position = INVALID_POSITION;

    private int state = IDLE;
    private float downY;
    private int pull;
    private final int threshold;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FastListView(Context context) {
        this(context, null);
    }

    public FastListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pull moves the rows through the view's scroll, which the list's own over-scroll
        // would reset.
        setOverScrollMode(OVER_SCROLL_NEVER);
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(R.color.aw1_nc_text_hint));
    }

    public void setFreshOrLoadListener(FreshOrLoadListener listener) {
        freshOrLoadListener = listener;
    }

    /** false turns pull-down (refresh) off; pull-up stays. */
    public void setCanPullDownOrNot(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    /**
     * Sideways swiping of a row (to show actions behind it). The one caller turns it off and no
     * caller turns it on, so no swipe is built: the flag is only kept.
     */
    public void setSupportSwipe(boolean supportSwipe) {
        this.supportSwipe = supportSwipe;
    }

    /** The row under the touch, told by the rows' touch listeners (for the row swipe). */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Closes the refresh hint. success is the caller's result (the hint closes either way);
     * noMore true turns pull-up off until a later refresh or load says otherwise.
     */
    public void noticeFreshDone(boolean success, boolean noMore) {
        this.noMore = noMore;
        reset();
    }

    /** Closes the load hint; as noticeFreshDone. */
    public void noticeLoadDone(boolean success, boolean noMore) {
        this.noMore = noMore;
        reset();
    }

    /** Shows the refresh hint as if the user had pulled, without asking the listener. */
    public void showFreshing() {
        state = FRESHING;
        scrollTo(0, -threshold);
    }

    private void reset() {
        state = IDLE;
        pull = 0;
        scrollTo(0, 0);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        return getLastVisiblePosition() == getCount() - 1 && (getChildCount() == 0
                || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A row may take the touch down, so the start of a pull is noted here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (freshOrLoadListener == null || state == FRESHING || state == LOADING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (state == IDLE) {
                    if (dy > touchSlop && canPullDown && atTop()) {
                        startPull(PULL_DOWN, ev);
                    } else if (dy < -touchSlop && !noMore && atBottom()) {
                        startPull(PULL_UP, ev);
                    }
                    dy = 0;
                }
                if (state == PULL_DOWN || state == PULL_UP) {
                    pull = (int) Math.max(0, (state == PULL_DOWN ? dy : -dy) / 2);
                    scrollTo(0, state == PULL_DOWN ? -pull : pull);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_DOWN || state == PULL_UP) {
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startPull(int pullState, MotionEvent ev) {
        state = pullState;
        downY = ev.getY();
        // The list stops its own scroll and press handling for the rest of this touch.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void release(boolean up) {
        if (!up || pull < threshold) {
            reset();
        } else if (state == PULL_DOWN) {
            state = FRESHING;
            scrollTo(0, -threshold);
            freshOrLoadListener.onNeedFresh();
        } else {
            state = LOADING;
            scrollTo(0, threshold);
            freshOrLoadListener.onNeedLoad();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int scroll = getScrollY();
        if (scroll == 0 || state == IDLE) {
            return;
        }
        int hint;
        if (state == FRESHING) {
            hint = R.string.views_list_refreshing;
        } else if (state == LOADING) {
            hint = R.string.views_list_loading;
        } else if (state == PULL_DOWN) {
            hint = pull >= threshold ? R.string.views_list_release_refresh : R.string.views_list_pull_refresh;
        } else {
            hint = pull >= threshold ? R.string.views_list_release_load : R.string.views_list_pull_load;
        }
        // The canvas is in the rows' coordinates: the free space is above 0 or below the height.
        float middle = scroll < 0 ? scroll / 2f : getHeight() + scroll / 2f;
        canvas.drawText(getResources().getString(hint), getWidth() / 2f,
                middle - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
