/*
 * Draws one animated gauge per consumption entry on the dashboard, with an amount headline and a
 * subline built from wording strings. A full bind creates an AnimateRunnable for the row and posts
 * it on the adapter's Handler; the runnable reposts itself every 15 ms for about 1.5 s, lowering
 * the gauge from the maximum to the remaining value. updateData chooses between a full rebind and
 * Integer payloads, and the payload path feeds new values into the row's existing runnable instead
 * of creating a new one. onCreateViewHolder must run before any bind, because it sets up the
 * Context, Handler and number format that binding uses.
 */
package de.elralia.android.model.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.SingleConsumptionData;
import de.elralia.android.model.singleton.ScreenInfoProvider;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.ui.view.TachoComponent;
import de.elralia.android.ui.view.text.CustomTextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TachoAdapter extends RecyclerView.Adapter<TachoAdapter.TachoViewHolder> {

    /**
     * Gauge values are percentages of the maximum, from 0 to 100.
     */
    private static final int MAX_PERCENTAGE = 100;
    /**
     * Each animation runs in 100 steps; with ANIMATION_TIME at 1500 ms this gives 15 ms between
     * steps.
     */
    private static final int AMOUNT_STEPS = 100;
    private static final int ANIMATION_TIME = 1500;
    /**
     * Payload codes sent with notifyItemChanged, so the partial bind knows which value changed.
     */
    private static final int VALUE_LEFT = 1;
    private static final int VALUE_MAX = 2;
    /**
     * The headline is redrawn only on every fifth step, which is 20 times per animation plus once
     * at the end.
     */
    private static final int REDUCED_TEXT_ANIMATION_FACTOR = 5;
    /**
     * At or below 10 percent remaining, the gauge switches to the warning colors.
     */
    private static final int WARNING_LEVEL = 10;
    private static final int LARGE_FONT_SIZE = 40;
    private static final int SMALL_FONT_SIZE = 30;

    /**
     * updateData replaces this by reference whenever the size or types differ, so the adapter then
     * holds the caller's list.
     */
    private List<SingleConsumptionData> mTachoList = new LinkedList<>();
    private Context mContext;
    private Handler mHandler;
    /**
     * Set by the last updateData call and used by the next full bind of every row.
     */
    private boolean mAnimate;
    private DecimalFormat mDecimalFormat;

    @NonNull
    @Override
    public TachoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // These fields are reset each time a holder is created; binding depends on them, so no row
        // can be bound before a holder exists.
        mContext = viewGroup.getContext();
        mHandler = new Handler();

        // The German locale uses a comma as the decimal separator, and fixing both digit limits at
        // 2 always prints two decimals, so 2.5 becomes "2,50".
        mDecimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.GERMAN);
        mDecimalFormat.setMaximumFractionDigits(2);
        mDecimalFormat.setMinimumFractionDigits(2);

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dashboard_tacho, viewGroup, false);

        return new TachoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TachoViewHolder holder, int position) {
        final SingleConsumptionData data = mTachoList.get(position);
        // The headline starts at the maximum; the runnable later counts it down to the remaining
        // value.
        updateTachoText(holder.mHeadline, data.getMax(), data.getUnit());

        // "roaming" reuses the SMS string resource, and a null or unlisted type leaves this key
        // empty.
        String subLineText = "";
        if (data.getType() != null) {
            switch (data.getType()) {
                case "data":
                    subLineText = mContext.getString(R.string.dashboard_consumption_tacho_volume);
                    break;
                case "min":
                    subLineText = mContext.getString(R.string.dashboard_consumption_tacho_minute);
                    break;
                case "sms":
                    subLineText = mContext.getString(R.string.dashboard_consumption_tacho_sms);
                    break;
                case "unit":
                    subLineText = mContext.getString(R.string.dashboard_consumption_tacho_unit);
                    break;
                case "roaming":
                    subLineText = mContext.getString(R.string.dashboard_consumption_tacho_sms);
                    break;
            }
        }
        // The resolved string is the WordingManager key and also its second argument; the {UNIT}
        // and {AMOUNT} placeholders in the result are filled in below.
        String tachoText = WordingManager.getInstance().lookup(subLineText, subLineText);
        if (data.getUnit() != null) {
            tachoText = tachoText.replace("{UNIT}", data.getUnit().toUpperCase());
        }

        //GB amounts are shown with two decimals, all others as they are
        String amount = "";
        if (data.getUnit() != null && data.getUnit().toUpperCase().equals("GB")) {
            // The max is read as hundredths here, so 250 / 100 = 2.5, which is printed as "2,50".
            float convertDataAmount = (float)data.getMax() / 100;
            amount += mDecimalFormat.format(convertDataAmount);
        } else {
            amount += data.getMax();
        }

        tachoText = tachoText.replace("{AMOUNT}", amount);
        holder.mSubline.setFormattedText(tachoText);

        //Set listener
        holder.mContainer.setOnClickListener(v -> Utils.openConsumptionDialog((AppCompatActivity)mContext, data.getType()));

        // Set cap value to ROUND, to get the nice round corners for the progress bar.
        holder.mTachoNew.findFeature("ScGauge_Base").getPainter().setStrokeCap(Paint.Cap.ROUND);
        holder.mTachoNew.findFeature("ScGauge_Progress").getPainter().setStrokeCap(Paint.Cap.ROUND);

        //Animate the circle and values
        animateTacho(holder, data, mAnimate);
    }

    /**
     * RecyclerView calls this overload for every bind. The super calls in the fallback branches
     * run the two-argument onBindViewHolder, so full binds also pass through the margin step here.
     */
    @Override
    public void onBindViewHolder(@NonNull TachoViewHolder holder, int position, @NonNull List<Object> payloads) {

        //Items below the first row get a reduced top margin
        if ((position > 0 && getItemCount() % 2 != 0) || position > 1) {
            // For example, with 3 items the margin is reduced at positions 1 and 2, while with 4
            // items it is reduced only at positions 2 and 3.
            int topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_tacho_margin_reduce_distance);
            GridLayoutManager.LayoutParams marginLayoutParams = (GridLayoutManager.LayoutParams) holder.mBorder.getLayoutParams();
            marginLayoutParams.setMargins(0, topMargin, 0, 0);
            holder.mBorder.setLayoutParams(marginLayoutParams);
        }

        // Every payload is read, and each must be an Integer code. VALUE_MAX and VALUE_LEFT
        // feed the existing runnable and restart it once; without one nothing is redrawn.
        if (payloads.size() > 0) {
            boolean restart = false;
            for (Object payload : payloads) {
                switch ((int)payload) {
                    case VALUE_MAX:
                        if (holder.mAnimateRunnable != null) {
                            holder.mAnimateRunnable.setTotal(mTachoList.get(position).getMax());
                            restart = true;
                        }
                        break;
                    case VALUE_LEFT:
                        if (holder.mAnimateRunnable != null) {
                            holder.mAnimateRunnable.setLeft(mTachoList.get(position).getLeft());
                            restart = true;
                        }
                        break;
                    // Any other code falls back to a full bind and stops reading the remaining
                    // payloads.
                    default:
                        super.onBindViewHolder(holder, position, payloads);
                        return;
                }
            }
            if (restart) {
                // Uses the same 15 ms delay as animateTacho, resuming the countdown from the
                // values just set.
                mHandler.postDelayed(holder.mAnimateRunnable, 15);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return mTachoList.size();
    }

    /**
     * Returns true when a full refresh was triggered, and false when only payload updates, or
     * none, were sent. If the size matches and the type at each index matches, the list is kept
     * and updateLeft and updateMax decide which payloads to send. Any difference in size or type
     * swaps in the new list and rebinds everything.
     */
    public boolean updateData(List<SingleConsumptionData> list, boolean animateChange) {
        mAnimate = animateChange;
        boolean update = true;

        // For example, old types [data, sms] and new types [data, min] match at index 0, which may
        // send payloads there, then differ at index 1 and switch to a full refresh.
        if (mTachoList.size() == list.size()) {
            update = false;
            for (int i = 0; i < list.size(); i++) {
                if (mTachoList.get(i).getType().equals(list.get(i).getType())) {
                    if (mTachoList.get(i).updateLeft(list.get(i).getLeft())) {
                        notifyItemChanged(i, VALUE_LEFT);
                    }
                    if (mTachoList.get(i).updateMax(list.get(i).getMax())) {
                        notifyItemChanged(i, VALUE_MAX);
                    }
                } else {
                    update = true;
                    mTachoList = list;
                    break;
                }
            }
        } else {
            mTachoList = list;
        }

        if (update) {
            this.notifyDataSetChanged();
        }

        return update;
    }

    /**
     * Runs one gauge animation on the adapter Handler. Each run advances a step counter, computes
     * the gauge percentage and displayed value for that step, and reposts itself until the counter
     * passes AMOUNT_STEPS.
     */
    private class AnimateRunnable implements Runnable {

        private final TachoViewHolder mHolder;
        private final String mUnit;
        private final boolean mAnimate;
        private final int mWarningStartColor;
        private final int mWarningEndColor;
        private float mLeft;
        private float mTotal;
        /**
         * The value the animation starts from: the maximum at first, then the previous remaining
         * value after setLeft.
         */
        private float mCurrent;
        private float mDiff;
        private float mStep;
        private long mCurrentStep = 0;
        private float mScaledStep;
        private float mScaledDiff;
        private float mScaledEndValue;

        AnimateRunnable(TachoViewHolder holder, SingleConsumptionData data, boolean animate) {
            mAnimate = animate;
            mHolder = holder;
            mTotal = data.getMax();
            mCurrent = data.getMax();
            mLeft = data.getLeft();
            mUnit = data.getUnit();

            calcValues();

            int progressStartColor = ContextCompat.getColor(mContext, R.color.colorTachoStart);
            int progressEndColor = ContextCompat.getColor(mContext,  R.color.colorTachoEnd);
            mWarningStartColor = ContextCompat.getColor(mContext, R.color.colorTachoWarningStart);
            mWarningEndColor = ContextCompat.getColor(mContext, R.color.colorTachoWarningEnd);

            //Reset tacho to the maximum value
            holder.mTachoNew.setValue(data.getMax());
            holder.mTachoNew.setProgressColors(new int[] {progressStartColor, progressStartColor, progressEndColor, progressEndColor, progressEndColor});
        }

        /**
         * The previous target becomes the new start, so the gauge animates from the old remaining
         * value to the new one.
         */
        void setLeft(int left) {
            mCurrent = mLeft;
            mLeft = left;
            calcValues();
        }

        void setTotal(int max) {
            mTotal = max;
            calcValues();
        }

        /**
         * Resets the counter and derives per-step increments. For example, total 100, current 100
         * and left 40 give an end of 40%, a diff of 60 and 0.6 per step, so after 100 steps the
         * gauge stands at 40.
         */
        private void calcValues() {
            mCurrentStep = 0;
            mScaledEndValue = (mLeft / mTotal) * MAX_PERCENTAGE;
            mDiff = mCurrent - mLeft;
            mScaledDiff = (mDiff / mTotal) * MAX_PERCENTAGE;
            mStep = mDiff / AMOUNT_STEPS;
            mScaledStep = mScaledDiff / AMOUNT_STEPS;
        }

        @Override
        public void run() {
            if (mAnimate) {
                mCurrentStep++;
            } else {
                // Jumping past AMOUNT_STEPS makes this the final run: both values clamp to the end
                // value, the text is updated and nothing is reposted.
                mCurrentStep = AMOUNT_STEPS + 1;
            }

            //Keep the values from dropping below the end value
            float percentage = Math.max(mScaledEndValue, (mScaledDiff - (mCurrentStep * mScaledStep)) + mScaledEndValue);
            float value = Math.max(mLeft, (mDiff - (mCurrentStep * mStep)) + mLeft);

            //Set color if value is under warning threshold
            if (percentage <= WARNING_LEVEL) {
                // Once switched, the warning colors stay for the rest of this runnable; only a new
                // runnable sets the normal progress colors again.
                mHolder.mTachoNew.setProgressColors(new int[] {mWarningStartColor, mWarningEndColor});
            }
            mHolder.mTachoNew.setValue(Math.round(percentage));
            // The item starts out INVISIBLE in TachoViewHolder and appears with the first drawn
            // step.
            if (mHolder.mItemView.getVisibility() != View.VISIBLE) {
                mHolder.mItemView.setVisibility(View.VISIBLE);
            }

            //Update the text only every few steps and at the end
            if (mCurrentStep % REDUCED_TEXT_ANIMATION_FACTOR == 0 || mCurrentStep > AMOUNT_STEPS) {
                updateTachoText(mHolder.mHeadline, Math.round(value), mUnit);
            }

            if (mCurrentStep > AMOUNT_STEPS) {
                mHandler.removeCallbacks(this);
            } else {
                // 1500 / 100 gives 15 ms between runs, so the 101 runs take about 1.5 s.
                mHandler.postDelayed(this, ANIMATION_TIME / AMOUNT_STEPS);
            }
        }
    }

    /**
     * Removes any pending run of the row's previous runnable so the old animation stops driving
     * this recycled gauge, then starts a new one from the maximum.
     */
    private void animateTacho(TachoViewHolder holder, SingleConsumptionData data, boolean animate) {
        // Check if runnable is running and needs to be removed
        if (holder.mAnimateRunnable != null) {
            mHandler.removeCallbacks(holder.mAnimateRunnable);
        }
        holder.mAnimateRunnable = new AnimateRunnable(holder, data, animate);

        // Start new runnable
        mHandler.postDelayed(holder.mAnimateRunnable, 15);
    }

    class TachoViewHolder extends RecyclerView.ViewHolder {
        private final TachoComponent mTachoNew;
        private final CustomTextView mHeadline;
        private final CustomTextView mSubline;
        private final View mItemView;
        private final View mContainer;
        private final View mBorder;
        private AnimateRunnable mAnimateRunnable;

        TachoViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mItemView.setVisibility(View.INVISIBLE);

            mTachoNew = itemView.findViewById(R.id.tacho);
            mHeadline = itemView.findViewById(R.id.tacho_text_headline);
            mSubline = itemView.findViewById(R.id.tacho_text_subline);
            mContainer = itemView.findViewById(R.id.tacho_container);
            mBorder = itemView.findViewById(R.id.tacho_border);

            int tachoSize;
            // The size is fixed by the item count when the holder is created. With two or more
            // entries each gauge is half the screen width with the smaller headline font; a single
            // entry uses a fixed dimension and the larger font.
            if (getItemCount() > 1) {
                tachoSize = ScreenInfoProvider.getInstance().getScreenWidth(itemView.getContext()) / 2;
                mHeadline.setTextSize(SMALL_FONT_SIZE);
           } else {
                tachoSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.dashboard_single_tacho_width);
                mHeadline.setTextSize(LARGE_FONT_SIZE);
            }
            // The container is made square, and both text lines get the same width as the gauge.
            ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
            layoutParams.width = tachoSize;
            layoutParams.height = tachoSize;
            mContainer.setLayoutParams(layoutParams);
            mHeadline.setWidth(tachoSize);
            mSubline.setWidth(tachoSize);
        }
    }

    /**
     * Formats the headline. GB values are read as hundredths with two decimals, so 1234 becomes
     * "12,34 GB"; other values are rounded to whole numbers, so unit "min" gives "300 MIN". A
     * non-empty unit is appended in uppercase.
     */
    private void updateTachoText(CustomTextView textView, float left, String unit) {
        String leftText = "";
        if (unit != null && unit.toUpperCase().equals("GB")) {
            leftText += mDecimalFormat.format(left / 100);
        } else {
            leftText += Math.round(left);
        }

        if (!TextUtils.isEmpty(unit)) {
            leftText += " " + unit.toUpperCase();
        }

        textView.setFormattedText(leftText);
    }
}
