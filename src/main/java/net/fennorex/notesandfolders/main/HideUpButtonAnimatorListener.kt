/*
 * Copies each animated integer into the given layout params' left margin and requests a new layout
 * of the text view, so the view slides while the animation runs.
 */
package net.fennorex.notesandfolders.main

import android.animation.ValueAnimator
import android.support.constraint.ConstraintLayout
import android.widget.TextView

internal class HideUpButtonAnimatorListener(

        private val params : ConstraintLayout.LayoutParams ,
        private val animatedView : TextView

) : ValueAnimator.AnimatorUpdateListener{

	override fun onAnimationUpdate(updatedAnimation : ValueAnimator)
	{
		val animatedValue = updatedAnimation.animatedValue as Int
		params.leftMargin = animatedValue

		animatedView.requestLayout()
	}
}
