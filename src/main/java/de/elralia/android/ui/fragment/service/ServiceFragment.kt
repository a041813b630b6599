/*
 * Shows one level of the service area as a RecyclerView list, chosen by the SUB_CONTENT argument.
 * The main menu is 0 or any unmatched value; 1 and 4 list a topic's questions, 2 and 5 show one
 * answer, 3 lists call-forwarding options, and 6 explains one option. onCreate picks the
 * ServiceDataManager, and onCreateView builds the adapter over the items list and fills it through
 * buildEntries. When SUB_CONTENT is 0, onShown and onResume request contract and replacement SIM
 * data, and the two subscribers call back into the add methods, which insert entries at
 * insertIndex. Tapping a question opens a nested ServiceFragment one level deeper, and a 401
 * refreshes the session and then reloads the failed request by its key.
 */
package de.elralia.android.ui.fragment.service

import app.tariff.DelegateAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.service.ElraliaApiService
import app.session.ServiceDataManager
import de.elralia.android.R
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.ReplacementSim
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.ServiceEntryData
import de.elralia.android.model.apimodel.ServiceGroupData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.fragment.BaseToolbarFragment
import de.elralia.android.ui.fragment.profile.forms.ActivateSimRepCardFragment
import de.elralia.android.ui.fragment.profile.forms.SimcardLockFragment
import de.elralia.android.ui.fragment.profile.forms.SimcardUnlockFragment
import de.elralia.android.ui.fragment.profile.forms.WebViewTextFragment
import de.elralia.android.ui.fragment.service.forms.belatedmnp.BelatedMnpCheckFragment
import de.elralia.android.ui.fragment.service.forms.simreplace.OrderSimRepCardFragment
import de.elralia.android.utils.helper.NPALinearLayoutManager
import permission.PermissionChecker
import tariff.ListItem
import tariff.PhoneVM
import tariff.ServiceAnswerVM
import tariff.ServiceCallForwardAnswerVM
import tariff.ServiceCallForwardCopyVM
import tariff.ServiceCallForwardInfoVM
import tariff.ServiceCallForwardMoreVM
import tariff.ServiceDialogVM
import tariff.ServiceLinkVM
import tariff.ServiceQuestionVM
import tariff.ServiceSectionVM
import tariff.ServiceServiceVM
import tariff.ServiceTopicVM
import rx.Observable

