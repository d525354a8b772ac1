/*
 * Drives the account flows from the home screen's Login bar through the app's screens while a test
 * server answers. Each outcome is checked in the visible fragment, the default preferences, the
 * local database and the user singletons. Tests that create accounts build a unique email from
 * serial, while tests that only log in use accounts the server already holds. Requests sent
 * straight to the server (registerAtServer, post) set up accounts the UI then meets, such as an
 * unverified one. USER_TYPE is "1" for a doctor and "2" for a patient throughout.
 */
package com.quaratix.jdf.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.R;
import com.quaratix.jdf.authentication.login.LoginFragment;
import com.quaratix.jdf.authentication.verifyotp.VerificationFragment;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dao.doctor.DataSourceDoctorUser;
import com.quaratix.jdf.dao.doctor.DataSourceSpeciality;
import com.quaratix.jdf.dashboard.doctor.chat.helpers.PreferenceUtils;
import com.quaratix.jdf.dashboard.doctor.home.DoctorHomeAdapter;
import com.quaratix.jdf.dashboard.general.home.HomeAdapter;
import com.quaratix.jdf.dashboard.patient.home.PatientHomeAdapter;
import com.quaratix.jdf.services.DownloadIntentServiceDoctor;
import com.sendbird.android.SendBird;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in, register, verify, reset the password, remember me and log out, from home's Login
 * bar through the screens, against the backend stand-in.
 */
public class AccountsTest extends AppTestBase {
    /**
     * Seeded from the clock so that addresses and Uris made in different runs are unlikely to
     * repeat; every use pre-increments it, so each value is distinct within a run.
     */
    private static int serial = (int) (System.nanoTime() % 100000);

