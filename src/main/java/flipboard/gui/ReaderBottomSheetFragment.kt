/*
 * Shows a reader-mode article in a bottom sheet dialog that fills the screen and stays expanded,
 * with a toolbar above a WebView. newInstance packs the document, HTML, ids and flags into the
 * fragment's arguments. onCreate reads them back and looks up the section and item through the
 * current user. onCreateDialog then builds the sheet and stores its behavior, which onStart uses
 * to force and keep the expanded state. Every lifecycle callback also pushes a matching event into
 * a subject that lifecycle() exposes.
 */
package flipboard.gui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.trello.rxlifecycle4.android.FragmentEvent
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.model.FeedItem
import flipboard.model.ReaderDocument
import flipboard.service.FlipboardManager
import flipboard.service.Section
import app.util.DarkModeUtils
import app.ui.DisplayUtils
import flipboard.toolbox.lifecycle.LifecycleEventProvider
import flipboard.util.FlipboardNavigator
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

class ReaderBottomSheetFragment : BottomSheetDialogFragment(), LifecycleEventProvider {
    /**
     * Assigned in onCreateDialog through setBottomSheetBehavior; onStart reads it, so it relies on
     * the dialog having been created first.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    private var readerDocument: ReaderDocument? = null
    private var readerHtml: String? = null
    private var launchedFromInside: Boolean = false
    private var partnerId: String? = null
    /**
     * Set only inside onCreate's arguments block, so the fragment must be created with arguments,
     * as newInstance does, or setupToolbar fails reading it.
     */
    private lateinit var item: FeedItem
    private var section: Section? = null

    private fun setBottomSheetBehavior(dialog: BottomSheetDialog) {
        this.bottomSheetBehavior = dialog.behavior
    }

    private fun setupToolbar(bottomSheetView: View) {
        val toolbar: FLToolbar = bottomSheetView.findViewById(R.id.toolbar)
        // The second flag is the inverse of launchedFromInside.
        toolbar.configure(true, !launchedFromInside, partnerId)
        // Item actions and the reader menu are added only when onCreate resolved a section.
        section?.let {
            toolbar.setupItemMenu(it, item, true, false, item, "detail", false)
            toolbar.inflateMenu(R.menu.reader_actions)
        }

        // The close action is forced always-visible with the close icon. Tinting comes after
        // setIcon so that the new icon is tinted too.
        val menuItem = toolbar.menu.findItem(R.id.action_reader_close)
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menuItem.isEnabled = true
        menuItem.setIcon(R.drawable.ic_close)
        toolbar.tintMenuIcons()

        // Every handled action dismisses the dialog first, then navigates if needed; unhandled ids
        // return false so other listeners can take them.
        toolbar.addMenuListener(Toolbar.OnMenuItemClickListener { clickedItem ->
            return@OnMenuItemClickListener when (clickedItem.itemId) {
                R.id.action_reader_close -> {
                    dialog?.dismiss()
                    true
                }
                R.id.action_reader_share -> {
                    dialog?.dismiss()
                    // Prefers the author section link and falls back to the topic link; if both
                    // are null, the title passed is null.
                    val author = item.authorSectionLink ?: item.topicSectionLink
                    FlipboardNavigator.shareItem(activity as FlipboardActivity, null, section, item, "detail", author?.title)
                    true
                }
                R.id.action_reader_comment -> {
                    dialog?.dismiss()
                    FlipboardNavigator.navigateToItemDetail(activity as FlipboardActivity, item, section, "detail")
                    true
                }
                else -> false
            }
        })
    }

    private fun adjustRootHeight(bottomSheetView: View) {
        val root: ConstraintLayout = bottomSheetView.findViewById(R.id.reader_view_root_layout)
        val params = root.layoutParams
        // Sizes the root to the full screen height so the expanded sheet covers the whole screen,
        // not just its content height.
        params.height = DisplayUtils.getScreenHeight()
        root.layoutParams = params
    }

