/*
 * Part of the backend replacement (see ReplacementServer): the endpoints of invoices, complements.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubserver.ReplacementServer.Request;
import stubserver.ReplacementServer.Status;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InvoiceEndpoints {

    /** invoiceResponse of signInvoice: created, and created but the receiver's e-mail could not be sent. */
    static final String CREATED = "TALTANIA001";
    static final String CREATED_MAIL_FAILED = "TALTANIA004";
    /** invoiceResponse of signInvoice: the invoice could not be signed (incomplete request). */
    static final String SIGN_ERROR = "TALTANIA003";
    /** invoiceResponse of signInvoice: the enterprise has no invoice left to use. */
    static final String NO_INVOICES_AVAILABLE = "TALTANIA002";
    /** invoiceResponse of signInvoice: no CSD (.cer and .key) uploaded. */
    static final String NO_CSD = "TALTANIA007";
    /** invoiceResponse of signInvoice: the enterprise's data (type, regimen, address) is incomplete. */
    static final String ENTERPRISE_INCOMPLETE = "TALTANIA011";
    /** message of cancelInvoice: cancelled, and cancellation pending the receiver's acceptance. */
    static final String CANCELLED = "TALTANIA005";
    static final String CANCEL_PENDING = "TALTANIA010";
    /** message of cancelInvoice: a PPD invoice with active payment complements can't be cancelled. */
    static final String HAS_COMPLEMENTS = "TALTANIA012";
    /** message of cancelInvoice: the invoice was already cancelled (SAT code 202). */
    static final String ALREADY_CANCELLED = "202";

    static final double TAX_16_VALUE = 0.16;
    /** Cancelled at once when issued at most this long ago or below CANCEL_FREE_TOTAL; else the receiver must accept. */
    static final long CANCEL_FREE_MILLIS = 72L * 60 * 60 * 1000;
    static final double CANCEL_FREE_TOTAL = 5000;

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.on("invoices/signInvoice", req -> sign(store, req));
        server.on("invoices/getInvoicesByEnterpriseId", req -> invoices(store, req, null));
        server.on("invoices/getInvoicesByRfc", req -> invoices(store, req, req.param("rfc")));
        server.on("invoices/getInvoice", req -> invoice(store, req, req.intParam("invoiceId")));
        server.on("invoices/getInvoiceProductsByInvoiceId", req -> invoice(store, req, req.intParam("invoiceId")).path("_details"));
        server.on("invoices/getProfilesByEnterpriseId", req -> profiles(store, req));
        server.on("invoices/getRfcsFromInvoicesByEnterpriseId", req -> rfcs(store, req));
        server.on("invoices/getUserAppProfileFromInvoicesByRfc", req -> profileByRfc(store, req));
        server.on("invoices/sendInvoiceByEmail", req -> sendByEmail(store, req));
        server.on("invoices/cancelInvoice", req -> cancel(store, req));
        server.on("invoices/getAccountInvoicesInfo", req -> accountInfo(store, req));
        server.on("invoiceComplement/getComplementsByInvoiceId", req -> complements(store, req));
        // No complement-creating endpoint: the app's call sends no parameters (no invoice and no amount to pay), so it can't be made.
    }

    /** For tests: stores an invoice issued by the user with this e-mail, without using an available invoice: one
     *  line of the given amount with IVA 16 %, to the RFC, with the payment method code ("PUE"/"PPD"), dated
     *  invoiceDate (epoch ms), and one active payment complement of each amount in complements. */
    public static ObjectNode putInvoice(Store store, String userEmail, String rfc, String paymentMethod,
                                        double amount, long invoiceDate, double... complements) {
        synchronized (store) {
            ObjectNode user = store.userByEmail(userEmail);
            ObjectNode profile = ReplacementServer.JSON.createObjectNode().put("rfc", rfc).put("email", "");
            ObjectNode detail = ReplacementServer.JSON.createObjectNode().put("quantity", 1.0).put("productPrice", amount)
                    .put("productTaxType", 1).put("productDescription", "Concepto");
            ArrayNode details = ReplacementServer.JSON.createArrayNode().add(detail);
            ObjectNode invoice = issue(store, user, profile, catalog(store, "invoiceuses", "G03"),
                    catalog(store, "paymentmethods", paymentMethod), catalog(store, "paymentways", "99"), details, invoiceDate);
            for (double paid : complements) {
                ObjectNode line = ReplacementServer.JSON.createObjectNode().put("quantity", 1.0).put("productPrice", paid)
                        .put("productTaxType", 3).put("productDescription", "Pago");
                ObjectNode complement = issue(store, user, profile, catalog(store, "invoiceuses", "CP01"),
                        catalog(store, "paymentmethods", "PUE"), catalog(store, "paymentways", "99"),
                        ReplacementServer.JSON.createArrayNode().add(line), invoiceDate);
                ObjectNode link = ReplacementServer.JSON.createObjectNode();
                link.put("invoiceId", invoice.get("invoiceId").asInt());
                link.put("complementId", complement.get("invoiceId").asInt());
                store.insert("complements", "invoiceComplementId", link);
            }
            return withComplements(store, invoice);
        }
    }

    /** Signs the posted invoice: refuses an incomplete enterprise, a missing CSD, no invoices left or an unusable request,
     *  then stores it, uses one available invoice (unless subscribed) and mails the receiver. */
    private static Object sign(Store store, Request req) throws Exception {
        JsonNode body = req.json();
        ObjectNode enterprise = enterprise(store, req.enterpriseId(), req);
        String refusal = !complete(enterprise) ? ENTERPRISE_INCOMPLETE
                : empty(text(enterprise, "certFileName")) || empty(text(enterprise, "keyFileName")) ? NO_CSD
                : !subscribed(enterprise) && enterprise.path("_available").asInt(0) <= 0 ? NO_INVOICES_AVAILABLE
                : !validRequest(body) ? SIGN_ERROR : null;
        if (refusal != null) {
            return signResponse(null, refusal, null);
        }
        ObjectNode invoice = issue(store, req.user, body.path("userAppProfile"), pick(body.path("invoiceUseSAT"), "code", "description"),
                pick(body.path("paymentMethodSAT"), "code", "description"), pick(body.path("paymentWaySAT"), "code", "description"),
                body.path("invoiceDetails"), System.currentTimeMillis());
        if (invoice == null) {
            return signResponse(null, SIGN_ERROR, null);
        }
        if (!subscribed(enterprise)) {
            enterprise.put("_available", enterprise.path("_available").asInt(0) - 1);
        }
        enterprise.put("_used", enterprise.path("_used").asInt(0) + 1);
        boolean mailed = validEmail(text(invoice, "profileEmail"));
        if (mailed) {
            mail(store, text(invoice, "profileEmail"), invoice);
        }
        return signResponse(invoice.get("invoiceId").asInt(), mailed ? CREATED : CREATED_MAIL_FAILED, invoice.path("_uuid").asText());
    }

    private static ObjectNode signResponse(Integer invoiceId, String invoiceResponse, String uuid) {
        ObjectNode response = ReplacementServer.JSON.createObjectNode();
        response.put("invoiceId", invoiceId);
        response.put("invoiceResponse", invoiceResponse);
        response.put("uuid", uuid);
        return response;
    }

    /** A receiver with an RFC, a CFDI use and a payment method, and at least one line. */
    private static boolean validRequest(JsonNode body) {
        return !empty(text(body.path("userAppProfile"), "rfc")) && !empty(text(body.path("invoiceUseSAT"), "code"))
                && !empty(text(body.path("paymentMethodSAT"), "code")) && body.path("invoiceDetails").size() > 0;
    }

    /** Numbers (the user's current folio and series), totals (line amount = quantity × price; IVA 16 % on tax type 1) and
     *  stores an invoice of the user's enterprise; null when a line is unusable. */
    private static ObjectNode issue(Store store, ObjectNode user, JsonNode profile, ObjectNode use, ObjectNode method,
                                    ObjectNode way, JsonNode lines, long date) {
        ArrayNode details = ReplacementServer.JSON.createArrayNode();
        double[] sums = new double[6]; // subtotal, tax 16 % base, zero, exempt, products, services
        for (JsonNode line : lines) {
            ObjectNode detail = detail(store, line);
            if (detail == null) {
                return null;
            }
            double amount = detail.get("quantity").asDouble() * detail.get("productPrice").asDouble();
            sums[0] += amount;
            sums[detail.get("productTaxType").asInt()] += amount;
            sums[detail.path("_productTypeId").asInt(1) == 2 ? 5 : 4] += amount;
            detail.remove("_productTypeId");
            details.add(detail);
        }
        ObjectNode enterprise = (ObjectNode) user.get("enterprise");
        ObjectNode invoice = ReplacementServer.JSON.createObjectNode();
        int number = intOr(user.path("currentInvoiceNumber"), 1);
        invoice.put("invoiceNumber", number);
        invoice.put("serialName", text(user, "serialName"));
        user.put("currentInvoiceNumber", number + 1);
        invoice.put("invoiceDate", date);
        invoice.put("active", 1);
        invoice.put("subtotal", round(sums[0]));
        invoice.put("totalTax", round(sums[1] * TAX_16_VALUE));
        invoice.put("total", round(round(sums[0]) + round(sums[1] * TAX_16_VALUE)));
        invoice.put("totalZero", round(sums[2]));
        invoice.put("totalExempt", round(sums[3]));
        invoice.put("totalProducts", round(sums[4]));
        invoice.put("totalServices", round(sums[5]));
        invoice.put("numberOfComplements", 0);
        invoice.put("complementsTotal", 0.0);
        invoice.set("invoiceUseSAT", use);
        invoice.set("paymentMethodSAT", method);
        invoice.set("paymentWaySAT", way);
        // Receiver snapshot; temporary receivers come without a profileId and are stored under profile 1.
        String rfc = text(profile, "rfc").trim().toUpperCase();
        invoice.put("profileId", profile.path("profileId").isInt() ? profile.get("profileId").asInt() : 1);
        invoice.put("profileName", text(profile, "name"));
        invoice.put("profileRfc", rfc);
        invoice.put("profileType", rfc.length() == 13 ? "F" : "M");
        invoice.put("profileEmail", text(profile, "email") == null ? "" : text(profile, "email").trim());
        invoice.put("profilePhone", text(profile, "phone"));
        invoice.put("profileNumIn", text(profile, "numIn"));
        invoice.put("profileNumOut", text(profile, "numOut"));
        copyAddress(invoice, "profile", profile);
        // Issuer snapshot, from the stored enterprise.
        invoice.put("enterpriseId", enterprise.path("enterpriseId").asInt());
        invoice.put("enterpriseName", text(enterprise, "name"));
        invoice.put("enterpriseRfc", text(enterprise, "rfc"));
        invoice.put("enterpriseType", text(enterprise, "type"));
        invoice.put("enterpriseEmail", text(enterprise, "email"));
        invoice.put("enterprisePhone", text(enterprise, "phone"));
        invoice.put("enterpriseNumIn", text(enterprise, "numIn"));
        invoice.put("enterpriseNumOut", text(enterprise, "numOut"));
        copyAddress(invoice, "enterprise", enterprise);
        invoice.put("_uuid", UUID.randomUUID().toString().toUpperCase());
        invoice.set("_details", details);
        return store.insert("invoices", "invoiceId", invoice);
    }

    /** One stored line, as sent, completed from the product (as sent, else as stored); null without a positive
     *  quantity, a price or a tax type 1..3. Keeps the product type under _productTypeId for the totals. */
    private static ObjectNode detail(Store store, JsonNode line) {
        JsonNode product = line.path("product");
        ObjectNode stored = product.path("productId").isInt()
                ? store.find("products", "productId", product.get("productId").asInt()) : null;
        JsonNode kept = stored == null ? ReplacementServer.JSON.createObjectNode() : stored;
        JsonNode quantity = line.path("quantity");
        JsonNode price = first(line.path("productPrice"), product.path("price"), kept.path("price"));
        JsonNode taxType = first(line.path("productTaxType"), product.path("taxType"), kept.path("taxType"));
        if (!quantity.isNumber() || quantity.asDouble() <= 0 || !price.isNumber()
                || taxType.asInt(0) < 1 || taxType.asInt(0) > 3) {
            return null;
        }
        ObjectNode detail = ReplacementServer.JSON.createObjectNode();
        detail.put("invoiceDetailId", store.nextId("invoiceDetails"));
        detail.put("quantity", quantity.asDouble());
        detail.put("productDescription", first(line.path("productDescription"), product.path("description"), kept.path("description")).asText(null));
        detail.put("productPrice", price.asDouble());
        detail.put("productTaxType", taxType.asInt());
        detail.put("productSATCode", first(line.path("productSATCode"), product.at("/productSAT/code"), kept.at("/productSAT/code")).asText(null));
        detail.put("unitSATCode", first(line.path("unitSATCode"), product.at("/unitSAT/code"), kept.at("/unitSAT/code")).asText(null));
        detail.put("unitSATDescription", first(line.path("unitSATDescription"), product.at("/unitSAT/description"),
                kept.at("/unitSAT/description")).asText(null));
        detail.put("_productTypeId", first(product.at("/productSAT/productTypeSAT/productTypeId"),
                kept.at("/productSAT/productTypeSAT/productTypeId")).asInt(1));
        return detail;
    }

    /** The caller's invoices (complements aside), of one receiver RFC when rfc is given; status filter, search, paged. */
    private static Object invoices(Store store, Request req, String rfc) {
        int enterpriseId = enterpriseId(req);
        Integer status = req.intParam("invoiceStatus");
        String search = req.param("stringToSearch");
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : ofEnterprise(store, enterpriseId)) {
            if ((rfc == null || rfc.trim().equalsIgnoreCase(row.path("profileRfc").asText()))
                    && statusMatches(row, status)
                    && Store.matches(row, search, "profileName", "profileRfc", "invoiceNumber", "serialName")) {
                rows.add(withComplements(store, row));
            }
        }
        return ReplacementServer.JSON.valueToTree(Store.page(rows, req));
    }

    /** invoiceStatus: -1 (or none) all; 1 active, which takes in pending cancellation (2); 0 cancelled. */
    private static boolean statusMatches(JsonNode row, Integer status) {
        int active = row.path("active").asInt();
        if (status == null || status == -1) {
            return true;
        }
        return status == 1 ? active == 1 || active == 2 : active == status;
    }

    /** An invoice (or complement) of the caller's enterprise; 404 otherwise. */
    private static ObjectNode invoice(Store store, Request req, Integer invoiceId) {
        ObjectNode row = store.find("invoices", "invoiceId", invoiceId);
        if (row == null || row.path("enterpriseId").asInt() != req.enterpriseId()) {
            throw new Status(404);
        }
        return withComplements(store, row);
    }

    /** The distinct receivers (by RFC) of the caller's invoices, as in their latest invoice; by name, searchable, paged. */
    private static Object profiles(Store store, Request req) {
        String search = req.param("searchValue");
        List<ObjectNode> profiles = new ArrayList<>();
        for (ObjectNode row : latestByRfc(store, enterpriseId(req)).values()) {
            if (Store.matches(row, search, "profileName", "profileRfc")) {
                profiles.add(profile(row));
            }
        }
        profiles.sort(Comparator.comparing((ObjectNode p) -> (empty(text(p, "name")) ? text(p, "rfc") : text(p, "name")).toLowerCase())
                .thenComparing(p -> text(p, "rfc")));
        return ReplacementServer.JSON.valueToTree(Store.page(profiles, req));
    }

    /** The distinct receiver RFCs of the caller's invoices that start with searchValue; sorted, paged. */
    private static Object rfcs(Store store, Request req) {
        String search = req.param("searchValue") == null ? "" : req.param("searchValue").trim().toUpperCase();
        List<String> rfcs = new ArrayList<>();
        for (String rfc : latestByRfc(store, enterpriseId(req)).keySet()) {
            if (rfc.startsWith(search)) {
                rfcs.add(rfc);
            }
        }
        rfcs.sort(null);
        return ReplacementServer.JSON.valueToTree(Store.page(rfcs, req));
    }

    /** The receiver as in the latest invoice to that RFC; 404 when there's none. */
    private static Object profileByRfc(Store store, Request req) {
        String rfc = req.param("rfc") == null ? "" : req.param("rfc").trim().toUpperCase();
        ObjectNode row = latestByRfc(store, enterpriseId(req)).get(rfc);
        if (row == null) {
            throw new Status(404);
        }
        ObjectNode profile = profile(row);
        if (!profile.path("neighborhood").isObject()) {
            profile.putObject("neighborhood").put("zipCode", "");
        }
        if (!profile.path("street").isObject()) {
            profile.putObject("street").put("name", "");
        }
        return profile;
    }

    /** Mails the invoice's PDF and XML to the address (recorded in store.mails); 400 for an invalid address. */
    private static Object sendByEmail(Store store, Request req) {
        ObjectNode invoice = invoice(store, req, req.intParam("invoiceId"));
        String email = req.param("email");
        if (!validEmail(email)) {
            throw new Status(400);
        }
        mail(store, email.trim(), invoice);
        return ReplacementServer.ok();
    }

    /** Cancels: refused for a PPD invoice with active complements, or when already cancelled; pending (2) stays
     *  pending; otherwise cancelled (0) when issued within CANCEL_FREE_MILLIS or below CANCEL_FREE_TOTAL, else
     *  pending the receiver's acceptance (2). */
    private static Object cancel(Store store, Request req) {
        ObjectNode invoice = invoice(store, req, req.intParam("invoiceId"));
        int active = invoice.path("active").asInt();
        if (active == 0) {
            return message("409", ALREADY_CANCELLED);
        }
        if (invoice.get("numberOfComplements").asInt() > 0) {
            return message("409", HAS_COMPLEMENTS);
        }
        if (active == 2) {
            return message("200", CANCEL_PENDING);
        }
        boolean free = System.currentTimeMillis() - invoice.path("invoiceDate").asLong() <= CANCEL_FREE_MILLIS
                || invoice.path("total").asDouble() < CANCEL_FREE_TOTAL;
        invoice.put("active", free ? 0 : 2);
        return message("200", free ? CANCELLED : CANCEL_PENDING);
    }

    private static ObjectNode message(String errorCode, String message) {
        ObjectNode node = ReplacementServer.ok("message", message);
        node.put("errorCode", errorCode);
        return node;
    }

    /** The balance: available and used from the enterprise row, active and cancelled counted from its invoices
     *  (complements aside), the subscription while _subscriptionEnd is ahead. */
    private static Object accountInfo(Store store, Request req) {
        int enterpriseId = enterpriseId(req);
        ObjectNode enterprise = enterprise(store, enterpriseId, req);
        int active = 0;
        int cancelled = 0;
        for (ObjectNode row : ofEnterprise(store, enterpriseId)) {
            if (row.path("active").asInt() == 0) {
                cancelled++;
            } else {
                active++;
            }
        }
        ObjectNode response = ReplacementServer.JSON.createObjectNode();
        ObjectNode info = response.putObject("invoicesInfo");
        info.put("available", enterprise.path("_available").asInt(0));
        info.put("active", active);
        info.put("cancelled", cancelled);
        info.put("used", enterprise.path("_used").asInt(0));
        if (subscribed(enterprise)) {
            response.putObject("subscription").put("endDate", enterprise.get("_subscriptionEnd").asLong());
        } else {
            response.putNull("subscription");
        }
        return response;
    }

    /** The complements of a PPD invoice of the caller's: complementStatus 1 active (with 2), 0 cancelled; newest first. */
    private static Object complements(Store store, Request req) {
        ObjectNode parent = invoice(store, req, req.intParam("invoiceId"));
        Integer status = req.intParam("complementStatus");
        ArrayNode rows = ReplacementServer.JSON.createArrayNode();
        for (ObjectNode complement : complementsOf(store, parent.get("invoiceId").asInt())) {
            if (statusMatches(complement, status)) {
                rows.add(complement);
            }
        }
        return rows;
    }

    /** Sets numberOfComplements and complementsTotal (the count and the paid sum of the active complements). */
    private static ObjectNode withComplements(Store store, ObjectNode invoice) {
        int count = 0;
        double paid = 0;
        for (ObjectNode complement : complementsOf(store, invoice.get("invoiceId").asInt())) {
            if (complement.path("active").asInt() != 0) {
                count++;
                paid += complement.path("total").asDouble();
            }
        }
        invoice.put("numberOfComplements", count);
        invoice.put("complementsTotal", round(paid));
        return invoice;
    }

    /** The complement invoices linked to the invoice, newest first. */
    private static List<ObjectNode> complementsOf(Store store, int invoiceId) {
        List<ObjectNode> complements = new ArrayList<>();
        for (ObjectNode link : store.table("complements")) {
            if (link.path("invoiceId").asInt() == invoiceId) {
                complements.add(store.find("invoices", "invoiceId", link.path("complementId").asInt()));
            }
        }
        complements.sort(NEWEST_FIRST);
        return complements;
    }

    /** The enterprise's invoices that are not complements, newest first. */
    private static List<ObjectNode> ofEnterprise(Store store, int enterpriseId) {
        List<Integer> complementIds = new ArrayList<>();
        for (ObjectNode link : store.table("complements")) {
            complementIds.add(link.path("complementId").asInt());
        }
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : store.table("invoices")) {
            if (row.path("enterpriseId").asInt() == enterpriseId && !complementIds.contains(row.path("invoiceId").asInt())) {
                rows.add(row);
            }
        }
        rows.sort(NEWEST_FIRST);
        return rows;
    }

    private static final Comparator<ObjectNode> NEWEST_FIRST = Comparator
            .comparingLong((ObjectNode row) -> row.path("invoiceDate").asLong())
            .thenComparingInt(row -> row.path("invoiceId").asInt()).reversed();

    /** The latest invoice to each receiver RFC of the enterprise. */
    private static Map<String, ObjectNode> latestByRfc(Store store, int enterpriseId) {
        Map<String, ObjectNode> latest = new LinkedHashMap<>();
        for (ObjectNode row : ofEnterprise(store, enterpriseId)) {
            latest.putIfAbsent(row.path("profileRfc").asText().toUpperCase(), row);
        }
        return latest;
    }

    /** A Profile from an invoice's receiver snapshot. */
    private static ObjectNode profile(ObjectNode row) {
        ObjectNode profile = ReplacementServer.JSON.createObjectNode();
        profile.set("profileId", row.get("profileId"));
        profile.set("name", row.get("profileName"));
        profile.set("rfc", row.get("profileRfc"));
        profile.set("email", row.get("profileEmail"));
        profile.set("phone", row.get("profilePhone"));
        profile.set("numIn", row.get("profileNumIn"));
        profile.set("numOut", row.get("profileNumOut"));
        profile.set("street", row.get("profileStreet"));
        profile.set("neighborhood", row.get("profileNeighborhood"));
        profile.set("municipality", row.get("profileMunicipality"));
        profile.set("state", row.get("profileState"));
        profile.set("country", row.get("profileCountry"));
        return profile;
    }

    private static void mail(Store store, String to, JsonNode invoice) {
        String folio = (invoice.path("serialName").isTextual() ? invoice.get("serialName").asText() : "") + invoice.get("invoiceNumber").asInt();
        ObjectNode mail = ReplacementServer.JSON.createObjectNode();
        mail.put("to", to);
        mail.put("subject", "Factura " + folio + " de " + invoice.path("enterpriseName").asText(""));
        mail.put("body", "PDF y XML de la factura " + folio + " (UUID " + invoice.path("_uuid").asText() + ")");
        mail.put("invoiceId", invoice.get("invoiceId").asInt());
        store.mails.add(mail);
    }

    /** The caller's enterprise id; 403 when another enterpriseId is sent. */
    private static int enterpriseId(Request req) {
        Integer sent = req.intParam("enterpriseId");
        if (sent != null && sent != req.enterpriseId()) {
            throw new Status(403);
        }
        return req.enterpriseId();
    }

    private static ObjectNode enterprise(Store store, int enterpriseId, Request req) {
        ObjectNode enterprise = store.find("enterprises", "enterpriseId", enterpriseId);
        return enterprise != null ? enterprise : (ObjectNode) req.user.get("enterprise");
    }

    /** Type, regimen and neighborhood set, and regimen and neighborhood not the "not filled in" placeholders. */
    private static boolean complete(JsonNode enterprise) {
        return !empty(text(enterprise, "type"))
                && enterprise.path("regimenSAT").path("regimenId").asInt(AccountEndpoints.REGIMEN_PLACEHOLDER) != AccountEndpoints.REGIMEN_PLACEHOLDER
                && enterprise.path("neighborhood").path("neighborId").asInt(AccountEndpoints.NEIGHBORHOOD_PLACEHOLDER)
                        != AccountEndpoints.NEIGHBORHOOD_PLACEHOLDER;
    }

    private static boolean subscribed(JsonNode enterprise) {
        return enterprise.path("_subscriptionEnd").asLong(0) > System.currentTimeMillis();
    }

    static boolean validEmail(String email) {
        return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** The entry with this code of a catalog data file (its code and description). */
    private static ObjectNode catalog(Store store, String name, String code) {
        for (JsonNode entry : store.data(name)) {
            if (code.equals(entry.path("code").asText())) {
                return pick(entry, "code", "description");
            }
        }
        return ReplacementServer.JSON.createObjectNode().put("code", code);
    }

    /** A new object with just these fields of node; null when node is not an object. */
    private static ObjectNode pick(JsonNode node, String... fields) {
        if (!node.isObject()) {
            return null;
        }
        ObjectNode picked = ReplacementServer.JSON.createObjectNode();
        for (String field : fields) {
            if (node.hasNonNull(field)) {
                picked.set(field, node.get(field));
            }
        }
        return picked;
    }

    /** The address of the receiver or issuer, copied as prefix + Street, Neighborhood, Municipality, State, Country. */
    private static void copyAddress(ObjectNode invoice, String prefix, JsonNode from) {
        invoice.set(prefix + "Street", pick(from.path("street"), "name"));
        invoice.set(prefix + "Neighborhood", pick(from.path("neighborhood"), "neighborId", "name", "zipCode"));
        invoice.set(prefix + "Municipality", pick(from.path("municipality"), "name"));
        invoice.set(prefix + "State", pick(from.path("state"), "name"));
        invoice.set(prefix + "Country", pick(from.path("country"), "name"));
    }

    /** The first node that holds a value (missing and null skipped). */
    private static JsonNode first(JsonNode... nodes) {
        for (JsonNode node : nodes) {
            if (!node.isMissingNode() && !node.isNull()) {
                return node;
            }
        }
        return ReplacementServer.JSON.nullNode();
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.path(field);
        return value.isValueNode() && !value.isNull() ? value.asText() : null;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static int intOr(JsonNode node, int otherwise) {
        return node.isValueNode() && !node.isNull() ? node.asInt(otherwise) : otherwise;
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
