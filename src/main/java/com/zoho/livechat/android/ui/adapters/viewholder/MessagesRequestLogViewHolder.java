/*
 * Shows an informational message with a fixed text and a button that asks the listener to request
 * the chat log. The button is visible only when the chat's status is 2.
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

public class MessagesRequestLogViewHolder extends MessagesBaseViewHolder {

    private TextView buttonView;

    private MessagesItemClickListener itemClickListener;
    public MessagesRequestLogViewHolder(View itemView, ConstraintLayout currentLayoutParent,MessagesItemClickListener listener) {
        super(itemView);
        super.setInnerViewGroup(currentLayoutParent);
        this.itemClickListener=listener;
        buttonView = itemView.findViewById(R.id.siq_log_button);
        float radius = get_12DpInPixels();
        ViewExtensionsKt.setRippleDrawable(buttonView, ResourceUtil.getColorAttribute(buttonView.getContext(), R.attr.siq_chat_log_buttonlayout_background_color), new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        buttonView.setTypeface(DeviceConfig.getMediumFont());
    }

    @Override
    public void render(SalesIQChat chat, Message message) {
        super.render(chat, message);
        // The message's own content is ignored here. The text always comes from the request-log
        // string resource.
        MessagesAdapter.setFormattedTextToTextView(getTextMessageView(), getContext().getString(R.string.livechat_requestlog_info), message, isLeft());

        // A null chat, or any status other than 2, hides the button, so no listener is attached
        // for that bind.
        if (chat != null && chat.getStatus() == 2) {
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setOnClickListener((view) -> {
                // The listener may be null. In that case the click is ignored.
                if (itemClickListener != null) {
                    itemClickListener.onRequestLog();
                }
            });
        } else {
            buttonView.setVisibility(View.GONE);
        }
    }
}
