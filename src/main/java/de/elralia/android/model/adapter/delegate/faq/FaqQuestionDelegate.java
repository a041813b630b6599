/*
 * Shows FAQ question rows and passes taps to the FaqQuestionClickListener supplied by the code
 * that builds this delegate, handing over the question's id instead of opening anything itself.
 * The delegate holds no Context; the listener alone decides what a tap does.
 */
package de.elralia.android.model.adapter.delegate.faq;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.adapter.FaqListAdapter;
import de.elralia.android.model.viewmodels.FaqQuestionVM;
import de.elralia.android.model.viewmodels.FaqViewItem;

import java.util.List;

public class FaqQuestionDelegate extends AdapterDelegate<List<FaqViewItem>> {

    /**
     * May be null; taps are then ignored rather than failing.
     */
    private final FaqListAdapter.FaqQuestionClickListener mListener;

    public FaqQuestionDelegate(FaqListAdapter.FaqQuestionClickListener listener) {
        this.mListener = listener;
    }

    @Override
    protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
        return items.get(position) instanceof FaqQuestionVM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.faq_question, parent, false);

        return new QuestionViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        QuestionViewHolder adapterHolder = (QuestionViewHolder) holder;
        FaqQuestionVM item = (FaqQuestionVM) items.get(position);

        adapterHolder.mQuestion.setText(item.getQuestion());
        // The null check sits inside the lambda, so every row gets a click handler and the
        // listener is tested on each tap; the captured item is the one bound last, so a rebound
        // holder reports the new item's id.
        adapterHolder.itemView.setOnClickListener((view) -> {
            if (mListener != null)
                mListener.onQuestionClick(item.getId());
        });
    }


    /**
     * Non-static inner class, so each holder keeps a reference to its delegate; the question view
     * is found once per holder.
     */
    private class QuestionViewHolder extends RecyclerView.ViewHolder {

        private final TextView mQuestion;

        QuestionViewHolder(View itemView) {
            super(itemView);
            mQuestion = itemView.findViewById(R.id.question_title);
        }
    }
}
