// Stand-in for the insurer's API (a server that can't be had here): a small HTTP server on this
// machine with the five endpoints APIService posts to. /token issues bearer tokens for the
// configured username and password; the other four require one. It keeps what it receives,
// answers isActive from its inactive client ids, and prints one line per request it handles.
package insurerapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InsurerApiServer {

    // The same values as the app's Remote Config defaults (res/xml/remote_config_defaults.xml).
    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_USERNAME = "rallalia-app";
    public static final String DEFAULT_PASSWORD = "standin-password";

    public static final String TOKEN = "/token";
    public static final String REGISTER_DEVICE = "/clients/registerDevice";
    public static final String CLIENT_STATUS = "/clients/get-client-status";
    public static final String COLLISION = "/crash-detect/collision";
    public static final String PROVIDER_DETAILS = "/clients/save-provider-details";

    private static final Type BODY_TYPE = new TypeToken<Map<String, Object>>() {}.getType();

    // Whole numbers are read as Long, others as Double.
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final String username;
    private final String password;
    private volatile Set<String> inactiveClients;
    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, List<Map<String, Object>>> received = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private InsurerApiServer(int port, String username, String password, Set<String> inactiveClients) throws IOException {
        this.username = username;
        this.password = password;
        setInactiveClients(inactiveClients);
        for (String path : Arrays.asList(TOKEN, REGISTER_DEVICE, CLIENT_STATUS, COLLISION, PROVIDER_DETAILS)) {
            received.put(path, new CopyOnWriteArrayList<>());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "insurer-api");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
    }

    /** Starts a server on the port (0: any free port) that issues tokens for username and password. */
    public static InsurerApiServer start(int port, String username, String password, Set<String> inactiveClients) throws IOException {
        InsurerApiServer api = new InsurerApiServer(port, username, password, inactiveClients);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Client ids answered with isActive false from now on. */
    public void setInactiveClients(Set<String> clientIds) {
        inactiveClients = Collections.unmodifiableSet(new HashSet<>(clientIds));
    }

    /** Bodies of the accepted /token requests. */
    public List<Map<String, Object>> getTokenRequests() {
        return receivedAt(TOKEN);
    }

    /** Bodies of the accepted /clients/registerDevice requests: the registered devices. */
    public List<Map<String, Object>> getRegisteredDevices() {
        return receivedAt(REGISTER_DEVICE);
    }

    /** Bodies of the accepted /clients/get-client-status requests. */
    public List<Map<String, Object>> getClientStatusRequests() {
        return receivedAt(CLIENT_STATUS);
    }

    /** Bodies of the accepted /crash-detect/collision requests: the lodged crashes. */
    public List<Map<String, Object>> getCrashes() {
        return receivedAt(COLLISION);
    }

    /** Bodies of the accepted /clients/save-provider-details requests. */
    public List<Map<String, Object>> getProviderDetails() {
        return receivedAt(PROVIDER_DETAILS);
    }

    private List<Map<String, Object>> receivedAt(String path) {
        return Collections.unmodifiableList(new ArrayList<>(received.get(path)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Map<String, Object> request = parse(body);
            if (!received.containsKey(path)) {
                status = 404;
                answer.put("error", "No such endpoint");
            } else if (!"POST".equals(method)) {
                status = 405;
                answer.put("error", "Only POST is served");
            } else if (request == null) {
                status = 400;
                answer.put("error", "The body is not a JSON object");
            } else if (TOKEN.equals(path)) {
                if (username.equals(request.get("username")) && password.equals(request.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    issuedTokens.add(token);
                    received.get(path).add(request);
                    status = 200;
                    answer.put("token", token);
                } else {
                    status = 401;
                    answer.put("error", "Wrong username or password");
                }
            } else if (!issuedTokens.contains(bearerToken(exchange))) {
                status = 401;
                answer.put("error", "Missing or unknown bearer token");
            } else {
                received.get(path).add(request);
                status = 200;
                if (CLIENT_STATUS.equals(path)) {
                    Object clientId = request.get("clientId");
                    answer.put("isActive", !(clientId instanceof String && inactiveClients.contains(clientId)));
                } else {
                    answer.put("success", true);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            answer.put("error", String.valueOf(e));
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
        System.out.println("insurer-api: " + method + " " + path + " " + status + " " + body.replaceAll("\\s*[\\r\\n]+\\s*", " "));
    }

    /** The body as a JSON object, or null when it is not one. */
    private Map<String, Object> parse(String body) {
        try {
            JsonElement value = JsonParser.parseString(body);
            return value.isJsonObject() ? gson.fromJson(value, BODY_TYPE) : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String bearerToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return "";
        }
        return header.substring("Bearer ".length()).trim();
    }

    /**
     * Starts the server with the defaults and blocks. System properties override them:
     * insurerapi.port, insurerapi.username, insurerapi.password and insurerapi.inactiveClients
     * (client ids separated by commas).
     */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("insurerapi.port", String.valueOf(DEFAULT_PORT)));
        String user = System.getProperty("insurerapi.username", DEFAULT_USERNAME);
        String pass = System.getProperty("insurerapi.password", DEFAULT_PASSWORD);
        Set<String> inactive = new HashSet<>();
        for (String id : System.getProperty("insurerapi.inactiveClients", "").split(",")) {
            if (!id.trim().isEmpty()) {
                inactive.add(id.trim());
            }
        }
        InsurerApiServer api = start(port, user, pass, inactive);
        Runtime.getRuntime().addShutdownHook(new Thread(api::stop));
        System.out.println("insurer-api: listening on port " + api.getPort());
        new CountDownLatch(1).await();
    }
}
