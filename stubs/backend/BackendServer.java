/*
 * Stand-in for the app's backend, the directions web service and the Places search, which can't
 * be had here.
 * One HTTPS server on port 443 of this machine answers every host name that the app's URLs use
 * (stubs/hosts points them here). It keeps users, orders, pricing rows, corporate users, push
 * tokens and ratings in memory, seeded from seed.json, and computes routes from coordinates.
 * It reads requests itself, since the directions URLs carry a raw "|", which stricter HTTP
 * servers refuse; each connection serves one request.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Each connection runs on its own daemon thread: handle reads the request line, the headers and a
 * body of Content-Length bytes, then routes by path prefix, so directions paths go to Directions,
 * Places paths to searchPlaces, and any other path goes to api by its last path segment. All store
 * reads and writes hold the server's lock, and the public accessors return copies. Unlike the
 * directions and Places services, no key parameter is ever read, so a request without one still
 * succeeds. An unknown call gets a 404 body here, and a RuntimeException gets a 400 whose body
 * carries the exception's message.
 */
public final class BackendServer {
    private static BackendServer running;

    private final SSLServerSocket listener;
    private final Gson gson = new Gson();
    private JsonArray users, orders, pricing, places;
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final List<JsonObject> ratings = new ArrayList<>();
    private int nextUserId, nextOrderId;

    /** Starts the server once per JVM, or returns the one already running. */
    public static synchronized BackendServer start() throws Exception {
        if (running == null) running = new BackendServer(Integer.getInteger("stub.port", 443));
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening on port " + Integer.getInteger("stub.port", 443));
    }

