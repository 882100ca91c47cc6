package com.teltalia.whitelabel.features.home

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.teltalia.whitelabel.ConfigurationCache

class GoogleAdView : LinearLayout {
    private val adView: AdView
    private var adUnitId: String? = null
    private var isSetup: Boolean = false
    /**
     * The configuration's EnableBannerAds; a disabled banner stays GONE whatever visibility the
     * layout (ConstraintSet.applyTo) asks for.
     */
    private var adsEnabled = true

    constructor(context: Context?) : super(context) {
        adView = createAdView()
        addView(adView)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        adView = createAdView()
        addView(adView)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        adView = createAdView()
        addView(adView)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        adView = createAdView()
        addView(adView)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        ConfigurationCache.fetch(context) { it ->
            adsEnabled = it?.settings?.enableBannerAds == "1"
            adView.visibility = if (adsEnabled) View.VISIBLE else View.GONE
            setAdUnitId(it?.settings?.adUnitId ?: "")
        }
    }

    override fun setVisibility(visibility: Int) {
        adView.visibility = if (adsEnabled) visibility else View.GONE
        // The inner ad's visibility is passed to super, so the layout and its banner always share
        // one visibility.
        super.setVisibility(adView.visibility)
    }

    fun onPause() {
        adView.pause()
    }

    fun onResume() {
        adView.resume()
    }

    /**
     * Resets the setup state and destroys the underlying [AdView].
     */
    fun onDestroy() {
        // Clearing isSetup lets a later setup call assign the unit id and request an ad again.
        isSetup = false
        adView.destroy()
    }

    /**
     * @param id Google ad unit id. Only used if the ad has not been set up yet.
     */
    fun setAdUnitId(id: String) {
        adUnitId = id
        setup(false)
    }

    /**
     * Create and return a google [AdView] with a smart banner size.
     */
    private fun createAdView(): AdView {
        val adView = AdView(context)
        adView.setAdSize(AdSize.SMART_BANNER)
        return adView
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val bundle = Bundle()
        // State is wrapped in a Bundle so onRestoreInstanceState can tell it from a plain
        // superclass state.
        bundle.putParcelable("superState", superState)
        bundle.putString("adUnitId", adUnitId)
        bundle.putBoolean("isSetup", isSetup)
        return bundle
    }

    override fun onRestoreInstanceState(savedState: Parcelable?) {
        val superState = if (savedState is Bundle) {
            adUnitId = savedState.getString("adUnitId")
            // The saved isSetup was the old banner's; this one loads with the saved id unless it
            // has already been set up.
            setup(true)
            savedState.getParcelable<Parcelable>("superState")
        } else {
            savedState
        }
        super.onRestoreInstanceState(superState)
    }

    @SuppressLint("HardwareIds")
    @Synchronized
    private fun setup(skipVisibilityCheck: Boolean) {
        // Nothing loads while the banner is GONE, and isSetup stays false so a later call can
        // still load.
        if (adView.visibility == View.GONE) {
            return
        }
        // At most one unit id assignment and ad request happen until onDestroy resets isSetup.
        if (!isSetup) {
            isSetup = true
            // A blank id falls back to defaultAdUnitId.
            adView.setAdUnitId(if (adUnitId?.isBlank() == true) defaultAdUnitId else adUnitId)
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    companion object {
        private val defaultAdUnitId = "YOUR_AD_UNIT_ID"
    }
}
