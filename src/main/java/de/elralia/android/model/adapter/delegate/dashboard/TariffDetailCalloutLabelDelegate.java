/*
 * Binds a callout label row: a colored container with a primary label built from the item's
 * callout copy, plus an optional secondary sub line. For callouts of type TIMER or COUNTER whose
 * end date is still ahead, it starts an RxJava ticker. The ticker recomputes the primary label
 * once a second on the main thread until Utils.updateCalloutLabel returns null. Each holder owns
 * its Subscription and remembers the ticking item in mTickerItem. Bind, detach, recycle and failed
 * recycle all unsubscribe, and attaching to the window restarts the ticker while mTickerItem is
 * still set.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.CalloutType;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.TariffCalloutLabelVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TariffDetailCalloutLabelDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;

    public TariffDetailCalloutLabelDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffCalloutLabelVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tariff_detail_callout_label, viewGroup, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull final List<ViewItem> items, final int position, @NonNull RecyclerView.ViewHolder fHolder, @NonNull List<Object> payloads) {
        final TariffCalloutLabelVM item = (TariffCalloutLabelVM) items.get(position);
        final TileViewHolder holder = (TileViewHolder) fHolder;
        // The container starts hidden; the primary or secondary text below turns it back on when
        // either has content.
        holder.mView.setVisibility(View.GONE);
        holder.mView.setBackgroundColor(item.getColor());

        // A reused holder may still carry a ticker for its previous item. It is cancelled here so
        // that two tickers never write to the same views.
        if (holder.mCalloutSubscription != null) {
            holder.mCalloutSubscription.unsubscribe();
        }
        holder.mTickerItem = null;
        // No primary label is shown unless the callout and its copy exist; in that case only the
        // sub line can make the container visible.
        if (holder.mPrimary != null && item.getCallout() != null && item.getCallout().getCopy() != null) {
            final String calloutLabel = item.getCallout().getCopy();
            // The raw copy is kept in calloutLabel because every tick recomputes the label from
            // it, not from the already formatted result.
            String label = Utils.updateCalloutLabel(mContext, calloutLabel, item.getCallout());
            Log.d("ElraliaApplication", "Callout label: " + label);
            holder.mPrimary.setTextColor(item.getTextColor());
            if (label != null) {
                holder.mPrimary.setFormattedText(label);
                holder.mPrimary.setVisibility(View.VISIBLE);
                holder.mView.setVisibility(View.VISIBLE);
            } else {
                holder.mPrimary.setVisibility(View.GONE);
                holder.mView.setVisibility(View.GONE);
            }

            if (item.getCallout().getType() != null && (item.getCallout().getType() == CalloutType.TIMER || item.getCallout().getType() == CalloutType.COUNTER)) {
                // An end date already in the past hides the label instead of ticking, even if a
                // label was computed above. mTickerItem stays null, so reattaching does not
                // restart the ticker.
                if (item.getCallout().getEndDate().after(new Date(System.currentTimeMillis()))) {
                    holder.mTickerItem = item;
                    startCalloutTicker(holder, item, calloutLabel);
                } else {
                    holder.mView.setVisibility(View.GONE);
                    holder.mPrimary.setVisibility(View.GONE);
                }
            }
        }
        // A non-empty sub line makes the container visible on its own, so a row whose primary
        // label was hidden still appears.
        if (holder.mSecondary != null) {
            holder.mSecondary.setTextColor(item.getTextColor());
            if (!TextUtils.isEmpty(item.getSubline())) {
                holder.mSecondary.setFormattedText(item.getSubline());
                holder.mSecondary.setVisibility(View.VISIBLE);
                holder.mView.setVisibility(View.VISIBLE);
            } else {
                holder.mSecondary.setVisibility(View.GONE);
            }
        }
    }

    private void startCalloutTicker(final TileViewHolder holder, final TariffCalloutLabelVM item, final String calloutLabel) {
        // Observable.interval first emits after one full second, so the label set during bind
        // stays until then. Emissions are produced on a new thread and delivered on the main
        // thread, where the views may be touched.
        holder.mCalloutSubscription = Observable.interval(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            // An error ends the stream and leaves the views as they were.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                String time = Utils.updateCalloutLabel(mContext, calloutLabel, item.getCallout());
                Log.d("ElraliaApplication", "Callout label: " + time);
                // A null label ends the countdown: the row is hidden, mTickerItem is cleared so
                // onViewAttachedToWindow will not restart the ticker, and the subscription is
                // cancelled from inside its own onNext.
                if (time != null) {
                    holder.mPrimary.setFormattedText(time);
                    holder.mPrimary.setVisibility(View.VISIBLE);
                    holder.mView.setVisibility(View.VISIBLE);
                } else {
                    holder.mPrimary.setVisibility(View.GONE);
                    holder.mView.setVisibility(View.GONE);
                    holder.mTickerItem = null;
                    holder.mCalloutSubscription.unsubscribe();
                }
            }
        });
    }

    @Override
    protected void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder fHolder) {
        super.onViewAttachedToWindow(fHolder);
        TileViewHolder holder = (TileViewHolder) fHolder;
        // Only a ticker that detach cancelled is restarted. A non-null mTickerItem means it had
        // not ended on its own, and isUnsubscribed skips one that is still running. The copy is
        // read again from the item, which is the same string bind used.
        if (holder.mTickerItem != null && holder.mCalloutSubscription != null && holder.mCalloutSubscription.isUnsubscribed()) {
            startCalloutTicker(holder, holder.mTickerItem, holder.mTickerItem.getCallout().getCopy());
        }
    }

    @Override
    protected void onViewDetachedFromWindow(RecyclerView.ViewHolder fHolder) {
        // Cancelled on detach so an off-screen row stops ticking; attaching again restarts it.
        TileViewHolder holder = (TileViewHolder) fHolder;
        if (holder.mCalloutSubscription != null) {
            holder.mCalloutSubscription.unsubscribe();
        }
        super.onViewDetachedFromWindow(fHolder);
    }

    @Override
    protected void onViewRecycled(@NonNull RecyclerView.ViewHolder fHolder) {
        // Recycling cancels the ticker. mTickerItem is left set here, but the next bind clears or
        // replaces it before any restart.
        TileViewHolder holder = (TileViewHolder) fHolder;
        if (holder.mCalloutSubscription != null) {
            holder.mCalloutSubscription.unsubscribe();
        }
        super.onViewRecycled(fHolder);
    }

    @Override
    protected boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder fHolder) {
        TileViewHolder holder = (TileViewHolder) fHolder;
        if (holder.mCalloutSubscription != null) {
            holder.mCalloutSubscription.unsubscribe();
        }
        return super.onFailedToRecycleView(fHolder);
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView mPrimary;
        private CustomTextView mSecondary;
        private View mView;
        /**
         * The current ticker or an already cancelled one; null until the first ticker starts in
         * this holder.
         */
        private Subscription mCalloutSubscription;
        /**
         * The item whose ticker runs in this holder, or null when no ticker should run.
         */
        private TariffCalloutLabelVM mTickerItem;

        private TileViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.promo_label);
            mPrimary = itemView.findViewById(R.id.tariff_promotion_label_primary);
            mSecondary = itemView.findViewById(R.id.tariff_promotion_label_secondary);
        }
    }
}
