// Stand-in for the workshop API and the manager API, which can't be had here: two MockWebServers on
// 127.0.0.1 that answer the calls the app makes from in-memory state seeded from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves both fake APIs from one JSON tree read from the seed file: each request is dispatched
 * under a lock on that tree, so requests on the two servers and calls to table() run one at a
 * time. Changes are made to the rows in memory and are not written back to the file. start() binds
 * each server to a free port, so the URL getters are meaningful once it has run. Workshop paths
 * other than sign-in, sign-up, country list and password recovery look up the user by the token
 * that /auth last stored on that user's row, and answer 401 when none matches.
 */
public class BackendStandIn {

    private final MockWebServer workshop = new MockWebServer();
    private final MockWebServer manager = new MockWebServer();
    private final JsonObject state;

    public BackendStandIn() throws IOException {
        String seed = new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()), StandardCharsets.UTF_8);
        state = new JsonParser().parse(seed).getAsJsonObject();
    }

    public BackendStandIn start() throws IOException {
        workshop.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (state) {
                    HttpUrl url = request.getRequestUrl();
                    String body = request.getBody().readUtf8();
                    // Form fields (passwords) are read as the query's are.
                    if (String.valueOf(request.getHeader("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
                        url = url.newBuilder().encodedQuery(url.encodedQuery() == null ? body : url.encodedQuery() + "&" + body).build();
                        body = "";
                    }
                    return workshop(url, body);
                }
            }
        });
        manager.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (state) {
                    return manager(request.getRequestUrl());
                }
            }
        });
        workshop.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        manager.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public String getWorkshopUrl() {
        return workshop.url("/").toString();
    }

    public String getManagerUrl() {
        return manager.url("/").toString();
    }

    public void shutdown() throws IOException {
        workshop.shutdown();
        manager.shutdown();
    }

    /** One table of the in-memory state (users, clients, credits, subscriptions, android_errors ...). */
    public JsonArray table(String name) {
        synchronized (state) {
            return state.getAsJsonArray(name);
        }
    }

    private MockResponse manager(HttpUrl url) {
        switch (url.encodedPath()) {
            case "/api_manager/add_subscribe":
                for (String field : new String[]{"email", "code", "phone", "name"}) {
                    if (isEmpty(url.queryParameter(field))) return json(0);
                }
                if (find("subscriptions", "email", url.queryParameter("email")) != null) return json(0);
                return json(add("subscriptions", query(url, "email", "code", "phone", "name", "from_app_id")) > 0 ? 1 : 0);
            case "/api_manager/add_android_error":
                add("android_errors", query(url, "api_id", "name", "api_url", "request", "catch_name", "error", "class", "method"));
                return json(1);
            case "/api_manager/get_api_path":
                // A licence is never granted by this stand-in.
                return new MockResponse().setResponseCode(403);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse workshop(HttpUrl url, String body) {
        String path = url.encodedPath();
        switch (path) {
            case "/auth": {
                JsonObject user = find("users", "email", url.queryParameter("email"));
                if (user == null || !user.get("password").getAsString().equals(url.queryParameter("password")))
                    return new MockResponse().setResponseCode(401);
                user.addProperty("token", UUID.randomUUID().toString());
                JsonObject answer = user.deepCopy();
                answer.remove("password");
                return json(answer);
            }
            case "/user/add_user":
                if (find("users", "email", url.queryParameter("email")) != null) return json(0);
                return json(add("users", query(url, "name", "email", "password", "country")));
            case "/country/get_country":
                return json(state.get("countries"));
            case "/user/recover_password":
                return json(find("users", "email", url.queryParameter("email")) == null ? 0 : 1);
            case "/user/update_password_by_email": {
                JsonObject user = find("users", "email", url.queryParameter("email"));
                if (user == null) return json(0);
                user.addProperty("password", url.queryParameter("password"));
                return json(1);
            }
        }
        JsonObject user = find("users", "token", url.queryParameter("token"));
        if (user == null) return new MockResponse().setResponseCode(401);
        int companyId = user.get("company_id").getAsInt();
        JsonObject item = isEmpty(body) ? null : new JsonParser().parse(body).getAsJsonObject();
        switch (path) {
            case "/user/update_user_password": {
                if (user.get("id").getAsInt() != intQuery(url, "user_id")) return json(0);
                user.addProperty("password", url.queryParameter("password"));
                return json(1);
            }
            case "/company/get_company_by_id":
                return json(find("companies", "id", url.queryParameter("company_id")));
            case "/company/update_company":
                return json(replace("companies", item) ? 1 : 0);
            case "/setting/get_setting":
                return json(find("settings", "company_id", String.valueOf(companyId)));
            case "/setting/update_setting": {
                item.addProperty("company_id", companyId);
                return json(replace("settings", "company_id", item) ? 1 : 0);
            }
            case "/setting/get_orden_template_pdf": {
                JsonObject setting = find("settings", "company_id", String.valueOf(companyId));
                JsonArray list = new JsonArray();
                for (JsonObject template : filter("orden_templates", "orden_template_type", url.queryParameter("type"))) {
                    String selected = template.get("orden_template_type").getAsInt() == 1 ? "order_template_id" : "review_template_id";
                    template.addProperty("is_select", template.get("id").getAsInt() == setting.get(selected).getAsInt() ? 1 : 0);
                    list.add(template);
                }
                return json(list);
            }
            case "/terms/get_terms_and_conditions":
                for (JsonObject terms : filter("terms", "company_id", String.valueOf(companyId))) {
                    if (terms.get("type_conditions_id").getAsString().equals(url.queryParameter("type_conditions_id")))
                        return json(terms);
                }
                return json(new JsonObject());
            case "/terms/add_or_update_terms_and_conditions":
                if (!replace("terms", item)) add("terms", item);
                return json(1);
            case "/printer/get_printer_type":
                return json(state.get("printer_types"));
            case "/printer/get_printer_size":
                return json(state.get("printer_sizes"));
            case "/printer/get_printer_brand":
                return json(state.get("printer_brands"));
            case "/printer/add_or_update_printer":
                if (isEmpty(string(item, "name")) || item.get("printer_type_id").getAsInt() == 0) return json(0);
                if (replace("printers", item)) return json(1);
                // A printer id the server does not hold is not found.
                if (!string(item, "id").equals("0")) return json(0);
                add("printers", item);
                return json(1);
            case "/review/get_review_package":
                return json(list(filter("review_packages", "company_id", url.queryParameter("company_id"))));
            case "/review/add_review_package":
                add("review_packages", item);
                return json(item);
            case "/review/delete_review_package":
                return json(remove("review_packages", item) ? 1 : 0);
            case "/review/update_review_package":
                return json(replace("review_packages", item) ? 1 : 0);
            case "/client/get_client_by_company":
                return json(list(filter("clients", "company_id", url.queryParameter("company_id"))));
            case "/client/update_client":
                item.addProperty("company_id", companyId);
                return json(replace("clients", item) ? 1 : 0);
            case "/order/get_order_state": {
                JsonObject order = find("orders", "id", url.queryParameter("order_id"));
                return json(order == null ? 0 : order.get("state").getAsInt());
            }
            case "/order/add_client_to_order": {
                JsonObject order = find("orders", "id", url.queryParameter("order_id"));
                JsonObject vehicle = find("vehicles", "vehicle_id", url.queryParameter("vehicle_id"));
                if (order == null || vehicle == null || vehicle.get("client_id").getAsInt() != intQuery(url, "client_id"))
                    return json(0);
                order.addProperty("client_id", intQuery(url, "client_id"));
                return json(1);
            }
            case "/invoice/do_invoice": {
                JsonObject order = find("orders", "id", string(item, "id"));
                if (order == null || order.get("state").getAsInt() == 2) return json(0);
                order.addProperty("state", 2);
                JsonObject invoice = new JsonObject();
                invoice.add("order", item);
                return json(add("invoices", invoice));
            }
            case "/invoice/do_invoice_pos": {
                JsonObject invoice = query(url, "payed_with_card", "payed_with_cash", "payed_with_transfer", "payed_with_check",
                        "amount_card", "amount_cash", "amount_transfer", "amount_check", "cash_id",
                        "reference_card_number", "reference_transfer_number", "reference_check_number");
                invoice.add("invoice", item);
                return json(add("invoices", invoice));
            }
            case "/invoice/do_invoice_thread_pos":
            case "/invoice/do_invoice_thread_order": {
                JsonObject invoice = find("invoices", "id", url.queryParameter("invoice_id"));
                if (invoice == null) return json(0);
                invoice.addProperty("electronic_bill_type", intQuery(url, "electronic_bill_type"));
                invoice.addProperty("is_with_feedback", url.queryParameter("is_with_feedback"));
                return json(1);
            }
            case "/invoice/get_economic_activity_code":
                return json(list(filter("economic_activity_codes", "company_id", url.queryParameter("company_id"))));
            case "/electronic_billing/get_exoneration_type":
                return json(list(filter("document_types", "country_id", url.queryParameter("country_id"))));
            case "/credit/add_sales_credit": {
                JsonObject credit = find("credits", "id", url.queryParameter("credit_id"));
                if (credit == null) return new MockResponse().setResponseCode(404);
                pay(credit, Double.parseDouble(url.queryParameter("payment")));
                return json(credit);
            }
            case "/credit/add_sales_credit_all": {
                double payment = 0;
                for (String amount : new String[]{"amount_card", "amount_cash", "amount_transfer", "amount_check"}) {
                    payment += Double.parseDouble(url.queryParameter(amount));
                }
                JsonArray credits = new JsonArray();
                for (JsonObject credit : filter("credits", "client_id", url.queryParameter("client_id"))) {
                    if (credit.get("company_id").getAsInt() != intQuery(url, "company_id")) continue;
                    payment = pay(credit, payment);
                    credits.add(credit);
                }
                return json(credits);
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** Lowers the credit's balance by what is paid, down to 0, and gives back what was left over. */
    private double pay(JsonObject credit, double payment) {
        double balance = credit.get("current_credit_balance").getAsDouble();
        double paid = Math.min(balance, payment);
        credit.addProperty("current_credit_balance", balance - paid);
        return payment - paid;
    }

    private JsonObject query(HttpUrl url, String... names) {
        JsonObject object = new JsonObject();
        for (String name : names) object.addProperty(name, url.queryParameter(name));
        return object;
    }

    private int intQuery(HttpUrl url, String name) {
        return Integer.parseInt(url.queryParameter(name));
    }

    private JsonObject find(String table, String field, String value) {
        for (JsonObject row : filter(table, field, value)) return row;
        return null;
    }

    private java.util.List<JsonObject> filter(String table, String field, String value) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement element : state.getAsJsonArray(table)) {
            JsonObject row = element.getAsJsonObject();
            if (value != null && value.equals(string(row, field))) rows.add(row);
        }
        return rows;
    }

    private JsonArray list(java.util.List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row);
        return array;
    }

    /** Adds the row with the next id of its table and gives back that id. */
    private int add(String table, JsonObject row) {
        JsonArray rows = state.getAsJsonArray(table);
        int id = 1;
        for (JsonElement element : rows) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt() + 1);
        }
        row.addProperty("id", id);
        rows.add(row);
        return id;
    }

    private boolean replace(String table, JsonObject row) {
        return replace(table, "id", row);
    }

    private boolean replace(String table, String key, JsonObject row) {
        JsonArray rows = state.getAsJsonArray(table);
        for (int i = 0; i < rows.size(); i++) {
            if (string(rows.get(i).getAsJsonObject(), key).equals(string(row, key))) {
                rows.set(i, row);
                return true;
            }
        }
        return false;
    }

    private boolean remove(String table, JsonObject row) {
        JsonObject stored = find(table, "id", string(row, "id"));
        return stored != null && state.getAsJsonArray(table).remove(stored);
    }

    private static String string(JsonObject row, String field) {
        JsonElement value = row == null ? null : row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(body instanceof JsonElement ? body.toString() : new Gson().toJson(body));
    }
}
