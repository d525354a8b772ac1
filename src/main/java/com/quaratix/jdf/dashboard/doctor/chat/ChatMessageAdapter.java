/*
 * Binds chat messages to rows that show the sender's nickname and the message text. The adapter
 * keeps the caller's list by reference rather than copying it. The owner changes that list and
 * then calls a notify method to refresh the rows.
 */
package com.quaratix.jdf.dashboard.doctor.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratix.jdf.R;
import com.sendbird.android.UserMessage;

import java.util.ArrayList;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {

    private Activity activity;
    /**
     * The same list object the owning activity edits; its size and contents are read live on every
     * bind and count.
     */
    private ArrayList<UserMessage> messages;

    public ChatMessageAdapter(Activity activity, ArrayList<UserMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserMessage userMessage = messages.get(position);
        // Shows the nickname the sender registered, which for doctors is the "Dr. " plus first and
        // last name string that LoginActivity sets.
        holder.textViewSender.setText(userMessage.getSender().getNickname());
        holder.textViewMessage.setText(userMessage.getMessage());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewSender;
        private TextView textViewMessage;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewSender = (TextView) itemView.findViewById(R.id.tvAdapterChatMessageSender);
            textViewMessage = (TextView) itemView.findViewById(R.id.tvAdapterChatMessageText);
        }
    }
}
