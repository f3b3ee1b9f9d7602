/*
 * Loads a bitmap from a URI or URL into a Material ShapeableImageView through Glide, either fitted
 * as is or cropped to a circle. Each public setter drops null or empty input, wraps the rest in a
 * small loader function and calls loadWithCrop. That method builds the request, adds FitCenter and
 * optionally CircleCrop, and paints the view white if the load fails.
 */
package dev.qt.hdl.calltimer.views.widget.image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.imageview.ShapeableImageView

@SuppressLint("CheckResult")
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ShapeableImageView(context, attrs) {

    /**
     * The transform function only sets the request's model; this method then adds shaping and the
     * failure listener before starting the load into this view.
     */
    fun loadWithCrop(withCrop: Boolean = false, transform: (RequestBuilder<Bitmap>) -> RequestBuilder<Bitmap>) {
        transform(Glide.with(this).asBitmap()).apply {
            val list = arrayListOf<BitmapTransformation>()

            // FitCenter always runs first; with withCrop the fitted bitmap is then cut to a
            // circle.
            list += FitCenter()
            if (withCrop) {
                list += CircleCrop()
            }
            transform(*list.toTypedArray())

            listener(
                object : RequestListener<Bitmap> {

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Fall back to a plain white background when loading fails
                        setBackgroundColor(Color.WHITE)
                        // Returning true marks the failure handled, so Glide skips the target's
                        // own failure handling.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        return false
                    }
                },
            ).into(this@CircleImageView)
        }
    }

    fun setSquareUri(uri: Uri?) {
        // Null or empty input returns before any request, so no failure callback fires and the
        // current image stays.
        if (uri == null) return

        loadWithCrop(transform = SquareUriLoader(uri))
    }

    fun setSquareUrl(url: String?) {
        if (url.isNullOrEmpty()) return

        loadWithCrop(transform = SquareUrlLoader(url))
    }

    fun setCircleUri(uri: Uri?) {
        if (uri == null) return

        // Circle setters differ from the square ones only in passing true for withCrop.
        loadWithCrop(true, CircleUriLoader(uri = uri))
    }

    fun setCircleUrl(url: String?) {
        if (url.isNullOrEmpty()) return

        loadWithCrop(true, CircleUrlLoader(url = url))
    }
}
