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
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.HomeFragment;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.authentication.login.LoginFragment;
import com.quaratix.jdf.authentication.verifyotp.VerificationFragment;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dao.doctor.DataSourceDoctorUser;
import com.quaratix.jdf.dao.doctor.DataSourceSpeciality;
import com.quaratix.jdf.dashboard.doctor.home.DoctorHomeAdapter;
import com.quaratix.jdf.dashboard.general.home.HomeAdapter;
import com.quaratix.jdf.dashboard.patient.home.PatientHomeAdapter;
import com.quaratix.jdf.services.DownloadIntentServiceDoctor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: log in, register, verify, reset the password, remember me and log out, from home's Login
 * bar through the screens, against the backend stand-in.
 */
public class AccountsTest extends AppTestBase {
    private static int serial = (int) (System.nanoTime() % 100000);
    private ActivityController<MainActivity> controller;

    @Test
    public void doctorLogsIn() {
        start();
        openLogin(R.id.ivSelectorDoctor);
        login("", "secret1");
        assertEquals("Cannot be Blank..!", field(R.id.etLoginEmail).getError().toString());
        login("doc1@jdf.test", "wrong");
        waitFor(() -> shown("Invalid username or password"));

        login("doc1@jdf.test", "secret1");
        recreated();

        assertTrue(menu().getAdapter() instanceof DoctorHomeAdapter);
        assertEquals("1", preference("LOGIN_STATUS"));
        assertEquals("1", preference("USER_TYPE"));
        DataSourceDoctorUser dataSource = new DataSourceDoctorUser(activity);
        dataSource.open();
        assertEquals("doc1@jdf.test", dataSource.getRecord().getEmailId());
        dataSource.close();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().anyMatch(
                intent -> intent.getComponent().getClassName().equals(DownloadIntentServiceDoctor.class.getName())));
    }

    @Test
    public void patientAgreesToTheTermsToLogIn() {
        start();
        openLogin(R.id.ivSelectorPatient);
        login("pat1@jdf.test", "patient1");
        waitFor(() -> termsView() != null && shadowOf(termsView()).getLastLoadData() != null);
        assertTrue(shadowOf(termsView()).getLastLoadData().data.contains("Terms and Conditions"));

        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        terms.findViewById(R.id.btPopupTermsAndConditionsDisagree).performClick();
        assertFalse(terms.isShowing());
        assertEquals("0", preference("LOGIN_STATUS"));
        assertTrue(current() instanceof LoginFragment);

        login("pat1@jdf.test", "patient1");
        agreeToTerms();

        assertTrue(menu().getAdapter() instanceof PatientHomeAdapter);
        assertEquals("2", preference("USER_TYPE"));
    }

    @Test
    public void unverifiedAccountIsVerifiedWithTheOtp() throws Exception {
        String email = "unverified" + (++serial) + "@jdf.test";
        String id = registerAtServer(email);
        start();
        openLogin(R.id.ivSelectorDoctor);
        login(email, "pass123");
        waitFor(() -> current() instanceof VerificationFragment);
        assertEquals(id, DoctorUser.getOurInstance().getId());

        click(R.id.btVerificationCodeSend);
        assertEquals("Cannot be Blank..!", field(R.id.etVerificationCode).getError().toString());
        field(R.id.etVerificationCode).setText(server().otp("1", id));
        click(R.id.tvVerificationResendOTP);
        assertEquals("", field(R.id.etVerificationCode).getText().toString());
        waitFor(() -> shown("OTP sent to your mobile"));

        field(R.id.etVerificationCode).setText(server().otp("1", id));
        click(R.id.btVerificationCodeSend);
        waitFor(() -> current() instanceof LoginFragment);
        assertTrue(shown("Account verified. Please login"));
    }

    @Test
    public void doctorRegistersVerifiesAndLogsIn() {
        DataSourceSpeciality specialities = new DataSourceSpeciality(RuntimeEnvironment.getApplication());
        specialities.open();
        specialities.insertRecord("1", "Cardiology");
        specialities.insertRecord("2", "Dermatology");
        specialities.close();
        start();
        openLogin(R.id.ivSelectorDoctor);
        click(R.id.tvLoginRegisterHere);
        String email = "newdoc" + (++serial) + "@jdf.test";
        fill(R.id.etRegistrationDoctorFirstName, "Kiran", R.id.etRegistrationDoctorMiddleName, "Suresh",
                R.id.etRegistrationDoctorLastName, "Vora", R.id.etRegistrationDoctorEmail, email,
                R.id.etRegistrationDoctorMobile, mobile(), R.id.etRegistrationDoctorPassword, "pass123",
                R.id.etRegistrationDoctorConfirmPassword, "pass123", R.id.etRegistrationDoctorDOB, "1980-05-17",
                R.id.etRegistrationDoctorGraduation, "MBBS", R.id.etRegistrationDoctorMCRNumber, "MCR77");
        pickCity(R.id.etRegistrationDoctorCity, R.id.lvRegistrationDoctorCity);
        click(R.id.etRegistrationDoctorSpeciality);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        current();
        assertEquals("Cardiology", field(R.id.etRegistrationDoctorSpeciality).getText().toString());

        click(R.id.btRegistrationDoctorRegister);
        assertTrue(shown(IErrors.IMAGE_BLANK));
        pickPhoto();
        click(R.id.btRegistrationDoctorRegister);

        waitFor(() -> current() instanceof VerificationFragment);
        verifyAndLogIn("1", DoctorUser.getOurInstance().getId(), email);
        assertTrue(menu().getAdapter() instanceof DoctorHomeAdapter);
        assertEquals("Pune", DoctorUser.getOurInstance().getCity());
        assertEquals("Cardiology", DoctorUser.getOurInstance().getSpeciality());
        assertTrue(DoctorUser.getOurInstance().getImage().endsWith(".jpg"));
    }

    @Test
    public void patientRegistersVerifiesAndLogsIn() {
        start();
        openLogin(R.id.ivSelectorPatient);
        click(R.id.tvLoginRegisterHere);
        String email = "newpat" + (++serial) + "@jdf.test";
        fill(R.id.etRegistrationPatientName, "Nisha Doshi", R.id.etRegistrationPatientEmail, email,
                R.id.etRegistrationPatientMobile, mobile(), R.id.etRegistrationPatientPassword, "pass123",
                R.id.etRegistrationPatientConfirmPassword, "pass124");
        click(R.id.etRegistrationPatientDOB);
        assertFalse(field(R.id.etRegistrationPatientDOB).getText().toString().isEmpty());
        field(R.id.etRegistrationPatientDOB).setText("1990-01-09");
        pickCity(R.id.etRegistrationPatientCity, R.id.lvRegistrationPatientCity);
        pickPhoto();
        click(R.id.btRegistrationPatientRegister);
        assertEquals(IErrors.PASSWORD_NOT_MATCHING,
                ((TextInputLayout) activity.findViewById(R.id.tilRegistrationPatientConfirmPassword)).getError().toString());
        field(R.id.etRegistrationPatientConfirmPassword).setText("pass123");
        click(R.id.btRegistrationPatientRegister);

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
        post("DoctorMobile/VerifyUser", "USER_TYPE=1&USER_ID=" + id + "&USER_OTP=" + server().otp("1", id));
        start();
        openLogin(R.id.ivSelectorDoctor);
        click(R.id.tvLoginForgotPassword);
        field(R.id.etForgotPasswordEmail).setText("forgot.jdf.test");
        click(R.id.btForgotPasswordSubmit);
        assertEquals("Invalid Email!", field(R.id.etForgotPasswordEmail).getError().toString());

        field(R.id.etForgotPasswordEmail).setText(email);
        click(R.id.btForgotPasswordSubmit);
        waitFor(() -> current() instanceof LoginFragment);
        assertTrue(shown("A new password has been sent to your email"));
        String mail = server().lastMail();
        assertTrue(mail.startsWith("To: " + email));

        login(email, mail.substring(mail.indexOf("password is: ") + 13).trim());
        recreated();
        assertTrue(menu().getAdapter() instanceof DoctorHomeAdapter);
    }

    @Test
    public void rememberedLoginFillsTheFormOnTheNextVisit() {
        start();
        openLogin(R.id.ivSelectorDoctor);
        assertTrue(((CheckBox) activity.findViewById(R.id.cbLoginRememberMe)).isChecked());
        login("doc2@jdf.test", "secret2");
        recreated();
        logOut(9);

        openLogin(R.id.ivSelectorDoctor);
        assertEquals("doc2@jdf.test", field(R.id.etLoginEmail).getText().toString());
        assertEquals("secret2", field(R.id.etLoginPassword).getText().toString());
    }

    @Test
    public void doctorAndPatientLogOutToTheVisitorsHome() {
        start();
        openLogin(R.id.ivSelectorDoctor);
        login("doc3@jdf.test", "secret3");
        recreated();
        logOut(9);
        assertEquals("0", preference("LOGIN_STATUS"));

        openLogin(R.id.ivSelectorPatient);
        login("pat2@jdf.test", "patient2");
        agreeToTerms();
        logOut(7);
        assertEquals("0", preference("LOGIN_STATUS"));
    }

    /** Launches MainActivity past the splash, keeping its controller for recreated(). */
    private void start() {
        server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idleFor(5);
    }

    /**
     * Login and log out call activity.recreate(): Robolectric 4.18.1's ShadowActivity posts
     * ActivityController.recreate() to the main looper, which builds a new MainActivity that the
     * controller's get() then returns.
     */
    private void recreated() {
        MainActivity old = activity;
        waitFor(() -> controller.get() != old);
        activity = controller.get();
        assertTrue(current() instanceof HomeFragment);
    }

    private void openLogin(int selectorImage) {
        click(R.id.llHomeLogin);
        click(selectorImage);
        assertTrue(current() instanceof LoginFragment);
    }

    private void login(String email, String password) {
        field(R.id.etLoginEmail).setText(email);
        field(R.id.etLoginPassword).setText(password);
        click(R.id.btLoginLogin);
    }

    /** Waits for the patient's terms dialog (a new one, showing) and taps Agree. */
    private void agreeToTerms() {
        waitFor(() -> termsView() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btPopupTermsAndConditionsAgree).performClick();
        recreated();
    }

    /** Enters the OTP the server made for the new account, then logs in from the login screen it opens. */
    private void verifyAndLogIn(String userType, String id, String email) {
        field(R.id.etVerificationCode).setText(server().otp(userType, id));
        click(R.id.btVerificationCodeSend);
        waitFor(() -> current() instanceof LoginFragment);
        login(email, "pass123");
        if (userType.equals("2")) {
            agreeToTerms();
        } else {
            recreated();
        }
    }

    /** Taps the Logout tile of the home menu; the visitor's home follows. */
    private void logOut(int tile) {
        RecyclerView menu = menu();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 10000);
        menu.findViewHolderForAdapterPosition(tile).itemView.performClick();
        recreated();
        assertTrue(menu().getAdapter() instanceof HomeAdapter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llHomeLogin).getVisibility());
    }

    /** Types part of a name into the city field once City_List has come, and taps the match. */
    private void pickCity(int fieldId, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        waitFor(() -> {
            field(fieldId).setText("Pun");
            return list.getVisibility() == View.VISIBLE;
        });
        list.performItemClick(null, 0, 0);
        assertEquals("Pune", field(fieldId).getText().toString());
    }

    /** Hands the form a gallery photo as the host would: a content Uri whose bytes are a small PNG. */
    private void pickPhoto() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + (++serial));
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        current().onActivityResult(IConstants.REQUEST_CODE_FROM_GALLERY, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Registers a doctor straight at the server, as from another phone; the account is unverified. */
    private String registerAtServer(String email) throws Exception {
        return post("DoctorMobile/DoctorsRegister", "DOCTOR_FIRST_NAME=Test&DOCTOR_LAST_NAME=Doctor&DOCTOR_EMAIL="
                + email + "&DOCTOR_MOBILE=" + mobile() + "&DOCTOR_PASSWORD=pass123").getString("DOCTOR_ID");
    }

    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().url() + "/JDF/mobile/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    private String mobile() {
        return String.format("97%08d", ++serial);
    }

    private void fill(Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            field((Integer) idsAndTexts[i]).setText((String) idsAndTexts[i + 1]);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        current();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private RecyclerView menu() {
        return (RecyclerView) activity.findViewById(R.id.rvHomeMenu);
    }

    /** The terms dialog's page, or null while the latest dialog is another (the progress is one too). */
    private WebView termsView() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : (WebView) dialog.findViewById(R.id.wvPopupTermsAndConditions);
    }

    /** Whether a snackbar with that text is on screen. */
    private boolean shown(String message) {
        return texts(activity.findViewById(R.id.clMain)).contains(message);
    }

    private String preference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, "0");
    }
}
