/*
 * Shows friends in a RecyclerView, one inflated friend_item row per friend, with the nickname set
 * as text and the avatar loaded by Universal Image Loader from the friend's avatar value. The
 * adapter keeps its own copy of the list, so later pages arrive through addItems, which appends
 * them and announces only the new range to the view.
 */
package com.galdano.sdk.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.models.UserPrivate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** Friends: each with avatar and nickname. */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {
    private final Activity activity;
    private final List<UserPrivate> friends;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView nickname;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.friendAvatar);
            nickname = (TextView) itemView.findViewById(R.id.friendNickname);
        }
    }

    public FriendsAdapter(Activity activity, List<UserPrivate> friends) {
        this.activity = activity;
        // Because of this copy, later changes to the caller's list do not reach the adapter;
        // addItems is the way to grow it.
        this.friends = new ArrayList<UserPrivate>(friends);
    }

    public void addItems(List<UserPrivate> items) {
        int start = friends.size();
        friends.addAll(items);
        // Example: with 10 friends and 5 added, rows 10 to 14 are announced as inserted.
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.friend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserPrivate friend = friends.get(position);
        holder.nickname.setText(friend.getNickname());
        ImageLoader.getInstance().displayImage(friend.getAvatar(), holder.avatar);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }
}
