/*
 * Wraps the support FragmentManager of an AppCompatActivity behind a lazily created singleton that
 * adds, replaces, removes, detaches and reattaches fragments, always committing with
 * commitAllowingStateLoss. Alongside the framework back stack it keeps its own stack of fragments.
 * addFragment pushes whatever currently fills the container, detachTopFragment detaches the top
 * entry without popping it, restoreFragment pops and reattaches, and clearBackStack empties both
 * stacks. Fragments come either from createFragmentByName, keyed by a name that also becomes the
 * transaction tag, or from BaseFragment through createFragment. The integer animType chooses one
 * of three slide animation sets, and 0 or any other value means none.
 */
package de.elralia.android.model.singleton

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import de.elralia.android.R
import de.elralia.android.model.apimodel.ParcelableBundle
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.BaseFragment
import de.elralia.android.ui.fragment.GenericWebviewFragment
import de.elralia.android.ui.fragment.profile.ProfileFragment
import de.elralia.android.ui.fragment.profile.forms.ChangeAddressFragment
import de.elralia.android.ui.fragment.profile.forms.ChangePasswordFragment
import de.elralia.android.ui.fragment.profile.forms.ChangePaymentFragmentSepa
import de.elralia.android.ui.fragment.profile.forms.ChoosePaymentFragment
import de.elralia.android.ui.fragment.profile.forms.GDPRConsentFragment
import de.elralia.android.ui.fragment.start.StartFragment
import de.elralia.android.ui.fragment.start.forms.AccountNew
import de.elralia.android.ui.fragment.start.forms.PasswordLost
import de.elralia.android.ui.fragment.start.forms.PasswordLostChoice
import de.elralia.android.ui.fragment.start.forms.PasswordLostCodeSent
import de.elralia.android.ui.fragment.start.forms.PasswordNew
import de.elralia.android.ui.fragment.EmptyPlaceholderFragment
import timber.log.Timber
import java.util.Stack

class ElraliaFragmentManager private constructor() {

    /**
     * Holds the fragments that filled a container when something was added over them. The add does
     * not detach them, and this class detaches them only in detachTopFragment. Because it lives in
     * the singleton, the stack is shared across activities.
     */
    private val backStack = Stack<Fragment?>()
    var apiModel: ParcelableBundle? = null
    var stateSaved: Boolean = false
    var resumed: Boolean = false

    /**
     * A null activity makes the call do nothing. add runs before addToBackStack, and the order
     * matters: add assigns tag to the fragment, so the back-stack entry is named after tag.
     */
    fun addFragment(
        fragment: Fragment,
        activity: AppCompatActivity?,
        tag: String?,
        container: Int,
        animType: Int,
        addToBackStack: Boolean
    ) {
        if (activity != null) {
            val fragmentManager = activity.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            if (fragmentManager.findFragmentById(container) != null) {
                backStack.push(fragmentManager.findFragmentById(container))
            }
            // The four ids are the enter, exit, pop-enter and pop-exit animations. Type 2 uses
            // type 1's pop pair as its enter and exit and the reverse, type 3 slides horizontally,
            // and 0 or any other value keeps the defaults.
            when (animType) {
                0     -> {}
                1    -> {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top,
                        R.anim.slide_in_to_bottom,
                        R.anim.slide_out_from_top
                    )
                }

                2 -> {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_to_bottom,
                        R.anim.slide_out_from_top,
                        R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top
                    )
                }

                3         -> {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_from_right,
                        R.anim.slide_out_to_right,
                        R.anim.slide_out_to_right,
                        R.anim.slide_out_from_right
                    )
                }

