/*
 * Runs one-shot Android animations on views, text views, the activity's status bar and animated
 * vector drawables. Each animationWrapper_ function builds a ValueAnimator that runs from a start
 * value to an end value. An update listener writes each frame's value into exactly one property.
 * The function then applies the duration, delay and interpolator and starts the animator at once;
 * the animator is not returned, so it runs to its end by itself. Some variants attach start or end
 * callbacks, and only when the callback is not null. getAnimCurve turns a motion name into an
 * interpolator that callers can pass as vInterpolator.
 */
package net.fennorex.notesandfolders.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutLinearInInterpolator
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.TextView

/**
 * Has only companion members, so callers use AnimationHelper.getAnimCurve(...) or
 * AnimationHelper.animationWrapper_alpha(...) and never create an instance; there is no state
 * shared between calls.
 */
class AnimationHelper {
    companion object {

        /**
         * Simple function to get the right interpolator for a given animation
         */
        fun getAnimCurve(vObjectDoes :String = "enter") :Interpolator {
            // The match is exact and case-sensitive, and there are three curves with two names
            // each; any other string, such as "fade" or "Enter", falls to the else branch and gets
            // the same decelerating curve as "enter".
            return when (vObjectDoes) {
                "enter", "deceleration" -> {
                    LinearOutSlowInInterpolator()
                }
                "leave", "acceleration" -> {
                    FastOutLinearInInterpolator()
                }
                "move", "standard" -> {
                    FastOutSlowInInterpolator()
                }
                else -> {
                    LinearOutSlowInInterpolator()
                }
            }
        }

        /**
         * Object needs to have been laid out, Else LayoutParams are "LayoutParams" instead of
         * ConstraintLayout.LayoutParams
         */
        fun animationWrapper_guidelinePercent(
                vObject :View,
                vStart :Float = 0F,
                vEnd :Float = 0F,
                vDuration :Long = 0,
                vDelay :Long = 0,
                vInterpolator :Interpolator = AccelerateDecelerateInterpolator())
        {
            // The cast runs once, before the animator is built, so a view whose parent is not a
            // ConstraintLayout throws ClassCastException here and never starts animating; the same
            // params object is then changed on every frame.
            val params :ConstraintLayout.LayoutParams = vObject.layoutParams as ConstraintLayout.LayoutParams

            // With every default left in place, start and end are both 0 and the duration is 0, so
            // the call jumps the guideline straight to 0; for example, vStart 0.25 and vEnd 0.75
            // with vDuration 300 slide the guideline from a quarter to three quarters of the
            // parent over 300 ms.
            ValueAnimator.ofFloat(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            params.guidePercent = it.animatedValue as Float
                            // Reassigning the changed params, rather than only mutating them,
                            // makes the view request a new layout, so the guideline actually moves
                            // on screen each frame.
                            vObject.layoutParams = params
                        }
                        duration = vDuration
                        interpolator = vInterpolator
                        startDelay = vDelay
                        start()
                    }
        }

