/*
 * Reads device facts: whether a connected network is active, a display name for the device, and
 * its upper-case model.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings

object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo, as with no network, gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** The device's name as its owner set it (Settings), else maker and model. */
    fun getDeviceName(context: Context): String {
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
        } else null
        // A blank setting counts as unset, so a name of only spaces falls back to MANUFACTURER and
        // MODEL joined by one space.
        return name?.takeIf { it.isNotBlank() } ?: "${Build.MANUFACTURER} ${Build.MODEL}"
    }

    /** The phone's model in upper case, as the premium record's device_model keeps it. */
    fun deviceModel(): String = Build.MODEL.uppercase()
}
