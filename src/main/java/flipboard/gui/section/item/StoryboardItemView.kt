/*
 * Renders a storyboard feed item as a card. bind unwraps the item to the one it refers to, then
 * fills the tile image, title, description, author, type label, item count and an optional sponsor
 * header from it. setupTileImage runs first and decides from the section tile's background color
 * hint whether the card uses that color or the theme colors; the same choice sets whether the
 * action bar is inverted. Click handlers are reattached on each bind, so they close over the
 * latest contentItem and section link. item must be bound before getItem or trackAdImpression are
 * called, since both read a lateinit field.
 */
package flipboard.gui.section.item

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.resid.ResourceColors
import app.resid.drawable.ResourceIds
import app.resid.drawable.ResourceLayouts
import app.resid.ResourceStrings
import app.resid.drawable.IconIds
import app.util.DarkModeUtils
import app.util.StringFormats
import app.util.impression.ImpressionTrackable
import flipboard.gui.FLMediaView
import flipboard.gui.section.ItemActionBar
import flipboard.gui.section.SectionNavigator
import flipboard.model.FeedItem
import flipboard.model.ValidSectionLink
import flipboard.service.AdTracker
import flipboard.service.Section
import flipboard.util.activity
import flipboard.util.ImageLoader
import flipboard.util.IntentHelper
import flipboard.util.ValidSectionLinkResolver

class StoryboardItemView(context: Context) : ConstraintLayout(context), SectionItemView, ImpressionTrackable {
    override fun getView(): StoryboardItemView = this

    override fun getItem(): FeedItem = item

    override fun isFullWidth(): Boolean = false

    /**
     * item is the bound feed item as given, and contentItem is the item it refersTo, or item
     * itself; contentItem supplies most displayed content. Reading either before the first bind
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var item: FeedItem
    private lateinit var contentItem: FeedItem

    /**
     * inflate with a non-null root attaches the layout to this view and returns the root, so this
     * field is the view itself and lookups on it search the whole inflated tree.
     */
    private val storyboardItemLayout = LayoutInflater.from(context).inflate(ResourceLayouts.storyboard_item, this)
    private val storyboardImage = findViewById<FLMediaView>(ResourceIds.storyboard_item_image)
    private val storyboardTitle = findViewById<TextView>(ResourceIds.storyboard_item_title)
    private val storyboardDescription = findViewById<TextView>(ResourceIds.storyboard_item_description)

    /**
     * The sponsor header and both detail containers are looked up first, and their children are
     * searched only inside them.
     */
    private val sponsoredStoryboardHeader = storyboardItemLayout.findViewById<View>(ResourceIds.sponsored_storyboard_header)
    private val sponsoredBrandName = sponsoredStoryboardHeader.findViewById<TextView>(ResourceIds.sponsored_gateway_header_brand_name)
    private val sponsoredImage = sponsoredStoryboardHeader.findViewById<ImageView>(ResourceIds.sponsored_gateway_header_image)
    private val sponsoredPresentedBy = sponsoredStoryboardHeader.findViewById<TextView>(ResourceIds.sponsored_gateway_header_presented_by)
    private val sponsorOpenView = sponsoredStoryboardHeader.findViewById<View>(ResourceIds.sponsored_gateway_open_sponsor_view)

    private val headerDetailContainer = storyboardItemLayout.findViewById<View>(ResourceIds.storyboard_item_header_detail_container)
    private val itemCountView = headerDetailContainer.findViewById<TextView>(ResourceIds.item_storyboard_item_count)
    private val itemTypeView = headerDetailContainer.findViewById<TextView>(ResourceIds.franchise_carousel_item_type)
    private val publisherDetailContainer = storyboardItemLayout.findViewById<View>(ResourceIds.storyboard_item_publisher_detail_container)
    private val publisherAvatar = publisherDetailContainer.findViewById<FLMediaView>(ResourceIds.storyboard_item_publisher_avatar)
    private val publisherName = publisherDetailContainer.findViewById<TextView>(ResourceIds.storyboard_item_publisher_name)
    private val articlesCountView = publisherDetailContainer.findViewById<TextView>(ResourceIds.storyboard_item_articles_count)
    private val contentBackground = findViewById<FrameLayout>(ResourceIds.storyboard_item_content_background)

    private val actionBar = findViewById<ItemActionBar>(ResourceIds.storyboard_item_action_bar)

