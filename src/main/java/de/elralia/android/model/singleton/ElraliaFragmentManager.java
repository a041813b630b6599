/*
 * Keeps one shared, lazily created helper that builds screen fragments from string tags and shows
 * them in an activity's container through support FragmentManager transactions, all committed with
 * commitAllowingStateLoss. addFragment and replaceFragment map the tag through getFragmentByTag,
 * while replaceBaseFragment always builds a BaseFragment from the type; the chosen fragment then
 * goes to addChosenFragment or replaceChoosenFragment, which apply one of four animation modes.
 * Each add records the fragment already in the container on mLastFragments, and detachFragment,
 * attachFragment and attachToIncludingFragment later detach or reattach entries from that stack,
 * while cleanup empties it together with the activity back stack. A deeplink set with
 * setDeeplinkData is handed to the next DashboardFragment built and then dropped.
 */
package de.elralia.android.model.singleton;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.DeeplinkData;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.ui.fragment.BarcodeFragment;
import de.elralia.android.ui.fragment.BaseFragment;
import de.elralia.android.ui.fragment.EmptyPlaceholderFragment;
import de.elralia.android.ui.fragment.FormularFragment;
import de.elralia.android.ui.fragment.GenericWebviewFragment;
import de.elralia.android.ui.fragment.dashboard.AdvancedBasicFeeConfirmationFragment;
import de.elralia.android.ui.fragment.dashboard.DashboardFragment;
import de.elralia.android.ui.fragment.dashboard.PromoDetailFragment;
import de.elralia.android.ui.fragment.dashboard.TariffDetailFragment;
import de.elralia.android.ui.fragment.dashboard.forms.CancellationAdConsentFragment;
import de.elralia.android.ui.fragment.dashboard.forms.CancellationFragment;
import de.elralia.android.ui.fragment.dashboard.forms.ChargeComfortFragment;
import de.elralia.android.ui.fragment.dashboard.forms.ChargePaypalFragment;
import de.elralia.android.ui.fragment.dashboard.forms.PreCancellationFragment;
import de.elralia.android.ui.fragment.dashboard.forms.TopupVoucherFragment;
import de.elralia.android.ui.fragment.help.ConsentFragment;
import de.elralia.android.ui.fragment.help.ContactFormFragment;
import de.elralia.android.ui.fragment.help.FaqFragment;
import de.elralia.android.ui.fragment.help.forms.BelatedMnpCheckFragment;
import de.elralia.android.ui.fragment.help.forms.BelatedMnpConfirmFragment;
import de.elralia.android.ui.fragment.help.forms.BelatedMnpContentFragment;
import de.elralia.android.ui.fragment.inbox.InboxFragment;
import de.elralia.android.ui.fragment.profile.ProfileFragment;
import de.elralia.android.ui.fragment.profile.forms.ActivateSimRepCardFragment;
import de.elralia.android.ui.fragment.profile.forms.AvatarFragment;
import de.elralia.android.ui.fragment.profile.forms.ChangeAddressFragment;
import de.elralia.android.ui.fragment.profile.forms.ChangeBillingFragment;
import de.elralia.android.ui.fragment.profile.forms.ChangePasswordFragment;
import de.elralia.android.ui.fragment.profile.forms.ChangePaymentFragmentCredit;
import de.elralia.android.ui.fragment.profile.forms.ChangePaymentFragmentSepa;
import de.elralia.android.ui.fragment.profile.forms.ChoosePaymentFragment;
import de.elralia.android.ui.fragment.profile.forms.ConfirmSimRepCardFragment;
import de.elralia.android.ui.fragment.profile.forms.GDPRConsentFragment;
import de.elralia.android.ui.fragment.profile.forms.LoyaltyDetailsFragment;
import de.elralia.android.ui.fragment.profile.forms.OrderSimRepCardFragment;
import de.elralia.android.ui.fragment.profile.forms.PrivacyFragment;
import de.elralia.android.ui.fragment.profile.forms.ProfileExportFragment;
import de.elralia.android.ui.fragment.profile.forms.ReportsFragment;
import de.elralia.android.ui.fragment.profile.forms.SimcardLockFragment;
import de.elralia.android.ui.fragment.profile.forms.SimcardUnlockFragment;
import de.elralia.android.ui.fragment.profile.forms.WebviewTextFragment;
import de.elralia.android.ui.fragment.promo.ScratchCardFragment;
import de.elralia.android.ui.fragment.promo.ScratchPromoFragment;
import de.elralia.android.ui.fragment.start.BenefitsFragment;
import de.elralia.android.ui.fragment.start.LoginFragment;
import de.elralia.android.ui.fragment.start.StartFragment;
import de.elralia.android.ui.fragment.start.forms.AccountNew;
import de.elralia.android.ui.fragment.start.forms.PasswordLost;
import de.elralia.android.ui.fragment.start.forms.PasswordLostChoice;
import de.elralia.android.ui.fragment.start.forms.PasswordLostEmailSent;
import de.elralia.android.ui.fragment.start.forms.PasswordLostSmsSent;
import de.elralia.android.ui.fragment.start.forms.PasswordNew;

