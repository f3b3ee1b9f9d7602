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
import q4.b_2
import q4.c_2

@Inject(share = Scope.FragmentOrActivity)
class PremiumInstructionHelper(
    private val cache: AppInstructionPrefs
) {

    /**
     * Every overridden callback keeps the base behaviour. Only c also records premiumButton in the
     * cache.
     */
    fun showInstruction(activity: BaseActivity, view: View) {
        val des = SpannableString(activity.getString(R.string.instruction_premium_now_des))
        c_2.w(
            activity,
            b_2.i(
                view,
                activity.getString(R.string.instruction_premium_now),
                des
            ).b(false).h(true).k(R.color.colorAccent).p(R.dimen.text_size_20)
                .n(false), object : c_2.m_2() {
                override fun a(view: c_2) {
                    super.a(view)
                }

                override fun c(view: c_2) {
                    super.c(view)
                    cache.premiumButton = true
                }

                // Dismissal skips the default handling
                override fun d(view: c_2, byUser: Boolean) {
                }
            })
    }

    fun showInstructionIfNeeded(act: BaseActivity, button: View) {
        // Skipped once premiumButton2 is set. Posting to the main looper keeps the view work on
        // the UI thread, 500 ms after the call.
        if (!cache.premiumButton2) {
            Handler(Looper.getMainLooper()).postDelayed({
                showInstruction(act, button)
            }, 500)
        }

    }
}