    private BackendServer(int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        reset();
        listener = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(port, 50,
                InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::serve, "backend-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread connection = new Thread(() -> handle(socket), "backend-request");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Drops everything stored and loads the seed data again. */
    public synchronized void reset() throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(
                System.getProperty("stub.seed", "stubs/backend/seed.json")))).getAsJsonObject();
        users = seed.getAsJsonArray("users");
        pricing = seed.getAsJsonArray("pricing");
        places = seed.getAsJsonArray("places");
        orders = new JsonArray();
        tokens.clear();
        ratings.clear();
        nextUserId = 100;
        nextOrderId = 1;
    }

    public synchronized JsonArray users() {
        return users.deepCopy();
    }

    public synchronized JsonArray orders() {
        return orders.deepCopy();
    }

    public synchronized JsonArray places() {
        return places.deepCopy();
    }

    /** Push tokens by user id. */
    public synchronized Map<String, String> tokens() {
        return new LinkedHashMap<>(tokens);
    }

    public synchronized List<JsonObject> ratings() {
        return new ArrayList<>(ratings);
    }

    /** Stores an order as the app's createOrder would, for screens that start from one. */
    public synchronized JsonObject addOrder(JsonObject order) {
        JsonObject stored = order.deepCopy();
        stored.addProperty("id", nextOrderId);
        stored.addProperty("ord_no", String.format(Locale.US, "VP%05d", nextOrderId++));
        if (!stored.has("status")) stored.addProperty("status", 0);
        if (!stored.has("created_at")) stored.addProperty("created_at",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        orders.add(stored);
        return stored;
    }

    private void handle(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String header; !(header = readLine(in)).isEmpty(); ) {
                if (header.toLowerCase(Locale.US).startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String target = request[1];
            int question = target.indexOf('?');
            String path = question < 0 ? target : target.substring(0, question);
            Map<String, String> query = form(question < 0 ? null : target.substring(question + 1));
            int status = 200;
            String json;
            try {
                Object answer;
                synchronized (this) {
                    answer = path.startsWith("/maps/api/directions/")
                            ? Directions.answer(query, places)
                            : path.startsWith("/maps/api/place/") ? searchPlaces(query.get("query"))
                            : api(path.substring(path.lastIndexOf('/') + 1), query, body);
                }
                if (answer == null) {
                    status = 404;
                    json = "{\"error\":\"Not found\"}";
                } else {
                    json = answer instanceof String ? (String) answer : gson.toJson(answer);
                }
            } catch (RuntimeException e) {
                status = 400;
                json = "{\"error\":\"" + e.getMessage() + "\"}";
            }
            send(connection.getOutputStream(), status, json);
        } catch (IOException | RuntimeException e) {
            // The client went away or spoke no HTTP: nothing to answer.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("Connection closed");
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private Object api(String call, Map<String, String> query, String body) {
        Map<String, String> form = form(body);
        switch (call) {
            case "getUserByPhone":
                return envelope(find(users, "phone", query.get("phone")));
            case "getUserByEmail":
                return envelope(find(users, "email", query.get("email")));
            case "getUserOrders": {
                JsonArray mine = new JsonArray();
                for (JsonElement order : orders) {
                    if (number(order.getAsJsonObject(), "user_id") == Integer.parseInt(query.get("user_id"))) mine.add(order);
                }
                JsonObject list = new JsonObject();
                list.addProperty("success", "true");
                list.add("data", mine);
                list.addProperty("message", "Orders retrieved");
                list.addProperty("total_record", mine.size());
                return list;
            }
            case "createOrder":
                return addOrder(JsonParser.parseString(body).getAsJsonObject());
            case "cancelOrder": {
                JsonObject order = find(orders, "id", form.get("order_id"));
                if (order == null) return null;
                order.addProperty("status", 5);
                return order;
            }
            case "getUserPricing": {
                JsonObject rows = new JsonObject();
                rows.add("standard_pricing", pricing);
                return rows;
            }
            case "updateFcmToken":
                tokens.put(form.get("userId"), form.get("token"));
                return message("success");
            case "editCustomerNames":
                return update(form, "f_name", "l_name");
            case "editCustomerEmail":
                return update(form, "email");
            case "editCustomerPhoneNumber":
                return update(form, "phone");
            case "changeUserPasswordFromMobileDevice": {
                JsonObject user = find(users, "id", form.get("user_id"));
                if (user == null || !form.get("password").equals(form.get("c_password"))) return message("not updated");
                user.addProperty("password", form.get("password"));
                return message("updated");
            }
            case "retrieveCorporateUserDetails": {
                JsonArray staff = new JsonArray();
                for (JsonElement element : users) {
                    JsonObject user = element.getAsJsonObject();
                    if (user.has("master_account_id") && user.get("master_account_id").getAsString().equals(form.get("masterAccountId"))) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("name", user.get("username").getAsString());
                        entry.addProperty("id", user.get("id").getAsInt());
                        staff.add(entry);
                    }
                }
                return staff;
            }
            case "deleteCorporateUserDetails": {
                JsonObject user = find(users, "id", form.get("userId"));
                if (user == null || !user.has("master_account_id")) return message("not found");
                users.remove(user);
                return message("success");
            }
            case "createCorporateUser": {
                JsonObject user = new JsonObject();
                user.addProperty("id", nextUserId++);
                user.addProperty("username", form.get("name"));
                user.addProperty("email", form.get("email"));
                user.addProperty("phone", form.get("phone"));
                user.addProperty("master_account_id", Integer.parseInt(form.get("masterAccountId")));
                user.addProperty("role", "Corporate");
                users.add(user);
                JsonObject created = message("success");
                created.addProperty("id", user.get("id").getAsInt());
                return created;
            }
            case "submitOrderRating": {
                JsonObject order = find(orders, "id", form.get("order_id"));
                if (order == null) return null;
                JsonObject rating = new JsonObject();
                rating.addProperty("order_id", form.get("order_id"));
                rating.addProperty("user_id", form.get("user_id"));
                rating.addProperty("rating", Double.parseDouble(form.get("rating")));
                ratings.add(rating);
                order.addProperty("rated", 1);
                order.addProperty("feedback_given", 1);
                return message("success");
            }
            case "updateFeedbackPrompt": {
                JsonObject order = find(orders, "id", form.get("order_id"));
                if (order == null) return null;
                order.addProperty("give_feedback_now", Integer.parseInt(form.get("give_feedback_now")));
                return message("success");
            }
            default:
                return null;
        }
    }

    /** The Places stand-in's search: the known places whose name or address holds the text typed. */
    private JsonObject searchPlaces(String text) {
        String typed = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            String known = (place.get("name").getAsString() + " " + place.get("address").getAsString()).toLowerCase(Locale.ROOT);
            // Unlike the Places text search, the reply has no "status" field, and an empty or
            // missing query gives an empty results list instead of an INVALID_REQUEST status.
            if (!typed.isEmpty() && known.contains(typed)) results.add(place);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    private JsonObject update(Map<String, String> form, String... fields) {
        JsonObject user = find(users, "id", form.get("user_id"));
        if (user == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "No such user");
            return error;
        }
        for (String field : fields) user.addProperty(field, form.get(field));
        JsonObject answer = new JsonObject();
        answer.add("user", user);
        return answer;
    }

    private static JsonObject envelope(JsonObject user) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", user != null ? "true" : "false");
        envelope.add("data", user);
        envelope.addProperty("message", user != null ? "User found" : "User not found");
        envelope.addProperty("code", 200);
        return envelope;
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        if (value == null) return null;
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(field) && !item.get(field).isJsonNull() && item.get(field).getAsString().equals(value)) return item;
        }
        return null;
    }

    private static int number(JsonObject item, String field) {
        return item.has(field) && !item.get(field).isJsonNull() ? item.get(field).getAsInt() : -1;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void send(OutputStream out, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error")
                + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }
}
