/*
 * Replacement for the app's backend, which is not in this repository: a small HTTP server on 127.0.0.1
 * that keeps its data in memory (Store), checks HTTP Basic credentials against its stored users and
 * answers each endpoint the app calls (see the *Endpoints classes beside this one). Written from the
 * app's own calls; run by the tests and by the start command (AppStart).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ReplacementServer {

    /** Answers one request. Throw {@link Status} to answer with an HTTP error status. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** An HTTP error status with an empty JSON body. */
    public static class Status extends RuntimeException {
        public final int code;

        public Status(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    /** Raw bytes with their content type, for the image endpoints. */
    public static class Bytes {
        final byte[] data;
        final String contentType;

        public Bytes(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    public static class Request {
        public final String method;
        public final Map<String, String> query;
        public final byte[] body;
        public final String contentType;
        /** The stored user whose Basic credentials came with the request; null on open endpoints. */
        public ObjectNode user;
        /** Username and password as sent in the Basic header, or null. */
        public String[] credentials;

        Request(String method, Map<String, String> query, byte[] body, String contentType) {
            this.method = method;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
        }

        /** A query (or form) parameter, or null when absent; a bare name gives "". */
        public String param(String name) {
            return query.get(name);
        }

        public Integer intParam(String name) {
            String value = param(name);
            if (value == null || value.trim().isEmpty()) {
                return null;
            }
            try {
                return Integer.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw new Status(400);
            }
        }

        public JsonNode json() throws IOException {
            if (body == null || body.length == 0) {
                throw new Status(400);
            }
            return JSON.readTree(body);
        }

        /** The caller's enterprise id (the session's enterprise). */
        public int enterpriseId() {
            return user.path("enterprise").path("enterpriseId").asInt();
        }

        /** Whether the row belongs to the caller's enterprise and is not deleted. */
        public boolean owns(JsonNode row) {
            return row.path("_enterpriseId").asInt() == enterpriseId() && !row.path("_deleted").asBoolean();
        }

        /** The caller's enterprise's row with this id; 404 for another's, a deleted or an unknown one. */
        public ObjectNode owned(Store store, String table, String idField, Integer id) {
            ObjectNode row = store.find(table, idField, id);
            if (row == null || !owns(row)) {
                throw new Status(404);
            }
            return row;
        }
    }

    public static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private final Store store;
    private HttpServer http;
    /** Method and URI of each request, as a server's access log keeps them. */
    public final List<String> accessLog = new CopyOnWriteArrayList<>();

    public ReplacementServer() {
        this(new Store());
    }

    public ReplacementServer(Store store) {
        this.store = store;
        UserEndpoints.register(this);
        AccountEndpoints.register(this);
        CatalogEndpoints.register(this);
        ProductEndpoints.register(this);
        CustomerEndpoints.register(this);
        InvoiceEndpoints.register(this);
        FileEndpoints.register(this);
    }

    public Store store() {
        return store;
    }

    /** Registers an endpoint that needs Basic credentials of an active stored user. */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        open.put(path, false);
    }

    /** Registers an endpoint that the app calls without credentials. */
    public void onOpen(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        open.put(path, true);
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** The base URI the app takes from the system property server.baseUri. */
    public String baseUri() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/EnterpriseServer";
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String contentType = "application/json;charset=UTF-8";
        accessLog.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            String path = exchange.getRequestURI().getRawPath();
            // Any context path (EnterpriseServer, InvoiceServer): the last two segments name the endpoint.
            String[] parts = path.split("/");
            String key = parts.length >= 2 ? parts[parts.length - 2] + "/" + parts[parts.length - 1] : path;
            byte[] body = readAll(exchange.getRequestBody());
            String requestType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (requestType != null && requestType.startsWith("application/x-www-form-urlencoded") && body.length > 0) {
                query.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            Request request = new Request(exchange.getRequestMethod(), query, body, requestType);
            Endpoint endpoint = endpoints.get(key);
            if (endpoint == null) {
                throw new Status(404);
            }
            request.credentials = credentials(exchange.getRequestHeaders().getFirst("Authorization"));
            if (!open.get(key)) {
                request.user = authenticate(request.credentials);
            }
            Object result;
            synchronized (store) {
                result = endpoint.handle(request);
            }
            if (result instanceof Bytes) {
                out = ((Bytes) result).data;
                contentType = ((Bytes) result).contentType;
            } else {
                out = JSON.writeValueAsBytes(clean(result));
            }
        } catch (Status e) {
            status = e.code;
            out = "{}".getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Username and password from a Basic header; white space in the token (Volley wraps it) is dropped. */
    static String[] credentials(String header) {
        if (header == null || !header.trim().startsWith("Basic")) {
            return null;
        }
        String token = header.trim().substring(5).replaceAll("\\s", "");
        String decoded = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    /** The active stored user with these credentials: 401 for unknown ones, 412 for an inactive user. */
    public ObjectNode authenticate(String[] credentials) {
        if (credentials == null) {
            throw new Status(401);
        }
        ObjectNode user = store.userByEmail(credentials[0]);
        if (user == null || !store.passwordMatches(user, credentials[1])) {
            throw new Status(401);
        }
        if (!user.path("_active").asBoolean(true)) {
            throw new Status(412);
        }
        return user;
    }

    /** Percent-decodes only: the app's RestTemplate sends '+' as it is, so '+' is not a space here. */
    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(decode(name), decode(value));
        }
        return query;
    }

    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A deep copy without the server-only fields, whose names start with '_'. */
    static Object clean(Object value) {
        if (!(value instanceof JsonNode)) {
            return value == null ? JSON.createObjectNode() : value;
        }
        JsonNode copy = ((JsonNode) value).deepCopy();
        strip(copy);
        return copy;
    }

    private static void strip(JsonNode node) {
        if (node instanceof ObjectNode) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (field.getKey().startsWith("_")) {
                    fields.remove();
                } else {
                    strip(field.getValue());
                }
            }
        } else if (node instanceof ArrayNode) {
            for (JsonNode item : node) {
                strip(item);
            }
        }
    }

    /** The Map envelope of a success: errorCode "200", message "OK", plus the given string values. */
    public static ObjectNode ok(String... keysAndValues) {
        ObjectNode node = JSON.createObjectNode();
        node.put("errorCode", "200");
        node.put("message", "OK");
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            node.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return node;
    }

    /** Runs the server alone: java stubserver.ReplacementServer [port]. */
    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server on " + server.baseUri() + " (port " + port + ")");
    }
}
