/*
 * Renders a chat message that carries a display card as a swipeable image carousel, an optional
 * title and subtitle, and a vertical list of action buttons. render fills the views and builds a
 * fresh ImagesAdapter and ActionsAdapter for each message, and ActionsAdapter reads the holder's
 * elementPosition to know which carousel page an action belongs to. URL actions open their link,
 * while client actions are recorded in the shared SIQChatActionRegistry list and handed to the
 * app's ChatActions listener. While a recorded entry has no state, its row shows a progress bar. A
 * LoaderTimer or the listener's success and failure callbacks then replace that entry, and the
 * next bind shows the result text.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.commons.LoaderTimer;
import com.zoho.commons.PagerScrollingIndicator;
import com.zoho.commons.SIQChatActionRegistry;
import com.zoho.livechat.android.CustomAction;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.SalesIQCustomAction;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.config.LDChatConfig;
import com.zoho.livechat.android.image.MobilistenImageUtil;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.MobilistenUtil;
import com.zoho.livechat.android.utils.ResourceUtil;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The carousel list, its page indicator and the actions list belong to this holder and are rebound
 * on every render, so each row reflects only the current message.
 */
public class MessagesWidgetSingleProductViewHolder extends MessagesBaseViewHolder {

    private RecyclerView elementsList;
    private TextView subTitleTextView, descriptionTimeView;
    private ConstraintLayout cardTextParent;
    private LinearLayout imagesListParent, scrollingIndicatorParent;
    private MessagesItemClickListener itemClickListener;
    private LinearLayoutManager elementsLayoutManager;
    private TextView titleTextView;
    private RecyclerView actionsList;
    private ActionsAdapter actionsAdapter;
    private LinearLayoutManager actionsLayoutManager;
    /**
     * Zero-based index of the carousel page the user last settled on; it is reset to 0 in render,
     * and the actions adapter reads it when binding a row and when a client action is clicked.
     */
    private int elementPosition = 0;
    private ImagesAdapter imagesAdapter;
    /**
     * Shared scroll listener object, so removing and re-adding it in ImagesAdapter always refers
     * to the same instance.
     */
    private final RecyclerView.OnScrollListener elementsScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Runs only once scrolling stops, so elementPosition changes once per swipe rather
                // than on every frame. With the snap helper, the first visible item is the page
                // now showing.
                elementPosition = ((LinearLayoutManager) elementsList.getLayoutManager()).findFirstVisibleItemPosition();
            }
        }
    };


    /**
     * Looks up every child view once and styles it. Layout managers are created here but attached
     * only in render, when there is something to show.
     */
    public MessagesWidgetSingleProductViewHolder(View itemView, ConstraintLayout currentLayoutParent, MessagesItemClickListener itemClickListener) {
        super(itemView);
        setInnerViewGroup(currentLayoutParent);
        this.itemClickListener = itemClickListener;
        cardTextParent = itemView.findViewById(R.id.siq_chat_card_text_parent);
        // The text area, the image area and the indicator strip each get a background drawable
        // built by ResourceUtil from a theme color attribute and the holder's 12 dp value.
        cardTextParent.setBackground(ResourceUtil.getBackgroundShape(0, ResourceUtil.getColorAttribute(cardTextParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator),get_12DpInPixels(), 0, 0));
        imagesListParent = itemView.findViewById(R.id.siq_chat_card_images_list_parent);
        imagesListParent.setBackground(ResourceUtil.getBackgroundShape(0, ResourceUtil.getColorAttribute(imagesListParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator),get_12DpInPixels(), 0, 0));
        scrollingIndicatorParent = itemView.findViewById(R.id.scrollingIndicatorParent);
        scrollingIndicatorParent.setBackground(ResourceUtil.getBackgroundShape(0, ResourceUtil.getColorAttribute(scrollingIndicatorParent.getContext(), R.attr.siq_scrollingindicator_backgroundcolor),get_12DpInPixels(), 0, 0));
        this.elementsList = imagesListParent.findViewById(R.id.siq_chat_card_images_list);
        // Horizontal, non-reversed layout, so elements are laid out left to right as carousel
        // pages.
        elementsLayoutManager = new LinearLayoutManager(elementsList.getContext(),LinearLayoutManager.HORIZONTAL,false);
        // PagerSnapHelper makes a fling settle on exactly one page, which is what lets
        // findFirstVisibleItemPosition stand for the page on screen.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(elementsList);
        titleTextView = itemView.findViewById(R.id.siq_chat_card_title_text);
        titleTextView.setTypeface(DeviceConfig.getMediumFont());
        subTitleTextView = itemView.findViewById(R.id.siq_message_alternative_text);
        actionsList = itemView.findViewById(R.id.siq_chat_card_actions_list);
        // Tints the existing background of the actions list with the card-button color; SRC_ATOP
        // keeps the drawable's shape and replaces only its color.
        actionsList.getBackground().setColorFilter(ResourceUtil.getColorAttribute(actionsList.getContext(),R.attr.siq_chat_card_button_backgroundcolor),PorterDuff.Mode.SRC_ATOP);
        actionsLayoutManager = new LinearLayoutManager(actionsList.getContext());
        // Lets links in the subtitle respond to taps instead of being plain styled text.
        setTextLinkMovementMethod(subTitleTextView);
        descriptionTimeView = itemView.findViewById(R.id.siq_message_alternative_time_text_view);
    }

    @Override
    public void render(SalesIQChat chat, final Message message) {
        super.render(chat, message);
        // The message's own text is formatted into the base text view before the card-specific
        // parts are filled.
        MessagesAdapter.setFormattedTextToTextView(getTextMessageView(), message.getContent(), message, isLeft(), false);
        // Without meta or a display card, only the message text and the description time are set.
        if (message.getMeta()!=null && message.getMeta().getDisplayCard()!=null) {
            List<Message.Meta.Element> elements = message.getMeta().getDisplayCard().getElements();
            // A recycled holder may still carry a page index from another message, so it is reset
            // to match the scrollToPosition(0) below.
            elementPosition = 0;
            if (elements != null && !elements.isEmpty()) {
                // The adapter is replaced on every render, so a recycled holder never shows the
                // previous message's images.
                elementsList.setLayoutManager(elementsLayoutManager);
                imagesAdapter = new ImagesAdapter(message.getMeta().getDisplayCard(),message);
                elementsList.setAdapter(imagesAdapter);
                // Jumps back to the first page, because RecyclerView keeps the old scroll offset
                // when the adapter is swapped.
                elementsList.scrollToPosition(0);
                PagerScrollingIndicator indicator = (PagerScrollingIndicator) itemView.findViewById(R.id.scrollingIndicator);
                // In right-to-left layouts the indicator is mirrored around its vertical axis so
                // the dots progress in the reading direction. It is set back to 0 otherwise
                // because the view may be reused from an RTL bind.
                if(MobilistenUtil.isRtl() ){
                    indicator.setRotationY(180);
                }else {
                    indicator.setRotationY(0);
                }
                indicator.attachToRecyclerView(elementsList);
            }

            // A missing title clears the view's text instead of leaving the previous message's
            // title in place.
            String title = message.getMeta().getDisplayCard().getTitle();
            if(title!=null) {
                MessagesAdapter.setFormattedTextToTextView(titleTextView, title, message, true, false,true);
            }else {
                titleTextView.setText(null);
            }

            // A missing subtitle hides its view entirely, so it takes no space in the card.
            String subTitle = message.getMeta().getDisplayCard().getSubTitle();
            if(subTitle!=null) {
                subTitleTextView.setVisibility(View.VISIBLE);
                MessagesAdapter.setFormattedTextToTextView(subTitleTextView, subTitle, message, true, true,true);
            }else {
                subTitleTextView.setVisibility(View.GONE);
            }

            // Only one time label is shown. With neither title nor subtitle the base time view is
            // used; otherwise the time moves into the card's description area.
            if(title == null && subTitle == null){
                getTimeTextView().setVisibility(View.VISIBLE);
                descriptionTimeView.setVisibility(View.GONE);
            } else {
                getTimeTextView().setVisibility(View.GONE);
                descriptionTimeView.setVisibility(View.VISIBLE);
            }

            // Cleared first so that, when every action is filtered out or there are none, the
            // recycled list shows no stale buttons.
            actionsList.setAdapter(null);
            List<Message.Meta.Action> actions = message.getMeta().getDisplayCard().getActions();
            if(actions!=null) {
                // Copies the list so that filtering never changes the message's own action list.
                List<Message.Meta.Action> updateActions = new ArrayList<>(actions);
                // Walks backwards so that removing index i from the copy leaves every lower index
                // aligned with the original list. For example, with actions A, B, C where A and C
                // are dropped, C is removed at index 2 first and A at index 0 second.
                for(int i = actions.size()-1; i>=0;i--) {
                    Message.Meta.Action action = actions.get(i);
                    // A client action is dropped only when it has a name that is not in
                    // ZohoLiveChat.ChatActions.getActionNameList(). Other action types, and client
                    // actions without a name, are kept.
                    if("client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType())) && action.getClientActionName()!=null && !ZohoLiveChat.ChatActions.getActionNameList().contains(action.getClientActionName())){
                        updateActions.remove(i);
                    }
                }
                // The actions adapter is set only when at least one action survives the filter.
                if(updateActions.size()>0) {
                    actionsList.setLayoutManager(actionsLayoutManager);
                    actionsAdapter = new ActionsAdapter(updateActions, message.getMeta().getDisplayCard(), message);
                    actionsList.setAdapter(actionsAdapter);
                }
            }
        }
        // Set outside the card branch, so the description time is filled even when the message has
        // no display card.
        descriptionTimeView.setText(message.getFormattedClientTime());
    }

    /**
     * Feeds the display card's elements to the carousel, one page per element, with a click on an
     * image reported to the holder's item click listener.
     */
    public class ImagesAdapter extends  RecyclerView.Adapter<ImagesAdapter.ImagesViewHolder> {

        private List<Message.Meta.Element> elements;
        private Message message;
        private Message.Meta.DisplayCard displayCard;

        ImagesAdapter(Message.Meta.DisplayCard displayCard, Message message){
            this.displayCard = displayCard;
            this.elements = displayCard.getElements();
            this.message = message;
        }

        class ImagesViewHolder extends RecyclerView.ViewHolder{

            private LinearLayout parentView;
            ImageView imageView;
            private CardView cardView;

            ImagesViewHolder(View itemView) {
                super(itemView);
                parentView = itemView.findViewById(R.id.siq_chat_card_type_image);
                parentView.setBackgroundColor(ResourceUtil.getColorAttribute(parentView.getContext(), R.attr.siq_backgroundcolor));
                cardView = itemView.findViewById(R.id.siq_chat_card_type_image_layout);
                cardView.getBackground().setColorFilter(ResourceUtil.getColorAttribute(cardView.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);
                imageView = itemView.findViewById(R.id.siq_chat_card_image);
            }
        }

        @NonNull
        @Override
        public ImagesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ImagesViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.siq_widget_images_item,viewGroup,false));
        }

        /**
         * Binds by holder.getAdapterPosition() rather than the passed index. A failure while
         * loading or registering the scroll listener is logged, and the click listener below is
         * still set.
         */
        @Override
        public void onBindViewHolder(final ImagesViewHolder holder, int i) {
            try {
                Message.Meta.Element element = elements.get(holder.getAdapterPosition());
                holder.imageView.setVisibility(View.VISIBLE);
                if (element.getImage() != null) {
                    // An element without an image still gets a visible, empty image view.
                    MobilistenImageUtil.loadImage(holder.imageView, element.getImage());
                }
                // The shared listener is registered once per list; earlier registrations are replaced.
                elementsList.removeOnScrollListener(elementsScrollListener);
                elementsList.addOnScrollListener(elementsScrollListener);
            }catch (Exception e) {
                LiveChatUtil.log(e);
            }

            // The position is read when the click happens, not when the row is bound, so it stays
            // correct if the row moves.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onCarouselBotCardImageClick(message, holder.getAdapterPosition());
                }
            });

        }

        @Override
        public int getItemCount() {
            // A display card with no element list gives an empty carousel rather than an error.
            if(elements == null) return 0;
            return elements.size();
        }
    }

    /**
     * Drives the card's buttons and also listens for LoaderTimer events, so an action whose wait
     * runs out is marked as timed out and redrawn.
     */
    public class ActionsAdapter extends  RecyclerView.Adapter<ActionsAdapter.ActionsViewHolder> implements LoaderTimerListener{

        private List<Message.Meta.Action> actions;
        private Message.Meta.DisplayCard displayCard;
        private Message message;
        /**
         * The timer most recently taken from or started for a matching registry entry; each
         * matching bind overwrites it.
         */
        private LoaderTimer loaderTimer;

        /**
         * The raw List is the filtered copy built in render, so row indices follow that copy, not
         * the card's original action list.
         */
        ActionsAdapter(List actions, Message.Meta.DisplayCard displayCard, Message message){
            this.actions = actions;
            this.displayCard = displayCard;
            this.message = message;
        }

        class ActionsViewHolder extends RecyclerView.ViewHolder{

            private LinearLayout parentView;
            private TextView labelView;
            private View divider;
            private ProgressBar progressBar;

            ActionsViewHolder(View itemView) {
                super(itemView);
                parentView = itemView.findViewById(R.id.siq_chat_card_actions_parent);
                labelView = itemView.findViewById(R.id.siq_chat_card_action_label);
                labelView.setTypeface(DeviceConfig.getMediumFont());
                divider = itemView.findViewById(R.id.siq_chat_card_actions_divider);
                progressBar = itemView.findViewById(R.id.siq_chat_card_action_progressbar);
            }
        }

        @NonNull
        @Override
        public ActionsAdapter.ActionsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ActionsAdapter.ActionsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.siq_widget_actions_item,viewGroup,false));
        }

        /**
         * Each bind starts the row in its plain state (label shown in the accent color, progress
         * hidden), then overrides it with whatever the registry records for this action.
         */
        @SuppressLint("RestrictedApi")
        @Override
        public void onBindViewHolder(@NonNull ActionsAdapter.ActionsViewHolder holder, int i) {
            try {
                final Message.Meta.Action action = actions.get(i);
                final String label = action.getLabel();
                final String name = action.getName();
                // The element for the current carousel page is looked up so a finished result can
                // be tied to that element's id.
                Message.Meta.Element element = null;
                if(displayCard.getElements() != null) {
                    element = displayCard.getElements().get(elementPosition);
                }
                holder.labelView.setText(label);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setTextColor(ResourceUtil.getColorAttribute(holder.labelView.getContext(), androidx.appcompat.R.attr.colorAccent));
                holder.progressBar.setVisibility(View.GONE);

                final Message.Meta.Element finalElement = element;
                // Only url and client_action types get a click listener; rows of any other type
                // show their label but do nothing when tapped.
                if (action.getType().equalsIgnoreCase("url")) {
                    final String link = action.getLink();
                    holder.parentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                LiveChatUtil.handleUri(v.getContext(), link);
                        }
                    });

                } else if (action.getType().equalsIgnoreCase("client_action")) {
                    // The registry holds a list of single-entry Hashtables keyed by message id. An
                    // entry matches this row when client action name, label and name are all
                    // equal.
                    final String clientActionName = action.getClientActionName();
                    ArrayList<Hashtable> chatArrayList = SIQChatActionRegistry.getActionsList();
                    if(chatArrayList!=null && chatArrayList.size()>0) {
                        for(int index = 0; index<chatArrayList.size();index++) {
                            Hashtable customAction1 = chatArrayList.get(index);
                            if(customAction1 != null) {
                                // Each Hashtable is looked up by this message's id, so entries
                                // from other messages are skipped.
                                final CustomAction customAction = ((CustomAction)customAction1.get(message.getId()));
                                if (customAction != null && customAction.clientActionName.equals(clientActionName) && customAction.label.equals(label) && customAction.name.equals(name)) {
                                    boolean timer = false;
                                    loaderTimer = customAction.loaderTimer;
                                    // A non-zero start time means the action is still waiting for
                                    // its result, so the remaining wait is recomputed on each
                                    // bind.
                                    if(customAction.timerStartTime!=0) {
                                        final int timeLeft = getRemainingTime(customAction.timerStartTime);
                                        // A fresh timer is started for the remaining seconds on
                                        // every bind, and any earlier timer stored on the entry is
                                        // cancelled first so that two timers never count down for
                                        // one action.
                                        if(timeLeft!=0) {
                                            timer = true;
                                            if (loaderTimer != null) {
                                                loaderTimer.cancel();
                                            }
                                            // Counts down timeLeft seconds in milliseconds with
                                            // one-second ticks and carries the entry, so onFinish
                                            // knows which action timed out. For example, 18
                                            // seconds left gives 18000 ms.
                                            loaderTimer = new LoaderTimer((long) timeLeft * 1000, 1000, customAction);
                                            loaderTimer.addListener(this);
                                            loaderTimer.start();
                                            customAction.loaderTimer = loaderTimer;
                                        }
                                    }
                                    // A non-null state means the result has arrived. The label
                                    // then shows the result message instead of the action label,
                                    // and the entry is cleared below.
                                    if(customAction.state!=null) {
                                        holder.labelView.setVisibility(View.VISIBLE);
                                        if(customAction.message!=null){
                                            // The literal Timeout, written by onFinish, is shown
                                            // as the localized timed-out string; any other message
                                            // text is shown as received.
                                            if(customAction.message.equalsIgnoreCase("Timeout")) {
                                                holder.labelView.setText(holder.labelView.getContext().getResources().getString(R.string.livechat_message_timedout));
                                            }else{
                                                holder.labelView.setText(customAction.message);
                                            }
                                                // Success is drawn in green, and failure or timeout
                                                // in red. Any other state keeps the accent color set
                                                // above.
                                                if (customAction.state.equalsIgnoreCase("success")) {
                                                    holder.labelView.setTextColor(Color.GREEN);
                                                } else if (customAction.state.equalsIgnoreCase("failure") || customAction.state.equalsIgnoreCase("timeout")) {
                                                    holder.labelView.setTextColor(Color.RED);
                                                }
                                        }
                                       // With the flag set to true, handleTriggeredActionList
                                       // cancels the entry's timer and removes it from the
                                       // registry without adding the new entry. The result is
                                       // therefore shown on this bind, and later binds show the
                                       // plain button again.
                                       if(finalElement!=null) {
                                           CustomAction customAction2 = new CustomAction(message.getId(), finalElement.getId(), action.getName(), label, clientActionName, false, null, null, 0, timer ? loaderTimer : null);
                                           Hashtable updateAction = new Hashtable();
                                           updateAction.put(message.getId(), customAction2);
                                           handleTriggeredActionList(updateAction, message,name, label, clientActionName, true);
                                       }
                                       // Stops at the first matching entry, so only one registry
                                       // entry decides the row's look.
                                       break;
                                    }else {
                                        // A matching entry with no state yet is still pending, so
                                        // the row shows a spinner in place of its label.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.labelView.setVisibility(View.GONE);
                                        break;
                                    }
                                } else {
                                    // Only the progress bar is reset here; the label keeps
                                    // whatever an earlier step set.
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    // The registry is read again at click time, since it may have changed after
                    // this row was bound.
                    holder.parentView.setOnClickListener(v -> {
                        boolean actionTriggered = false;
                        ArrayList<Hashtable> chatArrayList1 = SIQChatActionRegistry.getActionsList();
                        if(chatArrayList1!=null && chatArrayList1.size()>0) {
                            for (int index = 0; index < chatArrayList1.size(); index++) {
                                Hashtable customAction1 = chatArrayList1.get(index);
                                if (customAction1 != null) {
                                    final CustomAction customAction = ((CustomAction) customAction1.get(message.getId()));
                                    // Any matching entry, pending or finished, blocks a new
                                    // trigger, so repeated taps while waiting send only one
                                    // request.
                                    if (customAction != null && customAction.clientActionName.equals(clientActionName) && customAction.label.equals(label) && customAction.name.equals(name)) {
                                        actionTriggered = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(!actionTriggered) {
                            // Without a registered ChatActions listener a tap does nothing and
                            // nothing is recorded.
                            if (ZohoLiveChat.ChatActions.getListener() != null) {
                                Message.Meta.Element currentElement = displayCard.getElements() != null ? displayCard.getElements().get(elementPosition) : null;
                                // The new entry records this element, the action's identity, the
                                // true flag and the current server time, which getRemainingTime
                                // later uses as the start of the wait.
                                final CustomAction customAction2 = new CustomAction(message.getId(), currentElement != null ? currentElement.getId() : null, name, label, clientActionName, true, null, null, LDChatConfig.getServerTime(), null);
                                // Creates the registry list when none exists yet, so the first
                                // triggered action can be stored.
                                if(chatArrayList1 == null){
                                    chatArrayList1 = new ArrayList<>();
                                }
                                Hashtable hashtable = new Hashtable();
                                hashtable.put(message.getId(), customAction2);
                                chatArrayList1.add(hashtable);
                                // The entry is written to the registry before the listener is
                                // called, so a callback that fires right away finds it and can
                                // replace it.
                                SIQChatActionRegistry.setActionsList(chatArrayList1);
                                final SalesIQCustomAction salesIQCustomAction = new SalesIQCustomAction(currentElement != null ? currentElement.getId() : null, name, label, clientActionName);
                                try {
                                    // Each of the four callbacks replaces the pending entry with a
                                    // finished one carrying success or failure and the optional
                                    // message, then redraws the rows.
                                    ZohoLiveChat.ChatActions.getListener().handleCustomAction(salesIQCustomAction, new SalesIQCustomActionListener() {
                                        @Override
                                        public void onSuccess() {
                                            handleCallback(ActionsAdapter.this.message, salesIQCustomAction, "success", null);
                                            actionsAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure() {
                                            handleCallback(ActionsAdapter.this.message, salesIQCustomAction, "failure", null);
                                            actionsAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onSuccess(String message) {
                                            handleCallback(ActionsAdapter.this.message, salesIQCustomAction, "success", message);
                                            actionsAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            handleCallback(ActionsAdapter.this.message, salesIQCustomAction, "failure", message);
                                            actionsAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    // Redraws straight away so the tapped row switches to its
                                    // spinner while the listener works.
                                    actionsAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    LiveChatUtil.log(e);
                                }
                            }
                        }

                    });
                }

                // The last row hides its divider, so no line is drawn under the final button.
                if(i==getItemCount()-1){
                    holder.divider.setVisibility(View.GONE);
                }else{
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        @Override
        public int getItemCount() {
            if(actions==null){
                return 0;
            }
            return actions.size();
        }

        /**
         * Finds the first registry entry for this message with the same client action name, label
         * and name. It cancels that entry's timer and removes it, and adds updateAction only when
         * isTimeout is false. If no entry matches, the registry is left unchanged.
         */
        private void handleTriggeredActionList(Hashtable updateAction, Message message, String name, String label, String clientActionName, boolean isTimeout) {
            ArrayList<Hashtable> actionList = SIQChatActionRegistry.getActionsList();
            for (int i = 0; i < actionList.size();i++) {
                Hashtable customAction1 = actionList.get(i);
                if (customAction1 != null) {
                    final CustomAction customAction = ((CustomAction) customAction1.get(message.getId()));
                    if (customAction != null && customAction.clientActionName.equals(clientActionName) && customAction.label.equals(label) && customAction.name.equals(name)) {
                        if (customAction.loaderTimer != null) {
                            customAction.loaderTimer.cancel();
                        }
                        // Removing and then appending moves the replacement to the end of the
                        // list, so the list order shows when each entry last changed.
                        actionList.remove(i);
                        if(!isTimeout) {
                            actionList.add(updateAction);
                        }
                        SIQChatActionRegistry.setActionsList(actionList);
                        // Stops after the first match, because continuing after remove(i) would
                        // skip the element that slid into index i.
                        break;
                    }
                }
            }
        }

        /**
         * Turns a listener callback into a finished entry with the given state and optional
         * message, a zero start time and no timer, so later binds neither start a timer nor show a
         * spinner.
         */
        private void handleCallback(Message salesIQMessage, SalesIQCustomAction salesIQCustomAction, String state, String message) {
            CustomAction customAction = new CustomAction(LiveChatUtil.getString(salesIQMessage.getId()), salesIQCustomAction.elementID, salesIQCustomAction.name, salesIQCustomAction.label, salesIQCustomAction.clientActionName, false, state, message,0, null);
            Hashtable updateAction = new Hashtable();
            updateAction.put(LiveChatUtil.getString(salesIQMessage.getId()), customAction);
            handleTriggeredActionList(updateAction, salesIQMessage,salesIQCustomAction.name, salesIQCustomAction.label, salesIQCustomAction.clientActionName,false);
            actionsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTick(int timeLeftInMillis) {

        }

        /**
         * The timed-out entry is updated in place: no loader, state timeout, and the Timeout
         * message that bind turns into the localized text.
         */
        @Override
        public void onFinish(CustomAction customAction1) {
            customAction1.loader = false;
            customAction1.state = "timeout";
            customAction1.message = "Timeout";
            // Zeroing the start time keeps later binds from restarting the countdown for this
            // entry.
            customAction1.timerStartTime = 0;
            Hashtable updateAction = new Hashtable();
            updateAction.put(customAction1.id, customAction1);
            // The same object is put back in a new Hashtable under its own id, replacing the
            // registry entry that matches it.
            clearTimer(updateAction, customAction1);
            actionsAdapter.notifyDataSetChanged();
        }

        /**
         * Like handleTriggeredActionList, but matches on the action's own id and fields and always
         * adds the replacement. It also checks for a missing list before scanning.
         */
        private void clearTimer(Hashtable updateAction, CustomAction customAction) {
            ArrayList<Hashtable> actionList = SIQChatActionRegistry.getActionsList();
            if(actionList!=null){
                for (int i = 0; i < actionList.size(); i++) {
                    Hashtable customAction1 = actionList.get(i);
                    if (customAction1 != null) {
                        final CustomAction customAction2 = ((CustomAction) customAction1.get(customAction.id));
                        if(customAction2 != null && customAction2.clientActionName.equals(customAction.clientActionName) && customAction2.label.equals(customAction.label) && customAction2.name.equals(customAction.name)) {
                            actionList.remove(i);
                            actionList.add(updateAction);
                            break;
                        }
                    }
                }
            }
            // Written back even when no entry matched.
            SIQChatActionRegistry.setActionsList(actionList);
        }

        /**
         * Returns the whole seconds still left in the wait for an action that started at
         * startSecond, or 0 when no start time is set. The click handler passes
         * LDChatConfig.getServerTime() as that start value.
         */
        public  int getRemainingTime(long startSecond) {
            // The stored timeout preference is read in milliseconds and falls back to 30000, which
            // is 30 seconds after dividing by 1000.
            int fullWaitTime = (int) DeviceConfig.getPreferences().getLong("timeout", 30000L) / 1000;
            if(startSecond>0) {
                // Elapsed time in whole seconds. For example, a start 12000 ms before the current
                // server time gives 12, so 30 − 12 = 18 seconds remain, and a start 45000 ms ago
                // gives 30 − 45 = −15.
                int diff = (int) ((LDChatConfig.getServerTime() - startSecond)/1000);
                int waitTime = fullWaitTime - diff;
                return waitTime;
            }
            return 0;
        }
    }
}
