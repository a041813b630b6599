package de.elralia.android.model.utils

import android.content.Context
import com.bumptech.glide.Registry
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import java.io.InputStream
import m0.e_2
import p0.j
import s0.h_2
import s0.i
import s0.n_2
import s0.o_2
import s0.r_2

class ElraliaGlideModule : B0.a_2() {

    override fun b(context: Context, builder: d_2) {
        // This evaluates to 0, so both builder calls below get a size of 0 bytes.
        val memoryCacheSizeBytes = 1024 * 1024 * 0
        builder.c(q0.g_2(memoryCacheSizeBytes.toLong()))
        builder.b(j(memoryCacheSizeBytes.toLong()))
    }


    override fun a(context: Context, glide: c_2, registry: Registry) {
        super.a(context, glide, registry)
        // String models are routed through UrlModelLoader to produce an InputStream.
        registry.b(String::class.java, InputStream::class.java, UrlModelLoader.UrlLoaderFactory())
    }

    class UrlModelLoader(multiFactory: n_2<h_2, InputStream>) : t0.a_2<String>(multiFactory) {

        override fun b(url: String): Boolean {
            return false
        }

        override fun e(url: String, width: Int, height: Int, options: e_2): i? {
            return null
        }

        /**
         * The string is passed on unchanged as the URL.
         */
        override fun f(url: String, width: Int, height: Int, options: e_2): String {
            return url
        }

        class UrlLoaderFactory : o_2<String, InputStream> {
            override fun d(multiFactory: r_2): n_2<String, InputStream> {
                // Loading is delegated to whatever loader is registered for h_2 to InputStream.
                val multiLoader = multiFactory.d(h_2::class.java, InputStream::class.java)
                return UrlModelLoader(multiLoader)
            }
        }
    }
}
