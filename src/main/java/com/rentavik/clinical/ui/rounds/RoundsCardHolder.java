/*
 * Binds the shared parts of a rounds card into a recycled item view: the thank, discuss and save
 * actions, the top verified answer, the published-status label and a one-off intro tooltip.
 * Subclasses call bindCard from their own binding, and it passes through bindCardContent, which
 * sets labels and listeners and then calls bindVerifiedAnswer and bindVerifiedTooltip. Thank and
 * save update the view at once and send a request through the application's API client; if the
 * result fails, the view is restored from the card's own fields. The tooltip shares state with
 * other holders through app preferences: one remembered card id per kind and bit flags for
 * tooltips that were closed. openDetail is left to subclasses, and the discuss action goes through
 * it.
 */
package com.rentavik.clinical.ui.rounds;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.models.answers.Answer;
import com.rentavik.clinical.models.rounds.RoundsCard;
import com.rentavik.clinical.models.users.User;
import com.rentavik.clinical.network.requests.rounds.SaveRequest;
import com.rentavik.clinical.network.requests.rounds.ThankRequest;
import com.rentavik.clinical.prefs.AppPreferences;
import com.rentavik.clinical.prefs.Preferences;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.utils.NetworkUtils;
import com.rentavik.clinical.utils.ScreenUtils;
import com.rentavik.clinical.utils.StringUtils;
import com.rentavik.clinical.utils.analytics.AnalyticsLogger;

public abstract class RoundsCardHolder extends BaseCardHolder {
    /**
     * Thank count view
     */
    TextView thankText;
    /**
     * Discuss count view
     */
    private TextView discussText;
    /**
     * Save action view
     */
    private TextView saveText;
    /**
     * Container for the verified answer
     */
    protected LinearLayout actionLayout;
    /**
     * Verified answer user name
     */
    private TextView verifiedTitleText;
    /**
     * Verified answer
     */
    private TextView verifiedDescriptionText;
    /**
     * Published status text
     */
    private TextView publishedStatusText;
    /**
     * Container of the card actions
     */

    View actionContainer;
    /**
     * Verified comment intro tooltip
     */
    View verifiedIntroRoot;

    /**
     * Views are looked up once and reused on each rebind. verifiedIntroRoot, publishedStatusText
     * and actionContainer may be absent from a layout, and later code checks each of them for
     * null. actionLayout must exist, because its children are looked up right here.
     */
    public RoundsCardHolder(View itemView) {
        super(itemView);
        discussText = (RoundsTextView) itemView.findViewById(R.id.layout_card_action_discuss_text);
        saveText = (RoundsTextView) itemView.findViewById(R.id.layout_card_action_save_text);
        thankText = (RoundsTextView) itemView.findViewById(R.id.layout_card_action_thank_text);
        actionLayout = itemView.findViewById(R.id.layout_card_action_comment_layout);
        verifiedTitleText = (RoundsTextView) actionLayout.findViewById(R.id.layout_comment_verified_title);
        verifiedDescriptionText = (RoundsTextView) actionLayout.findViewById(R.id.layout_comment_verified_description);
        verifiedIntroRoot = itemView.findViewById(R.id.verified_comment_intro_root_view);
        publishedStatusText = (RoundsTextView) itemView.findViewById(R.id.layout_rounds_base_published_status);
        actionContainer = itemView.findViewById(R.id.layout_rounds_base_action_container);
    }

    /**
     * @return context from item view
     */
    @Override
    public final Context getContext() {
        return itemView.getContext();
    }

    /**
     * Convenience method to get string from itemView
     *
     * @param resId the resource id to get
     * @return the resource string
     */
    @Override
    public final String getString2(int resId) {
        return itemView.getResources().getString(resId);
    }

    /**
     * Performs the common binding of the card
     *
     * @param card card to bind
     */
    protected final void bindCard(RoundsCard card) {

        // A null card leaves every view as it was, including the listeners set by an earlier bind.
        if (card == null) {
            return;
        }

        // hasQuestion is true from this call, so on each bind the top verified answer is either
        // bound or hidden.
        bindCardContent(card, true);
    }

