/*
 * Hides the holder's play button, points its video player at the item's customizer video URL, then
 * starts playback.
 */
package flipboard.gui.section.item

import android.view.View

internal class PlayButtonClickListener(val holder: VideoItemHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.playButton.visibility = View.GONE
        holder.videoPlayer.setVideoUrl(holder.item.customizerVideoUrl)
        holder.videoPlayer.play()
    }
}
