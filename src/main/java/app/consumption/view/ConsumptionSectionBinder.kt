/*
 * Keeps a RecyclerView of flatrate and consumption-cycle rows in step with what UserDataManager
 * holds, and shows or hides the heading, flatrates heading and progress bar around it. The init
 * block creates items, passes it to HeaderItemAdapter and sets firstUpdate. Rows change by
 * mutating items and then notifying the adapter. In showFees, loadFlatrateItems first replaces the
 * rows with flatrates, then loadConsumptionItems appends one CycleUsage per cycle and calls
 * updateChangedItems for each. cycles and pendingCycles are public and are only read here.
 */
package app.consumption.view

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.tariff.HeaderItemAdapter
import de.elralia.android.ui.view.DividerItemDecoration as SectionItemDecoration
import de.elralia.android.R
import de.elralia.android.model.apimodel.IndividualCycleData
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.CycleUsage
import de.elralia.android.model.viewmodels.FlatrateItem
import de.elralia.android.utils.helper.NPALinearLayoutManager
import app.formatting.CycleLabelFormatter

/**
 * Binds consumption and flatrate data into the mutable data source
 * consumed by HeaderItemAdapter.
 */
class ConsumptionSectionBinder(contentView: View) {

    /**
     * Read by position: updateChangedItems compares it with pendingCycles, and
     * loadConsumptionItems takes entry i as the earlier state of cycle i. Both places cast entries
     * to IndividualCycleData, so any other element type throws ClassCastException there.
     */
    var cycles: MutableList<Any> = mutableListOf()
    var pendingCycles: MutableList<Any> = mutableListOf()

    private val headerView: View? = contentView.findViewById(R.id.firstcycle_heading)
    private val flatratesView: View? = contentView.findViewById(R.id.flatrates_heading)
    private val progressBar: ProgressBar? = contentView.findViewById(R.id.loading_progress)

    private val recyclerView: RecyclerView? = contentView.findViewById(R.id.first_cycle)
    /**
     * Stays null when the layout has no first_cycle list; every mutation is then skipped and
     * getItemCount returns 0.
     */
    private var items: ArrayList<Any>? = null
    /**
     * While true, the next updateChangedItems call returns true without comparing or notifying,
     * and clears the flag.
     */
    private var firstUpdate = false

    init {
        UiHelpers.setProgressBarColor(progressBar)
        recyclerView?.let {
            val itemsX = ArrayList<Any>()
            this.items = itemsX
            it.layoutManager = NPALinearLayoutManager(contentView.context)
            it.adapter = HeaderItemAdapter(contentView.context, itemsX ?: emptyList())
            it.addItemDecoration(SectionItemDecoration(contentView.context))
        }
        firstUpdate = true
    }

    fun getAdapterItemCount(): Int = recyclerView?.adapter?.itemCount ?: 0

    fun getItemCount(): Int = items?.size ?: 0

    /**
     * Notifies the adapter about cycles that differ from the pending ones.
     * The first call after creation always reports a change.
     */
    fun updateChangedItems(): Boolean {
        var isChanged = false
        if (firstUpdate) {
            firstUpdate = false
            return true
        }
        // Differing sizes count as a whole-list change: 3 cycles against 2 pending cycles give
        // notifyDataSetChanged and true. If both lists are empty, the loop never runs and the
        // result is false.
        if (cycles.size != pendingCycles.size) {
            recyclerView?.adapter?.notifyDataSetChanged()
            isChanged = true
        } else {
            for (index in pendingCycles.indices) {
                val any = pendingCycles[index]
                // Entries at the same index are matched by type. For the same type, a change in
                // left or in max marks the row changed, and if both changed, notifyItemChanged is
                // sent twice for that index. A type mismatch notifies that row and stops the scan,
                // leaving isChanged as it was.
                if ((cycles[index] as IndividualCycleData).type == (any as IndividualCycleData).type) {
                    if ((cycles[index] as IndividualCycleData).left != any.left) {
                        recyclerView?.adapter?.notifyItemChanged(index)
                        isChanged = true
                    }
                    if ((cycles[index] as IndividualCycleData).max != any.max) {
                        recyclerView?.adapter?.notifyItemChanged(index)
                        isChanged = true
                    }
                } else {
                    recyclerView?.adapter?.notifyItemChanged(index)
                    break
                }
            }
        }
        return isChanged
    }

    fun showProgress() {
        // The spinner is shown only while the heading is missing or not visible.
        if (headerView == null || headerView.visibility != View.VISIBLE) {
            progressBar?.visibility = View.VISIBLE
        }
    }

    /** Empties the list, so no stale rows stay visible while consumption is reloaded. */
    fun clearFees() {
        items?.clear()
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /** Fills the list with the stored flatrates, then appends the stored consumption's cycles. */
    fun showFees() {
        loadFlatrateItems()
        loadConsumptionItems()
        // loadFlatrateItems has already notified after the flatrate rows; this call also covers
        // the cycle rows appended after them.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Passing true makes the next updateChangedItems report a change unconditionally, as it does
     * right after creation.
     */
    fun setFirstUpdateFlag(value: Boolean) {
        firstUpdate = value
    }

    fun setProgressVisible(visible: Boolean) {
        if (visible) {
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    fun setHeaderVisible(visible: Boolean) {
        if (visible) {
            headerView?.visibility = View.VISIBLE
        } else {
            headerView?.visibility = View.GONE
        }
    }

    fun loadConsumptionItems() {
        val individualCycleData = UserDataManager.getInstance().consumption?.individualCycleData
        val udm = UserDataManager.getInstance()
        val flatrateData = udm.flatrates
        val showSummaryVer = UserDataManager.getInstance().consumption?.consumptionSummaryData

        flatratesView?.apply {
            // The flatrates heading needs both a non-empty consumption summary and at least one
            // stored flatrate; INVISIBLE keeps its layout space.
            if (showSummaryVer.isNullOrEmpty() || flatrateData == null ||
                flatrateData.flatrates.isNullOrEmpty()
            ) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
            }
        }

        // With no cycle data, nothing is appended and the heading's visibility is left unchanged.
        individualCycleData?.let {
            val size = it.size
            for (i in 0 until size) {
                val data = it[i]
                val label = CycleLabelFormatter.formatLabel(headerView?.context, data)
                // updateChangedItems runs once per cycle. With three cycles after creation, the
                // first gets true from the flag and the other two get the result of a full
                // comparison, narrowed to this cycle: one whose left and max are as before is
                // not highlighted.
                val before = cycles.getOrNull(i) as IndividualCycleData?
                val changed = before == null || before.left != data.left || before.max != data.max
                val viewModel = CycleUsage(data, highlighted = updateChangedItems() && changed, label = label)
                items?.add(viewModel)
            }
            // items also holds any flatrate rows, so the heading shows whenever either kind of row
            // exists.
            setHeaderVisible(items?.isNotEmpty() == true)
        }
    }

    fun loadFlatrateItems() {
        recyclerView?.let { rv ->
            val data = UserDataManager.getInstance().flatrates
            val flatrates = data?.flatrates
            // items is cleared only when stored flatrates exist; with none, the existing rows stay
            // and the heading follows their count.
            if (flatrates != null) {
                items?.clear()
                for (index in flatrates.indices) {
                    val flatrate = flatrates[index]
                    val viewModel = FlatrateItem(flatrate)
                    viewModel.resolveLabels(rv.context)
                    items?.add(viewModel)
                }
            }
            rv.adapter?.notifyDataSetChanged()
            if (getItemCount() > 0) {
                setHeaderVisible(true)
            } else {
                setHeaderVisible(false)
            }
        }
    }
}
