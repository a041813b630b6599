/*
 * Shows TariffOptionDetailFeatureVM items in a RecyclerView list of ViewItem as an
 * adapter-delegates delegate. isForViewType claims an item by its type. onCreateViewHolder
 * inflates the option feature layout and keeps its info text view in a holder. onBindViewHolder
 * shows the item's info text when there is some and removes the view otherwise.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.TariffOptionDetailFeatureVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class TariffOptionFeatureDelegate extends AdapterDelegate<List<ViewItem>> {

	private final Context mContext;

	public TariffOptionFeatureDelegate(final Context context) {
		mContext = context;
	}

	@Override
	public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
		// The match is by runtime type only, and the cast in onBindViewHolder relies on it.
		return items.get(position) instanceof TariffOptionDetailFeatureVM;
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		View view = LayoutInflater.from(mContext).inflate(R.layout.tariffoption_detail_feature, parent, false);
		return new TileViewHolder(view);
	}

	@Override
	protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
		TileViewHolder tileHolder = (TileViewHolder) holder;
		TariffOptionDetailFeatureVM viewModel = (TariffOptionDetailFeatureVM) items.get(position);

		// TextUtils.isEmpty is true for both null and "". Either one hides the view, and both
		// branches set visibility because a reused holder would otherwise keep the previous item's
		// state.
		if (!TextUtils.isEmpty(viewModel.getInfo())) {
			tileHolder.mInfo.setFormattedText(viewModel.getInfo());
			tileHolder.mInfo.setVisibility(View.VISIBLE);
		} else {
			// GONE also frees the space the view would take, so an item without info gets a
			// shorter row.
			tileHolder.mInfo.setVisibility(View.GONE);
		}
	}


	private final class TileViewHolder extends RecyclerView.ViewHolder {
		final CustomTextView mInfo;

		private TileViewHolder(View view) {
			super(view);
			// The view is looked up once when the holder is built and reused on every bind.
			mInfo = (CustomTextView) view.findViewById(R.id.tariff_detail_feature_info);
		}
	}


}
