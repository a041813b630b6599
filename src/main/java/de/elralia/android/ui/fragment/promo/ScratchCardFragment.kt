/*
 * Runs a six-field scratch-card game inside a fragment and reports the result to the backend.
 * onViewCreated picks the field images from the is_winning argument: three logo images when
 * winning, two otherwise, and the rest drawn from six shuffled filler images. A touch listener on
 * the root layout routes each touch to the scratch view under the finger. Each scratch view
 * reports progress back through onScratchProgress, which spawns spark animations and records
 * progress per view id. Once enough fields are uncovered, it submits the lottery, highlights the
 * uncovered fields and shows a win or lose dialog, while submission errors come back through
 * SubmitSubscriber into onHttpError.
 */
package de.elralia.android.ui.fragment.promo

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.Keep
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import anim.ViewCleanupListener
import app.service.ElraliaApiService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import de.elralia.android.R
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.ui.view.scratch.ElraliaScratchImageView
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.ui.view.text.HtmlTagHandler
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import app.session.ScreenMetrics
import htmlformat.OrangeBoldFormatter
import htmlformat.TextFormatter
import app.image.JsonHelper
import timber.log.Timber
import retrofit2.adapter.rxjava.Result
import java.util.Collections
import java.util.Locale

/**
 * Implements ErrorHandler so SubmitSubscriber can route HTTP failures here, and RevealListener so
 * each scratch view registered in onViewCreated calls back with its progress.
 */
class ScratchCardFragment : Fragment(), ApiSubscriber.ErrorHandler, ElraliaScratchImageView.RevealListener {

    /**
     * Used in onViewCreated to turn the looked-up headline and copy wording into formatted text.
     */
    private val htmlFormatter: TextFormatter = OrangeBoldFormatter()

    private var rootLayout: RelativeLayout? = null
    /**
     * Six scratch views filled in onCreateView in layout order; a view's index in this list
     * decides which entry of ocImages it shows.
     */
    private var scratchViews: ArrayList<ElraliaScratchImageView>? = null
    /**
     * Last reported scratch progress per view id; recreated in onViewCreated, and a view only gets
     * an entry after its first progress callback.
     */
    private var revealProgress: HashMap<Int, Float>? = null
    private var headlineView: CustomTextView? = null
    private var copyView: CustomTextView? = null
    private var imageView: ImageView? = null

    /**
     * Last touch position that fell inside a scratch view, as read by the root touch listener;
     * used as the origin of spark animations.
     */
    private var touchX = 0f
    private var touchY = 0f

    private var lotteryManager: ApiManager? = null
    /**
     * Read from the lottery_id argument and sent with the submission; stays null if the argument
     * is missing.
     */
    private var lotteryId: String? = null

    /**
     * Stays true when the fragment has no arguments at all; with arguments present, a missing
     * is_winning key gives false.
     */
    private var isWinning = true

    override fun onRevealed(scratchView: ElraliaScratchImageView) {
        Timber.d("onRevealed: [%s]", scratchView)
    }

