/*
 * Stand-in for the company's DataTrack server (https://<instance>.portal.example/), which cannot
 * be had here. It serves only what the app calls, over HTTPS on 127.0.0.1:443, with the key pair
 * that the build makes for *.portal.example (the JVM's trust store). Its data is read from
 * stubs/portal-data.json at start; changes (tokens, stock, shipped orders) live in memory.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer {

    private static PortalServer running;

    private final JSONObject data;
    private final Set<String> tokens = new HashSet<>();

    /** An answer other than 200: its status code. */
    private static class Status extends Exception {
        final int code;

        Status(int code) {
            super("Status " + code);
            this.code = code;
        }
    }

    private PortalServer(JSONObject data) {
        this.data = data;
    }

    /** Starts the server once for this JVM; later calls find it running. */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        PortalServer portal = new PortalServer(new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs", "portal-data.json")), StandardCharsets.UTF_8)));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", portal::handle);
            server.start();
        } catch (BindException alreadyServed) {
            // another class loader of this JVM started it already
        }
        running = portal;
    }

    private synchronized void handle(HttpExchange exchange) {
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            JSONObject request = "GET".equals(method) ? null : new JSONObject(new String(
                    exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("/api/auth/login/") && "POST".equals(method)) {
                body = login(request).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                    throw new Status(401);
                }
                if (path.startsWith("/api/app_warehouse/order_docs/")) {
                    type = "application/pdf";
                    body = orderPdf(order(lastPart(path)));
                } else {
                    body = route(method, path, exchange.getRequestURI().getQuery(), request)
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Status e) {
            status = e.code;
            body = ("{\"detail\": \"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            body = "{\"detail\": \"Bad request\"}".getBytes(StandardCharsets.UTF_8);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private String route(String method, String path, String query, JSONObject request) throws Exception {
        String get = "GET".equals(method) ? path : "";
        if (get.equals("/api/app_warehouse/info/")) {
            return data.getJSONObject("company").toString();
        } else if (get.startsWith("/api/app_warehouse/get_product/")) {
            return productJson(productByBarcode(lastPart(path))).toString();
        } else if (get.startsWith("/api/app_warehouse/get_shelf/")) {
            return shelf(lastPart(path)).toString();
        } else if (get.startsWith("/api/app_warehouse/get_order/")) {
            return orderJson(order(lastPart(path))).toString();
        } else if (get.equals("/api/app_warehouse/orders_to_load/")) {
            return orders(false, query).toString();
        } else if (get.equals("/api/app_warehouse/orders_to_pickup/")) {
            return orders(true, query).toString();
        } else if (path.equals("/api/manage/warehouse/load/") && "POST".equals(method)) {
            return load(request).toString();
        } else if (path.equals("/api/manage/warehouse/move/") && "POST".equals(method)) {
            return move(request).toString();
        } else if (path.startsWith("/api/app_warehouse/ship_order/") && "PUT".equals(method)) {
            return ship(order(lastPart(path)), request).toString();
        }
        throw new Status(404);
    }

    private JSONObject login(JSONObject request) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(request.optString("username"))
                    && user.getString("password").equals(request.optString("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return new JSONObject().put("username", user.getString("username")).put("token", token)
                        .put("picture", user.opt("picture")).put("is_superuser", user.getBoolean("is_superuser"));
            }
        }
        throw new Status(401);
    }

    private static String lastPart(String path) {
        String[] parts = path.split("/");
        return parts[parts.length - 1];
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.getJSONObject(i).get(key)).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        throw new Status(404);
    }

    private JSONObject productByBarcode(String barcode) throws Exception {
        return find(data.getJSONArray("products"), "barcode", barcode);
    }

    private JSONObject product(int id) throws Exception {
        return find(data.getJSONArray("products"), "id", Integer.toString(id));
    }

    private JSONObject shelf(String code) throws Exception {
        return find(data.getJSONArray("shelves"), "code", code);
    }

    private JSONObject order(String id) throws Exception {
        return find(data.getJSONArray("orders"), "id", id);
    }

    private JSONObject productJson(JSONObject product) throws Exception {
        JSONArray skus = new JSONArray();
        JSONArray skuList = product.getJSONArray("skus");
        for (int i = 0; i < skuList.length(); i++) {
            skus.put(new JSONObject().put("sku", skuList.getString(i)));
        }
        JSONArray shelves = new JSONArray();
        JSONObject stock = product.getJSONObject("stock");
        for (String code : sortedKeys(stock)) {
            if (stock.getInt(code) > 0) {
                shelves.put(new JSONObject().put("name", code).put("value", stock.getInt(code)));
            }
        }
        JSONObject json = new JSONObject().put("id", product.getInt("id")).put("barcode", product.getString("barcode"))
                .put("sku", product.getString("sku")).put("skus", skus).put("description", product.getString("description"))
                .put("brand", product.getString("brand")).put("model", product.getString("model"))
                .put("kit", product.getBoolean("kit")).put("on_shelfs", shelves)
                .put("pictures", product.isNull("picture") ? JSONObject.NULL : new JSONObject().put("picture", product.getString("picture")));
        if (product.has("components")) {
            JSONArray lines = new JSONArray();
            JSONArray components = product.getJSONArray("components");
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                lines.put(new JSONObject().put("id", component.getInt("id")).put("quantity", component.getInt("quantity"))
                        .put("product", productJson(product(component.getInt("product")))));
            }
            json.put("lines", lines);
        }
        return json;
    }

    private static List<String> sortedKeys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        keys.sort(null);
        return keys;
    }

    private JSONObject orderJson(JSONObject order) throws Exception {
        JSONArray lines = new JSONArray();
        JSONArray orderLines = order.getJSONArray("lines");
        for (int i = 0; i < orderLines.length(); i++) {
            JSONObject line = orderLines.getJSONObject(i);
            lines.put(new JSONObject().put("id", line.getInt("id")).put("quantity", line.getInt("quantity"))
                    .put("unit_price", line.getDouble("unit_price")).put("product", productJson(product(line.getInt("product")))));
        }
        return new JSONObject().put("id", order.getInt("id")).put("creation_date", order.getString("creation_date"))
                .put("payment_date", order.getString("payment_date")).put("loc_tracking_number", order.getString("loc_tracking_number"))
                .put("platform", order.getJSONObject("platform")).put("lines", lines);
    }

    private JSONArray orders(boolean shipped, String query) throws Exception {
        String ordering = query != null && query.startsWith("ordering=") ? query.substring("ordering=".length()) : "id";
        boolean descending = ordering.startsWith("-");
        String field = ordering.replaceFirst("^-", "");
        List<String[]> selected = new ArrayList<>();
        JSONArray all = data.getJSONArray("orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject order = all.getJSONObject(i);
            if (order.getBoolean("shipped") != shipped) {
                continue;
            }
            String key;
            switch (field) {
                case "id": key = String.format("%010d", order.getInt("id")); break;
                case "platform__name": key = order.getJSONObject("platform").getString("name"); break;
                case "creation_date": case "loc_tracking_number": key = order.getString(field); break;
                default: throw new Status(400);
            }
            selected.add(new String[]{key, Integer.toString(order.getInt("id"))});
        }
        Comparator<String[]> byKey = Comparator.comparing(entry -> entry[0]);
        selected.sort(descending ? byKey.reversed() : byKey);
        JSONArray result = new JSONArray();
        for (String[] entry : selected) {
            result.put(orderJson(order(entry[1])));
        }
        return result;
    }

    private static void addStock(JSONObject product, String shelf, int quantity) throws Exception {
        JSONObject stock = product.getJSONObject("stock");
        stock.put(shelf, stock.optInt(shelf) + quantity);
    }

    private JSONObject load(JSONObject request) throws Exception {
        JSONObject product = product(request.getInt("product"));
        String shelf = shelf(request.getString("shelf")).getString("code");
        if (request.getInt("quantity") < 1) {
            throw new Status(400);
        }
        addStock(product, shelf, request.getInt("quantity"));
        return request;
    }

    private JSONObject move(JSONObject request) throws Exception {
        JSONObject product = product(request.getInt("product"));
        String source = shelf(request.getString("source_shelf")).getString("code");
        String destination = shelf(request.getString("dest_shelf")).getString("code");
        int quantity = request.getInt("quantity");
        if (quantity < 1 || product.getJSONObject("stock").optInt(source) < quantity) {
            throw new Status(400);
        }
        addStock(product, source, -quantity);
        addStock(product, destination, quantity);
        return request;
    }

    private JSONObject ship(JSONObject order, JSONObject request) throws Exception {
        JSONArray items = request.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject stock = product(item.getInt("product_id")).getJSONObject("stock");
            if (item.getInt("quantity_pick") < 0 || stock.optInt(item.getString("shelf_code")) < item.getInt("quantity_pick")) {
                throw new Status(400);
            }
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            addStock(product(item.getInt("product_id")), item.getString("shelf_code"), -item.getInt("quantity_pick"));
        }
        order.put("shipped", true);
        return request;
    }

    /** A one-page PDF that lists the order: its id, tracking number and lines. */
    private byte[] orderPdf(JSONObject order) throws Exception {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        text.append(" (Ordine ").append(order.getInt("id")).append(" - Tracking ")
                .append(order.getString("loc_tracking_number")).append(") Tj");
        JSONArray lines = order.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String description = product(line.getInt("product")).getString("description").replaceAll("[()\\\\]", "");
            text.append(" T* (").append(line.getInt("quantity")).append(" x ").append(description).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefStart = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xrefStart).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
