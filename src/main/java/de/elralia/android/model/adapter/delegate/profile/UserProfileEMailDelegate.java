/*
 * Binds ProfileEmailRowVM items to an email tile showing a label, the address, a validation state
 * with an icon, and a request button. A row with no address collapses all four views. Otherwise
 * the state, looked up through WordingManager, appears only when the model has one, and the
 * request button appears only when that state is not "successful". Tapping the button shows its
 * progress indicator, attaches the row model as the button's tag and passes the button to the
 * click listener from the constructor.
 */
package de.elralia.android.model.adapter.delegate.profile;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.elralia.android.R;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.viewmodels.ProfileEmailRowVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomProgressButton;

import java.util.List;

public class UserProfileEMailDelegate extends ProfileDelegate {

    /**
     * May be null; then a tap on the request button does nothing, not even showing progress.
     */
    private View.OnClickListener mListener;


    public UserProfileEMailDelegate(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof ProfileEmailRowVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_tile_content_email, parent, false);

        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull final List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        ProfileEmailRowVM emailRowVM = (ProfileEmailRowVM) items.get(position);

        if (TextUtils.isEmpty(emailRowVM.getInput())) {
            viewHolder.mLabel.setVisibility(View.GONE);
            viewHolder.mInput.setVisibility(View.GONE);
            viewHolder.mState.setVisibility(View.GONE);
            viewHolder.mRequest.setVisibility(View.GONE);
        } else {
            viewHolder.mLabel.setVisibility(TextUtils.isEmpty(emailRowVM.getLabel()) ? View.GONE : View.VISIBLE);
            viewHolder.mInput.setVisibility(View.VISIBLE);
            // State and request start hidden on every bind so a recycled tile does not keep the
            // previous row's state; the block below shows them again only when a state exists.
            viewHolder.mState.setVisibility(View.GONE);
            viewHolder.mRequest.setVisibility(View.GONE);

            if (emailRowVM.getState() != null) {
                // The wording key is the resource string with the raw state appended, so a state
                // of "pending" looks up that string followed by "pending".
                String wordingState = viewHolder.mState.getContext().getString(R.string.gdpr_email_validation) + emailRowVM.getState();

                viewHolder.mState.setText(WordingManager.getInstance().lookup(wordingState));
                viewHolder.mState.setVisibility(View.VISIBLE);

                // Only the exact, case-sensitive state "successful" keeps the yes icon; any other
                // value, for example "pending", switches to the no icon and reveals the request
                // button.
                int drawableId = R.drawable.ic_check_yes;
                if (!emailRowVM.getState().equals("successful")) {
                    drawableId = R.drawable.ic_check_no;
                    viewHolder.mRequest.setVisibility(View.VISIBLE); // show request button
                }

                viewHolder.mState.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableId, 0, 0, 0);
            }

            viewHolder.mLabel.setText(emailRowVM.getLabel());
            viewHolder.mInput.setText(emailRowVM.getInput());
            // set listener for email request button
            viewHolder.mRequest.getBtn().setEnabled(true);
            viewHolder.mRequest.getBtn().setOnClickListener(v -> {
                if (mListener != null) {
                    viewHolder.mRequest.showProgress();
                    // The tag lets the shared listener read which row the tapped button belongs to
                    // from the view it receives.
                    viewHolder.mRequest.setTag(emailRowVM);
                    mListener.onClick(viewHolder.mRequest);
                }
            });

            // With no label the address moves to the start edge by dropping its start margin.
            if (viewHolder.mLabel.getVisibility() == View.GONE) {
                RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams) viewHolder.mInput.getLayoutParams();
                inputParams.setMarginStart(0);
                viewHolder.mInput.setLayoutParams(inputParams);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mLabel;
        private final TextView mInput;
        private final TextView mState; // state of the email address
        private final CustomProgressButton mRequest; // email request button

        public ViewHolder(View itemView) {
            super(itemView);

            mLabel = (TextView) itemView.findViewById(R.id.label);
            mInput = (TextView) itemView.findViewById(R.id.input);
            mState = (TextView) itemView.findViewById(R.id.email_state);
            mRequest = (CustomProgressButton) itemView.findViewById(R.id.email_request);
        }
    }
}
