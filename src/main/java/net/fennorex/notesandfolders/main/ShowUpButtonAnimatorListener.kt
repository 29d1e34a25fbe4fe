package net.fennorex.notesandfolders.main

import android.animation.ValueAnimator
import android.support.constraint.ConstraintLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class ShowUpButtonAnimatorListener(

        private val params : Ref.ObjectRef<ConstraintLayout.LayoutParams?>,
        private val animatedView : Ref.ObjectRef<TextView?>
) : ValueAnimator.AnimatorUpdateListener{
	/**
	 * The animator must produce Int values or this cast throws; requestLayout applies the new left
	 * margin.
	 */
	override fun onAnimationUpdate(updatedAnimation : ValueAnimator)
	{
		val animatedValue = updatedAnimation.animatedValue as Int
		params.element!!.leftMargin = animatedValue

		animatedView.element!!.requestLayout()
	}
}
