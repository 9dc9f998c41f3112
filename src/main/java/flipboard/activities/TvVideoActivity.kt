/*
 * Plays one video at a time in a screen that switches between a portrait layout with a related
 * feed below and a fullscreen layout. The intent extras give the video URL, the sections and the
 * feed item; readIntentExtras resolves them, and startPlayback loads the video into VideoComponent
 * and may request a pre-roll ad first. TvPlayerControlView calls back into mediaPlayerController
 * for next, previous, fullscreen and position queries, while playerListener turns player events
 * into usage logs. isAdPending is shared by startPlayback, clearAdPlayer and onResume, and it
 * keeps playback from starting until the ad request resolves. onNewIntent logs the previous item,
 * resets the per-video state and reruns the same load path in this instance.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import app.res.R
import app.usage.UsageLogger
import app.ui.DisplayUtils
import core.util.ColorUtil
import core.util.rx.SimpleObserver
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import flipboard.gui.FLBusyView
import flipboard.gui.TvPlayerControlView
import flipboard.gui.VideoComponent
import flipboard.gui.bindView
import flipboard.gui.section.SectionEvents
import flipboard.gui.section.SectionTimeEvent
import flipboard.model.FeedItem
import flipboard.service.AdManager
import flipboard.service.FeedItemUtils
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.DebugLog
import flipboard.util.UsageTracker
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

class TvVideoActivity : FlipboardActivity() {
	private val log = DebugLog.create("tv_video_activity")

	private lateinit var videoUrl: String
	private var originSection: Section? = null
	private var moreVideosSection: Section? = null
	private var currentSection: Section? = null
	private var feedItem: FeedItem? = null
	private lateinit var navFrom: String

	private lateinit var videoComponent: VideoComponent
	private val loadingView: FLBusyView by bindView(R.id.video_busy)
	private val playerView: PlayerView by bindView(R.id.playerView)
	private val playerControlView: TvPlayerControlView by bindView(R.id.playerControlView)
	private val titleViewFullscreen: TextView by bindView(R.id.titleTextViewFullscreen)
	private val backButton: View by bindView(R.id.backImageView)

	private val backTitleGroup: Group by bindView(R.id.backTitleGroup)
	private val feedContainer: ViewGroup by bindView(R.id.feedContainer)

	/**
	 * Last progress value seen by onProgressChanged. Reports that repeat this value are dropped,
	 * and a value of exactly 100f marks the end of the video.
	 */
	private var playbackProgress = 0f
	/**
	 * Set when progress hits 100 and cleared when playback resumes or a new intent arrives. While
	 * it is true, getCurrentPosition reports the full duration.
	 */
	private var isVideoPaused = false

	/**
	 * Set when the code forces a sensor orientation. The orientation listener clears a lock once
	 * the device is physically held in that orientation, and while one lock is set, reaching the
	 * other orientation does nothing.
	 */
	private var isPortraitLocked = false
	private var isLandscapeLocked = false
	private var lastOrientation = Configuration.ORIENTATION_UNDEFINED
	/**
	 * Only changes the layout for portrait videos (see shouldUseFullscreen). It is cleared by
	 * exitFullscreen and by every orientation change.
	 */
	private var isManualFullscreen = false

	/**
	 * Five slots handed to logProgress to fill. onPlayTimeReported only checks whether any slot is
	 * true, and a fresh array replaces this one for each new intent.
	 */
	private var sentProgressMarks = BooleanArray(5)
	private var startMethod: String? = null
	/**
	 * Becomes true once the user asks for next or previous, and is reset per intent. It is
	 * reported with the play-time log.
	 */
	private var isPlaybackStarted = false

	/**
	 * True from the pre-roll request until clearAdPlayer runs. While it is true, onResume does not
	 * start playback.
	 */
	private var isAdPending = false
	private var adPlayer: ImaAdsLoader? = null

	private var relatedFeedView: SectionFeedView? = null
	// enabled in onCreate, disabled in onDestroy
	private var orientationListener: OrientationEventListener? = null

	private val playerListener = object : VideoComponent.VideoListener {
		override fun onPlayerReady() {
		}

		override fun onProgressChanged(progress: Float, playTimeMs: Long) {
			// Because of this inequality check, a duplicate report of the same percentage logs
			// nothing.
			if (playbackProgress != progress) {
				playbackProgress = progress
				if (progress == 100f) {
					isVideoPaused = true
					playerControlView.showControls()
				}
				feedItem?.let { item ->
					UsageLogger.VideoUsage.logProgress(item, originSection, progress.toInt(), sentProgressMarks, navFrom)
				}
			}
		}

		override fun onPlayTimeReported(totalPlayTimeMs: Long, closedCaptionsTotalMs: Int) {
			if (log.isEnabled()) {
				Log.d(if (log == DebugLog.main) DebugLog.tag else DebugLog.tag + ": " + log.name, "Video total play time " + totalPlayTimeMs + " ms")
			}
			val item = feedItem
			if (item != null) {
				UsageLogger.VideoUsage.logPlayTime(
					item,
					originSection,
					totalPlayTimeMs,
					sentProgressMarks.contains(true),
					closedCaptionsTotalMs,
					startMethod,
					isPlaybackStarted,
					videoComponent.getPlayerState(),
					navFrom
				)
			}
		}

		override fun onPlayingChanged(isPlaying: Boolean) {
			if (isPlaying) {
				isVideoPaused = false
				playerControlView.onPlaybackStarted()
				// Keeps the screen on only while the video is actually playing.
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
			}
		}

		override fun onAdEvent(event: AdEvent, isPreRoll: Boolean) {
			AdManager.logAdEvent(event, isPreRoll)
		}
	}

	private val mediaPlayerController = object : TvPlayerControlView.ControlListener {
		override fun playNext(method: UsageEvent.PlaybackStartMethodData) {
			// isPlaybackStarted is set before the next item is looked up, so it stays true even
			// when the section has no next video.
			currentSection?.let { section ->
				feedItem?.let { item ->
					isPlaybackStarted = true
					section.getNextItem(item, "video")?.let { videoItem ->
						UsageTracker.playVideo(
							this@TvVideoActivity, originSection?.getSectionId(), moreVideosSection?.getSectionId(),
							videoItem.idString, videoItem,
							"media_player", true, true,
							method.name
						)
					}
				}
			}
		}

		override fun playPrevious(method: UsageEvent.PlaybackStartMethodData) {
			val item = feedItem
			val section = currentSection
			if (item != null && section != null) {
				isPlaybackStarted = true
				section.getPreviousItem(item, "video")?.let { videoItem ->
					UsageTracker.playVideo(
						this@TvVideoActivity, originSection?.getSectionId(), moreVideosSection?.getSectionId(),
						videoItem.idString, videoItem,
						"media_player", true, true,
						method.name
					)
				}
			}
		}

		override fun isVideo(): Boolean {
			return feedItem != null && currentSection != null && feedItem!!.isVideo
		}

		override fun hasNext(): Boolean {
			val item = feedItem
			val section = currentSection
			// Requires the next item to have a videoUrl, while playNext does not check it, so the
			// control should rely on this check before offering next.
			return item != null && section != null && section.getNextItem(item, "video")?.videoUrl != null
		}

		override fun exitFullscreen() {
			isManualFullscreen = false
			// In portrait, a landscape video already uses the non-fullscreen layout, so only a
			// portrait video needs the constraints reapplied. In landscape, the code forces sensor
			// portrait and sets the portrait lock so the orientation listener does not revert to
			// user rotation before the device is turned.
			if (isPortraitRotation()) {
				if (isPortraitVideo()) {
					applyConstraintSet()
				}
			} else {
				isPortraitLocked = true
				isLandscapeLocked = false
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
			}
		}

		override fun enterFullscreen() {
			isManualFullscreen = true
			// A portrait video goes fullscreen inside portrait, rotating first if needed. A
			// landscape video is forced to sensor landscape, where shouldUseFullscreen is always
			// true.
			if (isPortraitVideo()) {
				if (isPortraitRotation()) {
					applyConstraintSet()
				} else {
					isPortraitLocked = true
					isLandscapeLocked = false
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
				}
			} else {
				isPortraitLocked = false
				isLandscapeLocked = true
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
			}
		}

		// After the end is reached, reports the duration so the controls show the position at the
		// end.
		override fun getCurrentPosition() = if (isVideoPaused) {
			videoComponent.getDuration()
		} else {
			videoComponent.getCurrentPosition()
		}

		override fun getDuration() = videoComponent.getDuration()

		override fun getNextItem(): FeedItem? {
			return if (feedItem == null || currentSection == null) {
				null
			} else {
				currentSection!!.getNextItem(feedItem!!, "video")
			}
		}

		override fun hasPrevious(): Boolean {
			return if (feedItem == null || currentSection == null) {
				false
			} else {
				currentSection!!.getPreviousItem(feedItem!!, "video")?.videoUrl != null
			}
		}

		override fun isFullscreen(): Boolean {
			return shouldUseFullscreen()
		}
	}

	override fun getPageName(): String? {
		return "video"
	}

	/**
	 * Lets the system follow the user's rotation setting. The orientation listener ignores every
	 * event while this value is requested.
	 */
	override fun applyOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
	}

	/**
	 * The video URL and nav-from extras are required, and the !! throws if either is absent.
	 * Section IDs resolve against the current user, and a missing ID leaves that section null. The
	 * item is looked up in moreVideosSection first, then in originSection, so an item that appears
	 * only in the origin section is still found.
	 */
	private fun readIntentExtras(intent: Intent) {
		videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL)!!
		originSection = intent.getStringExtra(EXTRA_ORIGIN_SECTION_ID)?.let { FlipboardManager.getInstance().getUser().findSectionById(it) }
		moreVideosSection = intent.getStringExtra(EXTRA_MORE_VIDEOS_SECTION_ID)?.let { FlipboardManager.getInstance().getUser().findSectionById(it) }
		currentSection = moreVideosSection ?: originSection
		val feedItemId = intent.getStringExtra(EXTRA_FEED_ITEM_ID)
		var item = moreVideosSection?.findItem(feedItemId)
		if (item == null) {
			item = originSection?.findItem(feedItemId)
		}
		feedItem = FeedItemUtils.unwrap(item)
		navFrom = intent.getStringExtra(EXTRA_NAV_FROM)!!
		startMethod = intent.getStringExtra(EXTRA_START_METHOD)

		// The item-displayed log and the fullscreen title are only set when an item was resolved.
		feedItem?.let { feedItem ->
			UsageLogger.logItemDisplayed(feedItem, originSection, navFrom, null, null)

			titleViewFullscreen.text = feedItem.strippedTitle
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		if (log.isEnabled()) {
			Log.d(if (log == DebugLog.main) DebugLog.tag else DebugLog.tag + ": " + log.name, "TvVideoActivity onCreate")
		}
		super.onCreate(savedInstanceState)
		showActionBar = false
		setFullScreenMode(true)

		// Window features must be requested before setContentView, which runs just below.
		requestWindowFeature(Window.FEATURE_NO_TITLE)

		intent?.let { intent ->
			setContentView(R.layout.tv_video_portrait)
			// videoComponent has to exist before applyConstraintSet, because in portrait that call
			// reads the video aspect ratio through isPortraitVideo.
			videoComponent = VideoComponent(
				playerView,
				loadingView,
				null,
				false,
				playerControlView
			)

			applyConstraintSet()

			// Runs after setContentView because it writes to the bound title view.
			readIntentExtras(intent)

			loadingView.indeterminateDrawable.setColorFilter(ColorUtil.createColorFilter(Color.WHITE))
			playerControlView.setMediaPlayerController(mediaPlayerController)

			// The related feed is only built when the origin section was resolved.
			originSection?.let { originSection ->
				val relatedFeedView = SectionFeedView(
					context = this,
					section = originSection,
					moreVideosSection = moreVideosSection,
					caller = "media_player",
					currentFeedItem = feedItem
				)
				relatedFeedView.load()
				feedContainer.addView(relatedFeedView.getView())

				this.relatedFeedView = relatedFeedView
			}

			backButton.setOnClickListener {
				finish()
			}

			// Toggles the controls on each touch-down and returns true, so the player view
			// consumes every touch event.
			playerView.setOnTouchListener { v, event ->
				if (event.action == MotionEvent.ACTION_DOWN) {
					if (playerControlView.isControlsShown()) {
						playerControlView.hideControls()
					} else {
						playerControlView.showControls()
					}
				}
				true
			}

			// The back button and title show and hide together with the playback controls.
			playerControlView.setShowHideCallback {
				if (it) {
					backTitleGroup.visibility = View.VISIBLE
				} else {
					backTitleGroup.visibility = View.GONE
				}
			}

			orientationListener = object : OrientationEventListener(this) {
				override fun onOrientationChanged(orientation: Int) {
					// The system auto-rotate setting is read on every callback. When rotation is
					// off, or the activity already requests user rotation, the event is ignored.
					val isOrientationAutoRotationOn = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
					if (isOrientationAutoRotationOn && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_USER) {
						when {
							// Portrait view
							Math.abs(orientation) < 5 || Math.abs(orientation - 180) < 5 -> {
								if (isPortraitLocked) {
									// The device reached the locked orientation, allow auto rotation again.
									isPortraitLocked = false
								} else if (isLandscapeLocked) {
									// do nothing
								} else {
									// With no lock set, the activity returns to user rotation, and
									// after that the outer check skips events until the code
									// forces an orientation again.
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
								}
							}
							// Landscape view
							Math.abs(orientation - 90) < 5 || Math.abs(orientation - 270) < 5 -> {
								if (isLandscapeLocked) {
									// The device reached the locked orientation, allow auto rotation again.
									isLandscapeLocked = false
								} else if (isPortraitLocked) {
									// do nothing
								} else {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
								}
							}
						}
					}
				}
			}.apply { enable() }

			startPlayback()
		}
	}

	/**
	 * Copies the constraints of either the fullscreen or the portrait layout onto the root
	 * ConstraintLayout, so views are moved rather than reinflated.
	 */
	private fun applyConstraintSet() {
		val constraint = findViewById<ConstraintLayout>(R.id.tv_video_main)
		if (shouldUseFullscreen()) {
			val set = ConstraintSet()
			set.clone(this, R.layout.tv_video_fullscreen)
			set.applyTo(constraint)
			// In fullscreen, the title joins the group and shows and hides with the controls. In
			// portrait, only the back button does.
			backTitleGroup.setReferencedIds(intArrayOf(R.id.titleTextViewFullscreen, R.id.backImageView))
		} else {
			val set = ConstraintSet()
			set.clone(this, R.layout.tv_video_portrait)
			set.applyTo(constraint)
			backTitleGroup.setReferencedIds(intArrayOf(R.id.backImageView))
		}
	}

	private fun shouldUseFullscreen(): Boolean {
		// Landscape always means fullscreen. Portrait means fullscreen only for a portrait video
		// the user put into fullscreen, so a 16:9 video in portrait never uses it.
		return !isPortraitRotation() || (isPortraitVideo() && isManualFullscreen)
	}

	// True while the screen is in portrait or reverse portrait
	private fun isPortraitRotation() = DisplayUtils.getScreenOrientation(this).let {
		it == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || it == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
	}

	private fun isPortraitVideo(): Boolean {
		// Width over height strictly between 0 and 1 counts as portrait, for example 9/16 =
		// 0.5625. A ratio of 0, when none is known yet, counts as not portrait.
		return videoComponent.getAspectRatio() > 0 && videoComponent.getAspectRatio() < 1
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		// Acts only when the orientation itself changes. It rebuilds the layout and drops the
		// manual fullscreen choice.
		if (lastOrientation != newConfig.orientation) {
			applyConstraintSet()
			isManualFullscreen = false
			lastOrientation = newConfig.orientation
		}
		super.onConfigurationChanged(newConfig)
	}

	/**
	 * The video is loaded before the ad decision. A pre-roll is requested only when an origin
	 * section ID, a feed item and that item's adPreRollOk flag are all present. Otherwise
	 * clearAdPlayer runs at once.
	 */
	private fun startPlayback() {
		videoComponent.load(videoUrl, playerListener)

		AdManager.reset()

		val sectionId = originSection?.getSectionId()
		val feedItem = feedItem
		if (sectionId != null && feedItem != null && feedItem.adPreRollOk) {
			isAdPending = true

			AdManager.onPreRollRequested()
			AdManager.loadPreRoll(this, sectionId, feedItem, videoComponent.getAdContainer())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(object : Consumer<ImaAdsLoader> {
					override fun accept(adsLoader: ImaAdsLoader) {
						adPlayer = adsLoader
						clearAdPlayer()
					}
				}
				).doFinally(object : Action {
					override fun run() {
						clearAdPlayer()
					}
				}).subscribe(SimpleObserver())
		} else {
			clearAdPlayer()
		}
	}

	private fun clearAdPlayer() {
		adPlayer?.let {
			videoComponent.setAdsLoader(it)
		}
		if (isAdPending) {
			// Starts playback only if the inherited active flag says the activity is in the
			// foreground. Clearing isAdPending makes later calls just reattach the loader.
			videoComponent.setPlayWhenReady(active)
			isAdPending = false
		}
	}

	override fun onPause() {
		if (log.isEnabled()) {
			Log.d(if (log == DebugLog.main) DebugLog.tag else DebugLog.tag + ": " + log.name, "TvVideoActivity onPause")
		}
		super.onPause()
		videoComponent.setPlayWhenReady(false)
		playerControlView.hideControls()
	}

	override fun onResume() {
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
		if (log.isEnabled()) {
			Log.d(if (log == DebugLog.main) DebugLog.tag else DebugLog.tag + ": " + log.name, "TvVideoActivity onResume")
		}
		super.onResume()
		// While a pre-roll is pending, clearAdPlayer starts playback instead.
		if (!isAdPending) {
			videoComponent.setPlayWhenReady(true)
		}
	}

	override fun onDestroy() {
		if (log.isEnabled()) {
			Log.d(if (log == DebugLog.main) DebugLog.tag else DebugLog.tag + ": " + log.name, "TvVideoActivity onDestroy")
		}
		// The ad loader is released and the listener disabled before super.onDestroy. The
		// item-viewed log follows afterwards.
		adPlayer?.release()
		adPlayer = null
		orientationListener?.disable()
		super.onDestroy()

		relatedFeedView?.destroy()

		logItemViewed()
	}

	override fun finish() {
		if (log.isEnabled()) {
			Log.d(if (log == DebugLog.main) DebugLog.tag else DebugLog.tag + ": " + log.name, "TvVideoActivity finish")
		}
		super.finish()
		// The section time is posted every time the activity finishes, and also from onNewIntent.
		logSectionView()
	}

	private fun logItemViewed() {
		feedItem?.let { item ->
			var timeSpent = timeSpent
			if (activeSince > 0) {
				timeSpent += System.currentTimeMillis() - activeSince
			}
			if (log.isEnabled()) {
				Log.d(if (log == DebugLog.main) DebugLog.tag else DebugLog.tag + ": " + log.name, "VideoActivity item viewed time spent: " + timeSpent + " ")
			}
			UsageLogger.logItemViewed(
				item,
				originSection,
				false,
				1,
				1,
				timeSpent,
				navFrom,
				null
			)
		}
	}

	private fun logSectionView() {
		originSection?.let { originSection ->
			var timeSpent = timeSpent
			if (activeSince > 0) {
				timeSpent += System.currentTimeMillis() - activeSince
			}
			SectionEvents.bus.post(SectionTimeEvent(originSection.getSectionId(), timeSpent))
		}
	}

	override fun onNewIntent(newIntent: Intent) {
		if (log.isEnabled()) {
			Log.d(if (log == DebugLog.main) DebugLog.tag else DebugLog.tag + ": " + log.name, "TvVideoActivity onNewIntent")
		}
		super.onNewIntent(intent)
		// The new intent replaces the activity's intent so that readIntentExtras below reads its
		// extras.
		intent = newIntent
		isVideoPaused = false
		adPlayer?.release()
		adPlayer = null
		videoComponent.reset()
		sentProgressMarks = BooleanArray(5)
		isPlaybackStarted = false

		// Must run before readIntentExtras and before timeSpent is zeroed, so that the previous
		// item and its time are the ones logged.
		logItemViewed()
		logSectionView()
		timeSpent = 0

		readIntentExtras(intent)
		startPlayback()
		relatedFeedView?.setCurrentItem(feedItem)
	}

	/**
	 * Builds the launch intent. Null optional IDs and a null start method are left out entirely,
	 * while the URL and nav-from are always set.
	 */
	companion object Starter {
		const val EXTRA_VIDEO_URL = "extra_video_url"
		const val EXTRA_ORIGIN_SECTION_ID = "extra_origin_section_id"
		const val EXTRA_MORE_VIDEOS_SECTION_ID = "extra_more_videos_section_id"
		const val EXTRA_FEED_ITEM_ID = "extra_feed_item_id"
		const val EXTRA_NAV_FROM = "extra_nav_from"
		const val EXTRA_START_METHOD = "extra_start_method"

		fun start(
			context: Context,
			videoUrl: String, navFrom: String, originSectionId: String?,
			moreVideoSectionId: String?, feedItemId: String?, isSectionContext: Boolean,
			startMethod: String?
		) {
			Intent(context, TvVideoActivity::class.java).apply {
				putExtra(EXTRA_VIDEO_URL, videoUrl)
				originSectionId?.let { putExtra(EXTRA_ORIGIN_SECTION_ID, it) }
				moreVideoSectionId?.let { putExtra(EXTRA_MORE_VIDEOS_SECTION_ID, it) }
				feedItemId?.let { putExtra(EXTRA_FEED_ITEM_ID, it) }
				putExtra(EXTRA_NAV_FROM, navFrom)
				// With single-top, a launch while this activity is already on top arrives through
				// onNewIntent instead of creating a new instance.
				if (isSectionContext) {
					addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				}
				startMethod?.let { putExtra(EXTRA_START_METHOD, it) }
				context.startActivity(this)
			}
		}
	}
}
