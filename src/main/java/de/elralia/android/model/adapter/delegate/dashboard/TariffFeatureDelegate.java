/*
 * Shows TariffDetailFeatureVM items in a RecyclerView list of ViewItem, as one delegate among
 * others in an adapter-delegates adapter. isForViewType claims a position when the item there is
 * that view model. onCreateViewHolder inflates the feature layout and keeps its
 * TariffDetailFeatureView in a holder. onBindViewHolder then writes the item's name and info into
 * that view as headline and subline.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.TariffDetailFeatureVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.TariffDetailFeatureView;

import java.util.List;

public class TariffFeatureDelegate extends AdapterDelegate<List<ViewItem>> {

	private final Context mContext;

	public TariffFeatureDelegate(final Context context) {
		mContext = context;
	}

	@Override
	public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
		// Only the item's runtime type decides the match, and the casts in onBindViewHolder depend
		// on this check having matched that position.
		return items.get(position) instanceof TariffDetailFeatureVM;
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// Passing false for attachToRoot lets RecyclerView attach the row itself while the row
		// still gets layout params from parent.
		View view = LayoutInflater.from(mContext).inflate(R.layout.tariff_detail_feature, parent, false);
		return new TileViewHolder(view);
	}

	@Override
	protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
		TileViewHolder tileHolder = (TileViewHolder) holder;
		// The cast succeeds because isForViewType accepted only TariffDetailFeatureVM for this
		// position.
		TariffDetailFeatureVM viewModel = (TariffDetailFeatureVM) items.get(position);

		tileHolder.mTariffDetailFeature.setHeadline(viewModel.getName());
		tileHolder.mTariffDetailFeature.setSubline(viewModel.getInfo());
	}


	private final class TileViewHolder extends RecyclerView.ViewHolder {
		final TariffDetailFeatureView mTariffDetailFeature;

		private TileViewHolder(View view) {
			super(view);
			// The view is looked up once per holder, so each later bind reuses it without
			// searching the view tree.
			mTariffDetailFeature = (TariffDetailFeatureView) view.findViewById(R.id.tariff_detail_feature);
		}
	}


}
