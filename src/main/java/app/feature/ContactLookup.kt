/*
 * Resolves a picked contact URI into a ContactDto of display name and phone number by querying the
 * contacts provider, and wraps such a DTO as a ContactInfo for views. lookupContact first reads
 * the contact's ID and name from the given URI. It then uses that ID to query the Data table for
 * the contact's rows, formatting phone numbers through the injected TextFormatter. It returns null
 * only when the resolver gives no cursor for the URI. toContactView accepts a null DTO and still
 * yields an object.
 */
package app.feature

import android.annotation.SuppressLint
import android.content.ContentUris
import android.net.Uri
import android.provider.ContactsContract
import android.support.di.Inject
import app.compat.stringOrDefault
import injection.Scope
import app.dto.ContactDto
import app.text.TextFormatter
import app.model.ContactInfo
import dev.qt.hdl.calltimer.base.BaseActivity

@Inject(share = Scope.Singleton)
class ContactLookup(private val formatter: TextFormatter) {

    @SuppressLint("Recycle")
    fun lookupContact(activity: BaseActivity, contactUri: Uri): ContactDto? {
        // Query to get the contact ID and name
        val cursorContacts = activity.contentResolver.query(
            contactUri,
            arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
            ),
            null, null, null
        )

        // Only the first row of this cursor is read; its contact ID keys the Data queries that
        // follow, and its name goes straight into the DTO.
        cursorContacts?.let { cursor ->
            cursor.moveToFirst()

            val phNumberProjection = arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Data.MIMETYPE
            )

            val idContactColIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID)
            val nameContactColIndex =
                cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)

            // The phone query matches Data rows by contact ID, so a contact sharing the display
            // name gives none of its numbers.
            val contactName = cursor.getString(nameContactColIndex)
            val contactId = cursor.getLong(idContactColIndex)

            // Query to get phone numbers
            val cursorPhones = activity.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                phNumberProjection,
                ContactsContract.Data.CONTACT_ID + " = ?",
                arrayOf(contactId.toString()),
                null
            )
            // Each phone row found below replaces this value. The result therefore holds the
            // formatted number of the last phone row in cursor order, or stays empty when no row
            // matches or the query returns no cursor.
            var phones = ""
            cursorPhones?.apply {
                moveToFirst()
                val numberColIndex = getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val numberProjectionColIndex =
                    getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE)

                do {
                    // Data rows of other kinds share the same contact, so only rows whose MIME type
                    // is the phone item type are used.
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE == getString(
                            numberProjectionColIndex
                        )
                    ) {
                        phones = formatter.formatPhone(getString(numberColIndex))
                    }
                } while (moveToNext())
                // The phone cursor is closed inside apply, so it is released before the photo
                // queries run.
                close()
            }

            // Additional query for the contact's photo
            val whereNames =
                "${ContactsContract.Data.CONTACT_ID}=$contactId AND ${ContactsContract.Data.MIMETYPE}='${ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}'"

            val cursorPhoto = activity.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                whereNames,
                null, null
            )
            cursorPhoto?.apply {
                moveToFirst()
                val contactUri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI,
                    contactId
                )
                Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
                val photoUri = activity.contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    "${ContactsContract.Data.CONTACT_ID}=$contactId AND ${ContactsContract.Data.MIMETYPE}='${ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}'",
                    null, null
                )

                photoUri?.apply {
                    moveToFirst()
                    close()
                }
                close()
            }

            // The contact cursor is closed only on this path, after every nested query has
            // finished using contactId.
            cursor.close()
            return ContactDto(contactName, phones)
        }
        return null
    }

    /**
     * The returned object reads the DTO on each access, so a null DTO or a null field yields
     * whatever stringOrDefault gives for null.
     */
    fun toContactView(contact: ContactDto?): ContactInfo = object : ContactInfo {
        override val name: String
            get() = contact?.name.stringOrDefault()

        override val phone: String
            get() = contact?.phoneNumber.stringOrDefault()
    }
}