    private fun setupReaderWebView(bottomSheetView: View) {
        val readerWebView: WebView = bottomSheetView.findViewById(R.id.reader_view_preview)

        // Force-dark is applied only where the WebView supports it, and it follows the app's
        // dark-mode state rather than the system default.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            val forceDarkMode = if (DarkModeUtils.isDarkMode(readerWebView.context)) {
                WebSettingsCompat.FORCE_DARK_ON
            } else {
                WebSettingsCompat.FORCE_DARK_OFF
            }
            WebSettingsCompat.setForceDark(readerWebView.settings, forceDarkMode)
        }

        readerWebView.webChromeClient = ProgressWebChromeClient()

        readerWebView.settings.javaScriptEnabled = true

        val readerWebViewClient = ReaderWebViewClient(bottomSheetView.context)
        readerWebView.webViewClient = readerWebViewClient
        // The client gets the document only when one was passed; it is built from the view's
        // context either way.
        readerDocument?.let {
            readerWebViewClient.setReaderDocument(it)
        }
        // Loads the HTML string directly as UTF-8 text/html with empty base and history URLs;
        // readerHtml comes straight from the arguments.
        readerWebView.loadDataWithBaseURL("", readerHtml, "text/html", "UTF-8", "")
    }


    /**
     * A BehaviorSubject replays the latest event to each new subscriber; hide() keeps callers from
     * casting it back and emitting events.
     */
    private val lifecycleSubject: BehaviorSubject<FragmentEvent> = BehaviorSubject.create()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
        arguments?.let {
            launchedFromInside = it.getBoolean(ARGUMENT_LAUNCHED_FROM_INSIDE_FLIPBOARD, launchedFromInside)
            partnerId = it.getString(ARGUMENT_PARTNER_ID, partnerId)
            readerDocument = it.getParcelable<ReaderDocument>(ARGUMENT_READER_DOCUMENT)
            readerHtml = it.getString(ARGUMENT_READER_HTML)
            // If no section matches the id, section stays null and the item falls back to a new
            // empty FeedItem.
            section = FlipboardManager.instance.user.findSectionById(it.getString(ARGUMENT_SECTION_ID) ?: "")
            item = section?.findItem(it.getString(ARGUMENT_ITEM_ID)) ?: FeedItem()
        }
    }

    override fun onDestroy() {
        // Teardown events are emitted before the super call and setup events after it, so
        // subscribers see teardown while the fragment is still intact.
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }

    override fun lifecycle(): Observable<FragmentEvent> {
        return lifecycleSubject.hide()
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
        // Opens straight to expanded; the callback below then undoes any drag or half-expanded
        // state.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Keep the sheet fully expanded instead of letting it be dragged or settle half-way
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING, BottomSheetBehavior.STATE_HALF_EXPANDED -> bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        })
    }

    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because the BottomSheetDialogFragment superclass creates a
        // BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val bottomSheetView = View.inflate(context, R.layout.fragment_reader_bottom_sheet, null)
        dialog.setContentView(bottomSheetView)

        // Order matters: the root only has layout params once setContentView adds it to the
        // dialog, and the toolbar and WebView are looked up in the same inflated view.
        adjustRootHeight(bottomSheetView)
        setBottomSheetBehavior(dialog)
        setupToolbar(bottomSheetView)
        setupReaderWebView(bottomSheetView)

        // Back is handled on release: the host activity is finished and the up event consumed, so
        // the dialog does not cancel itself on that release; other keys, and the press itself,
        // return false.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    activity?.finish()
                    return@OnKeyListener true
                }
            }
            false
        })

        return dialog
    }

    companion object {

        const val ARGUMENT_READER_DOCUMENT = "reader_document"
        const val ARGUMENT_READER_HTML = "reader_html"
        const val ARGUMENT_LAUNCHED_FROM_INSIDE_FLIPBOARD = "argument_launched_from_inside_flipboard"
        const val ARGUMENT_PARTNER_ID = "argument_partner_id"
        const val ARGUMENT_ITEM_ID = "argument_item_id"
        const val ARGUMENT_SECTION_ID = "argument_section_id"

        /**
         * JvmStatic lets Java callers use ReaderBottomSheetFragment.newInstance without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(
                readerDocument: ReaderDocument,
                readerHtmlFile: String,
                itemId: String,
                sectionId: String,
                launchedFromInsideFlipboard: Boolean,
                partnerId: String?
        ): ReaderBottomSheetFragment {
            val fragment = ReaderBottomSheetFragment()
            val args = Bundle()
            args.putParcelable(ARGUMENT_READER_DOCUMENT, readerDocument)
            args.putString(ARGUMENT_READER_HTML, readerHtmlFile)
            args.putBoolean(ARGUMENT_LAUNCHED_FROM_INSIDE_FLIPBOARD, launchedFromInsideFlipboard)
            args.putString(ARGUMENT_PARTNER_ID, partnerId)
            args.putString(ARGUMENT_ITEM_ID, itemId)
            args.putString(ARGUMENT_SECTION_ID, sectionId)
            // Keeping the values in arguments rather than fields means they survive the fragment
            // being recreated, and onCreate reads them back each time.
            fragment.arguments = args
            return fragment
        }
    }
}
