/*
 * Shows groups as a grid of cards below an empty header row and an optional unlock-code row.
 * Positions after these extra rows map into the groups list by subtracting 1 or 2, depending on
 * isShowingUnlock. Each GroupViewHolder draws a card with the group's title, color, image and
 * membership icon. When the group is a member or private group, the image is blurred through the
 * adapter's RenderScript, and tapping the card posts an OpenListItemEvent with its group. The
 * adapter creates its RenderScript in the constructor and releases it in destroyRenderScript.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindDrawable;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.interfaces.BindingManager;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.model.Group;
import com.cyralia.onepulse.utils.BitmapHelper;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * RecyclerView Adapter for displaying a grid of groups
 */
public class GroupsGridRecyclerAdapter extends BaseRecyclerAdapter {
    private static final String TAG = GroupsGridRecyclerAdapter.class.getSimpleName();

    public static final int VIEW_TYPE_UNLOCK_CODE = 1;
    public static final int VIEW_TYPE_ITEM = 2;

    /**
     * Blur allocations are flagged for script use only.
     */
    public static final int USAGE_ALLOCATION = Allocation.USAGE_SCRIPT;

    private ArrayList<Group> groups;
    private RenderScript renderScript;
    /**
     * Defaults to false. When set, position 1 becomes the unlock row and group indices shift by
     * one more.
     */
    private boolean isShowingUnlock;
    /**
     * When true, the top header gets zero height instead of grid_list_space_top.
     */
    private boolean isMyGroupsOnly;

