/*
 * Hands the Showkase browser the app's design catalogue: 20 colors, 72 components and 30 text
 * styles. Each getter builds a new list on every call by asking each imported holder for its
 * entry, so nothing is cached or shared between calls. The component list runs as 33 getPreview
 * entries, then 7 getPreviewData samples, then 32 more getPreview entries, giving 33 + 7 + 32 =
 * 72. The counts in @ShowkaseRootCodegen equal the sizes of the three lists, and metadata() passes
 * straight through to the ShowkaseProvider default.
 */
package de.elralia.android

import com.airbnb.android.showkase.models.ShowkaseBrowserColor
import com.airbnb.android.showkase.models.ShowkaseBrowserComponent
import com.airbnb.android.showkase.models.ShowkaseBrowserTypography
import com.airbnb.android.showkase.models.ShowkaseElementsMetadata
import com.airbnb.android.showkase.models.ShowkaseProvider

import androidx.compose.runtime.internal.StabilityInferred

import com.airbnb.android.showkase.annotation.ShowkaseRootCodegen

import components.TariffCurrentDataVolumeEntryPreviewHolder
import components.TariffVolumeEntryHeaderPreviewHolder
import components.TariffCostEntryHeaderPreviewHolder
import components.TariffCurrentCostEntryPreviewHolder
import components.ToolbarPreviewLightHolder
import components.ToolbarPreviewDarkHolder
import components.ToolbarDarkPreviewHolder
import components.TariffAdditionalItemEntryPreviewHolder
import components.TariffAdditionalItemEntryHeaderPreviewHolder
import components.ProfileAvatarPreviewHolder
import components.UserDataSingleTextPreviewHolder
import components.GradientButtonPreviewHolder
import components.ButtonsPrimaryButtonPreviewHolder
import components.SecondaryButtonPreviewHolder
import components.TariffAdditionalEntryHeaderPreviewHolder
import widgets.BottomNavigationBarPreviewHolder
import widgets.BottomNavigationBarDarkPreviewHolder
import widgets.CalloutBadgePreviewHolder
import elements.CalloutStickerPreviewHolder
import elements.ChipPreviewHolder
import elements.FlowrowPreviewHolder
import elements.GradientPreviewHolder
import elements.InboxHeaderLayoutPreviewHolder
import elements.InlineIconPreviewHolder
import elements.PrimaryButtonPreviewHolder
import blocks.DefaultButtonInvertedPreviewHolder
import blocks.DefaultButtonPreviewHolder
import parts.KWKBannerPreviewHolder
import pieces.FilterChipGroupPreviewHolder
import samples.OrderSimRepMultipleTypesHeaderLayoutPreviewHolder
import samples.OrderSimRepClassicEnoughBalanceLayoutPreviewHolder
import samples.OrderSimRepClassicFooterLayoutPreviewHolder
import samples.OrderSimRepClassicLayoutPreviewHolder
import samples.OrderSimRepClassicPostSimInfoLayoutPreviewHolder
import samples.OrderSimRepClassicPreSimInfoLayoutPreviewHolder
import gallery.OrderSimRepClassicPreSimTopUpLayoutPreviewHolder
import gallery.OrderSimRepDeviceCheckFooterPreviewHolder
import gallery.OrderSimRepDeviceCheckHeaderPreviewHolder
import gallery.OrderSimRepDeviceListItemPreviewHolder
import gallery.OrderSimRepDeviceCheckDeviceSearchViewPreviewHolder
import gallery.OrderSimRepDeviceCheckManufacturerListItemPreviewHolder
import gallery.OrderSimRepDeviceCheckManufacturerSearchViewPreviewHolder
import catalog.OrderSimRepDeviceCheckSimTypeSupportLayoutPreviewHolder
import catalog.OrderSimRepEsimEnoughBalanceLayoutPreviewHolder
import catalog.OrderSimRepEsimLayoutPreviewHolder
import catalog.OrderSimRepEsimPostSimInfoLayoutPreviewHolder
import catalog.OrderSimRepEsimPreSimInfoLayoutPreviewHolder
import catalog.OrderSimRepEsimPreSimTopUpLayoutPreviewHolder
import app.sim.OrderSimRepEsimHeaderPreviewHolder

