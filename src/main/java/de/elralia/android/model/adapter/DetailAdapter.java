/*
 * Builds a detail screen as a RecyclerView of eleven row kinds: headers, normal and small text,
 * primary and secondary buttons, legal copy, an image, white and black footers, a price and an
 * enlarge checkbox. Each kind is tied to a fixed view type constant, so the order of registration
 * does not change the ids. One click listener serves both button kinds, and the checkbox delegate
 * alone receives the checked-change listener.
 */
package de.elralia.android.model.adapter;

import android.content.Context;
import android.view.View;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffFooterDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DetailButtonDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DetailButtonSecondaryDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DetailHeaderDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DetailImageDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DetailTextDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DetailTextSmallDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.EnlargeCheckboxDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffDetailCopyDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffDetailPriceDelegate;
import de.elralia.android.model.adapter.delegate.shared.DashboardWhiteFooterDelegate;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomCheckbox;

import java.util.List;

public class DetailAdapter extends ListDelegationAdapter<List<ViewItem>> {
    /**
     * View type ids 0 to 10, each registered once below; the numbers, not the order of the
     * addDelegate calls, define the mapping.
     */
    private static final int DETAIL_HEADER = 0;
    private static final int DETAIL_TEXT = 1;
    private static final int DETAIL_BUTTON = 2;
    private static final int DETAIL_LEGAL_COPY = 3;
    private static final int DETAIL_IMAGE = 4;
    private static final int DETAIL_WHITE_FOOTER = 5;
    private static final int DETAIL_PRICE = 6;
    private static final int DETAIL_BLACK_FOOTER = 7;
    private static final int DETAIL_CHECKBOX = 8;
    private static final int DETAIL_TEXT_SMALL = 9;
    private static final int DETAIL_BUTTON_SECONDARY = 10;

    public DetailAdapter(Context context, List<ViewItem> items, View.OnClickListener click, CustomCheckbox.CheckedChangeListener enlargeChangeListener) {

        // Replaces the superclass's default manager, so only these delegates are used.
        delegatesManager = new AdapterDelegatesManager<>();

        delegatesManager.addDelegate(DETAIL_HEADER, new DetailHeaderDelegate(context));
        delegatesManager.addDelegate(DETAIL_TEXT, new DetailTextDelegate(context));
        delegatesManager.addDelegate(DETAIL_TEXT_SMALL, new DetailTextSmallDelegate(context));
        // Both button kinds share one click listener, so its handler has to tell the buttons apart
        // by the view it receives.
        delegatesManager.addDelegate(DETAIL_BUTTON, new DetailButtonDelegate(context, click));
        delegatesManager.addDelegate(DETAIL_BUTTON_SECONDARY, new DetailButtonSecondaryDelegate(context, click));
        delegatesManager.addDelegate(DETAIL_LEGAL_COPY, new TariffDetailCopyDelegate(context));
        // The image delegate is the only one built without the context.
        delegatesManager.addDelegate(DETAIL_IMAGE, new DetailImageDelegate());
        delegatesManager.addDelegate(DETAIL_WHITE_FOOTER, new DashboardWhiteFooterDelegate(context));
        // The black footer reuses the dashboard tariff footer delegate, and the white footer above
        // comes from the shared package, so changes to either also affect the dashboard lists.
        delegatesManager.addDelegate(DETAIL_BLACK_FOOTER, new DashboardTariffFooterDelegate(context));
        delegatesManager.addDelegate(DETAIL_PRICE, new TariffDetailPriceDelegate(context));
        delegatesManager.addDelegate(DETAIL_CHECKBOX, new EnlargeCheckboxDelegate(context, enlargeChangeListener));

        setItems(items);
    }
}
