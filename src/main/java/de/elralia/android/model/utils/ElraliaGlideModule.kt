/*
 * Configures Glide for the app: applyOptions sizes both the memory cache and the bitmap pool at
 * zero bytes, and registerComponents appends a String-to-InputStream loader. UrlLoaderFactory
 * builds that loader around the loader Glide has for GlideUrl to InputStream. The loader passes
 * the string through unchanged as the URL, with no extra headers.
 */
package de.elralia.android.model.utils

import android.content.Context
import com.bumptech.glide.Registry
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import java.io.InputStream
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

class ElraliaGlideModule : com.bumptech.glide.module.AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 1024 * 1024 * 0 is zero, so neither decoded resources nor bitmaps are kept in memory for
        // reuse.
        val memoryCacheSizeBytes = 1024 * 1024 * 0
        builder.setMemoryCache(com.bumptech.glide.load.engine.cache.LruResourceCache(memoryCacheSizeBytes.toLong()))
        builder.setBitmapPool(LruBitmapPool(memoryCacheSizeBytes.toLong()))
    }


    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        // append places this loader after those already registered for String models, so those are
        // tried first.
        registry.append(String::class.java, InputStream::class.java, UrlModelLoader.UrlLoaderFactory())
    }

    class UrlModelLoader(multiFactory: ModelLoader<GlideUrl, InputStream>) : com.bumptech.glide.load.model.stream.BaseGlideUrlLoader<String>(multiFactory) {

        override fun handles(url: String): Boolean {
            return false
        }

        override fun getHeaders(url: String, width: Int, height: Int, options: Options): Headers? {
            return null
        }

        override fun getUrl(url: String, width: Int, height: Int, options: Options): String {
            return url
        }

        class UrlLoaderFactory : ModelLoaderFactory<String, InputStream> {
            override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
                // Loading is delegated to whatever loader is registered for GlideUrl to InputStream.
                val multiLoader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
                return UrlModelLoader(multiLoader)
            }

            /**
             * The factory holds nothing, so teardown has nothing to release.
             */
            override fun teardown() {}
        }
    }
}
