package flipboard.gui.actionbar

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.google.android.gms.ads.MobileAds
import flipboard.AppTest
import flipboard.activities.YouTubePlayerActivity
import flipboard.app.R
import flipboard.gui.FollowButton
import flipboard.gui.actionbar.FLToolbar.Companion.flipItemId
import flipboard.gui.actionbar.FLToolbar.Companion.shareLinkItemId
import flipboard.gui.item.ArticleView
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.service.Section
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FLToolbarTest : AppTest() {
    private lateinit var a: YouTubePlayerActivity
    private val front get() = FlipboardManager.instance.user.findSectionById("section/front")!!

    private fun bar(item: String = "front-7"): FLToolbar {
        a = Robolectric.buildActivity(YouTubePlayerActivity::class.java, Intent().putExtra("sid", "section/front").putExtra("extra_current_item", item)).setup().get()
        return a.toolbar
    }
    private fun flagged(flags: String) = FLToolbar(bar(), Robolectric.buildAttributeSet().addAttribute(R.attr.contentFlags, flags)
            .addAttribute(R.attr.dividerEnabled, "true").addAttribute(R.attr.dividerColor, "#ffffff").build())
    private fun FLToolbar.tap(id: Int) { menu.performIdentifierAction(id, 0); settle() }
    private fun FLToolbar.ids() = (0 until menu.size()).map { menu.getItem(it).itemId }
    private fun started() = shadowOf(a).nextStartedActivity
    private fun shared() = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun pick(which: Int) { dialog().listView.performItemClick(null, which, 0); settle() }
    private fun flipped() = server.section("magazine/weekend")["items"].asJsonArray[0].asJsonObject["sourceURL"].asString

    @Test fun menuKeepsWhatItemAndUserAllow() {
        val read = bar().ids()
        assertEquals(listOf(FLToolbar.markUnreadItemId), read - bar("front-1").ids())
        assertFalse(FLToolbar.likeItemId in read)
        val t = bar("front-1"); val item = front.findItem("front-1")!!.apply { canShareLink = false; canReply = false }
        t.setupItemMenu(front, item, true, true, item, "detail", false)
        assertEquals(listOf(FLToolbar.shareItemId, R.id.menu_item_reader_mode, FLToolbar.saveItemId, FLToolbar.sourceLinkItemId), t.ids())
    }

    @Test fun newestListenerIsAskedFirst() {
        val t = bar(); val asked = ArrayList<Int>()
        t.addMenuListener { asked.add(1); false }
        t.addMenuListener { asked.add(2); it.itemId == FLToolbar.shareItemId }
        t.tap(FLToolbar.shareItemId)
        assertNull(started())
        t.tap(shareLinkItemId)
        assertEquals(listOf(2, 2, 1), asked)
        assertNotNull(started())
    }

    @Test fun shareOpensChooserForItem() {
        bar().tap(FLToolbar.shareItemId)
        assertTrue(shared().contains("Library Extends Evening Hours"))
    }

    @Test fun shareLinkGoesThroughMessengerOnlyWhenFound() {
        val t = bar(); t.tap(shareLinkItemId)
        assertTrue(shared().endsWith("/pages/front-7"))
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setPackage("com.facebook.orca").setType("text/plain"),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.facebook.orca"; name = "M" } })
        t.tap(shareLinkItemId)
        assertEquals("com.facebook.orca", started().`package`)
    }

    @Test fun commentPushesCommentsFromServer() {
        bar("front-1").tap(FLToolbar.commentItemId)
        assertEquals(1, a.supportFragmentManager.backStackEntryCount)
        assertNotNull(shadowOf(a).contentView.rootView.findViewWithText("We walked there last night. Worth it."))
    }

    @Test fun flipPutsItemIntoPickedMagazine() {
        bar().tap(flipItemId); pick(0)
        assertTrue(flipped().endsWith("/pages/front-7"))
    }

    @Test fun readerModeTogglesArticleAndLogs() {
        bar(); val item = front.findItem("front-7")!!
        val t = ArticleView(a, item, null).findViewById<FLToolbar>(R.id.ji)
        t.setupItemMenu(front, item, true, true, item, "detail", true); t.enableReaderModeItem()
        t.tap(R.id.menu_item_reader_mode)
        assertTrue(shadowOf((t.parent as View).findViewById<android.webkit.WebView>(R.id.article_web_view)).lastLoadedData.data.contains("<h1>Library"))
        assertTrue(server.usageEvents().last().toString().contains("reader_mode"))
    }

    @Test fun saveStoresItemOnServer() {
        bar().tap(FLToolbar.saveItemId)
        assertTrue(server.section("section/saved").toString().contains("front-7"))
    }

    @Test fun viewOnWebOpensUrl() {
        bar().tap(FLToolbar.sourceLinkItemId)
        assertTrue(started().dataString!!.endsWith("/pages/front-7"))
    }

    @Test fun showLessAndTuningSendFeedback() {
        val t = bar(); t.tap(FLToolbar.muteItemId)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); settle()
        t.tap(FLToolbar.tuningItemId); pick(1)
        assertEquals(listOf("item", "source"), server.feedback().filter { it["itemId"].asString == "front-7" }.map { it["reason"].asString })
    }

    @Test fun webMenuFlipsAndSharesCurrentUrl() {
        val t = bar(); val url = server.url() + "/pages/web"
        val v = ArticleView(a, null); v.loadUrl(url, true)
        t.setupWebMenu(v, front, "detail")
        t.tap(shareLinkItemId)
        assertEquals(url, shared())
        t.tap(flipItemId); pick(0)
        assertEquals(url, flipped())
    }

    @Test fun menuNavigatesSearchSettingsAndBack() {
        val t = bar()
        for (id in listOf(R.id.menu_search, R.id.menu_settings, android.R.id.home)) t.addMenuItem(id, "x")
        t.tap(R.id.menu_search)
        assertEquals(Intent.ACTION_WEB_SEARCH, started().action)
        t.tap(R.id.menu_settings)
        assertEquals("flipboard.preference.FLPreferenceActivity", started().component!!.className)
        t.tap(android.R.id.home)
        assertTrue(a.isFinishing)
    }

    @Test fun logoOpensMainOrClosesInBriefingPlus() {
        val t = bar(); t.configure(true, true, "p1")
        t.getTitleView()!!.performClick()
        assertEquals("p1", started().getStringExtra("usage_partner_id"))
        FlipboardManager.instance.isBriefingPlus = true
        t.getTitleView()!!.performClick()
        assertTrue(a.isFinishing)
    }

    @Test fun backButtonOpensSectionAndTakesBusyViewsPlace() {
        val t = flagged("loading")
        t.setupBackButton(front, "detail", null)
        (t.getChildAt(0) as Button).apply { assertEquals("Front Page", text) }.performClick()
        assertEquals("section/front", started().getStringExtra("sectionId"))
        assertTrue(a.isFinishing)
        assertThrows(RuntimeException::class.java) { t.getLoadingIndicator() }
    }

    @Test fun contentFlagsAddTitleFollowLoadingAndDivider() {
        val t = flagged("title|follow|loading"); t.title = "T"
        assertEquals("T", (t.getTitleView() as TextView).text)
        assertEquals(View.GONE, t.getLoadingIndicator().visibility)
        t.setFollowSection(Section("topic/gardening", "Gardening", "flipboard", null, "topic/gardening", false), "detail")
        t.children.first { it is FollowButton }.performClick(); settle()
        assertTrue(server.userState()["sections"].toString().contains("topic/gardening"))
        val bmp = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)
        t.layout(0, 0, 100, 50); t.draw(Canvas(bmp))
        assertEquals(a.getColor(R.color.gray_light), bmp.getPixel(50, 49))
    }

    @Test fun adDebugMenuNeedsAdUnitAndPreference() {
        val t = bar()
        t.setupAdDebugMenu(front)
        AppPreferences.sharedPreferences().edit().putBoolean(AppPreferences.KEY_ENABLE_DFP_DEBUG_MENU, true).commit()
        t.setupAdDebugMenu(FlipboardManager.instance.user.findSectionById("section/video"))
        assertNull(t.menu.findItem(R.id.menu_item_flush_dfp_cache))
        t.setupAdDebugMenu(front); t.tap(R.id.menu_item_flush_dfp_cache)
        assertEquals("/1001/front", MobileAds.getLastDebugMenuAdUnitId())
    }

    @Test fun communityViewOnceAndCustomTitleReplacesLogo() {
        val t = bar(); val logo = t.getTitleView()!!
        t.setCustomTitleView(R.layout.toolbar_logo)
        assertNull(logo.parent)
        repeat(2) { t.addCommunityView(front, "detail"); t.hideCommunityView() }
        t.addCommunityView(front, "detail")
        assertEquals(listOf(View.VISIBLE), t.children.filter { (it as? TextView)?.text?.contains("Front Page") == true }.map { it.visibility }.toList())
    }
}
