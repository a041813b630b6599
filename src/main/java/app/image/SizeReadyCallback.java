/*
 * Single-method callback interface that receives a width and a height.
 */
package app.image;

public interface SizeReadyCallback {

    void onSizeReady(int width, int height);
}
