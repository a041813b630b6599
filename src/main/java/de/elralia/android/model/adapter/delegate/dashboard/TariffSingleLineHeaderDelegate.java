/*
 * Shows tariff header items as a headline plus an optional callout badge. For TIMER and COUNTER
 * callouts, a one-second ticker rewrites the badge text until the callout's copy runs out. Each
 * holder stores the running Subscription and the item that should tick, mTickerItem. Binding
 * cancels any old ticker first. Detach, recycle and failed recycle each cancel the ticker.
 * Attaching restarts a ticker that was cancelled while mTickerItem is still set, so the countdown
 * continues only while the row is on screen.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.CalloutType;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.TariffSingleLineDetailHeaderVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.CalloutBadge;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TariffSingleLineHeaderDelegate extends AdapterDelegate<List<ViewItem>> {

	private final Context mContext;

	public TariffSingleLineHeaderDelegate(final Context context) {
		mContext = context;
	}

	@Override
	public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
		// The cast in onBindViewHolder depends on this type check.
		return items.get(position) instanceof TariffSingleLineDetailHeaderVM;
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.tariff_promo_detail_header, parent, false);
		return new TileViewHolder(view);
	}

	@Override
	protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
		TileViewHolder tileHolder = (TileViewHolder) holder;
		TariffSingleLineDetailHeaderVM viewModel = (TariffSingleLineDetailHeaderVM) items.get(position);

		// A reused holder may still be ticking for the item it showed before. Cancelling it and
		// clearing mTickerItem stops that old countdown from writing into this item's badge, and
		// stops a later attach from restarting it.
		if (tileHolder.mCalloutSubscription != null) tileHolder.mCalloutSubscription.unsubscribe();
		tileHolder.mTickerItem = null;

		if (viewModel.getCallout() != null) {
			// The two colors are computed once here and passed into the ticker, which reuses them
			// on every tick.
			final int calloutBackgroundColorResId = Utils.getCalloutBackgroundColor(tileHolder.itemView.getContext(), viewModel.getCallout(), false);
			final int calloutFontColorResId = Utils.getCalloutTextColor(viewModel.getCallout(), false);
			final String calloutCopy = Utils.updateCounterText(viewModel.getCallout().getCopy(), viewModel.getCallout());
			// The badge gets text and is shown only when updateCounterText returns a non-null copy
			// for the current callout.
			if (calloutCopy != null) {
				tileHolder.mCalloutBadge.setBadge(calloutCopy, viewModel.getCallout().getSecondaryCopy(), 0, new ColorDrawable(calloutBackgroundColorResId), calloutFontColorResId);
				tileHolder.mCalloutBadge.setVisibility(View.VISIBLE);
			}
			// Only TIMER and COUNTER callouts tick. If the end date is already past, the badge is
			// hidden even when it was just made visible above. Otherwise the item is recorded as
			// mTickerItem and a ticker is started.
			if (viewModel.getCallout().getType() != null && (viewModel.getCallout().getType() == CalloutType.TIMER || viewModel.getCallout().getType() == CalloutType.COUNTER)) {
				if (viewModel.getCallout().getEndDate().after(new Date(System.currentTimeMillis()))) {
					tileHolder.mCalloutBadge.setVisibility(View.VISIBLE);
					tileHolder.mTickerItem = viewModel;
					startCalloutTicker(tileHolder, viewModel, calloutBackgroundColorResId, calloutFontColorResId);
				} else {
					tileHolder.mCalloutBadge.setVisibility(View.GONE);
				}
			}
		} else {
			tileHolder.mCalloutBadge.setVisibility(View.GONE);
		}

		// Visibility is set in both branches so a reused row does not keep a headline from its
		// previous item.
		if (!TextUtils.isEmpty(viewModel.getHeadline())) {
			tileHolder.mHeadline.setVisibility(View.VISIBLE);
			tileHolder.mHeadline.setFormattedText(viewModel.getHeadline());
		} else tileHolder.mHeadline.setVisibility(View.GONE);
	}

	/**
	 * Observable.interval emits 0, 1, 2 … with 1000 ms between values, the first after one second,
	 * and each value is delivered on the main thread so the badge can be changed. Each tick
	 * recomputes the copy. A null copy hides the badge and ends the ticker. Completion and errors
	 * are ignored. The returned Subscription is stored in the holder so the lifecycle callbacks
	 * can cancel it.
	 */
	private void startCalloutTicker(final TileViewHolder tileHolder, final TariffSingleLineDetailHeaderVM viewModel, final int calloutBackgroundColorResId, final int calloutFontColorResId) {
		tileHolder.mCalloutSubscription = Observable.interval(1000L, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Long>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Long aLong) {
						// The callout is read again on every tick, so the text follows the current
						// time, e.g. one unit less each second for a countdown.
						final String newCalloutCopy = Utils.updateCounterText(viewModel.getCallout().getCopy(), viewModel.getCallout());
						if (newCalloutCopy != null) {
							tileHolder.mCalloutBadge.setVisibility(View.VISIBLE);
							tileHolder.mCalloutBadge.setBadge(newCalloutCopy, viewModel.getCallout().getSecondaryCopy(), 0, new ColorDrawable(calloutBackgroundColorResId), calloutFontColorResId);
						} else {
							tileHolder.mCalloutBadge.setVisibility(View.GONE);
							// mTickerItem is cleared before unsubscribing so a later
							// onViewAttachedToWindow does not restart a finished ticker.
							tileHolder.mTickerItem = null;
							tileHolder.mCalloutSubscription.unsubscribe();
						}
					}
				});
	}

	@Override
	protected void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		TileViewHolder tileHolder = (TileViewHolder) holder;
		// A restart happens only when a ticker existed and was cancelled (by detach) while its
		// item still needs ticking. The colors are recomputed because the holder does not keep
		// them.
		if (tileHolder.mTickerItem != null && tileHolder.mCalloutSubscription != null && tileHolder.mCalloutSubscription.isUnsubscribed()) {
			TariffSingleLineDetailHeaderVM viewModel = tileHolder.mTickerItem;
			startCalloutTicker(tileHolder, viewModel, Utils.getCalloutBackgroundColor(tileHolder.itemView.getContext(), viewModel.getCallout(), false), Utils.getCalloutTextColor(viewModel.getCallout(), false));
		}
	}

	@Override
	protected void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		TileViewHolder tileHolder = (TileViewHolder) holder;
		// Stopping on detach keeps off-screen rows from updating. mTickerItem is left set so
		// attach can resume.
		if (tileHolder.mCalloutSubscription != null) tileHolder.mCalloutSubscription.unsubscribe();
		super.onViewDetachedFromWindow(holder);
	}

	@Override
	protected void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		TileViewHolder tileHolder = (TileViewHolder) holder;
		// A recycled holder loses its ticker, and the next bind decides afresh whether one is
		// needed.
		if (tileHolder.mCalloutSubscription != null) tileHolder.mCalloutSubscription.unsubscribe();
		super.onViewRecycled(holder);
	}


	@Override
	protected boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
		TileViewHolder tileHolder = (TileViewHolder) holder;
		// Also cancelled when RecyclerView cannot recycle the view, so the ticker does not outlive
		// the holder's use.
		if (tileHolder.mCalloutSubscription != null) tileHolder.mCalloutSubscription.unsubscribe();
		return super.onFailedToRecycleView(holder);
	}

	private final class TileViewHolder extends RecyclerView.ViewHolder {
		final CustomTextView mHeadline;
		final CalloutBadge mCalloutBadge;
		/**
		 * Null until the first ticker starts. Once unsubscribed it stays non-null, which
		 * onViewAttachedToWindow uses as the sign that a ticker was stopped.
		 */
		private Subscription mCalloutSubscription;
		/**
		 * The item whose timer runs in this holder, or null when no timer should run.
		 */
		private TariffSingleLineDetailHeaderVM mTickerItem;

		private TileViewHolder(View view) {
			super(view);
			mHeadline = (CustomTextView) view.findViewById(R.id.tariff_detail_headline);
			mCalloutBadge = (CalloutBadge) view.findViewById(R.id.tariff_detail_header_callout);
		}
	}


}