    /**
     * Latch so the result sequence (submit, highlight, dialog) runs once per created view; reset
     * in onViewCreated.
     */
    private var allRevealed: Boolean = false
    override fun onScratchProgress(scratchView: ElraliaScratchImageView, progress: Float) {
        val previousProgress = revealProgress?.get(scratchView.id )
        // No spark on a view's first progress report, because no previous value exists yet, and
        // none when progress did not grow.
        if ( previousProgress != null && previousProgress < progress) {
            val animImageBurst = ImageView(context)
            animImageBurst.setImageResource(R.drawable.ic_spark)
            val listener = ViewCleanupListener(animImageBurst )
            rootLayout?.addView(animImageBurst)

            animImageBurst.x = touchX
            animImageBurst.y = touchY

            val offset = 10f
            // Drives translationY from touchY+10 to touchY+210, replacing the translation set by
            // assigning y, so the spark drifts 200 px down while fading over the same second.
            val moveAnimator = ObjectAnimator.ofFloat(animImageBurst, "translationY", touchY + offset, touchY + offset + 200)
            moveAnimator.duration = 1000

            val fadeAnimator = ObjectAnimator.ofFloat(animImageBurst, "alpha", 1f, 0f)
            fadeAnimator.duration = 1000

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(moveAnimator, fadeAnimator)
            animatorSet.start()
            animatorSet.addListener( listener )
        }

        // Stored after the comparison above, so the next callback for this view compares against
        // this value.
        revealProgress?.set(scratchView.id, progress)

        // This local shadows the field of the same name: it counts views above 0.7 progress and is
        // compared with the list size to detect that every field is scratched.
        val allRevealed = revealProgress?.filterValues { it > 0.7f }?.size ?: 0
        var revealedImages = 0
        // Counts views past 0.7 that also report isRevealed; for example progress {a:0.8, b:0.75,
        // c:0.9} with all three revealed gives 3 and ends the game even while the other three
        // fields are untouched.
        revealProgress?.filter{  it.value > 0.7f }?.forEach { (id, value) ->
            scratchViews?.forEach { view ->
                if (view.id == id && view.isRevealed()) {
                    revealedImages++
                }
            }
        }
        // Either three revealed fields or all six past the threshold end the game, and the field
        // check stops later progress callbacks from running the sequence again.
        if (( revealedImages >= 3 ||  allRevealed == scratchViews?.size)
            && !this.allRevealed
        ) {
            this.allRevealed = true

            // Submitted before the animations and the dialog, without refetch.
            submitLottery(false)

            // Incremented before each use, so the first revealed view starts fading in its
            // background after 400 ms, the second after 600 ms, and so on.
            var itemIndex = 1
            scratchViews?.forEach { view ->
                if (view.isRevealed()) {
                    itemIndex++
                    view.alpha = 1.0f
                    view.setBackgroundResource(R.drawable.background_odd)
                    // Background starts transparent so the delayed animator fades it from 0 to 255
                    // over 500 ms.
                    view.background.alpha = 0
                    Handler(Looper.getMainLooper()).postDelayed({
                        ObjectAnimator.ofPropertyValuesHolder(
                            view.background,
                            PropertyValuesHolder.ofInt("alpha", 255)
                        ).apply {
                            target = view.background
                            duration = 500L
                            start()
                        }
                    }, (200 * itemIndex).toLong())


                } else {
                    // View property animations start on their own, so unrevealed fields dim to 40%
                    // without an explicit start call.
                    view.animate().alpha(0.4f).setDuration(300)
                }
            }
            // Even with all six fields revealed, the last fade starts at 1400 ms and ends at 1900
            // ms, before this dialog appears at 2000 ms.
            Handler(Looper.getMainLooper()).postDelayed({
                showResultDialog()
            }, 2000)
        }

    }

    /**
     * Chooses win or lose wording from isWinning, not from the scratched images, and uppercases
     * the title in the default locale; nothing happens while no activity is attached.
     */
    private fun showResultDialog() {
        activity?.let {
            // Both dialog callbacks finish the host activity.
            val dialogListener = DialogCallback()
            if ( isWinning ) {
                showDialog(
                    HtmlTagHandler.renameBoldTags(
                        WordingManager.getInstance().lookup(getString(R.string.lotto_reveal_title_win)).uppercase(
                            Locale.getDefault()),
                        0),
                    HtmlTagHandler.renameBoldTags(
                        WordingManager.getInstance().lookup(getString(R.string.lotto_reveal_copy_win)), 1),
                    WordingManager.getInstance().lookup(getString(R.string.lotto_reveal_button_win)),
                    dialogListener
                )
            } else {
                showDialog(
                    HtmlTagHandler.renameBoldTags(
                        WordingManager.getInstance().lookup(getString(R.string.lotto_reveal_title_lose)).uppercase(
                            Locale.getDefault()),
                        0),
                    HtmlTagHandler.renameBoldTags(
                        WordingManager.getInstance().lookup(getString(R.string.lotto_reveal_copy_lose)), 1),
                    WordingManager.getInstance().lookup(getString(R.string.lotto_reveal_button_lose)),
                    dialogListener
                )
            }
        }
    }
    /**
     * Packs the texts into a DialogBundle and hands them to DialogManager; skipped when no
     * activity is attached.
     */
    private fun showDialog( headLine: String, copy: String, buttonSubmit: String, dialogListener: DialogManager.OnDialogButtonClickListener) {

        val creationBundle = DialogBundle(
            headline = headLine,
            copy = copy,
            buttonMain = buttonSubmit
        ).toBundle()

        activity?.let {
            DialogManager.showDialog(it, creationBundle, dialogListener)
        }
    }

