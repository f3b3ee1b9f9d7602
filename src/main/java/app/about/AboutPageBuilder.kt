package app.about

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import dev.qt.hdl.calltimer.R

/**
 * Builds the about page and adds it to the activity's about container.
 */
class AboutPageBuilder private constructor(
    private val activity: Activity
) {

    /**
     * setTheme only affects views inflated after it, so this must come before show().
     */
    fun applyDarkTheme(): AboutPageBuilder {
        activity.setTheme(R.style.AppTheme_Dark)
        return this
    }

    fun show() {
        // The activity layout must contain a FrameLayout with this id, or addView below fails.
        val about = activity.findViewById<FrameLayout>(R.id.about)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/2023/09/call-timer-limit-call-time.html"))

        // Each call adds another page view, so calling show() twice leaves two pages in the
        // container.
        about.addView(
            ub.a_2.w0(activity)
                .d0(R.mipmap.ic_launcher)
                .f0(R.string.app_name)
                .q0(R.drawable.img_author)
                .k0(R.mipmap.profile_cover)
                .n0(true)
                .m0(13)
                .p0(activity.getString(R.string.author))
                .s0(activity.getString(R.string.competence))
                .o0(4)
                .j0(activity.getString(R.string.slogan))
                .k("Alex+Sample")
                .e("alexsample")
                .d("dev@mail.example")
                .u("contact@mail.example")
                .i()
                .q("Alex Sample")
                .t0()
                .r(R.string.app_name)
                .v()
                .c0(2)
                .f("dev@mail.example", R.string.app_name)
                .l(intent)
                .u0(true)
                .x(),
        )
    }

    companion object {
        /**
         * The only way to get a builder, since the constructor is private.
         */
        fun create(activity: Activity): AboutPageBuilder = AboutPageBuilder(activity)
    }
}
