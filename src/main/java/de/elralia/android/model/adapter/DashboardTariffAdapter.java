/*
 * Assembles the dashboard tariff list from nine row kinds, each tied to a fixed view type:
 * subscription summary, tariff choice, headers, footers, a single button, groups and progress. The
 * constructor routes each callback only to the delegate that needs it, and passes the context to
 * those that render static content. Items are bound once at construction, and
 * ListDelegationAdapter then asks the delegates manager which delegate handles each ViewItem.
 */
package de.elralia.android.model.adapter;

import android.content.Context;
import android.view.View;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import app.tariff.DashboardAdapter;
import listener.TariffSummaryListener;

import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffChoiceDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffFooterDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffGroupDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffHeaderDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffListHeaderDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffProgressDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffSingleButtonDelegate;
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffSubscriptionDelegate;
import de.elralia.android.model.adapter.delegate.shared.DashboardWhiteFooterDelegate;
import de.elralia.android.model.viewmodels.TariffChoiceVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class DashboardTariffAdapter extends ListDelegationAdapter<List<ViewItem>> {

    /**
     * Explicit view type ids, 0 to 8; each is registered once in the constructor, so any new row
     * kind needs an unused number.
     */
    private static final int DASHBOARD_TARIFF_INFO = 0;
    private static final int DASHBOARD_TARIFF_OPTION = 1;
    private static final int DASHBOARD_WHITE_FOOTER = 2;
    private static final int DASHBOARD_TARIFF_OPTION_HEADER = 3;
    private static final int DASHBOARD_TARIFF_LIST_HEADER = 4;
    private static final int DASHBOARD_TARIFF_FOOTER = 5;
    private static final int DASHBOARD_TARIFF_BUTTON = 6;
    private static final int DASHBOARD_TARIFF_GROUP = 7;
    private static final int DASHBOARD_TARIFF_PROGRESS = 8;

    /**
     * Callback contract for a click on a tariff choice row, which hands back that row's
     * TariffChoiceVM.
     */
    public interface RecyclerChildClickListener {

        void onTariffItemClicked(TariffChoiceVM item);
    }

    /**
     * providerClickListener reaches the single button row, summaryListener only the subscription
     * row.
     */
    public DashboardTariffAdapter(Context context, List<ViewItem> items, TariffSummaryListener summaryListener, View.OnClickListener providerClickListener, DashboardAdapter.TariffClickListener tariffClickListener) {

        // A fresh manager replaces the default one from the superclass, so only the delegates
        // added below take part.
        delegatesManager = new AdapterDelegatesManager<>();

        // The raw AdapterDelegate casts let these two delegates register even though their generic
        // item type does not match List<ViewItem>; type mismatches are then only caught at
        // runtime.
        delegatesManager.addDelegate(DASHBOARD_TARIFF_INFO, (AdapterDelegate) new DashboardTariffSubscriptionDelegate(summaryListener));
        // tariffClickListener reaches only the choice rows.
        delegatesManager.addDelegate(DASHBOARD_TARIFF_OPTION, (AdapterDelegate) new DashboardTariffChoiceDelegate(tariffClickListener));
        delegatesManager.addDelegate(DASHBOARD_WHITE_FOOTER, new DashboardWhiteFooterDelegate(context));
        delegatesManager.addDelegate(DASHBOARD_TARIFF_OPTION_HEADER, new DashboardTariffHeaderDelegate(context));
        delegatesManager.addDelegate(DASHBOARD_TARIFF_LIST_HEADER, new DashboardTariffListHeaderDelegate(context));
        delegatesManager.addDelegate(DASHBOARD_TARIFF_FOOTER, new DashboardTariffFooterDelegate(context));
        delegatesManager.addDelegate(DASHBOARD_TARIFF_BUTTON, new DashboardTariffSingleButtonDelegate(context, providerClickListener));
        delegatesManager.addDelegate(DASHBOARD_TARIFF_GROUP, new DashboardTariffGroupDelegate(context));
        // The progress row gets only the context, so it takes no callback from the host.
        delegatesManager.addDelegate(DASHBOARD_TARIFF_PROGRESS, new DashboardTariffProgressDelegate(context));

        setItems(items);
    }
}
