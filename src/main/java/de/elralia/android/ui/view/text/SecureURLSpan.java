/*
 * A URLSpan whose target is rewritten by UiHelpers.getLinkUri, falling back to the raw URL when
 * that returns null. A click that finds no activity to open the link is logged instead of thrown.
 */
package de.elralia.android.ui.view.text;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import de.elralia.android.ElraliaApplication;
import de.elralia.android.model.utils.UiHelpers;

public class SecureURLSpan extends URLSpan {
    private Context mContext;

    public SecureURLSpan(Context context, String url) {
        super(url);
        mContext = context;
    }

    @Override
    public String getURL() {
        String url = super.getURL();
        Uri uri = UiHelpers.INSTANCE.getLinkUri(mContext, url, true);
        if (uri != null)
            url = uri.toString();
        return url;
    }

    @Override
    public void onClick(View widget) {
        try {
            // URLSpan.onClick reads getURL, so the rewritten URL is the one opened.
            super.onClick(widget);
        } catch (ActivityNotFoundException anf) {
            Log.e(ElraliaApplication.class.getSimpleName(), "ActivityNotFoundException " + anf.toString());
        }
    }
}
