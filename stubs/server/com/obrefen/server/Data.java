// Stands in for the shop's backend (not part of the app): the replacement backend's in-memory data,
// filled from stubs/server/seed.json at start. Rows are org.json objects; every table hands out its
// own ids 1, 2, 3, ... as strings, so the app's logged-out ids (null, 0, -1, "") never match a row.
package com.obrefen.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

final class Data {

    /** One table: rows in insertion order (oldest first), ids handed out by the table. */
    static final class Table extends ArrayList<JSONObject> {
        private int next = 1;

        JSONObject insert(JSONObject row) throws JSONException {
            row.put("id", String.valueOf(next++));
            add(row);
            return row;
        }

        JSONObject get(String id) {
            for (JSONObject row : this) {
                if (row.optString("id").equals(id)) return row;
            }
            return null;
        }

        List<JSONObject> where(String key, String value) {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject row : this) {
                if (row.optString(key).equals(value)) out.add(row);
            }
            return out;
        }

        /** Newest first. */
        List<JSONObject> newest() {
            List<JSONObject> out = new ArrayList<JSONObject>(this);
            java.util.Collections.reverse(out);
            return out;
        }
    }

    static final Table users = new Table();
    static final Table countries = new Table();
    static final Table cities = new Table();
    static final Table categories = new Table();
    static final Table options = new Table();
    static final Table optionValues = new Table();
    static final Table products = new Table();
    static final Table images = new Table();
    static final Table favorites = new Table();
    static final Table carts = new Table();
    static final Table orders = new Table();
    static final Table orderLines = new Table();
    static final Table stores = new Table();
    static final Table posts = new Table();
    static final Table likes = new Table();
    static final Table comments = new Table();
    static final Table notifications = new Table();
    static final Table feedback = new Table();
    static final Table sponsors = new Table();

    static String placeholder;
    static int shipping;
    static JSONObject privacyPolicy;
    static File uploads;
    private static boolean loaded;
    private static int uploadCount;

    private Data() {
    }

    /** Reads the seed once (the working directory is the project root). */
    static synchronized void load() throws IOException, JSONException {
        if (loaded) return;
        File dir = new File("stubs/server");
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
                StandardCharsets.UTF_8));
        uploads = Files.createTempDirectory("obrefen-images").toFile();
        placeholder = seed.getString("placeholder");
        Files.copy(new File(dir, placeholder).toPath(), new File(uploads, placeholder).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shipping = seed.getInt("shipping");
        privacyPolicy = seed.getJSONObject("privacy_policy");

        JSONArray list = seed.getJSONArray("countries");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            JSONObject country = countries.insert(Json.obj("name_ar", c.getString("name_ar"),
                    "name_iw", c.getString("name_iw"), "name_en", c.getString("name_en")));
            JSONArray cs = c.getJSONArray("cities");
            for (int k = 0; k < cs.length(); k++) {
                JSONObject city = cs.getJSONObject(k);
                cities.insert(Json.obj("name_ar", city.getString("name_ar"), "name_iw", city.getString("name_iw"),
                        "name_en", city.getString("name_en"), "country_id", country.getString("id")));
            }
        }
        seedCategories(seed.getJSONArray("categories"), "0");

        list = seed.getJSONArray("options");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = options.insert(Json.obj("note", list.getJSONObject(i).getString("note")));
            JSONArray values = list.getJSONObject(i).getJSONArray("values");
            for (int k = 0; k < values.length(); k++) {
                optionValues.insert(Json.obj("value", values.getString(k), "option_id", o.getString("id")));
            }
        }

        JSONObject admin = seed.getJSONObject("admin");
        newUser(admin.getString("full_name"), admin.getString("email"), admin.getString("phone"),
                admin.getString("password"), admin.getString("gender"), admin.getString("country_id"))
                .put("admin", "1");
        loaded = true;
    }

    private static void seedCategories(JSONArray list, String top) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            JSONObject row = newCategory(c.getString("name_ar"), c.getString("name_en"), c.getString("name_hw"),
                    top, placeholder);
            if (c.has("sub_category")) seedCategories(c.getJSONArray("sub_category"), row.getString("id"));
        }
    }

    static JSONObject newCategory(String nameAr, String nameEn, String nameHw, String top, String image)
            throws JSONException {
        String now = now();
        return categories.insert(Json.obj("name", nameEn, "name_ar", nameAr, "name_hw", nameHw, "image", image,
                "status", "1", "created_at", now, "updated_at", now, "feature", "0", "top", top,
                "is_top", top.equals("0") ? "1" : "0"));
    }

    static JSONObject newUser(String fullName, String email, String phone, String password, String gender,
                              String countryId) throws JSONException {
        return users.insert(Json.obj("full_name", fullName, "email", email, "phone", phone, "password", password,
                "gender", gender, "image", placeholder, "cover", placeholder, "birthdate", "", "city_id", "0",
                "country_id", countryId, "created_at", now(), "admin", "0"));
    }

    static JSONObject userByEmail(String email) {
        for (JSONObject u : users) {
            if (u.optString("email").equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /** Copies an uploaded part (NanoHTTPD's temporary file) under a fresh name; returns the name. */
    static String saveUpload(String tmpPath, String originalName) throws IOException {
        File src = new File(tmpPath);
        if (src.length() == 0) return null;
        String ext = originalName != null && originalName.matches(".*\\.[A-Za-z0-9]{1,5}")
                ? originalName.substring(originalName.lastIndexOf('.')) : ".jpg";
        String name = "img" + (++uploadCount) + "_" + UUID.randomUUID().toString().substring(0, 8) + ext;
        Files.copy(src.toPath(), new File(uploads, name).toPath());
        return name;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today(int plusDays) {
        return LocalDate.now().plusDays(plusDays).toString();
    }
}
