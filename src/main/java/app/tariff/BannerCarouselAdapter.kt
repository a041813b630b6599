/*
 * Shows promotional tiles in a RecyclerView laid out as a staggered grid. The first tile spans the
 * full width, uses the large image and keeps its texts narrow; the other tiles use the small image
 * and full-width texts. setTiles keeps only tiles that have a non-empty headline. onBindViewHolder
 * binds the background, the texts, either a volume badge or a price block, and the image. It also
 * sets a click listener that tracks the tap and routes it by tile type to a URL or a deeplink. The
 * context for images, tracking and navigation comes from the parent in onCreateViewHolder, so it
 * stays null until the first holder is created.
 */
package app.tariff

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import de.elralia.android.R
import de.elralia.android.model.apimodel.ProductTargetData
import de.elralia.android.model.singleton.DeeplinkHandler
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.BannerViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class BannerCarouselAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only setTiles writes this list, so every entry is non-null and has a non-empty headline.
     */
    private val items: ArrayList<BannerViewModel?> = ArrayList()
    /**
     * Set in onCreateViewHolder from the RecyclerView parent. trackClick and handleTileClick skip
     * their context work while it is null, and loadImage requires it to be set.
     */
    private var context: Context? = null

    /**
     * setTiles drops tiles without a headline, so this is true exactly when the adapter holds at
     * least one tile.
     */
    fun hasAnyTitle(): Boolean = items.any { it?.offerTileHeadline != null }

    /**
     * Copies the accepted tiles into the adapter's own list, so later changes to the caller's list
     * are not shown until setTiles runs again. For example, tiles with headlines "A", "" and null
     * leave one item. The full refresh rebinds every holder, which also recomputes which tile sits
     * at position 0 and therefore spans the full width.
     */
    fun setTiles(tiles: ArrayList<BannerViewModel?>) {
        items.clear()
        tiles.forEach { img ->
            if (img != null && !img.offerTileHeadline.isNullOrEmpty()) {
                items.add(img)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Casting the item's layout params requires a StaggeredGridLayoutManager; with any other
     * layout manager the cast throws ClassCastException.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val image = items[position] as BannerViewModel
        // The item view is laid out by a StaggeredGridLayoutManager
        val lp =
            holder.itemView.layoutParams as
                StaggeredGridLayoutManager.LayoutParams

        when (holder) {
            is BannerViewHolder -> {
                // Special handling for the FIRST item (Large Tile)
                if (position == 0) {
                    // Full Span: the first tile takes the full width
                    lp.isFullSpan = true

                    // SHRINK: limit the texts to 60% of the tile width
                    (holder.titleText.layoutParams as ConstraintLayout.LayoutParams)
                        .apply {
                            matchConstraintPercentWidth = 0.6f
                            holder.titleText.layoutParams = this
                        }
                    (holder.subtitleText.layoutParams as ConstraintLayout.LayoutParams)
                        .apply {
                            matchConstraintPercentWidth = 0.6f
                            holder.subtitleText.layoutParams = this
                        }
                } else {
                    // The span and text width are reset for every other position because a
                    // recycled holder may still carry the full-span, 60% settings it got as tile
                    // 0.
                    lp.isFullSpan = false
                    (holder.titleText.layoutParams as ConstraintLayout.LayoutParams)
                        .apply {
                            matchConstraintPercentWidth = 1f
                            holder.titleText.layoutParams = this
                        }
                    (holder.subtitleText.layoutParams as ConstraintLayout.LayoutParams)
                        .apply {
                            matchConstraintPercentWidth = 1f
                            holder.subtitleText.layoutParams = this
                        }
                }

                // 3. Skip hidden items (if a tile has no headline, don't show it)
                if (image.offerTileHeadline == null) return

                // 4. Pick Image
                // Item 0 uses 'Lg' image, others use 'Sm' image
                val imageUrl =
                    if (position == 0) {
                        // Only position 0 takes the large image. If the chosen URL is null,
                        // loadImage hides the image view.
                        image.offerTileImageLg
                    } else {
                        image.offerTileImageSm
                    }
                // 5. Apply Background (dark or light color scheme)
                image.colorScheme?.let { holder.applyBackground(context, it) }
                // 6. Bind Texts
                bindTitle(image, holder)
                holder.clickArea.setOnClickListener {
                    handleTileClick(image)
                }
                // Each tile binds exactly one of two blocks: a non-null volume selects the badge
                // line, otherwise the price views are used. Each binder hides the other block's
                // views, so a recycled holder shows nothing left over from its last tile.
                bindSubtitle(image, holder)
                // logic: if it's an info tile (has volume), show info, else show price
                if (image.volume != null) {
                    bindInfoLine(image, holder)
                } else {
                    bindPrice(image, holder)
                }
                // 7. Load Image
                loadImage(imageUrl, holder)
            }
        }
    }

    /**
     * Tracks the tap first, even for tiles without a type. It then picks an action context and an
     * id by tile type and passes them, with the extras, to DeeplinkHandler. The id starts as the
     * tracking id and is replaced by the first tariff id, or else the first tariff option id, when
     * the product target has one; a null id there becomes "". Example: a "product" tile with an
     * empty tariff list and option id "X" routes with "showTariffOption" and "X".
     */
    fun handleTileClick(image: BannerViewModel) {
        val type = image.type
        val detailUrl = image.url
        var id = image.trackingId
        val productTarget = image.productTarget
        var actionContext: String? = null

        // Only the details path fills this bundle; the other types pass it on empty.
        val extras = Bundle()

        // Tracking (kept in a small helper)
        trackClick(image)

        // Tiles without a type do nothing
        if (type == null) return

        // 1️⃣ Info tiles -> open the url
        if (type == "info") {
            // Info tiles never reach the deeplink handler. An empty or null URL means the tap does
            // nothing beyond tracking.
            if (!TextUtils.isEmpty(detailUrl)) {
                context?.let { UiHelpers.openUri(it, UiHelpers.getLinkUri(it, detailUrl, true)) }
            }
            return
        }

        // 2️⃣ Details tiles -> prepare intent args and route to details
        if (type == "details") {
            actionContext = prepareDetailsArgs(image, extras, productTarget)
        } else {
            // 3️⃣ product tile handling
            if (type == "product") {
                // For a product tile without a target, or with both lists empty, the action
                // context stays null and the id stays the tracking id.
                if (productTarget != null) {
                    if (productTarget.tariffList.isNotEmpty()) {
                        actionContext = "showTariff"
                        id = productTarget.tariffList[0].id ?: ""
                    } else if (productTarget.tariffOptionList.isNotEmpty()) {
                        actionContext = "showTariffOption"
                        id = productTarget.tariffOptionList[0].id ?: ""
                    }
                }
            } else {
                // Any other type uses the tile's own action context, with the same id choice as
                // product tiles.
                actionContext = image.actionContext
                if (productTarget != null) {
                    if (productTarget.tariffList.isNotEmpty()) {
                        id = productTarget.tariffList[0].id ?: ""
                    } else if (productTarget.tariffOptionList.isNotEmpty()) {
                        id = productTarget.tariffOptionList[0].id ?: ""
                    }
                }
            }
        }

        // 4️⃣ Common navigation (delegates to DeeplinkHandler)
        val data = DeeplinkHandler.parseDeeplink(actionContext, id, extras)
        // Note: this assumes that the host activity for the adapter is an AppCompatActivity.
        val host = context as AppCompatActivity?
        if (host != null) {
            // Reached only when a context was captured. The cast just above throws
            // ClassCastException if that context is not an AppCompatActivity.
            DeeplinkHandler.handleDeeplink(host, data)
        }
    }

    /**
     * Fills the extras for a details tile and returns the action context to route with. When
     * checkAdConsent is set, it adds the two consent flags plus the headline and subline and
     * returns "detailsWithAdConsent". Otherwise it returns the tile type, which is "details" when
     * called from handleTileClick. The first tariff id, or else the first tariff option id, goes
     * under the same PROMO_TARIFF_OPTION_ID key.
     */
    fun prepareDetailsArgs(
        image: BannerViewModel,
        extras: Bundle,
        productTarget: ProductTargetData?,
    ): String? {
        val actionContext: String?

        // ADCONSENT variant
        if (image.checkAdConsent) {
            extras.putBoolean(
                "ADCONSENT_REQUIRED_BEW",
                image.isAdConsentRequiredBew,
            )
            extras.putBoolean(
                "ADCONSENT_REQUIRED_DAT",
                image.isAdConsentRequiredDat,
            )
            extras.putString("ADCONSENT_HEADLINE", image.adConsentHeadline)
            extras.putString("ADCONSENT_SUBLINE", image.adConsentSubline)
            actionContext = "detailsWithAdConsent"
        } else {
            actionContext = image.type ?: ""
        }

        // common extras
        extras.putString("CONTEXT_DEEPLINK", image.context)
        // The promo URL here comes from detailUrl, not from the url field that info tiles open.
        extras.putString("PROMO_DETAIL_URL", image.detailUrl)
        extras.putString("PROMO_ID", image.trackingId)

        productTarget?.let {
            if (it.tariffList.isNotEmpty()) {
                extras.putString("PROMO_TARIFF_OPTION_ID", it.tariffList[0].id)
            } else if (it.tariffOptionList.isNotEmpty()) {
                extras.putString("PROMO_TARIFF_OPTION_ID", it.tariffOptionList[0].id)
            }
        }

        return actionContext
    }

    /**
     * A null URL hides the image view instead of loading anything. Otherwise Glide decodes a
     * bitmap, caches both source and transformed data on disk, and runs no transition.
     */
    fun loadImage(
        imageUrl: String?,
        holder: BannerViewHolder,
    ) {
        if (imageUrl != null) {
            holder.imageView.visibility = View.VISIBLE
            val requestOptions =
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()

            // onCreateViewHolder sets context before any holder is bound, so it is non-null here
            // for holders this adapter created.
            Glide.with(context!!)
                .asBitmap()
                .load(imageUrl)
                .apply(requestOptions)
                .into(holder.imageView)
        } else {
            holder.imageView.visibility = View.GONE
        }
    }

    fun bindTitle(
        image: BannerViewModel,
        holder: BannerViewHolder,
    ) {
        val headline = image.offerTileHeadline
        if (headline != null) {
            holder.titleText.visibility = View.VISIBLE
            holder.titleText.text = headline
        } else {
            holder.titleText.visibility = View.GONE
        }
    }

    fun bindSubtitle(
        image: BannerViewModel,
        holder: BannerViewHolder,
    ) {
        val sub = image.offerTileSubline
        if (sub != null) {
            holder.subtitleText.visibility = View.VISIBLE
            holder.subtitleText.text = sub
        } else {
            holder.subtitleText.visibility = View.GONE
        }
    }

    /**
     * Treats offerTilePrice as hundredths and splits it into a whole part with a trailing comma
     * and a two-digit fraction. Example: 1999 gives "19," and "99"; 1905 gives "19," and "05"
     * after padding.
     */
    fun bindPrice(
        image: BannerViewModel,
        holder: BannerViewHolder,
    ) {
        // Hides the badge, which only the volume path shows, so a recycled holder does not keep
        // it.
        holder.badgeText.visibility = View.GONE

        val priceValue = image.offerTilePrice

        if (priceValue != null) {
            val priceInt = priceValue.toInt()
            var euros = priceInt / 100
            val cents = priceInt - euros * 100
            holder.priceEuros.visibility = View.VISIBLE
            holder.priceCents.visibility = View.VISIBLE
            holder.priceEuros.text = "$euros,"
            holder.priceCents.text = cents.toString().padStart(2, '0')
        } else {
            holder.priceEuros.visibility = View.GONE
            holder.priceCents.visibility = View.GONE
        }

        // offerTilePriceType goes into the footer view and offerTilePricePrefix into the caption
        // view. Each view is hidden when its value is null.
        val pricePrefix = image.offerTilePriceType
        if (pricePrefix != null) {
            holder.footerText.visibility = View.VISIBLE
            holder.footerText.text = pricePrefix
        } else {
            holder.footerText.visibility = View.GONE
        }

        val caption = image.offerTilePricePrefix
        if (caption != null) {
            holder.captionText.visibility = View.VISIBLE
            holder.captionText.text = caption
        } else {
            holder.captionText.visibility = View.GONE
        }
    }

    /**
     * Mirror of bindPrice: hides all four price views and shows the volume text in the badge.
     * onBindViewHolder only calls it with a non-null volume.
     */
    fun bindInfoLine(
        image: BannerViewModel,
        holder: BannerViewHolder,
    ) {
        holder.priceEuros.visibility = View.GONE
        holder.priceCents.visibility = View.GONE
        holder.footerText.visibility = View.GONE
        holder.captionText.visibility = View.GONE
        // We check if the volume string exists
        val infoText = image.volume
        if (infoText != null) {
            holder.badgeText.visibility = View.VISIBLE
            holder.badgeText.text = infoText
        } else {
            holder.badgeText.visibility = View.GONE
        }
    }

    /**
     * Sends the event only when a tracking id is present and a context was captured. A null type
     * is passed as an empty string.
     */
    fun trackClick(image: BannerViewModel) {
        if (!TextUtils.isEmpty(image.trackingId) && context != null) {
            val trackingMgr = TrackingManager.getInstance(context!!)
            trackingMgr.trackCarouselClick(
                "carousel:click",
                image.trackingId ?: "",
                image.type ?: "",
            )
        }
    }

    /**
     * Every holder uses the same layout, and each call replaces the stored context with the
     * current parent's.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_homecarousel,
                    parent,
                    false,
                )
        context = parent.context
        return BannerViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Looks up every child view once at construction, so binding only has to set text and
     * visibility.
     */
    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView // Reference to the main tile
        val titleText: TextView = itemView.findViewById(R.id.textOfferTileHeadline)
        val subtitleText: TextView = itemView.findViewById(R.id.textOfferTileSubline)
        val captionText: TextView = itemView.findViewById(R.id.textOfferTilePricePrefix)
        val priceEuros: TextView = itemView.findViewById(R.id.textOfferTilePriceInt)
        val priceCents: TextView = itemView.findViewById(R.id.textOfferTilePriceDec)
        val footerText: TextView = itemView.findViewById(R.id.textOfferTilePriceType)
        val badgeText: TextView = itemView.findViewById(R.id.tv_value1)
        val imageView: ImageView = itemView.findViewById(R.id.imgOfferTile)
        val backgroundFrame: FrameLayout = itemView.findViewById(R.id.fl_color_tile_bg)
        val clickArea: View = itemView.findViewById(R.id.btn_color_tile_action)

        // Apply background based on the color scheme
        fun applyBackground(
            context: Context?,
            colorScheme: String,
        ) {
            // Without a context the background is left unchanged.
            if (context != null) {
                val bgRes =
                    pickSchemeColor(
                        colorScheme,
                        R.drawable.layer,
                        R.drawable.layer_lighter,
                    )
                backgroundFrame.background = context.getDrawable(bgRes)
            }
        }

        /**
         * Matches "dark" exactly, case included. Any other value, such as "Dark" or "light", gives
         * the light drawable.
         */
        fun pickSchemeColor(
            colorScheme: String,
            @DrawableRes darkRes: Int,
            @DrawableRes lightRes: Int,
        ): Int = if (colorScheme == "dark") darkRes else lightRes

        companion object {
            const val SPAN_COUNT = 8
        }
    }
}
