/*
 * Binds the profile base-data tile: every label/value pair of the view model becomes a plain text
 * row in a nested list, and a progress bar stays visible until at least one value is non-empty.
 * The holder finds the nested list and the progress bar once, and onBindViewHolder builds a new
 * ProfileTextAdapter with a new layout manager on every bind. This tile has no edit button and no
 * scope check.
 */
package de.elralia.android.model.adapter.delegate.profile;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import de.elralia.android.R;
import de.elralia.android.model.adapter.ProfileTextAdapter;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.ProfileTextRowVM;
import de.elralia.android.model.viewmodels.UserDataBaseVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Delegate to show user base data in profile
 */

public class UserDataBaseDelegate extends ProfileDelegate {

	// CLASS ===========================================================================================================
	private final class TileViewHolder extends RecyclerView.ViewHolder {
		private final RecyclerView 	mList;
		private final ProgressBar	mProgressBar;

		private TileViewHolder(View view) {
			super(view);
			mList = view.findViewById(R.id.listview);
			mProgressBar = view.findViewById(R.id.profile_user_base_data_progress);
		}
	}

	// ATTRIBUTES ======================================================================================================
	private View.OnClickListener mListener;

	// CONSTRUCTORS ====================================================================================================
	public UserDataBaseDelegate(View.OnClickListener listener) {
		// Passed to each nested ProfileTextAdapter as its last argument; the delegate does not
		// call it itself.
		mListener = listener;
	}

	// METHODS =========================================================================================================
	@Override
	public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
		return items.get(position) instanceof UserDataBaseVM;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
		return new TileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_tile_base,parent,false));
	}

	@Override
	protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
		final TileViewHolder tvHolder = (TileViewHolder)holder;

		// The default is the opposite of the address tile's: the tile counts as empty until some
		// value proves otherwise.
		boolean hasData = false;

		UserDataBaseVM ubvm = (UserDataBaseVM)items.get(position);
		List<ViewItem> viewItems = new ArrayList<>();
		List<Pair<Integer,String>> pairs = ubvm.getDataPairs();
		Context context = tvHolder.itemView.getContext();
		// Rows are added for empty values too, so the row count always equals the pair count. For
		// example, two pairs with values "" and null give two rows and leave hasData false, which
		// shows the progress bar.
		for (int i = 0; i < pairs.size(); i++) {
			Pair<Integer,String> pair = pairs.get(i);
			// The label is looked up in WordingManager with the resource string passed both as key
			// and as the second argument.
			String label = WordingManager.getInstance().lookup(context.getString(pair.first), context.getString(pair.first));
			viewItems.add(new ProfileTextRowVM(label, pair.second, false));
			if (!TextUtils.isEmpty(pair.second)) {
				hasData = true;
			}
		}
		// Replacing the adapter and the layout manager on each bind keeps rows from a recycled
		// holder out of this item.
		ProfileTextAdapter adapter = new ProfileTextAdapter(viewItems, mInfoClickListener, mListener);
		tvHolder.mList.setLayoutManager(new LinearLayoutManager(context));
		tvHolder.mList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		if (hasData) {
			tvHolder.mProgressBar.setVisibility(View.GONE);
		} else {
			// The bar is tinted before it is shown; neither step runs when a value is present.
			Utils.tintProgress(tvHolder.mProgressBar);
			tvHolder.mProgressBar.setVisibility(View.VISIBLE);
		}

	}
}
