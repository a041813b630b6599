/*
 * Binds GDPRTextVM list items to a single styled text view. The bind applies the model's formatted
 * text, typeface and font size. It then sets the bottom margin from the model or a shared default,
 * and finally enables link movement on the view.
 */
package de.elralia.android.model.adapter.delegate.profile;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.GDPRTextVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class GDPRTextDelegate extends AdapterDelegate<List<ViewItem>> {

    @Override
    protected boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof GDPRTextVM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.gdpr_textview,parent,false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final ViewHolder vh = (ViewHolder) holder;
        final GDPRTextVM gdprTextVM = (GDPRTextVM) items.get(position);

        vh.mTextView.setFormattedText(gdprTextVM.getText());
        vh.mTextView.applyTypeface(gdprTextVM.getTypeface());
        vh.mTextView.applyFontSize(gdprTextVM.getFontSize());

        // The cast requires the text view's parent in gdpr_textview to be a ConstraintLayout. The
        // bottom margin is reassigned on every bind, so recycled holders do not keep an earlier
        // item's gap.
        ConstraintLayout.LayoutParams toChange = (ConstraintLayout.LayoutParams) vh.mTextView.getLayoutParams();
        // A model margin of zero or more is used as pixels, zero included; any negative value
        // falls back to the form element margin dimension. Example: margin 0 gives no bottom gap,
        // margin -1 gives the default dimension.
        if(gdprTextVM.getMargin() >= 0) {
            toChange.bottomMargin = gdprTextVM.getMargin();
        } else {
            toChange.bottomMargin = vh.itemView.getResources().getDimensionPixelSize(R.dimen.formular_general_elements_margin);
        }

        vh.mTextView.setLayoutParams(toChange);
        vh.mTextView.enableLinkMovement();


    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView mTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (CustomTextView) itemView.findViewById(R.id.textView);
        }
    }

}
