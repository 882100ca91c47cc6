package com.teltalia.whitelabel.features.common.widgets

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.teltalia.whitelabel.R.styleable as Styleable

/**
 * Custom linear layout that adjusts itself based on the specified aspect ratio and a dimension to
 * automatically base the aspect ratio on (device orientation, height or width).
 */
open class AspectRatioLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    companion object {

        /**
         * Sentinel value; passing it to setAspectRatio uses the device aspect ratio instead.
         */
        val RATIO_AUTO = -777f

        const val ADJUST_BASED_ON_WIDTH = 2
        const val ADJUST_BASED_ON_HEIGHT = 1
        const val ADJUST_BASED_ON_ORIENTATION = 3
    }

    /*
     * Ratio of width to height
     * (ratio of 2:1 is same as ratio of 8:4)
     */
    private var aspectRatio = 0F

    /** Could be orientation, height or width adjustment  */
    private var adjustDimension = ADJUST_BASED_ON_ORIENTATION

    init {
        val typedArray = this.context.obtainStyledAttributes(
            attrs,
            Styleable.AspectRatioFrameLayout,
            0,
            0
        )
        // Styleable indices: 0 = adjust dimension, 1 = aspect ratio
        var ratio = typedArray.getFloat(
            1,
            RATIO_AUTO
        )
        // Auto is resolved at construction, so later orientation changes do not update the stored
        // ratio.
        if (ratio == RATIO_AUTO) {
            ratio = deviceAspectRatio
        }
        setAspectRatio(ratio)
        setAdjustDimension(typedArray.getInt(
            0,
            ADJUST_BASED_ON_ORIENTATION
        ))
        typedArray.recycle()
    }

    fun setAdjustDimension(adjustDimension: Int) {
        // require throws IllegalArgumentException for anything but the three ADJUST_ constants.
        require(ADJUST_BASED_ON_WIDTH == adjustDimension || ADJUST_BASED_ON_HEIGHT == adjustDimension || ADJUST_BASED_ON_ORIENTATION == adjustDimension) { "Invalid dimension type" }
        this.adjustDimension = adjustDimension
    }

    fun setAspectRatio(aspectRatio: Float) {
        // Zero and negative ratios other than RATIO_AUTO are rejected, so onMeasure never divides
        // by zero or a negative.
        require(!(aspectRatio != RATIO_AUTO && aspectRatio <= 0)) { "Invalid aspect ratio. Must be greater than 0." }

        var ratio = aspectRatio
        if (ratio == RATIO_AUTO) {
            ratio = deviceAspectRatio
        }
        this.aspectRatio = ratio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = widthMeasureSpec
        var height = heightMeasureSpec
        if (ADJUST_BASED_ON_WIDTH == adjustDimension) {
            // Width-based: with a 2:1 ratio and a width of 800, the height becomes 800 / 2 = 400,
            // truncated to an int and forced EXACTLY.
            val newHeight = View.MeasureSpec.getSize(width) / aspectRatio
            height = View.MeasureSpec.makeMeasureSpec(newHeight.toInt(), View.MeasureSpec.EXACTLY)
        }

        if (ADJUST_BASED_ON_HEIGHT == adjustDimension) {
            // Height-based: with a 2:1 ratio and a height of 400, the width becomes 400 * 2 = 800.
            val newWidth = View.MeasureSpec.getSize(height) * aspectRatio
            width = View.MeasureSpec.makeMeasureSpec(newWidth.toInt(), View.MeasureSpec.EXACTLY)
        }

        if (ADJUST_BASED_ON_ORIENTATION == adjustDimension) {
            // Landscape derives the width from the height. Portrait and undefined orientations
            // derive the height from the width.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val newWidth = View.MeasureSpec.getSize(height) * aspectRatio
                width = View.MeasureSpec.makeMeasureSpec(newWidth.toInt(), View.MeasureSpec.EXACTLY)
            } else {
                val newHeight = View.MeasureSpec.getSize(width) / aspectRatio
                height = View.MeasureSpec.makeMeasureSpec(newHeight.toInt(), View.MeasureSpec.EXACTLY)
            }
        }

        // Children are measured against the forced EXACTLY spec, not the parent's original one.
        super.onMeasure(width, height)
    }

    /**
     * Retrieves the aspect ratio of the current device based on screen dimensions
     * @return the longer screen side divided by the shorter one.
     */
    private val deviceAspectRatio: Float
        get() {
            val metrics = resources.displayMetrics
            // Longer side over shorter side, so the value is always at least 1 whatever the
            // current orientation.
            return if (metrics.widthPixels > metrics.heightPixels) {
                metrics.widthPixels / metrics.heightPixels.toFloat()
            } else {
                metrics.heightPixels / metrics.widthPixels.toFloat()
            }
        }
}
