/*
 * Renders a chat message card that can hold a description, an image, a list of related articles
 * and a list of action buttons. render fills the card from the message's display card meta. It
 * builds a RelatedArticlesAdapter for either article payload shape, and an ActionsAdapter for the
 * actions left after client actions the app has not registered are removed. ActionsAdapter keeps
 * per-button client-action state in the list shared through SIQChatActionRegistry, keyed by
 * message id and matched by client action name, label and name. A click adds an entry and calls
 * the app's registered listener, whose callbacks replace that entry with the outcome, while a
 * LoaderTimer marks it timed out once the configured timeout runs out; binding reads these entries
 * back to show a spinner, a result label or the plain button.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zoho.commons.LoaderTimer;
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
import com.zoho.livechat.android.ui.activities.ArticlesActivity;
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ResourceUtil;
import com.zoho.salesiqembed.ktx.JsonElementExtensionsKt;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * View holder for the articles widget card; the inner view group is handed to the base class, and
 * the click listener is used only for taps on the card image.
 */
public class MessagesWidgetArticlesViewHolder extends MessagesBaseViewHolder {

    private ImageView messageImageView;
    private TextView messageTextView, articleDescriptionView, articlesTitle, articleWidgetTimeView;
    private LinearLayout articlesListParent, actionsListParent;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayoutManager actionsLayoutManager;
    private RecyclerView articlesList;
    private RecyclerView actionsList;
    private MessagesItemClickListener itemClickListener;
    /**
     * Adapter of the message rendered last; client-action callbacks and timer expiry refresh
     * through this field, so they redraw whatever message this holder shows at that moment.
     */
    private ActionsAdapter actionsAdapter;

