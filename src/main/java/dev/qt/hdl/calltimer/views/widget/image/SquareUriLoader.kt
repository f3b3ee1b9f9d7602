/*
 * Wraps a Uri as a function setting it as a Glide bitmap request's model, used for square loads.
 */
package dev.qt.hdl.calltimer.views.widget.image

import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.RequestBuilder

internal class SquareUriLoader(private val uri: Uri) : (RequestBuilder<Bitmap>) -> RequestBuilder<Bitmap> {
    override fun invoke(load: RequestBuilder<Bitmap>): RequestBuilder<Bitmap> = load.load(uri)
}
