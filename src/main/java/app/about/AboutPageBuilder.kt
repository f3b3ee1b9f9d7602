/*
 * Builds the about page with the material-about library and adds it to the FrameLayout with id
 * about in the activity's current layout. create gives a builder, and applyDarkTheme optionally
 * sets the theme and returns the same builder for chaining. show must run after the activity's
 * content view contains that container, because the lookup happens only at that point.
 */
package app.about

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import com.vansuita.materialabout.builder.AboutBuilder
import dev.qt.hdl.calltimer.R

/**
 * Builds the about page and adds it to the activity's about container.
 */
class AboutPageBuilder private constructor(
    private val activity: Activity
) {

    /**
     * setTheme only affects views inflated afterward, so this must be called before show builds
     * the page.
     */
    fun applyDarkTheme(): AboutPageBuilder {
        activity.setTheme(R.style.AppTheme_Dark)
        return this
    }

    fun show() {
        // Looked up at call time, so the id has to exist in the activity's current content view.
        val about = activity.findViewById<FrameLayout>(R.id.about)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/2023/09/call-timer-limit-call-time.html"))

        about.addView(
            AboutBuilder.with(activity)
                .setAppIcon(R.mipmap.ic_launcher)
                .setAppName(R.string.app_name)
                .setPhoto(R.drawable.img_author)
                .setCover(R.mipmap.profile_cover)
                .setLinksAnimated(true)
                .setDividerDashGap(13)
                .setName(activity.getString(R.string.author))
                .setSubTitle(activity.getString(R.string.competence))
                .setLinksColumnsCount(4)
                .setBrief(activity.getString(R.string.slogan))
                .addGooglePlayStoreLink("Alex+Sample")
                .addFacebookLink("alexsample")
                .addEmailLink("dev@mail.example")
                .addSkypeLink("contact@mail.example")
                .addFiveStarsAction()
                .addMoreFromMeAction("Alex Sample")
                .setVersionNameAsAppSubTitle()
                .addShareAction(R.string.app_name)
                .addUpdateAction()
                .setActionsColumnsCount(2)
                .addFeedbackAction("dev@mail.example", R.string.app_name)
                .addIntroduceAction(intent)
                .setWrapScrollView(true)
                .build(),
        )
    }

    companion object {
        fun create(activity: Activity): AboutPageBuilder = AboutPageBuilder(activity)
    }
}
