package com.quaratix.jdf.dashboard.doctor.chat;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dashboard.doctor.chat.helpers.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4: a logged-in doctor opens Chat from the home menu and posts to the doctors' group.
 */
public class ChatTest extends AppTestBase {

    @Test
    public void doctorSendsAMessageToTheGroup() {
        // The state a doctor's login leaves: the session saved, the bean filled, and the
        // recreated activity going straight to home.
        DoctorUser doctor = new DoctorUser();
        doctor.setId("1");
        doctor.setFirstName("Amit");
        doctor.setLastName("Shah");
        DoctorUser.setOurInstance(doctor);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("LOGIN_STATUS", "1").putString("USER_TYPE", "1")
                .putString("ACTIVITY_RECREATED", "1").commit();
        startApp();

        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.rvHomeMenu);
        layOut(menu);
        menu.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity chat = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", message.getText().toString());
        List<String> rows = rows((RecyclerView) chat.findViewById(R.id.rvChatLoginMessages));
        assertEquals("Dr. Amit Shah: " + text, rows.get(rows.size() - 1));
    }

    private static void layOut(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 10000);
    }

    /** Each message of the list as "sender: text". */
    private static List<String> rows(RecyclerView recyclerView) {
        layOut(recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            List<String> texts = texts(recyclerView.findViewHolderForAdapterPosition(i).itemView);
            rows.add(texts.get(0) + ": " + texts.get(1));
        }
        return rows;
    }
}
