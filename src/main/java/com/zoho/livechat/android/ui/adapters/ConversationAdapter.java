/*
 * Backs a RecyclerView that mixes chat rows and call-history rows from one list of SalesIQChat,
 * picking the holder type from each chat's type. Call rows get two callbacks that share the
 * adapter's expandedCall field: one reports whether a given chat is the expanded one, the other
 * records a newly expanded call and collapses the previous row if it is on screen. At most one
 * call row is therefore treated as expanded at a time, matched by chid. syncConversation swaps in
 * a new list and redraws everything, while expandedCall is kept.
 */
package com.zoho.livechat.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.databinding.ItemCallHistoryBinding;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.conversations.ui.viewholders.CallHistoryItemViewHolder;
import com.zoho.livechat.android.ui.adapters.viewholder.ConversationViewHolder;
import com.zoho.livechat.android.ui.fragments.ConversationFragment;
import com.zoho.salesiqembed.ktx.CollectionsExtensionsKt;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SalesIQChat> salesIQChats;
    private ConversationFragment.ConversationClickListener clickListener;
    /**
     * The call whose row is currently expanded, compared by chid; null means no call row is
     * expanded.
     */
    SalesIQChat expandedCall = null;

    public ConversationAdapter(List<SalesIQChat> salesIQChats, ConversationFragment.ConversationClickListener clickListener) {
        this.salesIQChats = salesIQChats;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are ordinals of the nested Type enum, so they must match getItemViewType.
        if (viewType == Type.Call.ordinal()) {
            return new CallHistoryItemViewHolder(
                    ItemCallHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false),
                    chat -> {
                        // Expanded-state query the holder calls for a chat; it is false whenever
                        // nothing is expanded.
                        if (expandedCall != null) {
                            return chat.getChid().equals(expandedCall.getChid());
                        }
                        return false;
                    },
                    expandedCall -> {
                        // Collapse the previously expanded call before remembering the new one
                        if (this.expandedCall != null) {
                            if (this.expandedCall != null && this.expandedCall.getChid() != null && !this.expandedCall.getChid().equals(expandedCall.getChid())) {
                                // Assumes parent is the RecyclerView itself. A null holder, when
                                // the old row is off screen, fails the instanceof check, so only
                                // visible rows are collapsed.
                                RecyclerView.ViewHolder holder = ((RecyclerView) parent).findViewHolderForAdapterPosition(
                                        CollectionsExtensionsKt.aliasIndexOf(salesIQChats, chat -> this.expandedCall.getChid().equals(chat.getChid())
                                        )
                                );

                                if (holder instanceof CallHistoryItemViewHolder) {
                                    ((CallHistoryItemViewHolder)holder).collapse();
                                }
                            }
                        }
                        // Runs even when nothing was expanded before, so the first expansion is
                        // simply recorded.
                        this.expandedCall = expandedCall;
                    }
            );
        }

        // Any view type other than Call falls through to the plain conversation row.
        return new ConversationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_conversation,parent,false), clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConversationViewHolder) {
            ((ConversationViewHolder)holder).render(salesIQChats.get(position));
        } else if (holder instanceof CallHistoryItemViewHolder) {
            ((CallHistoryItemViewHolder)holder).bind(salesIQChats.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only chats of type Call get the call layout; every other type is shown as a chat.
        if (salesIQChats.get(position).getType() == SalesIQChat.Type.Call) {
            return Type.Call.ordinal();
        }
        return Type.Chat.ordinal();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so onBindViewHolder is never asked to read from it.
        if(salesIQChats!=null) {
            return salesIQChats.size();
        }
        return 0;
    }
    /**
     * Replaces the whole list and redraws every row; expandedCall survives and still matches by
     * chid in the new list.
     */
    public void syncConversation(List<SalesIQChat> salesIQChats) {
        this.salesIQChats = salesIQChats;
        notifyDataSetChanged();
    }
    /**
     * Only the ordinal is used, as the RecyclerView view type.
     */
    enum Type {
        Chat,
        Call
    }
}
