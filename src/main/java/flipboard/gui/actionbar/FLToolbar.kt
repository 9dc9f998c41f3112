/*
 * Implements an app toolbar whose look and contents come from XML attributes read once at
 * construction: they pick the popup theme, the back arrow or a centered logo, inverted or dark
 * colors, an optional bottom divider, and whether a follow button, loading indicator and title
 * view are added. Every menu click goes through one internal listener, which asks a list of
 * registered listeners, newest first, until one handles it; initialize registers the fallback for
 * home, search and settings. setupItemMenu and setupWebMenu rebuild the menu from a resource, drop
 * the entries the item or device does not allow, register their own click handler and retint the
 * icons. The like entry's icon follows the feed item's like state through an observer that is
 * registered only while the toolbar is attached to a window. Title calls go to the added title
 * view, and subtitle calls do nothing.
 */
package flipboard.gui.actionbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

import com.google.android.gms.ads.MobileAds

import flipboard.app.R
import flipboard.gui.FLBusyView
import flipboard.gui.FLTextView
import flipboard.gui.FollowButton
import flipboard.gui.LikeLabels
import flipboard.gui.community.CommunityView
import flipboard.gui.item.ArticleView
import flipboard.gui.section.ItemMenuLauncher
import flipboard.gui.section.SectionNavigator
import flipboard.model.AdUnit
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.preference.FLPreferenceActivity
import flipboard.service.AppPreferences
import flipboard.service.FacebookMessengerProxy
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.TextUtil
import flipboard.toolbox.ValueDelegate
import flipboard.toolbox.getBooleanAttr
import flipboard.toolbox.getColorCompat
import flipboard.toolbox.getDrawableCompat
import flipboard.toolbox.tint
import flipboard.toolbox.usage.UsageEvent
import flipboard.usage.UsageEvents
import flipboard.util.AdUtil
import flipboard.util.DebugLog
import flipboard.util.DeviceUtil
import flipboard.util.FlipboardNavigator
import flipboard.util.ItemUtil
import flipboard.util.NavigationText
import flipboard.util.SaveUtil
import flipboard.util.Trace
import flipboard.util.UsageUtil
import flipboard.util.activity

/**
 * Only the XML constructor exists, so the toolbar is always built from a layout. All configuration
 * is read in readAttributes before initialize builds the child views.
 */
class FLToolbar : Toolbar {
    /**
     * Read from the navigationEnabled attribute and later replaced by configure; setupNavigation
     * shows the back arrow only while it is true.
     */
    var navigationEnabled = false
        private set
    private var showLogo = false
    /**
     * True when either the actionBarInverted theme attribute or the view's own inverted attribute
     * is set. It selects white rather than black for the title, icons and logo text, and the
     * darker default divider gray.
     */
    var inverted = false
    private var darkStyle = false
    private var titleText: String? = null
    /**
     * Bit mask of FLAG_TITLE (1), FLAG_FOLLOW (2) and FLAG_LOADING (4); for example, 5 adds the
     * title view and the loading indicator but no follow button.
     */
    private var contentFlags = 0

    /**
     * The setter repaints right away. readAttributes sets this before it reads dividerColor, so
     * the paint briefly holds 0 until refreshColors applies the real color.
     */
    var dividerEnabled = false
        set(value) {
            field = value
            updateDividerColor()
        }
    /**
     * Stays 0 when the attribute is absent. refreshColors then replaces it with the default gray.
     */
    private var dividerColor = 0
    private var partnerId: String? = null

    private var followButton: FollowButton? = null
    private var communityView: TextView? = null
    private var titleTextView: FLTextView? = null
    private var busyView: FLBusyView? = null
    private var customTitleView: View? = null
    private var detailView: ArticleView? = null

    var readerModeTappedAtleastOnce: Boolean = false

    /**
     * Horizontal gap, in pixels, left at each end of the divider. It defaults to one pixel and can
     * be overridden by the dividerInset attribute.
     */
    private var dividerInset = context.resources.getDimensionPixelSize(R.dimen.one_pixel)

    /**
     * Width and height of the loading indicator, taken from the toolbar_busy_view_size dimension.
     */
    private var busyViewSize: Int by ValueDelegate {
        resources.getDimensionPixelSize(R.dimen.toolbar_busy_view_size)
    }

    /**
     * Index 0 holds the newest listener, because addMenuListener inserts at the front.
     */
    private val menuListeners = ArrayList<Toolbar.OnMenuItemClickListener>()

    // Dispatches clicks to the registered listeners, most recently added first
    private val menuClickListener = Toolbar.OnMenuItemClickListener { item ->
        menuListeners.any { it.onMenuItemClick(item) }
    }

    /**
     * Its color is set by updateDividerColor, and dispatchDraw uses it.
     */
    private val dividerPaint = Paint()

    // The like item's attach listener from the last setupItemMenu, replaced by the next one
    private var likeAttachListener: CommentaryAttachListener? = null

