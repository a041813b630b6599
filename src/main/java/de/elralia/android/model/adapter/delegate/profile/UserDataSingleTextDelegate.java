/*
 * Binds a single-text profile tile that shows the view model's title and reacts to a click on the
 * whole tile. The click either logs the user out or opens FormularFragment with the view model's
 * type and payload. The context given to the constructor is used for inflation, for the activity
 * check and for both actions.
 */
package de.elralia.android.model.adapter.delegate.profile;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.elralia.android.R;
import de.elralia.android.model.singleton.AccountManager;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.viewmodels.UserDataSingleTextVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

/**
 * Delegate to show single text element in profile
 */

public class UserDataSingleTextDelegate extends ProfileDelegate {

	// CLASS ===========================================================================================================
	private class TileViewHolder extends RecyclerView.ViewHolder {
		private final TextView mText;
		private final View mClick;

		TileViewHolder(View view) {
			super(view);
			mText = view.findViewById(R.id.profile_user_single_text);
			mClick = view.findViewById(R.id.single_text_tile);
		}
	}

	// ATTRIBUTES ======================================================================================================
	private final Context mContext;

	// CONSTRUCTORS ====================================================================================================
	public UserDataSingleTextDelegate(Context context) {
		// Clicks act only when this context is an AppCompatActivity, since the click handler
		// checks it before doing anything.
		mContext = context;
	}

	// METHODS =========================================================================================================
	@Override
	public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
		return items.get(position) instanceof UserDataSingleTextVM;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
		return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.profile_tile_single_text,parent,false));
	}

	@Override
	protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
		UserDataSingleTextVM udvm = (UserDataSingleTextVM)items.get(position);
		final TileViewHolder tvHolder = (TileViewHolder)holder;
		tvHolder.mText.setText(udvm.getTitle());
		// The listener is replaced on every bind and reads this bind's view model, so a recycled
		// holder acts for its current item.
		tvHolder.mClick.setOnClickListener(v -> {
            // Disabled items and contexts that are not an AppCompatActivity turn the click into a
            // no-op.
            if (mContext instanceof AppCompatActivity && !udvm.isDisabled()) {
                // type 12 is the logout entry
                if (udvm.getType() == 12) {
                    // The logout is tracked before AccountManager.logout runs, with false passed
                    // as logout's second argument.
                    TrackingManager.getInstance(mContext).track(TrackingState.profileLogout);
                    AccountManager.getInstance().logout(mContext, false);
                } else {
                    // Every other type is forwarded as the form type together with the item's
                    // payload. For example, a view model of type 5 opens FormularFragment with 5
                    // and its payload.
                    onOpen((AppCompatActivity) mContext, "FormularFragment", udvm.getType(), udvm.getPayload());
                }
            }
        });
	}
}