    /**
     * Common function that binds the card content into the view
     *
     * @param card        Card to be bound
     * @param hasQuestion TRUE to bind the top verified answer of the {@param card}
     */
    protected final void bindCardContent(final RoundsCard card, boolean hasQuestion) {
        Resources resources = itemView.getResources();
        // The plural is chosen by thankCount, which is also the format argument; for example,
        // thankCount 1 with thanked false gives the rounds_card_thank quantity-one string filled
        // with 1. The thanked flag switches between the two plural sets.
        String thankLabel = resources.getQuantityString(card.thanked ? R.plurals.rounds_card_thanked : R.plurals.rounds_card_thank, card.thankCount, card.thankCount);
        String discuss = resources.getQuantityString(R.plurals.rounds_card_discuss, card.discussCount, card.discussCount);
        this.thankText.setText(thankLabel);
        discussText.setText(discuss);
        // The save label follows card.showSaved, while the selected state set further down follows
        // card.saved, so the two can disagree.
        saveText.setText(card.showSaved ? R.string.sfc_saved : R.string.sfc_save);
        // Handle thank up click
        thankText.setSelected(card.thanked);
        // The listener acts only while card.thanked is false. Before the request answers, it shows
        // thankCount + 1 in the thanked wording, so 4 thanks shows 5. The card itself is not
        // changed here, so on failure the label is rebuilt from the unchanged thankCount and
        // thanked, which brings back the earlier text.
        thankText.setOnClickListener(view -> {
            if (!card.thanked) {
                int thankUpCount = card.thankCount + 1;
                thankText.setSelected(true);
                String newThankText = resources.getQuantityString(R.plurals.rounds_card_thanked,
                        thankUpCount, thankUpCount);
                thankText.setText(newThankText);
                DailyRoundApplication.getInstance()
                        .getApiClient()
                        .execute(new ThankRequest(card), result -> {
                            if (!result.isSuccess()) {
                                thankText.setSelected(false);
                                String text = resources.getQuantityString(card.thanked ? R.plurals.rounds_card_thanked : R.plurals.rounds_card_thank, card.thankCount, card.thankCount);
                                thankText.setText(text);
                                Toast.makeText(view.getContext(), result.message, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        saveText.setSelected(card.saved);
        // setOnClickListener replaces the previous listener, so a recycled view acts on the card
        // it was bound to last.
        this.saveText.setOnClickListener(view -> onSaveClicked(card, view));
        discussText.setOnClickListener(view -> onDiscussClicked(card, view));
        // The discuss action appears selected when the card is verified.
        discussText.setSelected(card.verified);

        if (hasQuestion) {
            Answer[] verifiedAnswers = card.verifiedAnswers;
            // Only the first entry of verifiedAnswers is shown. A null or empty array passes null,
            // which hides the answer container.
            bindVerifiedAnswer(verifiedAnswers == null || verifiedAnswers.length == 0 ? null : verifiedAnswers[0]);
        }

        bindVerifiedTooltip(card);
    }

    /**
     * The save button click listener
     *
     * @param view ui
     */
    private void onSaveClicked(RoundsCard card, View view) {
        // Offline, the view stays as it is and only a toast appears. Online, the toggle is drawn
        // from !card.saved before the request answers, and onSaveResult restores it from
        // card.saved on failure.
        if (NetworkUtils.isConnected(view.getContext())) {
            boolean saved = !card.saved;
            saveText.setSelected(saved);
            saveText.setText(saved ? R.string.sfc_saved : R.string.sfc_save);
            DailyRoundApplication.getInstance().getApiClient()
                    .execute(new SaveRequest(card), result -> onSaveResult(card, view, result));

        } else {
            Toast.makeText(view.getContext(), "Please check your Internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On success the toggled view stays as it is. The card's fields are not touched here, so a
     * later rebind shows card.saved and card.showSaved as they stand at that time.
     */
    private void onSaveResult(RoundsCard card, View view, ApiResult result) {
        if (!result.isSuccess()) {
            saveText.setSelected(card.saved);
            saveText.setText(card.saved ? R.string.sfc_saved : R.string.sfc_save);
            Toast.makeText(view.getContext(), result.message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The discuss button click listener
     *
     * @param view ui
     */
    private void onDiscussClicked(RoundsCard card, View view) {
        openDetail(view.getContext(), card, true);
    }

    /**
     * Binds the published status of the card content
     */
    public final void bindPublishedStatus(final RoundsCard card) {

        if (publishedStatusText != null) {

            // card.status must be non-null, because a switch on a null String throws. Only
            // unpublished and deleted show the label; any other value hides it, which also clears
            // a label left over from a recycled card.
            switch (card.status) {
                case "unpublished":
                    publishedStatusText.setVisibility(View.VISIBLE);
                    publishedStatusText.setBackgroundResource(R.color.rounds_highlight);
                    publishedStatusText.setText(R.string.text_published_status_review);
                    break;
                case "deleted":
                    publishedStatusText.setVisibility(View.VISIBLE);
                    publishedStatusText.setBackgroundResource(R.color.red_primary_color);
                    publishedStatusText.setText(R.string.text_published_status_rejected);
                    break;
                default:
                    publishedStatusText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Binds the verified tooltip
     *
     * @param card Card to be bound
     */
    private void bindVerifiedTooltip(final RoundsCard card) {
        if (verifiedIntroRoot == null) {
            return;
        }

        Preferences prefs = AppPreferences.get(itemView.getContext());

        final boolean verified = card.verified;

        // One card id is remembered per kind, verified or unverified, and each kind has its own
        // flag bit: 1 for verified and 2 for unverified.
        String savedId = prefs.getString(verified ? "verified_tool_tip_id" : "unverified_tool_tip_id", "");
        boolean isSeen = prefs.hasTooltipFlag(verified ? 1 : 2);

        // isNew is true when no id is stored yet or when the stored id is this card's. Because the
        // id is stored the first time the tooltip shows, the tooltip stays tied to that card: with
        // a stored id of a, card b gives false and is hidden, while card a gives true again until
        // the flag is set.
        boolean isNew = TextUtils.isEmpty(savedId) || StringUtils.isEqual(card.id, savedId);

        // The tooltip also needs at least one card image; without one it is hidden.
        if (isNew && !isSeen && card.images != null && card.images.length != 0) {
            final Drawable verifiedIcon = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_discuss_verified);
            RoundsTextView verifiedMessageText = (RoundsTextView) verifiedIntroRoot.findViewById(R.id.verified_comment_intro_text);
            RoundsTextView verifiedTitleTextView = (RoundsTextView) verifiedIntroRoot.findViewById(R.id.verified_comment_title_intro_text);

            int paddingLeft = verifiedMessageText.getCompoundPaddingLeft();
            int iconWidth = verifiedIcon.getIntrinsicWidth();
            // The root is later shifted left by this distance, which is the padding before the
            // text plus the icon's width.
            int verifiedFirstTextStart = paddingLeft + iconWidth;

            if (verified) {
                verifiedTitleTextView.setText(R.string.text_rounds_tooltip_verified_title);

                String messageTemplate = getString2(R.string.text_rounds_tooltip_verified_msg);
                // The message string must contain $img. The icon span covers exactly the four
                // characters of that placeholder.
                int placeHolderStart = messageTemplate.indexOf("$img");

                int iconInset = ScreenUtils.getInstance().dpToPx(2);
                SpannableString message = new SpannableString(messageTemplate);
                // The bounds shrink the icon by 2dp on each side; for a 24px icon where 2dp is
                // 2px, it draws from 2 to 22.
                verifiedIcon.setBounds(iconInset, iconInset,
                        iconWidth - iconInset, verifiedIcon.getIntrinsicHeight() - iconInset);
                message.setSpan(new ImageSpan(verifiedIcon, ImageSpan.ALIGN_BASELINE), placeHolderStart,
                        placeHolderStart + "$img".length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                verifiedMessageText.setText(message);

            } else {
                verifiedTitleTextView.setText(R.string.text_rounds_tooltip_unverified_title);
                verifiedMessageText.setText(R.string.text_rounds_tooltip_unverified_msg);
            }

            if (actionContainer != null) {
                // The first post runs after work already queued for the action container, and the
                // second after the root becomes visible, so the measured height is read later on
                // the UI thread instead of during bind. The root then sits over the actions:
                // raised by their height less 2dp and shifted left by verifiedFirstTextStart.
                actionContainer.post(() -> {
                    verifiedIntroRoot.setVisibility(View.VISIBLE);
                    verifiedIntroRoot.post(() -> {
                        int actionHeight = actionContainer.getMeasuredHeight();
                        int verticalPadding = ScreenUtils.getInstance().dpToPx(2);

                        verifiedIntroRoot.setTranslationX(-verifiedFirstTextStart);
                        verifiedIntroRoot.setTranslationY(-actionHeight + verticalPadding);
                    });
                });
            }

            verifiedIntroRoot.findViewById(R.id.verified_comment_intro_close)
                    .setOnClickListener(v -> {
                        // Closing sets this kind's bit and keeps the other one; for example, a
                        // stored value of 2 with a verified card becomes 1 | 2 = 3.
                        AnalyticsLogger.logEvent(v.getContext(), "intro_close", (Bundle) null);
                        verifiedIntroRoot.setVisibility(View.GONE);
                        AppPreferences preferences = AppPreferences.get(v.getContext());
                        preferences.put("tooltip_flags",
                                Integer.valueOf((verified ? 1 : 2) | preferences.getInt("tooltip_flags", 0)));
                    });
            // The id is written each time the tooltip shows, and only that same id passes isNew
            // afterwards, so the first card to show a kind keeps it.
            prefs.put(verified ? "verified_tool_tip_id" : "unverified_tool_tip_id", (Object) card.id);
        } else {
            // Hiding here also clears a tooltip that a recycled view left visible.
            verifiedIntroRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the top verified answer
     *
     * @param answer Answer to be bound
     */
    private void bindVerifiedAnswer(final Answer answer) {
        // Show verified answer if it exists
        if (answer == null) {
            actionLayout.setVisibility(View.GONE);
        } else {
            actionLayout.setVisibility(View.VISIBLE);
            // The first child is made visible on each bind that has an answer.
            actionLayout.getChildAt(0).setVisibility(View.VISIBLE);
            final User user = answer.author;

            @ColorInt final int color = ContextCompat.getColor(itemView.getContext(), R.color.primary_color);

            SpannableStringBuilder messageBuilder = new SpannableStringBuilder("Verified Answer");
            // The colour and bold spans cover the 15 characters of "Verified Answer" present at
            // this point, and their end stays at 15.
            messageBuilder.setSpan(new ForegroundColorSpan(color), 0, messageBuilder.length(), 0);
            messageBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, messageBuilder.length(), 0);

            // With no author, the title reads "Verified Answer" alone, so a recycled view shows no
            // earlier author.
            if (user != null) {
                messageBuilder.append(" by ");

                // nameStart marks where the display name begins, so only the name gets this bold
                // span; after "Verified Answer by " it is 19.
                int nameStart = messageBuilder.length();
                messageBuilder.append(StringUtils.getDisplayName(user))
                        .setSpan(new StyleSpan(Typeface.BOLD), nameStart, messageBuilder.length(), 0);

                String qualification = user.qualification;
                if (!TextUtils.isEmpty(qualification)) {
                    nameStart = messageBuilder.length();
                    // The qualification is padded with one space on each side and drawn in the
                    // secondary text colour after the name.
                    String label = " " + qualification + " ";
                    @ColorInt int secondaryColor = ContextCompat.getColor(itemView.getContext(), R.color.secondary_text_color);
                    messageBuilder.append(label)
                            .setSpan(new ForegroundColorSpan(secondaryColor), nameStart, messageBuilder.length(), 0);
                }

            }
            verifiedTitleText.setText(messageBuilder);
            verifiedDescriptionText.setText(answer.text);
        }
    }

    /**
     * Opens the detail screen of the card
     *
     * @param context  context of operation
     * @param card     the user selected card
     * @param startQna TRUE when opened from the discuss action
     */
    protected abstract void openDetail(Context context, final RoundsCard card, final boolean startQna);

}
