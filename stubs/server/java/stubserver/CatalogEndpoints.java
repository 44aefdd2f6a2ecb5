/*
 * Part of the backend replacement (see ReplacementServer): the endpoints of SAT catalogs, address, app-user profiles.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.ReplacementServer.JSON;

class CatalogEndpoints {

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.on("productSAT/getProducts", req -> productsSAT(store, req));
        server.on("unitSAT/getUnits", req -> catalog(store, "units", null, req));
        server.on("paymentMethodSAT/getPaymentMethods", req -> catalog(store, "paymentmethods", null, req));
        server.on("paymentWaySAT/getPaymentWays", req -> catalog(store, "paymentways", null, req));
        server.on("invoiceUseSAT/getInvoiceUses", req -> catalog(store, "invoiceuses", profileType(req.param("profileType")), req));
        server.onOpen("address/getNeighborhoodsByZipCode", req -> neighborhoods(store, req.param("zipCode")));
        server.on("usersAppProfile/getUserAppProfile", req -> userAppProfile(store, req.intParam("profileId")));
    }

    /** A code/description catalog searched by searchValue, only the rows whose _types hold type (any when null), by code. */
    private static ArrayNode catalog(Store store, String name, String type, ReplacementServer.Request req) {
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode row : store.data(name)) {
            if ((type == null || row.path("_types").asText().contains(type))
                    && Store.matches(row, req.param("searchValue"), "code", "description")) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(row -> row.path("code").asText()));
        return JSON.createArrayNode().addAll(Store.page(rows, req));
    }

    /** "F" or "M" as sent, or the type an RFC tells (13 characters a persona física, 12 a moral); null for any other value. */
    private static String profileType(String value) {
        String text = value == null ? "" : value.trim().toUpperCase();
        if (text.equals("F") || text.length() == 13) {
            return "F";
        }
        return text.equals("M") || text.length() == 12 ? "M" : null;
    }

    private static ArrayNode productsSAT(Store store, ReplacementServer.Request req) {
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode row : store.data("productsat")) {
            if (Store.matches(row, req.param("searchValue"), "code", "description")) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(row -> row.path("code").asText()));
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode row : Store.page(rows, req)) {
            result.add(productSAT(row));
        }
        return result;
    }

    /** A ProductSAT with its type, division, group and class; group and class codes are the code's first 4 and 6 digits. */
    private static ObjectNode productSAT(JsonNode row) {
        String code = row.path("code").asText();
        int type = row.path("type").asInt();
        ObjectNode product = JSON.createObjectNode();
        product.put("productId", row.path("productId").asInt());
        product.put("code", code);
        product.put("description", row.path("description").asText());
        product.putObject("productTypeSAT").put("productTypeId", type).put("description", type == 2 ? "Servicios" : "Productos");
        product.putObject("productDivisionSAT").put("description", row.path("division").asText());
        product.putObject("productGroupSAT").put("code", Integer.parseInt(code.substring(0, 4)))
                .put("description", row.path("group").asText());
        product.putObject("productClassSAT").put("code", Integer.parseInt(code.substring(0, 6)))
                .put("description", row.path("class").asText());
        return product;
    }

    /** The catalog ProductSAT a request names by productId (or by code), or null. */
    static ObjectNode productSAT(Store store, JsonNode sent) {
        for (JsonNode row : store.data("productsat")) {
            if (sent.hasNonNull("productId") ? row.path("productId").asInt() == sent.get("productId").asInt()
                    : row.path("code").asText().equals(sent.path("code").asText(null))) {
                return productSAT(row);
            }
        }
        return null;
    }

    /** The catalog UnitSAT a request names by code, or null. */
    static ObjectNode unitSAT(Store store, JsonNode sent) {
        for (JsonNode row : store.data("units")) {
            if (row.path("code").asText().equals(sent.path("code").asText(null))) {
                return row.deepCopy();
            }
        }
        return null;
    }

    private static ArrayNode neighborhoods(Store store, String zipCode) {
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode zip : store.data("neighborhoods")) {
            if (zip.path("zipCode").asText().equals(zipCode)) {
                for (JsonNode hood : zip.path("neighborhoods")) {
                    result.add(neighborhood(zip, hood));
                }
            }
        }
        return result;
    }

    /** A Neighborhood with the country, state and municipality of its zip code. */
    private static ObjectNode neighborhood(JsonNode zip, JsonNode hood) {
        ObjectNode node = hood.deepCopy();
        node.putObject("country").put("name", zip.path("country").asText());
        node.putObject("state").put("name", zip.path("state").asText());
        node.putObject("municipality").put("name", zip.path("municipality").asText());
        return node;
    }

    /** The Neighborhood with this id (145251 is the "not filled in" placeholder), or null. */
    static ObjectNode neighborhood(Store store, Integer neighborId) {
        for (JsonNode zip : store.data("neighborhoods")) {
            for (JsonNode hood : zip.path("neighborhoods")) {
                if (neighborId != null && hood.path("neighborId").asInt() == neighborId) {
                    return neighborhood(zip, hood);
                }
            }
        }
        return null;
    }

    /** Sets a Profile's or Customer's neighborhood, country, state, municipality and street. */
    static void setAddress(ObjectNode target, ObjectNode neighborhood, String street) {
        target.set("neighborhood", neighborhood);
        target.set("country", neighborhood.get("country").deepCopy());
        target.set("state", neighborhood.get("state").deepCopy());
        target.set("municipality", neighborhood.get("municipality").deepCopy());
        target.putObject("street").put("name", street);
    }

    /** The app-user Profile with this id (profile 1, the temporary one, is no app user), or null. */
    static ObjectNode profile(Store store, Integer profileId) {
        for (JsonNode row : store.data("appprofiles")) {
            if (profileId != null && row.path("profileId").asInt() == profileId) {
                ObjectNode profile = JSON.createObjectNode();
                for (String field : new String[]{"profileId", "name", "rfc", "email", "phone", "numIn", "numOut"}) {
                    profile.set(field, row.get(field));
                }
                setAddress(profile, neighborhood(store, row.path("neighborId").asInt()), row.path("street").asText());
                profile.putObject("user").put("userId", row.path("userId").asInt());
                return profile;
            }
        }
        return null;
    }

    private static ObjectNode userAppProfile(Store store, Integer profileId) {
        ObjectNode profile = profile(store, profileId);
        if (profile == null) {
            throw new ReplacementServer.Status(404);
        }
        return profile;
    }
}
