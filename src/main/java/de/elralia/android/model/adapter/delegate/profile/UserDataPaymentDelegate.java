/*
 * Binds the profile payment tile, which shows one of three states. A hotline panel appears when
 * the user type is empty or "MMO", or the payment type is empty. A not-set panel appears when the
 * payment type is "none". Otherwise a nested list shows the payment method and its details. For an
 * existing method the edit button opens a confirmation dialog; for "none" it goes straight to
 * FormularFragment, with type 11 for "PUA" users and 13 for others. Scope entries from
 * UserDataManager are checked last and can hide the edit button and the not-set panel after the
 * state was chosen.
 */
package de.elralia.android.model.adapter.delegate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.elralia.android.R;
import de.elralia.android.model.adapter.ProfileTextAdapter;
import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.viewmodels.ProfileTextRowVM;
import de.elralia.android.model.viewmodels.UserDataPaymentVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Delegate to show payment informations in profile
 */

public class UserDataPaymentDelegate extends ProfileDelegate {

	// CLASS ===========================================================================================================
	private class TileViewHolder extends RecyclerView.ViewHolder {
		private final RecyclerView 	mList;
		private final TextView 		mEdit;
		/**
		 * Panel shown when the payment type is "none".
		 */
		private final View 			mNotSet;
		/**
		 * Panel shown in the hotline state; clicking it opens the dialer with the hotline number.
		 */
		private final View 			mMMo;

		public TileViewHolder(View view) {
			super(view);
			mEdit = view.findViewById(R.id.profile_user_data_button);
			mList = view.findViewById(R.id.listview);
			mNotSet = view.findViewById(R.id.profile_user_payment_not_set);
			mMMo = view.findViewById(R.id.profile_user_payment_mmo);
		}
	}

	// ATTRIBUTES ======================================================================================================
	private View.OnClickListener mListener;

	// CONSTRUCTORS ====================================================================================================
	public UserDataPaymentDelegate(View.OnClickListener listener) {
		// Passed to the nested ProfileTextAdapter as its last argument.
		mListener = listener;
	}

