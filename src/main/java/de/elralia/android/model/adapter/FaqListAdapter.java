/*
 * Renders the FAQ screen from FaqViewItem rows: sections, topics, links, hotline, questions,
 * answers, service entries, call-forward content and dialog rows. All twelve delegates register
 * without explicit view types, so the manager numbers them in the order they are added. Question
 * clicks go back to the host through FaqQuestionClickListener.
 */
package de.elralia.android.model.adapter;

import android.content.Context;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import de.elralia.android.model.adapter.delegate.faq.FaqAnswerDelegate;
import de.elralia.android.model.adapter.delegate.faq.FaqCallForwardAnswerDelegate;
import de.elralia.android.model.adapter.delegate.faq.FaqCallForwardCopyDelegate;
import de.elralia.android.model.adapter.delegate.faq.FaqCallForwardInfoDelegate;
import de.elralia.android.model.adapter.delegate.faq.FaqCallForwardMoreDelegate;
import de.elralia.android.model.adapter.delegate.faq.FaqDialogDelegate;
import de.elralia.android.model.adapter.delegate.faq.FaqHotlineDelegate;
import de.elralia.android.model.adapter.delegate.faq.FaqLinkDelegate;
import de.elralia.android.model.adapter.delegate.faq.FaqQuestionDelegate;
import de.elralia.android.model.adapter.delegate.faq.FaqSectionDelegate;
import de.elralia.android.model.adapter.delegate.faq.FaqServiceDelegate;
import de.elralia.android.model.adapter.delegate.faq.FaqTopicDelegate;
import de.elralia.android.model.viewmodels.FaqViewItem;

import java.util.List;

public class FaqListAdapter extends ListDelegationAdapter<List<FaqViewItem>> {

    /**
     * Receives the text of the question row that was tapped.
     */
    public interface FaqQuestionClickListener {
        void onQuestionClick(String question);
    }

    /**
     * dpiOffset is passed only to the topic delegate; the other delegates get the context, the
     * question listener or nothing at all.
     */
    public FaqListAdapter(Context activity, final int dpiOffset, List<FaqViewItem> items, FaqQuestionClickListener questionClickListener) {

        delegatesManager = new AdapterDelegatesManager<>();
        // The manager checks delegates in view-type order and uses the first that accepts an item,
        // so with auto-numbered types the registration order decides which delegate wins when two
        // accept the same row.
        delegatesManager.addDelegate(new FaqSectionDelegate());
        delegatesManager.addDelegate(new FaqTopicDelegate(activity, dpiOffset));
        delegatesManager.addDelegate(new FaqLinkDelegate());
        delegatesManager.addDelegate(new FaqHotlineDelegate(activity));
        delegatesManager.addDelegate(new FaqQuestionDelegate(questionClickListener));
        delegatesManager.addDelegate(new FaqAnswerDelegate(activity));
        delegatesManager.addDelegate(new FaqServiceDelegate(activity));
        delegatesManager.addDelegate(new FaqCallForwardCopyDelegate());
        delegatesManager.addDelegate(new FaqCallForwardInfoDelegate(activity));
        delegatesManager.addDelegate(new FaqCallForwardMoreDelegate(activity));
        delegatesManager.addDelegate(new FaqCallForwardAnswerDelegate(activity));
        delegatesManager.addDelegate(new FaqDialogDelegate(activity));

        setItems(items);
    }
}
