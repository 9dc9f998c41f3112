/*
 * Shows one item's comments as a list of rows. create puts only the item's id in the fragment
 * arguments. onViewCreated rebuilds a bare FeedItem from that id and asks the flap client for its
 * comments. The result is handled on the main thread, where show inflates one row per comment with
 * its author and text. The empty view appears when there are no comments or when the request
 * fails.
 */
package flipboard.gui.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import flipboard.activities.FragmentVisibilityActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * A page of an item's comments, loaded from the server.
 */
public class CommentsFragment extends FragmentVisibilityActivity {
    private static final String ARG_ITEM_ID = "item_id";

    public static CommentsFragment create(FeedItem item) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        // item must not be null. Only its id goes into the bundle, so a recreated fragment can
        // still find it.
        args.putString(ARG_ITEM_ID, item.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comments_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A FeedItem that carries only the id is what getComments receives here.
        FeedItem item = new FeedItem();
        item.setId(requireArguments().getString(ARG_ITEM_ID));
        // Results are switched to the main thread because show touches views. On failure the list
        // is left untouched and only the empty view is shown.
        FlipboardManager.getInstance().getFlapClient().getComments(item)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comments -> show(view, comments), e -> view.findViewById(R.id.comments_empty).setVisibility(View.VISIBLE));
    }

    private void show(View view, List<FeedItem> comments) {
        ViewGroup list = view.findViewById(R.id.comments_list);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        for (FeedItem comment : comments) {
            // The row is inflated against the list so it gets the list's layout params, but it is
            // not attached until addView below.
            View row = inflater.inflate(R.layout.comment_row, list, false);
            ((TextView) row.findViewById(R.id.comment_author)).setText(comment.authorDisplayName);
            ((TextView) row.findViewById(R.id.comment_text)).setText(comment.getText());
            list.addView(row);
        }
        // The empty view is visible only for an empty list; otherwise it is removed from layout.
        view.findViewById(R.id.comments_empty).setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
