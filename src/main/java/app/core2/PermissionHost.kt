/*
 * A screen implementing PermissionHost gets a PermissionNavigator. The navigator registers
 * activity-result launchers for permission requests and builds click handlers that run an action
 * at once when access is held, or ask first. Fragments register on the activity's registry under a
 * unique key and unregister when their view is destroyed. Activities use
 * registerForActivityResult, which must happen before they start, and any other host fails.
 */
package app.core2

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import permissions.PermissionRequest
import ui.kit.ScopeOwner
import ui.kit.ViewScope

/** Runtime permissions of a screen: the phone state the timers need, contacts, the ringtone. */
interface PermissionHost : ScopeOwner {
    val scope: ViewScope
        get() = viewScope

    fun createNavigator(): PermissionNavigator = PermissionNavigator(this)

    /**
     * This is a getter, so every read creates a new navigator, and each request made through it
     * registers a new launcher.
     */
    val lifecycleHelper: PermissionNavigator
        get() = createNavigator()

    class PermissionNavigator(private val host: PermissionHost) {
        // Both phone permissions are asked for together, and isGranted needs both.
        private val phoneState = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)

        /** Registered now; the callback runs when every permission asked was granted. */
        fun createRequest(onGranted: () -> Unit): PermissionRequest = request(phoneState, onGranted)

        fun phoneStatePermission(onGranted: () -> Unit): PermissionRequest = request(phoneState, onGranted)

        fun isGranted(context: Context): Boolean = phoneState.all { granted(context, it) }

        fun hasAccess(context: Context): Boolean = isGranted(context)

        /** A click listener that runs [action] once contacts may be read, asking first when needed. */
        fun contactsAccessListener(action: () -> Unit): View.OnClickListener =
            accessAction(arrayOf(Manifest.permission.READ_CONTACTS), action)

        /** The ringtone picker lists the device's sounds: storage (audio) access comes first. */
        fun ringtoneAccessAction(action: () -> Unit): (View) -> Unit {
            // From API 33 storage access is split by media type, so audio needs READ_MEDIA_AUDIO
            // instead.
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO
            else Manifest.permission.READ_EXTERNAL_STORAGE
            val listener = accessAction(arrayOf(permission), action)
            // The launcher is registered once, when this function is built, not on each click.
            return { listener.onClick(it) }
        }

        /** Opens the system ringtone picker at [uri]; the picked ringtone comes back to [launcher]. */
        fun pickRingtone(uri: Uri?, launcher: ActivityResultLauncher<Intent>) = launcher.launch(
            Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri)
        )

        // The request is registered here, so for a fragment host this must run while its view
        // exists, since viewLifecycleOwner throws otherwise.
        private fun accessAction(permissions: Array<String>, action: () -> Unit): View.OnClickListener {
            val request = request(permissions, action)
            return View.OnClickListener { view ->
                if (permissions.all { granted(view.context, it) }) action() else request.launch()
            }
        }

        private fun granted(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        private fun request(permissions: Array<String>, onGranted: () -> Unit): PermissionRequest {
            // An interrupted request comes back empty: that is no grant.
            val callback = { result: Map<String, Boolean> -> if (result.isNotEmpty() && result.values.all { it }) onGranted() }
            val contract = ActivityResultContracts.RequestMultiplePermissions()
            val launcher = when (host) {
                is Fragment -> {
                    // A fragment's view may ask after onCreate: register with the activity's
                    // registry and unregister with the view.
                    val owner: LifecycleOwner = host.viewLifecycleOwner
                    // The key joins the host's identity hash, the permission names and a running
                    // counter, so each registration gets a key of its own.
                    host.requireActivity().activityResultRegistry
                        .register("permission:${System.identityHashCode(host)}:${permissions.joinToString()}:${nextKey++}", contract, callback)
                        .also { launcher ->
                            owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                                // After the view is destroyed the callback is released, and
                                // launching this request throws.
                                override fun onDestroy(owner: LifecycleOwner) = launcher.unregister()
                            })
                        }
                }
                is FragmentActivity -> host.registerForActivityResult(contract, callback)
                else -> error("${host.javaClass.name} can not ask for permissions")
            }
            return PermissionRequest(launcher, permissions)
        }

        private companion object {
            /**
             * The counter is shared by all navigators and only ever goes up, so keys stay distinct
             * within the process.
             */
            var nextKey = 0
        }
    }
}
