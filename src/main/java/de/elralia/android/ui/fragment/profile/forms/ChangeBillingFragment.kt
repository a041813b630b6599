/*
 * Lets the user choose how invoices are delivered (postal mail, email or online) and sends that
 * choice to the server. onCreateView reads the cached customer record to pre-check the matching
 * radio button and show the email-verification views. It then attaches listeners that keep
 * billingDelivery, radioButtonName and hasChanges current. Saving comes from the toolbar action or
 * the unsaved-changes dialog: sendBillingChange shows an overlay and enqueues the request through
 * ApiManager. The nested subscriber or onHttpError hides the overlay again, and a 401 refreshes
 * the session before re-sending with isRetry set.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomRadiobutton
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.model.singleton.DialogManager
import app.service.ElraliaApiService
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result

class ChangeBillingFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler {

	/**
	 * Stored by configureMenu so the overlay helpers can hide and restore the toolbar items; it is
	 * null until the menu has been created.
	 */
	private var menu: Menu? = null

	/**
	 * Kept as fields, unlike the other views, because hideHints hides this option and its hint
	 * after onCreateView returns.
	 */
	private var mailRadioButton: CustomRadiobutton? = null
	private var hintView: CustomTextView? = null

	private var requestManager: ApiManager? = null
	/**
	 * Value sent to the API: "mail", "email" or "online". It starts from the customer record and
	 * is replaced whenever a radio button becomes checked.
	 */
	private var billingDelivery: String? = null
	/**
	 * Tracking label, which differs from the API value for two options: "email" is tracked as
	 * "e-mail" and "online" as "sms".
	 */
	private var radioButtonName: String? = null
	/**
	 * Set by any check change and cleared only after a successful save; it decides whether leaving
	 * the screen asks for confirmation.
	 */
	private var hasChanges = false

	/**
	 * Both lists hold views in the fixed order mail, email, sms, so the same index pairs a radio
	 * button with its hint for applyRadioAndTextVisibility.
	 */
	private val radioButtons: ArrayList<CustomRadiobutton?> = ArrayList<CustomRadiobutton?>()
	private val hintViews: ArrayList<CustomTextView?> = ArrayList<CustomTextView?>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

		val view = inflater.inflate(R.layout.page_profile_billing, container, false)

		context?.let { TrackingManager.getInstance(it).trackScreen("account:settings:invoice dispatch", "content") }

		arguments?.apply {
			screenId = getInt("SUB_CONTENT")
		}

		requestManager = ApiManager.getInstance()

        val customerData = UserDataManager.getInstance().customer

		mailRadioButton = view.findViewById<CustomRadiobutton?>(R.id.radioButtonMail)
		hintView = view.findViewById<CustomTextView?>(R.id.labelMail)

		val emailRadioButton: CustomRadiobutton = view.findViewById(R.id.radioButtonMail2)
		val emailCheckedLayout: CustomTextView = view.findViewById(R.id.layoutCopy)
		val hintEmail: CustomTextView = view.findViewById(R.id.labelMail2)

		val emailVerifiedLayout: CustomTextView = view.findViewById(R.id.layoutEmail)
		val verifyEmailLink: CustomTextView = view.findViewById(R.id.btnValidate)

		val smsRadioButton: CustomRadiobutton = view.findViewById(R.id.radioButtonSms)
		val hintSms: CustomTextView = view.findViewById(R.id.labelSms)

		with (radioButtons) {
			clear()
			add(mailRadioButton)
			add(emailRadioButton)
			add(smsRadioButton)
		}

		hintView?.setVisibility(View.INVISIBLE)

		with (hintViews) {
			clear()
			add(hintView)
			add(hintEmail)
			add(hintSms)
		}

		// The outer let only checks that the mail button exists; inside, it is the stored delivery
		// string. Any other value leaves every button unchecked and radioButtonName null.
		mailRadioButton?.let {
			customerData?.billingDelivery?.let {
				if (it == "mail") {
					mailRadioButton?.setChecked(true)
					radioButtonName = "mail"
				} else if (it == "email") {
					emailRadioButton.setChecked(true)
					radioButtonName = "e-mail"
					hideHints()
				} else if (it == "online") {
					smsRadioButton.setChecked(true)
					radioButtonName = "sms"
					hideHints()
				}
			}
		}

		// States "remembered", "created" and "not_validated" show the verified layout and the
		// verify link, and "none" shows the copy layout. "valid" or any unknown value shows
		// neither, and billingDelivery is copied in every case.
		customerData?.let {
            it.billingDeliveryValidationState?.let { validationState ->
                when (validationState) {
                    "remembered" -> {
                        emailVerifiedLayout.setVisibility(View.VISIBLE)
                        verifyEmailLink.setVisibility(View.VISIBLE)
                    }

                    "valid" -> {
                    }

                    "none" -> {
                        emailCheckedLayout.setVisibility(View.VISIBLE)
                    }

                    "created" -> {
                        emailVerifiedLayout.setVisibility(View.VISIBLE)
                        verifyEmailLink.setVisibility(View.VISIBLE)
                    }

                    "not_validated" -> {
                        emailVerifiedLayout.setVisibility(View.VISIBLE)
                        verifyEmailLink.setVisibility(View.VISIBLE)
                    }
                }
            }
			billingDelivery = it.billingDelivery
        }

		// Listeners are attached after the initial setChecked calls, so the preselection does not
		// count as a change. They also fire on unchecking, which sets hasChanges while leaving the
		// values to the newly checked button.
		mailRadioButton?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked ->
			if (isChecked) {
				billingDelivery = "mail"
				radioButtonName = "mail"
			}
			hasChanges = true
		})

		emailRadioButton.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked ->
			if (isChecked) {
				billingDelivery = "email"
				radioButtonName = "e-mail"
			}
			hasChanges = true
		})

		smsRadioButton.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked ->
			if (isChecked) {
				billingDelivery = "online"
				radioButtonName = "sms"
			}
			hasChanges = true
		})

		verifyEmailLink.setOnClickListener(View.OnClickListener { sendEmailValidation() })

		return view

	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Binding the provider to the view lifecycle with RESUMED keeps the save action present
		// only while this view is resumed.
		requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED)
	}

	/**
	 * Finds the save item, labels its action view with the worded save text and lets
	 * updateButtonVisibility apply the "mydata:write:billing" permission key.
	 */
	override fun configureMenu(menu: Menu) {
		super.configureMenu(menu)
		this.menu = menu
		for (i in 0..<menu.size()) {
			val item = menu.getItem(i)
			if (item.itemId == R.id.action_save) {
				val actionView = item.getActionView()
				if (actionView != null) {
					val title = actionView.findViewById<TextView>(R.id.labelMenu)
					title.setText(WordingManager.getInstance().getText(this.getString(R.string.label_action_save)))
					updateButtonVisibility(title, "mydata:write:billing")
				}
			}
		}
	}

	override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
		menuInflater.inflate(this.toolbarMode, menu)
		configureMenu(menu)
	}

	/**
	 * Returning false for unknown items lets other menu providers handle them.
	 */
	override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
		if (menuItem.itemId == R.id.action_save) {
			sendBillingChange(false)
		} else if (menuItem.itemId == android.R.id.home) {
			if (activity != null && this.isAdded()) {
				this.hideKeyboard()
				// Runs the same unsaved-changes logic as a system back press; its result is
				// ignored here.
				isBackPressHandledInsideFragment()
			}
		} else {
			return false
		}
		return true
	}

	/**
	 * requireContext throws if the fragment is detached, so these factories may only run while it
	 * is attached.
	 */
	fun createBillingChangeSubscriber(apiTag: String): ApiSubscriber {
		return ChangeBillingSubscriber(apiTag, this, this.requireContext())
	}

	fun createEmailValidationSubscriber(apiTag: String): ApiSubscriber {
		return EmailValidationSubscriber(apiTag, this, this.requireContext())
	}

	/**
	 * Only billingDelivery is set on the outgoing CustomerData. isRetry is passed through to
	 * enqueue so a repeat after a session refresh can be told apart from the first attempt.
	 */
	fun sendBillingChange(isRetry: Boolean) {
		val msisdn: String = UserDataManager.getInstance().getMsisdn(this.context)

		showOverlayAndHideMenu(menu)

		val customerData = CustomerData()
        customerData.billingDelivery = this.billingDelivery

		val eventProperties = HashMap<String, String>()
		radioButtonName?.let {
			eventProperties.put("o.RadioButtonName", it)
		}
		this.context?.let {
			TrackingManager.getInstance(it)
				.trackJourneyStart("save settings invoice dispatch", eventProperties)
		}

		val service = ElraliaApiService.getInstance().changeBillingData(msisdn, customerData)
		// Nothing is enqueued when requestManager or the built key is null.
		val apiTag = this.requestManager?.buildKey(this, "SUB_BILLING_CHANGE")
		apiTag?.let {
			val apiSubscriber: ApiSubscriber = createBillingChangeSubscriber(it)
			this.requestManager?.enqueue(service, apiSubscriber, isRetry)
		}
	}

	/**
	 * The overlay is hidden first, so every error path restores the menu. For example, a 401
	 * tagged "SUB_BILLING_CHANGE" refreshes the session and then calls sendBillingChange(true).
	 * Other codes go to ResponseCacheHelper with the caller's isRetry.
	 */
	override fun onHttpError(context: Context, errorCode: Int, errorData: RequestData?, tag: String?, isRetry: Boolean) {
		hideOverlayAndShowMenu(menu)
		if (errorCode == 401) {
            // refresh the session, then repeat the billing change
            AccountManager.getInstance().refreshSession(getContext()) {
                if (tag == "SUB_BILLING_CHANGE") {
                    sendBillingChange(true)
                }
            }
		} else {
			ResponseCacheHelper.handleError(this.context, errorData, isRetry)
		}
	}

	/**
	 * Triggered by the verify link; it uses the same overlay and queue as the billing change but
	 * has its own key and subscriber.
	 */
	private fun sendEmailValidation() {
		val msisdn: String = UserDataManager.getInstance().getMsisdn(this.context)

		showOverlayAndHideMenu(menu)

		val service = ElraliaApiService.getInstance().sendEmailValidation(msisdn)
		val apiTag = this.requestManager?.buildKey(this, "SUB_EMAIL_VALIDATION")

		apiTag?.let {
			val subscriber: ApiSubscriber = createEmailValidationSubscriber(it)
			this.requestManager?.enqueue(service, subscriber, false)
		}
	}

	/**
	 * Handles the reply to the verification mail request: any status below 400 clears hasChanges,
	 * schedules a confirmation dialog 500 ms later and navigates back.
	 */
	class EmailValidationSubscriber : ApiSubscriber {
        private val fragment: ChangeBillingFragment

		constructor(apiTag: String, fragment: ChangeBillingFragment, context: Context) : super(context, apiTag, fragment) {
			this.fragment = fragment
		}
		
		override fun onNext(result: Any?) {
			super.onNext(result)
			fragment.hideOverlayAndShowMenu(fragment.menu)
			val retrofitResponse = result as Result<*>?
			if (retrofitResponse?.response() != null) {
				// Starts at 400 so a missing response code is treated as a failure.
				var status = 400
				retrofitResponse?.response()?.let { status = it.code() }
				if (status < 400) {
					fragment.hasChanges = false
					NavigationManager.showDialogDelayed(R.string.label_changes_saved, R.string.text_changes_saved, R.string.label_button_close, 500)
					fragment.activity?.onBackPressedDispatcher?.onBackPressed()
				} else {
					val errorData: RequestData? = JsonHelper.parseRequestData(retrofitResponse)
					// Errors are forwarded only when a body could be parsed. They carry the
					// billing-change tag, so a 401 here makes onHttpError re-send the billing
					// change after refreshing the session.
					errorData?.let { fragment.onHttpError(this.context, status, it, "SUB_BILLING_CHANGE", true) }
				}
			}
		}
	}

	/**
	 * Handles the save reply and distinguishes immediate success (200/204) from accepted-for-later
	 * (202).
	 */
	class ChangeBillingSubscriber : ApiSubscriber {
        private val fragment: ChangeBillingFragment

		constructor(apiTag: String, fragment: ChangeBillingFragment, context: Context) : super(context, apiTag, fragment) {
			this.fragment = fragment
		}
		
		override fun onNext(result: Any?) {
			super.onNext(result)
			fragment.hideOverlayAndShowMenu(fragment.menu)
			val retrofitResponse = result as Result<*>?
			retrofitResponse?.response()?.let {
                val trackingData = HashMap<String, String>()
                // All status handling sits inside this let, so when radioButtonName is null
                // (unknown stored delivery and no selection) only the overlay is hidden.
                fragment.radioButtonName?.let {
                    trackingData.put("o.RadioButtonName", it)
                    var status = 400
                    retrofitResponse.response()?.let { status = it.code() }
                    when (status) {
                        200, 204 -> {
                            TrackingManager.getInstance(context)
                                .trackJourneyFinish("save settings invoice dispatch", trackingData)
                            fragment.hasChanges = false
                            val saveText = WordingManager.getInstance().getText(fragment.getString(R.string.text_invoice_dispatch_saved))
                            // finishWithMessage receives the worded confirmation text, while 202
                            // shows the generic saved dialog instead.
                            fragment.finishWithMessage(fragment.activity, saveText, null)
                        }
                        202 -> {
                            TrackingManager.getInstance(context)
                                .trackJourneyFinish("save settings invoice dispatch", trackingData)
                            fragment.hasChanges = false
                            NavigationManager.showDialogDelayed(R.string.label_changes_saved, R.string.text_changes_saved, R.string.label_button_close, 500)
                            fragment.activity?.onBackPressedDispatcher?.onBackPressed()
                        }
                        else -> {
                            trackingData.put("O.Errorcode", status.toString())
                            trackingData.put("O.Errormessage", ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(retrofitResponse)))
                            TrackingManager.getInstance(context).trackJourneyError("save settings invoice dispatch", trackingData)
                            val errorData: RequestData? = JsonHelper.parseRequestData(retrofitResponse)
                            fragment.onHttpError(this.context, status, errorData, "SUB_BILLING_CHANGE", false)
                        }
                    }
                }
			}
		}
	}

	/**
	 * Hides the postal option entirely when the customer already uses email or online delivery.
	 */
	private fun hideHints() {
		mailRadioButton?.setVisibility(View.GONE)
		hintView?.setVisibility(View.GONE)
	}

	override fun onResume() {
		super.onResume()
		onResumeHook()
		setToolbarLabel(null)
		// Reapplied on every resume so the options follow the current write permission.
		applyRadioAndTextVisibility(radioButtons, hintViews, "mydata:write:billing")
	}

	private fun hasChanges(): Boolean {
		return this.hasChanges
	}

	/**
	 * With no changes, or when suppressBackPress is already set, the flag is set and a back press
	 * is dispatched. Otherwise the flag is cleared. Either way super is called with a dialog
	 * listener where button1 discards the changes by going back and button3 saves them.
	 */
	override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
		if (!hasChanges() || suppressBackPress) {
			suppressBackPress = true
			val activity: ComponentActivity? = getActivity()
			if (activity != null) {
				val dispatcher = activity.onBackPressedDispatcher
				dispatcher?.onBackPressed()
			}
		} else {
			suppressBackPress = false
		}
		return super.isBackPressHandledInsideFragment(object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
            }

            override fun onButtonClick(activity: Activity, tag: String?, button: View) {
                when (button.getId()) {
                    R.id.button1 -> {
                        suppressBackPress = true
                        (activity as AppCompatActivity).onBackPressedDispatcher
                            .onBackPressed()
                    }

                    R.id.button3 -> sendBillingChange(false)
                }
            }
        })
	}

	companion object {
		@Keep
		@JvmStatic
		fun newInstance(newParams: Bundle?): ChangeBillingFragment {
			val fragment = ChangeBillingFragment()
			fragment.arguments = newParams
			return fragment
		}
	}
}
