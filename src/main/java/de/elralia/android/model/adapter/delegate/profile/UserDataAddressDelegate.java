/*
 * Binds the profile address tile: it turns the view model's label/value pairs into rows of a
 * nested list, sets the edit button's text and visibility, and shows a progress bar when no value
 * is set. onCreateViewHolder inflates the tile, and its holder looks up the nested list, the edit
 * button and the progress bar once. onBindViewHolder builds a new nested adapter on every bind.
 * Edit rights come from the scope list in UserDataManager, and the user type decides how an
 * all-empty address is shown. A click on the edit button opens FormularFragment with type 8
 * through the inherited onOpen.
 */
package de.elralia.android.model.adapter.delegate.profile;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.elralia.android.R;
import de.elralia.android.model.adapter.ProfileTextAdapter;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.ProfileEmailRowVM;
import de.elralia.android.model.viewmodels.ProfileTextRowVM;
import de.elralia.android.model.viewmodels.UserDataAddressVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Delegate to show user shipping address in profile
 */

public class UserDataAddressDelegate extends ProfileDelegate {

	// CLASS ===========================================================================================================
	private final class TileViewHolder extends RecyclerView.ViewHolder {
		private final RecyclerView 	mList;
		private final TextView 		mEdit;
		private final ProgressBar	mProgressBar;

		private TileViewHolder(View view) {
			super(view);
			mList = view.findViewById(R.id.listview);
			mEdit = view.findViewById(R.id.profile_user_data_button);
			mProgressBar = view.findViewById(R.id.profile_user_data_progress);
			// The button text is set once per holder through WordingManager, passing the wording
			// id and the resource string. A bind may later replace it, either from the view
			// model's observable or for an empty address.
			WordingManager.getInstance().setWordingById(view.getContext(), view, "profile_user_data_button",
					view.getContext().getString(R.string.profile_user_data_button));
		}
	}

	// ATTRIBUTES ======================================================================================================
	private View.OnClickListener mListener;

	// CONSTRUCTORS ====================================================================================================
	public UserDataAddressDelegate(View.OnClickListener listener) {
		// Handed to each nested ProfileTextAdapter as its last argument; this delegate never calls
		// it itself.
		mListener = listener;
	}

	// METHODS =========================================================================================================
	@Override
	public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
		return items.get(position) instanceof UserDataAddressVM;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
		return new TileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_tile_address,parent,false));
	}

	@Override
	protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
		final TileViewHolder tvHolder = (TileViewHolder)holder;

		// Editing is allowed when a scope entry is "mydata" or a "mydata:write" form. A null scope
		// list grants edit rights, while an empty list grants none.
		boolean hasEditScope = false;
		List<String> scope = UserDataManager.getInstance().getScope();
		if (scope != null) {
			for (int lIndex = 0; lIndex < scope.size(); lIndex++) {
				String lCompareScope = scope.get(lIndex);
				if (lCompareScope.equals("mydata")
						|| lCompareScope.contains("mydata" + ":write")
						|| lCompareScope.contains("mydata" + ":write" + ":" + "contact")) {
					hasEditScope = true;
					break;
				}
			}
		} else {
			hasEditScope = true;
		}

		// Starts true; only the all-empty case for a non-MMO user clears it.
		boolean hasData = true;

		UserDataAddressVM udvm = (UserDataAddressVM)items.get(position);
		// The edit button's text follows each string the view model's button observable emits, and
		// the subscriber unsubscribes itself on completion or error. A new subscriber is created
		// on every bind.
		udvm.getButtonObs().subscribe(new Subscriber<String>() {
			@Override
			public void onCompleted() { unsubscribe(); }
			@Override
			public void onError(Throwable e) { unsubscribe(); }
			@Override
			public void onNext(String text) { tvHolder.mEdit.setText(text); }
		});

		List<ViewItem> viewItems = new ArrayList<>();
		List<Pair<Integer,String>> pairs = udvm.getDataPairs();
		Context context = tvHolder.itemView.getContext();
		boolean isAllEmpty = true;
		for (Pair<Integer,String> pair : pairs) {
			String label;
			// The email pair becomes a ProfileEmailRowVM that carries the view model's email
			// state; every other pair becomes a plain text row. In both cases the label is looked
			// up in WordingManager with the resource string passed as both arguments.
			if (pair.first != R.string.profile_user_address_email_label) {
				label = WordingManager.getInstance().lookup(context.getString(pair.first), context.getString(pair.first));
				viewItems.add(new ProfileTextRowVM(label, pair.second, false));
			} else {
				label = WordingManager.getInstance().lookup(context.getString(pair.first), context.getString(pair.first));
				viewItems.add(new ProfileEmailRowVM(label, pair.second, udvm.getEmailState(), false));
			}
			// One non-empty value is enough: pairs with values "" and "Main St 1" leave isAllEmpty
			// false.
			if (!TextUtils.isEmpty(pair.second)) {
				isAllEmpty = false;
			}
		}

		if (isAllEmpty) {
			// For an "MMO" user an empty address still counts as data: the button gets the
			// empty-state text, and a row with no label and the empty-contact text is appended
			// after the pair rows. That text is set after subscribing, so it replaces any text the
			// subscriber has set by then. Any other user type leaves hasData false.
			if ("MMO".equals(UserDataManager.getInstance().getUserType(context))) {
				String label = context.getString(R.string.profile_user_address_data_button_empty);
				tvHolder.mEdit.setText(WordingManager.getInstance().lookup(label));

				String empty = context.getString(R.string.profile_user_address_contact_empty);
				viewItems.add(new ProfileTextRowVM(null, WordingManager.getInstance().lookup(empty), false));
			} else {
				hasData = false;
			}
		}
		// A fresh adapter and layout manager are set on every bind, so rows from a recycled holder
		// never carry over into this item.
		ProfileTextAdapter adapter = new ProfileTextAdapter(viewItems, mInfoClickListener, mListener);
		tvHolder.mList.setLayoutManager(new LinearLayoutManager(context));
		tvHolder.mList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// With data, the progress bar is hidden and the edit button is shown only with edit scope.
		// Without data, the bar is tinted and shown and the button is hidden, whatever the scope.
		// The click listener is attached only in the editable case.
		if (hasData) {
			tvHolder.mProgressBar.setVisibility(View.GONE);
			if (hasEditScope) {
				tvHolder.mEdit.setOnClickListener(v -> {
                    // onOpen takes an AppCompatActivity, so clicks from any other context do
                    // nothing.
                    if (v.getContext() instanceof AppCompatActivity) {
                        onOpen((AppCompatActivity) v.getContext(), "FormularFragment", 8);
                    }
                });
				tvHolder.mEdit.setVisibility(View.VISIBLE);
			} else {
				tvHolder.mEdit.setVisibility(View.GONE);
			}
		} else {
			tvHolder.mProgressBar.setVisibility(View.VISIBLE);
			Utils.tintProgress(tvHolder.mProgressBar);
			tvHolder.mEdit.setVisibility(View.GONE);
		}

	}
}
