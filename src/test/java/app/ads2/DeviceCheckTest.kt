/*
 * Tests DeviceCheck against a device name written into Settings.Global at construction and the
 * upper-cased Build.MODEL. check turns the callback result into a returned pair, relying on the
 * callback running before checkDeviceAndNumber returns.
 */
package app.ads2

import android.os.Build
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceCheckTest {
    private val context = RuntimeEnvironment.getApplication()
    private val deviceCheck = DeviceCheck(context)
    private val model = Build.MODEL.uppercase()

    init {
        Settings.Global.putString(context.contentResolver, Settings.Global.DEVICE_NAME, "Ann's phone")
    }

    private fun check(device: String, deviceModel: String): Pair<Boolean, Boolean> {
        var result: Pair<Boolean, Boolean>? = null
        deviceCheck.checkDeviceAndNumber(device, deviceModel) { result = it }
        // result!! fails the test if the callback was not called synchronously.
        return result!!
    }

    @Test
    fun theBoundDeviceNeedsNoChangeAndTheSameModelUnderAnotherNameIsRebound() {
        assertEquals(false to false, check("Ann's phone", model))
        assertEquals(false to true, check("Old phone", model))
    }

    @Test
    fun anotherModelIsAnotherPhoneKnownOnlyWhenListed() {
        assertEquals(true to true, check("Ann's phone", "OTHER-MODEL"))
        // Names in the stored list are joined with &&, and the local device name must be one of
        // its entries.
        assertTrue(deviceCheck.containsLocalDevice("Old phone&&Ann's phone"))
    }
}
