/*
 * Calls ProcessLifecycleOwner.init with the provider's context when the provider is created; the
 * provider serves no data, so query, getType, insert, delete and update each throw
 * IllegalStateException.
 */
package android.support.applifecycle

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.process.ProcessLifecycleOwner

class ApplicationInitializeProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Context is nullable in ContentProvider, and init cannot run without it, so creation
        // fails with an exception rather than returning false.
        val applicationContext = context ?: throw IllegalStateException("Context can not be null")
        ProcessLifecycleOwner.init(applicationContext)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = throw IllegalStateException("Not allowed!")

    override fun getType(uri: Uri): String? = throw IllegalStateException("Not allowed!")


    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw IllegalStateException("Not allowed!")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw IllegalStateException("Not allowed!")

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = throw IllegalStateException("Not allowed!")
}
