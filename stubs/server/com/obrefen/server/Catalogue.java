// Stands in for the shop's backend (not part of the app): categories, products (pending until the
// admin approves them), options, search and favourites.
package com.obrefen.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Catalogue {

    private static final int PAGE = 6;

    private Catalogue() {
    }

    static Object handle(ShopServer.Req r) throws Exception {
        switch (r.name) {
            case "getCategories": return categories("0");
            case "getCategoriesAdmin": return categoriesAdmin();
            case "addCategory": return addCategory(r);
            case "edit_category": return editCategory(r);
            case "delete_category": return deleteCategory(r.p("id"));
            case "getCategoryProducts": return categoryProducts();
            case "getProductsCategory": return data(inCategory(r.seg(1)));
            case "lastProducts": return data(page(approved(), 0, 10));
            case "MoreProducts": return more(r.seg(1), r.seg(2));
            case "ProductSearch": return search(r.rest());
            case "getOptions": return getOptions();
            case "getProductDetails": return details(r.seg(1), r.seg(2));
            case "getProduct": return getProduct(r.seg(1));
            case "addProduct": return addProduct(r);
            case "EditProduct": return editProduct(r);
            case "getImagesProduct": return Json.obj("images", images(r.seg(1)));
            case "EditImagesProduct": return editImages(r);
            case "getProductsPending": return pending();
            case "approveProduct": return approve(r.p("id"));
            case "removeProduct": return remove(r.p("id"));
            case "addFavorite": return addFavorite(r.p("user_id"), r.p("product_id"));
            case "removeFavorite": return removeFavorite(r.p("user_id"), r.p("product_id"));
            case "getFavorite": return favorites(r.seg(1));
            default: return null;
        }
    }

    // ---- categories ----

    /** The categories under a parent ("0" = top level), each with its sub_category tree. */
    private static JSONArray categories(String top) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : Data.categories.where("top", top)) {
            JSONObject o = Json.pick(c, "id", "name", "name_ar", "name_hw", "image", "status", "created_at",
                    "updated_at", "feature", "top", "is_top");
            o.put("sub_category", categories(c.getString("id")));
            out.put(o);
        }
        return out;
    }

    private static JSONArray categoriesAdmin() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : Data.categories) {
            JSONObject parent = Data.categories.get(c.getString("top"));
            out.put(Json.obj("id", c.getString("id"), "name", c.getString("name"), "name_ar", c.getString("name_ar"),
                    "name_hw", c.getString("name_hw"),
                    "top_ar", parent == null ? "" : parent.getString("name_ar"),
                    "top_en", parent == null ? "" : parent.getString("name"),
                    "top_hw", parent == null ? "" : parent.getString("name_hw"),
                    "image", c.getString("image"), "top", c.getString("top")));
        }
        return out;
    }

    /** The id and the ids of all its sub-categories. */
    private static List<String> withSubs(String id) {
        List<String> out = new ArrayList<String>();
        out.add(id);
        for (JSONObject c : Data.categories.where("top", id)) out.addAll(withSubs(c.optString("id")));
        return out;
    }

    private static String parent(String topId) {
        return Data.categories.get(topId) == null ? "0" : topId;
    }

    private static JSONObject addCategory(ShopServer.Req r) throws Exception {
        if (r.p("name_ar").isEmpty() || r.p("name_en").isEmpty() || r.p("name_hw").isEmpty()) {
            return Json.status("false");
        }
        String image = r.file("image");
        Data.newCategory(r.p("name_ar"), r.p("name_en"), r.p("name_hw"), parent(r.p("top_id")),
                image == null ? Data.placeholder : image);
        return Json.status("true");
    }

    private static JSONObject editCategory(ShopServer.Req r) throws Exception {
        JSONObject c = Data.categories.get(r.p("category_id"));
        String top = parent(r.p("top_id"));
        if (c == null || withSubs(c.getString("id")).contains(top)) return Json.status("false");
        if (!r.p("name_ar").isEmpty()) c.put("name_ar", r.p("name_ar"));
        if (!r.p("name_en").isEmpty()) c.put("name", r.p("name_en"));
        if (!r.p("name_hw").isEmpty()) c.put("name_hw", r.p("name_hw"));
        c.put("top", top).put("is_top", top.equals("0") ? "1" : "0").put("updated_at", Data.now());
        String image = r.file("image");
        if (image != null) c.put("image", image);
        return Json.status("true");
    }

    private static JSONObject deleteCategory(String id) throws JSONException {
        if (Data.categories.get(id) == null) return Json.status("false");
        for (String gone : withSubs(id)) Data.categories.remove(Data.categories.get(gone));
        return Json.status("true");
    }

    // ---- products ----

    /** Approved products, newest first. */
    private static List<JSONObject> approved() {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : Data.products.newest()) {
            if (p.optString("status").equals("approved")) out.add(p);
        }
        return out;
    }

    private static List<JSONObject> page(List<JSONObject> list, int offset, int size) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, Math.min(from + size, list.size()));
    }

    private static JSONObject data(List<JSONObject> products) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : products) out.put(item(p));
        return Json.obj("data", out);
    }

    /** A product as the lists show it. */
    static JSONObject item(JSONObject p) throws JSONException {
        JSONObject o = Json.pick(p, "id", "name", "description", "price");
        o.put("image", firstImage(p.getString("id")));
        o.put("store_id", p.getString("store_id")).put("category_id", p.getString("category_id"))
                .put("gender", p.getString("gender")).put("options", options(p));
        return o;
    }

    static String firstImage(String productId) {
        List<JSONObject> rows = Data.images.where("product_id", productId);
        return rows.isEmpty() ? Data.placeholder : rows.get(0).optString("name");
    }

    /** "none", or the values of the product's option type as [{id, value, option_id}]. */
    private static Object options(JSONObject p) throws JSONException {
        List<JSONObject> values = Data.optionValues.where("option_id", p.optString("option_id"));
        if (values.isEmpty()) return "none";
        JSONArray out = new JSONArray();
        for (JSONObject v : values) out.put(Json.pick(v, "id", "value", "option_id"));
        return out;
    }

    /** The label of an option value id, or null when the id names none. */
    static String optionLabel(String optionValueId) {
        JSONObject v = Data.optionValues.get(optionValueId);
        return v == null ? null : v.optString("value");
    }

    private static List<JSONObject> inCategory(String categoryId) {
        List<String> ids = withSubs(categoryId);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : approved()) {
            if (ids.contains(p.optString("category_id"))) out.add(p);
        }
        return out;
    }

    /** Home rows: each top-level category that has approved products, with its newest ten. */
    private static JSONArray categoryProducts() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : Data.categories.where("top", "0")) {
            List<JSONObject> products = inCategory(c.getString("id"));
            if (products.isEmpty()) continue;
            JSONObject row = Json.pick(c, "id", "name", "name_ar", "name_hw", "image", "status");
            row.put("products", data(page(products, 0, 10)).getJSONArray("data"));
            out.put(row);
        }
        return out;
    }

    private static JSONObject more(String offset, String gender) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        boolean filter = gender.equals("male") || gender.equals("female");
        for (JSONObject p : approved()) {
            String g = p.optString("gender");
            if (!filter || g.equals(gender) || g.equals("all")) list.add(p);
        }
        int from = offset.matches("\\d{1,9}") ? Integer.parseInt(offset) : 0;
        return data(page(list, from, PAGE));
    }

    private static JSONObject search(String term) throws JSONException {
        String t = term.toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : approved()) {
            if (p.optString("name").toLowerCase(Locale.ROOT).contains(t)
                    || p.optString("description").toLowerCase(Locale.ROOT).contains(t)) out.add(p);
        }
        return data(out);
    }

    private static JSONArray getOptions() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : Data.options) out.put(Json.pick(o, "id", "note"));
        return out;
    }

    private static JSONArray images(String productId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject i : Data.images.where("product_id", productId)) {
            out.put(Json.pick(i, "id", "name", "product_id"));
        }
        return out;
    }

    private static JSONObject details(String productId, String userId) throws JSONException {
        JSONObject p = Data.products.get(productId);
        if (p == null) return Json.status("false");
        List<JSONObject> related = new ArrayList<JSONObject>();
        for (JSONObject o : approved()) {
            if (o.optString("category_id").equals(p.getString("category_id")) && o != p) related.add(o);
        }
        boolean favorite = false;
        for (JSONObject f : Data.favorites.where("product_id", productId)) {
            favorite |= f.optString("user_id").equals(userId);
        }
        return Json.obj("status", "true",
                "product", Json.pick(p, "id", "name", "description", "price", "qty", "gender", "weight",
                        "category_id", "store_id"),
                "related products", data(page(related, 0, 6)).getJSONArray("data"),
                "images", images(productId),
                "favorite", favorite ? "true" : "false",
                "product_option", options(p));
    }

    private static JSONObject getProduct(String productId) throws JSONException {
        JSONObject p = Data.products.get(productId);
        if (p == null) return Json.status("false");
        JSONObject product = Json.pick(p, "id", "name", "description", "price", "gender", "qty", "weight",
                "category_id", "option_id");
        JSONObject c = Data.categories.get(p.getString("category_id"));
        product.put("category", c == null ? "" : c.getString("name"));
        return Json.obj("product", product, "images", images(productId));
    }

    private static Integer price(String text) {
        return text.trim().matches("\\d{1,9}") ? Integer.valueOf(text.trim()) : null;
    }

    private static void putImages(String productId, List<String> names) throws JSONException {
        for (String name : names) Data.images.insert(Json.obj("name", name, "product_id", productId));
    }

    private static JSONObject addProduct(ShopServer.Req r) throws Exception {
        Integer price = price(r.p("price"));
        if (r.p("name").isEmpty() || price == null) return Json.status("false");
        JSONObject p = Data.products.insert(Json.obj("name", r.p("name"), "description", r.p("description"),
                "price", price, "qty", r.p("qty"),
                "gender", r.p("gender").isEmpty() ? "all" : r.p("gender"),
                "weight", r.p("weight").isEmpty() ? "small" : r.p("weight"),
                "category_id", r.p("category_id").isEmpty() ? "0" : r.p("category_id"),
                "store_id", r.p("store_id").isEmpty() ? "0" : r.p("store_id"),
                "option_id", r.p("option_id").isEmpty() ? "0" : r.p("option_id"),
                "status", "pending", "created_at", Data.now()));
        putImages(p.getString("id"), r.fileList("image[]"));
        return Json.status("true");
    }

    private static JSONObject editProduct(ShopServer.Req r) throws Exception {
        JSONObject p = Data.products.get(r.p("product_id"));
        Integer price = price(r.p("price"));
        if (p == null || price == null) return Json.status("false");
        p.put("price", price).put("qty", r.p("qty"));
        for (String k : new String[]{"name", "description", "gender", "weight", "category_id", "option_id"}) {
            if (!r.p(k).isEmpty()) p.put(k, r.p(k));
        }
        List<String> names = r.fileList("image[]");
        if (!names.isEmpty()) {
            Data.images.removeAll(Data.images.where("product_id", p.getString("id")));
            putImages(p.getString("id"), names);
        }
        return Json.status("true");
    }

    private static JSONObject editImages(ShopServer.Req r) throws Exception {
        JSONObject p = Data.products.get(r.p("id"));
        if (p == null) return Json.status("false");
        if (!r.p("weight").isEmpty()) p.put("weight", r.p("weight"));
        putImages(p.getString("id"), r.fileList("image[]"));
        return Json.status("true");
    }

    private static JSONArray pending() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : Data.products.where("status", "pending")) {
            JSONObject o = Json.pick(p, "id", "price", "name", "description");
            o.put("image", firstImage(p.getString("id")));
            out.put(o.put("store_id", p.getString("store_id")).put("category_id", p.getString("category_id"))
                    .put("gender", p.getString("gender")).put("weight", p.getString("weight")));
        }
        return out;
    }

    private static JSONObject approve(String id) throws JSONException {
        JSONObject p = Data.products.get(id);
        if (p == null) return Json.status("false");
        p.put("status", "approved");
        return Json.status("true");
    }

    private static JSONObject remove(String id) throws JSONException {
        JSONObject p = Data.products.get(id);
        if (p == null) return Json.status("false");
        Data.products.remove(p);
        Data.images.removeAll(Data.images.where("product_id", id));
        Data.favorites.removeAll(Data.favorites.where("product_id", id));
        Data.carts.removeAll(Data.carts.where("product_id", id));
        return Json.status("true");
    }

    // ---- favourites ----

    private static JSONObject addFavorite(String userId, String productId) throws JSONException {
        if (Data.users.get(userId) == null || Data.products.get(productId) == null) return Json.status("false");
        for (JSONObject f : Data.favorites.where("user_id", userId)) {
            if (f.optString("product_id").equals(productId)) return Json.status("already exists");
        }
        Data.favorites.insert(Json.obj("user_id", userId, "product_id", productId));
        return Json.status("true");
    }

    private static JSONObject removeFavorite(String userId, String productId) throws JSONException {
        for (JSONObject f : Data.favorites.where("user_id", userId)) {
            if (f.optString("product_id").equals(productId)) {
                Data.favorites.remove(f);
                return Json.status("true");
            }
        }
        return Json.status("false");
    }

    private static JSONObject favorites(String userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject f : Data.favorites.newest()) {
            JSONObject p = Data.products.get(f.optString("product_id"));
            if (!f.optString("user_id").equals(userId) || p == null) continue;
            JSONObject o = item(p);
            o.put("product_id", o.getString("id")).put("product_name", p.getString("name"))
                    .put("id", f.getString("id"));
            out.put(o);
        }
        return Json.obj("data", out);
    }
}
