package com.tormeren.gameshell.activity

import android.graphics.drawable.Drawable
import com.facebook.imagepipeline.drawable.DrawableFactory
import com.facebook.imagepipeline.image.CloseableImage

/**
 * The custom drawable factory handed to Fresco's DraweeConfig. It claims no image type, so Fresco
 * keeps drawing every image with its own factories.
 */
class DraweeExtension : DrawableFactory {
    /**
     * With false here Fresco does not call createDrawable, so the null there is not reached.
     */
    override fun supportsImageType(image: CloseableImage): Boolean = false

    override fun createDrawable(image: CloseableImage): Drawable? = null
}
