/*
 * Binds UserDataRawTextVM items to a header and a sub text. The header is hidden when empty. The
 * sub text's side and bottom padding is reset on every bind from one dimension resource, and the
 * bottom value is doubled when there is no header.
 */
package de.elralia.android.model.adapter.delegate.profile;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.UserDataRawTextVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class UserProfileRawTextDelegate extends AdapterDelegate<List<ViewItem>> {

    @Override
    protected boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof UserDataRawTextVM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_title_text, parent, false);

        return new UserProfileRawTextDelegate.ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        UserDataRawTextVM data = (UserDataRawTextVM) items.get(position);
        UserProfileRawTextDelegate.ViewHolder viewHolder = (UserProfileRawTextDelegate.ViewHolder) holder;
        viewHolder.mHeader.setFormattedText(data.getHeader());
        // Setting visibility on every bind, and not only when the header is empty, makes a
        // recycled tile show its header again if the new row has one.
        viewHolder.mHeader.setVisibility(TextUtils.isEmpty(data.getHeader()) ? View.GONE : View.VISIBLE);
        viewHolder.mSubText.setFormattedText(data.getSubText());

        int padding = viewHolder.mSubText.getContext().getResources().getDimensionPixelSize(R.dimen.profile_tile_padding_side);
        // without a header the sub text gets twice the bottom padding
        int multiplier = TextUtils.isEmpty(data.getHeader()) ? 2 : 1;
        // Top padding is always 0. With a side padding of 16 px and no header, the sub text gets
        // 16 px left and right and 32 px at the bottom; with a header it gets 16 px at the bottom.
        viewHolder.mSubText.setPadding(padding, 0, padding, padding * multiplier);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView mHeader;
        private CustomTextView mSubText;

        ViewHolder(View itemView) {
            super(itemView);
            mHeader = (CustomTextView) itemView.findViewById(R.id.header);
            mSubText = (CustomTextView) itemView.findViewById(R.id.subtext);
        }
    }
}
