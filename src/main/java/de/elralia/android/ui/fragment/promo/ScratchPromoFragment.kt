/*
 * Shows a promo screen that runs a lottery draw for the current user and then lets them go on to
 * an ad-consent screen carrying the draw outcome. onCreateView binds the views and colours them
 * from WordingManager texts, and onViewCreated sets the headline and image, wires the click
 * listeners and starts the draw. The subscriber made by createSubscriber swaps the progress bar
 * for the result container and stores the winning flag and lottery id. It then enables the action
 * button through applyDrawState. Failed responses go to onHttpError, which refreshes the session
 * and retries on 401, shows the disabled state for one specific error code, and otherwise reports
 * the error and leaves the screen. The companion's static helpers reach into the fragment's
 * private state on behalf of listeners and callbacks.
 */
package de.elralia.android.ui.fragment.promo

import app.service.ElraliaApiService
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.Keep
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.elralia.android.R
import de.elralia.android.model.apimodel.LotteryData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView
import htmlformat.OrangeBoldFormatter
import htmlformat.TextFormatter
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import app.session.ScreenMetrics

class ScratchPromoFragment : Fragment(), ApiSubscriber.ErrorHandler {

    /**
     * Assigned once in init and used only to format the headline text.
     */
    private lateinit var formatter: TextFormatter
    /**
     * Set to GONE in onCreateView and shown only once a draw response arrives.
     */
    private var resultContainer: View? = null
    private var insetsView: View? = null
    private var headlineView: CustomTextView? = null
    private var infoText: CustomTextView? = null
    private var promoImage: ImageView? = null
    private var actionButton: CustomTextButton? = null
    private var toggleText: CustomTextView? = null
    private var detailsText: CustomTextView? = null
    private var hintText: CustomTextView? = null
    private var focusTarget: View? = null
    private var backButton: ImageView? = null
    /**
     * Set from the draw response and read by openConsentScreen; the button listener that reads it
     * is attached only after a successful response.
     */
    private var isWinning: Boolean = false
    private var lotteryId: String? = null
    private var apiManager: ApiManager? = null
    private var progressBar: ProgressBar? = null

    init {
        this.formatter = OrangeBoldFormatter()
    }

    /**
     * The key comes from ApiManager.buildKey, and the fragment itself is passed as the error
     * handler, so error responses can end up in onHttpError.
     */
    private fun createSubscriber(key: String): ApiSubscriber = object : ApiSubscriber(requireContext(), key, this) {
        override fun onNext(next: Any?) {
            val result = next as Result<*>?
            super.onNext(result)
            // 8 is View.GONE and 0 is View.VISIBLE; this swap runs for every response, including
            // error responses.
            getProgressBar(this@ScratchPromoFragment)?.visibility = 8
            getResultView(this@ScratchPromoFragment)?.visibility = 0
            if (result?.response() != null) {
                // A missing status code becomes 400 and is treated as an error. For example, 200
                // takes the success branch, while 401 goes to onHttpError and a session refresh.
                val code = result.response()?.code() ?: 400
                if (code < 400) {
                    // A null body counts as not winning and leaves lotteryId unchanged.
                    val lotteryData = result.response()?.body() as LotteryData?
                    if (lotteryData != null) {
                        // The flag is the inverse of isLoosing, so a draw that is not losing is
                        // stored as winning.
                        setWinning(this@ScratchPromoFragment, !lotteryData.isLoosing)
                        setLotteryId(this@ScratchPromoFragment, lotteryData.id)
                    } else {
                        setWinning(this@ScratchPromoFragment, false)
                    }
                    updateDrawState(this@ScratchPromoFragment, false)
                    return
                }
                // Only non-null responses with code 400 or higher get here; a null response
                // changes nothing beyond the visibility swap.
                this@ScratchPromoFragment.onHttpError(context, code, JsonHelper.parseRequestData(result), "SUB_LOTTERY_DRAW", true)
            }
        }
    }

    /**
     * With disabled false, shows the intro wording, shows the hint and enables the button with a
     * click listener. With disabled true, shows the already-participated wording, disables the
     * button and makes the hint INVISIBLE (4), which keeps its layout space.
     */
    private fun applyDrawState(disabled: Boolean) {
        val text: String = if (disabled) {
            WordingManager.getInstance().getText(getString(R.string.wording_sub_promo_campaign_already_participated))
        } else {
            WordingManager.getInstance().getText(getString(R.string.wording_sub_promo_campaign_intro_text))
        }
        infoText?.setFormattedText(text)
        infoText?.enableLinkMovement()
        if (!disabled) {
            hintText?.visibility = 0
            actionButton?.isEnabled = true
            // The listener is attached only on this enabled path, so the consent screen can open
            // only after a draw response.
            actionButton?.setOnClickListener { openConsentScreen(this@ScratchPromoFragment, it) }
            return
        }
        actionButton?.isEnabled = false
        hintText?.visibility = 4
    }

