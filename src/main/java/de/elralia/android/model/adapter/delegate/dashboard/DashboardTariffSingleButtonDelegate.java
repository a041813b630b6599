/*
 * Renders a single tariff button row whose background, button id, label and loading state come
 * from a TariffButtonVM. One click listener, supplied at construction, is attached to the button
 * of every holder when it is created. Binding tells rows apart by giving the button the item's
 * view id. Visibility is decided in two steps: first loading against idle, then an override that
 * hides everything when no options can be booked.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.viewmodels.TariffButtonVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextButton;

import java.util.List;

public class DashboardTariffSingleButtonDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;
    /**
     * Shared by every button this delegate creates, so the listener must tell buttons apart, for
     * example by the view id set during bind.
     */
    private final View.OnClickListener mClickListener;

    public DashboardTariffSingleButtonDelegate(Context context, View.OnClickListener onClickListener) {
        mContext = context;
        mClickListener = onClickListener;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffButtonVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.dashboard_tariff_button, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final TariffButtonVM button = (TariffButtonVM) items.get(position);
        final TileViewHolder viewHolder = (TileViewHolder) holder;

        // The view model holds a colour resource id, which ContextCompat resolves to the actual
        // colour.
        viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, button.getBackgroundColor()));
        // The button's id is overwritten on each bind, so it always matches the item currently
        // shown, even after recycling.
        viewHolder.mButton.setId(button.getViewId());
        // The label is a wording key looked up through WordingManager, not literal text.
        viewHolder.mButton.setText(WordingManager.getInstance().lookup(button.getLabelId()));

        // While loading, the progress bar takes the button's place; GONE keeps both from taking
        // space at once.
        if (button.isLoading()) {
            viewHolder.mProgressBar.setVisibility(View.VISIBLE);
            viewHolder.mButton.setVisibility(View.GONE);
        } else {
            viewHolder.mProgressBar.setVisibility(View.GONE);
            viewHolder.mButton.setVisibility(View.VISIBLE);
        }
        // Checked after the loading state so it wins: with loading true and no bookable options,
        // both the progress bar and the button end up GONE.
        if (button.isHasNoBookableOptions()) {
            viewHolder.mProgressBar.setVisibility(View.GONE);
            viewHolder.mButton.setVisibility(View.GONE);
        }
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextButton mButton;
        private final ProgressBar mProgressBar;

        private TileViewHolder(View view) {
            super(view);
            mButton = view.findViewById(R.id.dashboard_tariff_button);
            // The listener is attached once per holder at creation, not on every bind.
            mButton.setOnClickListener(mClickListener);
            mProgressBar = (ProgressBar) view.findViewById(R.id.tariff_button_progress);
        }
    }
}
