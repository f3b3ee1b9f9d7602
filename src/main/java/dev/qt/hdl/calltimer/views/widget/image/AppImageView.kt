/*
 * Loads a bitmap from a URI or URL into an AppCompat image view through Glide, shaped by XML
 * attributes. The constructor reads corner radius, circle flag, scale type and fallback resource
 * once; each load builds a request from a caller-supplied function, adds a scale transformation
 * and then a circle crop or rounded corners, and sets the fallback as background on failure.
 */
package dev.qt.hdl.calltimer.views.widget.image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView.ScaleType
import android.widget.ImageView.ScaleType.CENTER_CROP
import android.widget.ImageView.ScaleType.CENTER_INSIDE
import androidx.appcompat.widget.AppCompatImageView
import dev.qt.hdl.calltimer.R
import app.compat.withStyledAttributes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * CheckResult is suppressed because the builder calls inside apply discard their return values.
 */
@SuppressLint("CheckResult")
class AppImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var backgroundResId = 0
    private var fallbackResId = 0
    private var cornerRadius = 0
    private var circular = false
    private var scaleType = ScaleType.FIT_CENTER

    init {
        val styleable: IntArray = R.styleable.AppImageView
        context.withStyledAttributes(attrs, styleable, defStyleAttr) {
            cornerRadius = it.getDimensionPixelSize(3, 0)
            circular = it.getBoolean(2, false)
            // The stored int is used as a ScaleType ordinal; when the attribute is absent it
            // defaults to CENTER_INSIDE, not the field's FIT_CENTER.
            scaleType = ScaleType.values()[it.getInt(1, CENTER_INSIDE.ordinal)]
            fallbackResId = it.getResourceId(0, 0)
            // backgroundResId starts equal to the fallback and is later updated by
            // setBackgroundResource.
            backgroundResId = fallbackResId
        }
    }

    fun loadImage(transform: (RequestBuilder<Bitmap>) -> RequestBuilder<Bitmap>) {
        transform(Glide.with(this).asBitmap()).apply {
            val list = arrayListOf<BitmapTransformation>()

            // The scale step comes first, so any crop or rounding works on the already scaled
            // bitmap; every scale type other than CENTER_INSIDE and CENTER_CROP gets FitCenter.
            list += when (scaleType) {
                CENTER_INSIDE -> CenterInside()
                CENTER_CROP -> CenterCrop()
                else -> FitCenter()
            }

            // A circle crop takes precedence over rounded corners
            if (circular) {
                list += CircleCrop()
            } else if (cornerRadius != 0) {
                list += RoundedCorners(cornerRadius)
            }
            // Inside apply this resolves to RequestBuilder.transform, which applies the listed
            // transformations in list order.
            transform(*list.toTypedArray())

            listener(
                object : RequestListener<Bitmap> {

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Show the fallback resource as background when loading fails
                        setBackgroundResource(fallbackResId)
                        // Returning true tells Glide the failure was handled, so the target's own
                        // failure handling is skipped.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Returning false lets Glide deliver the bitmap to this view as usual.
                        return false
                    }
                },
            ).into(this@AppImageView)
        }
    }

    override fun setBackgroundResource(resId: Int) {
        backgroundResId = resId
        super.setBackgroundResource(resId)
    }

    override fun setImageURI(uri: Uri?) {
        loadImage(UriLoadAction(uri))
    }

    fun setImageUrl(url: String) {
        if (url.isBlank()) {
            // Blank URLs are ignored, leaving the current image and background untouched.
            return
        }
        loadImage(UrlLoadAction(url))
    }
}