import java.util.Stack;

import timber.log.Timber;

public final class ElraliaFragmentManager {

    /**
     * Animation modes for inAnim and anim: ANIMATION_IN and ANIMATION_OUT slide horizontally in
     * opposite directions, ANIMATION_OVER slides up from the bottom over a screen that stays
     * still, and ANIMATION_NONE or any unknown value applies no custom animation.
     */
    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_IN = 1;
    public static final int ANIMATION_OUT = 2;
    public static final int ANIMATION_OVER = 3;
    /**
     * Created on the first getInstance call and held in a static field, so the fragment record and
     * flags below are shared by every caller and every activity that uses this class.
     */
    private static ElraliaFragmentManager sInstance;

    /**
     * Fragments that occupied a container at the moment another was added on top of them, newest
     * on top; addChosenFragment pushes, the attach methods pop, detachFragment only peeks, and
     * cleanup clears it. The replace methods never touch it.
     */
    private final Stack<Fragment> mLastFragments = new Stack<>();

    /**
     * One-shot deeplink payload: getFragmentByTag moves it into the DashboardFragment arguments
     * and nulls it, so it reaches only the next dashboard built.
     */
    private DeeplinkData mDeeplinkData;
    /**
     * Plain flags that are only stored and returned by the accessors at the end of this class;
     * nothing in this class reads them.
     */
    private boolean mScroll;
    private boolean mBackScroll;

    private ElraliaFragmentManager() {
    }

    /**
     * Synchronized so two threads calling it for the first time at once cannot create two
     * instances.
     */
    public static synchronized ElraliaFragmentManager getInstance() {
        if (sInstance == null) {
            sInstance = new ElraliaFragmentManager();
        }

        return sInstance;
    }

    /**
     * Checks if Fragment already exists
     *
     * @param context  The context.
     * @param fragment The Fragment we search for
     * @return True if yes.
     */
    public boolean findFragmentInStack(final AppCompatActivity context, final String fragment) {
        // Finds fragments by tag, and the add and replace paths use the caller's fragment string
        // as the transaction tag, so a fragment shown through this class under tag X is found by
        // passing X.
        final FragmentManager mFragmentManager = context.getSupportFragmentManager();
        return mFragmentManager.findFragmentByTag(fragment) != null;
    }

