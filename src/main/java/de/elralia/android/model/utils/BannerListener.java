/*
 * Callback contract reporting a loaded image's height and width.
 */
package de.elralia.android.model.utils;

public interface BannerListener {
    void onImageLoaded(int height, int width);
}