import app.kwk.preview.KwkReferralStatusItemFreePreviewHolder
import app.kwk.preview.KwkReferralStatusItemConfirmPreviewHolder
import app.kwk.preview.KwkReferralStatusItemPendingPreviewHolder
import app.kwk.preview.ReferralHistoryEmptyLayoutPreviewHolder
import app.kwk.preview.ReferralHistoryHeaderPreviewHolder

import app.kwk.preview2.KwkHistoryInfoLayoutPreviewSample
import app.kwk.preview2.KwkInfoLayoutPreviewSample
import app.kwk.preview2.KwkInviteLayoutButtonPreviewSample
import app.kwk.preview2.KwkShareLinkLayoutPreviewSample
import app.kwk.preview2.KwkReferralStatusItemConfirmPreviewSample
import app.kwk.preview2.KwkReferralStatusItemFreePreviewSample
import app.kwk.preview2.KwkReferralStatusItemPendingPreviewSample

import app.nba.preview.NbaBottomPreviewHolder
import app.nba.preview.NbaPreviewHolder
import app.nba.preview.NbaTopPreviewHolder

import sim.preview.EsimInfoLayoutPreview
import sim.preview.EsimInstalledInfoLayoutPreview
import sim.preview.ClassicSimPukItemLayoutPreview
import sim.preview.SimEidLayoutPreview
import sim.preview.EsimPukItemLayoutPreview
import sim.preview.SimHeaderLayoutPreview
import sim.preview.SimProviderLayoutPreview
import sim.preview.SimTypeLayoutPreview

import theme.BlackColor
import theme.ButtonStyle
import theme.CaptionStyle
import theme.GradientGreyEndColor
import theme.GradientGreyStartColor
import theme.GradientPrimaryEndColor
import theme.GradientPrimaryHoverEndColor
import theme.GradientPrimaryHoverStartColor
import theme.GradientPrimaryStartColor
import theme.GradientSecondaryEndColor
import theme.GradientSecondaryStartColor
import theme.GraphicH1Style
import theme.Grey100Color
import theme.Grey15Color
import theme.Grey185Color
import theme.Grey50Color
import theme.H10Style
import theme.H2Style
import theme.H3Style
import theme.H4Style
import theme.H5Style
import theme.H6Style
import theme.H7Style
import theme.H8Style
import theme.H9Style
import theme.LightPinkColor
import theme.MediumGreyColor
import theme.OnGradientPrimaryColor
import theme.OnPrimaryColor
import theme.OverlineStyle
import theme.PrimaryColor
import theme.StrikeThroughStyle
import theme.Subtitle10Style
import theme.Subtitle11Style
import theme.Subtitle12Style
import theme.Subtitle13Style
import theme.Subtitle14Style
import theme.Subtitle15Style
import theme.Subtitle1Style
import theme.Subtitle2Style
import theme.Subtitle3Style
import theme.Subtitle4Style
import theme.Subtitle5Style
import theme.Subtitle6Style
import theme.Subtitle7Style
import theme.Subtitle8Style
import theme.Subtitle9Style
import theme.TransparentColor
import theme.UnderlinedStyle
import theme.WhiteColor

/**
 * Each count equals the size of a list below: 72 entries in getShowkaseComponents, 20 in
 * getShowkaseColors and 30 in getShowkaseTypography. No entries are counted under
 * numComposablesWithPreviewParameter. Adding or removing a holder in one list without changing its
 * count here leaves the two out of step, so change them together.
 */
