package app.ads2

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.support.di.Inject
import androidx.lifecycle.LiveData
import app.ads.SettingLocalSource
import injection.Scope
import dev.qt.hdl.calltimer.R
import androidx.lifecycle.map

@Inject(share = Scope.FragmentOrActivity)
class RingtoneSettings(
    private val context: Context,
    private val appCache: SettingLocalSource
) {

    /**
     * Re-evaluated on each ringtoneLiveData emission, but the value is read from the stored ringtone uri.
     * The result is either a string resource id or a title String, hence Any.
     */
    fun getRingtoneTitle(): LiveData<Any> = appCache.ringtoneLiveData.map {
        appCache.getRingtoneUri().let {
            if (it == "null" || it.isEmpty()) R.string.ringtone_def
            else RingtoneManager.getRingtone(context, Uri.parse(it)).getTitle(context) ?: it
        }
    }

    fun getRingtoneUri(): Uri? {
        appCache.getRingtoneUri().let {
            return if (it == "null" || it.isEmpty()) null else Uri.parse(it)
        }
    }

    fun resetRingtone() {
        appCache.publishRingtone()
    }

    fun setRingtone(uri: Uri?) {
        // A null uri leaves the stored ringtone unchanged.
        if (uri == null) return
        val uriString = uri.toString()
        appCache.setRingtoneUri(uriString)
    }

}
