/*
 * Raises the music stream volume from any Context and shows the system volume UI.
 */
package app.compat

import android.content.Context
import android.media.AudioManager

fun Context.raiseVolume() {
    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // Asks for the current music index plus 100 in one step.
    audioManager.setStreamVolume(
        AudioManager.STREAM_MUSIC,
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 100,
        AudioManager.FLAG_SHOW_UI
    )
}