    /**
     * Applies the section tile's background color hint to the card, or theme colors when there is
     * no hint or the item prefers a neutral background; the tile image itself is shown whenever a
     * tile exists, even when its color is dropped.
     */
    private fun setupTileImage(item: FeedItem) {
        val storyboardTileImage = item.section?.tileImage
        var sectionTileImageBackgroundColor: Int? = storyboardTileImage?.backgroundColorHint
        if (sectionTileImageBackgroundColor != null && item.itemRenderHints?.prefersNeutralBackgroundColor == true) {
            // If an item hints that it prefers a neutral background color, use the default
            sectionTileImageBackgroundColor = null
        }

        if (storyboardTileImage != null) {
            storyboardImage.visibility = View.VISIBLE
            ImageLoader.with(context).load(storyboardTileImage).into(storyboardImage)
        } else {
            storyboardImage.visibility = View.GONE
        }

        // Inverted exactly when the tile color is in use; with the theme background the action bar
        // stays in its normal look.
        val actionBarInverted = sectionTileImageBackgroundColor != null
        actionBar.setInverted(actionBarInverted)

        // Example: a hint of 0xFF202020 with no neutral preference gives textColor 0xFF202020,
        // while a null hint gives the theme's textPrimary.
        val textColor = if (sectionTileImageBackgroundColor != null) {
            sectionTileImageBackgroundColor
        } else {
            DarkModeUtils.getColor(context, ResourceColors.textPrimary)
        }

        // Text colors and the sponsor button tint are set only on the theme path; when the tile
        // color is used, textColor is not applied and these views keep the colors they already
        // have.
        if (sectionTileImageBackgroundColor == null) {
            publisherName.setTextColor(textColor)
            sponsoredPresentedBy.setTextColor(textColor)
            articlesCountView.setTextColor(textColor)
            storyboardDescription.setTextColor(textColor)
            sponsoredBrandName.setTextColor(textColor)
            sponsorOpenView.backgroundTintList = ColorStateList.valueOf(DarkModeUtils.getColor(context, ResourceColors.backgroundTint))
        }

        // The content area and the sponsor header share one background. Example: a null hint gives
        // the theme background color for both.
        val backgroundColor = sectionTileImageBackgroundColor ?: DarkModeUtils.getColor(context, ResourceColors.background)
        contentBackground.setBackgroundColor(backgroundColor)
        sponsoredStoryboardHeader.setBackgroundColor(backgroundColor)
    }

