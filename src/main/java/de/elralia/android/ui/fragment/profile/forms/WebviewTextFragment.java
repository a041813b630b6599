/*
 * Shows an HTML page in a WebView for the action type passed in "SUB_CONTENT". Only action type 6
 * loads content: it tracks the profileImprint state and loads an HTML file through
 * UiUtils.loadHtmlFile, using a name taken from a string resource. Any other type leaves the HTML
 * at its initial value. The menu item with one id gets its text set from LocalizedStringProvider,
 * and selecting it is consumed with no action; the home item hides the keyboard and goes back.
 */
package de.elralia.android.ui.fragment.profile.forms;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.fragment.FormularFragment;

import app.shared.core.support.managers.LocalizedStringProvider;
import de.elralia.android.model.singleton.DialogManager;
import app.shared.core.support.managers.TrackingManager;
import app.shared.core.support.utils.UiUtils;

public class WebviewTextFragment extends FormularFragment {

    /**
     * @return - new instance of fragment
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    @Keep
    public static WebviewTextFragment newInstance(Bundle bundleData) {
        WebviewTextFragment fragment = new WebviewTextFragment();
        fragment.setArguments(bundleData);
        return fragment;
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        super.onPrepareMenu(menu);

        // Every menu item is checked, and only the one with this id is changed.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int itemId = item.getItemId();

            if (itemId == 2131362756) {
                View itemView = item.getActionView();
                // Only items that have an action view get their text set.
                if (itemView != null) {
                    String buttonText = LocalizedStringProvider.getInstance().getValue("", "");

                    TextView orderText = itemView.findViewById(2131362319);

                    orderText.setText(buttonText);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        if (getArguments() != null) {
            int actionType = getArguments().getInt("SUB_CONTENT");
            setActionType(actionType);
        }

        View contentView = inflater.inflate(2131558572, container, false);

        WebView brandLogoImg = contentView.findViewById(2131362999);

        String descriptionHtml = "";

        // Only action type 6 loads an HTML file and records a tracking state.
        if (getActionType() == 6) {

            TrackingManager.getInstance(getContext())
                    .trackState(TrackingState.profileImprint);

            descriptionHtml = UiUtils.loadHtmlFile(container.getContext(), getString(2131886593));
        }

        // The base URL points at the app's asset folder, so relative links and images in the HTML
        // resolve against the assets.
        brandLogoImg.loadDataWithBaseURL("file:///android_asset/",
                descriptionHtml,
                "text/html", "UTF-8",
                null);

        return contentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // Back is pressed only while the fragment is attached, but the home item is reported
            // handled either way.
            if (getActivity() != null && isAdded()) {
                hideKeyboard();
                getActivity().onBackPressed();
            }
            return true;

        } else if (itemId == 2131362756) {
            // The item whose text onPrepareMenu sets is consumed here with no further action.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle(null);
    }

    @Override
    public boolean navigateWithTracking(DialogManager.OnDialogButtonClickListener listener, TrackingState state) {
        // Marks the fragment blocked and calls the base version with a null listener, as the two
        // order screens do.
        setBlocked(true);
        return super.navigateWithTracking(null, state);
    }
}
