/*
 * Lists pending friend requests; each row has a nickname and confirm and reject buttons that send
 * the answer through CommunityManager with a callback built by answered. On success that callback
 * looks the request up again with equals and removes its row; on error it shows the message in a
 * dialog. Paging goes through the held ListLoaderListener: binding the last row uses it once and
 * clears it, and addItems appends the next page and hands over the listener for the page after.
 */
package com.galdano.sdk.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.interfaces.FriendListener;
import com.galdano.sdk.interfaces.ListLoaderListener;
import com.galdano.sdk.managers.CommunityManager;
import com.galdano.sdk.models.UserPrivate;

import java.util.ArrayList;
import java.util.List;

/**
 * Pending friend requests, each confirmed or rejected on its own; an answered request leaves the
 * list. Reaching the list's end asks the listener for the next page, once per page.
 */
public class FriendsPendingAdapter extends RecyclerView.Adapter<FriendsPendingAdapter.ViewHolder> {
    private final Activity activity;
    private final List<UserPrivate> requests;
    /**
     * Not final: it is cleared when it fires and replaced by addItems, which is how each page
     * triggers at most one load.
     */
    private ListLoaderListener listLoaderListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nickname;
        final View confirm;
        final View reject;

        ViewHolder(View itemView) {
            super(itemView);
            nickname = (TextView) itemView.findViewById(R.id.friendNickname);
            confirm = itemView.findViewById(R.id.friendConfirm);
            reject = itemView.findViewById(R.id.friendReject);
        }
    }

    public FriendsPendingAdapter(Activity activity, List<UserPrivate> requests, ListLoaderListener listLoaderListener) {
        this.activity = activity;
        this.requests = new ArrayList<UserPrivate>(requests);
        this.listLoaderListener = listLoaderListener;
    }

    public void addItems(List<UserPrivate> items, ListLoaderListener listLoaderListener) {
        int start = requests.size();
        requests.addAll(items);
        this.listLoaderListener = listLoaderListener;
        // The listener is set before notifying, so binding the new last row can ask for the
        // following page.
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.friend_pending_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind sets fresh click listeners, so a recycled row answers for the request it now
        // shows.
        final UserPrivate request = requests.get(position);
        holder.nickname.setText(request.getNickname());
        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityManager.getInstance().confirmFriendRequest(request.getNickname(), answered(request));
            }
        });
        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityManager.getInstance().rejectFriendRequest(request.getNickname(), answered(request));
            }
        });
        // Example: with 20 requests, binding position 19 asks for the next page; binding 19 again
        // later does nothing until addItems brings a new listener.
        if (position == requests.size() - 1 && listLoaderListener != null) {
            // Cleared before the call, so the page is asked for only once even if loadNextPage
            // leads to another bind of this row.
            ListLoaderListener loader = listLoaderListener;
            listLoaderListener = null;
            loader.loadNextPage();
        }
    }

    private FriendListener answered(final UserPrivate request) {
        return new FriendListener() {
            @Override
            public void onSuccess() {
                // The position is looked up again at answer time, since earlier removals may have
                // shifted the row; a request already gone, with index -1, is ignored.
                int position = requests.indexOf(request);
                if (position >= 0) {
                    requests.remove(position);
                    notifyItemRemoved(position);
                }
            }

            @Override
            public void onError(String message) {
                DialogHelper.showErrorMessage(activity, null, message);
            }
        };
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }
}
