/*
 * Stand-in for the federation's backend server (the JDF/mobile/* API and the Google geocoding path the app
 * calls), which can't be had here. A small HTTP server on 127.0.0.1 doing the real work on in-memory data,
 * seeded from stubs/server/jdfserver/seed.json (system property jdf.seed overrides the file path), whose
 * photos are the plain placeholders in images/ beside it.
 *
 * Seed accounts (USER_NAME may be the email or the mobile):
 *   doctors  (USER_TYPE 1): doc1@jdf.test / secret1 (id 1, Mumbai), doc2@jdf.test / secret2 (id 2, Pune,
 *                           IS_MOBILE_HIDE 1), doc3@jdf.test / secret3 (id 3, Delhi)
 *   patients (USER_TYPE 2): pat1@jdf.test / patient1 (id 1, Mumbai, patient of doctor 1),
 *                           pat2@jdf.test / patient2 (id 2, Pune, patient of doctor 2)
 *
 * Usage: JdfServer server = JdfServer.start(); server.url(); server.otp("1", id); server.lastMail();
 * server.pushesFor(gcmId); server.interestsFor(doctorId); server.appointmentsFor(doctorId); server.stop().
 */
package jdfserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JdfServer {

    static final String[] DOCTOR_KEYS = {"DOCTOR_ID", "DOCTOR_UNIQUE_ID", "DOCTOR_FIRST_NAME", "DOCTOR_MIDDLE_NAME",
            "DOCTOR_LAST_NAME", "DOCTOR_CITY", "DOCTOR_GENDER", "DOCTOR_BIRTH_DATE", "DOCTOR_IMAGE", "DOCTOR_MOBILE",
            "DOCTOR_EMAIL", "DOCTOR_PASSWORD", "DOCTOR_GRADUATION", "DOCTOR_POST_GRADUATION", "DOCTOR_SPECIALITY",
            "DOCTOR_MCR_NUMBER", "DOCTOR_SERVICES_OFFERED", "IS_MOBILE_HIDE", "APPOINTMENT_MOBILE"};
    static final String[] DOCTOR_FORM = {"DOCTOR_FIRST_NAME", "DOCTOR_MIDDLE_NAME", "DOCTOR_LAST_NAME", "DOCTOR_GENDER",
            "DOCTOR_BIRTH_DATE", "DOCTOR_EMAIL", "DOCTOR_MOBILE", "DOCTOR_CITY", "DOCTOR_GRADUATION",
            "DOCTOR_POST_GRADUATION", "DOCTOR_SPECIALITY", "DOCTOR_MCR_NUMBER"};
    static final String[] PATIENT_KEYS = {"PATIENT_ID", "PATIENT_UNIQUE_ID", "PATIENT_NAME", "PATIENT_CITY",
            "PATIENT_IMAGE", "PATIENT_GENDER", "PATIENT_DOB", "PATIENT_MOBILE", "PATIENT_EMAIL", "PATIENT_PASSWORD"};
    static final String[] PATIENT_FORM = {"PATIENT_NAME", "PATIENT_GENDER", "PATIENT_DOB", "PATIENT_EMAIL",
            "PATIENT_MOBILE", "PATIENT_CITY"};
    static final String[] CLINIC_FORM = {"CLINIC_NAME", "CLINIC_ADDRESS", "CLINIC_CITY", "CLINIC_PINCODE",
            "CLINIC_PHONE", "CLINIC_FEES", "CLINIC_LATITUDE", "CLINIC_LONGITUDE"};
    static final String[] FAMILY_FORM = {"FAMILY_MEMBER_NAME", "FAMILY_MEMBER_RELATION", "FAMILY_MEMBER_DOB",
            "FAMILY_MEMBER_EDUCATION", "FAMILY_MEMBER_OCCUPATION", "MATRIMONY_AVAILABLE", "MATRIMONY_GENDER"};
    static final String[] JOB_FORM = {"JOB_NAME", "JOB_DESCRIPTION", "JOB_QUALIFICATION", "JOB_SALARY", "JOB_LOCATION"};

    interface Handler {
        JSONObject handle(Map<String, String> p) throws JSONException;
    }

    /** Rows of one kind, by id; ids are handed out in order as text ("1", "2", ...). */
    static class Table {
        final String idKey;
        final LinkedHashMap<String, JSONObject> rows = new LinkedHashMap<>();
        int next = 1;

        Table(String idKey) {
            this.idKey = idKey;
        }

        JSONObject add(JSONObject row) throws JSONException {
            String id = String.valueOf(next++);
            row.put(idKey, id);
            rows.put(id, row);
            return row;
        }

        List<JSONObject> where(String key, String value) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : rows.values()) {
                if (row.optString(key).equals(value)) list.add(row);
            }
            return list;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final Table doctors = new Table("DOCTOR_ID");
    private final Table patients = new Table("PATIENT_ID");
    private final Table clinics = new Table("CLINIC_ID");
    private final Table family = new Table("FAMILY_MEMBER_ID");
    private final Table jobs = new Table("JOB_ID");
    private final Table appointments = new Table("APPOINTMENT_REQUEST_ID");
    private final Table interests = new Table("INTEREST_ID");
    private final Table events = new Table("EVENT_ID");
    private final Table committee = new Table("COMMITTEE_MEMBER_ID");
    private final Table emergency = new Table("EMERGENCY_CONTACT_ID");
    private final Table specialities = new Table("SPECIALITY_ID");
    private final Set<String> doctorPatients = new HashSet<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private JSONArray cities, qualifications;
    private String terms, disclaimer, lastMail;
    private int notificationId = 1, imageCount = 1;

    public static JdfServer start() {
        try {
            return new JdfServer();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JdfServer() throws IOException, JSONException {
        Path seed = Paths.get(System.getProperty("jdf.seed", "stubs/server/jdfserver/seed.json"));
        loadSeed(new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        // The seed's photos: one plain placeholder each, in images/ beside the seed.
        try (DirectoryStream<Path> photos = Files.newDirectoryStream(seed.resolveSibling("images"))) {
            for (Path photo : photos) images.put(photo.getFileName().toString(), Files.readAllBytes(photo));
        }
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The OTP waiting for the account (userType "1" doctor, "2" patient), or null. */
    public synchronized String otp(String userType, String userId) {
        return otps.get(userType + ":" + userId);
    }

    /** The text of the last mail the server would have sent (forgotpass), or null. */
    public synchronized String lastMail() {
        return lastMail;
    }

    /** The FCM data maps the server would have pushed to that GCM_ID, oldest first. */
    public synchronized List<Map<String, String>> pushesFor(String gcmId) {
        List<Map<String, String>> list = pushes.get(gcmId);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** The appointment requests made to that doctor (MakeAppointment), oldest first. */
    public synchronized List<JSONObject> appointmentsFor(String doctorId) {
        return appointments.where("DOCTOR_ID", doctorId);
    }

    /** The job interests (PATIENT_NAME, PATIENT_MOBILE) sent to that doctor, oldest first. */
    public synchronized List<JSONObject> interestsFor(String doctorId) {
        return interests.where("DOCTOR_ID", doctorId);
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed(JSONObject seed) throws JSONException {
        for (JSONObject o : objects(seed.getJSONArray("specialities"))) specialities.add(o);
        cities = seed.getJSONArray("cities");
        qualifications = seed.getJSONArray("qualifications");
        for (JSONObject o : objects(seed.getJSONArray("committee"))) committee.add(o);
        for (JSONObject o : objects(seed.getJSONArray("events"))) events.add(o);
        for (JSONObject o : objects(seed.getJSONArray("emergency"))) emergency.add(o);
        for (JSONObject d : objects(seed.getJSONArray("doctors"))) {
            JSONArray myClinics = (JSONArray) d.remove("clinics");
            JSONArray myFamily = (JSONArray) d.remove("family");
            JSONArray myJobs = (JSONArray) d.remove("jobs");
            String id = newDoctor(d).getString("DOCTOR_ID");
            d.put("VERIFIED", true);
            for (JSONObject o : objects(myClinics)) clinics.add(o.put("DOCTOR_ID", id));
            for (JSONObject o : objects(myFamily)) family.add(o.put("DOCTOR_ID", id));
            for (JSONObject o : objects(myJobs)) jobs.add(o.put("DOCTOR_ID", id));
        }
        for (JSONObject p : objects(seed.getJSONArray("patients"))) {
            JSONArray myDoctors = (JSONArray) p.remove("doctors");
            JSONArray myAppointments = (JSONArray) p.remove("appointments");
            String id = newPatient(p).getString("PATIENT_ID");
            p.put("VERIFIED", true);
            for (int i = 0; i < myDoctors.length(); i++) doctorPatients.add(myDoctors.getString(i) + ":" + id);
            for (JSONObject a : objects(myAppointments)) {
                appointments.add(a.put("PATIENT_ID", id).put("PATIENT_NAME", p.getString("PATIENT_NAME"))
                        .put("PATIENT_MOBILE", p.getString("PATIENT_MOBILE")));
            }
        }
        terms = seed.getString("terms");
        disclaimer = seed.getString("disclaimer");
    }

    private JSONObject newDoctor(JSONObject d) throws JSONException {
        doctors.add(d);
        d.put("DOCTOR_UNIQUE_ID", String.format("JDFD%04d", doctors.next - 1));
        for (String key : DOCTOR_KEYS) if (!d.has(key)) d.put(key, "");
        if (d.getString("IS_MOBILE_HIDE").isEmpty()) d.put("IS_MOBILE_HIDE", "0");
        if (d.getString("APPOINTMENT_MOBILE").isEmpty()) d.put("APPOINTMENT_MOBILE", d.getString("DOCTOR_MOBILE"));
        if (!d.has("GCM_ID")) d.put("GCM_ID", "");
        return d.put("VERIFIED", false);
    }

    private JSONObject newPatient(JSONObject p) throws JSONException {
        patients.add(p);
        p.put("PATIENT_UNIQUE_ID", String.format("JDFP%04d", patients.next - 1));
        for (String key : PATIENT_KEYS) if (!p.has(key)) p.put(key, "");
        if (!p.has("GCM_ID")) p.put("GCM_ID", "");
        return p.put("VERIFIED", false);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] image = images.get(path.substring("/images/".length()));
                if (image == null) {
                    send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/jpeg", image);
                }
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                sendJson(exchange, 404, status(0, "Unknown path " + path));
                return;
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            sendJson(exchange, 200, handler.handle(params));
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange exchange, int code, JSONObject body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    // ---------------------------------------------------------------- routes

    private void addRoutes() {
        String jdf = "/JDF/mobile/JDFMobile/", doc = "/JDF/mobile/DoctorMobile/", pat = "/JDF/mobile/PatientMobile/";
        routes.put(doc + "login", this::login);
        routes.put(doc + "VerifyUser", this::verifyUser);
        routes.put(doc + "ReSendOTP", this::resendOtp);
        routes.put(doc + "forgotpass", this::forgotPassword);
        routes.put(jdf + "Terms_Conditions", p -> status(1, null).put("DESCRIPTION", terms));
        routes.put(jdf + "Disclaimer", p -> status(1, null).put("DESCRIPTION", disclaimer));
        routes.put(doc + "SpecialityList", p -> list("SPECIALITY", specialities.rows.values(), "SPECIALITY_ID", "SPECIALITY_TITLE"));
        routes.put(doc + "City_List", p -> names("CITY", "CITY_NAME", cities, "name"));
        routes.put(doc + "Qualification", p -> names("JOB_QUALIFICATION", "QUALIFICATION_NAME", qualifications, null));
        routes.put(jdf + "member_list", p -> withImagePath(list("Members", committee.rows.values(), "COMMITTEE_MEMBER_ID",
                "COMMITTEE_MEMBER_NAME", "COMMITTEE_MEMBER_IMAGE", "COMMITTEE_MEMBER_DESIGNATION", "COMMITTEE_MEMBER_MOBILE")));
        routes.put(doc + "EmergencyList", p -> list("EMERGENCY", emergency.rows.values(), "EMERGENCY_CONTACT_ID",
                "EMERGENCY_CONTACT_NAME", "EMERGENCY_CONTACT_NUMBER"));
        routes.put(jdf + "event_list", p -> withImagePath(list("EVENTS", events.where("EVENT_TYPE", p.get("EVENT_TYPE")),
                "EVENT_ID", "EVENT_TITLE", "EVENT_DATE", "EVENT_START_TIME", "EVENT_END_TIME", "EVENT_VENUE",
                "EVENT_DESCRIPTION", "EVENT_IMAGE", "EVENT_TYPE", "EVENT_FEES", "EVENT_PAID")));
        routes.put(jdf + "AllClinicList", p -> allClinics());
        routes.put(doc + "ClinicList", p -> list("CLINICS", clinics.where("DOCTOR_ID", p.get("DOCTOR_ID")),
                prepend("CLINIC_ID", CLINIC_FORM)));
        routes.put(doc + "AddClinic", this::addClinic);
        routes.put(doc + "EditClinic", this::editClinic);
        routes.put(doc + "DeleteClinic", p -> delete(clinics, p.get("CLINIC_ID"), "Clinic deleted"));
        routes.put(doc + "DoctorsFamilyMember", p -> withImagePath(list("FAMILY_MEMBER_LIST",
                family.where("DOCTOR_ID", p.get("DOCTOR_ID")), "FAMILY_MEMBER_ID", "FAMILY_MEMBER_NAME", "MATRIMONY_IMAGE",
                "FAMILY_MEMBER_RELATION", "MATRIMONY_AVAILABLE", "FAMILY_MEMBER_DOB", "FAMILY_MEMBER_EDUCATION",
                "FAMILY_MEMBER_OCCUPATION", "MATRIMONY_GENDER")));
        routes.put(doc + "FamilyMemberList", p -> matrimony());
        routes.put(doc + "AddFamilyMember", this::addFamilyMember);
        routes.put(doc + "EditFamilyMember", this::editFamilyMember);
        routes.put(doc + "DeleteFamilyMember", p -> delete(family, p.get("FAMILY_MEMBER_ID"), "Family member deleted"));
        routes.put(doc + "JobList", p -> jobList());
        routes.put(doc + "AddJob", this::addJob);
        routes.put(doc + "DeleteJob", p -> delete(jobs, p.get("JOB_ID"), "Job deleted"));
        routes.put(pat + "JobInterest", this::jobInterest);
        routes.put(doc + "DoctorPatient", this::doctorPatients);
        routes.put(doc + "PatientCheck", this::patientCheck);
        routes.put(doc + "AssignPatient", this::assignPatient);
        routes.put(doc + "AddPatient", this::addPatient);
        routes.put(doc + "DoctorDescList", this::doctorDescription);
        routes.put(doc + "DoctorListNew", p -> doctorList());
        routes.put(doc + "DoctorsRegister", this::registerDoctor);
        routes.put(pat + "PatientRegistration", this::registerPatient);
        routes.put(doc + "EditDoctorProfile", this::editDoctor);
        routes.put(pat + "EditPatientProfile", this::editPatient);
        routes.put(pat + "MakeAppointment", this::makeAppointment);
        routes.put(pat + "PatientAppointment", this::patientAppointments);
        routes.put(doc + "notification", this::notification);
        routes.put("/maps/api/geocode/json", this::geocode);
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject status(int status, String message) throws JSONException {
        JSONObject o = new JSONObject().put("RESPONSE_STATUS", status);
        return message == null ? o : o.put("MESSAGE", message);
    }

    private JSONObject withImagePath(JSONObject o) throws JSONException {
        return o.put("IMAGE_PATH", url() + "/images/");
    }

    static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : keys) o.put(key, row.has(key) ? row.get(key) : "");
        return o;
    }

    static JSONArray pickAll(Iterable<JSONObject> rows, String... keys) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(pick(row, keys));
        return array;
    }

    static String[] prepend(String first, String[] rest) {
        String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    static JSONObject list(String arrayKey, Iterable<JSONObject> rows, String... keys) throws JSONException {
        return status(1, null).put(arrayKey, pickAll(rows, keys));
    }

    static JSONObject names(String arrayKey, String nameKey, JSONArray source, String field) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            String name = field == null ? source.getString(i) : source.getJSONObject(i).getString(field);
            array.put(new JSONObject().put(nameKey, name));
        }
        return status(1, null).put(arrayKey, array);
    }

    /** Copies the given form fields into the row (absent fields become ""). */
    static JSONObject fill(JSONObject row, Map<String, String> p, String... keys) throws JSONException {
        for (String key : keys) row.put(key, p.containsKey(key) ? p.get(key) : "");
        return row;
    }

    static JSONObject delete(Table table, String id, String message) throws JSONException {
        return table.rows.remove(id) == null ? status(0, "Record not found") : status(1, message);
    }

    private JSONObject doctor(String id) {
        return id == null ? null : doctors.rows.get(id);
    }

    private Table accounts(String userType) {
        return "1".equals(userType) ? doctors : "2".equals(userType) ? patients : null;
    }

    private static String prefix(String userType) {
        return "1".equals(userType) ? "DOCTOR_" : "PATIENT_";
    }

    private JSONObject findAccount(Table table, String prefix, String key, String value) {
        if (table == null || value == null) return null;
        for (JSONObject row : table.rows.values()) {
            if (!value.isEmpty() && (value.equalsIgnoreCase(row.optString(prefix + "EMAIL"))
                    || ("USER_NAME".equals(key) && value.equals(row.optString(prefix + "MOBILE"))))) return row;
        }
        return null;
    }

    private boolean taken(Table table, String prefix, Map<String, String> p) {
        for (JSONObject row : table.rows.values()) {
            String email = row.optString(prefix + "EMAIL"), mobile = row.optString(prefix + "MOBILE");
            if (!email.isEmpty() && email.equalsIgnoreCase(p.get(prefix + "EMAIL"))
                    || !mobile.isEmpty() && mobile.equals(p.get(prefix + "MOBILE"))) return true;
        }
        return false;
    }

    private String newOtp(String userType, String userId) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(userType + ":" + userId, otp);
        System.out.println("OTP for " + ("1".equals(userType) ? "doctor" : "patient") + " " + userId + ": " + otp);
        return otp;
    }

    private String randomText(int length) {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Stores a base64 JPEG and returns its file name; keeps the old name when no photo was sent. */
    private String saveImage(String base64, String name, String old) {
        if (base64 == null || base64.trim().isEmpty()) return old;
        try {
            String file = name + "_" + (imageCount++) + ".jpg";
            images.put(file, Base64.getMimeDecoder().decode(base64));
            return file;
        } catch (IllegalArgumentException e) {
            return old;
        }
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String age(String dob) {
        try {
            Calendar birth = Calendar.getInstance(), now = Calendar.getInstance();
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dob));
            int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) years--;
            return String.valueOf(years);
        } catch (java.text.ParseException e) {
            return "0";
        }
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject login(Map<String, String> p) throws JSONException {
        String type = p.get("USER_TYPE");
        JSONObject user = findAccount(accounts(type), prefix(type), "USER_NAME", p.get("USER_NAME"));
        if (user == null || !user.getString(prefix(type) + "PASSWORD").equals(p.get("PASSWORD"))) {
            return status(0, "Invalid username or password");
        }
        user.put("GCM_ID", p.containsKey("GCM_ID") ? p.get("GCM_ID") : "");
        String[] keys = "1".equals(type) ? DOCTOR_KEYS : PATIENT_KEYS;
        JSONObject answer = withImagePath(pick(user, keys));
        if (user.getBoolean("VERIFIED")) {
            return answer.put("RESPONSE_STATUS", 1).put("MESSAGE", "Login successful");
        }
        String id = user.getString(prefix(type) + "ID");
        if (otp(type, id) == null) newOtp(type, id);
        return answer.put("RESPONSE_STATUS", 2).put("MESSAGE", "Please verify your account with the OTP sent to your mobile");
    }

    private JSONObject verifyUser(Map<String, String> p) throws JSONException {
        String type = p.get("USER_TYPE"), id = p.get("USER_ID");
        Table table = accounts(type);
        String otp = otp(type, id);
        if (table == null || !table.rows.containsKey(id) || otp == null || !otp.equals(p.get("USER_OTP"))) {
            return status(0, "Invalid OTP");
        }
        otps.remove(type + ":" + id);
        table.rows.get(id).put("VERIFIED", true);
        return status(1, "Account verified. Please login");
    }

    private JSONObject resendOtp(Map<String, String> p) throws JSONException {
        String type = p.get("USER_TYPE"), id = p.get("USER_ID");
        Table table = accounts(type);
        if (table == null || !table.rows.containsKey(id)) return status(0, "User not found");
        newOtp(type, id);
        return status(1, "OTP sent to your mobile");
    }

    private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        String type = p.get("USER_TYPE");
        JSONObject user = findAccount(accounts(type), prefix(type), "USER_EMAIL", p.get("USER_EMAIL"));
        if (user == null) return status(0, "Email not registered");
        String password = randomText(8);
        user.put(prefix(type) + "PASSWORD", password);
        lastMail = "To: " + user.getString(prefix(type) + "EMAIL") + "\nSubject: JDF password reset\n\n"
                + "Your new JDF password is: " + password + "\n";
        System.out.println("Mail:\n" + lastMail);
        return status(1, "A new password has been sent to your email");
    }

    private JSONObject registerDoctor(Map<String, String> p) throws JSONException {
        if (taken(doctors, "DOCTOR_", p)) return status(0, "Email or mobile already registered");
        JSONObject d = fill(new JSONObject(), p, DOCTOR_FORM).put("DOCTOR_PASSWORD", p.get("DOCTOR_PASSWORD"))
                .put("GCM_ID", p.containsKey("GCM_ID") ? p.get("GCM_ID") : "");
        newDoctor(d);
        String id = d.getString("DOCTOR_ID");
        d.put("DOCTOR_IMAGE", saveImage(p.get("DOCTOR_IMAGE"), "doctor" + id, ""));
        newOtp("1", id);
        return status(1, "Registered successfully. Please verify the OTP sent to your mobile").put("DOCTOR_ID", id);
    }

    private JSONObject registerPatient(Map<String, String> p) throws JSONException {
        if (taken(patients, "PATIENT_", p)) return status(0, "Email or mobile already registered");
        JSONObject pt = fill(new JSONObject(), p, PATIENT_FORM).put("PATIENT_PASSWORD", p.get("PATIENT_PASSWORD"))
                .put("GCM_ID", p.containsKey("GCM_ID") ? p.get("GCM_ID") : "");
        newPatient(pt);
        String id = pt.getString("PATIENT_ID");
        pt.put("PATIENT_IMAGE", saveImage(p.get("PATIENT_IMAGE"), "patient" + id, ""));
        newOtp("2", id);
        return status(1, "Registered successfully. Please verify the OTP sent to your mobile").put("PATIENT_ID", id);
    }

    private JSONObject editDoctor(Map<String, String> p) throws JSONException {
        JSONObject d = doctor(p.get("DOCTOR_ID"));
        if (d == null) return status(0, "Doctor not found");
        fill(d, p, DOCTOR_FORM);
        fill(d, p, "DOCTOR_SERVICES_OFFERED", "IS_MOBILE_HIDE");
        d.put("DOCTOR_IMAGE", saveImage(p.get("DOCTOR_IMAGE"), "doctor" + d.getString("DOCTOR_ID"), d.getString("DOCTOR_IMAGE")));
        return withImagePath(status(1, "Profile updated")).put("DOCTOR_IMAGE", d.getString("DOCTOR_IMAGE"));
    }

    private JSONObject editPatient(Map<String, String> p) throws JSONException {
        JSONObject pt = p.get("PATIENT_ID") == null ? null : patients.rows.get(p.get("PATIENT_ID"));
        if (pt == null) return status(0, "Patient not found");
        fill(pt, p, PATIENT_FORM);
        pt.put("PATIENT_IMAGE", saveImage(p.get("PATIENT_IMAGE"), "patient" + pt.getString("PATIENT_ID"), pt.getString("PATIENT_IMAGE")));
        return withImagePath(status(1, "Profile updated")).put("PATIENT_IMAGE", pt.getString("PATIENT_IMAGE"));
    }

    // ---------------------------------------------------------------- doctors, clinics, family, jobs

    private JSONObject doctorDescription(Map<String, String> p) throws JSONException {
        JSONObject d = doctor(p.get("DOCTOR_ID"));
        if (d == null) return status(0, "Doctor not found");
        return withImagePath(pick(d, "DOCTOR_ID", "DOCTOR_IMAGE", "DOCTOR_FIRST_NAME", "DOCTOR_LAST_NAME",
                "DOCTOR_GRADUATION", "DOCTOR_POST_GRADUATION", "DOCTOR_MCR_NUMBER", "DOCTOR_SERVICES_OFFERED",
                "DOCTOR_MOBILE", "DOCTOR_EMAIL", "DOCTOR_SPECIALITY", "DOCTOR_CITY", "DOCTOR_BIRTH_DATE",
                "IS_MOBILE_HIDE")).put("RESPONSE_STATUS", 1);
    }

    private JSONObject doctorList() throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject d : doctors.rows.values()) {
            if (!d.getBoolean("VERIFIED")) continue;
            array.put(pick(d, "DOCTOR_ID", "DOCTOR_IMAGE", "DOCTOR_CITY", "DOCTOR_SPECIALITY").put("DOCTOR_FIRST_NAME",
                    d.getString("DOCTOR_FIRST_NAME") + " " + d.getString("DOCTOR_LAST_NAME")));
        }
        return withImagePath(status(1, null)).put("DOCTORS", array);
    }

    private JSONObject allClinics() throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject c : clinics.rows.values()) {
            JSONObject d = doctor(c.getString("DOCTOR_ID"));
            if (d == null || !d.getBoolean("VERIFIED")) continue;
            array.put(pick(c, "CLINIC_ID", "CLINIC_NAME", "CLINIC_ADDRESS", "CLINIC_CITY", "CLINIC_PHONE", "CLINIC_FEES",
                    "CLINIC_LATITUDE", "CLINIC_LONGITUDE", "DOCTOR_ID").put("DOCTOR_SPECIALITY", d.getString("DOCTOR_SPECIALITY")));
        }
        return status(1, null).put("CLINICS", array);
    }

    private JSONObject addClinic(Map<String, String> p) throws JSONException {
        if (doctor(p.get("DOCTOR_ID")) == null) return status(0, "Doctor not found");
        JSONObject c = clinics.add(fill(new JSONObject().put("DOCTOR_ID", p.get("DOCTOR_ID")), p, CLINIC_FORM));
        return status(1, "Clinic added").put("CLINIC_ID", c.getString("CLINIC_ID"));
    }

    private JSONObject editClinic(Map<String, String> p) throws JSONException {
        JSONObject c = p.get("CLINIC_ID") == null ? null : clinics.rows.get(p.get("CLINIC_ID"));
        if (c == null || !c.getString("DOCTOR_ID").equals(p.get("DOCTOR_ID"))) return status(0, "Clinic not found");
        fill(c, p, CLINIC_FORM);
        return status(1, "Clinic updated");
    }

    private JSONObject matrimony() throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject f : family.where("MATRIMONY_AVAILABLE", "1")) {
            JSONObject d = doctor(f.getString("DOCTOR_ID"));
            if (d == null) continue;
            array.put(pick(f, "FAMILY_MEMBER_ID", "FAMILY_MEMBER_NAME", "MATRIMONY_GENDER", "MATRIMONY_IMAGE",
                    "FAMILY_MEMBER_DOB", "FAMILY_MEMBER_EDUCATION", "FAMILY_MEMBER_OCCUPATION", "FAMILY_MEMBER_RELATION",
                    "DOCTOR_ID").put("FAMILY_MEMBER_AGE", age(f.getString("FAMILY_MEMBER_DOB")))
                    .put("MATRIMONY_CITY", d.getString("DOCTOR_CITY"))
                    .put("DOCTOR_FIRST_NAME", d.getString("DOCTOR_FIRST_NAME"))
                    .put("DOCTOR_LAST_NAME", d.getString("DOCTOR_LAST_NAME")));
        }
        return withImagePath(status(1, null)).put("MATRIMONEY_LIST", array);
    }

    private JSONObject addFamilyMember(Map<String, String> p) throws JSONException {
        if (doctor(p.get("DOCTOR_ID")) == null) return status(0, "Doctor not found");
        JSONObject f = family.add(fill(new JSONObject().put("DOCTOR_ID", p.get("DOCTOR_ID")), p, FAMILY_FORM)
                .put("MATRIMONY_IMAGE", ""));
        return withImagePath(status(1, "Family member added")).put("FAMILY_MEMBER_ID", f.getString("FAMILY_MEMBER_ID"))
                .put("FAMILY_MEMBER_IMAGE", f.getString("MATRIMONY_IMAGE"));
    }

    private JSONObject editFamilyMember(Map<String, String> p) throws JSONException {
        JSONObject f = p.get("FAMILY_MEMBER_ID") == null ? null : family.rows.get(p.get("FAMILY_MEMBER_ID"));
        if (f == null) return status(0, "Family member not found");
        fill(f, p, FAMILY_FORM);
        return status(1, "Family member updated");
    }

    private JSONObject jobList() throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject j : jobs.rows.values()) {
            JSONObject d = doctor(j.getString("DOCTOR_ID"));
            if (d == null) continue;
            array.put(pick(j, prepend("JOB_ID", prepend("DOCTOR_ID", JOB_FORM)))
                    .put("DOCTOR_FIRST_NAME", d.getString("DOCTOR_FIRST_NAME"))
                    .put("DOCTOR_LAST_NAME", d.getString("DOCTOR_LAST_NAME")));
        }
        return status(1, null).put("JOB_LIST", array);
    }

    private JSONObject addJob(Map<String, String> p) throws JSONException {
        if (doctor(p.get("DOCTOR_ID")) == null) return status(0, "Doctor not found");
        JSONObject j = jobs.add(fill(new JSONObject().put("DOCTOR_ID", p.get("DOCTOR_ID")), p, JOB_FORM));
        return status(1, "Job posted").put("JOB_ID", j.getString("JOB_ID"));
    }

    private JSONObject jobInterest(Map<String, String> p) throws JSONException {
        JSONObject d = doctor(p.get("DOCTOR_ID"));
        if (d == null) return status(0, "Doctor not found");
        interests.add(fill(new JSONObject(), p, "DOCTOR_ID", "PATIENT_NAME", "PATIENT_MOBILE"));
        System.out.println("SMS to " + d.getString("DOCTOR_MOBILE") + ": " + p.get("PATIENT_NAME") + " ("
                + p.get("PATIENT_MOBILE") + ") is interested in your job");
        return status(1, "Your interest has been sent to the doctor");
    }

    // ---------------------------------------------------------------- patients and appointments

    private JSONObject doctorPatients(Map<String, String> p) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject pt : patients.rows.values()) {
            if (doctorPatients.contains(p.get("DOCTOR_ID") + ":" + pt.getString("PATIENT_ID"))) mine.add(pt);
        }
        return withImagePath(list("PATIENT", mine, "PATIENT_ID", "PATIENT_UNIQUE_ID", "PATIENT_EMAIL", "PATIENT_MOBILE",
                "PATIENT_CITY", "PATIENT_GENDER", "PATIENT_DOB", "PATIENT_IMAGE", "PATIENT_NAME"));
    }

    private JSONObject patientCheck(Map<String, String> p) throws JSONException {
        List<JSONObject> found = patients.where("PATIENT_MOBILE", p.get("PATIENT_MOBILE"));
        if (found.isEmpty()) return status(0, "No patient registered with this mobile");
        return withImagePath(status(1, null)).put("PATIENT", pick(found.get(0), "PATIENT_ID", "PATIENT_UNIQUE_ID",
                "PATIENT_NAME", "PATIENT_DOB", "PATIENT_GENDER", "PATIENT_CITY", "PATIENT_MOBILE", "PATIENT_EMAIL",
                "PATIENT_IMAGE"));
    }

    private JSONObject assignPatient(Map<String, String> p) throws JSONException {
        if (doctor(p.get("DOCTOR_ID")) == null || p.get("PATIENT_ID") == null || !patients.rows.containsKey(p.get("PATIENT_ID"))) {
            return status(0, "Doctor or patient not found");
        }
        doctorPatients.add(p.get("DOCTOR_ID") + ":" + p.get("PATIENT_ID"));
        return status(1, "Patient added to your list");
    }

    private JSONObject addPatient(Map<String, String> p) throws JSONException {
        if (doctor(p.get("DOCTOR_ID")) == null) return status(0, "Doctor not found");
        if (taken(patients, "PATIENT_", p)) return status(0, "Email or mobile already registered");
        JSONObject pt = newPatient(fill(new JSONObject(), p, PATIENT_FORM).put("PATIENT_PASSWORD", randomText(8)));
        doctorPatients.add(p.get("DOCTOR_ID") + ":" + pt.getString("PATIENT_ID"));
        return withImagePath(status(1, "Patient added")).put("PATIENT_ID", pt.getString("PATIENT_ID"))
                .put("PATIENT_UNIQUE_ID", pt.getString("PATIENT_UNIQUE_ID")).put("PATIENT_IMAGE", pt.getString("PATIENT_IMAGE"));
    }

    private JSONObject makeAppointment(Map<String, String> p) throws JSONException {
        if (doctor(p.get("DOCTOR_ID")) == null) return status(0, "Doctor not found");
        appointments.add(fill(new JSONObject(), p, "DOCTOR_ID", "PATIENT_ID", "PATIENT_NAME", "PATIENT_MOBILE", "PURPOSE")
                .put("APPOINTMENT_REQUEST_DATE", today()));
        return status(1, "Your appointment request has been sent");
    }

    private JSONObject patientAppointments(Map<String, String> p) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject a : appointments.where("PATIENT_ID", p.get("PATIENT_ID"))) {
            JSONObject d = doctor(a.getString("DOCTOR_ID"));
            if (d == null) continue;
            array.put(pick(a, "APPOINTMENT_REQUEST_ID", "APPOINTMENT_REQUEST_DATE", "DOCTOR_ID")
                    .put("DOCTOR_FIRST_NAME", d.getString("DOCTOR_FIRST_NAME"))
                    .put("DOCTOR_LAST_NAME", d.getString("DOCTOR_LAST_NAME")));
        }
        return status(1, null).put("APPOINTMENTS", array);
    }

    // ---------------------------------------------------------------- messages and geocoding

    private JSONObject notification(Map<String, String> p) throws JSONException {
        String target = p.get("NOTIFICATION_FOR"), city = p.get("DOCTOR_CITY"), speciality = p.get("DOCTOR_SPECIALITY");
        if (doctor(p.get("DOCTOR_ID")) == null) return status(0, "Doctor not found");
        int sent = 0;
        for (JSONObject d : doctors.rows.values()) {
            if (d.getString("DOCTOR_ID").equals(p.get("DOCTOR_ID")) || !d.getBoolean("VERIFIED")
                    || d.getString("GCM_ID").isEmpty()) continue;
            if ("2".equals(target) && !d.getString("DOCTOR_CITY").equalsIgnoreCase(city)) continue;
            if ("3".equals(target) && !hasSpeciality(d.getString("DOCTOR_SPECIALITY"), speciality)) continue;
            JSONObject message = new JSONObject().put("NOTIFICATION_ID", String.valueOf(notificationId++))
                    .put("NOTIFICATION_DESCRIPTION", p.get("NOTIFICATION_MESSAGE")).put("NOTIFICATION_TYPE", "1")
                    .put("DOCTOR_NAME", p.get("DOCTOR_NAME")).put("DOCTOR_IMAGE", p.get("DOCTOR_IMAGE"));
            Map<String, String> data = new HashMap<>();
            data.put("message", message.toString());
            List<Map<String, String>> list = pushes.get(d.getString("GCM_ID"));
            if (list == null) pushes.put(d.getString("GCM_ID"), list = new ArrayList<>());
            list.add(data);
            sent++;
        }
        return status(1, "Message sent to " + sent + (sent == 1 ? " doctor" : " doctors"));
    }

    static boolean hasSpeciality(String specialities, String speciality) {
        for (String s : specialities.split(",")) {
            if (s.trim().equalsIgnoreCase(speciality == null ? "" : speciality.trim())) return true;
        }
        return false;
    }

    /**
     * The stub ignores every parameter but address, including key, where Google's Geocoding API
     * denies a request that has no valid key.
     */
    private JSONObject geocode(Map<String, String> p) throws JSONException {
        // With no address parameter this stub answers ZERO_RESULTS, where Google answers
        // INVALID_REQUEST for a missing address.
        String address = p.containsKey("address") ? p.get("address").toLowerCase() : "";
        // The stub only tests whether the lower-cased address contains a seeded city name, in seed
        // order, so the first seeded city named anywhere in the address wins; Google geocodes the
        // whole address and may return several results.
        for (JSONObject c : objects(cities)) {
            if (address.contains(c.getString("name").toLowerCase())) {
                JSONObject location = new JSONObject().put("lat", c.getDouble("lat")).put("lng", c.getDouble("lng"));
                JSONObject result = new JSONObject().put("geometry", new JSONObject().put("location", location));
                // Each result here holds only geometry.location with lat and lng, while Google's
                // results also carry formatted_address, address_components, place_id, types and a
                // viewport; the OK and ZERO_RESULTS status values match Google's.
                return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
            }
        }
        return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
    }
}
