/*
 * Turns item actions from screens into intents, dialogs and server calls. Sharing and viewing on
 * the web build Android intents from getLink, and opening an item builds a DetailActivity intent
 * carrying the item and section ids. Server actions such as like and flip go through
 * FlipboardManager's FlapClient, so the manager must be initialized, and end in whenDone. whenDone
 * moves the result to the main thread, shows a toast on failure and runs the caller's follow-up.
 * Flip actions first ask the user to pick one of their magazines in a dialog.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.comments.CommentsFragment;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

/**
 * Opens items and carries out their actions: share, like, comments, flip, web.
 */
public class FlipboardNavigator {
    private static final DebugLog log = DebugLog.create("navigator");

    /**
     * Looked up on every call, so a manager that init has replaced is used at once.
     */
    private static FlapClient client() {
        return FlipboardManager.getInstance().getFlapClient();
    }

    /** The item's web link: its first URL, else its source URL. */
    public static String getLink(FeedItem item) {
        List<String> urls = item.getUrls();
        // A null or empty URL list falls back to the source URL, which can itself be null.
        return urls != null && !urls.isEmpty() ? urls.get(0) : item.getSourceURL();
    }

    public static void shareItem(FlipboardActivity activity, Section section, FeedItem item, String navFrom) {
        // Passes no subject and no author, so the subject falls back to the item's title.
        shareItem(activity, null, section, item, navFrom, null);
    }