    /**
     * Takes only the top-left corner from the global visible rect and adds the measured size, so
     * the tested area keeps the full view size even when part of the view is clipped; left and top
     * edges are inclusive, right and bottom exclusive.
     */
    private fun isPointInView(x: Float, y: Float, view: View): Boolean {
        val location = Rect()
        view.getGlobalVisibleRect(location)
        return x >= location.left && x < location.left + view.measuredWidth &&
                y >= location.top && y < location.top + view.measuredHeight
    }

    /**
     * Collects the views and applies wording-driven colors; Color.parseColor throws
     * IllegalArgumentException if a looked-up value is not a parseable color.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_scratch_card_reloaded, container, false)
        lotteryManager = ApiManager.getInstance()

        rootLayout = view.findViewById(R.id.root_view);
        scratchViews = ArrayList()
        scratchViews!!.add( view.findViewById(R.id.scratch_view1) )
        scratchViews!!.add( view.findViewById(R.id.scratch_view2) )
        scratchViews!!.add( view.findViewById(R.id.scratch_view3) )
        scratchViews!!.add( view.findViewById(R.id.scratch_view4) )
        scratchViews!!.add( view.findViewById(R.id.scratch_view5) )
        scratchViews!!.add( view.findViewById(R.id.scratch_view6) )
        headlineView = view.findViewById(R.id.scratch_headline)
        // Headline, copy and close icon all take the same headline color key.
        headlineView?.setTextColor(
            Color.parseColor(
                WordingManager.getInstance().lookup(requireActivity().getString(R.string.LOTTERY_SCRATCH_HEADLINE_TEXT_COLOR))))
        copyView = view.findViewById(R.id.scratch_copy)
        copyView?.setTextColor(
            Color.parseColor(
                WordingManager.getInstance().lookup(requireActivity().getString(R.string.LOTTERY_SCRATCH_HEADLINE_TEXT_COLOR))))
        imageView = view.findViewById(R.id.scratch_image)

        val closeView: ImageView = view.findViewById(R.id.scratch_close)
        closeView.setOnClickListener { onCloseClicked() }

        closeView.setColorFilter(
            Color.parseColor(
                WordingManager.getInstance().lookup(requireActivity().getString(R.string.LOTTERY_SCRATCH_HEADLINE_TEXT_COLOR))
            )
        )

        // Arguments are read here, before onViewCreated uses isWinning to build the images.
        arguments?.let {args ->
            isWinning = args.getBoolean("is_winning")
            lotteryId = args.getString("lottery_id")
        }

        // Only the top system-bar inset becomes padding; the insets are returned unconsumed so
        // children still receive them.
        rootLayout?.let { root ->
            ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
                val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                root.setPadding(
                    0,                // padding links
                    systemBarsInsets.top, // padding oben (Statusbar)
                    0,                // padding rechts
                    0                 // padding unten, falls gewünscht
                )
                insets
            }
        }


        return view
    }

    /**
     * Background color is reapplied from the wording lookup on every start.
     */
    override fun onStart() {
        super.onStart()
        if ( activity != null) {
            val rootView = view
            rootView?.setBackgroundColor(
                Color.parseColor(
                    WordingManager.getInstance().lookup(activity?.getString(R.string.LOTTERY_SCRATCH_BACKGROUND_COLOR))))
        }
    }

