/*
 * Shows the feedback bubble in a chat and picks its text, emoji and button from the rating data in
 * the message's attachment. The constructor finds the button and styles it once. Each render call
 * then runs the base render, maps the rating to an icon and a reply text, and sets which views are
 * visible. setEmojiIcon and getRattedViewBackGround show the chosen emoji inside a rounded,
 * outlined background.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ResourceUtil;
import com.zoho.salesiqembed.ktx.LongExtensionsKt;
import com.zoho.salesiqembed.ktx.ViewExtensionsKt;

import java.util.Arrays;

public class MessagesFeedbackViewHolder extends MessagesBaseViewHolder {
    private TextView buttonText;

    public MessagesFeedbackViewHolder(View itemView, ConstraintLayout currentLayoutParent) {
        super(itemView);
        super.setInnerViewGroup(currentLayoutParent);
        buttonText = itemView.findViewById(R.id.siq_feedback_button_text);
        buttonText.setTypeface(DeviceConfig.getMediumFont());
        // The eight values are four x/y corner pairs: the first two corners get zero and the last
        // two get this 12dp radius, so only one edge of the button is rounded.
        float radius = get_12DpInPixels();
        ViewExtensionsKt.setRippleDrawable(buttonText, ResourceUtil.getColorAttribute(getContext(), R.attr.siq_chat_feedback_buttonlayout_background_color), new float[]{0, 0, 0, 0, radius, radius, radius, radius}, null, true);
    }
    
    @Override
    public void render(final SalesIQChat chat, Message message) {
        // The holder renders only when there is no attachment, the card is marked expired, or a
        // rating already exists. For any other message it returns at once and leaves the views as
        // they were last bound.
        if (message.getAttachment()== null ||  (message.getAttachment().isFeedbackCardExpired() == Boolean.TRUE) || (message.getAttachment() != null && message.getAttachment().getRating() != null)) {
            super.render(chat, message);
            getMessageStatusIcon().setVisibility(View.GONE);

            // A missing rating stays 0, which later picks the no-rating branch.
            int rating=0;;
            String feedbackMsg=null;
            if(message.getAttachment() != null){
                if(message.getAttachment().getRating() != null){
                    rating=message.getAttachment().getRating();
                }
                feedbackMsg = message.getAttachment().getRatingMessage();
            }
            // The click listener is set again on every bind, so a recycled holder always opens the
            // dialog for the chat it now shows.
            buttonText.setOnClickListener(v -> LiveChatUtil.showFeedbackDialog(getContext(), chat));

            int icon = 0;
            // Only ratings 1, 2 and 3 have an icon. Any other non-zero rating leaves icon at 0, so
            // no emoji is set, but it still gets a rating reply text.
            switch (rating) {
                case 1:
                    icon = ResourceUtil.getResourceAttribute(getContext(), R.attr.siq_feedback_rating_sad_icon);
                    break;
                case 2:
                    icon = ResourceUtil.getResourceAttribute(getContext(), R.attr.siq_feedback_rating_neutral_icon);
                    break;
                case 3:
                    icon = ResourceUtil.getResourceAttribute(getContext(), R.attr.siq_feedback_rating_happy_icon);
                    break;
            }

            String text;
            // With a rating, the button is hidden. Without one, the emoji view is hidden and the
            // button shows only if no feedback message was written. For example, rating 0 with
            // message "slow" gives the feedback reply and no button.
            if (rating != 0) {
                text = LiveChatUtil.getRatingResponse(getContext(), rating);
                if (icon > 0) {
                    Drawable drawable = ResourcesCompat.getDrawable(this.itemView.getResources(), icon, this.itemView.getContext().getTheme());
                    if (drawable != null) {
                        setEmojiIcon(drawable);
                    }
                }
                buttonText.setVisibility(View.GONE);
            } else {
                getRatedFeedbackIconImageView().setVisibility(View.GONE);
                if (feedbackMsg != null && !feedbackMsg.isEmpty()) {
                    text = LiveChatUtil.getFeedbackResponse(chat, getContext());
                    buttonText.setVisibility(View.GONE);
                } else {
                    text = LiveChatUtil.getThankingResponse(chat, getContext());
                    buttonText.setVisibility(View.VISIBLE);

                }
            }
            MessagesAdapter.setFormattedTextToTextView(getTextMessageView(), text, message, isLeft());
            // The time of the feedback is preferred. If it is absent, the message's own client
            // time is used.
            if (message.getAttachment() != null && message.getAttachment().getFeedbackTime() != null) {
                getTimeTextView().setText(LongExtensionsKt.formattedTime(message.getAttachment().getFeedbackTime()));
            } else {
                getTimeTextView().setText(message.getFormattedClientTime());
            }
        }else{
            return;
        }
    }

    /**
     * Puts the emoji into the rated-icon view, makes it visible and gives its holder layout a new
     * rounded background.
     */
    void setEmojiIcon(Drawable drawable) {
        getRatedFeedbackIconImageView().setImageDrawable(drawable);
        getRatedFeedbackIconImageView().setVisibility(View.VISIBLE);
        ViewCompat.setBackground(getRatedFeedbackIconBackgroundLayout(), getRattedViewBackGround(getContext()));
    }

    /**
     * Builds a new drawable on each call: all corners at 20dp, filled with the theme's rated-view
     * color and outlined with a 0.67dp stroke in the operator bubble color.
     */
    private GradientDrawable getRattedViewBackGround(Context context) {
        GradientDrawable shapeDrawable = new GradientDrawable();
        float radius = DeviceConfig.dpToPx(20f);
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        shapeDrawable.setCornerRadii(radii);
        shapeDrawable.setColor(ResourceUtil.getColorAttribute(context, R.attr.siq_chat_card_rattedview_background_color));
        shapeDrawable.setStroke(DeviceConfig.dpToPx(.67f), ResourceUtil.getColorAttribute(context, R.attr.siq_chat_message_backgroundcolor_operator));
        return shapeDrawable;
    }
}
