/*
 * Resolves a named file under datastore inside the application's private files directory.
 */
package app.storage

import android.content.Context
import java.io.File

fun Context.dataStoreFile(fileName: String): File =
    File(applicationContext.filesDir, "datastore/$fileName")
