package app.ads2

import android.os.Handler
import android.os.Looper
import android.support.di.Inject
import android.text.SpannableString
import android.view.View
import app.ads.AppInstructionPrefs
import injection.Scope
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView

@Inject(share = Scope.FragmentOrActivity)
class PremiumInstructionHelper(
    private val cache: AppInstructionPrefs
) {

    /**
     * Every overridden callback keeps the base behaviour. Only onTargetClick also records premiumButton in the
     * cache.
     */
    fun showInstruction(activity: BaseActivity, view: View) {
        val des = SpannableString(activity.getString(R.string.instruction_premium_now_des))
        TapTargetView.showFor(
            activity,
            TapTarget.forView(
                view,
                activity.getString(R.string.instruction_premium_now),
                des
            ).cancelable(false).drawShadow(true).outerCircleColor(R.color.colorAccent).titleTextDimen(R.dimen.text_size_20)
                .tintTarget(false), object : TapTargetView.Listener() {
                override fun onOuterCircleClick(view: TapTargetView) {
                    super.onOuterCircleClick(view)
                }

                override fun onTargetClick(view: TapTargetView) {
                    super.onTargetClick(view)
                    cache.premiumButton = true
                }

                // Dismissal skips the default handling
                override fun onTargetDismissed(view: TapTargetView, byUser: Boolean) {
                }
            })
    }

    fun showInstructionIfNeeded(act: BaseActivity, button: View) {
        // Skipped once premiumButton is set. Posting to the main looper keeps the view work on
        // the UI thread, 500 ms after the call.
        if (!cache.premiumButton) {
            Handler(Looper.getMainLooper()).postDelayed({
                showInstruction(act, button)
            }, 500)
        }

    }
}
