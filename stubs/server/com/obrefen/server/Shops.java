// Stands in for the shop's backend (not part of the app): stores, official sponsors and the slide
// show, sponsor dates, the admin's statistics and the privacy policy.
package com.obrefen.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Shops {

    private static final String[] STORE_TEXT = {"name", "description", "phone", "website", "facebook", "twitter",
            "instagram"};
    private static final String[] SPONSOR = {"id", "name", "logo", "description", "facebook", "instagram", "twitter",
            "website", "email", "img1", "img2", "img3"};

    private Shops() {
    }

    static Object handle(ShopServer.Req r) throws Exception {
        switch (r.name) {
            case "getStores": return stores();
            case "getStoreProducts": return storeProducts(r.seg(1));
            case "ownStore": return ownStore(r);
            case "EditStore": return editStore(r);
            case "add_sponsor": return addSponsor(r);
            case "update_payment_number": return paymentNumber(r.p("id"), r.p("payment_number"));
            case "getSponsors": return sponsors(true);
            case "getSlideShow": return sponsors(false);
            case "getStartDate": return Json.obj("today", Data.today(0), "week", Data.today(7),
                    "tow_week", Data.today(14), "three_week", Data.today(21));
            case "statics": return statics();
            case "privacy_policy": return Data.privacyPolicy;
            default: return null;
        }
    }

    // ---- stores ----

    private static JSONArray stores() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : Data.stores) {
            out.put(Json.pick(s, "id", "name", "image", "cover", "category_id", "description", "created_at",
                    "updated_at"));
        }
        return out;
    }

    /** The store and its approved products, newest first; nothing for an unknown store. */
    private static JSONObject storeProducts(String storeId) throws JSONException {
        JSONObject s = Data.stores.get(storeId);
        if (s == null) return new JSONObject();
        JSONArray products = new JSONArray();
        for (JSONObject p : Data.products.newest()) {
            if (p.getString("store_id").equals(storeId) && p.getString("status").equals("approved")) {
                products.put(Catalogue.item(p));
            }
        }
        return Json.obj("store", Json.pick(s, "id", "name", "description", "phone", "image", "cover", "category_id",
                "website", "facebook", "twitter", "instagram", "user_id"), "products", products);
    }

    /** One store per user. */
    private static JSONObject ownStore(ShopServer.Req r) throws Exception {
        String userId = r.p("user_id");
        if (Data.users.get(userId) == null || r.p("name").trim().isEmpty()) return Json.status("false");
        if (!People.storeOf(userId).equals("0")) return Json.status("already exists");
        String image = r.file("image");
        String cover = r.file("cover");
        String now = Data.now();
        JSONObject s = Json.obj("user_id", userId, "category_id", r.p("category_id").isEmpty() ? "0"
                        : r.p("category_id"), "image", image == null ? Data.placeholder : image,
                "cover", cover == null ? Data.placeholder : cover, "created_at", now, "updated_at", now);
        for (String k : STORE_TEXT) s.put(k, r.p(k));
        Data.stores.insert(s);
        return Json.obj("status", "true", "store_id", Json.obj("id", s.getString("id")));
    }

    /** The store is found by user_id (the app sends no store id). */
    private static JSONObject editStore(ShopServer.Req r) throws Exception {
        JSONObject s = Data.stores.get(People.storeOf(r.p("user_id")));
        if (s == null) return Json.status("false");
        for (String k : STORE_TEXT) {
            if (!r.p(k).isEmpty()) s.put(k, r.p(k));
        }
        String image = r.file("image");
        if (image != null) s.put("image", image);
        String cover = r.file("cover");
        if (cover != null) s.put("cover", cover);
        s.put("updated_at", Data.now());
        return Json.obj("status", "true", "store_id", Json.obj("id", s.getString("id")));
    }

    // ---- sponsors ----

    private static JSONObject addSponsor(ShopServer.Req r) throws Exception {
        if (r.p("name").trim().isEmpty()) return Json.status("false");
        String now = Data.now();
        JSONObject s = Json.obj("payment_number", "0", "created_at", now, "updated_at", now);
        for (String k : new String[]{"user_id", "name", "description", "facebook", "instagram", "twitter", "website",
                "email", "start_date", "end_date"}) {
            s.put(k, r.p(k));
        }
        for (String k : new String[]{"logo", "img1", "img2", "img3"}) {
            String name = r.file(k);
            s.put(k, name == null ? Data.placeholder : name);
        }
        Data.sponsors.insert(s);
        return Json.obj("status", "true", "id", s.getString("id"));
    }

    private static JSONObject paymentNumber(String id, String number) throws JSONException {
        JSONObject s = Data.sponsors.get(id);
        if (s == null || number.trim().isEmpty() || number.trim().equals("0")) return Json.status("false");
        s.put("payment_number", number.trim()).put("updated_at", Data.now());
        return Json.status("true");
    }

    /** Paid sponsors (payment number recorded) whose end date is today or later. */
    private static List<JSONObject> activeSponsors() throws JSONException {
        String today = Data.today(0);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : Data.sponsors) {
            String end = s.getString("end_date");
            if (!s.getString("payment_number").equals("0")
                    && (end.length() < 10 || today.compareTo(end.substring(0, 10)) <= 0)) out.add(s);
        }
        return out;
    }

    private static JSONArray sponsors(boolean withDates) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : activeSponsors()) {
            JSONObject o = Json.pick(s, SPONSOR);
            if (withDates) o.put("created_at", s.getString("created_at")).put("updated_at", s.getString("updated_at"));
            out.put(o);
        }
        return out;
    }

    // ---- admin ----

    private static JSONObject statics() throws JSONException {
        int products = 0;
        for (JSONObject p : Data.products) {
            if (p.getString("status").equals("approved")) products++;
        }
        return Json.obj("count_users", Data.users.size(), "count_categories", Data.categories.size(),
                "count_products", products, "count_stores", Data.stores.size(), "count_order", Data.orders.size(),
                "count_sponsors", activeSponsors().size());
    }
}
