package dev.qt.hdl.calltimer.helpers.media

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.support.di.Inject
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ads.SettingLocalSource
import app.compat.getRawResourceId
import app.compat.raiseVolume
import java.io.IOException
import injection.Scope

@Inject(share = Scope.Singleton)
class AppMediaPlayer(
    private val context: Context,
    private val appCache: SettingLocalSource,
) {
    private var mediaPlayer: MediaPlayer? = null

    fun getRingtoneUri() =
        appCache.getRingtoneUri().apply { Log.d(TAG, this) }.takeIf { it != "null" && it.isNotEmpty() }?.let { Uri.parse(it) }

    fun playBeep(owner: LifecycleOwner?) {
        try {
            // inject into live cycle of activity.
            owner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    owner.lifecycle.removeObserver(this)
                    stopPlayer()
                    super.onDestroy(owner)
                }
            })
            // Release any previous player first, so two sounds never overlap on the single shared
            // field.
            stopPlayer()
            // MediaPlayer.create returns an already prepared player, so start() can follow
            // directly.
            mediaPlayer = context.getRawResourceId("beep").let { res ->
                MediaPlayer.create(context, res)
            }
            // start player.
            context.raiseVolume()
            mediaPlayer?.start()
        } catch (ex: Exception) {
            Log.e(TAG, "onTick: ", ex)
        }
    }

    fun playRingtone(owner: LifecycleOwner?) {
        try {
            // inject into live cycle of activity.
            owner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    owner.lifecycle.removeObserver(this)
                    stopPlayer()
                    super.onDestroy(owner)
                }
            })
            // fall back to the warning sound when no ringtone is set.
            val uri = getRingtoneUri() ?: run {
                playWarning(owner)
                // This non-local return leaves playRingtone, not just the run block.
                return
            }
            // Release any previous player first, as playBeep and playWarning do, so none is left
            // playing out of reach of stopPlayer().
            stopPlayer()
            context.raiseVolume()
            // The ringtone loops until stopPlayer() is called; prepare() blocks until the source
            // is ready. The player is kept first, so a source that fails to open is released too.
            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                setDataSource(context, uri)
                isLooping = true
                prepare()
                start()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            stopPlayer()
        }
    }

    fun playWarning(owner: LifecycleOwner?) {
        // inject into live cycle of activity.
        owner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                stopPlayer()
                super.onDestroy(owner)
            }
        })
        stopPlayer()
        context.getRawResourceId("warning").let { res ->
            MediaPlayer.create(context, res)
        }.also {
            it.isLooping = true
            mediaPlayer = it
            // start player.
            context.raiseVolume()
            mediaPlayer?.start()
        }
    }


    fun stopPlayer() {
        try {
            mediaPlayer?.let { player ->
                player.takeIf { it != null }?.let { notNullPlayer ->
                    notNullPlayer.isLooping = false
                    if (notNullPlayer.isPlaying) {
                        notNullPlayer.stop()
                    }
                    notNullPlayer.release()
                    mediaPlayer = null
                }
            }
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
    }

    companion object {
        private val TAG = Companion::class.simpleName
    }
}