    /**
     * Closing finishes the whole host activity, not just this fragment.
     */
    private fun onCloseClicked() {
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reset with each new view, together with a fresh progress map, so a recreated view can
        // run the result sequence again.
        allRevealed = false
        val headline = WordingManager.getInstance().lookup(getString(R.string.lotto_game_title_new))
        val formattedHeadline = htmlFormatter.format(headline)
        headlineView?.dynamic = false
        headlineView?.setFormattedText(formattedHeadline)

        val copy = WordingManager.getInstance().lookup(getString(R.string.lotto_game_statement_new))
        val formattedCopy = htmlFormatter.format(copy)
        copyView?.setFormattedText(formattedCopy)

        revealProgress = HashMap<Int, Float>()
        val ocImages = ArrayList<String>()
        val randomImages = ArrayList<String>()
        randomImages.add(WordingManager.getInstance().lookup(getString(R.string.lotto_game_scratch_free_1)))
        randomImages.add(WordingManager.getInstance().lookup(getString(R.string.lotto_game_scratch_free_2)))
        randomImages.add(WordingManager.getInstance().lookup(getString(R.string.lotto_game_scratch_free_3)))
        randomImages.add(WordingManager.getInstance().lookup(getString(R.string.lotto_game_scratch_free_4)))
        randomImages.add(WordingManager.getInstance().lookup(getString(R.string.lotto_game_scratch_free_5)))
        randomImages.add(WordingManager.getInstance().lookup(getString(R.string.lotto_game_scratch_free_6)))

        // Shuffled so the filler images taken from the end of the list below vary between games.
        Collections.shuffle(randomImages)

        loadLogo()

        // Number of fields showing the logo image: 3 for a winning card, 2 otherwise; the
        // remaining 3 or 4 fields take filler images popped from the end of the shuffled list.
        val ocCount = if ( isWinning ) { 3 } else { 2 }
        for (i in 0 until 6) {
            if (i < ocCount) {
                ocImages.add( WordingManager.getInstance().lookup(getString(R.string.lotto_game_scratch_logo)) )
                continue
            }
            ocImages.add(randomImages.removeAt(randomImages.size - 1))
        }
        // Second shuffle spreads the logo entries over random positions.
        Collections.shuffle(ocImages)
        scratchViews?.forEach{ view ->
            view.visibility = View.VISIBLE
            view.setImageResource(R.drawable.ic_scratch_generic)
            // ocImages always holds six entries, so each of the six views gets the image at its
            // own index.
            if (ocImages.size > scratchViews!!.indexOf(view)) {
                val url = ocImages[scratchViews!!.indexOf(view)]
                // Views are marked winning by matching their URL against the logo lookup value.
                if (url == WordingManager.getInstance().lookup(getString(R.string.lotto_game_scratch_logo))) {
                    view.setWinning(true)
                }

                // The generic scratch drawable set just before stays visible as the placeholder
                // while Glide loads the URL.
                val options = RequestOptions().placeholder(view.drawable)
                Glide.with(view.context).load(url).apply(options).into(view)
            }

            view.setRevealListener( this )
        }

        // Each touch goes to the scratch view under the point, with that view's global left and
        // top as offset; any other view still mid-scratch is cancelled. The listener returns true
        // whenever the list holds at least one view, so the gesture stays with the root layout.
        rootLayout?.setOnTouchListener { v, event ->
            var valid = false

            scratchViews?.forEach{ view ->
                if (isPointInView(event.x, event.y, view)) {
                    touchX = event.x
                    touchY = event.y

                    val viewLocation = Rect()
                    view.getGlobalVisibleRect(viewLocation)
                    view.onTouch(event, viewLocation.left, viewLocation.top)
                    valid = true
                } else {
                    if (view.isScratching) {
                        view.cancelScratch()
                    }
                    valid=true
                }
            }
            valid
        }
    }

