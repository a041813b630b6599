/*
 * Shows FAQ answer items in a RecyclerView of FaqViewItem. Binding fills in the question as
 * formatted text and renders the answer as styled HTML in a WebView. It also wires the contact
 * link, which records a tracking click for the item's id and opens the contact form fragment in
 * the activity's content container.
 */
package de.elralia.android.model.adapter.delegate.faq;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.singleton.ElraliaFragmentManager;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.FaqAnswerVM;
import de.elralia.android.model.viewmodels.FaqViewItem;
import de.elralia.android.model.webview.ElraliaWebClient;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class FaqAnswerDelegate extends AdapterDelegate<List<FaqViewItem>> {

	private final Context mContext;

	public FaqAnswerDelegate(final Context context) {
		mContext = context;
	}

	@Override
	protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
		// The cast in onBindViewHolder relies on this type check.
		return items.get(position) instanceof FaqAnswerVM;
	}

	@Override
	@NonNull
	protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// The inflater comes from the parent's context here, while mContext is used for HTML
		// styling, tracking and fragment navigation.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_answer, parent, false);
		return new AnswerViewHolder(view);
	}

	@Override
	protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
		AnswerViewHolder viewHolder = (AnswerViewHolder) holder;
		FaqAnswerVM viewModel = (FaqAnswerVM) items.get(position);

		viewHolder.mQuestion.setFormattedText(viewModel.getQuestion());

		// Utils.getStyledHtml wraps the raw answer using mContext before it reaches the WebView.
		String html = Utils.getStyledHtml(mContext, viewModel.getAnswer(), false);
		// With the asset base URL, relative references inside the HTML resolve against the app's
		// bundled assets. The charset is stated in both the MIME type and the encoding argument.
		viewHolder.mAnswer.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "UTF-8", null);
		// A new client is set on every bind, with null and false for all four arguments.
		viewHolder.mAnswer.setWebViewClient(new ElraliaWebClient(null, null, false, false));

		// The listener is replaced on each bind, so the captured viewModel always belongs to the
		// item now shown in this holder.
		viewHolder.mContact.setOnClickListener(v -> {

			// The tracking label is the helpQuestionNotAnswered prefix followed by the answer id,
			// so each question is counted separately.
			TrackingManager.getInstance(mContext).trackButtonClick(TrackingState.helpQuestionNotAnswered + viewModel.getId());
			// The cast needs mContext to be an AppCompatActivity, and it fails only when the link
			// is clicked.
			ElraliaFragmentManager.getInstance().addFragmentByTag((AppCompatActivity) mContext, "ContactFormFragment", 64, R.id.content, 1, true, null);
		});
	}

	private static class AnswerViewHolder extends RecyclerView.ViewHolder {
		private final CustomTextView mQuestion;
		private final WebView mAnswer;
		private final CustomTextView mContact;

		AnswerViewHolder(View view) {
			super(view);
			mQuestion = (CustomTextView) view.findViewById(R.id.faq_question);
			mAnswer = (WebView) view.findViewById(R.id.faq_answer);
			mContact = (CustomTextView) view.findViewById(R.id.faq_contact);
		}
	}
}
