/*
 * Builds a layout with a main carousel image and a side image. It fills both once XML inflation
 * finishes, using site images from the cached configuration. Each image is loaded with Picasso,
 * and it opens its link URL in an external viewer when tapped, provided a non-empty link is
 * present. Both constructors inflate the child layout first, so later findViewById lookups can
 * find the image views.
 */
package com.teltalia.whitelabel.features.home.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.ConfigurationCache
import com.teltalia.whitelabel.api.models.SiteImage
import com.teltalia.whitelabel.common.util.normalizeScheme
import com.teltalia.whitelabel.features.common.widgets.AspectRatioImageView
import com.teltalia.whitelabel.features.common.widgets.AspectRatioLayout

class CarouselView : AspectRatioLayout {
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflateLayout(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        inflateLayout(context)
    }

    /**
     * A null image leaves the view as it was. The same applies to setSideImage.
     */
    fun setCarouselImage(image: SiteImage?) {
        image?.let {
            loadImage(findViewById<AspectRatioImageView>(ViewIds.carousel_image), image.imageUrl, image.linkUrl)
        }
    }

    fun setSideImage(image: SiteImage?) {
        image?.let {
            loadImage(findViewById<AspectRatioImageView>(ViewIds.side_image), image.imageUrl, image.linkUrl)
        }
    }

    private fun inflateLayout(context: Context) {
        orientation = VERTICAL
        // attachToRoot is true, so the inflated children become direct children of this view. That
        // is what lets findViewById find carousel_image and side_image.
        LayoutInflater.from(context).inflate(R.layout.layout_carousel, this, true)
    }

    /**
     * This runs after the XML children are in place. If the fetch returns a null configuration,
     * both images are left unset.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        ConfigurationCache.fetch(context) { configuration ->
            configuration?.let {
                setCarouselImage(it.getSiteImageByType(SiteImage.Type.Carousel))
                setSideImage(it.getSiteImageByType(SiteImage.Type.Side))
            }
        }
    }

    private fun loadImage(view: ImageView, imageUrl: String, linkUrl: String?) {
        Log.d("LoadingImage", imageUrl)
        // noFade shows the image without Picasso's fade-in.
        Picasso.with(context).load(imageUrl.normalizeScheme()).noFade().into(view)
        // A click listener is attached only when linkUrl is non-null and non-empty.
        if (linkUrl != null && linkUrl.isNotEmpty()) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // ACTION_VIEW passes the parsed link to whatever activity on the device
                    // handles it.
                    this@CarouselView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                }
            })
        }
    }
}