    /**
     * The context is wrapped before super runs, so the base toolbar already inflates its popups
     * with the overlay chosen from these same attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(wrapWithTheme(context, attrs, 0), attrs) {
        // This must run before initialize, because every view that initialize adds depends on the
        // fields read here.
        readAttributes(attrs)

        initialize()
    }

    private fun removeCustomTitleView() {
        customTitleView?.let {
            removeView(it)
        }

        customTitleView = null
    }

    /**
     * Only one custom view is kept. Any earlier one, such as the logo, is removed before the new
     * view is added.
     */
    private fun setCustomView(view: View, params: ViewGroup.LayoutParams) {
        removeCustomTitleView()

        customTitleView = view
        addView(view, params)
    }

    /**
     * Each lookup falls back to the field's current value, so attributes missing from XML keep the
     * defaults declared above.
     */
    private fun readAttributes(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.FLToolbar, 0, 0)

        navigationEnabled = array.getBoolean(R.styleable.FLToolbar_navigationEnabled, navigationEnabled)
        showLogo = array.getBoolean(R.styleable.FLToolbar_showLogo, showLogo)
        inverted = context.getBooleanAttr(R.attr.actionBarInverted, false) || array.getBoolean(R.styleable.FLToolbar_inverted, inverted)
        darkStyle = array.getBoolean(R.styleable.FLToolbar_darkStyle, darkStyle)
        titleText = array.getString(R.styleable.FLToolbar_android_title) ?: titleText
        contentFlags = array.getInt(R.styleable.FLToolbar_contentFlags, contentFlags)
        dividerEnabled = array.getBoolean(R.styleable.FLToolbar_dividerEnabled, dividerEnabled)
        dividerColor = array.getColor(R.styleable.FLToolbar_dividerColor, dividerColor)
        dividerInset = array.getDimensionPixelSize(R.styleable.FLToolbar_dividerInset, dividerInset)

