package com.selnevik.custom.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that remembers which page object stands at each position: the adapter registers
 * each page with setObjectForPosition in instantiateItem, and findViewFromObject gives back the
 * view of a position's page. Only the Standard transition (a plain slide) is drawn.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard
    }

    private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
    private TransitionEffect mEffect = TransitionEffect.Standard;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(Integer.valueOf(position), obj);
    }

    /**
     * The child view that shows the page registered at position, or null when none is registered
     * or its view is no longer a child.
     */
    public View findViewFromObject(int position) {
        Object o = mObjs.get(Integer.valueOf(position));
        PagerAdapter a = getAdapter();
        if (o == null || a == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (a.isViewFromObject(v, o)) {
                return v;
            }
        }
        return null;
    }
}
