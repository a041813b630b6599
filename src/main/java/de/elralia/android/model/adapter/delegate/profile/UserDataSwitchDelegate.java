/*
 * Binds profile rows whose item is a UserDataSwitchVM to a switch tile, and passes each user
 * toggle to the inherited onSwitch call with this delegate as the FragmentRequestListener. The
 * delegate keeps the most recently bound holder in a field, so the fingerprint callbacks change
 * the checked state of that one tile: on for success, off for error or failure. The context given
 * to the constructor is used both to inflate tiles and, on toggle, as an AppCompatActivity.
 */
package de.elralia.android.model.adapter.delegate.profile;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.UserDataSwitchVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.fragment.FragmentRequestListener;
import de.elralia.android.ui.view.text.CustomSwitch;

import java.util.List;

public class UserDataSwitchDelegate extends ProfileDelegate implements FragmentRequestListener {

    /**
     * Must be an AppCompatActivity, because the toggle handler casts it to one when calling
     * onSwitch.
     */
    private final Context mContext;
    private TileViewHolder mTileViewHolder;

    public UserDataSwitchDelegate(Context context) {
        mContext = context;
    }


    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof UserDataSwitchVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new TileViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.profile_tile_switch, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        UserDataSwitchVM data = (UserDataSwitchVM) items.get(position);

        // Overwritten on every bind, so it points at whichever tile was bound last, and that is
        // the tile the fingerprint callbacks change.
        mTileViewHolder = (TileViewHolder) holder;
        mTileViewHolder.mSwitch.updateText(data.getTitle());
        // Removing the listener first keeps setChecked from firing the handler left over from a
        // recycled row, which would write into that row's old data and trigger another onSwitch.
        mTileViewHolder.mSwitch.setOnCheckedChangeListener(null);
        mTileViewHolder.mSwitch.setChecked(data.isChecked());
        mTileViewHolder.mSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            data.setChecked(b);
            onSwitch((AppCompatActivity) mContext, data.getType(), b, UserDataSwitchDelegate.this);
        });
    }


    @Override
    public void onFingerprintRequestSuccessful() {
        if (mTileViewHolder != null) {
            mTileViewHolder.mSwitch.setChecked(true);
        }
    }

    @Override
    public void onFingerprintRequestError() {
        if (mTileViewHolder != null) {
            mTileViewHolder.mSwitch.setChecked(false);
        }
    }

    @Override
    public void onFingerprintRequestFailed() {
        if (mTileViewHolder != null) {
            mTileViewHolder.mSwitch.setChecked(false);
        }
    }

    @Override
    public void onRequestFinished() {
    }

    private class TileViewHolder extends RecyclerView.ViewHolder {
        private final CustomSwitch mSwitch;

        public TileViewHolder(View itemView) {
            super(itemView);

            mSwitch = (CustomSwitch) itemView.findViewById(R.id.profile_user_switch);
        }
    }
}
