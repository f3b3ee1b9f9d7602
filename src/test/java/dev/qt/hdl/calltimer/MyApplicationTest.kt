/*
 * Checks that Robolectric builds the manifest's application class, and that starting it forces the
 * light night mode and hands MobileAds the test device ids from the ads_id string array.
 */
package dev.qt.hdl.calltimer

import androidx.appcompat.app.AppCompatDelegate
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {
    @Test
    fun startsFromTheManifest() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(app.resources.getStringArray(R.array.ads_id).toList(),
            MobileAds.getRequestConfiguration().testDeviceIds)
    }
}
