/*
 * Renders one action row of the tariff detail list from a TariffDetailActionVM. It shows at most
 * one of three controls: a negative progress button, a link-style text or a positive progress
 * button, chosen by the item's numeric action code. An optional sub text can appear beneath it.
 * Every bind first hides all three controls, and the switch then turns one of them back on. Clicks
 * go to the RecyclerChildClickListener given at construction, together with the item's type and
 * action code.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import android.content.res.ColorStateList;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.adapter.TariffDetailAdapter;
import de.elralia.android.model.viewmodels.TariffDetailActionVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomProgressButton;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class TariffDetailActionDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;
    /**
     * Callback given at construction that receives the item's type and action code for every click
     * on any control this delegate binds.
     */
    private final TariffDetailAdapter.RecyclerChildClickListener mChildClickListener;

    public TariffDetailActionDelegate(Context context, TariffDetailAdapter.RecyclerChildClickListener childClickListener) {
        mContext = context;
        mChildClickListener = childClickListener;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffDetailActionVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tariff_detail_action, viewGroup, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder nHolder, @NonNull List<Object> payloads) {
        TileViewHolder holder = (TileViewHolder) nHolder;
        TariffDetailActionVM item = (TariffDetailActionVM) items.get(position);
        // All three controls are reset to GONE before the switch turns one back on; without this,
        // a holder reused from a row with a different action code could show two controls at once.
        holder.mButtonPositive.setVisibility(View.GONE);
        holder.mButtonNegative.setVisibility(View.GONE);
        holder.mButtonLink.setVisibility(View.GONE);

        // An empty or null label leaves all three controls hidden, whatever the action code is.
        if (!TextUtils.isEmpty(item.getLabel())) {
            switch (item.getAction()) {

                case 4:
                case 8:
                    // Within this case the expression is true for action 4 and false for action 8,
                    // so code 8 shows a greyed-out negative button.
                    holder.mButtonNegative.setEnabled(item.getAction() != 3 && item.getAction() != 8);
                    // While loading, the button shows its progress state, and this bind sets
                    // neither button text nor a click listener.
                    if (item.isLoading()) {
                        holder.mButtonNegative.showProgress();
                    } else {
                        holder.mButtonNegative.hideProgress();
                        holder.mButtonNegative.setButtonText(item.getLabel());
                        holder.mButtonNegative.getBtn().setOnClickListener(view -> mChildClickListener.onTariffItemClicked(item.getType(), item.getAction()));
                    }
                    holder.mButtonNegative.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 6:
                    // Codes 2 and 6 show an enabled link. Its colors are restored from the set
                    // captured in the holder, because code 3 below overwrites the color on the
                    // same view and a recycled holder would otherwise keep the disabled color.
                    holder.mButtonLink.setVisibility(View.VISIBLE);
                    holder.mButtonLink.setEnabled(true);
                    holder.mButtonLink.setTextColor(holder.mLinkTextColors);
                    holder.mButtonLink.setFormattedText(item.getLabel());
                    holder.mButtonLink.setOnClickListener(view -> mChildClickListener.onTariffItemClicked(item.getType(), item.getAction()));
                    break;
                case 3:
                    holder.mButtonLink.setVisibility(View.VISIBLE);
                    // Code 3 shows the link disabled and in a fixed disabled color; the click
                    // listener is still attached as in the enabled case.
                    holder.mButtonLink.setEnabled(false);
                    holder.mButtonLink.setTextColor(ContextCompat.getColor(mContext, R.color.colorButtonDisabled));
                    holder.mButtonLink.setFormattedText(item.getLabel());
                    holder.mButtonLink.setOnClickListener(view -> mChildClickListener.onTariffItemClicked(item.getType(), item.getAction()));
                    break;
                default:
                    // Every other code, including 7 and any unlisted value, uses the positive
                    // button; only code 7 disables it.
                    if (item.getAction() == 7) {
                        holder.mButtonPositive.setEnabled(false);
                    } else {
                        holder.mButtonPositive.setEnabled(true);
                    }
                    if (item.isLoading()) {
                        holder.mButtonPositive.showProgress();
                    } else {
                        holder.mButtonPositive.hideProgress();
                        holder.mButtonPositive.setButtonText(item.getLabel());
                        holder.mButtonPositive.getBtn().setOnClickListener(view -> mChildClickListener.onTariffItemClicked(item.getType(), item.getAction()));
                    }
                    holder.mButtonPositive.setVisibility(View.VISIBLE);
            }
        }

        // The sub text does not depend on the action code and is shown even when the label is
        // empty.
        if (!TextUtils.isEmpty(item.getSubText())) {
            holder.mSubText.setText(item.getSubText());
            holder.mSubText.setVisibility(View.VISIBLE);
            // This check relies on the switch above having already set the link's visibility, so
            // the two blocks must stay in this order.
            if (holder.mButtonLink.getVisibility() == View.VISIBLE) {
                //If sub text should show with button link shift it to left.
                holder.mSubText.setGravity(Gravity.START);
            } else {
                holder.mSubText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        } else {
            holder.mSubText.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the three controls, the sub text and the link's original colors for one inflated row.
     */
    private final class TileViewHolder extends RecyclerView.ViewHolder {
        final CustomTextView mSubText;
        final CustomProgressButton mButtonPositive;
        final CustomProgressButton mButtonNegative;
        final CustomTextView mButtonLink;
        final ColorStateList mLinkTextColors;

        private TileViewHolder(View itemView) {
            super(itemView);
            mButtonPositive = itemView.findViewById(R.id.tariff_action_positive);
            mButtonNegative = itemView.findViewById(R.id.tariff_action_negative);
            mButtonLink = itemView.findViewById(R.id.tariff_action_link);
            // Captured once, before any bind changes the link color, so codes 2 and 6 can restore
            // the layout's original colors after code 3 has greyed them.
            mLinkTextColors = mButtonLink.getTextColors();
            mSubText = itemView.findViewById(R.id.tariff_action_subtext);
        }
    }
}
