/*
 * Binds a rounds card written by a user: the author row, the publish time, the title, the
 * description, an image gallery and the more menu, and then hands the shared actions to bindCard
 * in the base holder. bind links taps on the author views to the user profile and taps on the
 * card, including gallery items, to openDetail. openDetail opens the talk detail screen directly,
 * or through transitionHelper when one is set. The gallery's tag holds the id of the card whose
 * images it last loaded, so binding the same card again skips resizing and reloading.
 */
package com.rentavik.clinical.ui.rounds;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.R;
import com.rentavik.clinical.models.rounds.GalleryImage;
import com.rentavik.clinical.models.rounds.RoundsCard;
import com.rentavik.clinical.models.users.User;
import com.rentavik.clinical.services.ImageLoader;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.adapters.GalleryAdapter;
import com.rentavik.clinical.ui.assist.SnappyLinearLayoutManager;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.customviews.SnappyRecyclerView;
import com.rentavik.clinical.ui.helper.ImageRequests;
import com.rentavik.clinical.utils.LogUtils;
import com.rentavik.clinical.utils.QualificationHelper;
import com.rentavik.clinical.utils.RoundsViewUtils;
import com.rentavik.clinical.utils.StringUtils;
import com.rentavik.clinical.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class RoundsUserCardHolder extends RoundsCardHolder {


    /**
     * User image
     */
    private CircleImageView userImage;
    /**
     * User name
     */
    protected RoundsTextView userName;
    /**
     * Rounds published at text
     */
    private RoundsTextView publishedInfo;
    /**
     * User specialty
     */
    private RoundsTextView specialty;
    /**
     * Title of the talk
     */
    private RoundsTextView title;
    /**
     * Description of the talk card
     */
    private RoundsTextView description;
    /**
     * The gallery for images
     */
    private SnappyRecyclerView gallery;
    /**
     * The badge for verified user
     */
    private View badge;

    /**
     * Action for more
     */
    private ImageButton moreButton;

    /**
     * Gallery adapter
     */
    private GalleryAdapter galleryAdapter;

    /**
     * The gallery gets its layout manager and adapter once, here; bind only hands new images to
     * the same adapter.
     */
    public RoundsUserCardHolder(View itemView) {
        super(itemView);
        userImage = itemView.findViewById(R.id.rounds_user_image);
        userName = itemView.findViewById(R.id.rounds_user_name);

        publishedInfo = itemView.findViewById(R.id.rounds_user_published_info);
        specialty = itemView.findViewById(R.id.rounds_user_specialty);
        title = itemView.findViewById(R.id.layout_rounds_title);
        description = itemView.findViewById(R.id.layout_rounds_description);
        userName = itemView.findViewById(R.id.rounds_user_name);
        gallery = itemView.findViewById(R.id.layout_rounds_gallery);
        badge = itemView.findViewById(R.id.rounds_user_badge);
        moreButton = itemView.findViewById(R.id.rounds_user_more_button);
        gallery.setLayoutManager(new SnappyLinearLayoutManager(itemView.getContext()));
        galleryAdapter = new GalleryAdapter(itemView.getContext());
        gallery.setAdapter(galleryAdapter);
    }

    @Override
    public void bind(final RoundsCard card) {

        // The more button's tag holds the id of the card bound last, and this log line compares it
        // with the new id before the tag is replaced.
        LogUtils.log("Rounds Tag Match:" + String.valueOf(StringUtils.isEqual((String) moreButton.getTag(), card.id)));
        moreButton.setTag(card.id);
        // card.userId is captured on each bind, so the three author views open the profile of the
        // card bound last.
        final View.OnClickListener openUserProfile = view -> {
            Intent intent = SingleFragmentActivity.createUserProfileIntent(itemView.getContext(), card.userId);
            itemView.getContext().startActivity(intent);
        };

        userImage.setOnClickListener(openUserProfile);
        userName.setOnClickListener(openUserProfile);
        specialty.setOnClickListener(openUserProfile);
        // Bind the published status
        bindPublishedStatus(card);


        // Handle user binding
        User user = card.user;

        // With no user, the image, name and specialty are cleared and the badge hidden, so nothing
        // of the previously bound card stays.
        if (user != null) {
            String profileUrl = user.profileUrl;
            ImageLoader.loadUserImage((ImageRequests) Glide.with(itemView.getContext()), user.name,
                    user.avatarColor, profileUrl, userImage);
            userName.setText(StringUtils.getDisplayName(user));

            // QualificationHelper decides from the qualification whether the specialty text is
            // left blank.
            if (QualificationHelper.getInstance().shouldHideSpecialty(user.qualification)) {
                specialty.setText("");
            } else {
                specialty.setText(user.getSpecialty());
            }

            badge.setVisibility(user.isVerified() ? View.VISIBLE : View.GONE);
        } else {
            // Clearing through Glide also cancels a pending load for this view, so an earlier
            // author's image cannot arrive after this bind.
            Glide.with(itemView.getContext()).clear(userImage);
            userName.setText("");
            specialty.setText("");
            badge.setVisibility(View.GONE);
        }

        // Published at info
        publishedInfo.setText(TimeUtils.getRelativeTime(card.publishedAt));

        // Title
        RoundsViewUtils.bindTitle(title, card);
        // Description
        GalleryImage[] galleryImages = card.images;
        // An empty array counts the same as no images and hides the gallery.
        boolean hasImages = galleryImages != null && galleryImages.length > 0;

        RoundsViewUtils.bindDescription(description, card);
        // gallery
        if (hasImages) {
            gallery.setVisibility(View.VISIBLE);
            String galleryTag = (String) gallery.getTag();
            // Resizing and loading run only when the gallery last held a different card or none.
            if (!StringUtils.isEqual(card.id, galleryTag)) {

                int defaultImageHeight = itemView.getResources()
                        .getDimensionPixelSize(R.dimen.gallery_image_max_height);
                int deviceWidth = itemView.getResources()
                        .getDisplayMetrics().widthPixels;

                long tsStart = System.currentTimeMillis();
                int heightBefore = gallery.getLayoutParams().height;

                GalleryImage maxImage = GalleryImage.getMaxImage(galleryImages);
                // The height scales the image returned by getMaxImage to the screen width; for
                // example, a width of 1080 and an 800x600 image give 1080 * 600 / 800 = 810. A
                // missing image, or one with zero height, falls back to gallery_image_max_height.
                int measuredHeight = (maxImage == null || maxImage.getHeight() == 0) ?
                        defaultImageHeight : (int) ((float) deviceWidth * maxImage.getHeight() / maxImage.getWidth());

                gallery.getLayoutParams().height = measuredHeight;

                // Load gallery images
                galleryAdapter.setImages(galleryImages);
                int heightAfter = gallery.getLayoutParams().height;
                long tsEnd = System.currentTimeMillis();
                // The tag is set only after the images have been handed to the adapter, which
                // marks this card as loaded.
                gallery.setTag(card.id);
                LogUtils.log("Gallery time load:" + String.valueOf(tsEnd - tsStart));
                LogUtils.log("Gallery Height B4:" + String.valueOf(heightBefore) + " Aft:" + String.valueOf(heightAfter));
            } else {
                LogUtils.log("Gallery have same images");
            }

        } else {
            // Clearing the tag makes the next card with images recompute, even if it has the same
            // id.
            gallery.setTag(null);
            gallery.setVisibility(View.GONE);
        }

        // click any where on item
        final View.OnClickListener openCard = view -> openDetail(view.getContext(), card, false);
        itemView.setOnClickListener(openCard);
        // Taps on gallery items go to the same detail action as the item view, with startQna
        // false.
        galleryAdapter.onItemClickListener = openCard;

        // More menu
        RoundsViewUtils.bindMoreMenu(moreButton, card);

        // Bind card data
        bindCard(card);
    }

    @Override
    protected final void openDetail(Context context, final RoundsCard card, final boolean startQna) {
        // When transitionHelper is set, the intent carries has_transition true and is started
        // through the helper; otherwise the activity is started from the given context.
        if (transitionHelper == null) {
            context.startActivity(TalkDetailActivity.createIntent(context, card.id, startQna, card.type));
        } else {
            Intent intent = TalkDetailActivity.createIntent(context, card.id, startQna, card.type);
            intent.putExtra("has_transition", true);
            List<Pair<View, String>> transitionPairs = new ArrayList<>();
            transitionPairs.toArray(new Pair[transitionPairs.size()]);
            transitionHelper.startActivity(intent);
        }
    }
}