	// METHODS =========================================================================================================
	@Override
	public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
		return items.get(position) instanceof UserDataPaymentVM;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
		return new TileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_tile_payment,parent,false));
	}

	@Override
	protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
		final TileViewHolder tvHolder = (TileViewHolder)holder;

		UserDataPaymentVM udvm = (UserDataPaymentVM) items.get(position);

		// All four views start hidden on every bind because holders are recycled; each branch
		// below shows only what it needs.
		tvHolder.mList.setVisibility(View.GONE);
		tvHolder.mMMo.setVisibility(View.GONE);
		tvHolder.mNotSet.setVisibility(View.GONE);
		tvHolder.mEdit.setVisibility(View.GONE);

		// The edit button's text follows the view model's observable. A new subscriber is created
		// on each bind, and it unsubscribes itself on completion or error.
		udvm.getButtonObs().subscribe(new Subscriber<String>() {
			@Override
			public void onCompleted() { unsubscribe(); }
			@Override
			public void onError(Throwable e) { unsubscribe(); }
			@Override
			public void onNext(String t) { tvHolder.mEdit.setText(t); }
		});

		Context context = tvHolder.itemView.getContext();
		String userType = UserDataManager.getInstance().getUserType(context);
		// TextUtils.isEmpty is checked first, so a null user type never reaches equals.
		if (TextUtils.isEmpty(userType)
				|| userType.equals("MMO")
				|| TextUtils.isEmpty(udvm.getType())) {
			tvHolder.mMMo.setVisibility(View.VISIBLE);
			tvHolder.mMMo.setOnClickListener(v -> {
                String label = context.getString(R.string.profile_user_payment_mmo_hotline);
                String hotline = WordingManager.getInstance().lookup(label, label);
                // The dial intent is built only when the looked-up hotline is non-empty and
                // differs from the resource string passed as key and second argument. If lookup
                // returns that string unchanged, the click does nothing.
                if (!TextUtils.isEmpty(hotline) && !hotline.equals(label)) {
                    Intent dialing = new Intent(Intent.ACTION_DIAL);
                    dialing.setData(Uri.parse("tel:" + hotline));
                    // When resolveActivity returns null, no app handles ACTION_DIAL and
                    // startActivity would throw, so the call is skipped.
                    if (dialing.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(dialing);
                    }
                }
            });
		} else {
			if (!TextUtils.isEmpty(udvm.getType())) {
				tvHolder.mEdit.setVisibility(View.VISIBLE);
				tvHolder.mEdit.setOnClickListener(v -> {
                    // The check uses the bind-time context rather than the clicked view's; without
                    // an AppCompatActivity the click is ignored.
                    if (context instanceof AppCompatActivity) {
                        // An existing method goes through the confirmation dialog first, while
                        // "none" opens the form directly. In that case the user type captured at
                        // bind time picks 11 for "PUA" and 13 for all others.
                        if (!udvm.getType().equals("none")) {
                            showChangePaymentDialog(v.getContext());
                        } else {
                            if (!TextUtils.isEmpty(userType) && userType.equals("PUA")) {
                                onOpen((AppCompatActivity) context, "FormularFragment", 11);
                            } else {
                                onOpen((AppCompatActivity) context, "FormularFragment", 13);
                            }
                        }
                    }
                });

				if (udvm.getType().equals("none")) {
					tvHolder.mNotSet.setVisibility(View.VISIBLE);
				} else {
					tvHolder.mList.setVisibility(View.VISIBLE);
					List<ViewItem> viewItems = new ArrayList<>();
					List<Pair<Integer,String>> pairs = udvm.getDataPairs();
					// The first row pairs the method title with the wording looked up under the
					// suffix resource text followed by the raw type. One row per data pair follows
					// it.
					String title = context.getString(R.string.profile_user_payment_method_title);
					title = WordingManager.getInstance().lookup(title);
					String type = context.getString(R.string.profile_user_payment_method_suffix);
					type = WordingManager.getInstance().lookup(type + udvm.getType());
					viewItems.add(new ProfileTextRowVM(title, type, false));

					for (int i = 0; i < pairs.size(); i++) {
						Pair<Integer,String> pair = pairs.get(i);
						String label = WordingManager.getInstance().lookup(context.getString(pair.first), context.getString(pair.first));
						viewItems.add(new ProfileTextRowVM(label, pair.second, false));
					}
					// The adapter is replaced only in this branch; in the other states the list
					// stays hidden with whatever adapter it had.
					ProfileTextAdapter adapter = new ProfileTextAdapter(viewItems, mInfoClickListener, mListener);
					tvHolder.mList.setLayoutManager(new LinearLayoutManager(context));
					tvHolder.mList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}

		// This is the same scope rule as the address tile, with "mydata:write:payment" as the
		// specific form. A null list grants rights and an empty list grants none.
		boolean hasEditScope = false;
		List<String> scope = UserDataManager.getInstance().getScope();
		if (scope != null) {
			for (int lIndex = 0; lIndex < scope.size(); lIndex++) {
				String lCompareScope = scope.get(lIndex);
				if (lCompareScope.equals("mydata")
						|| lCompareScope.contains("mydata" + ":write")
						|| lCompareScope.contains("mydata" + ":write" + ":" + "payment")) {
					hasEditScope = true;
					break;
				}
			}
		} else {
			hasEditScope = true;
		}
		// Without scope, the edit button and the not-set panel are hidden whatever state was
		// chosen; the hotline panel and the list keep their visibility.
		if (!hasEditScope) {
			tvHolder.mEdit.setVisibility(View.GONE);
			tvHolder.mNotSet.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a dialog with a headline, a copy text and one main button, each looked up in
	 * WordingManager with its resource string as key and second argument. Only a click on
	 * dialog_btn_main acts: it reads the user type again at click time and opens FormularFragment
	 * with 11 for "PUA" and 13 otherwise. Input submission is ignored.
	 */
	private void showChangePaymentDialog(final Context context) {
		DialogManager.OnDialogButtonClickListener dialogListener = new DialogManager.OnDialogButtonClickListener() {
			@Override public void onInputSubmit(Activity activity, Dialog dialog, String input) {}
			@Override public void onButtonClick(Activity activity, String tag, View v) {
				if (v.getId() == R.id.dialog_btn_main) {
					String userType = UserDataManager.getInstance().getUserType(v.getContext());
					if (!TextUtils.isEmpty(userType) && userType.equals("PUA")) {
						onOpen((AppCompatActivity) activity, "FormularFragment", 11);
					} else {
						onOpen((AppCompatActivity) activity, "FormularFragment", 13);
					}
				}
			}
		};

		String headline = context.getString(R.string.profile_user_payment_change_dialog_headline);
		String copy = context.getString(R.string.profile_user_payment_change_dialog_copy);
		String button = context.getString(R.string.profile_user_payment_change_dialog_button);
		headline = WordingManager.getInstance().lookup(headline, headline);
		copy = WordingManager.getInstance().lookup(copy, copy);
		button = WordingManager.getInstance().lookup(button, button);

		Bundle data = new DialogManager.BundleBuilder()
				.setHeadline(headline)
				.setCopy(copy)
				.setButtonMain(button)
				.build();
		DialogManager.showDialog(context, data, dialogListener);
	}
}
