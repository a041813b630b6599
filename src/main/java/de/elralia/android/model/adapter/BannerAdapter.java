/*
 * Pages banner images in a ViewPager; each page is a full-size ImageView whose bitmap Glide loads
 * from the banner's image URL. Once the image arrives, the page becomes clickable: a click is
 * tracked and either opens the banner's web URL or builds and handles a deeplink from the banner
 * type, its action context and its product target. When a listener is set, the first display of
 * each promo per session is tracked and the bitmap size is reported back. setList and setListener
 * only store their arguments, so the list must be set before the pager asks for pages.
 */
package de.elralia.android.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.elralia.android.model.apimodel.DeeplinkData;
import de.elralia.android.model.apimodel.ProductTargetData;
import de.elralia.android.model.singleton.DeeplinkManager;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.utils.BannerListener;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.BannerVM;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BannerAdapter extends PagerAdapter {

    /**
     * Starts empty, so getCount returns 0 until setList supplies banners.
     */
    private List<BannerVM> mList = new ArrayList<>();
    /**
     * Optional; while null, view tracking and size reporting after a load are skipped.
     */
    private BannerListener mListener;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the ImageView itself as the page key, so plain identity matches
        // view to key.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Context context = container.getContext();
        final ImageView imageView = new ImageView(container.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        final BannerVM item = mList.get(position);
        final String imageUrl = item.getImageUrl();
        final String bannerAction = item.getActionContext();
        final String bannerType = item.getType();
        final String promoId = item.getPromoId();
        final String url = item.getUrl();
        final ProductTargetData targetData = item.getProductTarget();

        // Caches both source and transformed images on disk and turns off the fade so bitmaps
        // appear immediately when pages are recreated.
        final RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();

        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setEnabled(true);
                        imageView.setImageBitmap(resource);

                        // set click listener that tracks the click and opens the banner's url or deeplink
                        imageView.setOnClickListener(v -> {
                            // Copies that the branches below may overwrite; "details" banners keep
                            // promoId and their own type unchanged.
                            String actionContext = promoId;
                            String type = bannerType;
                            // Disables the view for 500 ms so a quick double tap cannot track
                            // twice or open the target twice.
                            v.setEnabled(false);
                            v.postDelayed(() -> v.setEnabled(true), 500);

                            // Every click is tracked with the promo id, whatever branch follows.
                            TrackingManager.getInstance(context).track(TrackingState.dashboardBannerClick, promoId);

                            // "info" banners only open their URL, passed through Utils.trackUrl;
                            // with an empty URL the click does nothing beyond the tracking.
                            if (type != null && type.equals("info")) {
                                if (!TextUtils.isEmpty(url)) {
                                    Utils.openUrl(context, Utils.trackUrl(context, url, true));
                                }
                            } else {
                                // "details" banners deeplink with their own type and promo id
                                if (type == null || !type.equals("details")) {
                                    // For "product" banners the first tariff wins over the first
                                    // tariff option; for example, a tariff list of ["A","B"] gives
                                    // a deeplink of ("showTariff", "A"). With no target data, the
                                    // type becomes null and the context empty.
                                    if (type != null && type.equals("product")) {
                                        if (targetData != null && targetData.getTariffList() != null && targetData.getTariffList().size() > 0) {
                                            actionContext = targetData.getTariffList().get(0);
                                            type = "showTariff";
                                        } else if (targetData != null && targetData.getTariffOptionList() != null && targetData.getTariffOptionList().size() > 0) {
                                            actionContext = targetData.getTariffOptionList().get(0);
                                            type = "showTariffOption";
                                        } else {
                                            actionContext = "";
                                            type = null;
                                        }
                                    } else {
                                        // Any other type, including null, uses the banner's action
                                        // context as the deeplink type and, as the argument, the
                                        // first tariff, else the first tariff option, else an
                                        // empty string.
                                        if (targetData != null && targetData.getTariffList() != null && targetData.getTariffList().size() > 0) {
                                            actionContext = targetData.getTariffList().get(0);
                                        } else if (targetData != null && targetData.getTariffOptionList() != null && targetData.getTariffOptionList().size() > 0) {
                                            actionContext = targetData.getTariffOptionList().get(0);
                                        } else {
                                            actionContext = "";
                                        }
                                        type = bannerAction;
                                    }
                                }

                                DeeplinkData deeplinkData = DeeplinkManager.setDeeplink(type, actionContext);
                                // The cast requires the pager's context to be an
                                // AppCompatActivity; any other context throws ClassCastException
                                // on click.
                                DeeplinkManager.handleDeeplink((AppCompatActivity) context, deeplinkData);
                            }
                        });

                        if (mListener != null) {

                            // The key is the view tracking state joined with the promo id, so each
                            // promo is tracked at most once per session, even when its page is
                            // recreated or reloaded.
                            final ArrayList<String> sessionTrackingCalls = TrackingManager.getInstance(context).getSessionTrackingCalls();
                            String test = TrackingState.dashboardBannerView + promoId;
                            if(sessionTrackingCalls == null || !sessionTrackingCalls.contains(test)) {
                                TrackingManager.getInstance(context).addSessionTrackingCall(test);
                                TrackingManager.getInstance(context).track(TrackingState.dashboardBannerView, promoId);
                            }

                            // Reports the bitmap's own pixel size, for example so the host can
                            // size the pager to the banner's aspect ratio.
                            mListener.onImageLoaded(resource.getWidth(), resource.getHeight());
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure only a debug log is written; the page stays blank with no
                        // click listener.
                        super.onLoadFailed(errorDrawable);
                        Timber.d("BannerAdapter onLoadFailed");
                    }
                });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Undoes the addView from instantiateItem; the key object is that same ImageView.
        container.removeView((ImageView) object);
    }

    /**
     * Only swaps the reference; it does not call notifyDataSetChanged, so an attached pager sees
     * the new count only after a notify.
     */
    public void setList(List<BannerVM> mList) {
        this.mList = mList;
    }

    public void setListener(BannerListener mListener) {
        this.mListener = mListener;
    }
}
