/*
 * Hosts a stack of child fragments inside RootFragment's own child fragment manager. create packs
 * a fragment class name, its simple name and optional params into the arguments. onViewCreated
 * turns those into the root child: it calls the class's static newInstance by reflection, passing
 * a Bundle only when params exist, and commits it under the back stack name "stack_root".
 * openFragment builds later fragments the same way and keeps them in the pending fields.
 * openFragmentWhenReady shares those fields: it adds the pending fragment on top, hiding the
 * previous child, then clears them. A fragment requested before RootFragment is added stays
 * pending until onActivityCreated flushes it.
 */
package de.elralia.android.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import de.elralia.android.R
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.ui.activities.ModalActivity
import timber.log.Timber
import androidx.core.view.updatePadding
import java.lang.reflect.InvocationTargetException

@Suppress("NestedBlockDepth")
class RootFragment : Fragment(R.layout.fragment_stack_root) {
    /**
     * Kotlin's lazy computes the value once and keeps it, including a null result, so this holds
     * whatever view existed at the first getContainer call.
     */
    private val containerLazy = lazy { view?.findViewById<FrameLayout>(R.id.base_fragment) }
    private var pendingFragment: Fragment? = null
    private var pendingClassName: String? = null
    private var pendingParams: Bundle? = null

    /**
     * Holds the child's simple class name: from the arguments in onViewCreated, or from the last
     * dot segment in openFragment, so "a.b.MyFragment" becomes "MyFragment".
     */
    var fragmentName: String = ""

    companion object {
        fun create(
            rootFragment: Class<*>,
            params: Bundle? = null,
        ): RootFragment {
            // These three keys are the ones onViewCreated reads back to rebuild the root child.
            val fragmentBundle =
                Bundle()
                    .apply {
                        putString("fragment", rootFragment.canonicalName)
                        putString("fragmentName", rootFragment.simpleName)
                        params?.let {
                            this.putBundle("params", it)
                        }
                    }
            return RootFragment()
                .apply {
                    arguments = fragmentBundle
                }
        }
    }

    fun getContainer(): FrameLayout? = containerLazy.value

    fun openFragment(
        className: String?,
        params: Bundle?,
    ) {
        className?.let { fragmentName = it.substringAfterLast(".") }
        Timber.tag("Deeplink").d("RootFragment openFragment className: %s params: %s", className, params)
        pendingClassName = className
        pendingParams = params
        className?.let {
            try {
                val clazz = Class.forName(it)
                // The Bundle overload is required when params are non-null, otherwise the
                // no-argument one; a missing overload ends in the NoSuchMethodException branch.
                val newInstanceMethod =
                    params?.let {
                        clazz.getMethod("newInstance", Bundle::class.java)
                    } ?: clazz.getMethod("newInstance")
                pendingFragment =
                    params
                        ?.let {
                            newInstanceMethod.invoke(clazz, it) as Fragment
                        }
                        ?: newInstanceMethod.invoke(clazz) as Fragment
                // When not yet added, the fragment only stays pending and onActivityCreated
                // commits it later.
                if (isAdded) {
                    // A pop to "stack_root" asked for just before runs first, so the fragment hidden
                    // below is the one then on top.
                    childFragmentManager.executePendingTransactions()
                    // Params that lack "ADD_TO_BACK_STACK" count as true; with null params nothing
                    // is opened here and the fragment waits in pendingFragment.
                    params?.getBoolean("ADD_TO_BACK_STACK", true)?.let { addToBackStack ->
                        openFragmentWhenReady(addToBackStack)
                    }
                }
            } catch (e: ClassNotFoundException) {
                Timber.e("Class could not be found: %s", it)
            } catch (e: NoSuchMethodException) {
                Timber.e("Class %s doesn't have a corresponding newInstance", it)
            } catch (e: InvocationTargetException) {
                Timber.e("Invocation of %s.newInstance() failed", it)
            } catch (e: IllegalAccessException) {
                Timber.e(e)
            }
        }
    }

