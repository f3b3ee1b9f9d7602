/*
 * Reads and writes the contact kept in SettingLocalSource. Stored contacts are mapped through
 * ContactLookup into ContactInfo for observers. New contacts come either from a picked Uri or from
 * a hint string.
 */
package app.ads2

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.support.di.Inject
import androidx.lifecycle.LiveData
import app.ads.SettingLocalSource
import app.compat.stringOrDefault
import injection.Scope
import app.dto.ContactDto
import app.feature.ContactLookup
import app.model.ContactInfo
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity
import androidx.lifecycle.map

@Inject(share = Scope.Fragment)
class RecallRepository(val contactFactory: ContactLookup, val settingsLocalSource: SettingLocalSource) {

    fun refreshSettings() {
        settingsLocalSource.refreshContact()
    }

    fun observeContactItems(): LiveData<ContactInfo?> {
        // The lookup's toContactView runs on each value contactLiveData emits, so observers get
        // ContactInfo and never the stored form.
        return settingsLocalSource.contactLiveData.map(contactFactory::toContactView)
    }

    /**
     * set contact to application settings
     * */
    @SuppressLint("Recycle")
    fun setContactFromUri(act: BaseActivity, it: Uri) {
        settingsLocalSource.saveContact(contactFactory.lookupContact(act, it))
    }

    fun setRecallHint(ctx:Context, s: String?) {
        // The name comes from the hint_phone_recall resource, and s is passed through
        // stringOrDefault before the ContactDto is built.
        settingsLocalSource.saveContact(ContactDto(ctx.getString(R.string.hint_phone_recall), s.stringOrDefault()))
    }
}
