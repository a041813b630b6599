/*
 * Renders a "more" row for the call-forwarding FAQ with its own faq_more layout and holder, and
 * does not depend on FaqTopicDelegate. Binding sets the item's text and attaches a tap handler to
 * the text view. That handler pushes the FAQ fragment with content value 4 and a bundle whose
 * topicId is a fixed string rather than a value taken from the item.
 */
package de.elralia.android.model.adapter.delegate.faq;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.singleton.ElraliaFragmentManager;
import de.elralia.android.model.viewmodels.FaqCallForwardMoreVM;
import de.elralia.android.model.viewmodels.FaqViewItem;

import java.util.List;

public class FaqCallForwardMoreDelegate extends AdapterDelegate<List<FaqViewItem>> {

    /**
     * Kept for the click handler, which casts it to AppCompatActivity; any other Context compiles
     * but fails on tap.
     */
    private Context mContext;

    public FaqCallForwardMoreDelegate(Context context) {
        this.mContext = context;
    }

    @Override
    protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
        FaqViewItem item = items.get(position);
        return (item instanceof FaqCallForwardMoreVM);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.faq_more, parent, false);

        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder faqMore = (ViewHolder) holder;
        FaqCallForwardMoreVM vm = (FaqCallForwardMoreVM) items.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("topicId", "rufumleitung");
        faqMore.mText.setText(vm.getText());
        // The listener sits on the text view, not on itemView, so only taps on the text itself
        // open the fragment.
        faqMore.mText.setOnClickListener(v -> ElraliaFragmentManager.getInstance().addFragmentByTag((AppCompatActivity) mContext, "FaqFragment", 4, R.id.content, 1, true, bundle));
    }

    /**
     * Static, so it holds no reference to the delegate; mText is looked up once per holder instead
     * of on every bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mText;

        public ViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.more_text);
        }
    }
}
