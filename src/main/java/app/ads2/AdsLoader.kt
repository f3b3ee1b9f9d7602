package app.ads2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.support.di.Inject
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.ads.AdManager
import app.ads.UserSession
import app.compat.makeGone
import injection.Scope
import dispatch.ActiveStateListener
import app.util.NetworkUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity

@Inject(share = Scope.Singleton)
class AdsLoader(val context: Context, val adsLocalSource: AdManager, val userLocalSource: UserSession) {

    enum class AdType {
        NONE, SETTINGS
    }

    fun getInterstitialAd(): InterstitialAd? {
        return adsLocalSource.interstitialAd
    }

    /**
     * True once at least timesRefreshAbout milliseconds have passed since timestampAbout. For
     * example, 30000 ms elapsed against a 30000 limit gives true. On true it stamps timestampAbout
     * with the current time.
     */
    fun shouldRefreshAboutAds(): Boolean {
        val time = System.currentTimeMillis() - adsLocalSource.timestampAbout
        val ads = time >= adsLocalSource.timesRefreshAbout
        Log.e("Ads refresh ABOUT", (System.currentTimeMillis() - adsLocalSource.timestampAbout).toString())
        if (ads) {
            adsLocalSource.timestampAbout = System.currentTimeMillis()
        }
        return ads
    }

    /**
     * Same rule for settings: time since timestampSetting is checked against
     * timesRefreshSetting, and timestampSetting is stamped on true.
     */
    fun shouldRefreshSettingsAds(): Boolean {
        val time = System.currentTimeMillis() - adsLocalSource.timestampSetting
        val ads = time >= adsLocalSource.timesRefreshSetting
        Log.e("Ads refresh SETTINGS", (System.currentTimeMillis() - adsLocalSource.timestampSetting).toString())
        if (ads) {
            adsLocalSource.timestampSetting = System.currentTimeMillis()
        }
        return ads
    }

    /**
     * Stops the listener once the interstitial ends; the cached ad is cleared in
     * [FullScreenContentCallback.onAdDismissedFullScreenContent].
     * */
    private fun showInterstitial(ad: InterstitialAd, listener: ActiveStateListener?) {
        // Every override stops the listener, so the start() in showInterstitialAd is matched
        // whichever callback runs; only the dismissal also clears the cached interstitialAd.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                adsLocalSource.interstitialAd = null
                listener?.stop()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                listener?.stop()
            }

