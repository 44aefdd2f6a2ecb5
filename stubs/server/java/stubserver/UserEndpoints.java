/*
 * Part of the backend replacement (see ReplacementServer): the endpoints of usersEnterprise.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubserver.ReplacementServer.Request;
import stubserver.ReplacementServer.Status;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class UserEndpoints {

    /** Role of an enterprise admin (the app's Constants.USER_ENTERPRISE_ADMIN). */
    static final int ADMIN_ROLE = 4;
    /** Role of the other users of an enterprise: any id but 4. */
    static final int USER_ROLE = 3;

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.on("usersEnterprise/getUserEnterpriseByUsername", req -> byUsername(store, req));
        server.onOpen("usersEnterprise/sendChangeUserPasswordEmail", req -> sendChangePasswordEmail(store, req));
        server.onOpen("usersEnterprise/createUserEnterpriseAdmin", req -> createAdmin(store, req));
        server.on("usersEnterprise/createUserEnterprise", req -> createUser(store, req));
        server.on("usersEnterprise/getUserEnterprise", req -> sameEnterpriseUser(store, req, req.intParam("userId")));
        server.on("usersEnterprise/getUserEnterpriseAdminByEnterpriseId", req -> admin(store, req));
        server.on("usersEnterprise/getUsersEnterpriseByEnterpriseId", req -> users(store, req));
        server.on("usersEnterprise/deleteUserEnterprise", req -> delete(store, req));
        server.on("usersEnterprise/updateUserEnterprise", req -> update(store, req));
        server.on("usersEnterprise/changePassword", req -> changePassword(req));
    }

    /** The login: the caller, who must be the user named (the password is never sent). */
    private static Object byUsername(Store store, Request req) {
        if (store.userByEmail(req.param("username")) != req.user) {
            throw new Status(401);
        }
        return req.user;
    }

    private static Object sendChangePasswordEmail(Store store, Request req) {
        ObjectNode user = store.userByEmail(req.param("email"));
        if (user == null || !active(user)) {
            throw new Status(412);
        }
        ObjectNode mail = ReplacementServer.JSON.createObjectNode();
        mail.put("to", user.path("email").asText());
        mail.put("subject", "Cambio de contraseña");
        mail.put("body", "Solicitud de cambio de contraseña para " + user.path("email").asText());
        store.mails.add(mail);
        return ReplacementServer.ok();
    }

    /** Sign-up: a new enterprise, with no invoices and placeholder regimen and neighborhood, and its admin. */
    private static Object createAdmin(Store store, Request req) throws Exception {
        JsonNode body = req.json();
        JsonNode sent = body.path("enterprise");
        ObjectNode enterprise = ReplacementServer.JSON.createObjectNode();
        enterprise.put("name", text(sent, "name"));
        enterprise.put("rfc", text(sent, "rfc"));
        enterprise.put("email", text(sent, "email"));
        enterprise.put("phone", text(sent, "phone"));
        enterprise.set("regimenSAT", AccountEndpoints.regimen(store, AccountEndpoints.REGIMEN_PLACEHOLDER));
        enterprise.set("neighborhood", AccountEndpoints.neighborhood(store, AccountEndpoints.NEIGHBORHOOD_PLACEHOLDER));
        enterprise.put("_available", 0);
        enterprise.put("_used", 0);
        FileEndpoints.storeImage(enterprise, sent, "imageEnterprise", "deleteImageEnterprise");
        ObjectNode user = newUser(store, body, ADMIN_ROLE);
        store.insert("enterprises", "enterpriseId", enterprise);
        user.set("enterprise", enterprise);
        store.insert("users", "userId", user);
        return ReplacementServer.ok();
    }

    /** An admin adds a user to their own enterprise. */
    private static Object createUser(Store store, Request req) throws Exception {
        requireAdmin(req);
        JsonNode body = req.json();
        ObjectNode user = newUser(store, body, USER_ROLE);
        setFields(user, body);
        user.set("enterprise", req.user.get("enterprise"));
        store.insert("users", "userId", user);
        return ReplacementServer.ok();
    }

    /** Last names, series, the next folio when one is sent, and the image: a non-empty Base64 string replaces it,
     *  the delete flag removes it. */
    private static void setFields(ObjectNode user, JsonNode body) {
        user.put("lastnameF", text(body, "lastnameF"));
        user.put("lastnameM", text(body, "lastnameM"));
        user.put("serialName", text(body, "serialName"));
        if (body.hasNonNull("currentInvoiceNumber")) {
            user.put("currentInvoiceNumber", body.get("currentInvoiceNumber").asInt());
        }
        FileEndpoints.storeImage(user, body, "imageUserEnterprise", "deleteImageUserEnterprise");
    }

    /** A new active user row from the posted e-mail and password; 412 when the e-mail is taken. */
    private static ObjectNode newUser(Store store, JsonNode body, int roleId) {
        String email = text(body, "email");
        String password = text(body, "password");
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new Status(400);
        }
        if (store.userByEmail(email) != null) {
            throw new Status(412);
        }
        ObjectNode user = ReplacementServer.JSON.createObjectNode();
        user.put("email", email.trim());
        user.put("name", text(body, "name"));
        user.putNull("serialName");
        user.put("currentInvoiceNumber", 1);
        user.putObject("role").put("roleId", roleId);
        user.put("_password", password);
        user.put("_active", true);
        return user;
    }

    /** An active user of the caller's enterprise; 404 otherwise. */
    private static ObjectNode sameEnterpriseUser(Store store, Request req, Integer userId) {
        ObjectNode user = store.find("users", "userId", userId);
        if (user == null || !active(user) || enterpriseId(user) != req.enterpriseId()) {
            throw new Status(404);
        }
        return user;
    }

    private static Object admin(Store store, Request req) {
        requireOwnEnterprise(req, req.intParam("enterpriseId"));
        for (ObjectNode user : store.table("users")) {
            if (active(user) && isAdmin(user) && enterpriseId(user) == req.enterpriseId()) {
                return user;
            }
        }
        throw new Status(404);
    }

    /** The enterprise's active users ordered by name and paternal last name, one page. */
    private static Object users(Store store, Request req) {
        requireOwnEnterprise(req, req.intParam("enterpriseId"));
        List<ObjectNode> users = new ArrayList<>();
        for (ObjectNode user : store.table("users")) {
            if (active(user) && enterpriseId(user) == req.enterpriseId()) {
                users.add(user);
            }
        }
        users.sort(Comparator.comparing((ObjectNode u) -> (u.path("name").asText("") + " "
                + u.path("lastnameF").asText("")).toLowerCase()).thenComparing(u -> u.path("userId").asInt()));
        return ReplacementServer.JSON.createArrayNode().addAll(Store.page(users, req));
    }

    /** An admin deactivates another, non-admin user of the enterprise; a deleted user can't log in. */
    private static Object delete(Store store, Request req) {
        requireAdmin(req);
        ObjectNode user = sameEnterpriseUser(store, req, req.intParam("userId"));
        if (user == req.user || isAdmin(user)) {
            throw new Status(412);
        }
        user.put("_active", false);
        return ReplacementServer.ok();
    }

    /** An admin edits a user of the enterprise, or a user edits themselves; password, e-mail, role stay. */
    private static Object update(Store store, Request req) throws Exception {
        JsonNode body = req.json();
        ObjectNode user = sameEnterpriseUser(store, req, body.hasNonNull("userId") ? body.get("userId").asInt() : null);
        if (user != req.user && !isAdmin(req.user)) {
            throw new Status(403);
        }
        user.put("name", text(body, "name"));
        setFields(user, body);
        return ReplacementServer.ok();
    }

    /** Only the users themselves change their password; it applies at once. */
    private static Object changePassword(Request req) {
        Integer userId = req.intParam("userEnterpriseId");
        String password = req.param("newPassword");
        if (userId == null || userId != req.user.path("userId").asInt()) {
            throw new Status(403);
        }
        if (password == null || password.isEmpty()) {
            throw new Status(400);
        }
        req.user.put("_password", password);
        return ReplacementServer.ok();
    }

    static void requireAdmin(Request req) {
        if (!isAdmin(req.user)) {
            throw new Status(403);
        }
    }

    static void requireOwnEnterprise(Request req, Integer enterpriseId) {
        if (enterpriseId == null || enterpriseId != req.enterpriseId()) {
            throw new Status(403);
        }
    }

    static boolean isAdmin(JsonNode user) {
        return user.path("role").path("roleId").asInt() == ADMIN_ROLE;
    }

    private static boolean active(JsonNode user) {
        return user.path("_active").asBoolean(true);
    }

    private static int enterpriseId(JsonNode user) {
        return user.path("enterprise").path("enterpriseId").asInt();
    }

    /** A text field of a request body, or null when absent or null. */
    static String text(JsonNode node, String field) {
        return node.hasNonNull(field) ? node.get(field).asText() : null;
    }
}
