/*
 * Base for form screens on top of BaseToolbarFragment. The integer actionType picks the toolbar
 * title, the "actionBarButton" argument picks the navigation button, and clicks on the custom
 * "next" menu view are routed to onOptionsItemSelected after the keyboard is hidden. While blocked
 * is false, navigateWithTracking and the back callback from setupBackNavigation show a
 * confirmation dialog whose texts come from WordingManager; onResume resets blocked to false. The
 * permission helpers read the user's scope from UserDataManager to enable, disable or hide views:
 * a null scope allows everything, and "mydata" or "mydata:write" allow every field.
 * setupBackNavigation uses the view lifecycle, so it must be called only while the fragment's view
 * exists.
 */
package de.elralia.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import de.elralia.android.R;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.view.text.CustomFormField;
import de.elralia.android.ui.view.text.CustomRadiobutton;
import de.elralia.android.ui.view.text.CustomTextView;

import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.singleton.TrackingManager;

import java.util.ArrayList;
import java.util.List;

public class FormularFragment extends BaseToolbarFragment {

    /**
     * Selects the default title in updateTitle when no title is passed; it starts at 0 and is
     * public, so callers may set it directly or through setActionType.
     */
    public int actionType;
    /**
     * While true, navigateWithTracking shows no dialog and returns false, so a back press passes
     * through to the activity.
     */
    public boolean blocked;
    /**
     * Holds the callback registered by setupBackNavigation so that a later call can remove it
     * before registering a new one.
     */
    private OnBackPressedCallback backNavigation;

    @Keep()
    public static FormularFragment newInstance(Bundle args) {

        FormularFragment fragment = new FormularFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * A non-null title is used as given. For a null title, the code picks a string resource by
     * actionType, and some codes share a title (3 and 82, 15 and 83, 66 and 67, and 71, 74 and
     * 75). For example, actionType 82 gives the same title as 3, and a code with no case, such as
     * 1, gives an empty title.
     */
    public void updateTitle(String title) {
        //Title Header/Webheader change
        if (title == null) {
            switch (actionType) {
                case 0:
                    title = getString(2131886602);
                    break;
                case 2:
                    title = getString(2131886681);
                    break;
                case 3:
                case 82:
                    title = getString(2131887086);
                    break;
                case 4:
                    title = getString(2131886592);
                    break;
                case 5:
                    title = getString(2131886642);
                    break;
                case 6:
                    title = getString(2131886594);
                    break;
                case 8:
                    title = getString(2131886558);
                    break;
                case 11:
                    title = getString(2131886609);
                    break;
                case 13:
                    title = getString(2131886621);
                    break;
                case 14:
                    title = getString(2131886622);
                    break;
                case 15:
                case 83:
                    title = getString(2131887085);
                    break;
                case 16:
                    title = getString(2131886565);
                    break;
                case 17:
                    title = getString(2131887016);
                    break;
                case 20:
                    title = getString(2131886721);
                    break;
                case 21:
                    title = getString(2131886688);
                    break;
                case 22:
                    title = getString(2131886692);
                    break;
                case 23:
                    title = getString(2131886989);
                    break;
                case 24:
                    title = getString(2131886136);
                    break;
                case 40:
                    title = getString(2131886656);
                    break;
                case 41:
                    title = getString(2131886646);
                    break;
                case 42:
                    title = getString(2131886651);
                    break;
                case 43:
                    title = getString(2131886674);
                    break;
                case 44:
                    title = getString(2131886547);
                    break;
                case 62:
                    title = getString(2131886418);
                    break;
                case 66:
                case 67:
                    title = getString(2131886663);
                    break;
                case 69:
                    title = getString(2131886338);
                    break;
                case 71:
                case 74:
                case 75:
                    title = getString(2131887248);
                    break;
                case 73:
                    title = getString(2131886620);
                    break;
                case 80:
                    title = getString(2131886208);
                    break;

                // Codes with no case of their own show a blank title rather than failing.
                default:
                    title = "";
                    break;
            }
        }

        // Type 1 is the default both when there are no arguments and when the bundle has no
        // "actionBarButton" key.
        int navType;
        if (getArguments() == null) {
            navType = 1;
        } else {
            navType = getArguments().getInt("actionBarButton", 1);
        }

        setupToolbar(navType,
                title);
    }

    @Override
    public void configureMenu(Menu menu) {
        super.configureMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Only the action_next item gets the bridge; the other items keep the default menu
            // handling.
            if (item.getItemId() == R.id.action_next) {
                View actionView = item.getActionView();
                if (actionView != null) {
                    actionView.setOnClickListener(v -> onMenuItemActionClick(item, v));
                }
            }
        }
    }

    /**
     * Hides the keyboard first, so the selection is handled with the soft keyboard already closed.
     */
    private void onMenuItemActionClick(MenuItem item, View v) {
        hideKeyboard();
        onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must opt in here to receive options-menu callbacks; setToolbarMode then
        // gives menu_formular to the base toolbar.
        setHasOptionsMenu(true);
        setToolbarMode(R.menu.menu_formular);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A block set before the screen was left does not carry over when the user returns to it.
        blocked = false;
    }

