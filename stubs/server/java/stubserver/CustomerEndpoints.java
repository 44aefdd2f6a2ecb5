/*
 * Part of the backend replacement (see ReplacementServer): the endpoints of customers.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.ReplacementServer.JSON;

class CustomerEndpoints {

    /** The temporary profile: a customer created by hand, whose data lives on the Customer itself. */
    static final int TEMPORARY_PROFILE_ID = 1;

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.on("customers/getCustomersByEnterpriseId", req -> customers(store, req));
        server.on("customers/getCustomer", req -> customer(store, req, req.owned(store, "customers", "customerId", req.intParam("customerId"))));
        server.on("customers/createCustomer", req -> create(store, req));
        server.on("customers/updateCustomer", req -> update(store, req));
        server.on("customers/deleteCustomer", req -> delete(store, req));
    }

    /** The caller's enterprise's customers by display name, as the app sorts them. */
    private static ArrayNode customers(Store store, ReplacementServer.Request req) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : store.table("customers")) {
            if (req.owns(row)) {
                rows.add(customer(store, req, row));
            }
        }
        rows.sort(Comparator.comparing(CustomerEndpoints::displayName).thenComparingInt(row -> row.path("customerId").asInt()));
        return JSON.createArrayNode().addAll(Store.page(rows, req));
    }

    /** The name (or else the RFC) of the Customer, or of its linked profile, lower-cased. */
    private static String displayName(ObjectNode customer) {
        JsonNode holder = customer.path("userAppProfile").path("profileId").asInt() == TEMPORARY_PROFILE_ID
                ? customer : customer.path("userAppProfile");
        String name = holder.path("name").asText("").trim();
        return (name.isEmpty() ? holder.path("rfc").asText("").trim() : name).toLowerCase();
    }

    /** A Customer as the app reads it: the linked profile in full and the caller's enterprise. */
    private static ObjectNode customer(Store store, ReplacementServer.Request req, ObjectNode row) {
        ObjectNode customer = row.deepCopy();
        int profileId = row.path("userAppProfile").path("profileId").asInt();
        if (profileId != TEMPORARY_PROFILE_ID) {
            customer.set("userAppProfile", CatalogEndpoints.profile(store, profileId));
        }
        customer.set("enterprise", req.user.get("enterprise"));
        return customer;
    }

    /**
     * By hand the body carries the customer's data and profile 1; from a scanned QR it carries the app profile,
     * linked by its profileId, which an enterprise may link only once (409).
     */
    private static ObjectNode create(Store store, ReplacementServer.Request req) throws Exception {
        JsonNode body = req.json();
        if (body.path("enterprise").path("enterpriseId").asInt(-1) != req.enterpriseId()) {
            throw new ReplacementServer.Status(403);
        }
        JsonNode profileId = body.path("userAppProfile").path("profileId");
        if (!profileId.isInt()) {
            throw new ReplacementServer.Status(400);
        }
        if (profileId.asInt() != TEMPORARY_PROFILE_ID) {
            if (CatalogEndpoints.profile(store, profileId.asInt()) == null) {
                throw new ReplacementServer.Status(404);
            }
            for (ObjectNode other : store.table("customers")) {
                if (req.owns(other) && other.path("userAppProfile").path("profileId").asInt() == profileId.asInt()) {
                    throw new ReplacementServer.Status(409);
                }
            }
        }
        ObjectNode row = JSON.createObjectNode();
        row.putObject("userAppProfile").put("profileId", profileId.asInt());
        setOwnFields(store, row, body);
        row.put("_enterpriseId", req.enterpriseId());
        store.insert("customers", "customerId", row);
        return ReplacementServer.ok("customerId", row.get("customerId").asText());
    }

    /** Changes only the Customer's own data; the linked profile stays as it is. */
    private static ObjectNode update(Store store, ReplacementServer.Request req) throws Exception {
        JsonNode body = req.json();
        ObjectNode row = req.owned(store, "customers", "customerId", body.path("customerId").isInt() ? body.get("customerId").asInt() : null);
        setOwnFields(store, row, body);
        return ReplacementServer.ok("customerId", row.get("customerId").asText());
    }

    /** Soft delete: the customer's invoices keep their own copy of the receiver. */
    private static ObjectNode delete(Store store, ReplacementServer.Request req) {
        ObjectNode row = req.owned(store, "customers", "customerId", req.intParam("customerId"));
        row.put("_deleted", true);
        return ReplacementServer.ok("customerId", row.get("customerId").asText());
    }

    /**
     * Name, RFC, e-mail, phone and the address, resolved from neighborhood.neighborId. Without a neighborhood the
     * address is cleared, and the app still gets a neighborhood with zipCode "" and a street.
     */
    private static void setOwnFields(Store store, ObjectNode row, JsonNode body) {
        JsonNode sent = body.path("neighborhood");
        ObjectNode neighborhood = sent.isObject() ? CatalogEndpoints.neighborhood(store, sent.path("neighborId").isInt()
                ? sent.get("neighborId").asInt() : null) : null;
        if (sent.isObject() && neighborhood == null) {
            throw new ReplacementServer.Status(400);
        }
        for (String field : new String[]{"name", "rfc", "email", "phone", "numIn", "numOut"}) {
            row.put(field, body.hasNonNull(field) ? body.get(field).asText() : null);
        }
        if (neighborhood != null) {
            CatalogEndpoints.setAddress(row, neighborhood, body.path("street").path("name").asText(""));
        } else {
            row.putObject("neighborhood").put("zipCode", "");
            row.putObject("street");
            row.putNull("country");
            row.putNull("state");
            row.putNull("municipality");
            row.putNull("numIn");
            row.putNull("numOut");
        }
    }
}