@ShowkaseRootCodegen(
    numComposablesWithoutPreviewParameter = 72,
    numComposablesWithPreviewParameter = 0,
    numColors = 20,
    numTypography = 30,
)
@StabilityInferred(parameters = 1)
public class RootModuleCodegen : ShowkaseProvider {
    /**
     * Twenty colors, each fetched through getColor() on its holder at call time. They break down
     * as 7 gradient entries (primary, secondary and grey start/end pairs, with OnGradientPrimary
     * between secondary and grey), then Primary and OnPrimary (2), then nine plain shades from
     * Grey15 to MediumGrey, then the two hover gradient stops: 7 + 2 + 9 + 2 = 20, the numColors
     * count. The list order is the order Showkase receives.
     */
    override fun getShowkaseColors(): List<ShowkaseBrowserColor> = listOf(
        GradientPrimaryStartColor.getColor(),
        GradientPrimaryEndColor.getColor(),
        GradientSecondaryStartColor.getColor(),
        GradientSecondaryEndColor.getColor(),
        OnGradientPrimaryColor.getColor(),
        GradientGreyStartColor.getColor(),
        GradientGreyEndColor.getColor(),
        PrimaryColor.getColor(),
        OnPrimaryColor.getColor(),
        Grey15Color.getColor(),
        Grey50Color.getColor(),
        Grey100Color.getColor(),
        TransparentColor.getColor(),
        Grey185Color.getColor(),
        BlackColor.getColor(),
        WhiteColor.getColor(),
        LightPinkColor.getColor(),
        MediumGreyColor.getColor(),
        GradientPrimaryHoverStartColor.getColor(),
        GradientPrimaryHoverEndColor.getColor(),
    )

    /**
     * Seventy-two components. The preview2 samples use getPreviewData(), and every other entry
     * uses getPreview(). All of them yield a ShowkaseBrowserComponent. The entries run by the
     * package of the preview they show: FilterChipGroupPreviewHolder (dashboard.tariff) comes after
     * the Nba holders (dashboard.status.nba). A new list is built on every call.
     */
    override fun getShowkaseComponents(): List<ShowkaseBrowserComponent> = listOf(
        BottomNavigationBarPreviewHolder.getPreview(),
        BottomNavigationBarDarkPreviewHolder.getPreview(),
        CalloutBadgePreviewHolder.getPreview(),
        CalloutStickerPreviewHolder.getPreview(),
        ChipPreviewHolder.getPreview(),
        FlowrowPreviewHolder.getPreview(),
        GradientPreviewHolder.getPreview(),
        InboxHeaderLayoutPreviewHolder.getPreview(),
        InlineIconPreviewHolder.getPreview(),
        PrimaryButtonPreviewHolder.getPreview(),
        DefaultButtonInvertedPreviewHolder.getPreview(),
        DefaultButtonPreviewHolder.getPreview(),
        ProfileAvatarPreviewHolder.getPreview(),
        UserDataSingleTextPreviewHolder.getPreview(),
        GradientButtonPreviewHolder.getPreview(),
        ButtonsPrimaryButtonPreviewHolder.getPreview(),
        SecondaryButtonPreviewHolder.getPreview(),
        TariffAdditionalEntryHeaderPreviewHolder.getPreview(),
        TariffAdditionalItemEntryPreviewHolder.getPreview(),
        TariffAdditionalItemEntryHeaderPreviewHolder.getPreview(),
        TariffCostEntryHeaderPreviewHolder.getPreview(),
        TariffCurrentCostEntryPreviewHolder.getPreview(),
        TariffCurrentDataVolumeEntryPreviewHolder.getPreview(),
        TariffVolumeEntryHeaderPreviewHolder.getPreview(),
        ToolbarPreviewLightHolder.getPreview(),
        ToolbarPreviewDarkHolder.getPreview(),
        ToolbarDarkPreviewHolder.getPreview(),
        KWKBannerPreviewHolder.getPreview(),
        KwkReferralStatusItemFreePreviewHolder.getPreview(),
        KwkReferralStatusItemConfirmPreviewHolder.getPreview(),
        KwkReferralStatusItemPendingPreviewHolder.getPreview(),
        ReferralHistoryEmptyLayoutPreviewHolder.getPreview(),
        ReferralHistoryHeaderPreviewHolder.getPreview(),
        KwkHistoryInfoLayoutPreviewSample.getPreviewData(),
        KwkInfoLayoutPreviewSample.getPreviewData(),
        KwkInviteLayoutButtonPreviewSample.getPreviewData(),
        KwkShareLinkLayoutPreviewSample.getPreviewData(),
        KwkReferralStatusItemConfirmPreviewSample.getPreviewData(),
        KwkReferralStatusItemFreePreviewSample.getPreviewData(),
        KwkReferralStatusItemPendingPreviewSample.getPreviewData(),
        NbaBottomPreviewHolder.getPreview(),
        NbaPreviewHolder.getPreview(),
        NbaTopPreviewHolder.getPreview(),
        FilterChipGroupPreviewHolder.getPreview(),
        EsimInfoLayoutPreview.getPreview(),
        EsimInstalledInfoLayoutPreview.getPreview(),
        ClassicSimPukItemLayoutPreview.getPreview(),
        SimEidLayoutPreview.getPreview(),
        EsimPukItemLayoutPreview.getPreview(),
        SimHeaderLayoutPreview.getPreview(),
        SimProviderLayoutPreview.getPreview(),
        SimTypeLayoutPreview.getPreview(),
        OrderSimRepMultipleTypesHeaderLayoutPreviewHolder.getPreview(),
        OrderSimRepClassicEnoughBalanceLayoutPreviewHolder.getPreview(),
        OrderSimRepClassicFooterLayoutPreviewHolder.getPreview(),
        OrderSimRepClassicLayoutPreviewHolder.getPreview(),
        OrderSimRepClassicPostSimInfoLayoutPreviewHolder.getPreview(),
        OrderSimRepClassicPreSimInfoLayoutPreviewHolder.getPreview(),
        OrderSimRepClassicPreSimTopUpLayoutPreviewHolder.getPreview(),
        OrderSimRepDeviceCheckFooterPreviewHolder.getPreview(),
        OrderSimRepDeviceCheckHeaderPreviewHolder.getPreview(),
        OrderSimRepDeviceListItemPreviewHolder.getPreview(),
        OrderSimRepDeviceCheckDeviceSearchViewPreviewHolder.getPreview(),
        OrderSimRepDeviceCheckManufacturerListItemPreviewHolder.getPreview(),
        OrderSimRepDeviceCheckManufacturerSearchViewPreviewHolder.getPreview(),
        OrderSimRepDeviceCheckSimTypeSupportLayoutPreviewHolder.getPreview(),
        OrderSimRepEsimEnoughBalanceLayoutPreviewHolder.getPreview(),
        OrderSimRepEsimLayoutPreviewHolder.getPreview(),
        OrderSimRepEsimPostSimInfoLayoutPreviewHolder.getPreview(),
        OrderSimRepEsimPreSimInfoLayoutPreviewHolder.getPreview(),
        OrderSimRepEsimPreSimTopUpLayoutPreviewHolder.getPreview(),
        OrderSimRepEsimHeaderPreviewHolder.getPreview(),
    )

