/*
 * Follows the app's chain of activities from the launch intent until an activity starts no other,
 * reading each next intent from the Robolectric shadow. NATIVE graphics mode makes the final draw
 * produce real pixels.
 */
package run

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): does what Android does when the app's
 * icon is tapped, under Robolectric: the application from the manifest, then its launcher activity,
 * then each activity that one starts. Prints what the last screen shows and saves it as
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails if the manifest declares no launcher activity.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            // Twenty rounds of idle plus a 50 ms sleep, about one second per screen, let
            // background work post its results.
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            println("screen: ${type.simpleName}")
            // nextStartedActivity takes the recorded intent off the shadow; null ends the loop.
            intent = shadowOf(activity).nextStartedActivity ?: break
        }
        val root = activity.window.decorView
        texts(root).forEach { println("  $it") }
        // Uses the decor view's laid-out size, and createBitmap throws if either size is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/screenshot.png")
    }

    private fun texts(view: View): List<String> = when {
        // Hidden subtrees are skipped and blank texts dropped; only TextView and its subclasses
        // contribute.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