    @Test
    public void doctorLogsIn() {
        startApp();
        openLogin(R.id.ivSelectorDoctor);
        // A blank email is refused on the form itself with a field error, before any request is
        // sent.
        submitLogin("", "secret1");
        assertEquals("Cannot be Blank..!", field(R.id.etLoginEmail).getError().toString());
        submitLogin("doc1@jdf.test", "wrong");
        // A wrong password is rejected by the server, so the test polls until the server's message
        // is shown.
        waitFor(() -> shown().contains("Invalid username or password"));

        submitLogin("doc1@jdf.test", "secret1");
        recreated();

        assertTrue(menu().getAdapter() instanceof DoctorHomeAdapter);
        // preference defaults to "0", so "1" here proves that the login wrote both the status and
        // a doctor's user type.
        assertEquals("1", preference("LOGIN_STATUS"));
        assertEquals("1", preference("USER_TYPE"));
        // The logged-in doctor is also stored in the local DOCTOR_USER table, and it is read back
        // here through a fresh data source.
        DataSourceDoctorUser dataSource = new DataSourceDoctorUser(activity);
        dataSource.open();
        assertEquals("doc1@jdf.test", dataSource.getRecord().getEmailId());
        dataSource.close();
        // A doctor's login starts DownloadIntentServiceDoctor, so the list of started services is
        // polled until it appears.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().anyMatch(
                intent -> intent.getComponent().getClassName().equals(DownloadIntentServiceDoctor.class.getName())));
    }

    @Test
    public void patientAgreesToTheTermsToLogIn() {
        startApp();
        openLogin(R.id.ivSelectorPatient);
        submitLogin("pat1@jdf.test", "patient1");
        // A patient's login shows the terms in a WebView loaded from a string, so the wait needs
        // both the view and its loaded data.
        waitFor(() -> termsView() != null && shadowOf(termsView()).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(termsView()).getLastLoadDataWithBaseURL().data.contains("Terms and Conditions"));

        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        // Disagreeing closes the dialog and leaves the patient logged out on the login form, which
        // is why the same credentials are submitted again below.
        terms.findViewById(R.id.btPopupTermsAndConditionsDisagree).performClick();
        assertFalse(terms.isShowing());
        assertEquals("0", preference("LOGIN_STATUS"));
        assertTrue(current() instanceof LoginFragment);

        submitLogin("pat1@jdf.test", "patient1");
        agreeToTerms();

        assertTrue(menu().getAdapter() instanceof PatientHomeAdapter);
        assertEquals("2", preference("USER_TYPE"));
    }

    @Test
    public void unverifiedAccountIsVerifiedWithTheOtp() throws Exception {
        String email = "unverified" + (++serial) + "@jdf.test";
        String id = registerAtServer(email);
        startApp();
        openLogin(R.id.ivSelectorDoctor);
        submitLogin(email, "pass123");
        // The server account is unverified, so login leads to the OTP screen instead of home, with
        // the account's id already in the doctor singleton.
        waitFor(() -> current() instanceof VerificationFragment);
        assertEquals(id, DoctorUser.getOurInstance().getId());

        tap(R.id.btVerificationCodeSend);
        // An empty code is refused on the form before any request is sent.
        assertEquals("Cannot be Blank..!", field(R.id.etVerificationCode).getError().toString());
        field(R.id.etVerificationCode).setText(server().otp("1", id));
        tap(R.id.tvVerificationResendOTP);
        // Resend clears whatever code had been typed.
        assertEquals("", field(R.id.etVerificationCode).getText().toString());
        waitFor(() -> shown().contains("OTP sent to your mobile"));

        // The code is read from the server again after the resend, so the code entered is
        // whichever one the server now holds.
        field(R.id.etVerificationCode).setText(server().otp("1", id));
        tap(R.id.btVerificationCodeSend);
        waitFor(() -> current() instanceof LoginFragment);
        assertTrue(shown().contains("Account verified. Please login"));
    }

    @Test
    public void doctorRegistersVerifiesAndLogsIn() {
        // Specialities are put into the local database before startup so that the speciality
        // dialog has items; the first of them, Cardiology, is the one picked below.
        DataSourceSpeciality specialities = new DataSourceSpeciality(RuntimeEnvironment.getApplication());
        specialities.open();
        specialities.insertRecord("1", "Cardiology");
        specialities.insertRecord("2", "Dermatology");
        specialities.close();
        startApp();
        openLogin(R.id.ivSelectorDoctor);
        tap(R.id.tvLoginRegisterHere);
        String email = "newdoc" + (++serial) + "@jdf.test";
        fill(R.id.etRegistrationDoctorFirstName, "Kiran", R.id.etRegistrationDoctorMiddleName, "Suresh",
                R.id.etRegistrationDoctorLastName, "Vora", R.id.etRegistrationDoctorEmail, email,
                R.id.etRegistrationDoctorMobile, freshMobile(), R.id.etRegistrationDoctorPassword, "pass123",
                R.id.etRegistrationDoctorConfirmPassword, "pass123", R.id.etRegistrationDoctorDOB, "1980-05-17",
                R.id.etRegistrationDoctorGraduation, "MBBS", R.id.etRegistrationDoctorMCRNumber, "MCR77");
        // pickCity types the prefix into the city field and picks from the suggestion list; "Pun"
        // must yield Pune.
        pickCity(R.id.etRegistrationDoctorCity, R.id.lvRegistrationDoctorCity, "Pun");
        assertEquals("Pune", field(R.id.etRegistrationDoctorCity).getText().toString());
        tap(R.id.etRegistrationDoctorSpeciality);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        current();
        assertEquals("Cardiology", field(R.id.etRegistrationDoctorSpeciality).getText().toString());

        tap(R.id.btRegistrationDoctorRegister);
        // Without a photo the form refuses to register and shows IMAGE_BLANK.
        assertTrue(shown().contains(IErrors.IMAGE_BLANK));
        pickPhoto();
        tap(R.id.btRegistrationDoctorRegister);

        waitFor(() -> current() instanceof VerificationFragment);
        verifyAndLogIn("1", DoctorUser.getOurInstance().getId(), email);
        assertTrue(menu().getAdapter() instanceof DoctorHomeAdapter);
        assertEquals("Pune", DoctorUser.getOurInstance().getCity());
        assertEquals("Cardiology", DoctorUser.getOurInstance().getSpeciality());
        // The stored picture has a .jpg name even though a PNG was handed in.
        assertTrue(DoctorUser.getOurInstance().getImage().endsWith(".jpg"));
    }

    @Test
    public void patientRegistersVerifiesAndLogsIn() {
        startApp();
        openLogin(R.id.ivSelectorPatient);
        tap(R.id.tvLoginRegisterHere);
        String email = "newpat" + (++serial) + "@jdf.test";
        fill(R.id.etRegistrationPatientName, "Nisha Doshi", R.id.etRegistrationPatientEmail, email,
                R.id.etRegistrationPatientMobile, freshMobile(), R.id.etRegistrationPatientPassword, "pass123",
                R.id.etRegistrationPatientConfirmPassword, "pass124");
        // Tapping the birth date field fills it with a date, which is then replaced with a fixed
        // one for the later check.
        tap(R.id.etRegistrationPatientDOB);
        assertFalse(field(R.id.etRegistrationPatientDOB).getText().toString().isEmpty());
        field(R.id.etRegistrationPatientDOB).setText("1990-01-09");
        pickCity(R.id.etRegistrationPatientCity, R.id.lvRegistrationPatientCity, "Pun");
        assertEquals("Pune", field(R.id.etRegistrationPatientCity).getText().toString());
        pickPhoto();
        tap(R.id.btRegistrationPatientRegister);
        assertEquals(IErrors.PASSWORD_NOT_MATCHING,
                ((TextInputLayout) activity.findViewById(R.id.tilRegistrationPatientConfirmPassword)).getError().toString());
        field(R.id.etRegistrationPatientConfirmPassword).setText("pass123");
        tap(R.id.btRegistrationPatientRegister);

        waitFor(() -> current() instanceof VerificationFragment);
        verifyAndLogIn("2", PatientUser.getOurInstance().getId(), email);
        assertTrue(menu().getAdapter() instanceof PatientHomeAdapter);
        assertEquals("1990-01-09", PatientUser.getOurInstance().getDob());
        assertEquals("Pune", PatientUser.getOurInstance().getCity());
    }

    @Test
    public void forgottenPasswordIsReplacedByMail() throws Exception {
        String email = "forgot" + (++serial) + "@jdf.test";
        String id = registerAtServer(email);
        // The account is verified directly at the server, so its login does not stop at the OTP
        // screen.
        post("DoctorMobile/VerifyUser", "USER_TYPE", "1", "USER_ID", id, "USER_OTP", server().otp("1", id));
        startApp();
        openLogin(R.id.ivSelectorDoctor);
        tap(R.id.tvLoginForgotPassword);
        // An address without an @ is refused on the form.
        field(R.id.etForgotPasswordEmail).setText("forgot.jdf.test");
        tap(R.id.btForgotPasswordSubmit);
        assertEquals("Invalid Email!", field(R.id.etForgotPasswordEmail).getError().toString());

        field(R.id.etForgotPasswordEmail).setText(email);
        tap(R.id.btForgotPasswordSubmit);
        waitFor(() -> current() instanceof LoginFragment);
        assertTrue(shown().contains("A new password has been sent to your email"));
        String mail = server().lastMail();
        assertTrue(mail.startsWith("To: " + email));

        // The new password follows "password is: " in the mail, and 13 is that marker's length;
        // for a body ending "password is: ab12\n", the substring after trim is "ab12".
        submitLogin(email, mail.substring(mail.indexOf("password is: ") + 13).trim());
        recreated();
        assertTrue(menu().getAdapter() instanceof DoctorHomeAdapter);
    }

    /** A rotation while the OTP or the reset request is out: the answer reaches a form already left. */
    @Test
    public void answersToFormsLeftByARotationAreLetGo() throws Exception {
        String email = "rotated" + (++serial) + "@jdf.test";
        String id = registerAtServer(email);
        startApp();
        openLogin(R.id.ivSelectorDoctor);
        submitLogin(email, "pass123");
        waitFor(() -> current() instanceof VerificationFragment);
        field(R.id.etVerificationCode).setText(server().otp("1", id));
        // press is used instead of tap where the request must still be out when rotate runs;
        // waitForAnswers then lets the answer reach the form the rotation left, and the test
        // passes if nothing fails.
        press(R.id.btVerificationCodeSend);
        rotate();
        waitForAnswers();

        idleFor(5);
        openLogin(R.id.ivSelectorDoctor);
        tap(R.id.tvLoginForgotPassword);
        field(R.id.etForgotPasswordEmail).setText(email);
        press(R.id.btForgotPasswordSubmit);
        rotate();
        waitForAnswers();
        // The reset took effect at the server even though its form was gone.
        assertTrue(server().lastMail().startsWith("To: " + email));
    }

    @Test
    public void rememberedLoginFillsTheFormOnTheNextVisit() {
        startApp();
        openLogin(R.id.ivSelectorDoctor);
        // Remember me starts checked, so this login is remembered without touching the box.
        assertTrue(((CheckBox) activity.findViewById(R.id.cbLoginRememberMe)).isChecked());
        submitLogin("doc2@jdf.test", "secret2");
        recreated();
        logOut(9);

        openLogin(R.id.ivSelectorDoctor);
        assertEquals("doc2@jdf.test", field(R.id.etLoginEmail).getText().toString());
        assertEquals("secret2", field(R.id.etLoginPassword).getText().toString());
    }

    @Test
    public void doctorAndPatientLogOutToTheVisitorsHome() {
        startApp();
        openLogin(R.id.ivSelectorDoctor);
        submitLogin("doc3@jdf.test", "secret3");
        recreated();
        // The chat, connected as the chat screen leaves it, is disconnected by the log out.
        SendBird.connect(DoctorUser.getOurInstance().getId(), (user, e) -> PreferenceUtils.setConnected(activity, true));
        waitFor(() -> PreferenceUtils.isConnected(activity));
        logOut(9);
        assertEquals("0", preference("LOGIN_STATUS"));
        // Logging out cleared both the flag and the chat's current user.
        assertFalse(PreferenceUtils.isConnected(activity));
        assertNull(SendBird.getCurrentUser());

        openLogin(R.id.ivSelectorPatient);
        submitLogin("pat2@jdf.test", "patient2");
        agreeToTerms();
        logOut(7);
        assertEquals("0", preference("LOGIN_STATUS"));
    }

    /** Enters the OTP the server made for the new account, then logs in from the login screen it opens. */
    private void verifyAndLogIn(String userType, String id, String email) {
        field(R.id.etVerificationCode).setText(server().otp(userType, id));
        tap(R.id.btVerificationCodeSend);
        waitFor(() -> current() instanceof LoginFragment);
        submitLogin(email, "pass123");
        // A patient's login goes through the terms dialog and a doctor's through recreated(),
        // matching the flows tested above.
        if (userType.equals("2")) {
            agreeToTerms();
        } else {
            recreated();
        }
    }

    /** Taps the Logout tile of the home menu; the visitor's home follows. */
    private void logOut(int tile) {
        // The tile index is the Logout entry of the logged-in menu: 9 for a doctor and 7 for a
        // patient, as the callers pass it.
        openTile(tile);
        recreated();
        assertTrue(menu().getAdapter() instanceof HomeAdapter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llHomeLogin).getVisibility());
    }

    /** Hands the form a gallery photo as the host would: a content Uri whose bytes are a small PNG. */
    private void pickPhoto() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed to PNG supplies real image bytes, and the serial makes the
        // Uri new on each call.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + (++serial));
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The fragment's onActivityResult is called directly with the gallery request code,
        // skipping any picker.
        current().onActivityResult(IConstants.REQUEST_CODE_FROM_GALLERY, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Registers a doctor straight at the server, as from another phone; the account is unverified. */
    private static String registerAtServer(String email) throws Exception {
        // Only a few fields are sent, and the new account's id comes back as DOCTOR_ID in the
        // answer.
        return post("DoctorMobile/DoctorsRegister", "DOCTOR_FIRST_NAME", "Test", "DOCTOR_LAST_NAME", "Doctor",
                "DOCTOR_EMAIL", email, "DOCTOR_MOBILE", freshMobile(), "DOCTOR_PASSWORD", "pass123").getString("DOCTOR_ID");
    }

    /**
     * Arguments alternate view id and text, so an odd count throws ArrayIndexOutOfBoundsException
     * and a wrong type throws ClassCastException.
     */
    private void fill(Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            field((Integer) idsAndTexts[i]).setText((String) idsAndTexts[i + 1]);
        }
    }

    private RecyclerView menu() {
        return (RecyclerView) activity.findViewById(R.id.rvHomeMenu);
    }

    private String preference(String key) {
        // A missing key reads as "0", the same as a stored "0".
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, "0");
    }
}
