/*
 * Checks the doctor chat. A doctor session is saved without a server login, and the Chat tile at
 * position 4 must start LoginActivity. Because Robolectric only records started activities, that
 * activity is then built separately from the recorded intent. The chat must be connected to the
 * named group, refuse a blank message with IErrors.ERROR_BLANK, and after a send clear the input
 * and show the message as its last row, sender first.
 */
package com.quaratix.jdf.dashboard.doctor.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dashboard.doctor.chat.helpers.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in doctor opens Chat from the home menu and posts to the doctors' group.
 */
public class ChatTest extends AppTestBase {

    @Test
    public void doctorSendsAMessageToTheGroup() {
        DoctorUser doctor = new DoctorUser();
        doctor.setId("1");
        doctor.setFirstName("Amit");
        doctor.setLastName("Shah");
        saveSession(doctor);
        startApp();

        openTile(4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity chat = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        // Read right after setup and one idle, so the connection must be made while the screen
        // starts.
        assertTrue(PreferenceUtils.isConnected(chat));
        assertEquals("JDF Doctors", ((TextView) chat.findViewById(R.id.tvChatLoginChannelName)).getText().toString());

        // A blank message is refused.
        EditText message = (EditText) chat.findViewById(R.id.etChatLoginMessage);
        message.setText("  ");
        chat.findViewById(R.id.btChatLoginSend).performClick();
        assertEquals(IErrors.ERROR_BLANK, message.getError().toString());

        String text = "Meeting at 6, " + System.nanoTime();
        message.setText(text);
        chat.findViewById(R.id.btChatLoginSend).performClick();
        idle();
        assertEquals("", message.getText().toString());
        RecyclerView messages = laidOut((RecyclerView) chat.findViewById(R.id.rvChatLoginMessages));
        // The last adapter position holds the newest message; its first two texts are the sender's
        // name and the body.
        List<String> last = texts(messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1).itemView);
        assertEquals("Dr. Amit Shah: " + text, last.get(0) + ": " + last.get(1));
    }
}
