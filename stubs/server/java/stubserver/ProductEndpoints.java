/*
 * Part of the backend replacement (see ReplacementServer): the endpoints of products.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.ReplacementServer.JSON;

class ProductEndpoints {

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.on("products/getProductsByEnterpriseId", req -> products(store, req));
        server.on("products/getProduct", req -> req.owned(store, "products", "productId", req.intParam("productId")));
        server.on("products/createProduct", req -> create(store, req));
        server.on("products/updateProduct", req -> update(store, req));
        server.on("products/deleteProduct", req -> delete(store, req));
    }

    /** The caller's enterprise's products whose description holds stringToSearch, by description. */
    private static ArrayNode products(Store store, ReplacementServer.Request req) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : store.table("products")) {
            if (req.owns(row) && Store.matches(row, req.param("stringToSearch"), "description")) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((ObjectNode row) -> row.path("description").asText().toLowerCase())
                .thenComparingInt(row -> row.path("productId").asInt()));
        return JSON.createArrayNode().addAll(Store.page(rows, req));
    }

    private static ObjectNode create(Store store, ReplacementServer.Request req) throws Exception {
        JsonNode body = req.json();
        if (body.path("enterprise").path("enterpriseId").asInt(-1) != req.enterpriseId()) {
            throw new ReplacementServer.Status(403);
        }
        ObjectNode row = JSON.createObjectNode();
        setFields(store, row, body);
        row.put("_enterpriseId", req.enterpriseId());
        store.insert("products", "productId", row);
        return ReplacementServer.ok("productId", row.get("productId").asText());
    }

    private static ObjectNode update(Store store, ReplacementServer.Request req) throws Exception {
        JsonNode body = req.json();
        ObjectNode row = req.owned(store, "products", "productId", body.path("productId").isInt() ? body.get("productId").asInt() : null);
        setFields(store, row, body);
        return ReplacementServer.ok("productId", row.get("productId").asText());
    }

    /** Soft delete: invoice details keep their own copy of the product. */
    private static ObjectNode delete(Store store, ReplacementServer.Request req) {
        ObjectNode row = req.owned(store, "products", "productId", req.intParam("productId"));
        row.put("_deleted", true);
        return ReplacementServer.ok("productId", row.get("productId").asText());
    }

    /**
     * Description, price, tax type (1 IVA 16 %, 2 IVA 0 %, 3 exempt), the catalog productSAT, the unitSAT (none for a
     * service, type 2) and the image: a Base64 string replaces it, deleteImageProduct deletes it, else it stays.
     */
    private static void setFields(Store store, ObjectNode row, JsonNode body) {
        String description = body.path("description").asText("");
        int taxType = body.path("taxType").asInt();
        ObjectNode productSAT = CatalogEndpoints.productSAT(store, body.path("productSAT"));
        boolean service = productSAT != null && productSAT.path("productTypeSAT").path("productTypeId").asInt() == 2;
        ObjectNode unitSAT = service ? null : CatalogEndpoints.unitSAT(store, body.path("unitSAT"));
        if (description.trim().isEmpty() || !body.path("price").isNumber() || taxType < 1 || taxType > 3
                || productSAT == null || (!service && unitSAT == null)) {
            throw new ReplacementServer.Status(400);
        }
        row.put("description", description);
        row.put("price", body.get("price").asDouble());
        row.put("taxType", taxType);
        row.set("productSAT", productSAT);
        row.set("unitSAT", unitSAT);
        FileEndpoints.storeImage(row, body, "imageProduct", "deleteImageProduct");
    }
}
