/*
 * Stand-in for the staff-portal PHP web service that the app talks to, which cannot be had here.
 * An HTTP server on 127.0.0.1 at a free port, its state in memory, seeded from seed.json beside
 * it (staff accounts, notices, the QR code at the door, the handbook PDF). Each script takes a
 * form POST and answers JSON computed from the request and that state; the handbook is served by
 * GET under its file name. Any path prefix (the country's folder) reaches the same scripts.
 */
package staffportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffPortal {

    private static final String NO_CHECKOUT = "0000-00-00 00:00:00";

    private final HttpServer server;
    private final JSONObject seed;
    private final Map<String, String> tokens = new HashMap<>();
    /** Per user, the attendance records by day ("yyyy-MM-dd"). */
    private final Map<String, TreeMap<String, JSONObject>> attendance = new HashMap<>();
    /** Per user, the leave records by day ("yyyy-MM-dd"). */
    private final Map<String, TreeMap<String, JSONObject>> leaves = new HashMap<>();
    private int nextId = 1;

    private StaffPortal(JSONObject seed) throws IOException {
        this.seed = seed;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a stand-in seeded from seed.json on a free port of 127.0.0.1. */
    public static StaffPortal start() throws IOException, JSONException {
        try (InputStream input = StaffPortal.class.getResourceAsStream("seed.json")) {
            return new StaffPortal(new JSONObject(new String(read(input), StandardCharsets.UTF_8)));
        }
    }

    /** The base address that the app appends script names to, for a country's folder. */
    public String url(String country) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + country + "/ktvemployee/webservices/";
    }

    /** The push token that register_device.php or login.php last stored for a user. */
    public synchronized String token(String userId) {
        return tokens.get(userId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        int status = 200;
        String type = "application/json";
        try {
            if (script.equals(seed.getString("handbook"))) {
                try (InputStream input = StaffPortal.class.getResourceAsStream(script)) {
                    body = read(input);
                }
                type = "application/pdf";
            } else {
                JSONObject answer = answer(script, form(exchange));
                if (answer == null) {
                    status = 404;
                    answer = new JSONObject().put("response", "No such script: " + script);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | ParseException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    private synchronized JSONObject answer(String script, Map<String, String> form) throws JSONException, ParseException {
        switch (script) {
            case "login.php":
                return login(form);
            case "forgot_password.php":
                return new JSONObject().put("response", staffByEmail(form.get("email")) == null
                        ? "No account uses " + form.get("email")
                        : "A password reset link has been sent to " + form.get("email"));
            case "resend_email.php":
                return new JSONObject().put("response", staffByEmail(form.get("email")) == null
                        ? "No account uses " + form.get("email")
                        : "The verification mail has been sent again to " + form.get("email"));
            case "register_device.php":
                if (staffById(form.get("user_id")) == null) {
                    return new JSONObject().put("response", "Unknown user");
                }
                tokens.put(form.get("user_id"), form.get("token"));
                return new JSONObject().put("response", "Device registered");
            case "register_attendance.php":
                return new JSONObject().put("message", registerAttendance(form));
            case "attendance_history.php":
                return new JSONObject().put("attendance",
                        new JSONArray(records(attendance, form.get("user_id")).descendingMap().values()));
            case "view_leave_details.php":
                return new JSONObject().put("data", new JSONArray(records(leaves, form.get("empId")).values()));
            case "apply_leave.php":
                return applyLeave(form);
            case "date_cancel_leave.php":
                String day = day(form.get("leavedate"));
                if (records(leaves, form.get("empId")).remove(day) == null) {
                    return leaveAnswer("0", "No leave on " + day + " to cancel");
                }
                return leaveAnswer("1", "The leave on " + day + " is cancelled");
            case "news.php":
                return new JSONObject().put("news", seed.getJSONArray("news"));
            default:
                return null;
        }
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        JSONObject staff = staffByEmail(form.get("email"));
        if (staff == null || !staff.getString("password").equals(form.get("password"))) {
            return new JSONObject().put("Response", new JSONObject().put("response_code", "0")
                    .put("response", "Wrong email or password"));
        }
        tokens.put(staff.getString("user_id"), form.get("token"));
        JSONObject userInfo = new JSONObject(staff.toString());
        userInfo.remove("email");
        userInfo.remove("password");
        return new JSONObject()
                .put("Response", new JSONObject().put("response_code", "1")
                        .put("response", "Welcome, " + staff.getString("first_name")))
                .put("UserInfo", userInfo);
    }

    private String registerAttendance(Map<String, String> form) throws JSONException {
        String userId = form.get("user_id");
        if (staffById(userId) == null) {
            return "Unknown user";
        }
        if (!seed.getString("qr_code").equals(form.get("code"))) {
            return "This QR code is not the club's attendance code";
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String today = now.substring(0, 10);
        TreeMap<String, JSONObject> days = records(attendance, userId);
        JSONObject record = days.get(today);
        if ("checkin".equals(form.get("status"))) {
            if (record != null) {
                return "Already checked in today at " + record.getString("attendance_checkin").substring(11);
            }
            days.put(today, new JSONObject().put("attendance_checkin", now).put("attendance_checkout", NO_CHECKOUT)
                    .put("attendance_status", "Checked in").put("attendance_date", today));
            return "Checked in at " + now.substring(11);
        }
        if ("checkout".equals(form.get("status"))) {
            if (record == null) {
                return "No check-in today to check out from";
            }
            record.put("attendance_checkout", now).put("attendance_status", "Checked out");
            return "Checked out at " + now.substring(11) + ", checked in at "
                    + record.getString("attendance_checkin").substring(11);
        }
        return "Unknown status: " + form.get("status");
    }

    private JSONObject applyLeave(Map<String, String> form) throws JSONException, ParseException {
        if (staffById(form.get("empId")) == null) {
            return leaveAnswer("0", "Unknown employee");
        }
        String day = day(form.get("applydate"));
        TreeMap<String, JSONObject> days = records(leaves, form.get("empId"));
        if (days.containsKey(day)) {
            return leaveAnswer("0", "Leave is already applied on " + day);
        }
        days.put(day, new JSONObject().put("attendance_id", String.valueOf(nextId++))
                .put("attendance_date", day).put("leavetype", form.get("leavetype")));
        return leaveAnswer("1", form.get("leavetype") + " leave applied on " + day);
    }

    private static JSONObject leaveAnswer(String statuscode, String status) throws JSONException {
        return new JSONObject().put("statuscode", statuscode).put("status", status);
    }

    /** A day as "yyyy-MM-dd", whether it came padded or not. */
    private static String day(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        return format.format(format.parse(String.valueOf(date)));
    }

    private static TreeMap<String, JSONObject> records(Map<String, TreeMap<String, JSONObject>> all, String userId) {
        return all.computeIfAbsent(String.valueOf(userId), id -> new TreeMap<>());
    }

    private JSONObject staffByEmail(String email) throws JSONException {
        return staffWith("email", email);
    }

    private JSONObject staffById(String userId) throws JSONException {
        return staffWith("user_id", userId);
    }

    private JSONObject staffWith(String key, String value) throws JSONException {
        JSONArray staff = seed.getJSONArray("staff");
        for (int i = 0; i < staff.length(); i++) {
            if (staff.getJSONObject(i).getString(key).equalsIgnoreCase(String.valueOf(value))) {
                return staff.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }
}
