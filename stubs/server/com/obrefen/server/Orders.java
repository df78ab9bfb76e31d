// Stands in for the shop's backend (not part of the app): carts, shipping, orders made from carts,
// order status, return and change requests, and the order lines each store received.
package com.obrefen.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Orders {

    private static final List<String> STATUSES = Arrays.asList("inprogess", "shipping", "complete", "return",
            "reject");

    private Orders() {
    }

    static Object handle(ShopServer.Req r) throws Exception {
        switch (r.name) {
            case "addCart": return addCart(r);
            case "getCart": return cart(r.seg(1));
            case "getCartNumber": return Json.obj("count_number", Data.carts.where("user_id", r.seg(1)).size());
            case "removeCart": return removeCart(r.p("id"));
            case "getShippingPrice": return shippingPrice(r.seg(1));
            case "addOrder": return addOrder(r);
            case "Purchases": return orders(Data.orders.where("user_id", r.seg(1)));
            case "OrderAdmin": return orders(Data.orders);
            case "getOrder": return order(r.seg(1));
            case "saveOrderStatus": return saveStatus(r.p("order_id"), r.p("status"));
            case "addReturn": return addFeedback(r, "return");
            case "addChange": return addFeedback(r, "change");
            case "getOrderReturn": return feedback("return");
            case "getOrderChange": return feedback("change");
            case "getProductsStore": return storeLines(r.seg(1));
            default: return null;
        }
    }

    // ---- cart ----

    private static JSONObject addCart(ShopServer.Req r) throws JSONException {
        String userId = r.p("user_id");
        String productId = r.p("product_id");
        String q = r.p("qty").trim();
        int qty = q.isEmpty() ? 1 : q.matches("\\d{1,6}") ? Integer.parseInt(q) : 0;
        if (Data.users.get(userId) == null || Data.products.get(productId) == null || qty < 1) {
            return Json.status("false");
        }
        String value = r.p("option_value").isEmpty() ? "0" : r.p("option_value");
        for (JSONObject line : Data.carts.where("user_id", userId)) {
            if (line.getString("product_id").equals(productId) && line.getString("option_value").equals(value)) {
                line.put("qty", line.getInt("qty") + qty);
                return Json.status("true");
            }
        }
        Data.carts.insert(Json.obj("user_id", userId, "product_id", productId, "qty", qty, "option_value", value,
                "option_id", r.p("option_id").isEmpty() ? "0" : r.p("option_id")));
        return Json.status("true");
    }

    private static int price(JSONObject cartLine) throws JSONException {
        return Data.products.get(cartLine.getString("product_id")).getInt("price");
    }

    private static JSONObject cart(String userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject line : Data.carts.where("user_id", userId)) {
            JSONObject p = Data.products.get(line.getString("product_id"));
            String size = Catalogue.optionLabel(line.getString("option_value"));
            out.put(Json.obj("id", line.getString("id"), "product_id", p.getString("id"), "qty", line.getInt("qty"),
                    "price", p.getInt("price"), "image", Catalogue.firstImage(p.getString("id")),
                    "product_name", p.getString("name"), "size", size == null ? "0" : size));
        }
        return Json.obj("data", out);
    }

    private static JSONObject removeCart(String id) throws JSONException {
        JSONObject line = Data.carts.get(id);
        if (line == null) return Json.status("false");
        Data.carts.remove(line);
        return Json.status("true");
    }

    private static int cartTotal(String userId) throws JSONException {
        int total = 0;
        for (JSONObject line : Data.carts.where("user_id", userId)) total += line.getInt("qty") * price(line);
        return total;
    }

    /** The cart's sum, the seed's fee and the cities of the user's country (all cities if none). */
    private static JSONObject shippingPrice(String userId) throws JSONException {
        int total = cartTotal(userId);
        JSONObject user = Data.users.get(userId);
        List<JSONObject> cities = Data.cities.where("country_id", user == null ? "" : user.getString("country_id"));
        if (cities.isEmpty()) cities = Data.cities;
        JSONArray out = new JSONArray();
        for (JSONObject c : cities) out.put(Json.pick(c, "id", "name_ar", "name_iw", "name_en"));
        return Json.obj("shipping", Data.shipping, "total_all", total + Data.shipping, "total", total,
                "cities", out);
    }

    // ---- orders ----

    private static JSONObject addOrder(ShopServer.Req r) throws JSONException {
        String userId = r.p("user_id");
        List<JSONObject> lines = Data.carts.where("user_id", userId);
        if (Data.users.get(userId) == null || lines.isEmpty()) return Json.status("false");
        JSONObject order = Data.orders.insert(Json.obj("user_id", userId, "date", Data.now(),
                "total", cartTotal(userId), "shipping", Data.shipping, "status", "inprogess", "note", r.p("note"),
                "address", r.p("address"), "city_id", r.p("city_id"), "phone", r.p("phone"),
                "email", r.p("email"), "lat", r.p("lat"), "lang", r.p("lang")));
        String orderId = order.getString("id");
        Set<String> storeIds = new LinkedHashSet<String>();
        for (JSONObject line : lines) {
            JSONObject p = Data.products.get(line.getString("product_id"));
            String label = Catalogue.optionLabel(line.getString("option_value"));
            Data.orderLines.insert(Json.obj("order_id", orderId, "product_id", p.getString("id"),
                    "name", p.getString("name"), "price", p.getInt("price"), "qty", line.getInt("qty"),
                    "image", Catalogue.firstImage(p.getString("id")), "size", label == null ? "0" : label,
                    "option_value", label == null ? "null" : label, "store_id", p.getString("store_id")));
            storeIds.add(p.getString("store_id"));
        }
        Data.carts.removeAll(lines);
        for (String storeId : storeIds) {
            JSONObject store = Data.stores.get(storeId);
            if (store != null) {
                People.notify(store.getString("user_id"), "order", orderId, userId,
                        "طلبية جديدة رقم " + orderId + " على منتجات متجرك");
            }
        }
        return Json.status("done_order");
    }

    /** Order summaries, newest first. */
    private static JSONArray orders(List<JSONObject> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            out.put(Json.pick(list.get(i), "id", "date", "total", "status", "shipping", "note", "address", "city_id",
                    "phone", "email"));
        }
        return out;
    }

    private static JSONObject order(String id) throws JSONException {
        JSONObject o = Data.orders.get(id);
        if (o == null) return Json.status("false");
        JSONObject buyer = Data.users.get(o.getString("user_id"));
        JSONArray details = new JSONArray();
        for (JSONObject line : Data.orderLines.where("order_id", id)) {
            details.put(Json.pick(line, "id", "product_id", "qty", "price", "image", "name", "size"));
        }
        return Json.obj("user", Json.obj("full_name", buyer == null ? "" : buyer.getString("full_name"),
                        "phone", o.getString("phone"), "email", o.getString("email")),
                "order", Json.pick(o, "id", "date", "total", "shipping", "status"),
                "order_details", details);
    }

    private static JSONObject saveStatus(String orderId, String status) throws JSONException {
        JSONObject o = Data.orders.get(orderId);
        if (o == null || !STATUSES.contains(status)) return Json.status("false");
        o.put("status", status);
        return Json.status("save");
    }

    /** The lines ordered from one store's products, newest first. */
    private static JSONArray storeLines(String storeId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject line : Data.orderLines.newest()) {
            if (!line.getString("store_id").equals(storeId)) continue;
            out.put(Json.obj("id", line.getString("id"), "product_name", line.getString("name"),
                    "qty", line.getInt("qty"), "option_value", line.getString("option_value"),
                    "sum", line.getInt("qty") * line.getInt("price")));
        }
        return out;
    }

    // ---- return and change requests ----

    private static JSONObject addFeedback(ShopServer.Req r, String type) throws JSONException {
        if (Data.users.get(r.p("user_id")) == null) return Json.status("false");
        String now = Data.now();
        Data.feedback.insert(Json.obj("type", type, "products_name", r.p("products_name"), "note", r.p("note"),
                "phone", r.p("phone"), "email", r.p("email"), "user_id", r.p("user_id"), "order_id", r.p("order_id"),
                "created_at", now, "updated_at", now));
        return Json.status("true");
    }

    private static JSONArray feedback(String type) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> rows = new ArrayList<JSONObject>(Data.feedback.where("type", type));
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject f = rows.get(i);
            JSONObject o = Json.pick(f, "id", "products_name", "note", "phone", "email", "user_id", "type",
                    "created_at", "updated_at");
            JSONObject user = Data.users.get(f.getString("user_id"));
            out.put(o.put("full_name", user == null ? "" : user.getString("full_name"))
                    .put("order_id", f.getString("order_id")));
        }
        return out;
    }
}
