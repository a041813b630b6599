/*
 * Builds the RecyclerView adapter for the tariff detail list on top of the AdapterDelegates
 * library. The constructor fills a fresh delegates manager, registering each row delegate under
 * its own integer view type, and then hands over the item list. When rendering,
 * ListDelegationAdapter asks the manager which registered delegate claims the item at each
 * position. That delegate's number becomes the RecyclerView view type, and it creates and binds
 * the holder. Click callbacks reach the caller only through the action delegate, which is the only
 * delegate given the listener.
 */
package de.elralia.android.model.adapter;

import android.content.Context;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import de.elralia.android.model.adapter.delegate.dashboard.TariffChangeInfoDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffDetailActionDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffDetailCalloutLabelDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffDetailCopyDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffDetailPlaceHolderDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffDetailPriceDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffDetailRowLinkDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffDividerDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffFeatureDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffHeaderDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffOptionFeatureDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.TariffSingleLineHeaderDelegate;
import de.elralia.android.model.adapter.delegate.shared.DashboardWhiteFooterDelegate;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class TariffDetailAdapter extends
    ListDelegationAdapter<List<ViewItem>> {

    /**
     * Each constant is the view type a delegate is registered under; rows with the same number
     * share recycled holders, so every delegate needs its own value.
     */
    private static final int TARIFF_HEADER = 0;
    private static final int TARIFF_DIVIDER = 1;
    private static final int TARIFF_FEATURE = 2;
    private static final int TARIFF_PRICE = 3;
    private static final int TARIFF_ROW_LINK = 4;
    private static final int TARIFF_COPY = 5;
    private static final int TARIFF_CHANGE_INFO_BLOCK = 6;
    private static final int TARIFF_ACTION = 7;
    private static final int TARIFFOPTION_FEATURE = 8;
    private static final int TARIFF_SINGLE_LINE_HEADER = 9;
    private static final int TARIFF_EMPTY_PLACEHOLDER = 10;
    private static final int TARIFF_PROMO_LABEL = 12;
    private static final int TARIFF_WHITE_FOOTER = 13;

    /**
     * adapter for tariff details recycler view
     * @param context context for inflate
     * @param tariffs list for show
     * @param listener listener for item clicks
     */
    public TariffDetailAdapter(Context context, List<ViewItem> tariffs, RecyclerChildClickListener listener) {
        // Replaces the manager inherited from the base adapter, so only the delegates registered
        // below can claim items.
        delegatesManager = new AdapterDelegatesManager<>();
        // The raw AdapterDelegate cast lets this delegate be added to the manager typed for
        // List<ViewItem> whatever its declared generic type is.
        delegatesManager.addDelegate(TARIFF_HEADER, (AdapterDelegate) new TariffHeaderDelegate(context));
        delegatesManager.addDelegate(TARIFF_SINGLE_LINE_HEADER, new TariffSingleLineHeaderDelegate(context));
        delegatesManager.addDelegate(TARIFF_DIVIDER, new TariffDividerDelegate(context));
        delegatesManager.addDelegate(TARIFF_FEATURE, new TariffFeatureDelegate(context));
        delegatesManager.addDelegate(TARIFF_PRICE, new TariffDetailPriceDelegate(context));
        // Unlike the others, the row link delegate is built without a context.
        delegatesManager.addDelegate(TARIFF_ROW_LINK, new TariffDetailRowLinkDelegate());
        delegatesManager.addDelegate(TARIFF_COPY, new TariffDetailCopyDelegate(context));
        delegatesManager.addDelegate(TARIFF_CHANGE_INFO_BLOCK, new TariffChangeInfoDelegate(context));
        // The only delegate that receives the click listener, so item clicks are reported only
        // from action rows.
        delegatesManager.addDelegate(TARIFF_ACTION, new TariffDetailActionDelegate(context, listener));
        delegatesManager.addDelegate(TARIFFOPTION_FEATURE, new TariffOptionFeatureDelegate(context));
        delegatesManager.addDelegate(TARIFF_EMPTY_PLACEHOLDER, new TariffDetailPlaceHolderDelegate(context));
        delegatesManager.addDelegate(TARIFF_PROMO_LABEL, new TariffDetailCalloutLabelDelegate(context));
        delegatesManager.addDelegate(TARIFF_WHITE_FOOTER, new DashboardWhiteFooterDelegate(context));

        // Runs after all delegates are registered, so every item in the list can be matched
        // against the full set when the view first asks for view types.
        setItems(tariffs);
    }

    /**
     * Interface for handling clicks on items.
     */
    public interface RecyclerChildClickListener {
        /**
         * Called with the clicked item's tag and the order of its tariff group; the caller passes
         * the implementation to the constructor.
         */
        void onTariffItemClicked(String itemTag, int itemTariffGroupOrder);
    }
}
