/*
 * Lists the users returned by the blocks API and lets the user unblock some of them. The list is
 * fetched on an io thread, and every row starts checked. Unchecking a row marks that user for
 * unblocking, and the unblock menu item shows only while at least one row is unchecked. The
 * unblock action sends the ids of all unchecked rows in one request. It closes the screen when the
 * request completes, or shows an error toast if it fails.
 */
package flipboard.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import core.res.R;
import core.toolbox.rx.Lifecycle;
import core.util.rx.SimpleObserver;
import flipboard.gui.Toasts;
import flipboard.gui.UsernameTextView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedSectionLink;
import flipboard.model.FlapObjectResult;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.service.FlipboardManager;
import flipboard.util.ImageLoader;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class ManageBlockedUsersActivity extends FlipboardActivity {
    ListView listView;
    BlockedUsersAdapter adapter;
    private MenuItem unblockItem;

    /**
     * Items stay null until the response arrives, so getCount reports zero and the list's empty
     * view shows meanwhile.
     */
    static class BlockedUsersAdapter extends BaseAdapter {
        static class BlockedUserViewHolder {
            ImageView avatar;
            UsernameTextView name;
            TextView description;

            BlockedUserViewHolder(View view) {
                avatar = view.findViewById(R.id.avatar_image);
                name = view.findViewById(R.id.username);
                description = view.findViewById(R.id.description);
            }
        }

        private final LayoutInflater inflater;
        private List<FeedSectionLink> items;

        BlockedUsersAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<FeedSectionLink> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public FeedSectionLink getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).title.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlockedUserViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.add_friends_service_item, parent, false);
                holder = new BlockedUserViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BlockedUserViewHolder) convertView.getTag();
            }
            final FeedSectionLink item = getItem(position);
            // Avatars load circle-cropped only for an image with a valid URL. Otherwise the
            // default logo is set, which also replaces a recycled row's old avatar.
            if (item.image != null && item.image.hasValidUrl()) {
                ImageLoader.with(inflater.getContext()).circleCrop().placeholder(R.drawable.avatar_default).load(item.image).into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.logo_default);
            }
            holder.name.setText(item.title);
            holder.name.setVerifiedType(item.verifiedType);
            holder.description.setText(item.description);
            return convertView;
        }
    }


    /**
     * Checked means the user stays blocked. The item shows once any row is unchecked and hides
     * when all rows are checked or the list is empty. It needs unblockItem, which
     * onCreateOptionsMenu sets.
     */
    void updateUnblockItem() {
        boolean enabled = false;
        for (int i = 0; i < listView.getCount(); i++) {
            if (!listView.isItemChecked(i)) {
                enabled = true;
                break;
            }
        }
        unblockItem.setVisible(enabled);
    }

    /**
     * Keeps the positions of unchecked rows, maps them to user ids and gathers them into one list,
     * so a single request covers them all. With three rows and only row 1 unchecked, the request
     * carries just that row's userID.
     */
    private void unblockSelected() {
        // The rows are read on the main thread, where they change; only the request goes to io.
        Observable.range(0, adapter.getCount())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer position) {
                        return !listView.isItemChecked(position);
                    }
                })
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer position) {
                        return adapter.getItem(position).userID;
                    }
                })
                .toList()
                .flatMapObservable(new Function<List<String>, Observable<FlapObjectResult>>() {
                    @Override
                    public Observable<FlapObjectResult> apply(List<String> userIDs) {
                        return FlipboardManager.getInstance().getNetworkClient().getApi().unblock(userIDs, "flipboard").subscribeOn(Schedulers.io());
                    }
                })
                .compose(Lifecycle.bind(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<FlapObjectResult>() {
                    @Override
                    public void onComplete() {
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toasts.showError(ManageBlockedUsersActivity.this, getString(R.string.manage_blocked_unblock_error));
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manage_blocked_user_activity);
        listView = findViewById(R.id.blocked_users_list);
        FLToolbar toolbar = findViewById(R.id.toolbar);
        attachToolbar(toolbar);
        toolbar.addMenuListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.unblock) {
                    unblockSelected();
                    return true;
                } else {
                    return false;
                }
            }
        });

        adapter = new BlockedUsersAdapter(this);
        listView.setAdapter(adapter);
        // The empty view covers both the wait for the response and an empty result.
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateUnblockItem();
            }
        });

        FlipboardManager.getInstance().getNetworkClient().getApi().blocks("flipboard")
                .subscribeOn(Schedulers.io())
                .compose(Lifecycle.bind(this))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getProgressIndicator().whileLoading())
                .subscribe(new SimpleObserver<BlockedUsersResponse>() {
                    @Override
                    public void onNext(BlockedUsersResponse result) {
                        adapter.setItems(result.items);
                        // Every row is checked after loading, so nothing is marked for unblocking
                        // until the user unchecks a row.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            listView.setItemChecked(i, true);
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage_blocked_users, menu);
        // The item is kept for updateUnblockItem, which sets its starting visibility right away.
        unblockItem = menu.findItem(R.id.unblock);
        updateUnblockItem();
        return true;
    }

    @Override
    public String getPageName() {
        return "manage_blocked_users";
    }
}