                else -> {}
            }
            fragmentTransaction.add(container, fragment, tag)
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(fragment.tag)
            }
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * name serves twice, as the factory key and as the fragment tag. An unknown name adds an
     * EmptyPlaceholderFragment.
     */
    fun addFragmentByTag(
        activity: AppCompatActivity,
        name: String,
        subContent: Int,
        container: Int,
        animType: Int,
        addToBackStack: Boolean,
        args: Bundle?
    ) {
        addFragment(
            createFragmentByName(name, subContent, args),
            activity,
            name,
            container,
            animType,
            addToBackStack
        )
    }

    /**
     * Returns false only when the internal stack is empty. Otherwise it pops at least one entry
     * and returns true, even if the entry it ends on is null. Without a tag, the popped top entry
     * is reattached.
     */
    fun restoreFragment(
        activity: AppCompatActivity,
        tag: String? = null
    ): Boolean {
        Timber.d("attachFragment: [%s]", tag)
        if (!backStack.isEmpty()) {
            val fragment: Fragment?
            val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
            fragment = backStack.pop()
            var fragmentToAttach: Fragment? = fragment

            // With a tag, pop until the fragment below the one of that class name
            if (!TextUtils.isEmpty(tag)) {
                // Example with stack [A, B, C], C on top, and tag "B": C is popped first, the loop
                // then pops B, finds that it matches and pops A, and A is attached. If no class
                // matches, the loop empties the stack and attaches the bottom entry. If only the
                // bottom entry matches, that entry itself is attached, because nothing is left to
                // pop.
                var found = false
                while (!found && backStack.size > 0) {
                    if (fragmentToAttach?.javaClass?.simpleName == tag) {
                        found = true
                        fragmentToAttach = backStack.pop()
                    } else {
                        fragmentToAttach = backStack.pop()
                    }
                }
            }
            fragmentToAttach?.run {
                fragmentTransaction.attach(fragmentToAttach)
            }
            fragmentTransaction.commitAllowingStateLoss()
            UiHelpers.dismissIndefiniteSnackbar()

            // Tracking errors are logged and swallowed, so they do not escape restoreFragment
            // after the attach has been committed.
            if (fragmentToAttach != null) {
                try {
                    val fragmentName = fragmentToAttach.javaClass.simpleName
                    val activityName = activity.javaClass.simpleName
                    ScreenTracking.trackScreenView(activity, activityName, fragmentName)
                } catch (e: Exception) {
                    Timber.e("error logging screen for firebase")
                }
            }

            return true
        }
        return false
    }

    fun clearBackStack(activity: AppCompatActivity) {
        try {
            val fragmentManager = activity.supportFragmentManager
            if (fragmentManager.backStackEntryCount > 0) {
                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so popping to the first
                // entry's id removes every framework back-stack entry.
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).id, 1)
            }
        } catch (e: IllegalStateException) {
            Timber.d(e.toString())
        } finally {
            backStack.clear()
        }
    }

    /**
     * Does nothing when the stack holds exactly one entry and that entry is a PasswordLost or
     * PasswordLostChoice. Otherwise the top entry is detached but stays on the stack, so a later
     * restoreFragment pops and reattaches it. The activity comes from the fragment itself. If the
     * entry is null or no longer has an activity, no transaction runs, but the snackbar is still
     * dismissed.
     */
    fun detachTopFragment() {
        if (!(backStack.size == 1 && (backStack[0] is PasswordLost || backStack[0] is PasswordLostChoice))) {
            if (backStack.size > 0) {
                val activity = backStack.peek()?.activity
                if (activity != null) {
                    val fragmentManager = activity.supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    val fragment = backStack.peek()
                    if (fragment != null) {
                        fragmentTransaction.detach(fragment)
                    }
                    fragmentTransaction.commitAllowingStateLoss()
                }
                UiHelpers.dismissIndefiniteSnackbar()
            }
        }
    }

    /**
     * A null args is replaced by an empty Bundle, and a separate new empty Bundle goes in as the
     * third argument, so newInstance receives null for neither.
     */
    fun createFragment(context: Context, subContent: Int, args: Bundle?): Fragment {
        val fragment: Fragment
        var bundle = args
        if (bundle == null) bundle = Bundle()

        fragment = BaseFragment.newInstance(context, subContent, Bundle(), bundle)

        return fragment
    }

    fun createFragmentByName(name: String?, subContent: Int, args: Bundle?): Fragment {
        var bundle = args
        // Unknown or null names give an EmptyPlaceholderFragment instead of failing. Keys match the
        // class simple name except "FormularPasswordLostSmsSent", which builds
        // PasswordLostCodeSent. The start and password forms use only subContent, and the others
        // use only args.
        return when (name) {
            "ProfileFragment" -> {
                // Fragments built from args get an empty Bundle instead of null when none is
                // given.
                if (bundle == null) bundle = Bundle()
                ProfileFragment.newInstance(bundle)
            }

            "StartFragment" -> {
                StartFragment.newInstance(subContent)
            }

            "PasswordLost" -> {
                PasswordLost.newInstance(subContent)
            }

            "FormularPasswordLostSmsSent" -> {
                PasswordLostCodeSent.newInstance(subContent)
            }

            "PasswordLostChoice" -> {
                PasswordLostChoice.newInstance(subContent)
            }

            "PasswordNew" -> {
                PasswordNew.newInstance(subContent)
            }

            "AccountNew" -> {
                AccountNew.newInstance(subContent)
            }

            "ChangeAddressFragment" -> {
                if (bundle == null) bundle = Bundle()
                ChangeAddressFragment.newInstance(bundle)
            }

            "ChangePasswordFragment" -> {
                if (bundle == null) bundle = Bundle()
                ChangePasswordFragment.newInstance(bundle)
            }

            "ChangePaymentFragmentSepa" -> {
                if (bundle == null) bundle = Bundle()
                ChangePaymentFragmentSepa.newInstance(bundle)
            }

            "ChoosePaymentFragment" -> {
                if (bundle == null) bundle = Bundle()
                ChoosePaymentFragment.newInstance(bundle)
            }

            "GenericWebviewFragment" -> {
                if (bundle == null) bundle = Bundle()
                GenericWebviewFragment.newInstance(bundle)
            }

            "GDPRConsentFragment" -> {
                if (bundle == null) bundle = Bundle()
                GDPRConsentFragment.newInstance(bundle)
            }

            else -> {
                EmptyPlaceholderFragment()
            }
        }
    }

    /**
     * Only animType 3 animates the removal. The slide-out runs on the fragment's view with its
     * duration set to the platform short animation time, and the remove is committed in
     * onAnimationEnd. Every other value removes the fragment at once.
     */
    fun removeFragment(activity: AppCompatActivity, fragment: Fragment, animType: Int) {
        var animOut: Animation? = null
        when (animType) {
            0          -> {}
            3 -> {
                animOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_from_right)
            }

            else -> {}
        }
        if (animOut != null) {
            animOut.duration =
                activity.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            animOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    try {
                        activity.supportFragmentManager.beginTransaction().remove(fragment)
                            .commitAllowingStateLoss()
                    } catch (x: Exception) {
                        x.printStackTrace()
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            val view = fragment.view
            view?.startAnimation(animOut)
        } else {
            activity.supportFragmentManager.beginTransaction().remove(fragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Builds a BaseFragment from subContent and bundle and puts it in the container with content
     * as its tag. Nothing is added to either back stack.
     */
    fun showFragment(
        activity: AppCompatActivity,
        content: String,
        subContent: Int,
        containerId: Int,
        animType: Int,
        bundle: Bundle?
    ) {
        replaceFragment(
            createFragment(activity, subContent, bundle),
            activity,
            content,
            containerId,
            animType
        )
    }

    /**
     * Uses the same animType mapping as addFragment. Unlike addFragment, this path never pushes
     * onto the internal stack, so restoreFragment cannot bring back the fragment it replaces. A
     * null addToBackStack counts as false; only an explicit true records an entry.
     */
    fun replaceFragment(
        fragment: Fragment, activity: AppCompatActivity,
        tag: String?,
        containerId: Int,
        animType: Int,
        addToBackStack: Boolean? = false
    ) {
        val transaction = activity.supportFragmentManager.beginTransaction()

        when (animType) {
            0     -> {}
            1    -> {
                transaction.setCustomAnimations(
                    R.anim.slide_in_from_bottom,
                    R.anim.slide_out_to_top,
                    R.anim.slide_in_to_bottom,
                    R.anim.slide_out_from_top
                )
            }

            2 -> {
                transaction.setCustomAnimations(
                    R.anim.slide_in_to_bottom,
                    R.anim.slide_out_from_top,
                    R.anim.slide_in_from_bottom,
                    R.anim.slide_out_to_top
                )
            }

            3 -> {
                transaction.setCustomAnimations(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_right,
                    R.anim.slide_out_to_right,
                    R.anim.slide_out_from_right
                )
            }

            else -> {}
        }

        // This runs before replace assigns the tag, so the entry is named with whatever tag the
        // fragment already had.
        if (addToBackStack == true) {
            transaction.addToBackStack(fragment.tag)
        }

        transaction.replace(containerId, fragment, tag).commitAllowingStateLoss()
    }

    /**
     * Same name-to-fragment path as addFragmentByTag, but it swaps out the container's content
     * instead of stacking on top of it.
     */
    fun replaceFragmentByTag(
        activity: AppCompatActivity,
        name: String,
        subContent: Int,
        container: Int,
        animType: Int,
        args: Bundle?,
        addToBackStack: Boolean? = false
    ) {
        replaceFragment(
            createFragmentByName(name, subContent, args),
            activity,
            name,
            container,
            animType,
            addToBackStack
        )
    }

    companion object {
        private var instance: ElraliaFragmentManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): ElraliaFragmentManager {
            if (instance == null) {
                instance = ElraliaFragmentManager()
            }
            return instance!!
        }
    }

}