    /**
     * Adds the pending [Fragment], if any, on top of the current child fragments
     */
    fun openFragmentWhenReady(addToBackStack: Boolean = true) {
        Timber.tag("Deeplink").d("openFragmentWhenReady fragmentToOpen: %s view: %s", pendingFragment, view)
        // With no pending values, the tag falls back to the empty string and the params to an
        // empty Bundle.
        val className = pendingClassName ?: ""
        val params = pendingParams ?: Bundle()
        // The back stack name is the class name followed by the bundle's text form. It is null
        // when addToBackStack is false, and the transaction is then not added to the back stack.
        val fragmentTag = if (addToBackStack) className + params else null
        pendingFragment?.let {
            childFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                ).run {
                    // A failure while hiding is swallowed, so the new fragment is still added on
                    // top.
                    kotlin.runCatching {
                        if (childFragmentManager.fragments.isNotEmpty()) {
                            // Hiding keeps the previous child and its state alive beneath the new
                            // one instead of replacing it.
                            hide(childFragmentManager.fragments.lastOrNull()!!)
                        }
                    }
                    // The class name becomes the fragment tag, while fragmentTag is used only as
                    // the back stack entry name.
                    add(R.id.fragment_container, it, className)
                }.let { transaction -> if (addToBackStack) transaction.addToBackStack(fragmentTag) else transaction }
                .commit()
            // Clearing the pending state makes a second call, for example from onActivityCreated,
            // do nothing.
            pendingClassName = null
            pendingParams = null
            pendingFragment = null
        }
    }

    fun popChildBackStack() {
        // Pops the top transaction; when only the root remains, that is the "stack_root" replace,
        // which leaves the container empty.
        childFragmentManager.popBackStack()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Commits any fragment that openFragment left pending because RootFragment was not yet
        // added.
        openFragmentWhenReady()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves one state per child, in the order of the manager's fragments list.
        val savedStates =
            childFragmentManager
                .fragments
                .map {
                    childFragmentManager.saveFragmentInstanceState(it)
                }.toCollection(arrayListOf())
        outState.putParcelableArrayList("savedState", savedStates)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Only inside ModalActivity is the container pushed down by the status bar height.
        if (activity is ModalActivity) {
            getContainer()?.updatePadding(top = DisplayHelper.getStatusBarHeight(requireContext()))
        }

        val params = arguments?.getBundle("params")
        fragmentName = arguments?.getString("fragmentName").orEmpty()
        arguments?.getString("fragment")?.let { children ->
            try {
                val clazz = Class.forName(children)
                val constructor =
                    params?.let {
                        clazz.getMethod("newInstance", Bundle::class.java)
                    } ?: clazz.getMethod("newInstance")

                val childFragment =
                    params
                        ?.let {
                            constructor.invoke(clazz, it) as Fragment
                        }
                        ?: constructor
                            .invoke(clazz) as Fragment

                // Of the saved states, only the last one is given to the new root child, because
                // it is created before any of the others exist.
                val states = arrayListOf<Fragment.SavedState>()
                savedInstanceState?.let {
                    it
                        .getParcelableArrayList<Fragment.SavedState>("savedState")
                        ?.forEach { savedState ->
                            states.add(savedState)
                        }
                    states.lastOrNull()?.let { lastState ->
                        childFragment.setInitialSavedState(lastState)
                    }
                }

                // If a fragment with this tag already exists, for instance one restored by the
                // fragment manager, nothing is committed and the instance just built is not used.
                if (childFragmentManager.findFragmentByTag(children) == null) childFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fragment_container,
                        childFragment,
                        children,
                    ).addToBackStack("stack_root")
                    .commit()
            } catch (e: ClassNotFoundException) {
                Timber.e("Class could not be found: %s", children)
            } catch (e: NoSuchMethodException) {
                Timber.e("Class %s doesn't have a corresponding newInstance", children)
            } catch (e: InvocationTargetException) {
                Timber.e("Invocation of %s.newInstance() failed", children)
            } catch (e: IllegalAccessException) {
                Timber.e(e)
            }
        }
    }
}
