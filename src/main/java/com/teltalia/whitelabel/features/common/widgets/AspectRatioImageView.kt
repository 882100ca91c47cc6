/*
 * ImageView whose measured size keeps a stored width-to-height ratio by deriving one side from the
 * other. It reads its ratio and adjust mode from the same styleable as AspectRatioLayout. An unset
 * ratio, or the RATIO_AUTO sentinel, is replaced by the screen's long side divided by its short
 * side. Both setters check their input before storing it, and only setAspectRatio requests a new
 * layout. onMeasure then rewrites one measure spec as EXACTLY before handing both specs to
 * ImageView.
 */
package com.teltalia.whitelabel.features.common.widgets

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.teltalia.whitelabel.R.styleable as Styleable

/**
 * An ImageView that behaves similar to the [AspectRatioLayout],
 * but can be programmatically adjusted during runtime to control its size
 */
class AspectRatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyle: Int = 0) : ImageView(context, attrs, defStyle) {
   private var aspectRatio: Float = 0f
   private var adjustDimension: Int = ADJUST_BASED_ON_ORIENTATION

   companion object {
      /**
       * Sentinel value, compared exactly, that setAspectRatio and init treat as "use the screen's
       * ratio".
       */
      val RATIO_AUTO = -777f

      const val ADJUST_BASED_ON_WIDTH = 2
      const val ADJUST_BASED_ON_HEIGHT = 1
      @Suppress("MemberVisibilityCanBePrivate")
      const val ADJUST_BASED_ON_ORIENTATION = 3
   }

   init {
      val typedArray = context.obtainStyledAttributes(attrs, Styleable.AspectRatioFrameLayout, 0, 0)
      // Styleable indices: 0 = adjust dimension, 1 = aspect ratio
      var ratio: Float = typedArray.getFloat(1, RATIO_AUTO)
      if (ratio == RATIO_AUTO) {
         ratio = getDeviceAspectRatio()
      }
      setAspectRatio(ratio)
      setAdjustDimension(typedArray.getInt(0, ADJUST_BASED_ON_ORIENTATION))
      typedArray.recycle()
   }

   private fun getDeviceAspectRatio(): Float {
      val metrics = resources.displayMetrics

      // Always gives a value of at least 1 in either orientation; for example, 1080x2340 pixels
      // gives 2340/1080, about 2.17.
      return if (metrics.widthPixels > metrics.heightPixels) {
         metrics.widthPixels.toFloat() / metrics.heightPixels.toFloat()
      } else {
         metrics.heightPixels.toFloat() / metrics.widthPixels.toFloat()
      }
   }

   /**
    * Does not request a layout, so a new mode applies only on the next measure pass.
    */
   fun setAdjustDimension(adjustDimension: Int) {
      if (adjustDimension != ADJUST_BASED_ON_WIDTH && adjustDimension != ADJUST_BASED_ON_HEIGHT && adjustDimension != ADJUST_BASED_ON_ORIENTATION) {
         throw IllegalArgumentException("Invalid dimension type")
      }
      this.adjustDimension = adjustDimension
   }

   fun setAspectRatio(aspectRatio: Float) {
      // Zero and negative ratios are rejected so that the divisions in onMeasure always get a
      // positive divisor.
      if (aspectRatio != RATIO_AUTO && aspectRatio <= 0) {
         throw IllegalArgumentException("Invalid aspect ratio. Must be greater than 0.")
      }
      var ratio = aspectRatio
      if (ratio == RATIO_AUTO) {
         ratio = getDeviceAspectRatio()
      }
      this.aspectRatio = ratio
      requestLayout()
   }

   override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
      var newWidthMeasureSpec = widthMeasureSpec
      var newHeightMeasureSpec = heightMeasureSpec

      // Height follows the width, for example a width of 1000 and a ratio of 2 give a height of
      // exactly 500; toInt truncates, so 1000/3 gives 333.
      if (adjustDimension == ADJUST_BASED_ON_WIDTH) {
         val width = View.MeasureSpec.getSize(newWidthMeasureSpec)
         val newHeight = width / this.aspectRatio
         newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(newHeight.toInt(), View.MeasureSpec.EXACTLY)
      }

      // Width follows the height, for example a height of 300 and a ratio of 1.5 give a width of
      // 450.
      if (adjustDimension == ADJUST_BASED_ON_HEIGHT) {
         val height = View.MeasureSpec.getSize(newHeightMeasureSpec)
         val newWidth = height * aspectRatio
         newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newWidth.toInt(), View.MeasureSpec.EXACTLY)
      }

      if (adjustDimension == ADJUST_BASED_ON_ORIENTATION) {
         // In landscape this acts like the height mode; in any other orientation it acts like the
         // width mode.
         if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val height = View.MeasureSpec.getSize(newHeightMeasureSpec)
            val newWidth = height * this.aspectRatio
            newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newWidth.toInt(), View.MeasureSpec.EXACTLY)
         } else {
            val width = View.MeasureSpec.getSize(newWidthMeasureSpec)
            val newHeight = width / this.aspectRatio
            newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(newHeight.toInt(), View.MeasureSpec.EXACTLY)
         }
      }

      // The side that was not derived keeps its original spec and mode; if that spec is
      // UNSPECIFIED with size 0, the derived side also becomes 0.
      super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
   }
}
