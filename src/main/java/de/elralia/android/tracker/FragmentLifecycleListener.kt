/*
 * Logs an "onResume" line for a child fragment when its state has settled into one that
 * TrackerUtils.isVisibleState accepts. Pause and resume callbacks, and the visibility listener of
 * ToolbarFragment children, write into one ResumeState flow. A coroutine started in onCreate
 * debounces that flow and logs what remains. onDestroy removes the visibility listener.
 */
package de.elralia.android.tracker

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import de.elralia.android.ui.fragment.ToolbarFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

internal class FragmentLifecycleListener : DefaultLifecycleObserver {
    /**
     * This flow is shared by the lifecycle callbacks and the collector, and it starts as not
     * resumed and visible.
     */
    val state = MutableStateFlow(ResumeState())

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        if (owner is ToolbarFragment && TrackerUtils.isChildFragment(owner)) {
            @Suppress("KotlinConstantConditions")
            owner.setVisibilityListener { visible ->
                state.update { it.copy(visible = !visible) }
            }
        }

        // repeatOnLifecycle(CREATED) runs the collector while the owner is at least created and
        // cancels it on destroy.
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                state
                    .debounce(500)
                    .distinctUntilChanged()
                    .mapNotNull { data -> data.takeIf { TrackerUtils.isVisibleState(it) } }
                    .collect {
                        Timber.tag(TrackerUtils.getTag()).d(
                            "onResume " + owner.javaClass.simpleName,
                        )
                    }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        if (owner is ToolbarFragment) {
            // Clearing the listener stops the fragment from holding a callback into this
            // observer's state.
            owner.setVisibilityListener(null)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        if (owner is Fragment && TrackerUtils.isChildFragment(owner)) {
            state.update { it.copy(resumed = false) }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (owner is Fragment && TrackerUtils.isChildFragment(owner)) {
            state.update { it.copy(resumed = true) }
        }
    }
}
