/*
 * Wraps a URL string as a function setting it as a Glide bitmap request's model.
 */
package dev.qt.hdl.calltimer.views.widget.image

import android.graphics.Bitmap
import com.bumptech.glide.RequestBuilder

internal class UrlLoadAction(private val url: String) : (RequestBuilder<Bitmap>) -> RequestBuilder<Bitmap> {
    override fun invoke(load: RequestBuilder<Bitmap>): RequestBuilder<Bitmap> = load.load(url)
}
