package com.obrefen.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrefen.server.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.obrefen.app.Others.AppConfig;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: the replacement backend runs on the port of the
 * "obrefen.server" property (set by the pom), started once per JVM before any test touches
 * AppConfig; waitFor lets OkHttp's callbacks reach the UI.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String SERVER = System.getProperty("obrefen.server");

    @BeforeClass
    public static void startBackend() {
        ShopServer.start(URI.create(SERVER).getPort());
    }

    /**
     * Runs the main looper, its clock moving on 100 ms a round as a device's would (Picasso
     * delivers in batches after 200 ms), with short sleeps until the check holds (about 10 s at
     * most).
     */
    protected static boolean waitFor(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (check.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The id of the first category that has no sub-categories. */
    protected static String leafCategory() throws Exception {
        JSONArray categories = new JSONArray(get("getCategories"));
        String category = null;
        for (int i = categories.length() - 1; i >= 0; i--)
            if (new JSONArray(categories.getJSONObject(i).getString("sub_category")).length() == 0)
                category = categories.getJSONObject(i).getString("id");
        return category;
    }

    /**
     * Adds a product to a leaf category and approves it, as a seller and the admin would
     * (addProduct, getProductsPending, approveProduct); returns its id.
     */
    protected static String addApprovedProduct(String name, String price) throws Exception {
        post("addProduct", "category_id", leafCategory(), "store_id", "0", "name", name,
                "description", "وصف " + name, "gender", "all", "weight", "small", "qty", "5",
                "option_id", "0", "price", price);
        JSONArray pending = new JSONArray(get("getProductsPending"));
        for (int i = 0; i < pending.length(); i++) {
            JSONObject p = pending.getJSONObject(i);
            if (p.getString("name").equals(name)) {
                post("approveProduct", "id", p.getString("id"));
                return p.getString("id");
            }
        }
        return null;
    }

    /**
     * Registers a new user on the backend, as RegesterActivity does, and writes "user_data" as a
     * login does; returns the user.
     */
    protected static JSONObject loggedInUser(String full_name) throws Exception {
        JSONObject user = new JSONObject(post("registration", "full_name", full_name,
                "email", "u" + System.nanoTime() + "@shop.test", "phone", "0599000000",
                "password", "secret1", "gender", "male", "country_id", "1")).getJSONObject("user");
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_data", Context.MODE_PRIVATE).edit();
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(key, user.getString(key));
        }
        editor.commit();
        return user;
    }

    /** The screen the activity started, opened as Android would; the intent must name cls. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Whether a TextView under view shows exactly text. */
    protected static boolean hasText(View view, String text) {
        return find(view, text) != null;
    }

    /** The first TextView under view that shows exactly text, or null. */
    protected static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the view showing text, or its nearest clickable parent. */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("shown: " + text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Points every AppConfig address at a path the backend answers 404 to, as a server in
     * trouble would, until the returned handle is closed.
     */
    protected static AutoCloseable backendAnswersErrors() throws Exception {
        final Map<Field, Object> old = new HashMap<>();
        for (Field f : AppConfig.class.getFields())
            if (f.get(null) instanceof String && ((String) f.get(null)).startsWith(SERVER)) {
                old.put(f, f.get(null));
                f.set(null, ((String) f.get(null)).replace(SERVER, SERVER + "down/"));
            }
        return () -> {
            for (Map.Entry<Field, Object> e : old.entrySet()) e.getKey().set(null, e.getValue());
        };
    }

    /** GET of an endpoint path, as the app's screens send it; returns the body. */
    protected static String get(String path) throws Exception {
        return call(new Request.Builder().url(SERVER + path).build());
    }

    /** Multipart POST of name, value pairs, as the app's forms send them; returns the body. */
    protected static String post(String path, String... fields) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < fields.length; i += 2) body.addFormDataPart(fields[i], fields[i + 1]);
        return call(new Request.Builder().url(SERVER + path).post(body.build()).build());
    }

    private static String call(Request request) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
