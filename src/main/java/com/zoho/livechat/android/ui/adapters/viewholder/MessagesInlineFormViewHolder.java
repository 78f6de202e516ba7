/*
 * Shows a message that offers an inline form, with a button that asks the listener to open the
 * form. The button appears only on the last message, when the message metadata asks to hide input
 * and the chat status is one of a fixed set.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener;
import com.zoho.livechat.android.utils.ResourceUtil;
import com.zoho.salesiqembed.ktx.ViewExtensionsKt;

public class MessagesInlineFormViewHolder extends MessagesBaseViewHolder {

    private TextView buttonView;

    private MessagesItemClickListener itemClickListener;

    public MessagesInlineFormViewHolder(View itemView, ConstraintLayout currentLayoutParent, MessagesItemClickListener listener) {
        super(itemView);
        super.setInnerViewGroup(currentLayoutParent);
        this.itemClickListener = listener;
        buttonView = (TextView) itemView.findViewById(R.id.siq_log_button);
        buttonView.setTypeface(DeviceConfig.getMediumFont());
        float radius = get_12DpInPixels();
        // The zeros leave the first two corners square and the radius rounds the last two, as in
        // the other button holders.
        ViewExtensionsKt.setRippleDrawable(buttonView, ResourceUtil.getColorAttribute(buttonView.getContext(), R.attr.siq_chat_log_buttonlayout_background_color), new float[]{0, 0, 0, 0, radius, radius, radius, radius});
    }

    @Override
    public void render(SalesIQChat chat, Message message) {
        super.render(chat, message);
        // The message content is rendered as formatted text before the button is configured.
        MessagesAdapter.setFormattedTextToTextView(getTextMessageView(), message.getContent(), message, isLeft());
        buttonView.setText(R.string.livechat_messages_prechatform_inline_button);
        // All four checks must pass: last message, metadata present, hideInput exactly TRUE, and
        // chat status 1, 5, 6 or 7. A null hideInput, or any other status, hides the button.
        if(message.isLastMessage() && message.getMeta() != null && message.getMeta().getHideInput() != null && Boolean.TRUE.equals(message.getMeta().getHideInput()) && (chat.getStatus() == 1 || chat.getStatus() == 7 || chat.getStatus() == 6 || chat.getStatus() == 5 )){
            buttonView.setVisibility(View.VISIBLE);
            // The lambda reads the listener field when clicked, so a null listener makes the click
            // do nothing instead of failing.
            buttonView.setOnClickListener((view) -> {
                if (itemClickListener != null) {
                    itemClickListener.onInlineForm();
                }
            });
        }else{
            buttonView.setVisibility(View.GONE);
        }
    }
}