    /**
     * Returns true when a dialog was shown, so the caller should stop its own navigation, and
     * false when blocked. The keyboard is hidden in both cases.
     */
    public boolean navigateWithTracking(DialogManager.OnDialogButtonClickListener dialogListener, TrackingState trackingState) {
        hideKeyboard();
        if (!blocked) {
            String titleKey = getString(R.string.had_no_success_and_order_ticket_title);
            String messageKey = getString(R.string.had_no_success_and_order_ticket_content);
            String buttonTextPositiveKey = getString(R.string.had_button_no);
            String buttonTextNegativeKey = getString(R.string.had_button_yes);

            // Each wording lookup uses the resource text as both the key and the fallback, so
            // missing wording shows the resource text itself.
            String title = WordingManager.getInstance().lookup(titleKey, titleKey);
            String message = WordingManager.getInstance().lookup(messageKey, messageKey);
            String buttonTextPositive = WordingManager.getInstance().lookup(buttonTextNegativeKey, buttonTextNegativeKey);
            String buttonTextNegative = WordingManager.getInstance().lookup(buttonTextPositiveKey, buttonTextPositiveKey);

            // Tracking is optional and happens before the dialog is shown; the back callback
            // passes null here.
            if (trackingState != null) {
                TrackingManager.getInstance(getContext()).track(trackingState);
            }

            DialogManager.BundleBuilder builder = new DialogManager.BundleBuilder();
            builder.setHeadline(title);
            builder.setCopy(message);
            builder.setButtonSecondary(buttonTextNegative);
            builder.setButtonMain(buttonTextPositive);
            Bundle b = builder.build();

            // dialogListener is passed on as given and may be null, as it is from the back
            // callback.
            DialogManager.showDialog(getActivity(), b, dialogListener);
            return true;
        }
        return false;
    }

    /**
     * Sends the back press through navigateWithTracking while the view exists: a shown dialog holds
     * it, otherwise it goes on to the activity. A repeated call replaces the earlier callback.
     */
    public void setupBackNavigation() {
        if (backNavigation != null) {
            backNavigation.remove();
        }
        backNavigation = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When the dialog is blocked, the callback disables itself and dispatches the
                // press again, so the next callback or the activity's default handles it; without
                // setEnabled(false) the dispatcher would call this callback again in a loop. It
                // stays disabled until setupBackNavigation runs again.
                if (!navigateWithTracking(null, null)) {
                    setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }
            }
        };
        // Tying the callback to the view lifecycle removes it when the view is destroyed;
        // getViewLifecycleOwner throws if no view exists.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backNavigation);
    }

    public int getActionType() {
        return actionType;
    }

    /**
     * Does nothing when the fragment is detached or has no view; the window token of the root view
     * is used to close the input method.
     */
    public void hideKeyboard() {
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    public boolean isBlocked() {
        return blocked;
    }

    // enables only the fields the user has a permission for
    public void updateFormFields(ArrayList<CustomFormField> fields, String permissionString){
        List<String> userPermissions = UserDataManager.getInstance().getScope();
        for (int i = 0; i < fields.size(); i++) {
            CustomFormField field = fields.get(i);
            if (userPermissions == null || userPermissions.contains("mydata") || userPermissions.contains("mydata:write") || userPermissions.contains(permissionString) || userPermissions.contains(permissionString + ":" + field.getTag())) {
                field.enable();
            } else {
                field.disable();
            }
        }
    }

    // enables only the radio buttons and texts the user has a permission for
    public void updateRadioButtonsAndTexts(ArrayList<CustomRadiobutton> radioButtons, ArrayList<CustomTextView> textViews, String permissionString) {
        List<String> userPermissions = UserDataManager.getInstance().getScope();

        for (int i = 0; i < radioButtons.size(); i++) {
            CustomRadiobutton radiobutton = radioButtons.get(i);
            if (userPermissions == null || userPermissions.contains("mydata") || userPermissions.contains("mydata:write") || userPermissions.contains(permissionString) || userPermissions.contains(permissionString + ":" + radiobutton.getTag())) {
                radiobutton.enable();
            } else {
                radiobutton.disableIfUnchecked();
            }
        }
        // The list of text views is optional and is skipped when null.
        if (textViews != null) {
            for (int j = 0; j < textViews.size(); j++) {
                CustomTextView view = textViews.get(j);
                if (userPermissions == null || userPermissions.contains("mydata") || userPermissions.contains("mydata:write") || userPermissions.contains(permissionString) || userPermissions.contains(permissionString + ":" + view.getTag())) {
                    view.enable();
                } else {
                    view.disable();
                }
            }
        }
    }

    /**
     * Unlike the other helpers, there is no per-tag check here: any scope entry that contains
     * permissionString as a substring shows the view. For example, "address" matches the entry
     * "address:street". An empty, non-null scope never enters the loop and so hides the view,
     * while a null scope shows it.
     */
    public void updateVisibility(View view, String permissionString) {
        boolean enabled;
        List<String> userPermissions = UserDataManager.getInstance().getScope();

        if(userPermissions == null){
            enabled = true;
        }else{
            enabled = false;
            for (int i = 0; i < userPermissions.size(); i++) {
                String permission = userPermissions.get(i);
                if (userPermissions.contains("mydata") || userPermissions.contains("mydata:write") || permission.contains(permissionString)) {
                    enabled = true;
                    break;
                }
            }
        }


        if (enabled) {
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the view's layout space, so neighbouring views close the gap.
            view.setVisibility(View.GONE);
        }
    }
}
