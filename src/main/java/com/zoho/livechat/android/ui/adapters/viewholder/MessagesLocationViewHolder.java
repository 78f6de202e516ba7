/*
 * Shows a shared location as a map image with a caption. Tapping the image opens the place in an
 * external maps viewer. Both render and the click handler read the latitude, longitude and image
 * from the card data of the message returned by getMessage(), through getCardValue.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.image.MobilistenImageUtil;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ktx.ViewExtensionsKt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MessagesLocationViewHolder extends MessagesBaseViewHolder {

    private ImageView locationMapImage;

    public MessagesLocationViewHolder(View itemView, ConstraintLayout currentLayoutParent) {
        super(itemView);
        super.setInnerViewGroup(currentLayoutParent);
        locationMapImage = itemView.findViewById(R.id.siq_location_image);
        // The handler reads the card value at click time, so it always uses the message bound at
        // that moment and not the one present when the holder was created.
        locationMapImage.setOnClickListener(view -> {
            Message.Meta.CardData.Value value = getCardValue();
            if(value == null) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("https://maps.google.com/maps?q=");
            try {
                builder.append(URLEncoder.encode(getMessage().getContent(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LiveChatUtil.log(e);
            }
            builder.append("@").append(value.getLatitude()).append(",").append(value.getLongitude());
            Intent showMap = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(builder.toString()));
            // The activity is started only if some installed app can handle the view intent.
            // Otherwise the tap is ignored.
            if(showMap.resolveActivity(itemView.getContext().getPackageManager()) != null){
                itemView.getContext().startActivity(showMap);
            }
        });
        locationMapImage.setBackgroundResource(android.R.color.transparent);
        ViewExtensionsKt.applyRoundedCorners(locationMapImage, getImageViewTopCornerRadiiSecondary());
    }

    @Override
    public void render(SalesIQChat chat, final Message message) {
        super.render(chat, message);
        Message.Meta.CardData.Value value = getCardValue();
        // Without card data only the base render runs, so the image, caption, time and status are
        // not updated for this message.
        if(value != null) {
            String ImageUrl = value.getImage();
            MobilistenImageUtil.loadImage(locationMapImage, ImageUrl, Float.valueOf(10F));
            MessagesAdapter.setFormattedTextToTextView(getTextMessageView(), message.getContent(), message, isLeft());
            getTimeTextView().setText(message.getFormattedClientTime());
            handleStatus(message);
        }
    }

    /**
     * Walks meta, card data and value, and returns null if any link is missing, so callers need
     * only one null check.
     */
    private Message.Meta.CardData.Value getCardValue(){
        if(getMessage().getMeta() != null && getMessage().getMeta().getCardData() != null && getMessage().getMeta().getCardData().getValue()!= null){
            return getMessage().getMeta().getCardData().getValue();
        }
        return null;
    }
}
