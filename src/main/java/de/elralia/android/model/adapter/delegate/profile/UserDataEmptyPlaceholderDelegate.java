/*
 * Supplies the empty placeholder tile of the profile list: it matches UserDataEmptyVM items and
 * inflates a fixed layout. No bind method is overridden here, so the tile shows only what its
 * layout holds, and its holder keeps no view references.
 */
package de.elralia.android.model.adapter.delegate.profile;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.UserDataEmptyVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

/**
 * Delegate to show empty placeholder item in profile
 */

public class UserDataEmptyPlaceholderDelegate extends ProfileDelegate {

	// CLASS ===========================================================================================================
	private class TileViewHolder extends RecyclerView.ViewHolder {
		public TileViewHolder(View itemView) {
			super(itemView);
		}
	}

	// ATTRIBUTES ======================================================================================================
	private final Context mContext;

	// CONSTRUCTORS ====================================================================================================
	public UserDataEmptyPlaceholderDelegate(Context context) {
		// Used instead of the parent's context to inflate the tile, so the context given here
		// decides the layout's theme and resources.
		mContext = context;
	}

	// METHODS =========================================================================================================
	@Override
	public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
		return items.get(position) instanceof UserDataEmptyVM;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
		// attachToRoot is false because RecyclerView attaches the item view itself.
		return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.profile_tile_empty,parent,false));
	}
}
