package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's backend API server (ApiClient.BASE_URL_LIVE), which can't be had here.
 * It serves the user/... endpoints that ApiInterface's callers use, under the live URL's path,
 * on 127.0.0.1, and keeps its users in memory. Start it with main (argument: the port) and point
 * the app at it with -Dapi.base.url=http://127.0.0.1:PORT/dev/insight_water_harmonizer/API_V1/.
 * suspend, moveDateCreated and moveFreeTrial are an admin's calls; the app never makes them.
 */
public class BackendServer {

    public static final String PATH = "/dev/insight_water_harmonizer/API_V1/";
    private static final int TRIAL_DAYS = 5;
    private static final String AUTHORIZATION_FAILED = "Authorization failed. Please login again.";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Long> freeTrials = new HashMap<>();
    private final Map<String, String> playStoreEmails = new HashMap<>();

    private static class User {
        String email, password, firstName, token;
        int isActivated = 1, paymentStatus = 1;
        long dateCreated = System.currentTimeMillis();
    }

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH + "user/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public synchronized void suspend(String email) {
        users.get(email).isActivated = 0;
    }

    public synchronized void moveDateCreated(String email, long days) {
        users.get(email).dateCreated -= TimeUnit.DAYS.toMillis(days);
    }

    public synchronized void moveFreeTrial(String uuid, long days) {
        freeTrials.put(uuid, freeTrials.get(uuid) - TimeUnit.DAYS.toMillis(days));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String endpoint = exchange.getRequestURI().getPath().substring((PATH + "user/").length());
        Map<String, Object> reply = answer(endpoint, form, signedIn(exchange));
        byte[] json = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    /** The user whose Access-Token and email headers match, or null. */
    private User signedIn(HttpExchange exchange) {
        User user = users.get(exchange.getRequestHeaders().getFirst("email"));
        String token = exchange.getRequestHeaders().getFirst("Access-Token");
        return user != null && user.token != null && user.token.equals(token) ? user : null;
    }

    private Map<String, Object> answer(String endpoint, Map<String, String> form, User signedIn) {
        String email = form.getOrDefault("email", "");
        User user = users.get(email);
        switch (endpoint) {
            case "register":
                if (user != null) return reply(false, "This email is already registered.", null);
                user = new User();
                user.email = email;
                user.password = form.get("password");
                user.firstName = form.get("first_name");
                users.put(email, user);
                return reply(true, "Registered successfully.", loginData(user));
            case "login":
                if (user == null || !user.password.equals(form.get("password"))) {
                    return reply(false, "Invalid email or password.", null);
                }
                if (user.isActivated == 0) return reply(false, "Your account is suspended by admin.", null);
                return reply(true, "Logged in successfully.", loginData(user));
            case "check_user":
                if (user == null) return reply(false, "User not found.", null);
                if (user != signedIn) return reply(false, AUTHORIZATION_FAILED, null);
                Map<String, Object> state = state(user);
                state.put("current_time", System.currentTimeMillis());
                return reply(true, "", state);
            case "forgot_password":
                if (user == null) return reply(false, "This email is not registered.", null);
                return reply(true, "A link to reset your password has been sent to " + email + ".", null);
            case "free_trial":
                long started = freeTrials.computeIfAbsent(form.getOrDefault("uuid", ""), uuid -> System.currentTimeMillis());
                Map<String, Object> trial = new LinkedHashMap<>();
                trial.put("trial_days_left", String.valueOf(daysLeft(started)));
                return reply(true, "", trial);
            case "activate_app":
                return reply(false, "Invalid activation key.", null);
            case "checkPayment":
                if (signedIn == null) return reply(false, AUTHORIZATION_FAILED, null);
                String owner = playStoreEmails.get(form.getOrDefault("play_store_email", ""));
                if (owner != null && !owner.equals(signedIn.email)) {
                    return reply(false, "This Play Store account is linked to another user.", null);
                }
                return reply(true, "", null);
            case "updatePaymentStatus":
                if (signedIn == null) return reply(false, AUTHORIZATION_FAILED, null);
                if (form.getOrDefault("payment_receipt_id", "").isEmpty()) {
                    return reply(false, "Payment receipt is missing.", null);
                }
                signedIn.paymentStatus = 2;
                playStoreEmails.put(form.getOrDefault("play_store_email", ""), signedIn.email);
                Map<String, Object> payment = new LinkedHashMap<>();
                payment.put("payment_status", signedIn.paymentStatus);
                return reply(true, "Payment updated.", payment);
            case "logout":
                if (signedIn == null) return reply(false, AUTHORIZATION_FAILED, null);
                signedIn.token = null;
                return reply(true, "Logged out successfully.", null);
            default:
                return null;
        }
    }

    private static int daysLeft(long since) {
        return TRIAL_DAYS - (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - since);
    }

    private static Map<String, Object> state(User user) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("payment_status", user.paymentStatus);
        state.put("is_activated", user.isActivated);
        state.put("date_created", user.dateCreated);
        state.put("trial_days_left", daysLeft(user.dateCreated));
        return state;
    }

    private static Map<String, Object> loginData(User user) {
        user.token = UUID.randomUUID().toString();
        Map<String, Object> data = state(user);
        data.put("token", user.token);
        data.put("email", user.email);
        data.put("first_name", user.firstName);
        return data;
    }

    private static Map<String, Object> reply(boolean status, String message, Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        if (data != null) reply.put("data", data);
        return reply;
    }
}