    /**
     * Looks up every card view once and applies fonts and tints, so render only sets content and
     * visibility.
     */
    public MessagesWidgetArticlesViewHolder(@NonNull View itemView, ConstraintLayout currentLayoutParent, MessagesItemClickListener listener) {
        super(itemView);
        super.setInnerViewGroup(currentLayoutParent);
        itemClickListener = listener;

        messageImageView = itemView.findViewById(R.id.siq_chat_card_image);
        messageTextView = itemView.findViewById(R.id.siq_chat_card_text);
        messageTextView.setTypeface(DeviceConfig.getMediumFont());
        setTextLinkMovementMethod(messageTextView);
        articleDescriptionView = itemView.findViewById(R.id.siq_chat_card_description);
        articleDescriptionView.setTypeface(DeviceConfig.getRegularFont());
        articlesListParent = itemView.findViewById(R.id.siq_chat_card_articles_list_parent);
        articlesTitle = itemView.findViewById(R.id.siq_chat_card_articles_title);
        articlesTitle.setTypeface(DeviceConfig.getMediumFont());
        articlesList = itemView.findViewById(R.id.siq_chat_card_articles_list);
        // Each list gets its own layout manager, created once and reused across renders, because a
        // RecyclerView layout manager can be attached to only one RecyclerView at a time.
        linearLayoutManager = new LinearLayoutManager(articlesList.getContext());
        actionsListParent = itemView.findViewById(R.id.siq_chat_card_links_actionlist_parent);
        // Tints the drawable background with the theme's card button colour; SRC_ATOP keeps the
        // drawable's shape and alpha while replacing its colour.
        actionsListParent.getBackground().setColorFilter(ResourceUtil.getColorAttribute(actionsListParent.getContext(),R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        actionsList = itemView.findViewById(R.id.siq_chat_card_links_actionlist);
        actionsList.getBackground().setColorFilter(ResourceUtil.getColorAttribute(actionsList.getContext(),R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        actionsLayoutManager = new LinearLayoutManager(actionsList.getContext());
        setTextLinkMovementMethod(articleDescriptionView);
        articleWidgetTimeView = itemView.findViewById(R.id.siq_article_widget_timetextview);
        articlesTitle.setTypeface(DeviceConfig.getRegularFont());
    }


    /**
     * Binds the card's action buttons; URL actions open a link, and client actions go through the
     * app's registered custom action listener with their progress tracked in the shared registry.
     */
    public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ActionsViewHolder> implements LoaderTimerListener {

        /**
         * The card's action list as filtered by render, so only URL actions and registered client
         * actions reach this adapter.
         */
        private List<Message.Meta.Action> actions;
        private Message message;

        ActionsAdapter(List<Message.Meta.Action> actions, Message message) {
            this.actions = actions;
            this.message = message;
        }

        /**
         * Timer restored during the most recent bind; one field is shared by all rows of this
         * adapter.
         */
        private LoaderTimer loaderTimer;

        @Override
        public ActionsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ActionsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.siq_widget_actions_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final ActionsViewHolder holder, int position) {
            try {

                Message.Meta.Action action = actions.get(position);
                String label = action.getLabel();
                String name = action.getName();
                holder.labelView.setText(label);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setTextColor(ResourceUtil.getColorAttribute(holder.labelView.getContext(),androidx.appcompat.R.attr.colorAccent));
                holder.progressBar.setVisibility(View.GONE);
                if ("url".equalsIgnoreCase(action.getType())) {
                    holder.parentView.setOnClickListener(view -> LiveChatUtil.openUrl(action.getLink()));
                } else if (action.getType().equalsIgnoreCase("client_action")) {
                    String clientActionName = action.getClientActionName();
                    boolean timerNeeded = false;

                    // Restore the state of an action that was already triggered for this message
                    ArrayList<Hashtable> actionsList = SIQChatActionRegistry.getActionsList();
                    // An entry matches only when it is stored under this message id and its client
                    // action name, label and name all equal this action's; the first match ends
                    // the search.
                    if (actionsList != null && actionsList.size() > 0) {
                        for (int k = 0; k < actionsList.size(); k++) {
                            Hashtable<String, CustomAction> table = actionsList.get(k);
                            if (table != null) {
                                CustomAction triggerAction = table.get(message.getId());
                                if (triggerAction != null && triggerAction.clientActionName.equals(clientActionName) && triggerAction.label.equals(label) && triggerAction.name.equals(name)) {
                                    loaderTimer = triggerAction.loaderTimer;
                                    // A non-zero start time means the action is still waiting, so
                                    // the countdown is rebuilt from the time left rather than the
                                    // full timeout.
                                    if (triggerAction.timerStartTime != 0) {
                                        // For example, with a 30000 ms timeout and a start 12 s
                                        // ago by server time, this returns 18, and the new timer
                                        // runs 18000 ms with 1000 ms ticks.
                                        int startingTime = getRemainingTime(triggerAction.timerStartTime);
                                        if (startingTime != 0) {
                                            timerNeeded = true;
                                            if (loaderTimer != null) {
                                                // Cancels the previous timer before replacing it, so
                                                // the entry ends up with a single countdown calling
                                                // onFinish.
                                                loaderTimer.cancel();
                                            }
                                            loaderTimer = new LoaderTimer(startingTime * 1000, 1000, triggerAction);
                                            loaderTimer.addListener(this);
                                            loaderTimer.start();
                                            // Stores the new timer on the registry entry so later
                                            // binds, and handleTriggeredActionList, can cancel it.
                                            triggerAction.loaderTimer = loaderTimer;
                                        }
                                    } else {
                                        timerNeeded = false;
                                    }

                                    // A stored state means the action has finished; the row then
                                    // shows the result text in place of the button label.
                                    if (triggerAction.state != null) {
                                        holder.labelView.setVisibility(View.VISIBLE);
                                        if (triggerAction.message != null) {
                                            // "Timeout" is the marker written by onFinish and is
                                            // shown as the localized timed-out string; any other
                                            // message is shown as given.
                                            if (triggerAction.message.equalsIgnoreCase("Timeout")) {
                                                holder.labelView.setText(holder.labelView.getContext().getResources().getString(R.string.livechat_message_timedout));
                                            } else {
                                                holder.labelView.setText(triggerAction.message);
                                            }
                                        }
                                        if (triggerAction.state.equalsIgnoreCase("success")) {
                                            holder.labelView.setTextColor(Color.GREEN);
                                        } else if (triggerAction.state.equalsIgnoreCase("failure") || triggerAction.state.equalsIgnoreCase("timeout")) {
                                            holder.labelView.setTextColor(Color.RED);
                                        }
                                        // Passing isNew as true makes handleTriggeredActionList
                                        // remove the matched entry and add nothing, so the result
                                        // is shown on this bind only and the next click on the
                                        // button counts as new again; customAction and table2 are
                                        // never stored.
                                        CustomAction customAction = new CustomAction(message.getId(), message.getId(), name, label, clientActionName, false, null, null, 0, timerNeeded ? loaderTimer : null);
                                        Hashtable<String, CustomAction> table2 = new Hashtable<>();
                                        table2.put(message.getId(), customAction);
                                        handleTriggeredActionList(table2, message, name, label, clientActionName, true);
                                    } else {
                                        // Matched but without a state: the action is still
                                        // running, so the spinner replaces the label.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.labelView.setVisibility(View.GONE);
                                    }
                                    break;
                                } else {
                                    // Each entry that does not match hides the spinner; the loop
                                    // continues to the next entry.
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    // Click handler for a client action; it starts the action only when the
                    // registry holds no matching entry, so taps while the action is running or its
                    // result is pending do nothing.
                    holder.parentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the registry again at click time because entries may have
                            // changed since this row was bound.
                            ArrayList<Hashtable> actionsList = SIQChatActionRegistry.getActionsList();
                            boolean isNew = true;
                            if (actionsList != null && actionsList.size() > 0) {
                                for (int k = 0; k < actionsList.size(); k++) {
                                    Hashtable<String, CustomAction> table = actionsList.get(k);
                                    if (table != null) {
                                        CustomAction triggerAction = table.get(message.getId());
                                        if (triggerAction != null && triggerAction.clientActionName.equals(clientActionName) && triggerAction.label.equals(label) && triggerAction.name.equals(name)) {
                                            isNew = false;
                                        }
                                    }
                                }
                            }
                            if (isNew) {
                                // Needs both a registered listener and this client action name in
                                // the registered name list, otherwise the tap is ignored.
                                if (ZohoLiveChat.ChatActions.getListener() != null && ZohoLiveChat.ChatActions.getActionNameList().contains(clientActionName)) {
                                    // Entry with loader set and the current server time as start
                                    // time, so the next bind shows the spinner and runs the
                                    // countdown from this moment.
                                    CustomAction customAction = new CustomAction(message.getId(), message.getId(), name, label, clientActionName, true, null, null, LDChatConfig.getServerTime(), null);
                                    // The registry may return null when no action has run yet; a
                                    // fresh list is created and stored below.
                                    if (actionsList == null) {
                                        actionsList = new ArrayList<>();
                                    }
                                    Hashtable<String, CustomAction> table = new Hashtable<>();
                                    table.put(message.getId(), customAction);
                                    actionsList.add(table);
                                    SIQChatActionRegistry.setActionsList(actionsList);
                                    // The element id is left null; handleCallback copies it into
                                    // the stored outcome entry.
                                    SalesIQCustomAction salesIQCustomAction = new SalesIQCustomAction(null, name, label, clientActionName);
                                    try {
                                        // Each of the four listener callbacks maps to a "success"
                                        // or "failure" state, with or without a message, and all
                                        // go through handleCallback.
                                        ZohoLiveChat.ChatActions.getListener().handleCustomAction(salesIQCustomAction, new SalesIQCustomActionListener() {
                                            @Override
                                            public void onSuccess() {
                                                handleCallback(message, salesIQCustomAction, "success", null);
                                            }

                                            @Override
                                            public void onFailure() {
                                                handleCallback(message, salesIQCustomAction, "failure", null);
                                            }

                                            @Override
                                            public void onSuccess(String successMessage) {
                                                handleCallback(message, salesIQCustomAction, "success", successMessage);
                                            }

                                            @Override
                                            public void onFailure(String errorMessage) {
                                                handleCallback(message, salesIQCustomAction, "failure", errorMessage);
                                            }
                                        });
                                        // Redraws the rows so the new registry entry is bound and
                                        // the spinner appears.
                                        if (actionsAdapter != null) {
                                            actionsAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        LiveChatUtil.log(e);
                                    }
                                }
                            }
                        }
                    });

                }

                // The last row hides its divider so the list ends with no trailing line.
                if (position == getItemCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                LiveChatUtil.log(e);
            }

        }

        /**
         * Records the listener's outcome: builds an entry with the given state and message, a
         * start time of 0 and no timer, and swaps it in for the matching entry (cancelling that
         * entry's timer). The redraw then binds it, showing the message in green for success or
         * red for failure.
         */
        private void handleCallback(Message message, SalesIQCustomAction salesIQCustomAction, String state, String message2) {
            CustomAction newCustomAction = new CustomAction(LiveChatUtil.getString(message.getId()), salesIQCustomAction.elementID, salesIQCustomAction.name, salesIQCustomAction.label, salesIQCustomAction.clientActionName, false, state, message2, 0, null);
            Hashtable<String, CustomAction> table3 = new Hashtable<>();
            table3.put(LiveChatUtil.getString(message.getId()), newCustomAction);
            handleTriggeredActionList(table3, message, salesIQCustomAction.name, salesIQCustomAction.label, salesIQCustomAction.clientActionName, false);
            actionsAdapter.notifyDataSetChanged();
        }

        /**
         * Ticks are ignored; only the end of the countdown changes what the row shows.
         */
        @Override
        public void onTick(int remaining) {

        }

        @Override
        public void onFinish(CustomAction action) {
            action.loader = false;
            action.state = "timeout";
            action.message = "Timeout";
            action.timerStartTime = 0;
            Hashtable<String, CustomAction> table = new Hashtable<>();
            table.put(action.id, action);
            clearTimer(table, action);

            if (actionsAdapter != null) {
                actionsAdapter.notifyDataSetChanged();
            }
        }

        /**
         * A null action list is treated as empty.
         */
        @Override
        public int getItemCount() {
            if (actions == null) {
                return 0;
            }
            return actions.size();
        }

        /**
         * Row views for one action: the clickable parent, its label, the divider and the progress
         * spinner.
         */
        class ActionsViewHolder extends RecyclerView.ViewHolder {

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

        /**
         * Finds the first registry entry matching message id, client action name, label and name,
         * cancels its timer and removes it. The given table is appended in its place only when
         * isNew is false. The list is written back to the registry whether or not a match was
         * found.
         */
        private void handleTriggeredActionList(Hashtable<String, CustomAction> action, Message message, String name, String label, String clientActionName, boolean isNew) {
            ArrayList<Hashtable> list = SIQChatActionRegistry.getActionsList();
            for (int k = 0; k < list.size(); k++) {
                Hashtable<String, CustomAction> table = list.get(k);
                if (table != null) {
                    CustomAction triggerAction = table.get(message.getId());
                    if (triggerAction != null && triggerAction.clientActionName.equals(clientActionName) && triggerAction.label.equals(label) && triggerAction.name.equals(name)) {
                        if (triggerAction.loaderTimer != null) {
                            triggerAction.loaderTimer.cancel();
                        }
                        list.remove(k);
                        if (!isNew) {
                            list.add(action);
                        }
                        break;
                    }
                }
            }
            SIQChatActionRegistry.setActionsList(list);
        }

        /**
         * Unconditionally replaces the first matching entry with the given table, which is moved
         * to the end of the list. Here the lookup key is the action's own id, turned into a
         * string, rather than a message id.
         */
        private void clearTimer(Hashtable<String, CustomAction> action, CustomAction customAction) {
            ArrayList<Hashtable> actionsList = SIQChatActionRegistry.getActionsList();
            if (actionsList != null) {
                for (int k = 0; k < actionsList.size(); k++) {
                    Hashtable<String, CustomAction> table = actionsList.get(k);
                    if (table != null) {
                        CustomAction triggerAction = table.get(LiveChatUtil.getString(customAction.id));
                        if (triggerAction != null && triggerAction.clientActionName.equals(customAction.clientActionName) && triggerAction.label.equals(customAction.label) && triggerAction.name.equals(customAction.name)) {
                            actionsList.remove(k);
                            actionsList.add(action);
                            break;
                        }
                    }
                }
            }
            SIQChatActionRegistry.setActionsList(actionsList);
        }

        // Seconds left of the configured action timeout, counted from the timer's start time
        public int getRemainingTime(long timerStartTime) {
            // The cast applies before the division, so a stored 30000 ms timeout gives 30 seconds;
            // 30000 is the default when no "timeout" preference is stored.
            int timerTime = (int) DeviceConfig.getPreferences().getLong("timeout", 30000) / 1000;
            int remainingTime = 0;
            // A start time of 0 or less gives 0, which callers treat as "no countdown running".
            if (timerStartTime > 0) {
                // Elapsed whole seconds by server time, for example 45000 ms since the start gives
                // 45 and, with a 30 s timeout, a result of -15.
                int offsetSeconds = (int) ((LDChatConfig.getServerTime() - timerStartTime) / 1000);
                remainingTime = timerTime - offsetSeconds;
            }
            return remainingTime;
        }
    }

    @Override
    public void render(SalesIQChat chat, final Message message) {
        super.render(chat, message);

        MessagesAdapter.setFormattedTextToTextView(messageTextView, message.getContent(), message, isLeft());
        Message.Meta meta = message.getMeta();
        Message.Meta.DisplayCard card = meta != null ? meta.getDisplayCard() : null;
        if (meta != null) {
            if (card != null) {

                String description = card.getDescription();

                if (description != null) {
                    articleDescriptionView.setVisibility(View.VISIBLE);
                    // The description is HTML-unescaped before formatting; a null description
                    // hides the view, while an empty string still shows it.
                    MessagesAdapter.setFormattedTextToTextView(articleDescriptionView, LiveChatUtil.unescapeHtml(description), message, true, false, true);
                } else {
                    articleDescriptionView.setVisibility(View.GONE);
                }

                Message.Meta.DisplayCard.Articles articles = card.getArticles();
                if(articles != null){
                    // Article payloads come in two shapes, NewObject and OldObject, handled the
                    // same way here; RelatedArticlesAdapter tells them apart when it binds rows.
                    if(articles instanceof Message.Meta.DisplayCard.Articles.NewObject){
                        ((Message.Meta.DisplayCard.Articles.NewObject)articles).getList();
                        articlesListParent.setVisibility(View.VISIBLE);
                        // The hide-label flag is a nullable Boolean; comparing against TRUE shows
                        // the title whenever the flag is null or false.
                        if (Boolean.TRUE.equals(card.isHideLabel())) {
                            articlesTitle.setVisibility(View.GONE);
                        } else {
                            articlesTitle.setVisibility(View.VISIBLE);
                        }
                        articlesList.setLayoutManager(linearLayoutManager);
                        // A new adapter is built on every render, so recycled holders never keep
                        // another message's articles.
                        articlesList.setAdapter(new RelatedArticlesAdapter(articles));

                    }else if(articles instanceof Message.Meta.DisplayCard.Articles.OldObject){
                        ((Message.Meta.DisplayCard.Articles.OldObject)articles).getList();
                        articlesListParent.setVisibility(View.VISIBLE);
                        if (Boolean.TRUE.equals(card.isHideLabel())) {
                            articlesTitle.setVisibility(View.GONE);
                        } else {
                            articlesTitle.setVisibility(View.VISIBLE);
                        }
                        articlesList.setLayoutManager(linearLayoutManager);
                        articlesList.setAdapter(new RelatedArticlesAdapter(articles));
                    }else{
                        articlesListParent.setVisibility(View.GONE);
                    }
                }else{
                    articlesListParent.setVisibility(View.GONE);
                }

                String image = card.getImage();
                // Only a null image hides the view; any non-null value, even an empty one, is
                // passed to the image loader.
                if (image != null) {
                    messageImageView.setVisibility(View.VISIBLE);
                    MobilistenImageUtil.loadImage(messageImageView, card.getImage(), 10f);
                } else {
                    messageImageView.setVisibility(View.GONE);
                }


                List<Message.Meta.Action> actions = card.getActions();
                if (actions != null) {
                    // Drop client actions that are not registered by the app
                    for (int i = actions.size() - 1; i >= 0; i--) {
                        Message.Meta.Action action = actions.get(i);
                        if (action != null) {
                            String type = LiveChatUtil.getString(action.getType());
                            if ("client_action".equalsIgnoreCase(type)) {
                                String clientActionName = LiveChatUtil.getString(action.getClientActionName());
                                List<String> actionNameList = ZohoLiveChat.ChatActions.getActionNameList();
                                if (!actionNameList.contains(clientActionName)) {
                                    actions.remove(i);
                                }
                            }
                        }
                    }

                    // If every action was filtered out, for example all unregistered client
                    // actions, the actions section is hidden.
                    if (!actions.isEmpty()) {
                        actionsListParent.setVisibility(View.VISIBLE);
                        actionsList.setLayoutManager(actionsLayoutManager);
                        // Replacing the field here points callbacks of earlier actions at this
                        // message's adapter.
                        actionsAdapter = new ActionsAdapter(actions, message);
                        actionsList.setAdapter(actionsAdapter);
                    } else {
                        actionsListParent.setVisibility(View.GONE);
                    }
                } else {
                    actionsListParent.setVisibility(View.GONE);
                }


                articleWidgetTimeView.setText(message.getFormattedClientTime());
                // Image taps go to the item click listener with the full message.
                messageImageView.setOnClickListener(view -> itemClickListener.onBotCardImageClick(message));
            }
        }
    }

    /**
     * Shows article titles from either payload shape and opens ArticlesActivity with an article id
     * or URL when a row is tapped.
     */
    public static class RelatedArticlesAdapter extends RecyclerView.Adapter<RelatedArticlesAdapter.ArticlesViewHolder> {

        private Message.Meta.DisplayCard.Articles articles;

        RelatedArticlesAdapter(Message.Meta.DisplayCard.Articles articles) {
            this.articles = articles;
        }

        @Override
        public RelatedArticlesAdapter.ArticlesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ArticlesViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.siq_widget_articles_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            if(articles instanceof Message.Meta.DisplayCard.Articles.OldObject){
                if(((Message.Meta.DisplayCard.Articles.OldObject)articles).getList() != null){
                    return ((Message.Meta.DisplayCard.Articles.OldObject)articles).getList().size();
                }else{
                    return 0;
                }
            }else if(articles instanceof Message.Meta.DisplayCard.Articles.NewObject){
                if(((Message.Meta.DisplayCard.Articles.NewObject)articles).getList() != null){
                    return ((Message.Meta.DisplayCard.Articles.NewObject)articles).getList().size();
                }else{
                    return 0;
                }
            }else{
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ArticlesViewHolder holder, int position) {
            if(articles != null){
                if(articles instanceof Message.Meta.DisplayCard.Articles.OldObject){
                    List<JsonObject> articlesList = ((Message.Meta.DisplayCard.Articles.OldObject)articles).getList();
                    if(articlesList != null && !articlesList.isEmpty()) {
                        JsonObject articleObject = articlesList.get(position);
                        // In the old shape each key of the object is used as the article id and
                        // its value as the title; with several keys, the key iterated last sets
                        // both the text and the click target.
                        for (String key : articleObject.keySet()) {
                            String text = JsonElementExtensionsKt.asStringSafe(articleObject.get(key));
                            holder.textView.setText(text);
                            holder.parentView.setOnClickListener(view -> {
                                Intent intent = new Intent(holder.itemView.getContext(), ArticlesActivity.class);
                                if(key != null){
                                    intent.putExtra("article_id",key);
                                }else{
                                    // Fallback that reads a "url" field of the same object and
                                    // adds it only when it is not empty.
                                    String url = JsonElementExtensionsKt.asStringSafe(articleObject.get("url"));
                                    if(!url.isEmpty()){
                                        intent.putExtra("article_url", url);
                                    }
                                }
                                holder.itemView.getContext().startActivity(intent);
                            });
                        }
                    }
                }else if(articles instanceof Message.Meta.DisplayCard.Articles.NewObject){
                    List<Message.Meta.DisplayCard.Articles.NewObject.Article> articlesList = ((Message.Meta.DisplayCard.Articles.NewObject)articles).getList();
                    if(articlesList != null && !articlesList.isEmpty()) {
                        Message.Meta.DisplayCard.Articles.NewObject.Article articleObject = articlesList.get(position);
                        holder.textView.setText(articleObject.getText());
                        holder.parentView.setOnClickListener(view -> {
                            Intent intent = new Intent(holder.itemView.getContext(), ArticlesActivity.class);
                            // The id is preferred over the URL; when both are null the activity is
                            // started with neither extra.
                            if(articleObject.getId() != null){
                                intent.putExtra("article_id", articleObject.getId());
                            }else if(articleObject.getUrl() != null){
                                intent.putExtra("article_url", articleObject.getUrl());
                            }
                            holder.itemView.getContext().startActivity(intent);
                        });
                    }
                }
            }
        }

        /**
         * Row views for one article: the clickable parent and its accent-coloured title text.
         */
        class ArticlesViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout parentView;
            TextView textView;

            ArticlesViewHolder(View itemView) {
                super(itemView);
                parentView = itemView.findViewById(R.id.siq_chat_card_article_item_parent);
                textView = itemView.findViewById(R.id.siq_chat_card_article_name);
                textView.setTypeface(DeviceConfig.getRegularFont());
                textView.setTextColor(ResourceUtil.getColorAttribute(textView.getContext(),androidx.appcompat.R.attr.colorAccent));
            }
        }
    }
}
