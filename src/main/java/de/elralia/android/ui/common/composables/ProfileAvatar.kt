/*
 * Renders a profile header as a gradient column with a circular avatar, the customer's name and,
 * for customers with a level, a tappable level label. The avatar bitmap lives in Compose state
 * keyed on the detail text. During composition it is either decoded from a cached PNG or requested
 * from a download helper whose success callback writes the state. That write recomposes, and the
 * wrapped CircleImageView receives the image through its update block. Ring background, name font
 * and label text all depend on the customer level, which getLevelLabel turns into wording text.
 */
package de.elralia.android.ui.common.composables

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import de.hdodenhof.circleimageview.CircleImageView
import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerLevel
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.CustomerInfoViewModel
import de.elralia.android.ui.view.text.CustomTextView
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.IOException

@Composable
fun ProfileAvatar(
    item: CustomerInfoViewModel,
    onLevelClick: ((CustomerLevel) -> Unit)?,
    onUpdate: (() -> Unit)?
) {
    val context = LocalContext.current
    // The scope only needs to contain one of the three entries; the result gates nothing but the
    // avatar tap that calls onUpdate.
    val hasWriteScope = UserDataManager.getInstance().scope.run {
        contains("mydata") || contains("mydata:write") || contains("mydata:write:avatar")
    }

    // Keying remember on detailText resets the bitmap to null whenever a different uid is shown,
    // so the load below runs again for that avatar.
    var bitmap by remember(item.detailText) { mutableStateOf<Bitmap?>(null) }

    // This block runs in the composition body until a bitmap for this avatar is loaded.
    // A loaded bitmap is written to state and triggers one more recomposition.
    try {
        val uid = item.detailText
        val imageUrl = item.statusText

        // An empty uid skips loading and leaves the default drawable; a bitmap already in state
        // also skips it, so later recompositions do no file or download work.
        if (!TextUtils.isEmpty(uid) && bitmap == null) {
            // The cache name comes from the uid, for example uid 42 gives avatar_id_42.png in the
            // cache directory, and the same name is handed to the download helper.
            val filename = "avatar_id_$uid.png"
            val file = File(context.cacheDir, filename)

            if (!file.exists()) {
                UiHelpers.downloadImage(context, filename, null, imageUrl, object : UiHelpers.ImageDownloadCallback {
                    override fun onSuccess(bmp: Bitmap?) {
                        // Only a non-null bitmap is stored; the state write is what makes the
                        // avatar appear.
                        if (bmp != null) {
                            bitmap = bmp
                        }
                    }

                    // Failure does nothing, so the placeholder stays and any later recomposition
                    // with no bitmap and no cache file calls the download helper again.
                    override fun onFailure() {}
                })
            } else {
                // A cached file is decoded synchronously in composition; an IOException from
                // opening it is caught below and only logged.
                bitmap = BitmapHelper.decodeSampledBitmap(context, FileInputStream(file))
            }
        }
    } catch (e: IOException) {
        Timber.e("error loading user avatar")
    }

    Column(
        modifier = Modifier
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        colorResource(id = R.color.accountBlue),
                        colorResource(id = R.color.colorPrimary)
                    )
                )
            )
            .padding(top = 48.dp, bottom = 18.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        ConstraintLayout {
            // The single reference pins the avatar box to the top start of the constraint layout.
            val (imgAvatar) = createRefs()

            // The view is built on every composition, but only the first one is kept; the update block below shows a newly loaded bitmap
            val avatarView = CircleImageView(LocalContext.current).apply {
                if (bitmap != null) {
                    setImageBitmap(bitmap)
                    contentDescription = resources.getString(R.string.avatar_image_desc)
                } else {
                    setImageResource(R.drawable.ic_avatar)
                }

                // Silver and gold get their own ring background; every other level, null included,
                // gets the white circle.
                when (item.customerLevel) {
                    CustomerLevel.SILVER -> setBackgroundResource(R.drawable.background_silver_circle)
                    CustomerLevel.GOLD -> setBackgroundResource(R.drawable.background_gold_circle)
                    else -> {
                        setBackgroundResource(R.drawable.background_white_circle)
                    }
                }
            }

            Box(
                modifier = Modifier
                    .width(104.dp)
                    .height(104.dp)
                    .constrainAs(imgAvatar) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                    }
                    .background(Color.White, CircleShape)
            ) {
                // The factory view is kept, so later bitmaps arrive only through update, which
                // acts only on a non-null bitmap and so never reverts to the placeholder.
                AndroidView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .padding(4.dp)
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                            // The tap shows no ripple and does nothing unless write scope was
                            // found and onUpdate was supplied.
                            if (hasWriteScope && onUpdate != null) onUpdate()
                        },

                    factory = { avatarView },
                    update = { view ->
                        bitmap?.let {
                            view.setImageBitmap(it)
                            view.contentDescription = view.resources.getString(R.string.avatar_image_desc)
                        }
                    }
                )
            }
        }

        // User name
        val nameView = CustomTextView(context).apply {
            setTextAppearance(R.style.labelRegularAccentWhiteUpper)
            // The bold font applies to every level other than NONE, a null level included.
            if (item.customerLevel != CustomerLevel.NONE)
                setTypeface(ResourcesCompat.getFont(context, R.font.elralia_mobile_bold))
            text = item.displayName
            supportsHTML = false
        }
        // With no update block, the name view created on the first composition is the one that
        // stays on screen.
        AndroidView(
            modifier = Modifier
                .padding(top = dimensionResource(R.dimen.margin_content_x)),
            factory = { nameView }
        )

        // Customer Level
        if (item.customerLevel != CustomerLevel.NONE) {
            val levelView = CustomTextView(context).apply {
                text = getLevelLabel(item.customerLevel, context)
                // compoundDrawablePadding is in pixels and sets the gap between the label text and
                // the icon at its end.
                compoundDrawablePadding = 15
                val customerLevelIcon = resources.getDrawable(R.drawable.ic_info_outline_bold, null)
                // The info icon is tinted white before it is attached at the end of the label.
                DrawableCompat.setTint(customerLevelIcon, resources.getColor(R.color.white, null))
                setCompoundDrawablesWithIntrinsicBounds(null, null, customerLevelIcon, null)
                setTextAppearance(R.style.labelLowAccentWhiteAllCaps)
            }
            AndroidView(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .clickable(onClick = { item.customerLevel?.run { onLevelClick?.invoke(this) } }),
                factory = { levelView }
            )
        }
    }
}

@Preview
@Composable
fun ProfileAvatarPreview() {
    // No callbacks are passed, so tapping the avatar or the level label does nothing in the
    // preview.
    ProfileAvatar(CustomerInfoViewModel(null), null, null)
}

/**
 * BASIC, SILVER and GOLD look up their text through WordingManager using the string of the
 * matching resource; NONE, null and any other level yield an empty string.
 */
fun getLevelLabel(level: CustomerLevel?, context: Context) = when (level) {
    CustomerLevel.BASIC -> WordingManager.getInstance().getText(context.getString(R.string.wording_basic_level))
    CustomerLevel.SILVER -> WordingManager.getInstance().getText(context.getString(R.string.wording_silver_level))
    CustomerLevel.GOLD -> WordingManager.getInstance().getText(context.getString(R.string.wording_gold_level))
    else -> ""
}
