/*
 * Tests the item toolbar: which menu entries an item gets, the like icon tracking the current
 * item, listener order, and what each menu action, the logo, back button, follow button, divider,
 * ad debug menu and community view do. bar builds a YouTubePlayerActivity on the front section and
 * returns its toolbar, so actions run against a real host and the test server. flagged builds a
 * second toolbar from attributes, for the content views those attributes enable.
 */
package flipboard.gui.actionbar

import android.content.Intent
import android.graphics.*
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.MobileAds
import flipboard.AppTest
import flipboard.activities.YouTubePlayerActivity
import flipboard.app.R
import flipboard.gui.FollowButton
import flipboard.gui.item.ArticleView
import flipboard.service.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FLToolbarTest : AppTest() {
  /**
   * Alias for the companion object that holds the menu item ids.
   */
  val T = FLToolbar
  lateinit var a: YouTubePlayerActivity
  val front get() = sec("section/front")
  fun sec(id: String) = FlipboardManager.instance.user.findSectionById(id)!!

  fun bar(item: String = "front-7"): FLToolbar {
    a = buildActivity(YouTubePlayerActivity::class.java, Intent().putExtra("sid", "section/front").putExtra("extra_current_item", item)).setup().get()
    return a.toolbar
  }
  /**
   * bar runs first only to create the host activity a; its toolbar is not used.
   */
  fun flagged(f: String) = bar().let { FLToolbar(a, buildAttributeSet().addAttribute(R.attr.contentFlags, f)
      .addAttribute(R.attr.dividerEnabled, "true").addAttribute(R.attr.dividerColor, "#ffffff").build()) }
  val FLToolbar.kids get() = (0 until childCount).map { getChildAt(it) }
  fun FLToolbar.tap(id: Int) { menu.performIdentifierAction(id, 0); settle() }
  fun FLToolbar.ids() = (0 until menu.size()).map { menu.getItem(it).itemId }
  fun started() = shadowOf(a).nextStartedActivity
  fun shared() = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
  fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
  /**
   * Picks entry i in the latest alert dialog and settles so the chosen action completes.
   */
  fun pick(i: Int) { dialog().listView.performItemClick(null, i, 0); settle() }
  fun flipped() = server.section("magazine/weekend")["items"].asJsonArray[0].toString()

  @Test fun menuRules() {
    val read = bar().ids()
    // Mark unread is the only entry that front-7 has and front-1 lacks.
    assertEquals(listOf(T.markUnreadItemId), read - bar("front-1").ids())
    val t = bar("front-1"); val i = front.findItem("front-1")!!.apply { canShareLink = false; canReply = false }
    t.setupItemMenu(front, i, true, true, i, "detail", false)
    // With share link and reply turned off on the item, exactly these four entries remain, in this
    // order.
    assertEquals(listOf(T.shareItemId, T.readerModeItemId, T.saveItemId, T.sourceLinkItemId), t.ids())
  }

  @Test fun likeIconFollowsCurrentItemOnly() {
    val t = bar(); val old = front.findItem("front-7")!!; val i = front.findItem("front-1")!!; t.configure(true, false, null)
    t.setupItemMenu(front, old, true, true, old, "detail", false)
    t.setupItemMenu(front, i, true, true, i, "detail", false)
    old.setLiked(true)
    assertEquals(R.drawable.ic_like, shadowOf(t.menu.findItem(T.likeItemId).icon).createdFromResId)
    i.setLiked(true)
    // Only the item from the latest setupItemMenu drives the icon: liking the earlier item leaves
    // it unliked.
    assertEquals(R.drawable.ic_liked, shadowOf(t.menu.findItem(T.likeItemId).icon).createdFromResId)
  }

  @Test fun newestListenerFirst() {
    val t = bar(); val asked = ArrayList<Int>()
    t.addMenuListener { asked.add(1); false }
    t.addMenuListener { asked.add(2); it.itemId == T.shareItemId }
    t.tap(T.shareItemId)
    assertNull(started())
    t.tap(T.shareLinkItemId)
    // Listeners run newest first until one returns true. Share stops at listener 2 and starts
    // nothing, while share link passes both and reaches the built-in handler, giving 2, 2, 1.
    assertEquals(listOf(2, 2, 1), asked)
    assertNotNull(started())
  }

  @Test fun shareShareLinkViewOnWeb() {
    val t = bar(); t.tap(T.shareItemId)
    assertTrue(shared().contains("Library Extends"))
    t.tap(T.shareLinkItemId)
    // Share link and view on web both use the item's page URL.
    assertTrue(shared().endsWith("/pages/front-7"))
    t.tap(T.sourceLinkItemId)
    assertTrue(started().dataString!!.endsWith("/pages/front-7"))
  }

  @Test fun commentsFromServer() {
    bar("front-1").tap(T.commentItemId)
    assertTrue(ArrayList<View>().also { a.window.decorView.findViewsWithText(it, "We walked there", 1) }.size == 1)
  }

  @Test fun flip() {
    bar().tap(T.flipItemId); pick(0)
    assertTrue("/pages/front-7" in flipped())
  }

  @Test fun readerMode() {
    bar(); val i = front.findItem("front-7")!!
    val v = ArticleView(a, i, null); val t = v.findViewById<FLToolbar>(R.id.ji)
    t.setupItemMenu(front, i, true, true, i, "detail", true); t.enableReaderModeItem()
    t.tap(T.readerModeItemId)
    assertTrue(shadowOf(v.webView).lastLoadDataWithBaseURL.data.contains("<h1>Library"))
    assertTrue(server.usageEvents().last().toString().contains("reader_mode"))
  }

  @Test fun save() {
    bar().tap(T.saveItemId)
    assertTrue(server.section("section/saved").toString().contains("front-7"))
  }

  @Test fun showLessAndTuning() {
    val t = bar(); t.tap(T.muteItemId)
    // Confirming mute sends item feedback for front-7, and tuning then offers it one choice. For
    // front-1, the second choice sends source feedback.
    dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); settle()
    t.tap(T.tuningItemId)
    assertEquals(1, dialog().listView.adapter.count)
    bar("front-1").tap(T.tuningItemId); pick(1)
    assertEquals(listOf("front-7 item", "front-1 source"), server.feedback().map { it["itemId"].asString + " " + it["reason"].asString })
  }

  @Test fun webMenu() {
    val t = bar(); val url = server.url() + "/pages/web"
    val v = ArticleView(a, null); v.loadUrl(url, true)
    // With a web page set up instead of an item, share link and flip use the page URL.
    t.setupWebMenu(v, front, "detail")
    t.tap(T.shareLinkItemId)
    assertEquals(url, shared())
    t.tap(T.flipItemId); pick(0)
    assertTrue(url in flipped())
  }

  @Test fun searchSettingsAndHome() {
    val t = bar()
    for (id in listOf(R.id.menu_search, R.id.menu_settings, android.R.id.home)) t.addMenuItem(id, "x")
    t.tap(R.id.menu_search)
    assertEquals(Intent.ACTION_WEB_SEARCH, started().action)
    t.tap(R.id.menu_settings)
    assertEquals("flipboard.preference.FLPreferenceActivity", started().component!!.className)
    t.tap(android.R.id.home)
    assertTrue(a.isFinishing)
  }

  @Test fun logo() {
    val t = bar(); t.configure(true, true, "p1")
    t.getTitleView()!!.performClick()
    assertEquals("p1", started().getStringExtra("usage_partner_id"))
    // Once isBriefingPlus is set, the same click finishes the host instead.
    FlipboardManager.instance.isBriefingPlus = true
    t.getTitleView()!!.performClick()
    assertTrue(a.isFinishing)
  }

  @Test fun backButton() {
    val t = flagged("loading")
    // The back button shows the section title and opens that section before finishing the host.
    t.setupBackButton(front, "detail", null)
    (t.getChildAt(0) as Button).apply { assertEquals("Front Page", text) }.performClick()
    assertEquals("section/front", started().getStringExtra("sectionId"))
    assertTrue(a.isFinishing)
    assertThrows(RuntimeException::class.java) { t.getLoadingIndicator() }
  }

  @Test fun contentViewsAndDivider() {
    val t = flagged("title|follow|loading"); t.title = "T"
    assertEquals("T", (t.getTitleView() as TextView).text)
    assertEquals(View.GONE, t.getLoadingIndicator().visibility)
    t.setFollowSection(Section("topic/gardening", "G", "flipboard", null, "topic/gardening", false), "detail")
    // Clicking the follow button adds the topic to the server's sections.
    t.kids.first { it is FollowButton }.performClick(); settle()
    assertTrue(server.userState()["sections"].toString().contains("topic/gardening"))
    val bmp = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)
    t.layout(0, 0, 100, 50); t.draw(Canvas(bmp))
    assertEquals(a.getColor(R.color.gray_light), bmp.getPixel(50, 49))
  }

  @Test fun adDebugMenu() {
    val t = bar()
    t.setupAdDebugMenu(front)
    AppPreferences.sharedPreferences().edit().putBoolean(AppPreferences.KEY_ENABLE_DFP_DEBUG_MENU, true).commit()
    t.setupAdDebugMenu(sec("section/video"))
    // The flush entry appears only once the preference is on, and not for the video section; for
    // front, it flushes front's ad unit id.
    assertNull(t.menu.findItem(R.id.menu_item_flush_dfp_cache))
    t.setupAdDebugMenu(front); t.tap(R.id.menu_item_flush_dfp_cache)
    assertEquals("/1001/front", MobileAds.getLastDebugMenuAdUnitId())
  }

  @Test fun communityViewAndCustomTitle() {
    val t = bar(); val logo = t.getTitleView()!!
    t.setCustomTitleView(R.layout.toolbar_logo)
    // Setting a custom title view detaches the previous logo.
    assertNull(logo.parent)
    repeat(2) { t.addCommunityView(front, "detail"); t.hideCommunityView() }
    t.addCommunityView(front, "detail")
    // Two add-and-hide rounds followed by a final add must leave one visible community view, not
    // stacked copies.
    assertEquals(listOf(View.VISIBLE), t.kids.filter { (it as? TextView)?.text?.contains("Front Page") == true }.map { it.visibility })
  }
}
