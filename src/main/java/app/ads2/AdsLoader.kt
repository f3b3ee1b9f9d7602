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
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity

@Inject(share = Scope.Singleton)
class AdsLoader(val context: Context, val adsLocalSource: AdManager, val userLocalSource: UserSession) {

    enum class AdType {
        NONE, SETTINGS
    }

    fun getInterstitialAd(): s5.a_2? {
        return adsLocalSource.interstitialAd2
    }

    /**
     * True once at least timesRefreshAbout2 milliseconds have passed since timestampAbout2. For
     * example, 30000 ms elapsed against a 30000 limit gives true. On true it stamps timestampAbout
     * with the current time.
     */
    fun shouldRefreshAboutAds(): Boolean {
        val time = System.currentTimeMillis() - adsLocalSource.timestampAbout2
        val ads = time >= adsLocalSource.timesRefreshAbout2
        Log.e("Ads refresh ABOUT", (System.currentTimeMillis() - adsLocalSource.timestampAbout2).toString())
        if (ads) {
            adsLocalSource.timestampAbout = System.currentTimeMillis()
        }
        return ads
    }

    /**
     * Same rule for settings: time since timestampSetting2 is checked against
     * timesRefreshSetting2, and timestampSetting is stamped on true.
     */
    fun shouldRefreshSettingsAds(): Boolean {
        val time = System.currentTimeMillis() - adsLocalSource.timestampSetting2
        val ads = time >= adsLocalSource.timesRefreshSetting2
        Log.e("Ads refresh SETTINGS", (System.currentTimeMillis() - adsLocalSource.timestampSetting2).toString())
        if (ads) {
            adsLocalSource.timestampSetting = System.currentTimeMillis()
        }
        return ads
    }

    /**
     * Stops the listener once the interstitial ends; the cached ad is cleared in [h5.j_2.e].
     * */
    private fun showInterstitial(ad: s5.a_2, listener: ActiveStateListener?) {
        // Every override stops the listener, so the start() in showInterstitialAd is matched
        // whichever callback runs; only e() also clears the cached interstitialAd.
        ad.c(object : h5.j_2() {
            override fun e() {
                adsLocalSource.interstitialAd = null
                listener?.stop()
            }

            override fun c(adError: h5.a_2) {
                listener?.stop()
            }

            override fun b() {
                listener?.stop()
            }

        })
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
            s5.a_2.b(context, context.getString(R.string.ads_intermediate), h5.f_2.a_2().c(), object : s5.b_2() {
                override fun b(ad: s5.a_2) {
                    adsLocalSource.interstitialAd = ad
                }
            })
        }
    }

    /**
     * Fills [view] with the assets of [adResult]; missing optional assets are hidden.
     * */
    fun bindNativeAd(adResult: w5.a_2, view: NativeAdView) {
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

        (view.headlineView as TextView).text = adResult.e()
        val mediaContent = adResult.g()
        if (mediaContent != null) mediaView?.setMediaContent(mediaContent)

        // Body, call-to-action, rating and advertiser go INVISIBLE and keep their layout space,
        // while icon, price and store go GONE and collapse.
        if (adResult.c() == null) {
            view.bodyView?.visibility = View.INVISIBLE
        } else {
            view.bodyView?.visibility = View.VISIBLE
            (view.bodyView as TextView).text = adResult.c()
        }

        if (adResult.d() == null) {
            view.callToActionView?.visibility = View.INVISIBLE
        } else {
            view.callToActionView?.visibility = View.VISIBLE
            (view.callToActionView as Button).text = adResult.d()
        }

        if (adResult.f() == null) {
            view.iconView?.visibility = View.GONE
        } else {
            (view.iconView as ImageView).setImageDrawable(adResult.f()?.a())
            view.iconView?.visibility = View.VISIBLE
        }

        if (adResult.h() == null) {
            view.priceView?.visibility = View.GONE
        } else {
            view.priceView?.visibility = View.VISIBLE
            (view.priceView as TextView).text = adResult.h()
        }

        if (adResult.k() == null) {
            view.storeView?.visibility = View.GONE
        } else {
            view.storeView?.visibility = View.VISIBLE
            (view.storeView as TextView).text = adResult.k()
        }

        if (adResult.j() == null) {
            view.starRatingView?.visibility = View.INVISIBLE
        } else {
            (view.starRatingView as RatingBar).rating =
                adResult.j()?.toFloat() ?: 5.0f
            view.starRatingView?.visibility = View.VISIBLE
        }

        if (adResult.b() == null) {
            view.advertiserView?.visibility = View.INVISIBLE
        } else {
            (view.advertiserView as TextView).text = adResult.b()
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
        act: Activity, rootView: CardView, adResult: w5.a_2?, type: AdType = AdType.NONE,
        onNativeAd: (w5.a_2) -> Unit = {},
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
                    h5.e_2.a_2(act, act.getString(R.string.ads_native_advanced_settings))
                }

                AdType.SETTINGS -> {
                    h5.e_2.a_2(act, act.getString(R.string.ads_native_advanced_settings))
                }
            }

            val videoOptions = h5.v_2.a_2().b(true).a()
            val adOptions = NativeAdOptions.a_2().h(videoOptions).a()

            val adLoader = builder.c { nativeAd ->
                // Show the ad
                if (act.isDestroyed || act.isFinishing || act.isChangingConfigurations) {
                    nativeAd.a()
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
            }.g(adOptions).e(object : h5.c_2() {
                override fun e(adError: h5.k_2) {
                    super.e(adError)
                    onFailed()
                }

                // On the request path, onSuccess comes only from i() and onFailed from e(); the
                // binding block above calls neither.
                override fun i() {
                    super.i()
                    onSuccess()
                }
            }).a()
            adLoader.a(h5.f_2.a_2().c())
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
            s5.a_2.b(context, context.getString(R.string.ads_intermediate), h5.f_2.a_2().c(), object : s5.b_2() {

                override fun b(ad: s5.a_2) {
                    // The callbacks are attached before e(act). The ad is cached afterwards, so
                    // later calls can reuse it until the e() override clears it.
                    showInterstitial(ad, listener)
                    ad.e(act)
                    adsLocalSource.interstitialAd = ad
                }

            })
        } else {
            getInterstitialAd()?.let {
                showInterstitial(it, listener)
                it.e(act)
            }
        }
    }
}