    /**
     * Shares the item's title and link through the share chooser; the author's name, when given,
     * follows the title. A null subject uses the item's title.
     */
    public static void shareItem(FlipboardActivity activity, String subject, Section section, FeedItem item, String navFrom, String authorName) {
        String title = item.getTitle();
        StringBuilder text = new StringBuilder();
        // For example, title "A", author "B" and link "u" give "A - B\nu". Without a title the
        // author is dropped too, and the text is only the link.
        if (title != null) {
            text.append(title);
            if (authorName != null) {
                text.append(" - ").append(authorName);
            }
            text.append('\n');
        }
        String link = getLink(item);
        if (link != null) {
            text.append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject != null ? subject : title)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        // The chooser asks the user to pick the target app every time.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }

    /** Shares only the item's link. */
    public static void shareLink(FlipboardActivity activity, FeedItem item, Section section, String navFrom) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getLink(item));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_link)));
    }

    /** Likes or unlikes the item on the server; the item shows the new state at once and goes back if the server refuses. */
    public static void toggleLike(final FlipboardActivity activity, Section section, FeedItem rootItem, final FeedItem likeItem, String navFrom) {
        // The new state is set before the server answers, so the item shows it at once.
        final boolean like = !likeItem.isLiked();
        likeItem.setLiked(like);
        whenDone(activity, client().like(section.getSectionId(), likeItem, like), null, new Runnable() {
            @Override
            public void run() {
                // Runs both when the server refuses (success is false) and when the call fails
                // with an error, restoring the old state.
                likeItem.setLiked(!like);
            }
        });
    }

    /** Pushes a page of the item's comments onto the activity's back stack. */
    public static void showComments(FeedItem item, Section section, FlipboardActivity activity, String navFrom, boolean openKeyboard) {
        // Added over the activity's content view and put on the back stack, so pressing back
        // removes it.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CommentsFragment.create(item))
                .addToBackStack("comments")
                .commit();
    }

    /** Lets the user pick one of their magazines and flips the item into it. */
    public static void flipItem(final FlipboardActivity activity, View contentView, Section section, final FeedItem item, String navFrom, String authorName) {
        pickMagazine(activity, new MagazinePicked() {
            @Override
            public void onPicked(Magazine magazine) {
                // The magazine id comes from the picked magazine, and the comment is sent as null.
                flipped(activity, magazine, client().flipItem(magazine.remoteid, item, null));
            }
        });
    }

    /** Lets the user pick one of their magazines and flips the URL into it. */
    public static void flipUrl(final FlipboardActivity activity, final String url, Section section) {
        pickMagazine(activity, new MagazinePicked() {
            @Override
            public void onPicked(Magazine magazine) {
                flipped(activity, magazine, client().flipUrl(magazine.remoteid, url, null));
            }
        });
    }

    /** Posts the URL with the comment into the magazine and tells the user how it went. */
    public static void flipToMagazine(final FlipboardActivity activity, Magazine magazine, String url, String comment) {
        // A null magazine sends a null id, and the toast shows an empty title.
        flipped(activity, magazine, client().flipUrl(magazine != null ? magazine.remoteid : null, url, comment));
    }

    /** Opens the item's link outside the app. */
    public static void viewOnWeb(FlipboardActivity activity, FeedItem item) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getLink(item))));
    }

    /** Opens the item's detail page. */
    public static void navigateToItemDetail(Activity activity, FeedItem item, Section section, String navFrom) {
        activity.startActivity(createDetailIntent(activity, item, section, navFrom));
    }

    /** Opens the item in its detail page; an album opens as its image. */
    public static void openItem(FeedItem item, Context context, String navFrom) {
        Section section = null;
        // Takes the first of the user's sections that holds the item, group children included; if
        // none does, the section id stays null.
        for (Section candidate : FlipboardManager.getInstance().getUser().getSections()) {
            if (candidate.findItem(item.getId()) != null) {
                section = candidate;
                break;
            }
        }
        Intent intent = createDetailIntent(context, item, section, navFrom);
        if (item.isAlbum() && item.getAvailableImage() != null) {
            // An album with an image also passes that image's URL to the detail page.
            intent.putExtra("detail_image_url", item.getAvailableImage().getBestUrl());
        }
        if (!(context instanceof Activity)) {
            // Android requires a new task when an activity is started from a context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent createDetailIntent(Context context, FeedItem item, Section section, String navFrom) {
        Intent intent = new Intent(context, DetailActivity.class);
        // The detail page reads the section id, the item id and the origin from these extras.
        intent.putExtra("sid", section != null ? section.getSectionId() : null);
        intent.putExtra("extra_current_item", item.getId());
        intent.putExtra("flipboard_nav_from", navFrom);
        return intent;
    }

    private interface MagazinePicked {
        void onPicked(Magazine magazine);
    }

    private static void pickMagazine(Activity activity, final MagazinePicked picked) {
        // The dialog's index maps back into this same list object, so the list's order must not
        // change while the dialog is open.
        final List<Magazine> magazines = FlipboardManager.getInstance().getUser().getMagazines();
        CharSequence[] titles = new CharSequence[magazines.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = magazines.get(i).title;
        }
        // With no magazines the dialog shows only its title and the cancel button, and cancel does
        // nothing.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.flip_into_magazine)
                .setItems(titles, (dialog, which) -> picked.onPicked(magazines.get(which)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void flipped(final Activity activity, final Magazine magazine, Observable<FlapObjectResult> flip) {
        whenDone(activity, flip, new Runnable() {
            @Override
            public void run() {
                // Shown only on success; a failure gets whenDone's failure toast instead.
                Toast.makeText(activity, activity.getString(R.string.flipped_into_format, magazine != null ? magazine.title : ""),
                        Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    /**
     * Runs onSuccess on the main thread when the server did the action; otherwise shows a failure
     * toast and runs onFailure.
     */
    public static void whenDone(final Context context, Observable<FlapObjectResult> call, final Runnable onSuccess, final Runnable onFailure) {
        // Both callbacks run on the main thread, which the toasts and the caller's Runnables rely
        // on.
        call.observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (result.success) {
                if (onSuccess != null) {
                    onSuccess.run();
                }
            } else {
                failed(context, onFailure, result.message);
            }
        }, e -> failed(context, onFailure, String.valueOf(e)));
    }

    /**
     * Logs the reason, shows a generic failure toast, and then runs onFailure when one is given.
     */
    private static void failed(Context context, Runnable onFailure, String why) {
        log.warning("server action failed: " + why);
        Toast.makeText(context, R.string.action_failed, Toast.LENGTH_SHORT).show();
        if (onFailure != null) {
            onFailure.run();
        }
    }
}
