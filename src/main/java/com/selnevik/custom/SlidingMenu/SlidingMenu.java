package com.selnevik.custom.SlidingMenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu: the menu lies behind the content on the left, and opening it slides the content to
 * the right until only the behind offset of it stays in view. With TOUCHMODE_FULLSCREEN a
 * sideways drag on the content opens it; while it is open a tap on the content, or a drag back,
 * closes it.
 */
public class SlidingMenu extends ViewGroup {

    /** The menu is on the left of the content. */
    public static final int LEFT = 0;
    /** A sideways drag anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Only toggle() opens the menu. */
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float fadeDegree;
    private float behindScrollScale;
    private OnOpenedListener onOpenedListener;

    // 0 shows only the content, 1 the whole menu; opened is set by showMenu and cleared by
    // showContent, so the listener hears each opening once
    private float openFraction;
    private boolean opened;
    private float downX, downY, startFraction;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind);
        addView(above);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOpenFraction(0);
    }

    /** The screen's own content, in front of the menu. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The menu, behind the content. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Only LEFT is laid out. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /** Drawn along the content's left edge while the menu shows; null draws none. */
    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
        invalidate();
    }

    /** The width of the content that stays in view beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How much the menu is darkened (faded) while it is only partly open: 0 none, 1 fully. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        setOpenFraction(openFraction);
    }

    /** How far the menu itself moves with the content: 0 it stays still, 1 it moves as much. */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
        setOpenFraction(openFraction);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public boolean isMenuShowing() {
        return openFraction > 0;
    }

    public void showContent() {
        opened = false;
        setOpenFraction(0);
    }

    public void showMenu() {
        setOpenFraction(1);
        if (!opened && onOpenedListener != null) {
            opened = true;
            onOpenedListener.onOpened();
        }
        opened = true;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void setOpenFraction(float fraction) {
        openFraction = fraction;
        int width = menuWidth();
        above.setTranslationX(fraction * width);
        behind.setTranslationX(-(1 - fraction) * width * behindScrollScale);
        behind.setAlpha(1 - fadeDegree * (1 - fraction));
        behind.setVisibility(fraction > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), h);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
        above.layout(0, 0, r - l, b - t);
        // The translations depend on the width, which is known only now.
        setOpenFraction(openFraction);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && openFraction > 0) {
            int left = (int) above.getTranslationX();
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startFraction = openFraction;
                dragging = false;
                // A touch on the content beside the open menu belongs to the menu.
                return isMenuShowing() && ev.getX() >= above.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return false;
        }
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = isMenuShowing() || (touchModeAbove == TOUCHMODE_FULLSCREEN && dx > 0);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return isMenuShowing() || touchModeAbove == TOUCHMODE_FULLSCREEN;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev) && menuWidth() > 0) {
                    float fraction = startFraction + (ev.getX() - downX) / menuWidth();
                    setOpenFraction(Math.max(0, Math.min(1, fraction)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && openFraction > 0.5f) {
                    showMenu();
                } else if (dragging || isMenuShowing()) {
                    showContent();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