    /**
     * Flush the stack.
     */
    public void cleanup(final AppCompatActivity context) {
        try {
            final FragmentManager mFragmentManager = context.getSupportFragmentManager();
            // Popping to the id of the oldest entry with POP_BACK_STACK_INCLUSIVE removes that
            // entry and every entry above it, so the whole back stack goes; with zero entries
            // nothing is popped. This pop is asynchronous.
            if (mFragmentManager.getBackStackEntryCount() > 0) {
                final FragmentManager.BackStackEntry backStackEntry = mFragmentManager.getBackStackEntryAt(0);
                mFragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (IllegalStateException pIllegalStateException) {
            // popBackStack throws IllegalStateException once the activity has saved its state;
            // here it is only logged, not rethrown.
            Timber.d(pIllegalStateException.toString());
        } finally {
            // In finally, so the recorded fragment stack is emptied even when the pop throws.
            mLastFragments.clear();
        }
    }

    /**
     * Add a fragment to the stack.
     *
     * @param context        The context.
     * @param fragment       The Fragment.
     * @param type           The Fragment type.
     * @param container      The Container.
     * @param inAnim         The IN animation.
     * @param addToBackstack If we want to add to backstack
     * @param args           any arguments to pass to the Fragment
     */
    public void addFragment(final AppCompatActivity context, final String fragment, final int type, final int container, final int inAnim, final boolean addToBackstack, @Nullable final Bundle args) {

        // The tag chooses the fragment class and doubles as the transaction tag; type reaches the
        // factories that take a navigation id.
        final Fragment chosenFragment = getFragmentByTag(context, fragment, type, args);
        addChosenFragment(chosenFragment, context, fragment, container, inAnim, addToBackstack);

    }

    /**
     * Add a fragment to the stack.
     *
     * @param chosenFragment The Fragment type.
     * @param context        The context.
     * @param fragment       The Fragment.
     * @param container      The Container.
     * @param inAnim         The IN animation.
     */
    private void addChosenFragment(final Fragment chosenFragment, final AppCompatActivity context, final String fragment, final int container, final int inAnim, final boolean addToBackstack) {
        // Returns before any transaction or stack push when there is no activity; the fragment
        // built by the caller is then dropped.
        if (context == null) {
            return;
        }

        final FragmentManager mFragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        final FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        // Records the container's current fragment before adding, because add keeps it underneath
        // instead of removing it; attachFragment relies on this record later. Nothing is recorded
        // for an empty container.
        final Fragment mCurrentFragment = mFragmentManager.findFragmentById(container);
        if (mCurrentFragment != null) {
            mLastFragments.push(mFragmentManager.findFragmentById(container));
        }

        // setCustomAnimations takes enter, exit, popEnter, popExit: ANIMATION_IN slides the new
        // fragment in from the right and the old out to the left, mirrored on a back-pop;
        // ANIMATION_OUT is the reverse; ANIMATION_OVER brings the new one up from the bottom while
        // the old stays, and on a pop the old stays while the new one leaves downward.
        switch (inAnim) {
            case ANIMATION_IN:
                mFragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                break;
            case ANIMATION_OUT:
                mFragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                break;
            case ANIMATION_OVER:
                mFragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.stay, R.anim.stay, R.anim.exit_to_bottom);
                break;
            case ANIMATION_NONE:
            default:
                break;
        }

        // add rather than replace, so the earlier fragment stays in the container and the new one
        // is drawn over it.
        mFragmentTransaction.add(container, chosenFragment, fragment);
        if (addToBackstack) {
            // The back stack entry is named by the fragment's tag; popping it reverts this add
            // using the pop animations chosen above.
            mFragmentTransaction.addToBackStack(chosenFragment.getTag());
        }
        // commitAllowingStateLoss commits even after the activity saved its state instead of
        // throwing, at the cost that this change can be missing if the activity is later restored
        // from that state.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Unlike replaceFragment, the fragment string does not pick the class: a BaseFragment is built
     * from type and args, and the string is used only as the transaction tag.
     */
    public void replaceBaseFragment(final AppCompatActivity context, final String fragment, final int type, final int container, final int inAnim, @Nullable final Bundle args) {
        final Fragment chosenFragment = getBaseFragmentByTag(context, type, args);
        replaceChoosenFragment(chosenFragment, context, fragment, container, inAnim);

    }

    /**
     * Replace the fragment in the container.
     *
     * @param context   the context
     * @param fragment  fragment name
     * @param type      the fragment progress type
     * @param container the contaier
     * @param inAnim    the animation type
     * @param args      the optional bundle with params
     */
    public void replaceFragment(final AppCompatActivity context, final String fragment, final int type, final int container, final int inAnim, @Nullable final Bundle args) {
        // The new fragment replaces whatever is in the container; no back stack entry is added and
        // mLastFragments is left as it is.
        final Fragment chosenFragment = getFragmentByTag(context, fragment, type, args);
        replaceChoosenFragment(chosenFragment, context, fragment, container, inAnim);

    }

    /**
     * Replac a fragment to the stack.
     *
     * @param chosenFragment    The Fragment type.
     * @param context           The context.
     * @param fragment          The Fragment.
     * @param container         The Container.
     * @param inAnim            The IN animation.
     */
    private void replaceChoosenFragment(final Fragment chosenFragment, final AppCompatActivity context, final String fragment, final int container, final int inAnim) {

        // Same animation choice as addChosenFragment; with no back stack entry added, only the
        // enter and exit animations take effect here.
        final FragmentManager mFragmentManager = context.getSupportFragmentManager();
        final FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        switch (inAnim) {
            case ANIMATION_IN:
                mFragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                break;
            case ANIMATION_OUT:
                mFragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                break;
            case ANIMATION_OVER:
                mFragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.stay, R.anim.stay, R.anim.exit_to_bottom);
                break;
            case ANIMATION_NONE:
            default:
                break;
        }
        mFragmentTransaction.replace(container, chosenFragment, fragment).commitAllowingStateLoss();
    }

    /**
     * Remove a Fragment.
     *
     * @param context  The context.
     * @param fragment The Fragment.
     * @param anim     The Animation.
     */
    public void removeFragment(final AppCompatActivity context, final Fragment fragment, final int anim) {
        // Only ANIMATION_OVER gets an exit animation here; every other value removes the fragment
        // at once in the else branch.
        Animation setAnim = null;

        switch (anim) {
            case ANIMATION_OVER:
                setAnim = AnimationUtils.loadAnimation((Context) context, R.anim.exit_to_bottom);
                break;
            default:
                break;
        }

        if (setAnim != null) {
            // The duration defined in exit_to_bottom is replaced with the platform's short
            // animation time.
            setAnim.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
            setAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is deferred until the slide ends so the view stays on screen while
                    // it moves; any exception from this late commit is printed and swallowed.
                    try {
                        final FragmentManager mFragmentManager = context.getSupportFragmentManager();
                        final FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.remove(fragment).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The animation, and with it the removal in onAnimationEnd, is started only when the
            // fragment has a view.
            if (fragment.getView() != null) {
                fragment.getView().startAnimation(setAnim);
            }
        } else {
            final FragmentManager mFragmentManager = context.getSupportFragmentManager();
            final FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

            mFragmentTransaction.remove(fragment).commitAllowingStateLoss();
        }

    }

    /**
     * Attach the last stored Fragment.
     *
     * @param context activity
     * @return true if a fragment was attached
     */
    public boolean attachFragment(final AppCompatActivity context) {
        // Passing null skips the name search, so the most recently recorded fragment is
        // reattached.
        return attachFragment(context, null);
    }

    /**
     * Attach a Fragment from another state.
     *
     * @param context      The context.
     * @param toFragmentId Simple class name of the fragment
     */
    public boolean attachFragment(final AppCompatActivity context, @Nullable final String toFragmentId) {
        Log.d("ElraliaApplication", "attachFragment: " + toFragmentId);
        boolean result = false;
        // Nothing happens and false is returned when no fragment has been recorded or context is
        // null.
        if (mLastFragments.size() > 0 && context != null) {
            final FragmentManager mFragmentManager = context.getSupportFragmentManager();
            final FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

            // The top entry is popped in every case; without a toFragmentId it is the one
            // attached.
            Fragment temp = mLastFragments.pop();
            if (!TextUtils.isEmpty(toFragmentId)) {
                // Walks down the stack comparing simple class names; on a match the entry below it
                // is popped and attached. Example, bottom to top A, B, C with target "B": C is
                // popped first, no match, B is popped, it matches, A is popped and attached, stack
                // empty. With no match the loop pops until the stack is empty and attaches the
                // bottom entry. If the top entry matches and is the only one, it is attached.
                while (mLastFragments.size() > 0) {
                    if (temp.getClass().getSimpleName().equals(toFragmentId)) {
                        temp = mLastFragments.pop();
                        break;
                    }
                    temp = mLastFragments.pop();
                }
            }
            // attach reverses an earlier detach; entries popped in between leave the record but
            // are not removed from the container.
            mFragmentTransaction.attach(temp);
            mFragmentTransaction.commitAllowingStateLoss();
            // Utils.dismissSnackBar runs after each attach or detach commit in this class.
            Utils.dismissSnackBar();
            result = true;
        }
        return result;
    }

    /**
     * Attach a Fragment from another state.
     *
     * @param context      The context.
     * @param toFragmentId Simple class name of the fragment
     */
    public void attachToIncludingFragment(final AppCompatActivity context, @Nullable final String toFragmentId) {
        Log.d("ElraliaApplication", "attachFragment: " + toFragmentId);
        if (mLastFragments.size() > 0) {
            final FragmentManager mFragmentManager = context.getSupportFragmentManager();
            final FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

            Fragment temp = mLastFragments.pop();
            if (!TextUtils.isEmpty(toFragmentId)) {
                // Same walk as attachFragment, except the matched entry itself is attached: with
                // A, B, C and target "B", C is popped, B is popped and matches, B is attached and
                // A stays recorded. Without a match the bottom entry is attached. Context is not
                // null-checked here and nothing is returned.
                while (mLastFragments.size() > 0) {
                    if (temp.getClass().getSimpleName().equals(toFragmentId)) {
                        break;
                    }
                    temp = mLastFragments.pop();
                }
            }

            mFragmentTransaction.attach(temp);
            mFragmentTransaction.commitAllowingStateLoss();
            Utils.dismissSnackBar();
        }
    }

    /**
     * Detach a Fragment from the state stack.
     *
     * @param context The context.
     */
    public boolean detachFragment(final AppCompatActivity context) {

        boolean output = false;
        if (mLastFragments.size() > 0) {
            final FragmentManager mFragmentManager = context.getSupportFragmentManager();
            final FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

            // Detaches the newest recorded fragment but leaves it on mLastFragments, so a later
            // attachFragment without a target pops and reattaches that same fragment. With nothing
            // recorded it does nothing and returns false.
            mFragmentTransaction.detach(mLastFragments.peek());
            mFragmentTransaction.commitAllowingStateLoss();
            Utils.dismissSnackBar();
            output = true;
        }

        return output;
    }


    /**
     * Get the Fragment by its type.
     *
     * @param context     The context.
     * @param fragmentTag The id of the fragment
     * @param navId       The navigation id
     * @param args        any optional arguments
     * @return The Fragment.
     */
    private Fragment getFragmentByTag(final Context context, final String fragmentTag, final int navId, @Nullable final Bundle args) {
        Fragment returnedFragment;

        // When args is given, temp is the caller's own Bundle, so values put into temp, such as
        // the deeplink, land in that Bundle too; a null args becomes an empty Bundle so factories
        // never receive null.
        final Bundle temp = args == null ? new Bundle() : args;
        // A switch on a String throws NullPointerException when fragmentTag is null. Case labels
        // are the tags callers pass, not always class names: FormularPasswordLostSmsSent builds
        // PasswordLostSmsSent, the SimRepCard, BelatedMnp and AdvancedBasicFeeConfirm tags build
        // their ...Fragment classes, and InboxWebViewFragment builds a GenericWebviewFragment just
        // as GenericWebviewFragment does.
        switch (fragmentTag) {
            case "StartFragment":
                returnedFragment = StartFragment.newInstance(context, navId);
                break;
            case "LoginFragment":
                returnedFragment = LoginFragment.newInstance(context);
                break;
            case "BenefitsFragment":
                returnedFragment = BenefitsFragment.newInstance(context);
                break;
            case "PasswordLost":
                returnedFragment = PasswordLost.newInstance(context, navId);
                break;
            case "PasswordLostChoice":
                returnedFragment = PasswordLostChoice.newInstance(context, navId);
                break;
            case "PasswordLostEmailSent":
                returnedFragment = PasswordLostEmailSent.newInstance(context, navId);
                break;
            case "FormularPasswordLostSmsSent":
                returnedFragment = PasswordLostSmsSent.newInstance(context, navId);
                break;
            case "PasswordNew":
                returnedFragment = PasswordNew.newInstance(navId);
                break;
            case "AccountNew":
                returnedFragment = AccountNew.newInstance(context, navId);
                break;
            case "DashboardFragment":
                // The deeplink is consumed here: stored under ARGS_DEEPLINK and cleared, so a
                // DashboardFragment built later gets none unless setDeeplinkData is called again.
                if (mDeeplinkData != null) {
                    temp.putParcelable("ARGS_DEEPLINK", mDeeplinkData);
                    mDeeplinkData = null;
                }
                returnedFragment = DashboardFragment.newInstance(context, temp);
                break;
            case "FormularFragment":
                returnedFragment = FormularFragment.newInstance(context, navId);
                break;
            case "ContactFormFragment":
                returnedFragment = ContactFormFragment.newInstance(context, navId);
                break;
            case "ChangePasswordFragment":
                returnedFragment = ChangePasswordFragment.newInstance(navId, temp);
                break;
            case "PrivacyFragment":
                returnedFragment = PrivacyFragment.newInstance(navId);
                break;
            case "ReportsFragment":
                returnedFragment = ReportsFragment.newInstance(navId);
                break;
            case "TariffDetailFragment":
                returnedFragment = TariffDetailFragment.newInstance(navId, temp);
                break;
            case "ProfileFragment":
                returnedFragment = ProfileFragment.newInstance();
                break;
            case "InboxFragment":
                returnedFragment = InboxFragment.newInstance(context);
                break;
            case "FaqFragment":
                returnedFragment = FaqFragment.newInstance(navId, temp);
                break;
            case "ChargePaypalFragment":
                returnedFragment = ChargePaypalFragment.newInstance(navId, temp);
                break;
            case "GenericWebviewFragment":
                returnedFragment = GenericWebviewFragment.newInstance(context, temp);
                break;
            case "GDPRConsentFragment":
                returnedFragment = GDPRConsentFragment.newInstance(navId);
                break;
            case "ActivateSimRepCard":
                returnedFragment = ActivateSimRepCardFragment.newInstance(context, navId);
                break;
            case "SimcardLockFragment":
                returnedFragment = SimcardLockFragment.newInstance(navId, temp);
                break;
            case "SimcardUnlockFragment":
                returnedFragment = SimcardUnlockFragment.newInstance(navId, temp);
                break;
            case "OrderSimRepCardFragment":
                returnedFragment = OrderSimRepCardFragment.newInstance(navId);
                break;
            case "ConfirmSimRepCard":
                returnedFragment = ConfirmSimRepCardFragment.newInstance(navId, temp);
                break;
            case "TopupVoucherFragment":
                returnedFragment = TopupVoucherFragment.newInstance(context, navId);
                break;
            case "InboxWebViewFragment":
                returnedFragment = GenericWebviewFragment.newInstance(context, temp);
                break;
            case "ChangeAddressFragment":
                returnedFragment = ChangeAddressFragment.newInstance(navId);
                break;
            case "ChoosePaymentFragment":
                returnedFragment = ChoosePaymentFragment.newInstance(context, navId, temp);
                break;
            case "ChangePaymentFragmentSepa":
                returnedFragment = ChangePaymentFragmentSepa.newInstance(navId, temp);
                break;
            case "ChangePaymentFragmentCredit":
                returnedFragment = ChangePaymentFragmentCredit.newInstance(navId, temp);
                break;
            case "WebviewTextFragment":
                returnedFragment = WebviewTextFragment.newInstance(context, navId);
                break;
            case "ChargeComfortFragment":
                returnedFragment = ChargeComfortFragment.newInstance(context, navId);
                break;
            case "ProfileExportFragment":
                returnedFragment = ProfileExportFragment.newInstance(navId);
                break;
            case "ChangeBillingFragment":
                returnedFragment = ChangeBillingFragment.newInstance(navId, temp);
                break;
            case "BarcodeFragment":
                returnedFragment = BarcodeFragment.newInstance();
                break;
            case "CancellationFragment":
                returnedFragment = CancellationFragment.newInstance(navId, temp);
                break;
            case "BelatedMnpContent":
                returnedFragment = BelatedMnpContentFragment.newInstance(navId, temp);
                break;
            case "BelatedMnpCheck":
                returnedFragment = BelatedMnpCheckFragment.newInstance(navId);
                break;
            case "BelatedMnpConfirm":
                returnedFragment = BelatedMnpConfirmFragment.newInstance(navId, temp);
                break;
            case "AdvancedBasicFeeConfirm":
                returnedFragment = AdvancedBasicFeeConfirmationFragment.newInstance(temp);
                break;
            case "AvatarFragment":
                returnedFragment = AvatarFragment.newInstance(navId);
                break;
            case "LoyaltyDetailsFragment":
                returnedFragment = LoyaltyDetailsFragment.newInstance(navId);
                break;
            case "ScratchCardFragment":
                // Bundle getters fall back to false and null when is_winning or lottery_id are
                // absent, which is the case when args was null.
                boolean isWinning = temp.getBoolean("is_winning");
                String id = temp.getString("lottery_id");
                returnedFragment = ScratchCardFragment.newInstance(isWinning, id);
                break;
            case "ScratchPromoFragment":
                returnedFragment = ScratchPromoFragment.newInstance();
                break;
            case "PreCancellationFragment":
                returnedFragment = PreCancellationFragment.newInstance(navId, temp);
                break;
            case "CancellationAdConsentFragment":
                returnedFragment = CancellationAdConsentFragment.newInstance(navId, temp);
                break;
            case "PromoDetailFragment":
                returnedFragment = PromoDetailFragment.newInstance(navId, temp);
                break;
            case "ConsentFragment":
                returnedFragment = ConsentFragment.newInstance();
                break;
            default:
                // Any tag without a case yields an EmptyPlaceholderFragment instead of failing, so
                // a misspelled tag shows the placeholder.
                returnedFragment = EmptyPlaceholderFragment.newInstance(context);
                break;
        }

        return returnedFragment;
    }

    /**
     * Get the BaseFragment by its type.
     * BaseFragment is the container for all new fragments. Will be initialized with this.
     *
     * @param context The context.
     * @param type    The Fragment Type.
     * @return The BaseFragment.
     */
    private Fragment getBaseFragmentByTag(final Context context, final int type, @Nullable final Bundle args) {
        final Bundle temp = args == null ? new Bundle() : args;
        // A fresh empty Bundle goes in the third position and the caller's args, or an empty
        // Bundle when null, in the fourth.
        return BaseFragment.newInstance(context, type, new Bundle(), temp);
    }

    // Getter and Setter
    public void setDeeplinkData(final DeeplinkData pDeeplinkData) {
        // Held until the next DashboardFragment is built by getFragmentByTag; a second call before
        // then overwrites the first payload.
        mDeeplinkData = pDeeplinkData;
    }

    public boolean isScroll() {
        return mScroll;
    }

    /**
     * Held on the shared instance, so a value set by one screen stays visible to every later
     * caller until it is set again.
     */
    public void setScroll(final boolean pScroll) {
        mScroll = pScroll;
    }

    public boolean isBackScroll() {
        return mBackScroll;
    }

    public void setBackScroll(final boolean pBackScroll) {
        mBackScroll = pBackScroll;
    }
}
