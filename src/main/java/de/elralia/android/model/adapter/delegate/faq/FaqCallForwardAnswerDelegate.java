/*
 * Shows call-forwarding answers: copy text, a label, a call button and either an image of a key
 * combination or a number input. For answer id 3 the user types a target number, which replaces
 * {NUMBER} in the dial string when the button is pressed. Other ids load an image chosen by id,
 * from the cache directory when the stored URL matches the item's URI and through
 * Utils.loadAndSaveImage otherwise. ImageLoadingListener receives the result, scales it to screen
 * density and swaps the loading view for the data view. The call button opens the dialer, or shows
 * a snackbar when no app can handle the dial intent.
 */
package de.elralia.android.model.adapter.delegate.faq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.BitmapHelper;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.FaqCallForwardAnswerVM;
import de.elralia.android.model.viewmodels.FaqViewItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class FaqCallForwardAnswerDelegate extends AdapterDelegate<List<FaqViewItem>> {

    private Context mContext;
    public FaqCallForwardAnswerDelegate(final Context context) {
        this.mContext = context;
    }

    @Override
    protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
        return items.get(position) instanceof FaqCallForwardAnswerVM;
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_call_answer, parent, false);
        return new FaqCallForwardAnswerDelegate.ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final FaqCallForwardAnswerDelegate.ViewHolder viewHolder = (FaqCallForwardAnswerDelegate.ViewHolder) holder;
        final FaqCallForwardAnswerVM viewModel = (FaqCallForwardAnswerVM) items.get(position);

        // Every bind starts in the loading state with the default call layout, because a reused
        // holder may still show the previous item's image or number input.
        viewHolder.mLoading.setVisibility(View.VISIBLE);
        viewHolder.mData.setVisibility(View.GONE);

        viewHolder.mCallDefault.setVisibility(View.VISIBLE);
        viewHolder.mCallNumber.setVisibility(View.GONE);

        //CopyText
        viewHolder.mCopy.setText(viewModel.getCopyText());

        //Label
        viewHolder.mLabel.setText(viewModel.getLabel());

        //CallButton
        String callString = viewModel.getId() != 3 ? mContext.getString(R.string.call_answer_default) : mContext.getString(R.string.call_answer_number);
        // The string resource picked by id (the number variant for id 3) serves as the
        // WordingManager lookup key for the button text.
        viewHolder.mCall.setText(WordingManager.getInstance().lookup(callString));
        viewHolder.mCall.setOnClickListener(v -> {
            // The number is read when the button is clicked, not at bind time, so for id 3 the
            // text typed so far is used.
            String dialNumber = viewModel.getNumber();

            // answer id 3 lets the user enter the target number
            if (viewModel.getId() == 3) {
                // All {NUMBER} placeholders are replaced by the input text. For example,
                // "X{NUMBER}#" with input 123 becomes "X123#".
                dialNumber = dialNumber.replace("{NUMBER}", viewHolder.mCustomNumber.getText().toString());
            }

            // ACTION_DIAL only opens the dialer with the number filled in. resolveActivity returns
            // null when no installed app handles the intent.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getEscapedString(dialNumber)));
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            } else {
                String copy = mContext.getString(R.string.call_no_phone_copy);
                copy = WordingManager.getInstance().lookup(copy);

                String ok = mContext.getString(R.string.call_no_phone_ok);
                ok = WordingManager.getInstance().lookup(ok);

                // The fallback message and button text are resource strings also run through
                // WordingManager lookup.
                Utils.showSnackBar(viewHolder.itemView, copy, ok);
            }
        });
        // Id 3 has no image, so the loader is skipped and the data section with the number input
        // is shown at once.
        if (viewModel.getId() != 3) {
            showImage(viewHolder, viewModel);
        } else {
            viewHolder.mLoading.setVisibility(View.GONE);
            viewHolder.mData.setVisibility(View.VISIBLE);

            viewHolder.mCallDefault.setVisibility(View.GONE);
            viewHolder.mCallNumber.setVisibility(View.VISIBLE);
        }
    }

    // encodes each character separately so that '#' and '*' survive in the tel: uri
    private String getEscapedString(@Nullable String raw) {
        // A null raw string yields "", so the URI becomes just "tel:". For example, "12#" becomes
        // "12%23", because Uri.encode leaves digits and '*' unchanged and escapes '#'.
        String escaped = "";
        if (raw != null) {
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                String str = String.valueOf(c);
                escaped += Uri.encode(str);
            }
        }
        return escaped;
    }

    private void showImage(FaqCallForwardAnswerDelegate.ViewHolder viewHolder, FaqCallForwardAnswerVM viewModel) {
        String imageName;
        String key;
        // Ids 1 and 2 have their own image file and preference key. Every other id, which can only
        // be a non-3 id here, uses the state image.
        switch (viewModel.getId()) {
            case 1:
                key = "LAST_CALL_FORWARDING_MAILBOX_IMAGE_URL";
                imageName = "callforw_mailbox.jpg";
                break;
            case 2:
                key = "LAST_CALL_FORWARDING_DISABLE_IMAGE_URL";
                imageName = "callforw_disable.jpg";
                break;
            default:
                key = "LAST_CALL_FORWARDING_STATE_IMAGE_URL";
                imageName = "callforw_state.jpg";
        }

        InputStream inputStream = null;
        Bitmap bitmap;

        // The stored string is compared with the item's URI to decide whether the cached file
        // belongs to this image.
        String lastImageUrl = SharedPrefManager.getStringFromPreferencesById(mContext, key, null);

        // The cache is used only when a URL is stored and equals the item's URI. A missing, empty
        // or different value causes a fresh load that also writes the file under imageName.
        boolean getImageFromCache = !TextUtils.isEmpty(lastImageUrl) && lastImageUrl.equals(viewModel.getUri());
        final ImageLoadingListener imageLoadingListener = new ImageLoadingListener(mContext, viewHolder);
        if (getImageFromCache) {
            try {
                File file = new File(mContext.getCacheDir(), imageName);
                inputStream = new FileInputStream(file);
                bitmap = BitmapHelper.decodeSampledBitmap(mContext, inputStream);
                imageLoadingListener.onSuccess(bitmap);
            } catch (Exception e) {
                imageLoadingListener.onFailure();
            }
        } else {
            Utils.loadAndSaveImage(mContext, imageName, "", viewModel.getUri(), imageLoadingListener);
        }
    }

    /**
     * The context and holder are held weakly so a pending load does not keep them alive. If either
     * has been collected, onSuccess does nothing.
     */
    private static class ImageLoadingListener implements Utils.LoadImageListener {

        private WeakReference<Context> mContextWeakReference;
        private WeakReference<ViewHolder> mViewHolderWeakReference;

        ImageLoadingListener(Context context, ViewHolder viewHolder) {
            this.mContextWeakReference = new WeakReference<>(context);
            this.mViewHolderWeakReference = new WeakReference<>(viewHolder);
        }

        @Override
        public void onSuccess(@Nullable Bitmap bitmap) {
            Context context = mContextWeakReference.get();
            ViewHolder viewHolder = mViewHolderWeakReference.get();

            if (context != null && viewHolder != null && bitmap != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                // The context must be an Activity to read the display metrics.
                Activity activity = (Activity) context;
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                float density = metrics.density;

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

				int scaleWidth;
				float scaleHeight;
				// Both branches multiply the size by the density, since width + width*(density-1)
				// equals width*density. A 200 px wide image becomes 400 px at density 2.0 and 150
				// px at 0.75. The float height is cut to an int when scaling.
				if (density < 1.0f) {
                    scaleWidth = (int) (width * density);
                    scaleHeight = (height * density);
                } else {
                    scaleWidth = (int) (width + (width * (density - 1.0f)));
                    scaleHeight = height + (height * (density - 1.0f));
                }
                final Bitmap resized = Bitmap.createScaledBitmap(bitmap, scaleWidth, (int) scaleHeight, true);
                final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), resized);

                viewHolder.mNumber.setImageDrawable(drawable);


                // The data section is revealed only after the image is set, so it never appears
                // with the previous item's picture.
                viewHolder.mData.setVisibility(View.VISIBLE);
                viewHolder.mLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure() {
            // The context is not needed here. The swap just ends the loading state so the spinner
            // does not stay forever.
            final ViewHolder viewHolder = mViewHolderWeakReference.get();
            if (viewHolder != null) {
                viewHolder.mData.setVisibility(View.VISIBLE);
                viewHolder.mLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * mLoading and mData toggle between spinner and content. mCallDefault and mCallNumber toggle
     * between the image layout and the number input for id 3.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private View mLoading;
        private View mData;

        private View mCallDefault;
        private View mCallNumber;

        private TextView mCopy;
        private TextView mLabel;

        private ImageView mNumber;
        private EditText mCustomNumber;

        private Button mCall;

        public ViewHolder(View view) {
            super(view);
            mLoading = view.findViewById(R.id.call_loading);
            mData = view.findViewById(R.id.call_data);

            mCallDefault = view.findViewById(R.id.call_default);
            mCallNumber = view.findViewById(R.id.call_number);

            mCopy = (TextView) view.findViewById(R.id.call_copy);
            mLabel = (TextView) view.findViewById(R.id.call_label);

            mNumber = (ImageView) view.findViewById(R.id.call_key_combination);
            mCustomNumber = (EditText) view.findViewById(R.id.call_number_input);

            mCall = (Button) view.findViewById(R.id.call_button);
        }
    }
}