@SuppressLint("NotifyDataSetChanged")
class ServiceFragment : BaseToolbarFragment(), MenuProvider, DelegateAdapter.ValueCallback,
    ApiSubscriber.ErrorHandler {
    /**
     * Chosen in onCreate from SUB_CONTENT; every lookup through it is skipped while it is null.
     */
    private var dataManager: ServiceDataManager? = null
    /**
     * Set in onCreateView; a load before that builds no key or subscriber and enqueues nothing.
     */
    private var apiManager: ApiManager? = null
    // position at which the dynamic entries (SIM lock/unlock, replacement, belated MNP) are inserted
    private var insertIndex = 0
    /**
     * Copied from the arguments in onCreateView and passed to the adapter and to trackContent.
     */
    private var subContent = 0
    /**
     * Either a ServiceServiceVM or a ServiceDialogVM; kept so addReplacementEntry can find and
     * remove the previous one before inserting a new one.
     */
    private var replacementItem: ListItem? = null
    /**
     * Like the two fields below, non-null once its entry is inserted, which makes the matching add
     * method a no-op; buildEntries resets all three.
     */
    private var simLockItem: ServiceServiceVM? = null
    private var simUnlockItem: ServiceServiceVM? = null
    private var belatedMnpItem: ServiceServiceVM? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Internal so the subscribers in this package can refresh it.
     */
    internal var adapter: DelegateAdapter? = null
    /**
     * The same list instance backs the adapter, so every change here must be followed by a notify
     * call on adapter; null until onCreateView runs with a container.
     */
    private var items: MutableList<ListItem?>? = null

    /**
     * Each request gets a new subscriber bound to this fragment; requireContext throws if the
     * fragment is not attached.
     */
    private fun getContractDataSubscriber(key: String): ApiSubscriber {
        return ContractDataSubscriber(key, this@ServiceFragment, requireContext())
    }

    private fun getReplacementSubscriber(key: String): ApiSubscriber {
        return ReplacementSubscriber(key, this@ServiceFragment, requireContext())
    }

    /**
     * Builds the request key through ApiManager, builds the observable, and hands both to
     * ApiManager.enqueue. reload is true only when called from onRelogin. The MSISDN is read with
     * the current context, which may be null.
     */
    private fun loadContractData(reload: Boolean) {
        val session = UserDataManager.getInstance()
        val context = context
        val msisdn = session.getMsisdn(context)
        val observable: Observable<*>
        val key = apiManager?.buildKey(this, "SUB_CONTRACT_DATA_GET")
        var subscriber: ApiSubscriber? = null
        if (key != null) {
            subscriber = getContractDataSubscriber(key)
        }
        // The observable is built even without a key, but it is then never enqueued.
        observable = ElraliaApiService.instance.getContractData(msisdn, subscriber)
        if (subscriber != null) {
            apiManager?.enqueue(observable, subscriber, reload)
        }
    }

    /**
     * Same flow as loadContractData, for the replacement SIM request under its own key.
     */
    private fun loadReplacementSim(reload: Boolean) {
        val session = UserDataManager.getInstance()
        val context = context
        val msisdn = session.getMsisdn(context)
        val observable: Observable<*>
        val key = apiManager?.buildKey(this, "SUB_REPLACEMENT_GET")
        var subscriber: ApiSubscriber? = null
        if (key != null) {
            subscriber = getReplacementSubscriber(key)
        }
        observable = ElraliaApiService.instance.getReplacementSim(msisdn, subscriber)
        if (subscriber != null) {
            apiManager?.enqueue(observable, subscriber, reload)
        }
    }

    /**
     * Called by the adapter with an entry id. It opens a nested ServiceFragment for the question
     * with that id, with topicId set to the question id, parenttopicId set to the current topicId,
     * and SUB_CONTENT raised by one. For example, 1 becomes 2 (an answer) and 4 becomes 5 (a
     * call-forwarding answer). Without arguments the new fragment gets no SUB_CONTENT, reads 0 and
     * shows the main menu. The loop does not stop at a match, so duplicate ids open one fragment
     * each.
     */
    override fun onValue(entryId: String) {
        items?.let { list ->
            for (i in list.indices) {
                val item = list[i]
                if (item is ServiceQuestionVM) {
                    val question = item
                    if (question.id == entryId) {
                        val b = Bundle()
                        b.putString("topicId", question.id)
                        val args = arguments
                        if (args != null) {
                            b.putString("parenttopicId", args.getString("topicId"))
                            b.putInt(
                                "SUB_CONTENT",
                                args.getInt("SUB_CONTENT") + 1
                            )
                        }
                        NavigationManager.openFragment(
                            context,
                            ServiceFragment::class.java, b, -1
                        )
                    }

                }

            }
        }

    }

    /**
     * triggered from subscriber
     */
    fun addBelatedMnp(contractData: ContractSimData?) {
        // The entry is added at most once per build, because belatedMnpItem is reset only in
        // buildEntries; the title variant depends on whether the user type is PUC.
        if (belatedMnpItem == null && context != null) {
            val wording = WordingManager.getInstance()
            val title: String? =
                if (UserDataManager.getInstance().getUserType(context) == "PUC") wording.lookup(
                    context?.getString(R.string.elralia_service_midnp_subheadline_buy)
                )
                else wording.lookup(context?.getString(R.string.elralia_service_midnp_subheadline))
            // Without an existing belated MNP the entry carries the name BelatedMnpCheck; with one
            // it has no name and carries the MNP state instead.
            val item: ServiceServiceVM = if (contractData?.belatedMnp == null) {
                ServiceServiceVM(
                    wording.lookup(title),
                    "BelatedMnpCheck",
                    BelatedMnpCheckFragment::class.java,
                    80
                )
            } else {
                ServiceServiceVM(
                    wording.lookup(title),
                    null,
                    BelatedMnpCheckFragment::class.java,
                    80,
                    contractData.belatedMnp?.state
                )
            }
            belatedMnpItem = item
            // Inserted at insertIndex, ahead of anything already there, so entries added later at
            // the same index push it down.
            items?.add(insertIndex, belatedMnpItem)
            adapter?.notifyItemInserted(insertIndex)
        }
    }

    /**
     * triggered from subscriber
     */
    fun addLockSimEntry() {
        // Added once, and only when the stored SIM card is passivateable.
        if (simLockItem == null && UserDataManager.getInstance().simcard != null && UserDataManager.getInstance().simcard?.isPassivateable == true) {
            simLockItem = ServiceServiceVM(
                WordingManager.getInstance().lookup(getString(R.string.elralia_service_lock_simcard)),
                "SimcardLockFragment", SimcardLockFragment::class.java,
                21
            )
            items?.add(insertIndex, simLockItem)
            adapter?.notifyItemInserted(insertIndex)
        }
    }

    /**
     * triggered from subscriber
     */
    fun addReplacementEntry(replacementSim: ReplacementSim?) {
        // Any previous replacement entry still in the list is removed, with its own
        // notifyItemRemoved, before the new one is inserted at insertIndex. Activatable takes
        // precedence over orderable: if both are true, the result is the activate entry with value
        // 83; orderable alone gives the order entry with 82.
        val index = insertIndex
        if (items != null && items?.contains(replacementItem) == true) {
            val removedAt = items?.indexOf(replacementItem) ?: -1
            items?.remove(replacementItem)
            adapter?.notifyItemRemoved(removedAt)
        }
        val wording = WordingManager.getInstance()
        val activatable = replacementSim?.isActivatable == true
        val orderable = replacementSim?.isOrderable == true
        val title = wording.lookup(
            getString(
                if (activatable) R.string.elralia_service_activate_sim_replacement
                else R.string.elralia_service_order_sim_replacement
            )
        )
        if (activatable || orderable) {
            val name =
                if (activatable) "ActivateSimRepCard" else "OrderSimRepCardFragment"
            val clazz =
                if (activatable) ActivateSimRepCardFragment::class.java else OrderSimRepCardFragment::class.java
            val intent = if (activatable) 83 else 82
            replacementItem = ServiceServiceVM(title, name, clazz, intent)
        } else if (replacementSim != null && !activatable && !orderable) {
            val text = wording.lookup(getString(R.string.elralia_service_order_sim_replacement_info))
            val textSupport = wording.lookup(getString(R.string.elralia_service_order_sim_replacement_support_info)
            )
            val textSupportLink = wording.lookup(getString(R.string.elralia_service_order_sim_replacement_info_link)
            )
            replacementItem = ServiceDialogVM(title, text, textSupport, textSupportLink)
        }
        items?.add(index, replacementItem)
        adapter?.notifyItemInserted(index)
    }

    /**
     * triggered from subscriber
     */
    fun addUnlockSimEntry() {
        // Counterpart of addLockSimEntry for a SIM card that is already passivated. Both insert at
        // insertIndex, so the one added later appears above the other.
        if (simUnlockItem == null && UserDataManager.getInstance().simcard != null && UserDataManager.getInstance().simcard?.isPassivated == true) {
            simUnlockItem = ServiceServiceVM(
                WordingManager.getInstance().lookup(getString(R.string.elralia_service_unlock_simcard)),
                "SimcardUnlockFragment", SimcardUnlockFragment::class.java,
                22
            )
            items?.add(insertIndex, simUnlockItem)
            adapter?.notifyItemInserted(insertIndex)
        }
    }

    /**
     * Refills items from scratch for the SUB_CONTENT in the arguments, and resets the three SIM
     * entry fields so the add methods can insert them again; replacementItem is not reset. Only
     * the main menu branch sets insertIndex.
     */
    private fun buildEntries(context: Context) {
        val wording = WordingManager.getInstance()
        items?.clear()
        belatedMnpItem = null
        simLockItem = null
        simUnlockItem = null
        val help = arguments
        // Shadows the field of the same name; missing arguments give 0, which falls to the main
        // menu branch.
        val subContent = help?.getInt("SUB_CONTENT") ?: 0
        var entry: ServiceEntryData? = null
        when (subContent) {
            // Topic list: one section header per group followed by one question item per entry; if
            // topicId names no topic in the selected data manager, the list stays empty.
            1, 4 -> {
                val id = arguments?.getString("topicId")
                val topic =
                    if (id != null) dataManager?.getTopic(id) else null
                if (topic != null && topic.groups != null) {
                    for (serviceGroupData in topic.groups) {
                        items?.add(ServiceSectionVM(serviceGroupData?.headline))
                        for (serviceEntryData in serviceGroupData.entries) {
                            items?.add(ServiceQuestionVM(serviceEntryData))
                        }
                    }
                }
            }

            // Single answer: topicId here holds the entry id that onValue put into the arguments.
            2, 5 -> {
                val args = arguments
                if (args != null) {
                    val topicId = args.getString("topicId")
                    entry =
                        if (topicId != null) dataManager?.getEntry(topicId) else null
                }
                if (entry != null) {
                    items?.add(ServiceAnswerVM(entry))
                }
            }

            // Fixed call-forwarding menu; each info item gets a numeric id, and they are added in
            // the order 0, 1, 3, 2.
            3 -> {
                items?.add(
                    ServiceCallForwardCopyVM(
                        wording.lookup(
                            context.getString(R.string.elralia_service_services_call_forward_copy_sip)
                        )
                    )
                )
                items?.add(
                    ServiceCallForwardInfoVM(
                        0,
                        wording.lookup(context.getString(R.string.elralia_service_services_call_forward_busy))
                    )
                )
                items?.add(
                    ServiceCallForwardInfoVM(
                        1,
                        wording.lookup(context.getString(R.string.elralia_service_services_call_forward_noreply))
                    )
                )
                items?.add(
                    ServiceCallForwardInfoVM(
                        3,
                        wording.lookup(
                            context.getString(R.string.elralia_service_services_call_forward_out_of_coverage)
                        )
                    )
                )
                items?.add(
                    ServiceCallForwardInfoVM(
                        2,
                        wording.lookup(context.getString(R.string.elralia_service_services_call_forward_unconditional))
                    )
                )
                items?.add(
                    ServiceCallForwardMoreVM(
                        wording.lookup(
                            context.getString(R.string.elralia_service_services_call_forward_more_info)
                        )
                    )
                )
            }

            // callforwId indexes the explanation and code arrays, so it must lie within their size
            // or the array access throws; for example, 1 reads element 1 of all four arrays. Id 3
            // gets no branched-to or not-reachable hint, and those two arrays are not read for it.
            6 -> {
                val args = arguments
                if (args != null) {
                    val callForwardId = args.getInt("callforwId")
                    val explanation = wording.lookup(
                        resources.getStringArray(R.array.callforward_explanations)[callForwardId]
                    )
                    val code = wording.lookup(
                        resources.getStringArray(R.array.callforward_codes)[callForwardId]
                    )
                    val branchedToHint: String?
                    val notReachableToHint: String?
                    if (callForwardId != 3) {
                        branchedToHint = wording.lookup(
                            resources.getStringArray(R.array.branchedto_explanations)[callForwardId]
                        )
                        notReachableToHint = wording.lookup(
                            resources.getStringArray(R.array.notreachable_explanations)[callForwardId]
                        )
                    } else {
                        branchedToHint = null
                        notReachableToHint = null
                    }
                    items?.add(
                        ServiceCallForwardAnswerVM(
                            callForwardId,
                            explanation,
                            branchedToHint,
                            notReachableToHint,
                            code
                        )
                    )
                }
            }

            else -> {
                // Main menu: a services section with one item per topic, then a contact section
                // starting with the call-forward entry.
                items?.add(
                    ServiceSectionVM(
                        wording.lookup(
                            context.getString(R.string.elralia_service_services_title)
                        )
                    )
                )
                val topics = dataManager?.getTopics()
                if (topics != null) {
                    for (serviceTopicData in topics) {
                        items?.add(ServiceTopicVM(serviceTopicData))
                    }
                }
                items?.add(
                    ServiceSectionVM(
                        wording.lookup(
                            context.getString(R.string.elralia_service_contact_title)
                        )
                    )
                )
                items?.add(
                    ServiceServiceVM(
                        wording.lookup(
                            context.getString(R.string.elralia_service_services_call_forward)
                        ),
                        "ServiceFragment", ServiceFragment::class.java, 3
                    )
                )// call forward
                // Dynamic entries go right after the call-forward entry. For example, with 4
                // topics the list holds 1 + 4 + 1 + 1 = 7 items, so insertIndex is 7.
                insertIndex = items?.size ?: 0

                // The survey link appears only when both wording keys resolve to non-empty text;
                // the empty default keeps it hidden.
                val optionalTextLabel =
                    WordingManager.getInstance().lookup("view_service_optional_survey_label", "")
                val optionalTextLesTarget =
                    WordingManager.getInstance().lookup("view_service_optional_survey_linktarget", "")
                if (optionalTextLabel.isNotEmpty() && optionalTextLesTarget.isNotEmpty()) {
                    items?.add(
                        ServiceLinkVM(
                            optionalTextLabel, optionalTextLesTarget
                        )
                    )
                }
                // The hotline link uses a tel: URI built from the looked-up number.
                items?.add(
                    ServiceLinkVM(
                        WordingManager.getInstance().lookup(
                            getString(R.string.elralia_service_telephone_link_text)
                        ), "tel:" + wording.lookup(getString(R.string.service_hotline_number))
                    )
                )
                items?.add(
                    ServiceSectionVM(wording.lookup(context.getString(R.string.elralia_service_social_media_title)))
                )
                items?.add(
                    ServiceLinkVM(
                        wording.lookup(context.getString(R.string.elralia_social_facebook_name)),
                        wording.lookup(context.getString(R.string.elralia_social_facebook_link))
                    )
                )
                // An empty section header separates the social media link from the remaining
                // links.
                items?.add(ServiceSectionVM(""))
                items?.add(
                    ServiceLinkVM(
                        wording.lookup(getString(R.string.elralia_service_contact_app_name)),
                        wording.lookup(getString(R.string.elralia_service_contact_app_link))
                    )
                )
                items?.add(
                    ServiceServiceVM(
                        wording.lookup(getString(R.string.elralia_service_imprint)),
                        "WebviewTextFragment", WebViewTextFragment::class.java,
                        6
                    )
                )
                items?.add(
                    ServiceServiceVM(
                        wording.lookup(getString(R.string.open_source_licenses)),
                        "OPEN_SOURCE_LICENSES", ServiceFragment::class.java,
                        0
                    )
                )
                items?.add(PhoneVM())
            }
        }
    }

    /**
     * Needs both a context and arguments, or nothing is tracked. Each SUB_CONTENT gives a screen
     * name and, in most cases, a trackScreen call. The name goes to ScreenTracking only when it is
     * not service and subContent is not 0. For 0, trackScreen runs only when returning is true, as
     * from onShown; onCreateView passes false.
     */
    private fun trackContent(returning: Boolean, subContent: Int) {
        context?.let { ctx ->
            arguments?.let { bundle ->
                val trackingManager = TrackingManager.getInstance(ctx)
                val topicId = bundle.getString("topicId")
                if (trackingManager != null) {
                    val name: String
                    when (subContent) {
                        0 -> {
                            if (returning) {
                                trackingManager.trackScreen("service", "content")
                                name = "service_content"
                            } else {
                                name = "service"
                            }
                        }

                        1 -> {
                            // For example, topicId abc gives service:faq:abc for trackScreen and
                            // service:faq:abc_content for ScreenTracking.
                            name = "service:faq:" + topicId + "_content"
                            trackingManager.trackScreen("service:faq:" + topicId, "content")
                        }

                        2 -> {
                            val parentTopic: String? = bundle.getString("parenttopicId")
                            name = "service:faq:" + parentTopic + ":" + topicId + "_content"
                            trackingManager.trackScreen("service:faq:" + parentTopic + ":" + topicId, "content")
                        }

                        3 -> {
                            trackingManager.trackScreen("service:services:call diversion:", "content")
                            name = "service:services:call diversion:_content"
                        }

                        4 -> {
                            trackingManager.trackScreen(
                                "service:services:call diversion:faq:",
                                "content"
                            )
                            name = "service:services:call diversion:faq:_content"
                        }

                        // Finds the group of the rufumleitung topic that holds the entry, so its
                        // headline can go into the name. The break leaves only the inner loop, so
                        // a later group holding the same id wins. With no match the name falls
                        // back to service and nothing is tracked.
                        5 -> {
                            val parent = dataManager?.getTopic("rufumleitung")
                            val entryId: String? = bundle.getString("topicId")
                            val entry =
                                if (entryId != null) dataManager?.getEntry(entryId) else null
                            var group: ServiceGroupData? = null
                            if (parent != null) {
                                for (g in parent.groups) {
                                    for (entry1 in g.entries) {
                                        if (entry != null && entry1.id == entry.id) {
                                            group = g
                                            break
                                        }
                                    }
                                }
                            }
                            if (group != null) {
                                name = "service:services:call diversion:faq:_" + group.headline + '_' +
                                        entry?.id + "_content"
                                trackingManager.trackScreen(
                                    "service:services:call diversion:faq:" + group.headline + ':' + entry?.id,
                                    "content"
                                )
                            } else {
                                name = "service"
                            }
                        }

                        6 -> {
                            name = "service:services:call diversion:" + topicId + "_content"
                            trackingManager.trackScreen("service:services:call diversion:" + topicId, "content")
                        }

                        else -> {
                            name = "service"
                        }
                    }
                    if (name != "service" && subContent != 0) {
                        ScreenTracking.trackScreenView(
                            requireContext(),
                            activity?.javaClass?.simpleName ?: "no_activity",
                            name
                        )
                    }
                }
            }
        }
    }

    /**
     * Sets the toolbar title from the arguments. setupToolbar gets 0 only for the main menu branch
     * and 1 for every other level, including when there are no arguments.
     */
    private fun updateToolbar() {
        var title: String? = null
        val bundle = arguments
        if (bundle != null) {
            when (bundle.getInt("SUB_CONTENT")) {
                1, 4 -> {
                    val topicId = bundle.getString("topicId")
                    val topic =
                        if (topicId != null) dataManager?.getTopic(topicId) else null
                    if (topic != null) {
                        title = topic.headline
                    }
                    setupToolbar(1, title)
                    return
                }

                // Here the topicId is looked up as a group, not an entry, to get the headline;
                // without a match the title stays null.
                2, 5 -> {
                    val entryId = bundle.getString("topicId")
                    val entry: ServiceGroupData? =
                        if (entryId != null) dataManager?.getGroup(entryId) else null
                    if (entry != null) {
                        title = entry.headline
                    }
                    setupToolbar(1, title)
                    return
                }

                3 -> {
                    title =
                        WordingManager.getInstance().lookup(getString(R.string.elralia_service_services_call_forward))
                    setupToolbar(1, title)
                    return
                }

                6 -> {
                    // The raw topicId is shown, with no wording lookup.
                    title = bundle.getString("topicId")
                    setupToolbar(1, title)
                    return
                }

                else -> {
                    // app_name serves as both the wording key and its fallback.
                    title =
                        WordingManager.getInstance().lookup(
                            getString(R.string.app_name),
                            getString(R.string.app_name)
                        )
                    setupToolbar(0, title)
                    return
                }
            }
        }
        setupToolbar(1, title)
    }

    override fun onShown() {
        super.onShown()
        // Loads run only on the main menu with reload false; onResume issues the same two loads.
        if (arguments?.getInt("SUB_CONTENT") == 0) {
            loadContractData(false)
            loadReplacementSim(false)
        }
        // returning true makes case 0 send its trackScreen call.
        trackContent(true, subContent)
        updateToolbar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = arguments?.getInt("SUB_CONTENT")
        // The call-forwarding FAQ levels 4 and 5 read from the call-forwarding data set and every
        // other level from the default one; this runs before onCreateView, which builds entries
        // from it.
        dataManager =
            if (content != 4 && content != 5) ServiceDataManager.getInstance("default")
            else ServiceDataManager.getInstance("call-forwarding")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The list, adapter and entries are created only when a container exists. Otherwise items
        // and adapter stay null and the add methods change nothing, while trackContent still runs.
        val parent = inflater.inflate(R.layout.recycler_list, container, false) as ViewGroup
        apiManager = ApiManager.getInstance()
        val bundle = arguments
        if (bundle != null) {
            subContent = bundle.getInt("SUB_CONTENT")
        }
        recyclerView = parent.findViewById<View>(R.id.recycler_list) as RecyclerView
        if (container != null) {
            items = ArrayList()
            adapter =
                DelegateAdapter(requireActivity(), subContent, items as List<Any>?, this)
            val manager = NPALinearLayoutManager(container.context)
            recyclerView?.layoutManager = manager
            recyclerView?.adapter = adapter
            buildEntries(container.context)

            recyclerView?.let { attachScrollListener(it) }
        }
        trackContent(false, subContent)
        return parent
    }

    override fun onDestroyView() {
        // Removes the scroll listeners attached in onCreateView before the view is torn down.
        recyclerView?.clearOnScrollListeners()
        super.onDestroyView()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

    }

    /**
     * Home goes back through the activity's back dispatcher, and it counts as handled whenever an
     * activity exists, even if the fragment is no longer added.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            android.R.id.home -> {
                val activity = activity
                if (activity != null) {
                    if (isAdded) {
                        activity.onBackPressedDispatcher.onBackPressed()
                    }
                    true
                } else false
            }

            else -> false
        }
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity is BottomNavActivity) {
            // Toolbar visibility follows the activity's noFriendPermission flag.
            setToolbarVisibility(activity.noFriendPermission)
        }
        // Data loads and toolbar setup run only when PermissionChecker grants access to the
        // service tab.
        if (PermissionChecker.hasAccess(getActivity(), R.id.navigation_service, "ServiceFragment"
            )
        ) {

            if (arguments?.getInt("SUB_CONTENT") == 0) {
                loadContractData(false)
                loadReplacementSim(false)
            }

            updateToolbar()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        // Tied to the view lifecycle at RESUMED, so the menu provider is active only while the
        // view is resumed and is dropped when the view is destroyed.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onHttpError(context: Context, errorCode: Int,
                             errorData: RequestData?, key: String?,
                             trackError: Boolean) {
        // Only 401 is handled: the session is refreshed, and then onRelogin retries the request
        // whose key came with the error. Other codes are not handled here.
        if (errorCode == 401) {
            AccountManager.getInstance().refreshSession(
                getContext()
            ) { onRelogin(key) }
        }
    }

    private fun onRelogin(key: String?) {
        // Keys match those the subscribers pass to onHttpError; reload true is passed on to
        // ApiManager.enqueue.
        if (key == "SUB_CONTRACT_DATA_GET") {
            loadContractData(true)
        } else if (key == "SUB_REPLACEMENT_GET") {
            loadReplacementSim(true)
        }
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle): ServiceFragment {
            // args should carry SUB_CONTENT and, for nested levels, topicId or callforwId, since
            // every level reads them from the arguments.
            val f = ServiceFragment()
            f.arguments = args
            return f
        }
    }
}