        fun animationWrapper_scale(
                vObject :View,
                vStart :Float = 0F,
                vEnd :Float = 0F,
                vDuration :Long = 0,
                vDelay :Long = 0,
                vInterpolator :Interpolator = AccelerateDecelerateInterpolator())
        {
            // Scale is a render property, so changing it never triggers a new layout; with the
            // defaults the view is scaled to 0 at once and vanishes from sight while still taking
            // up its layout space.
            ValueAnimator.ofFloat(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            // One value is written to both axes, so the view always scales
                            // uniformly around its pivot, and X and Y can never be animated to
                            // different factors here.
                            vObject.scaleX = it.animatedValue as Float
                            vObject.scaleY = it.animatedValue as Float
                        }
                        duration = vDuration
                        interpolator = vInterpolator
                        startDelay = vDelay
                        start()
                    }
        }

        /**
         * Function for doing a simple ValueAnimator based animation.
         */
        fun animationWrapper_alpha(
            vObject :View,
            vStart :Float = 0F,
            vEnd :Float = 0F,
            vDuration :Long = 0,
            vDelay :Long = 0,
            vInterpolator :Interpolator = AccelerateDecelerateInterpolator(),
            vOnAnimationEnd :(() -> Unit)? = null,
            vOnAnimationStart :(() -> Unit)? = null)
        {
            // The alpha values should stay between 0 and 1; for example, vStart 1 and vEnd 0 with
            // vDuration 200 fade the view out over 200 ms, and vOnAnimationEnd can then hide or
            // remove it.
            ValueAnimator.ofFloat(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            vObject.alpha = it.animatedValue as Float
                        }
                        duration = vDuration
                        interpolator = vInterpolator
                        startDelay = vDelay
                        // Each callback is wrapped in its own listener only when it was given, so
                        // passing null for both adds no listeners at all.
                        if (vOnAnimationEnd != null) {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation :Animator) {
                                    vOnAnimationEnd()
                                }
                            })
                        }
                        if (vOnAnimationStart != null) {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation :Animator) {
                                    vOnAnimationStart()
                                }
                            })
                        }
                        start()
                    }
        }

        fun animationWrapper_height(
            vObject :View,
            vStart :Float = 0F,
            vEnd :Float = 0F,
            vDuration :Long = 0,
            vDelay :Long = 0,
            vInterpolator :Interpolator = AccelerateDecelerateInterpolator())
        {
            // The view's current params object is captured once, so the view must already have
            // params before the call, and the same object is rewritten on every frame.
            val layoutParams = vObject.layoutParams

            ValueAnimator.ofFloat(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            // The animated float is cut toward zero into whole pixels, so 120.9
                            // becomes 120; the end value is reached exactly only when vEnd is
                            // itself a whole number.
                            layoutParams.height = (it.animatedValue as Float).toInt()
                            // Setting the params back is what makes the view request a new layout
                            // with the new height; without it the height field would change but
                            // the view would keep its old size.
                            vObject.layoutParams = layoutParams
                        }
                        duration = vDuration
                        interpolator = vInterpolator
                        startDelay = vDelay
                        start()
                    }
        }

        // TODO Maybe generalize to maxWidth/minHeight/minWidth
        fun animationWrapper_constraintLayoutMaxheight(
            vObject :ConstraintLayout,
            vStart :Float = 0F,
            vEnd :Float = 0F,
            vDuration :Long = 0,
            vDelay :Long = 0,
            vInterpolator :Interpolator = AccelerateDecelerateInterpolator(),
            vOnAnimationEnd :(() -> Unit)? = null,
            vOnAnimationStart :(() -> Unit)? = null,
            vContinuousCondition :(() -> Boolean)? = null)
        {
            // Without a condition the max height is updated on every frame
            var condition :() -> Boolean = vContinuousCondition ?: { true }
            // These params are never changed; they are only set back on the layout after maxHeight
            // changes, so that a new layout is requested for the new limit.
            val layoutParams = vObject.layoutParams

            // The value sets the largest height the ConstraintLayout may measure itself to, in
            // pixels, so content shorter than the current limit is not stretched by it.
            ValueAnimator.ofFloat(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            // The condition is checked on every frame; frames where it returns
                            // false are skipped, not saved, so when it becomes true again the max
                            // height jumps straight to that frame's value.
                            if (condition()) {
                                // Float to int conversion cuts off the fraction, so an animation
                                // from 0 to 400 sets limits such as 0, 37 and 211 and reaches
                                // exactly 400 only on the last frame.
                                vObject.maxHeight = (it.animatedValue as Float).toInt()
                                vObject.layoutParams = layoutParams
                            }
                        }
                        duration = vDuration
                        interpolator = vInterpolator
                        startDelay = vDelay
                        // This end callback is called once the animator finishes, whether or not
                        // the condition let the last frame through, so the final max height may
                        // differ from vEnd.
                        if (vOnAnimationEnd != null) {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation :Animator) {
                                    vOnAnimationEnd()
                                }
                            })
                        }
                        if (vOnAnimationStart != null) {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation :Animator) {
                                    vOnAnimationStart()
                                }
                            })
                        }
                        start()
                    }
        }

        fun animationWrapper_width(
                vObject :View,
                vStart :Float = 0F,
                vEnd :Float = 0F,
                vDuration :Long = 0,
                vDelay :Long = 0,
                vInterpolator :Interpolator = AccelerateDecelerateInterpolator())
        {
            // As in animationWrapper_height, the captured params object is rewritten and
            // reassigned on every frame, so the view must already have params before the call.
            val layoutParams = vObject.layoutParams

            ValueAnimator.ofFloat(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            // Width is truncated to whole pixels on every frame; an animation from
                            // 0 to 100.5 ends at 100.
                            layoutParams.width = (it.animatedValue as Float).toInt()
                            vObject.layoutParams = layoutParams
                        }
                        duration = vDuration
                        interpolator = vInterpolator
                        startDelay = vDelay
                        start()
                    }
        }

        fun animationWrapper_translationY(
            vObject :View,
            vStart :Float = 0F,
            vEnd :Float = 0F,
            vDuration :Long = 0,
            vDelay :Long = 0,
            vInterpolator :Interpolator = AccelerateDecelerateInterpolator(),
            vOnAnimationEnd :(() -> Unit)? = null)
        {
            // translationY is an offset from the view's laid-out position, in pixels, so the view
            // moves on screen without a new layout; passing vEnd 0 returns it to where layout
            // placed it.
            ValueAnimator.ofFloat(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            vObject.translationY = it.animatedValue as Float
                        }
                        duration = vDuration
                        interpolator = vInterpolator
                        startDelay = vDelay
                        if (vOnAnimationEnd != null) {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation :Animator) {
                                    // Runs on the thread that drives the animator, after the last
                                    // frame has been applied, so the view's translation equals
                                    // vEnd when this is called.
                                    vOnAnimationEnd()
                                }
                            })
                        }
                        start()
                    }
        }

        fun animationWrapper_translationX(
            vObject :View,
            vStart :Float = 0F,
            vEnd :Float = 0F,
            vDuration :Long = 0,
            vDelay :Long = 0,
            vInterpolator :Interpolator = AccelerateDecelerateInterpolator(),
            vOnAnimationEnd :(() -> Unit)? = null)
        {
            ValueAnimator.ofFloat(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            // Same as the Y variant, but on the horizontal axis: positive values
                            // move the view toward the right edge of its parent's coordinate
                            // space.
                            vObject.translationX = it.animatedValue as Float
                        }
                        duration = vDuration
                        interpolator = vInterpolator
                        startDelay = vDelay
                        if (vOnAnimationEnd != null) {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation :Animator) {
                                    vOnAnimationEnd()
                                }
                            })
                        }
                        start()
                    }
        }

        /**
         * Object needs to have been laid out, Else LayoutParams are "LayoutParams" instead of
         * ConstraintLayout.LayoutParams
         */
        fun animationWrapper_guidelineBegin(
            vObject :View,
            vStart :Float = 0F,
            vEnd :Float = 0F,
            vDuration :Long = 0,
            vDelay :Long = 0,
            vInterpolator :Interpolator = AccelerateDecelerateInterpolator())
        {
            // The same cast rule applies as in animationWrapper_guidelinePercent: a view whose
            // parent is not a ConstraintLayout throws before any frame runs.
            val params :ConstraintLayout.LayoutParams = vObject.layoutParams as ConstraintLayout.LayoutParams

            ValueAnimator.ofFloat(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            // guideBegin is a pixel offset from the start edge, so the float is
                            // cut to a whole pixel; 48.7 becomes 48.
                            params.guideBegin = (it.animatedValue as Float).toInt()
                            vObject.layoutParams = params
                        }
                        duration = vDuration
                        interpolator = vInterpolator
                        startDelay = vDelay
                        start()
                    }
        }

        fun animationWrapper_textSize(
            vObject :TextView,
            vStart :Float = 0F,
            vEnd :Float = 0F,
            vDuration :Long = 0,
            vDelay :Long = 0,
            vInterpolator :Interpolator = AccelerateDecelerateInterpolator())
        {
            // Each frame calls the TextView's size setter, which lays the text out again, so text
            // and view size can change frame by frame.
            ValueAnimator.ofFloat(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            // The single-argument setter reads the value as sp, but reading
                            // textSize returns pixels, so a start value taken from the view's own
                            // textSize should first be converted to sp.
                            vObject.textSize = it.animatedValue as Float
                        }
                        duration = vDuration
                        interpolator = vInterpolator
                        startDelay = vDelay
                        start()
                    }
        }

        /**
         * Function for coloring the statusbar.
         */
        fun animationWrapper_statusbar(
            vActivity :Activity,
            vStart :Int = Color.rgb(0, 0, 0),
            vEnd :Int = Color.rgb(0, 0, 0),
            vDuration :Long = 0,
            vDelay :Long = 0,
            vInterpolator :Interpolator = AccelerateDecelerateInterpolator())
        {
            // ofArgb blends the alpha, red, green and blue channels together, and the default
            // Color.rgb(0, 0, 0) values are fully opaque black, so leaving either default animates
            // toward or away from black.
            ValueAnimator.ofArgb(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            // Sets the window's status bar color on every frame; the window must
                            // be able to draw the system bar background for the color to appear.
                            vActivity.window.statusBarColor = it.animatedValue as Int
                        }
                        duration = vDuration
                        startDelay = vDelay
                        interpolator = vInterpolator
                        start()
                    }
        }

        /**
         * Function for coloring a text.
         */
        fun animationWrapper_textColor(
            vObject :TextView,
            vStart :Int = Color.rgb(0, 0, 0),
            vEnd :Int = Color.rgb(0, 0, 0),
            vDuration :Long = 0,
            vDelay :Long = 0,
            vInterpolator :Interpolator = AccelerateDecelerateInterpolator())
        {
            ValueAnimator.ofArgb(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            // Every frame replaces the text color with a single color value, so
                            // any color state list that was set before, such as one for pressed or
                            // disabled states, is gone once the animation starts.
                            vObject.setTextColor(it.animatedValue as Int)
                        }
                        duration = vDuration
                        startDelay = vDelay
                        interpolator = vInterpolator
                        start()
                    }
        }

        /**
         * Generally used to coloring a views background.
         */
        fun animationWrapper_backgroundColor(
            vObject :View,
            vStart :Int = Color.rgb(0, 0, 0),
            vEnd :Int = Color.rgb(0, 0, 0),
            vDuration :Long = 0,
            vDelay :Long = 0,
            vInterpolator :Interpolator = AccelerateDecelerateInterpolator())
        {
            ValueAnimator.ofArgb(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            // Every frame sets a plain color background, so a background drawable
                            // with a shape or image is replaced by a flat color for the rest of
                            // the view's life.
                            vObject.setBackgroundColor(it.animatedValue as Int)
                        }
                        duration = vDuration
                        startDelay = vDelay
                        interpolator = vInterpolator
                        start()
                    }
        }

        fun animationWrapper_elevation(
            vObject :View,
            vStart :Float = 0F,
            vEnd :Float = 0F,
            vDuration :Long = 0,
            vDelay :Long = 0,
            vInterpolator :Interpolator = AccelerateDecelerateInterpolator(),
            vOnAnimationEnd :(() -> Unit)? = null)
        {
            // Elevation is in pixels and controls the shadow and drawing order among sibling
            // views; with the defaults it drops to 0 at once, which removes the shadow.
            ValueAnimator.ofFloat(vStart, vEnd)
                    .apply {
                        addUpdateListener {
                            vObject.elevation = it.animatedValue as Float
                        }
                        duration = vDuration
                        interpolator = vInterpolator
                        startDelay = vDelay
                        if (vOnAnimationEnd != null) {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation :Animator) {
                                    vOnAnimationEnd()
                                }
                            })
                        }
                        start()
                    }
        }

        /**
         * Function to animate an animatedVectorDrawable independently of a button click.
         */
        fun vectorAnimationWrapper(pContext :Context, vImageView :ImageView, vResourceId :Int, vAnimate :Boolean = true) {
            // The cast fails if the resource is not an animated vector drawable, or if the lookup
            // gives no drawable, so the id must name an animated-vector resource.
            val myAnimatedVectorDrawable :AnimatedVectorDrawable =
                    ContextCompat.getDrawable(pContext, vResourceId) as AnimatedVectorDrawable
            // The drawable is set on the image view before it starts, so the frames that start()
            // drives are drawn in that view.
            vImageView.setImageDrawable(myAnimatedVectorDrawable)
            // When vAnimate is false, the drawable is only shown in its first state, and the
            // caller can start it later through the image view's drawable.
            if (vAnimate) {
                myAnimatedVectorDrawable.start()
            }
        }
    }
}
