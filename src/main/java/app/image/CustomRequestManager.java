/*
 * Makes Glide's RequestManager hand out CustomRequestBuilder and keep CustomRequestOptions. The
 * override of as builds the custom builder, so the casts in load, l and k succeed whenever the
 * superclass creates its builders through as. setRequestOptions converts any other options type
 * before storing it.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Custom RequestManager which uses our builder.
 */
public class CustomRequestManager extends RequestManager {

    public CustomRequestManager(Glide glide,
            Lifecycle lifecycle, RequestManagerTreeNode treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public CustomRequestBuilder load(String string) {
        return (CustomRequestBuilder) super.load(string);
    }

    @Override
    public CustomRequestBuilder l() {
        return (CustomRequestBuilder) super.l();
    }

    @Override
    public CustomRequestBuilder k() {
        return (CustomRequestBuilder) super.k();
    }

    @Override
    public void setRequestOptions(D0.d_2 options) {
        // Other option types are applied onto a fresh CustomRequestOptions through a, so both
        // branches store an instance of the custom class.
        if (options instanceof CustomRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new CustomRequestOptions().a(options));
        }
    }

    /**
     * Unchecked because the raw resourceClass becomes the builder's transcode class; glide and
     * context are the fields inherited from RequestManager.
     */
    @SuppressWarnings("unchecked")
    @Override
    public CustomRequestBuilder as(Class resourceClass) {
        return new CustomRequestBuilder(
                glide,
                this,
                resourceClass,
                context);
    }
}
