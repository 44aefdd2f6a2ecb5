/*
 * Part of the backend replacement (see ReplacementServer): the endpoints of enterprises, payments, regimen.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubserver.ReplacementServer.Request;
import stubserver.ReplacementServer.Status;

import java.util.ArrayList;
import java.util.List;

import static stubserver.UserEndpoints.text;

class AccountEndpoints {

    /** Regimen and neighborhood ids that the app reads as "not filled in" (its EnterpriseUtils). */
    static final int REGIMEN_PLACEHOLDER = 22;
    static final int NEIGHBORHOOD_PLACEHOLDER = 145251;

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.on("enterprises/updateEnterprise", req -> updateEnterprise(store, req));
        server.on("enterprises/changeCertPassword", req -> changeCertPassword(req));
        server.on("enterprises/uploadCSDFiles", req -> uploadCSDFiles(req));
        server.onOpen("regimenSAT/getRegimenes", req -> regimenes(store, req));
        server.on("payments/getPrices", req -> store.data("prices"));
        server.on("payments/buyInvoices", req -> buyInvoices(store, req));
    }

    /** The admin edits their enterprise; series and folio go to the admin user, the address comes from the zip data. */
    private static Object updateEnterprise(Store store, Request req) throws Exception {
        JsonNode body = req.json();
        ObjectNode enterprise = ownEnterprise(req, body);
        JsonNode sentRegimen = body.path("regimenSAT");
        JsonNode sentNeighborhood = body.path("neighborhood");
        ObjectNode regimen = sentRegimen.hasNonNull("regimenId") ? regimen(store, sentRegimen.get("regimenId").asInt()) : null;
        ObjectNode neighborhood = sentNeighborhood.hasNonNull("neighborId")
                ? neighborhood(store, sentNeighborhood.get("neighborId").asInt()) : null;
        for (String field : new String[]{"name", "rfc", "type", "email", "numOut"}) {
            if (body.hasNonNull(field)) {
                enterprise.put(field, text(body, field));
            }
        }
        enterprise.put("phone", text(body, "phone"));
        enterprise.put("numIn", text(body, "numIn"));
        if (regimen != null) {
            enterprise.set("regimenSAT", regimen);
        }
        if (neighborhood != null) {
            CatalogEndpoints.setAddress(enterprise, neighborhood, text(body.path("street"), "name"));
        } else if (body.hasNonNull("street")) {
            enterprise.putObject("street").put("name", text(body.get("street"), "name"));
        }
        storeCSD(enterprise, body);
        FileEndpoints.storeImage(enterprise, body, "imageEnterprise", "deleteImageEnterprise");
        req.user.put("serialName", text(body, "serialName"));
        if (body.hasNonNull("currentInvoiceNumber")) {
            req.user.put("currentInvoiceNumber", body.get("currentInvoiceNumber").asInt());
        }
        return ReplacementServer.ok();
    }

    private static Object changeCertPassword(Request req) {
        UserEndpoints.requireAdmin(req);
        UserEndpoints.requireOwnEnterprise(req, req.intParam("enterpriseId"));
        if (req.param("newPassword") == null || req.param("newPassword").isEmpty()) {
            throw new Status(400);
        }
        ((ObjectNode) req.user.get("enterprise")).put("_certPassword", req.param("newPassword"));
        return ReplacementServer.ok();
    }

    /** First CSD upload (Volley retries it): stores the files, their names and the password again each time. */
    private static Object uploadCSDFiles(Request req) throws Exception {
        JsonNode body = req.json();
        ObjectNode enterprise = ownEnterprise(req, body);
        for (String field : new String[]{"certFileName", "certFile", "keyFileName", "keyFile"}) {
            if (text(body, field) == null || text(body, field).isEmpty()) {
                throw new Status(400);
            }
        }
        storeCSD(enterprise, body);
        return ReplacementServer.ok();
    }

    /** The enterprise of the body, which must be the caller's, and the caller its admin. */
    private static ObjectNode ownEnterprise(Request req, JsonNode body) {
        UserEndpoints.requireAdmin(req);
        UserEndpoints.requireOwnEnterprise(req, body.hasNonNull("enterpriseId") ? body.get("enterpriseId").asInt() : null);
        return (ObjectNode) req.user.get("enterprise");
    }

    /** CSD names, files (Base64) and password from a body; absent ones keep what is stored. */
    private static void storeCSD(ObjectNode enterprise, JsonNode body) {
        for (String field : new String[]{"certFileName", "keyFileName"}) {
            if (text(body, field) != null && !text(body, field).isEmpty()) {
                enterprise.put(field, text(body, field));
            }
        }
        for (String field : new String[]{"certFile", "keyFile", "certPassword"}) {
            if (text(body, field) != null) {
                enterprise.put("_" + field, text(body, field));
            }
        }
    }

    /** The regimes for persona física (F) or moral (M), searched by code or description, ordered by code. */
    private static Object regimenes(Store store, Request req) {
        String type = req.param("profileType");
        if (type == null || type.isEmpty()) {
            throw new Status(400);
        }
        List<JsonNode> regimenes = new ArrayList<>();
        for (JsonNode regimen : store.data("regimenes")) {
            if (regimen.path("_types").asText().contains(type)
                    && Store.matches(regimen, req.param("searchValue"), "code", "description")) {
                regimenes.add(regimen);
            }
        }
        regimenes.sort((a, b) -> a.path("code").asText().compareTo(b.path("code").asText()));
        return ReplacementServer.JSON.createArrayNode().addAll(Store.page(regimenes, req));
    }

    /** Buys invoice credits at the quantity's unit price: any card token is accepted, the quantity must be one of the prices. */
    private static Object buyInvoices(Store store, Request req) {
        String quantity = req.param("quantity");
        JsonNode price = quantity == null ? null : store.data("prices").get(quantity);
        ObjectNode enterprise = (ObjectNode) req.user.get("enterprise");
        boolean paid = price != null && req.param("token") != null && !req.param("token").isEmpty();
        ObjectNode purchase = ReplacementServer.JSON.createObjectNode();
        purchase.put("enterpriseId", req.enterpriseId());
        purchase.put("userId", req.user.path("userId").asInt());
        for (String field : new String[]{"name", "lastName", "phone", "email", "deviceId", "token", "quantity"}) {
            purchase.put(field, req.param(field));
        }
        purchase.put("isInvoiceRequired", Boolean.parseBoolean(req.param("isInvoiceRequired")));
        purchase.put("amount", price == null ? 0 : Integer.parseInt(quantity) * price.asDouble());
        purchase.put("result", paid ? "TALTANIA008" : "TALTANIA009");
        purchase.put("date", System.currentTimeMillis());
        store.insert("purchases", "purchaseId", purchase);
        if (paid) {
            enterprise.put("_available", enterprise.path("_available").asInt() + Integer.parseInt(quantity));
        }
        return ReplacementServer.ok("message", purchase.get("result").asText());
    }

    /** A copy of the regimen catalog row with this id; 400 for an unknown id. */
    static ObjectNode regimen(Store store, int regimenId) {
        for (JsonNode regimen : store.data("regimenes")) {
            if (regimen.path("regimenId").asInt() == regimenId) {
                ObjectNode copy = regimen.deepCopy();
                copy.remove("_types");
                return copy;
            }
        }
        throw new Status(400);
    }

    /** The zip-data neighborhood with this id, with its municipality, state and country; 400 if unknown. */
    static ObjectNode neighborhood(Store store, int neighborId) {
        ObjectNode neighborhood = CatalogEndpoints.neighborhood(store, neighborId);
        if (neighborhood == null) {
            throw new Status(400);
        }
        return neighborhood;
    }
}

