/*
 * Shows a list of groups in a RecyclerView with one extra leading slot at position 0, so adapter
 * position p shows groups.get(p - 1). The adapter-wide type picks one layout for every group row.
 * Featured cards get their downloaded image center-cropped and tilt-shift blurred; regular cards
 * show the image as is, or fully blurred for private groups, over the group's color. Both holders
 * load images asynchronously and drop a result when the holder has since been bound to a group
 * with a different image URL. Clicks post an OpenListItemEvent with the bound group on the default
 * EventBus, and one RenderScript context serves every blur.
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
import android.widget.FrameLayout;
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
import com.cyralia.onepulse.render.TiltShiftGaussianBlurFilter;
import com.cyralia.onepulse.utils.BitmapHelper;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GroupsRowRecyclerAdapter extends BaseRecyclerAdapter {
    /**
     * Values for the type argument; only TYPE_FEATURED is tested, so TYPE_REGULAR and any other
     * value give regular group rows.
     */
    public static final int TYPE_FEATURED = 10;
    public static final int TYPE_REGULAR = 20;
    /**
     * Allocations are only read and written by scripts and copied out explicitly, so no other
     * usage flags are requested.
     */
    public static final int USAGE_ALLOCATION = Allocation.USAGE_SCRIPT;
    /**
     * View type of every row except position 0, which reports 0.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Held by reference, so later changes to the caller's list show up at the next count or bind.
     */
    private ArrayList<Group> groups;
    private int type;
    /**
     * Shared by both blur paths for the adapter's lifetime.
     */
    private RenderScript renderScript;
    /**
     * Used to give the tilt-shift filter access to resources.
     */
    private Context context;

    public GroupsRowRecyclerAdapter(Context context, ArrayList<Group> groups, int type, RenderScript renderScript) {
        this.groups = groups;
        this.type = type;
        this.context = context;

        // A caller can share one RenderScript across adapters; with null, a new one is created
        // from the given context.
        if (renderScript == null) {
            this.renderScript = RenderScript.create(context);
        } else {
            this.renderScript = renderScript;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 0 only ever comes from position 0 (see getItemViewType). Its width is the
        // horizontal margin dimension and its height MATCH_PARENT.
        if (viewType == 0) {
            viewHolder = generateEmptyView(viewGroup.getContext(),
                                           viewGroup.getResources().getDimensionPixelSize(R.dimen.pulse_margin_horizontal),
                                           ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // Chosen per adapter rather than per item, so all group rows in one adapter share the
            // same layout and holder class.
            switch (type) {
                case TYPE_FEATURED: {
                    viewHolder = new FeaturedViewHolder(
                            LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_groups_feed_featured,
                                                                                viewGroup,
                                                                                false));
                    break;
                }

                default: {
                    viewHolder = new GroupViewHolder(
                            LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_groups_feed_group,
                                                                                viewGroup,
                                                                                false));
                    break;
                }
            }

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        // Only holders implementing BindingManager receive data. The index is shifted down by one
        // because position 0 holds no group, e.g. position 3 binds groups.get(2).
        if (viewHolder instanceof BindingManager) {
            ((BindingManager) viewHolder).bindContent(groups.get(i - 1));
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so the leading slot never shows alone; three
        // groups give four rows.
        return groups != null && !groups.isEmpty() ? groups.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    /**
     * size holds {width, height} in pixels and is passed to scaleCenterCrop before the tilt-shift
     * blur.
     */
    private Bitmap blurWithOffset(Bitmap inBitmap, int[] size) {
        return blur(inBitmap, size, false);
    }

    /**
     * Blurs the bitmap at its own size with the intrinsic Gaussian blur.
     */
    private Bitmap completeBlur(Bitmap inBitmap) {
        return blur(inBitmap, null, true);
    }

    /**
     * Returns null for a null input or when cropping yields null. If any RenderScript step throws,
     * it returns the input, cropped if that step ran, without blur.
     */
    private Bitmap blur(Bitmap inBitmap, int[] size, boolean blurAllImage) {
        Bitmap outputBitmap = null;

        if (inBitmap != null) {
            try {
                if (!blurAllImage) {
                    // Height comes first: {300, 203} logs "203x300" and is passed to
                    // scaleCenterCrop as (203, 300).
                    Utils.logd("image_size", size[1] + "x" + size[0]);
                    inBitmap = BitmapHelper.scaleCenterCrop(inBitmap, size[1], size[0]);

                    if (inBitmap == null) {
                        return outputBitmap;
                    }
                }

                // Output matches the input's size and config; when getConfig() returns null,
                // ARGB_8888 is used instead.
                outputBitmap = Bitmap.createBitmap(inBitmap.getWidth(),
                                                   inBitmap.getHeight(),
                                                   inBitmap.getConfig() != null
                                                           ? inBitmap.getConfig()
                                                           : Bitmap.Config.ARGB_8888);
                Allocation mInAllocation = Allocation.createFromBitmap(renderScript, inBitmap,
                                                                       Allocation.MipmapControl.MIPMAP_NONE,
                                                                       USAGE_ALLOCATION);
                // The output takes the input's type, so the script writes a same-sized image that
                // copyTo can move into outputBitmap.
                Allocation mOutAllocation = Allocation.createTyped(renderScript, mInAllocation.getType(),
                                                                   Allocation.MipmapControl.MIPMAP_NONE,
                                                                   USAGE_ALLOCATION);

                if (!blurAllImage) {
                    TiltShiftGaussianBlurFilter script = new TiltShiftGaussianBlurFilter(renderScript,
                                                                                         context.getResources());
                    // The filter is initialised from the cropped bitmap before it runs and
                    // released right after.
                    script.init(inBitmap);
                    script.runScript(mInAllocation, mOutAllocation);
                    script.releaseScript();
                } else {
                    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript,
                                                                                  Element.U8_4(renderScript));
                    theIntrinsic.setInput(mInAllocation);
                    // 15 pixels, within the 0 to 25 range that ScriptIntrinsicBlur accepts.
                    theIntrinsic.setRadius(15.f);
                    theIntrinsic.forEach(mOutAllocation);
                    theIntrinsic.destroy();
                }

                // The copy must come before the allocations are destroyed, since outputBitmap
                // holds no blurred pixels until then.
                mOutAllocation.copyTo(outputBitmap);
                mOutAllocation.destroy();
                mInAllocation.destroy();
            } catch (Exception e) {
                outputBitmap = inBitmap;
            }
        }

        return outputBitmap;
    }

    /**
     * Holder for featured cards: title, blurred header image, and a membership or privacy badge.
     */
    public class FeaturedViewHolder extends RecyclerView.ViewHolder implements BindingManager<Group> {
        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.image)
        ImageView image;
        @Bind(R.id.isInGroup)
        ImageView isInGroup;
        @BindDrawable(R.drawable.ic_checkbox_checked)
        Drawable isMemberDrawable;
        @BindDrawable(R.drawable.private_lock)
        Drawable isPrivateDrawable;
        @BindColor(R.color.aquamarine)
        int aquamarine;
        @BindDimen(R.dimen.featured_item_width)
        int width;
        @BindDimen(R.dimen.featured_item_height)
        int height;
        @BindDrawable(R.drawable.pulse_background_shape_drawable)
        Drawable aquaDrawable;

        /**
         * Last group bound; the click handler and the image callbacks read it to detect rebinding.
         */
        private Group group;

        public FeaturedViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // On this path the row layout's root must be a CardView, since itemView is cast to
            // one.
            if (Utils.isPreLollipop()) {
                ((CardView) itemView).setPreventCornerOverlap(false);
            }
        }

        @Override
        public void bindContent(Group content) {
            // Stored before loadImage, which reads the image URL from it.
            group = content;
            title.setText(content.getName());
            loadImage();

            // Membership takes precedence, so a private group the user belongs to shows the member
            // check. INVISIBLE keeps the badge's space when neither applies.
            if (content.isMember() || content.isPrivate()) {
                isInGroup.setImageDrawable(content.isMember() ? isMemberDrawable
                                                              : content.isPrivate()
                                                                      ? isPrivateDrawable
                                                                      : null);
                isInGroup.setVisibility(View.VISIBLE);
            } else {
                isInGroup.setVisibility(View.INVISIBLE);
            }
        }

        @OnClick(R.id.cardView)
        public void open(View view) {
            // Posts whichever group this holder was last bound to.
            EventBus.getDefault().post(new OpenListItemEvent<>(group));
        }

        private void loadImage() {
            // Captured so the callback can compare it with the group that is bound when the load
            // finishes.
            final String url = group.getImage();

            if (!TextUtils.isEmpty(url)) {
                ImageUtils.loadToBitmap(image.getContext(), url, new ImageUtils.LoadingBitmapListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (!url.equals(group.getImage())) return; // recycled to another group meanwhile
                        if (bitmap != null) {
                            final int MARGIN_FOR_HIDING_STRIPE = 3; // In pixels. After blur a stripe is drawn

                            // Requires the image's parent to be a FrameLayout, since its layout
                            // params are cast to that type.
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
                            // The blur target is 3 pixels taller than the featured height (200
                            // becomes 203), and this top margin pulls the image up by the same 3
                            // pixels.
                            params.setMargins(0, -MARGIN_FOR_HIDING_STRIPE, 0, 0);

                            image.setImageBitmap(
                                    blurWithOffset(bitmap, new int[]{width, height + MARGIN_FOR_HIDING_STRIPE}));
                        } else {
                            // Without a bitmap, pre-Lollipop devices get the shape drawable and
                            // later versions a flat aquamarine color.
                            image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable
                                                                         : new ColorDrawable(aquamarine));
                        }
                    }

                    @Override
                    public void onFail() {
                        if (!url.equals(group.getImage())) return;
                        image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
                    }
                });
            } else {
                // With no URL nothing is loaded; the placeholder is set at once so a recycled view
                // does not keep the previous group's image.
                image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
            }
        }
    }

    /**
     * Holder for regular group cards: an image over a strip colored from the group's parsed color,
     * plus a title and badge.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder implements BindingManager<Group> {
        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.colorHolder)
        View colorHolder;
        @Bind(R.id.image)
        ImageView image;
        @Bind(R.id.isInGroup)
        ImageView isInGroup;
        @Bind(R.id.isInGroupOverlay)
        View isInGroupOverlay;
        @BindColor(R.color.aquamarine)
        int aquamarine;
        @BindDimen(R.dimen.pulse_corner_radius)
        float rad;
        @BindDrawable(R.drawable.pulse_background_shape_drawable)
        Drawable aquaDrawable;
        @BindDrawable(R.drawable.ic_checkbox_checked)
        Drawable isMemberDrawable;
        @BindDrawable(R.drawable.private_lock)
        Drawable isPrivateDrawable;

        private Group group;

        public GroupViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            if (Utils.isPreLollipop()) {
                ((CardView) itemView).setPreventCornerOverlap(false);
            }
        }

        @Override
        public void bindContent(Group content) {
            group = content;
            // Private groups get the fully blurred image; all others show the image as downloaded.
            loadImage(content.isPrivate());

            if (content.isMember() || content.isPrivate()) {
                isInGroup.setImageDrawable(content.isMember() ? isMemberDrawable
                                                              : content.isPrivate()
                                                                      ? isPrivateDrawable
                                                                      : null);
                isInGroup.setVisibility(View.VISIBLE);
            } else {
                isInGroup.setVisibility(View.INVISIBLE);
            }

            // The overlay is hidden on every bind.
            isInGroupOverlay.setVisibility(View.INVISIBLE);
            title.setText(content.getName());

            if (Utils.isPreLollipop()) {
                // Three equal colors make the gradient a solid fill; GradientDrawable is used here
                // so the corners can be rounded.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                                                                         new int[]{
                                                                                 content.getParsedColor(),
                                                                                 content.getParsedColor(),
                                                                                 content.getParsedColor()
                                                                         });
                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so
                // only the two bottom corners are rounded by rad.
                gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, rad, rad, rad, rad});
                colorHolder.setBackground(gradientDrawable);
            } else {
                // Lollipop and later set the color directly, with no corner rounding applied here.
                colorHolder.setBackgroundColor(content.getParsedColor());
            }
        }

        private void loadImage(final boolean blur) {
            String url = group.getImage();

            if (!TextUtils.isEmpty(url)) {
                ImageUtils.loadToBitmap(image.getContext(), url, new ImageUtils.LoadingBitmapListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (!url.equals(group.getImage())) return; // recycled to another group meanwhile
                        if (image != null) {
                            if (bitmap != null) {
                                // The full blur runs inside this callback, on the downloaded
                                // bitmap at its original size.
                                image.setImageBitmap(blur ? completeBlur(bitmap) : bitmap);
                            } else {
                                image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable
                                                                             : new ColorDrawable(aquamarine));
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        if (!url.equals(group.getImage())) return;
                        image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
                    }
                });
            } else {
                image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
            }
        }

        @OnClick(R.id.cardView)
        public void open(View view) {
            // Same event as the featured card, carrying this holder's bound group.
            EventBus.getDefault().post(new OpenListItemEvent<>(group));
        }
    }
}
