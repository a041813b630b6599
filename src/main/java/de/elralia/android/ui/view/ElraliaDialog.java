/*
 * A dialog that switches parts of its content window on or off by finding views by id each time a
 * method is called. One part is an expandable block whose headline toggles its body. Another is an
 * image block with optional caption text. The last is a loading state that swaps the content for a
 * progress bar and disables the second button. Every method does nothing when the dialog has no
 * window yet. Otherwise it expects the layout to contain the ids it looks up; only the second
 * button is checked for null.
 */
package de.elralia.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.elralia.android.R;
import de.elralia.android.model.utils.UiHelpers;
import de.elralia.android.ui.view.text.CustomTextView;

public class ElraliaDialog extends AppCompatDialog {

    public static final String ARG_SHOW_LOADING = "showLoading";
    public static final String ARG_EXPANDABLE = "expandable";

    public ElraliaDialog(@NonNull final Context context, @StyleRes int theme) {
        super(context, theme);
    }

    public void showExpandable(boolean show) {
        Window window = this.getWindow();

        if (window == null) {
            return;
        }

        View expandLL = window.findViewById(R.id.dialog_expandable_layout);

        if (show) {
            expandLL.setVisibility(View.VISIBLE);

            final View v = window.findViewById(R.id.dialog_expandable_view);

            View headline = window.findViewById(R.id.dialog_expandable_headline);

            // Each click flips the body between VISIBLE and GONE. Calling showExpandable(true)
            // again replaces the listener rather than adding a second one.
            headline.setOnClickListener((View view) -> v.setVisibility(v.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        } else {
            expandLL.setVisibility(View.GONE);
        }
    }

    public void showWithImage(boolean show, Drawable image , String text) {
        Window window = this.getWindow();

        if (window == null) {
            return;
        }

        View imageLL = window.findViewById(R.id.dialog_copy_image_block);
        ImageView imageView = window.findViewById(R.id.dialog_copy_image);
        CustomTextView imageTextView = window.findViewById(R.id.dialog_imageText);

        if (show) {
            imageLL.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(image);
            // Null or empty text leaves whatever caption was set before.
            if (!TextUtils.isEmpty(text)) {
                imageTextView.setFormattedText(text);
            }
        } else {
            imageLL.setVisibility(View.GONE);
        }
    }

    public void showLoading(boolean show) {
        Window window = this.getWindow();

        if (window == null) {
            return;
        }

        final ProgressBar progressBar = window.findViewById(R.id.dialog_loading_progress);
        // The progress bar is tinted on every call, including when hiding.
        UiHelpers.INSTANCE.setProgressBarColor(progressBar);
        final View content = window.findViewById(R.id.dialog_data);
        final View button = window.findViewById(R.id.dialog_btn_second);

        if (show) {
            // INVISIBLE keeps the content's layout space, so the dialog keeps its size while the
            // progress bar is shown.
            content.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The second button is optional in the layout. While loading it is disabled so it
            // cannot be pressed.
            if (button != null) {
                button.setEnabled(false);
            }
        } else {
            content.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (button != null) {
                button.setEnabled(true);
            }

        }
    }

    public void hideLoading() {
        // Shorthand that restores the content, hides the progress bar and re-enables the button.
        showLoading(false);
    }
}
