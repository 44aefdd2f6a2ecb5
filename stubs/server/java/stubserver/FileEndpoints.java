/*
 * Part of the backend replacement (see ReplacementServer): the endpoints of images.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Base64;

class FileEndpoints {

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.on("files/getEnterpriseImage",
                req -> image(store.find("enterprises", "enterpriseId", req.intParam("enterpriseId"))));
        server.on("files/getUserEnterpriseImage",
                req -> image(store.find("users", "userId", req.intParam("userEnterpriseId"))));
        server.on("files/getProductImage",
                req -> image(store.find("products", "productId", req.intParam("productId"))));
        server.on("files/getUserAppProfileImage", req -> image(profile(store, req.intParam("profileId"))));
        server.on("files/getUserAppProfileImageByCustomerId", req -> customerImage(store, req.intParam("customerId")));
    }

    /** A linked customer shows its own stored image, else the image of its app-user profile. */
    private static Object customerImage(Store store, Integer customerId) {
        ObjectNode customer = store.find("customers", "customerId", customerId);
        if (customer == null || customer.hasNonNull("_image")) {
            return image(customer);
        }
        return image(profile(store, customer.path("userAppProfile").path("profileId").asInt(-1)));
    }

    /** The seeded app-user profile with this id, or null. */
    private static JsonNode profile(Store store, Integer profileId) {
        for (JsonNode profile : store.data("appprofiles")) {
            if (profileId != null && profile.path("profileId").asInt(-1) == profileId) {
                return profile;
            }
        }
        return null;
    }

    /** The row's stored image as JPEG bytes; 404 when there is no row or no image. */
    static ReplacementServer.Bytes image(JsonNode row) {
        if (row == null || !row.hasNonNull("_image") || row.get("_image").asText().isEmpty()) {
            throw new ReplacementServer.Status(404);
        }
        return new ReplacementServer.Bytes(Base64.getMimeDecoder().decode(row.get("_image").asText()), "image/jpeg");
    }

    /**
     * Applies the image rule of an upload to a row's "_image": a non-empty Base64 string replaces it,
     * the delete flag removes it, anything else keeps it.
     */
    static void storeImage(ObjectNode row, JsonNode body, String imageField, String deleteField) {
        String image = body.path(imageField).asText("");
        if (!image.isEmpty()) {
            row.put("_image", Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(image)));
        } else if (body.path(deleteField).asBoolean(false)) {
            row.remove("_image");
        }
    }
}