    /**
     * Does nothing when either argument is null, leaving the previous binding in place. Otherwise
     * both fields are assigned before any helper runs, because loadSponsorLogo and the click
     * lambdas read them.
     */
    override fun bind(section: Section?, item: FeedItem?) {
        if (section != null && item != null) {
            this.item = item
            // Wrapper items point at the real storyboard through refersTo; content, sponsorship
            // and links come from that target, while the sponsored check and count further down
            // use the outer item.
            contentItem = this.item.refersTo ?: this.item

            // A sponsored storyboard without a brand gets the sponsored type label; a
            // brand-sponsored one keeps the plain label and shows the sponsor header instead.
            val isBrandlessSponsoredItem = contentItem.isSponsoredStoryboard && !contentItem.isSponsoredByBrand
            // Resolved once per bind and captured by the publisher detail click handler.
            val sectionLink = ValidSectionLinkResolver.resolve(contentItem)

            setupTileImage(contentItem)

            storyboardTitle.text = contentItem.title
            // The description is shown only when the item has no caption text; with a caption it
            // is hidden.
            if (contentItem.captionText.isNullOrBlank()) {
                DarkModeUtils.setTextOrGone(storyboardDescription, contentItem.description)
            } else {
                storyboardDescription.visibility = View.GONE
            }
            setupAuthorAvatar(contentItem)
            // The author display name goes into articlesCountView, and publisherName gets a fixed
            // string further down.
            setupAuthorName(contentItem)

            actionBar.bind(section, contentItem)

            val typeString = context.getText(
                if (isBrandlessSponsoredItem) {
                    ResourceStrings.sponsored_storyboard_type
                } else {
                    ResourceStrings.storyboard_type
                }
            )

            DarkModeUtils.setTextOrGone(itemTypeView, typeString)

            // Example: an outer item with a section itemCount of 12 has 12 formatted with the
            // count format string; a null count passes null to setTextOrGone.
            if (item.isSponsoredStoryboard) {
                itemCountView.visibility = View.GONE
            } else {
                val sectionCount = item.section?.itemCount
                val sectionCountText = if (sectionCount != null) {
                    StringFormats.formatCount(context.getString(ResourceStrings.storyboard_item_count_format), sectionCount)
                } else {
                    null
                }
                DarkModeUtils.setTextOrGone(itemCountView, sectionCountText)
            }

            publisherName.text = context.getString(ResourceStrings.storyboard_publisher_name)

            setupAuthorDetailClickListener(sectionLink)

            // A brand-sponsored item shows the header with brand name, label and logo; a click
            // goes to the sponsor URL either through an external VIEW intent or through
            // IntentHelper.openLink.
            if (contentItem.isSponsoredByBrand) {
                sponsoredStoryboardHeader.visibility = View.VISIBLE
                DarkModeUtils.setTextOrGone(sponsoredBrandName, contentItem.sponsoredBy)
                DarkModeUtils.setTextOrGone(sponsoredPresentedBy, context.getText(ResourceStrings.presented_by))
                loadSponsorLogo()
                sponsoredStoryboardHeader.setOnClickListener {
                    if (contentItem.sponsoredUrlClickout) {
                        val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(contentItem.sponsorUrl))
                        // The intent is started only when some activity resolves it, so an
                        // unhandled URL does nothing instead of throwing
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(context.packageManager) != null) {
                            this.activity.startActivity(intent)
                        }
                    } else {
                        IntentHelper.openLink(context, null, contentItem.sponsorUrl, "layout")
                    }
                }
            } else {
                sponsoredStoryboardHeader.visibility = View.GONE
            }
        }
    }

    /**
     * Only component 0 has a view; for any other number the listener is silently ignored.
     */
    override fun setComponentClickListener(component: Int, onClickListener: View.OnClickListener) {
        getComponentView(component)?.setOnClickListener(onClickListener)
    }

    /**
     * Shifts the tile image down by offset pixels by editing its layout params in place, and
     * always reports the margin as handled.
     */
    override fun setTopMargin(offset: Int): Boolean {
        val layoutParams = storyboardImage.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = offset
        return true
    }

    /**
     * Reports an impression only when the view turns active and the bound item carries an ad; the
     * return value echoes active whether or not anything was tracked.
     */
    override fun trackAdImpression(active: Boolean): Boolean {
        val ad = item.adHolder?.ad
        if (active && ad != null) {
            AdTracker.track(item.impressionValue, AdTracker.AdTrackingType.IMPRESSION, ad.impression_tracking_urls, false, ad, this)
        }
        return active
    }

    /**
     * Component 0 is passed through to the action bar with the same number.
     */
    fun getComponentView(component: Int): View? {
        return when (component) {
            0 -> actionBar.getComponent(component)
            else -> null
        }
    }

    private fun setupAuthorName(item: FeedItem) {
        DarkModeUtils.setTextOrGone(articlesCountView, item.authorDisplayName)
    }

    private fun setupAuthorAvatar(item: FeedItem) {
        val authorImage = item.authorImage
        if (authorImage == null) {
            publisherAvatar.visibility = View.GONE
        } else {
            publisherAvatar.visibility = View.VISIBLE
            ImageLoader.with(context).circleCrop().placeholder(IconIds.avatar_placeholder).load(authorImage).into(publisherAvatar)
        }
    }

    /**
     * The link is fixed at bind time, so a rebind replaces the listener with one for the new item.
     */
    private fun setupAuthorDetailClickListener(link: ValidSectionLink) {
        publisherDetailContainer.setOnClickListener {
            val sectionNavigator = SectionNavigator.create(link)
            sectionNavigator.open(context, "sectionLink")
        }
    }

    /**
     * Chooses the dark-mode logo when the outer item's section tile has a color hint or the app is
     * in dark mode, else the light one; no URL hides the logo. The hint is read without the
     * neutral-background override used in setupTileImage, so a neutral-preferring item with a
     * hinted tile still gets the dark logo.
     */
    private fun loadSponsorLogo() {
        val section = item.section
        val sectionTileImage = section?.tileImage
        val sectionTileImageBackgroundColor: Int? = sectionTileImage?.backgroundColorHint
        val logoImageUrl = if (sectionTileImageBackgroundColor != null || DarkModeUtils.isDarkMode(context)) {
            contentItem.sponsoredItemLogoImageUrlDarkMode?.toString()
        } else {
            contentItem.sponsoredItemLogoImageUrlLightMode?.toString()
        }
        if (logoImageUrl != null) {
            sponsoredImage.visibility = View.VISIBLE
            ImageLoader.with(context).load(logoImageUrl).noTransform().into(sponsoredImage)
        } else {
            sponsoredImage.visibility = View.GONE
        }
    }
}
