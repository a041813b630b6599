/*
 * Binds UserDataRawLinkVM items to a single text view shown as a link, with " >" appended to the
 * item's text. It extends AdapterDelegate directly rather than ProfileDelegate, and every row
 * shares the one click listener from the constructor.
 */
package de.elralia.android.model.adapter.delegate.profile;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.UserDataRawLinkVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class UserProfileRawLinkDelegate extends AdapterDelegate<List<ViewItem>> {

    private View.OnClickListener mOnClickListener;

    public UserProfileRawLinkDelegate(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    protected boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return (items.get(position) instanceof UserDataRawLinkVM);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_download_link, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder,  @NonNull List<Object> payloads) {
        UserDataRawLinkVM data = (UserDataRawLinkVM) items.get(position);
        UserProfileRawLinkDelegate.ViewHolder viewHolder = (UserProfileRawLinkDelegate.ViewHolder) holder;
        // For an item text of "Download" the view shows "Download >".
        viewHolder.mLinkText.setFormattedText(data.getText() + " >");
        // The same listener goes on every row and receives only the tapped text view, so it gets
        // no information about which item was tapped.
        viewHolder.mLinkText.setOnClickListener(mOnClickListener);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView mLinkText;

        ViewHolder(View itemView) {
            super(itemView);

            mLinkText = (CustomTextView) itemView.findViewById(R.id.textView);
        }
    }
}
