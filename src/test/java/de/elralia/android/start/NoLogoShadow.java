/*
 * A Robolectric shadow of ContextCompat.getDrawable that answers null for the logo and loads every
 * other drawable through the context.
 */
package de.elralia.android.start;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import de.elralia.android.R;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A build whose logo drawable can't be loaded: ContextCompat answers null for it. */
@Implements(ContextCompat.class)
public class NoLogoShadow {
    @Implementation
    protected static Drawable getDrawable(Context context, int id) {
        return id == R.drawable.logo ? null : context.getDrawable(id);
    }
}