    public GroupsGridRecyclerAdapter(Context ctx, ArrayList<Group> groups, boolean isMyGroupsOnly) {
        this.groups = groups;
        // groups must be non-null here because its size is logged.
        Utils.logd(TAG, "initial count = " + groups.size());

        // Created once per adapter and shared by all of its holders for blurring.
        renderScript = RenderScript.create(ctx);

        this.isMyGroupsOnly = isMyGroupsOnly;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case VIEW_TYPE_UNLOCK_CODE:
                vh = new PulsesFeedAdapter.UnlockCodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_unlock, parent, false));
                break;
            case VIEW_TYPE_ITEM:
                vh = new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_grid_group, parent, false));
                break;
            case 0:
                // The header takes the grid_list_space_top height only when isMyGroupsOnly is
                // false.
                vh = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, !isMyGroupsOnly? parent.getResources().getDimensionPixelSize(R.dimen.grid_list_space_top) : 0);
                break;
            default:
                vh = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, 0);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders implementing BindingManager receive a group. The index subtracts the rows
        // above the first group; for example, with the unlock row shown, position 2 binds
        // groups[0].
        if (holder instanceof BindingManager) {
            ((BindingManager) holder).bindContent(groups.get(position - (isShowingUnlock? 2 : 1)));
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Null and empty lists both give 0, and then the header and unlock rows are left out as
        // well.
        if (groups != null && !groups.isEmpty()) {
            count = groups.size();
        }

        // For example, 6 groups with the unlock row shown give 8 rows.
        if (count > 0) {
            count++;    //for empty extra header item
            if (isShowingUnlock) {
                count++;    //for unlock code view
            }
        }

        // Logs the count on every call.
        Utils.logd(TAG, count + "");
        return count;
    }

    /**
     * Counts the extra rows separately from getItemCount: the header only when groups is
     * non-empty, and the unlock row whenever isShowingUnlock is set.
     */
    public int getExtraItemsCount() {
        int count = 0;
        if (groups != null && !groups.isEmpty()) {
            count++;    //for empty extra header item
        }

        if (isShowingUnlock) {
            count++;    //for unlock code view
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // When the unlock row is hidden, case 1 falls through to VIEW_TYPE_ITEM, so position 1
        // then holds the first group.
        switch (position) {
            case 0:
                return 0;
            case 1:
                if (isShowingUnlock) {
                    return VIEW_TYPE_UNLOCK_CODE;
                }
        }
        return VIEW_TYPE_ITEM;
    }

    public boolean isShowingUnlock() {
        return isShowingUnlock;
    }

    /**
     * Only the flag changes; no change notification is posted here.
     */
    public void setShowingUnlock(boolean showingUnlock) {
        this.isShowingUnlock = showingUnlock;
    }

    public void setGroups(ArrayList<Group> groups) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list appear
        // on the next bind.
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the data sets of the item view.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder implements BindingManager<Group> {

        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.image)
        ImageView image;
        @Bind(R.id.isInGroup)
        ImageView isInGroup;
        @Bind(R.id.isInGroupOverlay)
        View isInGroupOverlay;
        @Bind(R.id.colorHolder)
        View colorHolder;

        @BindDimen(R.dimen.pulse_corner_radius)
        float rad;
        @BindColor(R.color.aquamarine)
        int aquamarine;
        @BindDrawable(R.drawable.pulse_background_shape_drawable)
        Drawable aquaDrawable;
        @BindDrawable(R.drawable.ic_checkbox_checked)
        Drawable isMemberDrawable;
        @BindDrawable(R.drawable.private_lock)
        Drawable isPrivateDrawable;

        //cache stuff
        private Group group;

        public GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The cast requires the item layout's root to be a CardView on these versions. Turning
            // off corner-overlap prevention stops the card from padding its content inward around
            // the rounded corners.
            if (Utils.isPreLollipop()) {
                ((CardView) itemView).setPreventCornerOverlap(false);
            }
        }

        @Override
        public void bindContent(Group group) {
            // Stored before loadImage, which reads the image URL from this field; open also posts
            // it.
            this.group = group;

            // Member and private groups get a blurred image.
            loadImage(group.isMember() || group.isPrivate());   //blur if group is either member or private

            if (group.isMember() || group.isPrivate()) {
                // A group that is both member and private shows the member checkbox, because
                // membership is tested first.
                isInGroup.setImageDrawable(group.isMember()? isMemberDrawable : (group.isPrivate()? isPrivateDrawable : null));
                isInGroup.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so card layouts do not shift
                // between groups.
                isInGroup.setVisibility(View.INVISIBLE);
            }
            // The overlay marks members only; private non-members get the lock icon but no
            // overlay.
            isInGroupOverlay.setVisibility(group.isMember()? View.VISIBLE : View.INVISIBLE);

            title.setText(group.getName());

            //select the color mf
            if (Utils.isPreLollipop()) {
                // Three identical colors give a solid fill; GradientDrawable is used here for its
                // per-corner radii.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[] {group.getParsedColor(), group.getParsedColor(), group.getParsedColor()});
                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the two bottom corners are rounded by rad.
                gradientDrawable.setCornerRadii(new float[]{ 0, 0, 0, 0, rad, rad, rad, rad });
                colorHolder.setBackground(gradientDrawable);
            } else {
                // On Lollipop and later, a plain background color is set with no rounding.
                colorHolder.setBackgroundColor(group.getParsedColor());
            }

        }

        private void loadImage(final boolean blur) {
            //load the image before drawing it
            final String url = group.getImage();
            if (!TextUtils.isEmpty(url)) {
                ImageUtils.loadImage(image.getContext(), url, image, new ImageUtils.LoadingListener() {
                    @Override
                    public void onSuccess() {
                        if (image != null) {
                            // The loaded image is read back from the ImageView as a bitmap so it
                            // can be blurred before being shown again.
                            Bitmap bmp = BitmapHelper.getBitmapFrom(image);
                            if (bmp != null) {
                                image.setImageBitmap(blur? blur(bmp) : bmp);
                            } else {    //if the image can't be used show the placeholder color
                                // A bitmap that cannot be read gets the same placeholder used on
                                // failure: the aqua drawable before Lollipop, a flat aquamarine
                                // color after.
                                image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
                    }
                });
            } else {
                // A group without an image URL also gets the placeholder, which replaces any image
                // left by a recycled card.
                image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
            }
        }

        @OnClick(R.id.cardView)
        public void open(View view) {
            // Posts the group from the most recent bindContent.
            EventBus.getDefault().post(new OpenListItemEvent<Group>(group));
        }

    }


    /**
     * Blurs into a new bitmap on the adapter's RenderScript; the input bitmap is only read.
     */
    private Bitmap blur(Bitmap inBitmap) {
        // The output has the input's size and config, or ARGB_8888 when the config is null.
        Bitmap outBitmap = inBitmap == null? null : Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), inBitmap.getConfig() != null? inBitmap.getConfig() : Bitmap.Config.ARGB_8888);

        // Returns null when there is no input bitmap or when destroyRenderScript has already
        // released the RenderScript.
        if (outBitmap == null || renderScript == null) return null;
        // The output allocation copies the input's type, so both have the same size and U8_4-style
        // pixel layout that the blur script expects.
        final Allocation mInAllocation = Allocation.createFromBitmap(renderScript, inBitmap, Allocation.MipmapControl.MIPMAP_NONE, USAGE_ALLOCATION);
        final Allocation mOutAllocation = Allocation.createTyped(renderScript, mInAllocation.getType(), Allocation.MipmapControl.MIPMAP_NONE, USAGE_ALLOCATION);
        // A new blur script is created on every call and destroyed once it has run.
        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setInput(mInAllocation);
        // A radius of 15 lies within the 0 to 25 range that ScriptIntrinsicBlur accepts.
        theIntrinsic.setRadius(15.f);
        theIntrinsic.forEach(mOutAllocation);
        theIntrinsic.destroy();
        // The result is copied into outBitmap only after forEach has run; both allocations are
        // destroyed afterwards.
        mOutAllocation.copyTo(outBitmap);
        mOutAllocation.destroy();
        mInAllocation.destroy();

        return outBitmap;
    }


    /**
     * Once this runs, blur returns null. Nulling the field makes a second call do nothing.
     */
    public void destroyRenderScript() {
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

}
