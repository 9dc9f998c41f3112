/*
 * Tests the reader bottom sheet: it opens fully expanded with the given HTML and returns to
 * expanded if set half expanded. Its toolbar closes the sheet, shares, handles back, opens
 * comments and marks the item unread. show builds a fresh host and fragment and subscribes to the
 * fragment's lifecycle before showing it, so the observer sees every event from ATTACH on.
 */
package flipboard.gui

import android.content.Intent
import android.view.KeyEvent
import com.google.android.material.bottomsheet.BottomSheetBehavior.*
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.trello.rxlifecycle4.android.FragmentEvent
import com.trello.rxlifecycle4.android.FragmentEvent.*
import flipboard.AppTest
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.model.ReaderDocument
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.observers.TestObserver
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ReaderBottomSheetFragmentTest : AppTest() {
  lateinit var a: FlipboardActivity
  lateinit var f: ReaderBottomSheetFragment
  lateinit var events: TestObserver<FragmentEvent>
  /**
   * Read on each access, since every show makes a new dialog.
   */
  val bar get() = f.dialog!!.findViewById<FLToolbar>(R.id.toolbar)

  fun show(item: String = "front-1") {
    a = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
    f = ReaderBottomSheetFragment.newInstance(ReaderDocument("u", "t", "a"), "<p>r</p>", item, "section/front", true, null)
    events = f.lifecycle().test()
    f.show(a.supportFragmentManager, "r"); settle()
  }
  fun tap(id: Int) { bar.menu.performIdentifierAction(id, 0); settle() }
  fun item(id: String) = FlipboardManager.instance.user.findSectionById("section/front")!!.findItem(id)!!
  /**
   * Returns the item as stored in the server's copy of the section, and fails if it is missing.
   */
  fun onServer(id: String) = server.section("section/front")["items"].asJsonArray.map { it.asJsonObject }.first { it["id"].asString == id }
  fun started() = shadowOf(a).nextStartedActivity

  @Test fun expandedWithReaderHtml() {
    show()
    val b = (f.dialog as BottomSheetDialog).behavior
    assertEquals(STATE_EXPANDED, b.state)
    b.state = STATE_HALF_EXPANDED; settle()
    assertEquals(STATE_EXPANDED, b.state)
    assertEquals("<p>r</p>", shadowOf(f.dialog!!.findViewById<android.webkit.WebView>(R.id.reader_view_preview)).lastLoadDataWithBaseURL.data)
  }

  @Test fun closeAndLifecycle() {
    show(); tap(R.id.action_reader_close)
    assertNull(f.dialog)
    // Closing dismisses and removes the fragment: the dialog is gone, and the events run exactly
    // in the listed order.
    events.assertValues(ATTACH, CREATE, START, STOP, DESTROY_VIEW, DESTROY, DETACH)
  }

  @Test fun shareCommentBack() {
    show(); tap(R.id.action_reader_share)
    assertTrue(started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(" - Maple Finch"))
    // A second show makes a new host. Back on the sheet finishes that host, and comment still
    // starts a comments screen for front-1.
    show(); f.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    assertTrue(a.isFinishing)
    tap(R.id.action_reader_comment)
    assertEquals("front-1", started().getStringExtra("extra_current_item"))
  }

  @Test fun markUnread() {
    show("front-7"); tap(FLToolbar.markUnreadItemId)
    assertFalse(item("front-7").isRead)
    // Mark unread must change both the local item and the server copy.
    assertFalse(onServer("front-7")["isRead"].asBoolean)
  }
}
