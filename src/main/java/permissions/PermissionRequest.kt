/*
 * Keeps the launcher and the permission array together, so each launch asks for the same set.
 */
package permissions

import androidx.activity.result.ActivityResultLauncher

/** A runtime-permission request registered with its screen; launch() asks the user. */
class PermissionRequest(
    private val launcher: ActivityResultLauncher<Array<String>>,
    private val permissions: Array<String>
) {
    fun launch() = launcher.launch(permissions)
}