    /**
     * Thirty styles, each read through getStyle() on every call, and a new list is returned each
     * time. GraphicH1 plus H2 to H10 make 10, Subtitle1 to Subtitle15 make 15, and Caption,
     * Overline, Underlined, Button and StrikeThrough make 5: 10 + 15 + 5 = 30, the numTypography
     * count. There is no plain H1 holder; the first heading slot is GraphicH1Style.
     */
    override fun getShowkaseTypography(): List<ShowkaseBrowserTypography> = listOf(
        GraphicH1Style.getStyle(),
        H2Style.getStyle(),
        H3Style.getStyle(),
        H4Style.getStyle(),
        H5Style.getStyle(),
        H6Style.getStyle(),
        H7Style.getStyle(),
        H8Style.getStyle(),
        H9Style.getStyle(),
        H10Style.getStyle(),
        Subtitle1Style.getStyle(),
        Subtitle2Style.getStyle(),
        Subtitle3Style.getStyle(),
        Subtitle4Style.getStyle(),
        Subtitle5Style.getStyle(),
        Subtitle6Style.getStyle(),
        Subtitle7Style.getStyle(),
        Subtitle8Style.getStyle(),
        Subtitle9Style.getStyle(),
        Subtitle10Style.getStyle(),
        Subtitle11Style.getStyle(),
        Subtitle12Style.getStyle(),
        Subtitle13Style.getStyle(),
        Subtitle14Style.getStyle(),
        Subtitle15Style.getStyle(),
        CaptionStyle.getStyle(),
        OverlineStyle.getStyle(),
        UnderlinedStyle.getStyle(),
        ButtonStyle.getStyle(),
        StrikeThroughStyle.getStyle(),
    )

    /**
     * Only forwards to the ShowkaseProvider default, so this override adds nothing to what that
     * default returns.
     */
    public override fun metadata(): ShowkaseElementsMetadata = super.metadata()
}
