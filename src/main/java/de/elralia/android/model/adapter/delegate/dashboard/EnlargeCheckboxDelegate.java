/*
 * Binds EnlargeCheckboxVM items to a checkbox that can show extra explanatory copy. The holder
 * looks up the checkbox, the copy text and a toggle button once. Each bind sets the label, id,
 * checked state and shared listener, fills in the copy, and then either shows a more/less toggle
 * or hides both views when there is no copy. The expanded state is kept only in the copy view's
 * visibility, so every bind starts the row collapsed.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.viewmodels.EnlargeCheckboxVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomCheckbox;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class EnlargeCheckboxDelegate extends AdapterDelegate<List<ViewItem>> {

    private final Context mContext;
    /**
     * One listener serves every row. The checkbox id taken from the view model is what lets it
     * tell rows apart.
     */
    private final CustomCheckbox.CheckedChangeListener mOnCheckedChangeListener;

    public EnlargeCheckboxDelegate(Context context, CustomCheckbox.CheckedChangeListener onCheckedChangeListener) {
        mContext = context;
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int i) {
        return items.get(i) instanceof EnlargeCheckboxVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.checkbox_enlargeable, viewGroup, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> list) {
        EnlargeCheckboxVM mEnlargeCheckboxVM = (EnlargeCheckboxVM) items.get(position);
        TileViewHolder mViewHolder = (TileViewHolder) viewHolder;
        mViewHolder.mCustomCheckbox.setText(mEnlargeCheckboxVM.getCheckboxLabel());
        // The id is reassigned on every bind, because recycled holders keep the id of the row they
        // showed before.
        mViewHolder.mCustomCheckbox.setId(mEnlargeCheckboxVM.getCheckboxId());
        mViewHolder.mCustomCheckbox.setChecked(mEnlargeCheckboxVM.isCheckboxSelected());
        mViewHolder.mCustomCheckbox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // The copy text is written even while it stays hidden, so expanding it later shows the
        // current text without a rebind.
        mViewHolder.mCopy.setFormattedText(mEnlargeCheckboxVM.getCheckboxCopy());

        // When there is copy, the row starts collapsed and shows only the toggle; when the copy is
        // null or empty, the else branch runs.
        if (!TextUtils.isEmpty(mEnlargeCheckboxVM.getCheckboxCopy())) {
            mViewHolder.mCopy.setVisibility(View.GONE);
            mViewHolder.mButton.setVisibility(View.VISIBLE);

            // Set button text
            mViewHolder.mButton.setFormattedText(WordingManager.getInstance().lookup(mContext.getString(R.string.promo_detail_checkbox_more)));

            // Each bind replaces the click listener with a new lambda. The lambda reads the copy's
            // current visibility, so successive taps alternate between showing the copy with the
            // "less" label and hiding it with the "more" label.
            mViewHolder.mButton.setOnClickListener(view -> {
                if (mViewHolder.mCopy.getVisibility() == View.GONE) {
                    mViewHolder.mCopy.setVisibility(View.VISIBLE);
                    // Like the "more" label, this string resource is a key that WordingManager
                    // resolves to the displayed text.
                    mViewHolder.mButton.setFormattedText(WordingManager.getInstance().lookup(mContext.getString(R.string.promo_detail_checkbox_less)));
                } else {
                    mViewHolder.mCopy.setVisibility(View.GONE);
                    mViewHolder.mButton.setFormattedText(WordingManager.getInstance().lookup(mContext.getString(R.string.promo_detail_checkbox_more)));
                }
            });
        } else {
            // With no copy there is nothing to expand, so the toggle is hidden as well.
            mViewHolder.mCopy.setVisibility(View.GONE);
            mViewHolder.mButton.setVisibility(View.GONE);
        }
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView mButton;
        private CustomTextView mCopy;
        private CustomCheckbox mCustomCheckbox;

        private TileViewHolder(View itemView) {
            super(itemView);
            mCustomCheckbox = itemView.findViewById(R.id.checkbox_label);
            // setIsDynamic(false) is applied once, when the holder is built, and is not repeated
            // on each bind.
            if (mCustomCheckbox != null) {
                mCustomCheckbox.setIsDynamic(false);
            }
            mCopy = itemView.findViewById(R.id.checkbox_copy);
            mButton = itemView.findViewById(R.id.checkbox_button);
        }
    }
}
