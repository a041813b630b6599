package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Our image loader.
 */
public abstract class ImageLoader2 {

    /**
     * Returns instance of CustomRequestManager, used to load images.
     */
    public static CustomRequestManager getGlide(Context context) {
        // Throws ClassCastException unless Glide is set up to create CustomRequestManager
        // instances.
        return (CustomRequestManager) Glide.with(context);
    }
}
