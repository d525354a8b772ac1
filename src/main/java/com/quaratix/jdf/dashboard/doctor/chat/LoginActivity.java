/*
 * Opens a group chat for the logged-in doctor as a chain of asynchronous callbacks. onCreate sets
 * up the list and disables sending, then connect signs in with the doctor's id and updates the
 * nickname and photo. openChannel then creates or fetches the shared channel, enables sending and
 * loads recent messages. The messages list is shared with ChatMessageAdapter, so every change to
 * it is followed by a notify call. A failed connection closes the screen; a failed channel open
 * leaves it open with sending disabled.
 */
package com.quaratix.jdf.dashboard.doctor.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dashboard.doctor.chat.helpers.PreferenceUtils;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;
import com.sendbird.android.UserMessage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the logged-in doctor to the chat service and shows the doctors' group chat.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Every doctor passes this same name and the same cover URL to createOrGetChannel.
     */
    private static final String CHANNEL_NAME = IConstants.APP_NAME + " Doctors";

    private ImageView imageViewCover;
    private TextView textViewChannelName;
    private RecyclerView recyclerViewMessages;
    private EditText editTextMessage;
    private Button buttonSend;

    /**
     * The adapter's backing list: its contents are replaced after the history load and appended to
     * after each successful send.
     */
    private ArrayList<UserMessage> messages;
    private ChatMessageAdapter chatMessageAdapter;
    /**
     * Null until openChannel succeeds; sendMessage depends on the send button staying disabled
     * until then.
     */
    private GroupChannel groupChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_login);

        imageViewCover = (ImageView) findViewById(R.id.ivChatLoginCover);
        textViewChannelName = (TextView) findViewById(R.id.tvChatLoginChannelName);
        recyclerViewMessages = (RecyclerView) findViewById(R.id.rvChatLoginMessages);
        editTextMessage = (EditText) findViewById(R.id.etChatLoginMessage);
        buttonSend = (Button) findViewById(R.id.btChatLoginSend);

        messages = new ArrayList<>();
        chatMessageAdapter = new ChatMessageAdapter(this, messages);
        recyclerViewMessages.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewMessages.setAdapter(chatMessageAdapter);
        // Nothing can be sent until the channel is open.
        buttonSend.setEnabled(false);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        // Called last, so the views and adapter that the callbacks touch already exist.
        connect();
    }

    private void connect() {
        final DoctorUser doctorUser = DoctorUser.getOurInstance();
        // The doctor's id is used as the chat user id, so the same doctor always connects as the
        // same chat user.
        SendBird.connect(doctorUser.getId(), new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, IErrors.ERROR_OCCURRED, Toast.LENGTH_SHORT).show();
                    // Nothing on this screen works without a connection, so the activity closes
                    // after the toast.
                    finish();
                    return;
                }
                SendBird.updateCurrentUserInfo("Dr. " + doctorUser.getFirstName() + " " + doctorUser.getLastName(), doctorUser.getImage(), new SendBird.UserInfoUpdateHandler() {
                    @Override
                    public void onUpdated(SendBirdException e) {
                        // A failed profile update is only logged, and the flow still goes on to
                        // open the channel.
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // Records the connection in preferences before the channel opens, even
                        // when the profile update failed.
                        PreferenceUtils.setConnected(LoginActivity.this, true);
                        openChannel();
                    }
                });
            }
        });
    }

    private void openChannel() {
        GroupChannel.createOrGetChannel(CHANNEL_NAME, IConstants.SENDBIRD_GROUP_COVER_IMAGE_URL, new GroupChannel.GroupChannelHandler() {
            @Override
            public void onResult(GroupChannel channel, SendBirdException e) {
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, IErrors.ERROR_OCCURRED, Toast.LENGTH_SHORT).show();
                    // The activity stays open, but groupChannel stays null and the send button
                    // stays disabled.
                    return;
                }
                groupChannel = channel;
                textViewChannelName.setText(groupChannel.getName());
                Picasso.with(LoginActivity.this).load(groupChannel.getCoverUrl()).placeholder(R.drawable.loading_spinner).error(R.drawable.failed).into(imageViewCover);
                // Sending is enabled as soon as the channel exists, whether or not the history
                // load below succeeds.
                buttonSend.setEnabled(true);
                // Asks for up to 100 earlier messages; if this fails, the list keeps what it
                // already holds.
                groupChannel.loadMessages(100, new GroupChannel.MessageListHandler() {
                    @Override
                    public void onResult(List<UserMessage> list, SendBirdException e) {
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        // The list is cleared and refilled rather than replaced, so it stays the
                        // same object the adapter holds.
                        messages.clear();
                        messages.addAll(list);
                        chatMessageAdapter.notifyDataSetChanged();
                        scrollToLast();
                    }
                });
            }
        });
    }

    private void sendMessage() {
        String text = editTextMessage.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as blank and is rejected.
        if (text.equals("")) {
            editTextMessage.setError(IErrors.ERROR_BLANK);
            return;
        }
        // The box is cleared at once, before the send callback reports the result.
        editTextMessage.setText("");
        groupChannel.sendUserMessage(text, new GroupChannel.SendUserMessageHandler() {
            @Override
            public void onSent(UserMessage userMessage, SendBirdException e) {
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, IErrors.ERROR_OCCURRED, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a message the service confirmed is added, so a failed send adds no row.
                messages.add(userMessage);
                // The inserted position is size minus one after the add: with 5 messages before,
                // the size becomes 6 and index 5 is reported.
                chatMessageAdapter.notifyItemInserted(messages.size() - 1);
                scrollToLast();
            }
        });
    }

    private void scrollToLast() {
        // Prevents scrolling to position -1 when the list is empty.
        if (messages.size() > 0) {
            recyclerViewMessages.scrollToPosition(messages.size() - 1);
        }
    }
}