    fun startDraw(reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        // Returns silently while apiManager is still null, that is, before onCreateView has run.
        val subscriber = createSubscriber(apiManager?.buildKey(this, "SUB_LOTTERY_DRAW") ?: return)
        val observable = ElraliaApiService.getInstance().drawLottery(msisdn)
        // reload is false for the first draw from onViewCreated and true for the retry after a
        // session refresh.
        apiManager?.enqueue(observable, subscriber, reload)
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_scratch_promo, viewGroup, false)
        apiManager = ApiManager.getInstance()
        backButton = inflate?.findViewById(R.id.sub_promo_feeling_back_arrow)
        headlineView = inflate?.findViewById(R.id.sub_promo_feeling_headline)
        infoText = inflate?.findViewById(R.id.sub_promo_feeling_intro)
        activity?.let {
            // The wording text is parsed as a colour string and used for the intro text, the
            // headline and the back-arrow tint.
            val color = Color.parseColor(WordingManager.getInstance().getText(it.getString(R.string.wording_sub_promo_campaign_font_color)))
            infoText?.setTextColor(color)
            headlineView?.setTextColor(color)
            backButton?.setColorFilter(color)
            TrackingManager.getInstance(it).trackScreen("offer:customcampaign2", "content")
        }
        promoImage = inflate?.findViewById(R.id.sub_promo_feeling_image)
        actionButton = inflate?.findViewById(R.id.sub_promo_feeling_btn)
        hintText = inflate?.findViewById(R.id.sub_promo_feeling_no_coins)
        toggleText = inflate?.findViewById(R.id.sub_promo_feeling_toggle_btn)
        detailsText = inflate?.findViewById(R.id.details_text_promo_feeling)
        activity?.let {
            // If the highlight colour wording cannot be parsed, the colour falls back to the
            // primary_20 resource.
            val wordingText: Int = try {
                Color.parseColor(WordingManager.getInstance().getText(it.getString(R.string.wording_sub_promo_campaign_highlight_font_color)))
            } catch (e: Exception) {
                requireContext().getColor(R.color.primary_20)
            }
            hintText?.setTextColor(wordingText)
            toggleText?.setTextColor(wordingText)
            detailsText?.setTextColor(wordingText)
        }
        focusTarget = inflate?.findViewById(R.id.sub_promo_feeling_marigold_text)
        resultContainer = inflate?.findViewById(R.id.sub_promo_feeling_bottom_container)
        progressBar = inflate?.findViewById(R.id.sub_promo_feeling_progress)
        resultContainer?.visibility = 8
        insetsView = inflate?.findViewById(R.id.scratch_ads_header)
        insetsView?.let {
            // Pads the header by the top system-bar inset so it sits below the status bar.
            ViewCompat.setOnApplyWindowInsetsListener(it) { view, windowInsetsCompat ->
                applyTopInset(it, view, windowInsetsCompat)
            }
        }
        UiHelpers.setProgressBarColor(progressBar)
        // The spacer is made visible and as tall as the navigation bar, so bottom content clears
        // it.
        val view = inflate?.findViewById<View>(R.id.sub_promo_feeling_empty_bottom_spaceholder)
        val currentContext = context
        if (currentContext != null) {
            view?.visibility = 0
            view?.layoutParams?.height = DisplayHelper.getNavigationBarHeight(currentContext)
        }
        return inflate
    }

    override fun onStart() {
        super.onStart()
        activity?.let {
            // The background colour is applied again on every onStart from the wording text.
            view?.setBackgroundColor(Color.parseColor(WordingManager.getInstance().getText(it.getString(R.string.wording_sub_promo_screen_bg_color))))
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val headline = formatter.format(WordingManager.getInstance().getText(getString(R.string.wording_sub_content_promo_claim_a_free_coin_title)))
        headlineView?.dynamic = false
        headlineView?.setFormattedText(headline)
        val image = promoImage
        // The image is loaded only while the ImageView has no drawable, so an image already set is
        // not reloaded.
        if (image != null && image.drawable == null) {
            WordingManager.getInstance().getText(getString(R.string.promo_scratch_bg_image))?.let { str ->
                var size = ScreenMetrics.getUsableWidth(image.context)
                if (size <= 0) {
                    // Int.MIN_VALUE lets Glide load the image at its original size
                    size = Int.MIN_VALUE
                }
                Glide.with(image).load(str).apply(RequestOptions().override(size, size)).into(image)
            }
        }
        toggleText?.setOnClickListener { toggleDetails(this@ScratchPromoFragment, it) }
        backButton?.setOnClickListener { navigateBack(this@ScratchPromoFragment, it) }
        // The draw starts only after all views and listeners are bound, because the subscriber
        // reads them.
        startDraw(false)
    }

    override fun onHttpError(context: Context, errorCode: Int, requestData: RequestData?, key: String?, trackError: Boolean) {
        // On 401 the session is refreshed and the callback retries through retryDraw, which only
        // acts on the draw key.
        if (errorCode == 401) {
            AccountManager.getInstance().refreshSession(getContext()) { retryDraw(key, this@ScratchPromoFragment) }
            return
        }
        // Errors for other keys are ignored after the 401 check.
        if (key != "SUB_LOTTERY_DRAW") return

        // For this one full error code the screen stays open in its disabled state; any other
        // error is passed to ResponseCacheHelper and the screen is popped.
        if (requestData?.error?.fullCode == "01-03-0009-0000-0002") {
            applyDrawState(true)
        } else {
            ResponseCacheHelper.handleError(getContext(), requestData, trackError)
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    companion object {

        @Keep
        @JvmStatic
        fun newInstance(bundle: Bundle?): ScratchPromoFragment {
            val scratchPromoFragment = ScratchPromoFragment()
            scratchPromoFragment.arguments = bundle
            return scratchPromoFragment
        }

        /**
         * These static accessors expose the fragment's private fields to the anonymous subscriber
         * and to the listeners.
         */
        @JvmStatic
        fun getResultView(scratchPromoFragment: ScratchPromoFragment): View? = scratchPromoFragment.resultContainer

        @JvmStatic
        fun getProgressBar(scratchPromoFragment: ScratchPromoFragment): ProgressBar? = scratchPromoFragment.progressBar

        @JvmStatic
        fun updateDrawState(scratchPromoFragment: ScratchPromoFragment, disabled: Boolean) {
            scratchPromoFragment.applyDrawState(disabled)
        }

        @JvmStatic
        fun setLotteryId(scratchPromoFragment: ScratchPromoFragment, lotteryId: String?) {
            scratchPromoFragment.lotteryId = lotteryId
        }

        @JvmStatic
        fun setWinning(scratchPromoFragment: ScratchPromoFragment, winning: Boolean) {
            scratchPromoFragment.isWinning = winning
        }

        @JvmStatic
        fun retryDraw(key: String?, scratchPromoFragment: ScratchPromoFragment) {
            if (key == "SUB_LOTTERY_DRAW") {
                scratchPromoFragment.startDraw(true)
            }
        }

        @JvmStatic
        fun openConsentScreen(scratchPromoFragment: ScratchPromoFragment, view: View?) {
            // Both ad-consent flags are set to true, and the winning flag and lottery id from the
            // draw are forwarded to the consent screen.
            val arguments = Bundle().apply {
                putBoolean("ADCONSENT_REQUIRED_BEW", true)
                putBoolean("ADCONSENT_REQUIRED_DAT", true)
                putString("CONSENT_TYPE", "AD_CONSENT_SCRATCH_GAME")
                putString("ADCONSENT_HEADLINE", WordingManager.getInstance().getText(scratchPromoFragment.getString(R.string.wording_sub_promo_ad_consent_title)))
                putString("ADCONSENT_SUBLINE", WordingManager.getInstance().getText(scratchPromoFragment.getString(R.string.wording_sub_promo_ad_consent_check_area_text)))
                putBoolean("is_winning", scratchPromoFragment.isWinning)
                putString("lottery_id", scratchPromoFragment.lotteryId)
                putInt("SUB_CONTENT", 68)
            }
            NavigationManager.openFragment(
                scratchPromoFragment.getContext(), PromoAdConsentDetailFragment::class.java, arguments, -1
            )
        }

        @JvmStatic
        fun applyTopInset(paddedView: View, view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
            // Only the top padding is set; left, right and bottom are reset to 0. The insets are
            // returned unconsumed, so child views still receive them.
            paddedView.setPadding(0, windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0)
            return windowInsetsCompat
        }

        @JvmStatic
        fun toggleDetails(scratchPromoFragment: ScratchPromoFragment, view: View?) {
            // A visibility of 0 means the details are shown, so this branch hides them. Hiding
            // also makes the focus target unfocusable and clears its focus, while showing lets it
            // request focus.
            if (scratchPromoFragment.detailsText?.visibility == 0) {
                scratchPromoFragment.apply {
                    detailsText?.visibility = View.GONE
                    focusTarget?.isFocusable = false
                    focusTarget?.isFocusableInTouchMode = false
                    focusTarget?.clearFocus()
                }
            } else {
                scratchPromoFragment.apply {
                    detailsText?.visibility = View.VISIBLE
                    focusTarget?.isFocusable = true
                    focusTarget?.isFocusableInTouchMode = true
                    focusTarget?.requestFocus()
                }
            }
        }

        @JvmStatic
        fun navigateBack(scratchPromoFragment: ScratchPromoFragment, view: View?) {
            // Goes through the back-press dispatcher, so the tap behaves like the system back
            // action.
            scratchPromoFragment.activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }
}
