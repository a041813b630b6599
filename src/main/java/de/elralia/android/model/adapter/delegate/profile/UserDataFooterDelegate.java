/*
 * Shows the app version in the profile footer tile. On each bind it reads the version name from
 * AppDataProvider and looks up the footer template in WordingManager, with the resource string
 * passed as both arguments. It then writes the filled-in text into the single text view that the
 * holder found once. The context given to the constructor serves both for inflation and for these
 * lookups.
 */
package de.elralia.android.model.adapter.delegate.profile;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.elralia.android.R;
import de.elralia.android.model.singleton.AppDataProvider;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.viewmodels.UserDataFooterVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

/**
 * Delegate to show footer version number item in profile
 */

public class UserDataFooterDelegate extends ProfileDelegate {

	// CLASS ===========================================================================================================
	private class TileViewHolder extends RecyclerView.ViewHolder {
		private final TextView mFooterText;
		public TileViewHolder(View itemView) {
			super(itemView);
			// The only view the tile binds; it is looked up once per holder.
			mFooterText = itemView.findViewById(R.id.profile_user_footer);
		}
	}

	// ATTRIBUTES ======================================================================================================
	private final Context mContext;

	// CONSTRUCTORS ====================================================================================================
	public UserDataFooterDelegate(Context context) {
		mContext = context;
	}

	// METHODS =========================================================================================================
	@Override
	public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
		return items.get(position) instanceof UserDataFooterVM;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
		// Inflated with the constructor's context, not the parent's, and not attached, because
		// RecyclerView adds the view itself.
		return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.profile_tile_footer,parent,false));
	}

	@Override
	protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
		final TileViewHolder tvHolder = (TileViewHolder)holder;

		String version = AppDataProvider.getInstance(mContext).getAppVersionName(mContext);
		String footer = mContext.getString(R.string.profile_user_footer);
		footer = WordingManager.getInstance().lookup(footer, footer);
		// String.replace swaps every "{VERSION}" for the version name: "App {VERSION}" becomes
		// "App " followed by the name. A template without the placeholder is shown unchanged.
		footer = footer.replace("{VERSION}", version);
		tvHolder.mFooterText.setText(footer);
	}
}
