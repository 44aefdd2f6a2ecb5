/*
 * The replacement server's in-memory data (part of the backend replacement, see ReplacementServer).
 * Rows are Jackson ObjectNodes shaped like the app's models; fields whose names start with '_' are
 * server-only (password, active flag, stored images) and never leave the server. Catalogs are read
 * from the JSON files in stubs/server/data.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private final Map<String, List<ObjectNode>> tables = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<String, JsonNode> data = new HashMap<>();
    /** E-mails the server would have sent: to, subject and what they carry. */
    public final List<ObjectNode> mails = new ArrayList<>();

    public synchronized List<ObjectNode> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized int nextId(String table) {
        int id = ids.getOrDefault(table, 0) + 1;
        ids.put(table, id);
        return id;
    }

    /** Adds a row, giving it the next id under idField. */
    public synchronized ObjectNode insert(String table, String idField, ObjectNode row) {
        row.put(idField, nextId(table));
        table(table).add(row);
        return row;
    }

    public synchronized ObjectNode find(String table, String idField, Integer id) {
        if (id == null) {
            return null;
        }
        for (ObjectNode row : table(table)) {
            if (row.path(idField).asInt(-1) == id) {
                return row;
            }
        }
        return null;
    }

    public synchronized ObjectNode userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (ObjectNode user : table("users")) {
            if (email.trim().equalsIgnoreCase(user.path("email").asText())) {
                return user;
            }
        }
        return null;
    }

    public boolean passwordMatches(ObjectNode user, String password) {
        return password != null && password.equals(user.path("_password").asText(null));
    }

    /** A catalog or seed file of stubs/server/data, parsed once. */
    public synchronized JsonNode data(String name) {
        return data.computeIfAbsent(name, k -> {
            try (InputStream in = Store.class.getResourceAsStream("/server-data/" + k + ".json")) {
                if (in != null) {
                    return ReplacementServer.JSON.readTree(in);
                }
                return ReplacementServer.JSON.readTree(Files.readAllBytes(Paths.get("stubs/server/data", k + ".json")));
            } catch (IOException e) {
                throw new IllegalStateException("No server data " + k, e);
            }
        });
    }

    /** One page of rows: firstResult is the offset and maxResults the count. */
    public static <T> List<T> page(List<T> rows, ReplacementServer.Request request) {
        Integer first = request.intParam("firstResult");
        Integer max = request.intParam("maxResults");
        int from = Math.min(first == null ? 0 : Math.max(first, 0), rows.size());
        int to = max == null ? rows.size() : Math.min(rows.size(), from + Math.max(max, 0));
        return new ArrayList<>(rows.subList(from, to));
    }

    /** Case-insensitive match of a search text against any of the given fields; empty text matches all. */
    public static boolean matches(JsonNode row, String text, String... fields) {
        if (text == null || text.trim().isEmpty()) {
            return true;
        }
        String needle = text.trim().toLowerCase();
        for (String field : fields) {
            if (row.path(field).asText("").toLowerCase().contains(needle)) {
                return true;
            }
        }
        return false;
    }
}
