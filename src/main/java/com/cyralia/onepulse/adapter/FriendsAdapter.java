/*
 * Shows a list of friends in a RecyclerView, followed by one empty spacer row at the bottom. The
 * adapter keeps its own copy of the list it is given. Each position before the last maps to the
 * same index in that copy, and the final position is reserved for the spacer. Each friend row
 * fills in the name, XP and avatar, and when tapped it posts an OpenListItemEvent carrying that
 * friend on the default EventBus.
 */
package com.cyralia.onepulse.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.interfaces.BindingManager;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.model.Friend;
import com.cyralia.onepulse.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * RecyclerView Adapter for displaying the Friends List
 */
public class FriendsAdapter extends BaseRecyclerAdapter {
    private static final String TAG = RatingAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_ITEM = 1;

    private ArrayList<Friend> friends;

    /**
     * Number of rows appended after the friends; here it is the single bottom spacer.
     */
    private int extraItemsCount = 1;


    public FriendsAdapter(ArrayList<Friend> friends) {
        // A null list stays null, and getItemCount treats it like an empty list.
        this.friends = friends != null ? new ArrayList<>(friends) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case 0:
                // Type 0 is the bottom spacer, full width and space_big tall.
                vh = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(R.dimen.space_big));
                break;
            default:
                vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false));
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only friend rows get data. This also keeps friends.get from being called with the
        // spacer's position, which equals friends.size().
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindContent(friends.get(position));
        }
    }

    public void setFriends(ArrayList<Friend> friends) {
        // The adapter holds its own copy, so emptying it leaves the caller's list as it was.
        if (this.friends != null) {
            this.friends.clear();
        }
        this.friends = friends != null ? new ArrayList<>(friends) : null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so the spacer is never shown on its own. For example,
        // 3 friends give 4 rows: positions 0 to 2 are friends and position 3 is the spacer.
        return (friends != null && !friends.isEmpty()) ? extraItemsCount + friends.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // the last item is an empty spacer view
        return position == getItemCount() - 1 ? 0 : VIEW_TYPE_ITEM;
    }

    /**
     * Holds the data sets of the item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements BindingManager<Friend> {

        @Bind(R.id.image)
        CircleImageView image;
        @Bind(R.id.userName)
        TextView userName;
        @Bind(R.id.xpValue)
        TextView xpValue;

        //cache stuff
        private Friend friend;



        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(Friend friend) {
            // The friend is kept so that a click on this recycled row posts the friend it
            // currently shows.
            this.friend = friend;

            userName.setText(friend.getName());
            xpValue.setText(friend.getExpPoints());
            // With no avatar URL, the default profile drawable is set explicitly; otherwise a
            // recycled row would keep the previous friend's picture.
            if (!TextUtils.isEmpty(friend.getAvatar())) {
                ImageUtils.loadImage(image.getContext(), friend.getAvatar(), image);
            } else {    //if not set use default drawable
                image.setImageResource(R.drawable.profile_photo);
            }
        }

        @OnClick(R.id.itemContainer)
        public void onFriendClick(View view) {
            // Posts the friend most recently passed to bindContent.
            EventBus.getDefault().post(new OpenListItemEvent<Friend>(friend));
        }

    }

}
