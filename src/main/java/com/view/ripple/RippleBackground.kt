/*
 * Three rings, each a translucent 96 dp circle centred in the layout, sit at child indexes 0 to 2
 * so they draw under the layout's own children. Each ring has three endlessly restarting 3 s
 * animators, for scale X, scale Y and fade, staggered by a third of the period. Start, attach and
 * detach all walk the one animator list. Detaching cancels them all, and reattaching restarts them
 * only if a start was requested.
 */
package com.view.ripple

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

/**
 * A layout with rings that spread out from its centre and fade, behind its own children, once
 * startRippleAnimation is called.
 */
class RippleBackground @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    private val animators = ArrayList<Animator>()
    private var isRippleAnimationRunning = false

    init {
        val size = (RIPPLE_SIZE_DP * resources.displayMetrics.density).toInt()
        for (i in 0 until RIPPLE_COUNT) {
            val ripple = View(context)
            val circle = ShapeDrawable(OvalShape())
            circle.paint.color = RIPPLE_COLOR
            ripple.background = circle
            // The rings start invisible, so nothing shows before the animation runs.
            ripple.alpha = 0f
            val params = LayoutParams(size, size)
            params.addRule(CENTER_IN_PARENT)
            // init runs before any inflated children are added, so index i keeps the rings in
            // order and under them.
            addView(ripple, i, params)
            // i * 3000 / 3 gives delays of 0, 1000 and 2000 ms, so a new ring appears each second.
            val delay = i * DURATION / RIPPLE_COUNT
            for (property in arrayOf("scaleX", "scaleY")) {
                animators.add(looped(ObjectAnimator.ofFloat(ripple, property, 1f, SCALE), delay))
            }
            animators.add(looped(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), delay))
        }
    }

    private fun looped(animator: ObjectAnimator, delay: Long): Animator {
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.startDelay = delay
        animator.duration = DURATION
        return animator
    }

    fun startRippleAnimation() {
        // The flag is never cleared, so a second call does nothing.
        if (!isRippleAnimationRunning) {
            isRippleAnimationRunning = true
            for (animator in animators) {
                animator.start()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Animators cancelled on detach are no longer started, so they are restarted here, but
        // only if startRippleAnimation ran before.
        if (isRippleAnimationRunning) {
            for (animator in animators) {
                if (!animator.isStarted) animator.start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        for (animator in animators) {
            animator.cancel()
        }
        super.onDetachedFromWindow()
    }

    companion object {
        private const val RIPPLE_COUNT = 3
        private const val RIPPLE_SIZE_DP = 96
        private const val SCALE = 2.5f
        private const val DURATION = 3000L
        private const val RIPPLE_COLOR = 0x5533A1E0
    }
}
