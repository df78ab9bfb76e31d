// Stands in for the shop's backend (not part of the app): users (login, registration, profiles),
// posts, comments, likes and notifications.
package com.obrefen.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class People {

    private People() {
    }

    static Object handle(ShopServer.Req r) throws Exception {
        switch (r.name) {
            case "auth": return r.seg(1).equals("login") ? login(r.p("email"), r.p("password")) : null;
            case "registration": return register(r);
            case "getCountries": return countries();
            case "getProfile": return profile(r.seg(1));
            case "editUser": return editUser(r);
            case "getUsers": return users(r.rest());
            case "getPostsSearch": return postsSearch(r.seg(1), r.seg(2));
            case "getPostByID": return postById(r.seg(1), r.seg(2));
            case "addPost": return addPost(r.p("user_id"), r.p("product_id"), r.p("note"));
            case "getComments": return comments(r.seg(1));
            case "addComment": return addComment(r.p("user_id"), r.p("post_id"), r.p("note"));
            case "addLike": return addLike(r.p("user_id"), r.p("post_id"));
            case "getNotifications": return notifications(r.seg(1));
            case "addNotificationAll": return broadcast(r.p("note"));
            default: return null;
        }
    }

    // ---- users ----

    static String storeOf(String userId) {
        List<JSONObject> stores = Data.stores.where("user_id", userId);
        return stores.isEmpty() ? "0" : stores.get(0).optString("id");
    }

    /** The login body: every value a string. */
    private static JSONObject session(JSONObject u) throws JSONException {
        JSONObject user = Json.pick(u, "id", "full_name", "email", "phone", "gender", "image", "cover", "birthdate",
                "city_id", "country_id", "created_at");
        user.put("store_id", storeOf(u.getString("id"))).put("admin", u.getString("admin"));
        return Json.obj("status", "true", "access_token", UUID.randomUUID().toString(), "user", user);
    }

    private static JSONObject login(String email, String password) throws JSONException {
        JSONObject u = Data.userByEmail(email);
        if (u == null || !u.getString("password").equals(password)) return Json.status("false");
        return session(u);
    }

    private static JSONObject register(ShopServer.Req r) throws JSONException {
        for (String k : new String[]{"full_name", "email", "phone", "password", "gender", "country_id"}) {
            if (r.p(k).trim().isEmpty()) return Json.status("false");
        }
        if (Data.userByEmail(r.p("email")) != null) return Json.status("already exists");
        return session(Data.newUser(r.p("full_name"), r.p("email").trim(), r.p("phone"), r.p("password"),
                r.p("gender"), r.p("country_id")));
    }

    private static JSONArray countries() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : Data.countries) out.put(Json.pick(c, "id", "name_ar", "name_iw", "name_en"));
        return out;
    }

    /** The user and their posts (user_like seen from the same user: the app sends no viewer). */
    private static JSONObject profile(String userId) throws JSONException {
        JSONObject u = Data.users.get(userId);
        JSONArray posts = new JSONArray();
        for (JSONObject p : Data.posts.newest()) {
            if (p.getString("user_id").equals(userId)) posts.put(post(p, userId));
        }
        if (u == null) return Json.obj("posts", posts);
        return Json.obj("user_data", Json.pick(u, "id", "full_name", "image", "cover", "email", "phone", "birthdate",
                "gender"), "posts", posts);
    }

    private static JSONObject editUser(ShopServer.Req r) throws Exception {
        JSONObject u = Data.users.get(r.p("user_id"));
        if (u == null) return Json.status("false");
        JSONObject other = r.p("email").isEmpty() ? null : Data.userByEmail(r.p("email"));
        if (other != null && other != u) return Json.status("already exists");
        if (!r.p("name").isEmpty()) u.put("full_name", r.p("name"));
        if (!r.p("email").isEmpty()) u.put("email", r.p("email").trim());
        if (!r.p("phone").isEmpty()) u.put("phone", r.p("phone"));
        if (!r.p("country").isEmpty()) u.put("country_id", r.p("country"));
        if (!r.p("gender").isEmpty()) u.put("gender", r.p("gender"));
        String image = r.file("image");
        if (image != null) u.put("image", image);
        String cover = r.file("cover");
        if (cover != null) u.put("cover", cover);
        return Json.obj("status", "true", "data", Json.pick(u, "id", "full_name", "email", "phone", "country_id",
                "gender", "image", "cover"));
    }

    /** Users whose name or email contains the term (case-insensitive). */
    private static JSONArray users(String term) throws JSONException {
        String t = term.toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        for (JSONObject u : Data.users) {
            if (u.getString("full_name").toLowerCase(Locale.ROOT).contains(t)
                    || u.getString("email").toLowerCase(Locale.ROOT).contains(t)) {
                out.put(Json.pick(u, "id", "full_name", "city_id", "country_id", "birthdate", "cover", "image",
                        "gender", "email", "phone"));
            }
        }
        return out;
    }

    // ---- posts, comments, likes ----

    /** A post as the feeds read it; user_like is seen from the viewer's id. */
    private static JSONObject post(JSONObject p, String viewerId) throws JSONException {
        String id = p.getString("id");
        JSONObject author = Data.users.get(p.getString("user_id"));
        List<JSONObject> likes = Data.likes.where("post_id", id);
        boolean liked = false;
        for (JSONObject l : likes) liked |= l.getString("user_id").equals(viewerId);
        JSONObject o = Json.pick(p, "id", "product_id", "note", "user_id", "image");
        return o.put("full_name", author == null ? "" : author.getString("full_name"))
                .put("user_image", author == null ? Data.placeholder : author.getString("image"))
                .put("created_at", p.getString("created_at")).put("count_like", likes.size())
                .put("user_like", liked ? "1" : "0").put("comments", Data.comments.where("post_id", id).size());
    }

    /** "aaffaasskk" (the feed's fixed term) lists every post; any other term filters the notes. */
    private static JSONArray postsSearch(String term, String viewerId) throws JSONException {
        String t = term.equals("aaffaasskk") ? "" : term.toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        for (JSONObject p : Data.posts.newest()) {
            if (p.getString("note").toLowerCase(Locale.ROOT).contains(t)) out.put(post(p, viewerId));
        }
        return out;
    }

    private static JSONArray postById(String postId, String viewerId) throws JSONException {
        JSONObject p = Data.posts.get(postId);
        JSONArray out = new JSONArray();
        if (p != null) out.put(post(p, viewerId));
        return out;
    }

    private static JSONObject addPost(String userId, String productId, String note) throws JSONException {
        if (Data.users.get(userId) == null || Data.products.get(productId) == null) return Json.status("false");
        Data.posts.insert(Json.obj("user_id", userId, "product_id", productId, "note", note,
                "image", Catalogue.firstImage(productId), "created_at", Data.now()));
        return Json.status("true");
    }

    private static JSONObject comments(String postId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : Data.comments.where("post_id", postId)) {
            JSONObject u = Data.users.get(c.getString("user_id"));
            out.put(Json.pick(c, "id", "note", "post_id", "user_id")
                    .put("full_name", u == null ? "" : u.getString("full_name"))
                    .put("user_image", u == null ? Data.placeholder : u.getString("image")));
        }
        return Json.obj("data", out);
    }

    private static JSONObject addComment(String userId, String postId, String note) throws JSONException {
        JSONObject u = Data.users.get(userId);
        JSONObject p = Data.posts.get(postId);
        if (u == null || p == null || note.trim().isEmpty()) return Json.status("false");
        Data.comments.insert(Json.obj("post_id", postId, "user_id", userId, "note", note,
                "created_at", Data.now()));
        if (!p.getString("user_id").equals(userId)) {
            notify(p.getString("user_id"), "comment", postId, userId, u.getString("full_name") + " علّق على منشورك");
        }
        return Json.status("true");
    }

    /** A toggle: the first call likes ("add_like"), the next one unlikes ("delete_like"). */
    private static JSONObject addLike(String userId, String postId) throws JSONException {
        JSONObject u = Data.users.get(userId);
        JSONObject p = Data.posts.get(postId);
        if (u == null || p == null) return Json.status("false");
        for (JSONObject l : Data.likes.where("post_id", postId)) {
            if (l.getString("user_id").equals(userId)) {
                Data.likes.remove(l);
                unnotify(p.getString("user_id"), postId);
                return Json.status("delete_like");
            }
        }
        Data.likes.insert(Json.obj("post_id", postId, "user_id", userId));
        if (!p.getString("user_id").equals(userId)) {
            notify(p.getString("user_id"), "like", postId, userId, u.getString("full_name") + " أعجب بمنشورك");
        }
        return Json.status("add_like");
    }

    // ---- notifications ----

    /**
     * Notifies a user. Comments and likes on one post add up in one notification (its
     * count_notification grows and it moves to the top); every order makes a new one.
     */
    static void notify(String toUser, String type, String toolId, String fromUser, String note) throws JSONException {
        String now = Data.now();
        for (JSONObject n : Data.notifications.where("to_user", toUser)) {
            if (!type.equals("order") && n.getString("type").equals(type) && n.getString("tool_id").equals(toolId)) {
                n.put("count_notification", n.getInt("count_notification") + 1).put("status", "0")
                        .put("from_user", fromUser).put("note", note).put("updated_at", now);
                Data.notifications.remove(n);
                Data.notifications.add(n);
                return;
            }
        }
        Data.notifications.insert(Json.obj("to_user", toUser, "type", type, "tool_id", toolId,
                "count_notification", 1, "status", "0", "note", note, "status_all", "0", "from_user", fromUser,
                "created_at", now, "updated_at", now));
    }

    /** An unlike takes one off the author's like notification of that post (gone at 0). */
    private static void unnotify(String toUser, String postId) throws JSONException {
        for (JSONObject n : Data.notifications.where("to_user", toUser)) {
            if (n.getString("type").equals("like") && n.getString("tool_id").equals(postId)) {
                int count = n.getInt("count_notification") - 1;
                if (count > 0) n.put("count_notification", count);
                else Data.notifications.remove(n);
            }
        }
    }

    /** The user's own notifications and the admin's broadcasts, newest first. */
    private static JSONArray notifications(String userId) {
        JSONArray out = new JSONArray();
        if (Data.users.get(userId) == null) return out;
        for (JSONObject n : Data.notifications.newest()) {
            if (n.optString("to_user").equals(userId) || n.optString("status_all").equals("1")) out.put(n);
        }
        return out;
    }

    /** The admin's note to every user, present and future: one row with status_all "1". */
    private static JSONObject broadcast(String note) throws JSONException {
        if (note.trim().isEmpty()) return Json.status("error");
        String now = Data.now();
        Data.notifications.insert(Json.obj("to_user", "0", "type", "note", "tool_id", "0", "count_notification", 1,
                "status", "0", "note", note, "status_all", "1", "from_user", "0", "created_at", now,
                "updated_at", now));
        return Json.status("save");
    }
}
