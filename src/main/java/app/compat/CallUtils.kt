/*
 * Phone helpers that run on a Context. callNumber places a direct call after a redial toast, or
 * shows an error toast when the number is empty. endCall hangs up through the hidden telephony
 * binder and runs a caller-given action when that fails. Toasts are posted with GlobalScope on the
 * main dispatcher, so callNumber may be called off the main thread.
 */
package app.compat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.telephony.TelephonyManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.android.internal.telephony.ITelephony
import dev.qt.hdl.calltimer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun Context.callNumber(phoneNumber: String) {
    if (phoneNumber.isNotEmpty()) {
        // ACTION_CALL dials at once, with no confirmation in the dialer, which is why CALL_PHONE
        // is checked below.
        val callIntent = Intent(Intent.ACTION_CALL)
        // The trim removes spaces and control characters below or equal to ' ' before the number
        // becomes a tel: URI.
        callIntent.data = Uri.parse("tel:${Uri.parse(phoneNumber.trim { it <= ' ' })}")
        // NEW_TASK lets this start from a non-Activity context.
        callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Without CALL_PHONE neither the call nor any toast happens.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The toast is posted to the main thread, so callers may be on a background thread.
            GlobalScope.launch(Dispatchers.Main) {
                // The toast is queued rather than shown at once, so it may appear only after the
                // call activity has started.
                Toast.makeText(
                    this@callNumber, this@callNumber.getString(R.string.redialing_s, phoneNumber), Toast.LENGTH_LONG
                ).show()
            }
            startActivity(callIntent)
        }
    } else {
        GlobalScope.launch(Dispatchers.Main) {
            Toast.makeText(this@callNumber, R.string.error_recall, Toast.LENGTH_LONG).show()
        }
    }
}

@SuppressLint("ServiceCast", "MissingPermission")
fun Context.endCall(runnable: Runnable? = null) {
    try {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The hidden ITelephony binder is reached through reflection
        val getITelephony =
            Class.forName(telephonyManager.javaClass.name).getDeclaredMethod("getITelephony")
        // setAccessible is needed because getITelephony is not public; where the method does not
        // exist, getDeclaredMethod throws and the fallback runs.
        getITelephony.isAccessible = true
        val telephonyService = getITelephony.invoke(telephonyManager) as ITelephony
        telephonyService.endCall()
    } catch (e: Exception) {
        e.printStackTrace()
        // runnable is a fallback that runs only when the reflective lookup or endCall throws.
        runnable?.run()
    }
}