    /**
     * Loads the logo only while the image view is still empty, as a square sized to the usable
     * screen width, or at original size when that width is not positive.
     */
    private fun loadLogo() {
        if ( imageView?.drawable == null ) {
            val imageUrl = WordingManager.getInstance().lookup(getString(R.string.OCLOGO))
            val screenWidthPixels = ScreenMetrics.getUsableWidth(imageView?.context)
            val targetSize = if (screenWidthPixels > 0) { screenWidthPixels } else { Target.SIZE_ORIGINAL }

            val options = RequestOptions().override(targetSize, targetSize)

            imageView?.let {
                Glide.with(it)
                    .load(imageUrl)
                    .apply(options)
                    .into(it)
            }
        }
    }

    private fun createSubmitCallback(key: String): ApiSubscriber {
        return SubmitSubscriber(key, this, requireContext())
    }

    /**
     * Nothing is sent when buildKey returns null; refetch is false for the first submission and
     * true for the retry after a session refresh.
     */
    private fun submitLottery(refetch: Boolean) {
        val mobileNumber =
            UserDataManager.getInstance().getMsisdn(context)
        val key = lotteryManager?.buildKey(this, "SUB_LOTTERY_SUBMIT")
        if (key != null) {
            val callback = createSubmitCallback(key)
            val observable =
                ElraliaApiService.getInstance().submitLottery(mobileNumber, lotteryId)
            lotteryManager?.enqueue(observable, callback, refetch)
        }
    }

    /**
     * A 401 refreshes the session and then resubmits; any other code reaches ResponseCacheHelper
     * only for the lottery-submit key, and other keys are ignored.
     */
    override fun onHttpError(
        context: Context,
        error: Int,
        errorData: RequestData?,
        observerKey: String?,
        allowReload: Boolean
    ) {
        if (error == 401) {
            AccountManager.getInstance().refreshSession(this.context, Runnable {
                retryLotterySubmit(
                    observerKey
                )
            })
        } else {
            if (observerKey == "SUB_LOTTERY_SUBMIT") {
                // A refused submission is reported, so the customer does not take it as redeemed.
                ResponseCacheHelper.handleError(context, errorData, allowReload)
            }
        }
    }

    /**
     * Resubmits only for the lottery-submit key, this time with refetch set.
     */
    private fun retryLotterySubmit(key: String?) {
        if (key == "SUB_LOTTERY_SUBMIT") {
            submitLottery(true)
        }
    }

    /**
     * Finishes the activity from either dialog callback, so any button ends the game screen.
     */
    class DialogCallback : DialogManager.OnDialogButtonClickListener {
        override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
            activity.finish()
        }

        override fun onButtonClick(activity: Activity, tag: String?, button: View) {
            activity.finish()
        }
    }

    /**
     * Created per submission; reports HTTP failures to the fragment through onHttpError with the
     * fixed lottery-submit key, which is the key that retryLotterySubmit and the error branch
     * match.
     */
    class SubmitSubscriber(key: String, private val fragment: ScratchCardFragment, context: Context) :
        ApiSubscriber(context, key, fragment) {

        override fun onNext(res: Any?) {
            // The cast throws ClassCastException if the stream emits anything other than a Result
            // or null.
            handleResult( res as Result<*>? )
        }

        private fun handleResult(res: Result<*>?) {
            // Base handling runs before the status check.
            super.onNext(res)
            // When res or its response is null the block below is skipped, so that case reports no
            // error despite this default.
            var httpCode = 400

            if ( res?.response() != null ) {
                val response = res.response()
                httpCode = if (response != null) {
                    response.code()
                } else {
                    400
                }

                // Any status of 400 or above counts as failure and is reported with reload
                // allowed; for example, a 401 triggers the session refresh in onHttpError.
                if (httpCode >= 400) {
                    fragment.onHttpError(
                        context,
                        httpCode,
                        JsonHelper.parseRequestData(res),
                        "SUB_LOTTERY_SUBMIT",
                        true
                    )
                }
            }
        }
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): ScratchCardFragment {
            val fragment = ScratchCardFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