        // Recycling returns the shared TypedArray and must follow the last read.
        array.recycle()
    }

    /**
     * The order matters: the single dispatching listener goes in first, then the navigation, child
     * views and colors, which all use the fields from readAttributes. The fallback listener is
     * registered first, so every listener added later is asked before it.
     */
    fun initialize() {
        // The override below accepts only menuClickListener, so this is the one place where the
        // real toolbar listener is set.
        setOnMenuItemClickListener(menuClickListener)

        setupNavigation()

        addOptionalViews()

        refreshColors()

        addMenuListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Returning false for other ids lets dispatch go on to other listeners. This one
                // is asked last, because it was added first.
                when (item.itemId) {
                    android.R.id.home -> {
                        activity.navigateBack()
                    }
                    R.id.menu_search -> {
                        activity.openSearch(null, null)
                    }
                    R.id.menu_settings -> {
                        FLPreferenceActivity.start(context)
                    }
                    else -> return false
                }

                return true
            }
        })
    }

    /**
     * Applies the current inverted flag to the follow button and title text, then settles the
     * divider color.
     */
    private fun refreshColors() {
        followButton?.let {
            it.inverted = inverted
        }
        titleTextView?.let {
            it.setTextColor(context.getColorCompat(if (inverted) {
                R.color.white
            } else {
                R.color.black
            }))
        }

        // An exact white or an unset color (0) is swapped for the gray that matches inversion.
        if (dividerColor == Color.WHITE || dividerColor == 0) {
            dividerColor = getDefaultDividerColor()
        }

        if (dividerEnabled) {
            // The paint is updated only while the divider is shown. The dividerEnabled setter
            // applies the color when the divider is turned on later.
            updateDividerColor()
        }
    }

    /**
     * Gray that stays visible on the toolbar background: the dark gray when inverted, otherwise
     * the light gray.
     */
    private fun getDefaultDividerColor(): Int {
        return context.getColorCompat(if (inverted) R.color.gray_dark else R.color.gray_light)
    }

    private fun updateDividerColor() {
        dividerPaint.color = dividerColor
        invalidate()
    }

    /**
     * Removes the like entry entirely and moves every remaining entry into the overflow. It runs
     * whenever the logo is shown, from setupNavigation and from the end of setupItemMenu.
     */
    private fun resetMenuActions() {
        menu.removeItem(likeItemId)

        // never show the remaining items as actions
        for (i in 0 until menu.size()) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    /**
     * The navigation arrow and the logo are handled independently, so configure can change either
     * one and call this again.
     */
    private fun setupNavigation() {
        if (!navigationEnabled) {
            // A null icon removes the navigation button.
            navigationIcon = null
        } else {
            navigationIcon = context.getDrawableCompat(R.drawable.arrow_left).apply {
                // The arrow is tinted to match the title color: white when inverted, black
                // otherwise.
                tint(if (inverted) Color.WHITE else Color.BLACK)
            }
            setNavigationContentDescription(R.string.back_button)
            setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity.navigateBack()
                }
            })
        }

        if (!showLogo) {
            setLogo(null)
            // A logo shown by an earlier configure is the custom view; it goes too.
            if (customTitleView?.findViewById<View>(R.id.toolbar_up_text) != null) {
                removeCustomTitleView()
            }
        } else {
            // It is inflated without being attached, and setCustomView adds it with centered
            // wrap-content params.
            val logoView = LayoutInflater.from(context).inflate(R.layout.toolbar_logo, this, false)
            val logoText: TextView = logoView.findViewById<FLTextView>(R.id.toolbar_up_text)
            logoText.text = NavigationText.getUpText(context)
            logoText.setTextColor(if (inverted) Color.WHITE else Color.BLACK)
            logoView.setOnClickListener {
                // In the briefing-plus mode a logo tap logs an event and closes this screen with
                // the close animation. Otherwise it opens the main screen with the partner id from
                // configure, which may be null.
                if (FlipboardManager.instance.isBriefingPlus) {
                    UsageUtil.logEvent(context, "single_item_back", "briefing_plus_read_more_on_flipboard")
                    activity.overridePendingTransition(R.anim.activity_close_finish_enter, R.anim.activity_close_finish_exit)
                    activity.finish()
                } else {
                    val intent = activity.createMainIntent("single_item_back")
                    intent.putExtra("usage_partner_id", partnerId)
                    activity.startMainIntent(intent)
                }
            }

            setCustomView(logoView, Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

            // Menu entries may already exist when configure turns the logo on, so they are pushed
            // into the overflow here as well.
            resetMenuActions()
        }
    }

    /**
     * Each flag in contentFlags adds its view once. Views are added in the order follow button,
     * loading indicator, title.
     */
    private fun addOptionalViews() {
        val showFollow = contentFlags and FLAG_FOLLOW != 0
        val showTitle = contentFlags and FLAG_TITLE != 0
        val showLoadingIndicator = contentFlags and FLAG_LOADING != 0
        // The start content inset is reused below as the top and bottom margin of the loading
        // indicator.
        val iconInset = contentInsetStart

        if (showFollow) {
            // The follow flag has no effect while follow buttons are disabled app-wide;
            // followButton then stays null and the follow setters do nothing.
            if (!FlipboardManager.instance.disableFollowButtons) {
                val followButton = FollowButton(activity).apply {
                    inverted = this@FLToolbar.inverted
                }

                val followParams = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL).apply {
                    marginEnd = resources.getDimensionPixelSize(R.dimen.follow_button_end_margin)
                }

                addView(followButton, followParams)

                this.followButton = followButton
            }
        }

        if (showLoadingIndicator) {
            val busyView = FLBusyView(activity).apply {
                // It starts hidden. Callers get it through getLoadingIndicator and show it
                // themselves.
                visibility = GONE
                id = R.id.busy_view
            }

            val busyViewLayoutParams = Toolbar.LayoutParams(busyViewSize, busyViewSize, Gravity.START or Gravity.CENTER_VERTICAL).apply {
                setMargins(0, iconInset, 0, iconInset)
            }

            addView(busyView, busyViewLayoutParams)

            this.busyView = busyView
        }

        if (showTitle) {
            val titleTextView = FLTextView(context).apply {
                setTextColor(context.getColorCompat(if (inverted) R.color.white else R.color.black))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_size_large))
                maxLines = 2

                // In the layout editor the FlipboardManager typeface is skipped, and the default
                // typeface is used.
                if (!this@FLToolbar.isInEditMode) {
                    typeface = FlipboardManager.instance.titleTypeface
                }
            }

            // The text shrinks in 1 px steps from font_size_large down to auto_size_min_text_size,
            // so that long titles fit in the two lines.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleTextView, resources.getDimensionPixelSize(R.dimen.auto_size_min_text_size), resources.getDimensionPixelSize(R.dimen.font_size_large), 1, TypedValue.COMPLEX_UNIT_PX)

            addView(titleTextView, Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

            this.titleTextView = titleTextView

            // This sets the XML title. It has to come after titleTextView is assigned, because the
            // setTitle override writes only to that view.
            setTitle(titleText)
        }
    }

    /**
     * Replaces the navigation, logo and partner settings from XML and rebuilds the navigation and
     * logo.
     */
    fun configure(enableNav: Boolean, enableFlipboardLogo: Boolean, partnerId: String?) {
        navigationEnabled = enableNav
        showLogo = enableFlipboardLogo
        this.partnerId = partnerId

        setupNavigation()
    }

    /**
     * The new listener is asked before every existing one.
     */
    fun addMenuListener(listener: Toolbar.OnMenuItemClickListener) {
        menuListeners.add(0, listener)
    }

    /**
     * The resource id becomes the item id. No group or order is given, so the item goes after the
     * existing ones.
     */
    fun addMenuItem(resId: Int, title: CharSequence): MenuItem {
        return menu.add(Menu.NONE, resId, Menu.NONE, title)
    }

    /**
     * An id that is not in the current menu is ignored.
     */
    fun setMenuItemTitle(itemId: Int, title: String) {
        menu.findItem(itemId)?.let {
            it.title = title
        }
    }

    /**
     * Nothing happens when the visibility does not change. The icon is tinted only when the item
     * becomes visible, and the liked like entry is skipped so it stays brand red. For example, if
     * inverted is false and darkStyle is true, a newly shown icon is tinted gray_lighter.
     */
    fun setMenuItemVisible(itemId: Int, visible: Boolean) {
        menu.findItem(itemId)?.let { menuItem ->
            if (menuItem.isVisible != visible) {
                menuItem.isVisible = visible
                if (visible && (menuItem.itemId != likeItemId || !menuItem.isChecked)) {
                    menuItem.icon?.let { icon ->
                        val iconColor = if (inverted) {
                            Color.WHITE
                        } else {
                            if (darkStyle) {
                                context.getColorCompat(R.color.gray_lighter)
                            } else {
                                Color.BLACK
                            }
                        }
                        icon.tint(iconColor)
                        menuItem.icon = icon
                    }
                }
            }
        }
    }

    /**
     * The action mode is applied even when the visibility call that follows makes no change.
     */
    fun setMenuItemAction(itemId: Int, visible: Boolean, action: Int) {
        menu.findItem(itemId)?.setShowAsAction(action)
        setMenuItemVisible(itemId, visible)
    }


    /**
     * This does nothing when no follow button was added. Otherwise it binds the button to the
     * section and makes it visible.
     */
    fun setFollowSection(section: Section, navFrom: String) {
        followButton?.let { followButton ->
            followButton.section = section
            followButton.feedId = section.feedId
            followButton.from = navFrom
            followButton.visibility = View.VISIBLE
        }
    }

    fun setFollowButtonVisibility(visibility: Int) {
        followButton?.visibility = visibility
    }

    /**
     * Shows reader mode as a permanent action and enables it. This does nothing when setupItemMenu
     * removed the entry because the device does not support reader mode.
     */
    fun enableReaderModeItem() {
        menu.findItem(readerModeItemId)?.let {
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            it.isEnabled = true
        }
    }

    /**
     * The reader-mode click in setupItemMenu toggles this view. Until one is attached, that click
     * only sets readerModeTappedAtleastOnce.
     */
    fun attachDetailView(detailView: ArticleView) {
        enableReaderModeItem()
        this.detailView = detailView
    }

    /**
     * Looks for a descendant whose id equals the reader-mode item id, and returns null when there
     * is none.
     */
    fun getReaderModeIconView(): View? = findViewById<View>(R.id.menu_item_reader_mode)

    fun tintMenuIcons() {
        // Priority is inverted first, then darkStyle, then black; getIconColor uses the same order
        // after checking for a like.
        val iconColor = if (inverted) {
            Color.WHITE
        } else {
            if (darkStyle) {
                context.getColorCompat(R.color.gray_lighter)
            } else {
                Color.BLACK
            }
        }

        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            if (menuItem.itemId != likeItemId || !menuItem.isChecked) {
                //don't tint the checked like button
                menuItem.icon?.let { icon ->
                    icon.tint(iconColor)
                    menuItem.icon = icon
                }
            }
        }

        // The overflow icon gets the same color, so the three-dot button matches the action icons.
        overflowIcon?.let { icon ->
            icon.tint(iconColor)
            overflowIcon = icon
        }
    }

    /**
     * Rebuilds the like icon from the item's current isLiked value. It looks the entry up on each
     * change, so once the like entry is gone from the menu, changes do nothing.
     */
    class CommentaryObserver internal constructor(private val toolbar: FLToolbar, private val service: ConfigService) : FeedItem.CommentaryChangedObserver {

        override fun onCommentaryChanged(item: FeedItem) {
            toolbar.menu.findItem(likeItemId)?.let { menuItem ->
                val liked = item.isLiked
                menuItem.icon = toolbar.getLikeIcon(service, liked)
            }
        }
    }

    /**
     * Keeps the observer registered only while the toolbar is attached to a window, so a detached
     * toolbar receives no like updates.
     */
    class CommentaryAttachListener internal constructor(private val item: FeedItem, private val observer: CommentaryObserver) : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(v: View) {
            item.addObserver(observer)
        }

        override fun onViewDetachedFromWindow(v: View) {
            item.removeObserver(observer)
        }
    }

    /**
     * Rebuilds the whole item menu: it inflates item_actions, removes each entry the item, user,
     * device or caller does not allow, sets up the like icon tracking, adds a click handler for
     * the remaining ids, and tints the icons.
     */
    fun setupItemMenu(section: Section, feedItem: FeedItem, isSingleItem: Boolean, allowCommentButton: Boolean, rootItem: FeedItem, navFrom: String, showTuningOptions: Boolean) {
        val service = FlipboardManager.instance.getConfigService("flipboard")
        val observer = CommentaryObserver(this, service)
        val showCommunity = FlipboardManager.instance.user.isSocialEnabled
        // The share and like entries need both social features enabled and a single-item screen.
        val showSocialMenu = showCommunity && isSingleItem

        // Clearing the menu drops the old items, but listeners from earlier calls stay in
        // menuListeners. This call's listener is newest, so it handles these ids first.
        menu.clear()

        activity.menuInflater.inflate(R.menu.item_actions, menu)

        if (showSocialMenu && rootItem.canShare(service)) {
            val shareTitle = TextUtil.formatMenuTitle(service.singularShareItemString())
            // The entry is assumed to exist because item_actions was just inflated.
            menu.findItem(shareItemId)
                    .setTitle(shareTitle)
                    .setIcon(Trace.getShareIcon(service))
        } else {
            menu.removeItem(shareItemId)
        }
        // Without a shareable link the entry is removed. With Messenger enabled, it keeps its
        // place but gets the Messenger icon.
        if (!rootItem.canShareLink) {
            menu.removeItem(shareLinkItemId)
        } else if (FacebookMessengerProxy.isMessengerEnabled) {
            menu.findItem(shareLinkItemId)?.let { shareLinkItem ->
                shareLinkItem.setIcon(R.drawable.menu_share_facebook_messenger)
            }
        }
        // This may be null, and then the like entry is removed below.
        val likeItem = feedItem.itemForFlipboardLike
        // The previous item's observer stops, so only the current item changes the like icon.
        likeAttachListener?.let {
            removeOnAttachStateChangeListener(it)
            it.onViewDetachedFromWindow(this)
        }
        likeAttachListener = null

        val likesEnabled = !FlipboardManager.instance.user.isLikeDisabled

        // All three conditions are needed. For example, a single item with social enabled but
        // likes disabled loses the like entry.
        if (showSocialMenu && likeItem != null && likesEnabled) {
            val liked = likeItem.isLiked
            val likeTitle = TextUtil.formatMenuTitle(LikeLabels.getLikeTitle(activity, service))
            // isChecked marks a liked entry, and the tint passes skip it so the brand red from
            // getLikeIcon stays.
            menu.findItem(likeItemId)
                    .setTitle(likeTitle)
                    .setIcon(getLikeIcon(service, liked))
                    .isChecked = liked

            // Each call that shows the like item adds one attach listener, which the next call
            // removes. A toolbar that is already attached adds the observer at once.
            likeAttachListener = CommentaryAttachListener(likeItem, observer).also { addOnAttachStateChangeListener(it) }
            if (isAttachedToWindow) {
                likeItem.addObserver(observer)
            }
        } else {
            menu.removeItem(likeItemId)
        }

        // The comment entry needs a primary item that accepts replies and a caller that allows the
        // button.
        if (!feedItem.primaryItem.canReply || !allowCommentButton) {
            menu.removeItem(commentItemId)
        } else {
            menu.findItem(commentItemId).setIcon(Trace.getCommentIcon(service))
        }

        if (!DeviceUtil.supportsReaderMode()) {
            menu.removeItem(readerModeItemId)
        } else {
            menu.findItem(readerModeItemId).setIcon(R.drawable.ic_reader_mode)
        }

        // The flip entry uses the same canShareLink test as the share-link entry.
        if (!rootItem.canShareLink) {
            menu.removeItem(flipItemId)
        } else {
            val flipTitle = TextUtil.formatMenuTitle(resources.getString(R.string.flip_to_section_title))
            menu.findItem(flipItemId).setTitle(flipTitle)
        }

        if (!ItemUtil.isSaveable(rootItem)) {
            menu.removeItem(saveItemId)
        }

        // The first URL is preferred and sourceURL is the fallback. If both are missing or blank,
        // the view-on-web entry is removed.
        val link = rootItem.urls?.firstOrNull() ?: rootItem.sourceURL

        if (link.isNullOrBlank()) {
            menu.removeItem(sourceLinkItemId)
        }

        // Mark unread appears only for an item that supports both read and unread and is currently
        // read.
        if (!rootItem.canRead || !rootItem.canUnread || !rootItem.isRead) {
            menu.removeItem(markUnreadItemId)
        }

        if (!showTuningOptions) {
            menu.removeItem(tuningItemId)
        }
        // Mute stays only with tuning options shown and either a mutable item or show-less support
        // in both the app and the section. For example, with tuning shown, canMute false,
        // show-less enabled and supportsShowLess false, the entry is removed.
        if (!showTuningOptions || (!rootItem.canMute && (!FlipboardManager.instance.isShowLessEnabled || !section.supportsShowLess))) {
            menu.removeItem(muteItemId)
        }

        setupAdDebugMenu(section)

        // The handler captures this call's section, items and navFrom, so each click acts on the
        // item the menu was built for.
        addMenuListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val id = item.itemId
                if (id == shareItemId) {
                    FlipboardNavigator.shareItem(activity, section, rootItem, navFrom)
                } else if (id == shareLinkItemId) {
                    if (FacebookMessengerProxy.isMessengerEnabled) {
                        FacebookMessengerProxy.shareItem(section, rootItem)
                    } else {
                        FlipboardNavigator.shareLink(activity, rootItem, section, navFrom)
                    }
                } else if (id == likeItemId) {
                    if (likeItem != null) {
                        FlipboardNavigator.toggleLike(activity, section, rootItem, likeItem, navFrom)
                    }
                } else if (id == commentItemId) {
                    FlipboardNavigator.showComments(feedItem, section, activity, "detail_button", false)
                } else if (id == flipItemId) {
                    // The author section link is preferred and the topic link is the fallback. Its
                    // title is passed, or null when neither link exists.
                    val link = rootItem.authorSectionLink ?: rootItem.topicSectionLink
                    FlipboardNavigator.flipItem(activity, activity.contentView, section, rootItem, if (isSingleItem) "detail" else "social_card", link?.title)
                } else if (id == readerModeItemId) {
                    // The flag is set on every tap. The toggle and the usage event happen only
                    // when a detail view is attached.
                    readerModeTappedAtleastOnce = true
                    detailView?.let {
                        it.toggleReaderMode()
                        UsageEvents.create(UsageEvent.EventCategory.general, UsageEvent.EventAction.tap_action, section, feedItem, feedItem.service)
                                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                                .set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.reader_mode)
                                .submit()
                    }
                } else if (id == saveItemId) {
                    SaveUtil.save(activity, rootItem, section)
                } else if (id == sourceLinkItemId) {
                    FlipboardNavigator.viewOnWeb(activity, rootItem)
                    UsageEvents.create(UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_view_on_web, section, rootItem, rootItem.service)
                            .set(UsageEvent.CommonEventData.nav_from, navFrom)
                            .submit()
                } else if (id == muteItemId) {
                    val showLessTitle = ItemMenuLauncher.buildShowLessTitle(activity, rootItem, section, navFrom)
                    ItemMenuLauncher.showLessItem(activity, rootItem, section, showLessTitle, navFrom)
                    UsageEvents.create(UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_show_less, section, rootItem, null)
                            .submit()
                } else if (id == tuningItemId) {
                    ItemMenuLauncher.openTuningOptions(activity, rootItem, section, navFrom)
                } else if (id == markUnreadItemId) {
                    // The local flag is cleared before the request is sent. Both callbacks only
                    // write to the debug log.
                    rootItem.isRead = false
                    val listener = object : FlapClient.ResultCallback<Map<String, Any>> {
                        override fun onSuccess(result: Map<String, Any>) {
                            val log = DebugLog.main
                            if (log.isEnabled) {
                                Log.i(if (log === DebugLog.main) DebugLog.tag else DebugLog.tag + ": " + log.name,
                                        "successfully mark unread item: " + rootItem.id)
                            }
                        }

                        override fun onError(message: String) {
                            val log = DebugLog.main
                            if (log.isEnabled) {
                                Log.w(if (log === DebugLog.main) DebugLog.tag else DebugLog.tag + ": " + log.name,
                                        "failed to mark unread item: " + rootItem.id)
                            }
                        }
                    }
                    FlipboardManager.instance.flapClient.markUnread(FlipboardManager.instance.user, section.feedId,
                            listOf(rootItem), listener)
                } else {
                    return false
                }
                return true
            }
        })

        tintMenuIcons()

        // Items were just inflated with their resource action modes, so a visible logo needs them
        // pushed into the overflow again.
        if (showLogo) {
            resetMenuActions()
        }
    }

    /**
     * Builds the menu for a plain web page from web_actions. Both handlers read the page's current
     * URL at click time, not at setup time.
     */
    fun setupWebMenu(webDetailView: ArticleView, section: Section?, navFrom: String) {
        menu.clear()
        activity.menuInflater.inflate(R.menu.web_actions, menu)

        // With no section, no ad unit is found, so no debug entry is added here.
        setupAdDebugMenu()

        addMenuListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val id = item.itemId
                if (id == flipItemId) {
                    FlipboardNavigator.flipUrl(activity, webDetailView.currentUrl, section)
                } else if (id == shareLinkItemId) {
                    // Sharing needs a FeedItem, so a bare one holding only the URL is made, and no
                    // section is passed.
                    val item = FeedItem().apply {
                        sourceURL = webDetailView.currentUrl
                    }
                    FlipboardNavigator.shareLink(activity, item, null, navFrom)
                } else {
                    return false
                }
                return true
            }
        })

        tintMenuIcons()
    }

    /**
     * The divider is drawn after the children, so it sits on top of them along the bottom edge.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (dividerEnabled) {
            // With scrollY 0, height 56, paddingBottom 0 and DIVIDER_HEIGHT 1, y is 55, so the
            // strip covers pixel row 55 up to 56.
            val y = (scrollY + height - paddingBottom - DIVIDER_HEIGHT).toFloat()
            // The strip leaves dividerInset pixels clear at each end. For example, with width 1080
            // and inset 1 it spans x 1 to 1079.
            canvas.drawRect(
                    (scrollX + dividerInset).toFloat(),
                    y,
                    (width + scrollX - dividerInset).toFloat(),
                    y + DIVIDER_HEIGHT,
                    dividerPaint
            )
        }
    }

    /**
     * The view is built only on the first call. Later calls just make it visible again, and the
     * section and navFrom they pass are ignored.
     */
    fun addCommunityView(section: Section, navFrom: String) {
        if (communityView == null) {
            communityView = CommunityView(activity, section, navFrom).build()
            // It goes at the end edge in right-to-left layouts and at the start edge otherwise.
            val gravity = if (FlipboardManager.instance.isRtl) Gravity.END else Gravity.START
            val params = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity or Gravity.CENTER_VERTICAL)
            addView(communityView, params)
        }
        communityView?.visibility = View.VISIBLE
    }

    fun hideCommunityView() {
        communityView?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * The debug entry needs the section's ad hints to resolve to an ad unit that has an id, and
     * the debug preference to be on. Without a section it does nothing.
     */
    fun setupAdDebugMenu(section: Section? = null) {
        val adUnit: AdUnit? = section?.meta?.adHints?.let {
            AdUtil.getAdUnit(it)
        }
        adUnit?.unit_id?.let {  adUnitId ->
            if (AppPreferences.sharedPreferences().getBoolean("pref_key_enable_dfp_debug_menu_in_toolbar", false)) {
                // The inflateMenu override tints the added entry as well.
                inflateMenu(R.menu.ad_debug_menu)

                addMenuListener(object : Toolbar.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        if (item.itemId == R.id.menu_item_flush_dfp_cache) {
                            // The ads SDK is initialized before its debug menu is opened for this
                            // ad unit.
                            MobileAds.initialize(activity)
                            MobileAds.openDebugMenu(activity, adUnitId)
                            return true
                        }
                        return false
                    }
                })
            }
        }
    }

    /**
     * mutate gives this drawable its own state, so tinting it does not change other drawables
     * loaded from the same resource. The !! throws if the resource cannot be loaded.
     */
    fun getLikeIcon(service: ConfigService, isLiked: Boolean): Drawable {
        val iconColor = getIconColor(isLiked)
        return ResourcesCompat.getDrawable(resources, Trace.getLikeIconRes(service, isLiked), null)!!.mutate().also {
            it.tint(iconColor)
        }
    }

    /**
     * A like wins over every style. For example, when liked and inverted, the result is brand_red,
     * not white.
     */
    private fun getIconColor(isLiked: Boolean): Int {
        when {
            isLiked -> return context.getColorCompat(R.color.brand_red)
            inverted -> return Color.WHITE
            darkStyle -> return context.getColorCompat(R.color.gray_lighter)
            else -> return Color.BLACK
        }
    }

    /**
     * Returns the added title text view if there is one, then any custom view, then null.
     */
    fun getTitleView() = titleTextView ?: customTitleView

    /**
     * The inflated view is centered and fills the toolbar height, and it replaces any logo or
     * earlier custom view.
     */
    fun setCustomTitleView(resId: Int) {
        val view = LayoutInflater.from(context).inflate(resId, this, false)
        setCustomView(view, centeredLayoutParams)
    }

    /**
     * Turns autosizing off on the title view. Without FLAG_TITLE this does nothing.
     */
    fun resetTitleMargins() {
        titleTextView?.let {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(it, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        }
    }

    /**
     * Throws when FLAG_LOADING was not set, and also after setupBackButton has removed the
     * indicator.
     */
    fun getLoadingIndicator(): FLBusyView = if (hasBusyView()) {
        busyView!!
    } else {
        throw RuntimeException("No FLBusyView in this FLToolbar")
    }

    /**
     * Adds a back button labeled with the section title at the start of the toolbar. The button
     * and the navigation icon both navigate to that section and close this screen.
     */
    fun setupBackButton(section: Section, from: String?, buttonTitle: String?) {
        val layoutRes = if (inverted)
            R.layout.section_inverted_back_button
        else
            R.layout.section_back_button

        val inflater = activity.layoutInflater
        val button = inflater.inflate(layoutRes, this, false) as Button

        with(button) {
            maxLines = 1

            // The text sizes from 11 to 14 dp in 1 dp steps.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 11, 14, 1, TypedValue.COMPLEX_UNIT_DIP)

            // An explicit title is used first, and the section title is the fallback.
            text = buttonTitle ?: section.title
            // Top and bottom padding are cleared and horizontal padding is kept, so the button
            // fits the toolbar height.
            setPadding(paddingLeft, 0, paddingRight, 0)
        }

        // It is added at index 0, so it comes before every other child.
        addView(button, 0, Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))

        val backClickListener = View.OnClickListener {
            val navigator = SectionNavigator.forSection(section)
            // The launch-flag callback is handed to the navigator for the navigation it starts.
            navigator.navigate(context, from, objectSetter = LaunchFlagSetter::applyLaunchFlag)
            activity.overridePendingTransition(R.anim.none, R.anim.slide_in_right)
            activity.finish()
        }

        button.setOnClickListener(backClickListener)
        // The same listener is set on the navigation icon, so both controls behave the same way.
        setNavigationOnClickListener(backClickListener)

        // The loading indicator is removed here, and from then on getLoadingIndicator throws.
        if (hasBusyView()) {
            removeView(busyView)
            busyView = null
        }
    }

    /**
     * The title comes only from the added title view, so it is null without FLAG_TITLE. The
     * subtitle is always null.
     */
    override fun getTitle(): CharSequence? = titleTextView?.text
    override fun getSubtitle(): CharSequence? = null

    /**
     * This does nothing when there is no title view.
     */
    override fun setTitle(title: CharSequence?) {
        titleTextView?.let {
            it.text = title
        }
    }

    override fun setTitle(resId: Int) {
        setTitle(resources.getString(resId))
    }

    /**
     * Subtitle and title appearance calls are ignored, because this toolbar draws its own title
     * view.
     */
    override fun setSubtitle(resId: Int) {}
    override fun setSubtitle(subtitle: CharSequence) {}
    override fun setTitleTextAppearance(context: Context, resId: Int) {}
    override fun setSubtitleTextAppearance(context: Context, resId: Int) {}
    override fun setSubtitleTextColor(color: Int) {}
    /**
     * Any other listener is ignored. Callers must use addMenuListener so that all handlers share
     * the one dispatching listener.
     */
    override fun setOnMenuItemClickListener(listener: Toolbar.OnMenuItemClickListener) {
        if (listener === menuClickListener) {
            super.setOnMenuItemClickListener(listener)
        }
    }

    /**
     * Each inflated menu is tinted to the current style right away.
     */
    override fun inflateMenu(resId: Int) {
        super.inflateMenu(resId)
        tintMenuIcons()
    }

    /**
     * Check whether this Toolbar contains a loading indicator.
     *
     * @return `true` if this Toolbar has FLBusyView child
     */
    private fun hasBusyView() = busyView != null

    /**
     * The flag values are bits of contentFlags, so they can be combined.
     */
    companion object {
        private const val FLAG_TITLE = 1
        private const val FLAG_FOLLOW = 2
        private const val FLAG_LOADING = 4

        /**
         * A single params instance is shared by every custom title view set through
         * setCustomTitleView.
         */
        private val centeredLayoutParams = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)

        /**
         * These ids match the entries in item_actions and web_actions, and the click handlers and
         * observers look items up by them.
         */
        val likeItemId = R.id.menu_item_like
        val commentItemId = R.id.menu_item_comment
        val shareItemId = R.id.menu_item_share
        val shareLinkItemId = R.id.menu_item_share_link
        val flipItemId = R.id.menu_item_flip
        val readerModeItemId = R.id.menu_item_reader_mode
        @JvmField
        val saveItemId = R.id.menu_item_save
        val sourceLinkItemId = R.id.menu_item_view_on_web
        val muteItemId = R.id.menu_item_show_less
        val tuningItemId = R.id.menu_item_tuning
        val markUnreadItemId = R.id.menu_item_mark_unread

        /**
         * Height of the divider in pixels.
         */
        private val DIVIDER_HEIGHT = 1

        /**
         * Runs before the superclass constructor, so it reads the attributes by itself. It checks
         * only the XML inverted flag, not the actionBarInverted theme attribute that
         * readAttributes also checks.
         */
        private fun wrapWithTheme(context: Context, attrs: AttributeSet, defStyleAttr: Int): Context {
            val array = context.obtainStyledAttributes(attrs, R.styleable.FLToolbar, defStyleAttr, 0)

            val inverted = array.getBoolean(R.styleable.FLToolbar_inverted, false)
            val darkStyle = array.getBoolean(R.styleable.FLToolbar_darkStyle, false)

            array.recycle()

            // darkStyle wins over inverted. If neither is set, the overlay named Inverted is used.
            val theme = when {
                darkStyle -> R.style.ToolbarDarkPopupOverlay
                inverted -> R.style.ToolbarPopupOverlay
                else -> R.style.ToolbarPopupOverlayInverted
            }
            return ContextThemeWrapper(context, theme)
        }
    }
}
