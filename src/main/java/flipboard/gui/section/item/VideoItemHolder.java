/*
 * Inflates the customizer-video row with the given parent for its layout params but does not
 * attach it, then finds the player and the play button by id. The holder itself is handed to the
 * button's listener, which can then reach the item, the button and the player. VideoPlayer is the
 * VideoView subclass that the layout's player id has to be, or the lookup fails its cast. It turns
 * a URL string into a Uri and starts playback with play.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import flipboard.app.R;
import flipboard.model.FeedItem;

/**
 * The list row of an item that has a customizer video: the video and a play button over it. A tap on
 * the button hides it and plays the item's video.
 */
public class VideoItemHolder extends RecyclerView.ViewHolder {
    public final FeedItem item;
    public final View playButton;
    public final VideoPlayer videoPlayer;

    public VideoItemHolder(ViewGroup parent, FeedItem item) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customizer_video, parent, false));
        this.item = item;
        videoPlayer = itemView.findViewById(R.id.customizer_video_player);
        playButton = itemView.findViewById(R.id.customizer_video_play_button);
        playButton.setOnClickListener(new PlayButtonClickListener(this));
    }

    /** A video view that plays a video URL. */
    public static class VideoPlayer extends VideoView {
        public VideoPlayer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setVideoUrl(String url) {
            setVideoURI(Uri.parse(url));
        }

        public void play() {
            start();
        }
    }
}
