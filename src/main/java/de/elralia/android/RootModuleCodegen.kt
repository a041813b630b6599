package de.elralia.android

import com.airbnb.android.showkase.models.ShowkaseBrowserColor
import com.airbnb.android.showkase.models.ShowkaseBrowserComponent
import com.airbnb.android.showkase.models.ShowkaseBrowserTypography
import com.airbnb.android.showkase.models.ShowkaseElementsMetadata
import com.airbnb.android.showkase.models.ShowkaseProvider

import androidx.compose.runtime.internal.StabilityInferred

import com.airbnb.android.showkase.annotation.ShowkaseRootCodegen

import components.Preview23
import components.Preview24
import components.Preview21
import components.Preview22
import components.Preview25
import components.Preview26
import components.Preview27
import components.Preview19
import components.Preview20
import components.Preview13
import components.Preview14
import components.Preview15
import components.Preview16
import components.Preview17
import components.Preview18
import widgets.Preview01
import widgets.Preview02
import widgets.Preview03
import elements.Preview04
import elements.Preview05
import elements.Preview06
import elements.Preview07
import elements.Preview08
import elements.Preview09
import elements.Preview10
import blocks.Preview11
import blocks.Preview12
import parts.Preview28
import pieces.Preview29
import samples.Preview30
import samples.Preview31
import samples.Preview32
import samples.Preview33
import samples.Preview34
import samples.Preview35
import gallery.Preview36
import gallery.Preview37
import gallery.Preview38
import gallery.Preview39
import gallery.Preview40
import gallery.Preview41
import gallery.Preview42
import catalog.Preview43
import catalog.Preview44
import catalog.Preview45
import catalog.Preview46
import catalog.Preview47
import catalog.Preview48
import app.sim.Preview49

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
 * Supplies the colors, components and typography listed here to the Showkase browser.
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
     * Twenty colors, each taken from its holder's getColor(). A new list is built on every call,
     * in the order written here.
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
     * uses getPreview(). All of them yield a ShowkaseBrowserComponent. The entries are not in
     * numeric order: Preview29 comes after the Nba holders. A new list is built on every call.
     */
    override fun getShowkaseComponents(): List<ShowkaseBrowserComponent> = listOf(
        Preview01.getPreview(),
        Preview02.getPreview(),
        Preview03.getPreview(),
        Preview04.getPreview(),
        Preview05.getPreview(),
        Preview06.getPreview(),
        Preview07.getPreview(),
        Preview08.getPreview(),
        Preview09.getPreview(),
        Preview10.getPreview(),
        Preview11.getPreview(),
        Preview12.getPreview(),
        Preview13.getPreview(),
        Preview14.getPreview(),
        Preview15.getPreview(),
        Preview16.getPreview(),
        Preview17.getPreview(),
        Preview18.getPreview(),
        Preview19.getPreview(),
        Preview20.getPreview(),
        Preview21.getPreview(),
        Preview22.getPreview(),
        Preview23.getPreview(),
        Preview24.getPreview(),
        Preview25.getPreview(),
        Preview26.getPreview(),
        Preview27.getPreview(),
        Preview28.getPreview(),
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
        Preview29.getPreview(),
        EsimInfoLayoutPreview.getPreview(),
        EsimInstalledInfoLayoutPreview.getPreview(),
        ClassicSimPukItemLayoutPreview.getPreview(),
        SimEidLayoutPreview.getPreview(),
        EsimPukItemLayoutPreview.getPreview(),
        SimHeaderLayoutPreview.getPreview(),
        SimProviderLayoutPreview.getPreview(),
        SimTypeLayoutPreview.getPreview(),
        Preview30.getPreview(),
        Preview31.getPreview(),
        Preview32.getPreview(),
        Preview33.getPreview(),
        Preview34.getPreview(),
        Preview35.getPreview(),
        Preview36.getPreview(),
        Preview37.getPreview(),
        Preview38.getPreview(),
        Preview39.getPreview(),
        Preview40.getPreview(),
        Preview41.getPreview(),
        Preview42.getPreview(),
        Preview43.getPreview(),
        Preview44.getPreview(),
        Preview45.getPreview(),
        Preview46.getPreview(),
        Preview47.getPreview(),
        Preview48.getPreview(),
        Preview49.getPreview(),
    )

    /**
     * Thirty text styles: GraphicH1, H2 to H10, Subtitle1 to Subtitle15, then five named styles. A
     * new list is built on every call.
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
     * Returns the ShowkaseProvider default metadata unchanged.
     */
    public override fun metadata(): ShowkaseElementsMetadata = super.metadata()
}