            override fun onAdShowedFullScreenContent() {
                listener?.stop()
            }

        }
    }

    @SuppressLint("MissingPermission")
    fun loadInterstitial() {
        // No request is made when offline, when an ad is already cached, or when
        // needsSubscription() is false. A loaded ad is only cached here, not shown.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return
        }
        if (getInterstitialAd() != null) {
            return
        }
        if (userLocalSource.needsSubscription()) {
            InterstitialAd.load(context, context.getString(R.string.ads_intermediate), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    adsLocalSource.interstitialAd = ad
                }
            })
        }
    }

    /**
     * Fills [view] with the assets of [adResult]; missing optional assets are hidden.
     * */
    fun bindNativeAd(adResult: NativeAd, view: NativeAdView) {
        // Each id must exist in the inflated layout with the type it is cast to below (TextView,
        // Button, ImageView, RatingBar), or the cast throws.
        view.mediaView = view.findViewById<MediaView>(R.id.adsMedia)
        val mediaView = view.mediaView
        mediaView?.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

        view.headlineView = view.findViewById(R.id.adsHeadline)
        view.bodyView = view.findViewById(R.id.adsBody)
        view.callToActionView = view.findViewById(R.id.adsAction)
        view.iconView = view.findViewById(R.id.adsAppIcon)
        view.priceView = view.findViewById(R.id.adsPrice)
        view.starRatingView = view.findViewById(R.id.adsStars)
        view.storeView = view.findViewById(R.id.adsStore)
        view.advertiserView = view.findViewById(R.id.adsAdvertiser)

        (view.headlineView as TextView).text = adResult.headline
        val mediaContent = adResult.mediaContent
        if (mediaContent != null) mediaView?.setMediaContent(mediaContent)

        // Body, call-to-action, rating and advertiser go INVISIBLE and keep their layout space,
        // while icon, price and store go GONE and collapse.
        if (adResult.body == null) {
            view.bodyView?.visibility = View.INVISIBLE
        } else {
            view.bodyView?.visibility = View.VISIBLE
            (view.bodyView as TextView).text = adResult.body
        }

        if (adResult.callToAction == null) {
            view.callToActionView?.visibility = View.INVISIBLE
        } else {
            view.callToActionView?.visibility = View.VISIBLE
            (view.callToActionView as Button).text = adResult.callToAction
        }

        if (adResult.icon == null) {
            view.iconView?.visibility = View.GONE
        } else {
            (view.iconView as ImageView).setImageDrawable(adResult.icon?.drawable)
            view.iconView?.visibility = View.VISIBLE
        }

        if (adResult.price == null) {
            view.priceView?.visibility = View.GONE
        } else {
            view.priceView?.visibility = View.VISIBLE
            (view.priceView as TextView).text = adResult.price
        }

        if (adResult.store == null) {
            view.storeView?.visibility = View.GONE
        } else {
            view.storeView?.visibility = View.VISIBLE
            (view.storeView as TextView).text = adResult.store
        }

        if (adResult.starRating == null) {
            view.starRatingView?.visibility = View.INVISIBLE
        } else {
            (view.starRatingView as RatingBar).rating =
                adResult.starRating?.toFloat() ?: 5.0f
            view.starRatingView?.visibility = View.VISIBLE
        }

        if (adResult.advertiser == null) {
            view.advertiserView?.visibility = View.INVISIBLE
        } else {
            (view.advertiserView as TextView).text = adResult.advertiser
            view.advertiserView?.visibility = View.VISIBLE
        }

        // The ad is attached after every asset view has been assigned and filled, because the SDK
        // reads the registered views from the NativeAdView.
        view.setNativeAd(adResult)
    }

    /**
     * Show native ads
     *
     * @param act: Activity to check destroyed or not
     * @param rootView: CardView to render ads layout
     * @param adResult: loaded ad ready to show, or null to request a new one
     * @param type: requested ad style
     * @param onNativeAd: optional listener called with a newly loaded ad, before it is shown
     * @param onSuccess: optional listener called on success
     * @param onFailed: optional listener called when loading fails
     * */
    @SuppressLint("MissingPermission", "ServiceCast")
    fun showNativeAd(
        act: Activity, rootView: CardView, adResult: NativeAd?, type: AdType = AdType.NONE,
        onNativeAd: (NativeAd) -> Unit = {},
        onSuccess: () -> Unit = {},
        onFailed: () -> Unit = {}
    ) {
        // A provided ad is bound synchronously and onSuccess runs at once; onNativeAd is not
        // called on this path.
        if (adResult != null) { // show ads immediately
            val inflater = act.layoutInflater
            val adView = inflater.inflate(R.layout.view_ads_unified, null) as NativeAdView
            // Close only hides the card; the ad view stays attached to it.
            adView.findViewById<Button>(R.id.btnClose).setOnClickListener {
                rootView.makeGone() // close ads
            }
            bindNativeAd(adResult, adView)
            // Clearing first keeps at most one ad view in the card across repeated calls.
            rootView.removeAllViews()
            rootView.addView(adView)
            onSuccess()
        } else { // request ads, then display
            // Both types use the same ad unit string resource.
            val builder = when (type) {
                AdType.NONE -> {
                    AdLoader.Builder(act, act.getString(R.string.ads_native_advanced_settings))
                }

                AdType.SETTINGS -> {
                    AdLoader.Builder(act, act.getString(R.string.ads_native_advanced_settings))
                }
            }

            val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
            val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

            val adLoader = builder.forNativeAd { nativeAd ->
                // Show the ad
                if (act.isDestroyed || act.isFinishing || act.isChangingConfigurations) {
                    nativeAd.destroy()
                } else {
                    onNativeAd(nativeAd)
                    val inflater = act.layoutInflater
                    val adView = inflater.inflate(R.layout.view_ads_unified, null) as NativeAdView
                    adView.findViewById<Button>(R.id.btnClose).setOnClickListener {
                        rootView.makeGone() // close ads
                    }
                    bindNativeAd(nativeAd, adView)
                    rootView.removeAllViews()
                    rootView.addView(adView)
                }
            }.withNativeAdOptions(adOptions).withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    onFailed()
                }

                // On the request path, onSuccess comes only from onAdLoaded and onFailed from
                // onAdFailedToLoad; the binding block above calls neither.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    onSuccess()
                }
            }).build()
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    @SuppressLint("MissingPermission")
    fun showInterstitialAd(act: BaseActivity, listener: ActiveStateListener?) {
        if (!NetworkUtil.isNetworkAvailable(act)) {
            return
        }
        // start() runs only when online. Offline calls return without touching the listener.
        listener?.start()
        if (getInterstitialAd() == null) {
            InterstitialAd.load(context, context.getString(R.string.ads_intermediate), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {

                override fun onAdLoaded(ad: InterstitialAd) {
                    // The callbacks are attached before show(act). The ad is cached afterwards, so
                    // later calls can reuse it until the dismissal clears it.
                    showInterstitial(ad, listener)
                    ad.show(act)
                    adsLocalSource.interstitialAd = ad
                }

            })
        } else {
            getInterstitialAd()?.let {
                showInterstitial(it, listener)
                it.show(act)
            }
        }
    }
}
