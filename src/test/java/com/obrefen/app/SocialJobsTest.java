/*
 * Exercises the social screens end to end against the backend reached through the base class's get
 * and post helpers. Each test first seeds users, products and posts through the backend, so only
 * the step under test goes through the UI. It then opens activities with Robolectric, taps views,
 * and waits with waitFor for the asynchronous answers. Results are checked on screen and again by
 * reading the backend. Names and notes carry System.nanoTime(), so searches by text find only this
 * run's records even when earlier runs have left data behind. loggedInUser is called several times
 * in some tests, and the screens then act as the last user logged in.
 */
package com.obrefen.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrefen.app.Models.PostModel;
import com.obrefen.app.dialogs.AddPostDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The social jobs (share a product as a post, the posts feed, open a post, like and
 * comment), and the notifications (view them and open one).
 */
public class SocialJobsTest extends AppTestBase {

    /** Shares a product from its page; the post reaches the feed with the product's own image. */
    @Test
    public void shareProductAsPost() throws Exception {
        // n keeps every name and note made in this test unique, so postId and the pending-product
        // lookup match only these records.
        long n = System.nanoTime();
        JSONObject me = loggedInUser("ناشر " + n);
        String product = addProductWithImage("منتج مشارك " + n, "0");
        // This second product fills the page's products list; the wait below treats that list
        // having an item as the sign that the page has finished loading.
        addProductWithImage("منتج قريب " + n, "0");
        final ProductActivity page = open(ProductActivity.class, new Intent().putExtra("id", product));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.products_adapter.getItemCount() > 0;
            }
        }));

        // Taps the view carrying the share label anywhere in the page's content; tap searches
        // under the given root.
        tap(page.findViewById(android.R.id.content), "مشاركة");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddPostDialog);
        // The dialog takes its image from the page's image_text field, so comparing that field
        // with the backend's first image of the product checks what the post will carry.
        assertEquals("the dialog gets the product's own image", firstImage(product), page.image_text);
        final String note = "انظروا إلى هذا " + n;
        ((EditText) dialog.findViewById(R.id.note)).setText(note);
        dialog.findViewById(R.id.publish_post).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "تم نشر منشورك بنجاح".equals(ShadowToast.getTextOfLatestToast());
            }
        }));

        // After publishing, the page starts MainActivity with the screen extra "posts", and
        // MainActivity in turn starts PostsActivity, which is why the next activity is taken from
        // main and not from page.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("posts", next.getStringExtra("screen"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final PostsActivity feed = open(PostsActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(laidOut(feed.recycler_view_posts), note);
            }
        }));
        // Index 0 holds the newest post, which is the one just shared.
        PostModel shown = feed.mList.get(0);
        assertEquals(note, shown.getNote());
        assertEquals(firstImage(product), shown.getImage());
        JSONObject stored = new JSONArray(get("getPostByID/" + shown.getId() + "/0")).getJSONObject(0);
        assertEquals(me.getString("id"), stored.getString("user_id"));
        assertEquals(product, stored.getString("product_id"));
    }

    /** Drawer → the feed: every post, newest first, with author, note, likes and like icon. */
    @Test
    public void browsePostsFeed() throws Exception {
        long n = System.nanoTime();
        String product = addProductWithImage("منتج الصفحة " + n, "0");
        JSONObject first = loggedInUser("الأول " + n);
        // The two posts are added in this order so that the "second" post is the newer one, and
        // the feed is expected to list it first.
        post("addPost", "user_id", first.getString("id"), "product_id", product, "note", "أقدم " + n);
        JSONObject second = loggedInUser("الثاني " + n);
        post("addPost", "user_id", second.getString("id"), "product_id", product, "note", "أحدث " + n);
        // The reader logs in last, so the feed is seen as this user, who likes only the older
        // post.
        JSONObject me = loggedInUser("قارئ " + n);
        String older = postId("أقدم " + n);
        post("addLike", "user_id", me.getString("id"), "post_id", older);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's items sit in the parent of linear_line, so the label is searched there.
        tap((View) main.findViewById(R.id.linear_line).getParent(), "المنشورات");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PostsActivity.class.getName(), next.getComponent().getClassName());
        final PostsActivity feed = open(PostsActivity.class, next);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feed.mList.size() >= 2;
            }
        }));
        // The feed must hold exactly as many posts as the backend returns for this fixed search
        // term.
        assertEquals(new JSONArray(get("getPostsSearch/aaffaasskk/0")).length(), feed.mList.size());
        RecyclerView rows = laidOut(feed.recycler_view_posts);
        // laidOut makes every row a child in adapter order, so child 0 is the newest post and
        // child 1 the older one.
        View newest = rows.getChildAt(0), next1 = rows.getChildAt(1);
        // The newest post has 0 likes and the older one has 1, from the reader's like added above.
        assertTrue(hasText(newest, "أحدث " + n) && hasText(newest, "الثاني " + n) && hasText(newest, "0"));
        assertTrue(hasText(next1, "أقدم " + n) && hasText(next1, "الأول " + n) && hasText(next1, "1"));
        // The icon reflects the logged-in reader's own like: unlike on the post they did not like,
        // like on the one they did.
        assertEquals(R.mipmap.unlike, iconOf(newest.findViewById(R.id.like)));
        assertEquals(R.mipmap.like, iconOf(next1.findViewById(R.id.like)));
        assertEquals(product, feed.mList.get(0).getProduct_id());
        assertEquals(firstImage(product), feed.mList.get(0).getImage());
    }

    /** A feed row → the post; the like toggles (count and icon) and a comment is listed. */
    @Test
    public void openPostLikeAndComment() throws Exception {
        long n = System.nanoTime();
        JSONObject author = loggedInUser("صاحب " + n);
        post("addPost", "user_id", author.getString("id"), "product_id",
                addProductWithImage("منتج التعليق " + n, "0"), "note", "منشور للتعليق " + n);
        final String id = postId("منشور للتعليق " + n);
        // The commenter logs in after the author, so the like and the comment are made by someone
        // other than the post's author.
        loggedInUser("معلق " + n);

        final PostDetailsActivity details = openFromFeed(id);
        assertTrue(hasText(details.findViewById(R.id.scroll), "منشور للتعليق " + n));
        assertEquals("صاحب " + n, details.user_name.getText().toString());
        // The first click likes the post, so the count goes to "1" and the icon to like; the
        // second click takes the like back to "0" and unlike. After each click the backend's
        // count_like is read to confirm the change was saved and not only shown.
        details.like.performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.count_like.getText().toString().equals("1");
            }
        }));
        assertEquals(R.mipmap.like, iconOf(details.like));
        assertEquals("1", postById(id).getString("count_like"));
        details.like.performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.count_like.getText().toString().equals("0");
            }
        }));
        assertEquals(R.mipmap.unlike, iconOf(details.like));
        assertEquals("0", postById(id).getString("count_like"));

        details.comment_text.setText("رائع " + n);
        tap(details.comment_linear, "إرسال");
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(laidOut(details.recycler_view_comments), "رائع " + n);
            }
        }));
        // A sent comment clears the input field.
        assertEquals("", details.comment_text.getText().toString());
        JSONArray comments = new JSONObject(get("getComments/" + id)).getJSONArray("data");
        // This is the post's only comment, so it sits at index 0 of the data array.
        assertEquals("رائع " + n, comments.getJSONObject(0).getString("note"));
    }

    /** A post opened to comment at once (the "comment" extra "true") is not fetched; a like goes out from its extras. */
    @Test
    public void likeAPostOpenedToComment() throws Exception {
        long n = System.nanoTime();
        JSONObject author = loggedInUser("كاتب " + n);
        post("addPost", "user_id", author.getString("id"), "product_id", addApprovedProduct("منتج " + n, "10"),
                "note", "منشور للإعجاب " + n);
        String id = postId("منشور للإعجاب " + n);
        loggedInUser("معجب " + n);
        // The extras stand in for the fetch the screen skips when "comment" is "true"; the like
        // starts from count_like "0" and like_status "0" taken from them.
        final PostDetailsActivity details = open(PostDetailsActivity.class, new Intent().putExtra("id", id)
                .putExtra("user_id", author.getString("id")).putExtra("note", "منشور للإعجاب " + n)
                .putExtra("count_like", "0").putExtra("like_status", "0").putExtra("comment", "true"));
        details.like.performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.count_like.getText().toString().equals("1");
            }
        }));
        assertEquals("1", postById(id).getString("count_like"));
    }

    /** A guest who shares (a tile's share icon), likes or comments gets the login prompt, and nothing is sent. */
    @Test
    public void guestGetsLoginPrompts() throws Exception {
        long n = System.nanoTime();
        String product = addProductWithImage("منتج الزائر " + n, "0");
        addProductWithImage("منتج قريب للزائر " + n, "0");
        JSONObject author = loggedInUser("كاتب " + n);
        post("addPost", "user_id", author.getString("id"), "product_id", product, "note", "منشور الزائر " + n);
        String id = postId("منشور الزائر " + n);
        // Clearing user_data removes the logged-in user, so the screens below see a guest.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).edit().clear().commit();

        final ProductActivity page = open(ProductActivity.class, new Intent().putExtra("id", product));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.products_adapter.getItemCount() > 0;
            }
        }));
        // The share icon on the first related-product tile opens the same AddPostDialog as the
        // page's share action.
        laidOut(page.recycler_view_related_products).getChildAt(0).findViewById(R.id.share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddPostDialog);
        ((EditText) dialog.findViewById(R.id.note)).setText("ضيف " + n);
        dialog.findViewById(R.id.publish_post).performClick();
        assertLoginPrompt("يجب عليك تسجيل الدخول لتتمكن من إضافة منشورات !");

        PostDetailsActivity details = openFromFeed(id);
        details.like.performClick();
        assertLoginPrompt("يجب عليك تسجيل الدخول لتتمكن من إضافة إعجاب !");
        details.comment_text.setText("زائر " + n);
        tap(details.comment_linear, "إرسال");
        assertLoginPrompt("يجب عليك تسجيل الدخول لتتمكن من إضافة تعليق !");
        // Draining the main looper lets any queued work run before the backend is checked for
        // unsent data.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // -1 means the guest's note appears nowhere in the search response.
        assertEquals(-1, get("getPostsSearch/aaffaasskk/0").indexOf("ضيف " + n));
        assertEquals("0", postById(id).getString("count_like"));
        assertEquals(0, new JSONObject(get("getComments/" + id)).getJSONArray("data").length());
    }

    /**
     * Drawer → notifications (comment, like, order and an admin note, with text and
     * date); the comment one opens the post, where commenting works.
     */
    @Test
    public void viewNotificationsAndOpenOne() throws Exception {
        long n = System.nanoTime();
        JSONObject buyer = loggedInUser("مشتر " + n);
        // The seller logs in last, so the notifications are the seller's: a comment and a like on
        // their post, an order for their store's product, and the note sent to all.
        JSONObject me = loggedInUser("بائع " + n);
        // ownStore answers with store_id as an object, whose id is used as the product's store.
        String storeId = new JSONObject(post("ownStore", "user_id", me.getString("id"), "name", "متجر " + n))
                .getJSONObject("store_id").getString("id");
        String sold = addProductWithImage("منتج مبيع " + n, storeId);
        post("addPost", "user_id", me.getString("id"), "product_id", sold, "note", "منشوري " + n);
        String id = postId("منشوري " + n);
        post("addComment", "user_id", buyer.getString("id"), "post_id", id, "note", "سؤال " + n);
        post("addLike", "user_id", buyer.getString("id"), "post_id", id);
        // The order is built from the buyer's cart, so the cart item is added first.
        post("addCart", "user_id", buyer.getString("id"), "product_id", sold, "qty", "1");
        post("addOrder", "user_id", buyer.getString("id"), "address", "شارع 1", "city_id", "1",
                "phone", "0599000000", "email", "b@shop.test", "note", "", "lat", "0", "lang", "0");
        post("addNotificationAll", "note", "تنبيه الإدارة " + n);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap((View) main.findViewById(R.id.linear_line).getParent(), "الإشعارات");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());
        final NotificationsActivity list = open(NotificationsActivity.class, next);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.mList.size() >= 4;
            }
        }));
        RecyclerView rows = laidOut(list.recycler_view_notifications);
        // today is the first ten characters of the backend's created_at on the first notification,
        // and each row is expected to show that text.
        String today = new JSONArray(get("getNotifications/" + me.getString("id"))).getJSONObject(0)
                .getString("created_at").substring(0, 10);
        // comment ends up as the first matched row, which is the comment notification because its
        // text comes first in the array.
        View comment = null;
        for (String text : new String[]{"هناك تعليق على منشورك الذي قمت بنشره مؤخراً",
                "هناك إعجاب على منشورك الذي قمت بنشره مؤخراً", "تنبيه الإدارة " + n}) {
            View row = rowWith(rows, text);
            assertNotNull(text, row);
            assertTrue(hasText(row, today));
            if (comment == null) comment = row;
        }
        // The order notification is found by its prefix only, since the rest of its text differs
        // per order.
        assertTrue(hasText(rowWithPrefix(rows, "طلبية جديدة رقم"), today));

        comment.performClick();
        Intent post = shadowOf(list).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        final PostDetailsActivity details = open(PostDetailsActivity.class, post);
        // The wait needs both the post's fetch log and the buyer's comment in the list before the
        // seller comments.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("response_post").isEmpty()
                        && hasText(laidOut(details.recycler_view_comments), "سؤال " + n);
            }
        }));
        assertTrue(hasText(details.findViewById(R.id.scroll), "منشوري " + n));
        details.comment_text.setText("شكراً " + n);
        tap(details.comment_linear, "إرسال");
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(laidOut(details.recycler_view_comments), "شكراً " + n);
            }
        }));
        JSONArray comments = new JSONObject(get("getComments/" + id)).getJSONArray("data");
        // The buyer's comment is at index 0, so the seller's new comment is at index 1, saved
        // under the seller's id.
        assertEquals("شكراً " + n, comments.getJSONObject(1).getString("note"));
        assertEquals(me.getString("id"), comments.getJSONObject(1).getString("user_id"));
    }

    /** A server error on the notifications ends the loading with a message. */
    @Test
    public void notificationsShowAServerError() throws Exception {
        loggedInUser("مستلم " + System.nanoTime());
        // backendAnswersErrors makes the backend answer with errors until it is closed;
        // try-with-resources restores it even if an assertion fails.
        try (AutoCloseable down = backendAnswersErrors()) {
            final NotificationsActivity list = open(NotificationsActivity.class, new Intent());
            assertTrue(waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // spin_kit being GONE marks the end of loading, after which the toast text is
                    // checked.
                    return list.spin_kit.getVisibility() == View.GONE;
                }
            }));
            assertEquals("حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !", ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- helpers ----

    /** Opens PostsActivity and taps the row of the post; returns the post's screen once fetched. */
    private PostDetailsActivity openFromFeed(final String id) throws Exception {
        // Waits until the newest post is this one, so tapping child 0 opens it.
        final PostsActivity feed = open(PostsActivity.class, new Intent());
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feed.mList.size() > 0 && feed.mList.get(0).getId().equals(id);
            }
        }));
        laidOut(feed.recycler_view_posts).getChildAt(0).performClick();
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), next.getComponent().getClassName());
        PostDetailsActivity details = open(PostDetailsActivity.class, next);
        assertTrue(waitFor(postFetched()));
        return details;
    }

    /** Whether PostDetailsActivity's fetch of the post (getPostByID) has reached the screen. */
    private static Callable<Boolean> postFetched() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // PostDetailsActivity logs the post response under this tag, and ShadowLog keeps
                // those entries, so a non-empty list means the fetch has been handled.
                return !ShadowLog.getLogsForTag("response_post").isEmpty();
            }
        };
    }

    /**
     * setClass points an intent started by another screen, or a bare new Intent, at cls within the
     * test application, then creates, starts and resumes the activity.
     */
    private static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Checks that the latest alert is showing with the given message and the login title, then
     * dismisses it so it does not stay open over the next step.
     */
    private static void assertLoginPrompt(String message) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(message, shadowOf(prompt).getMessage().toString());
        assertEquals("تسجيل الدخول", shadowOf(prompt).getTitle().toString());
        prompt.dismiss();
    }

    /** Lays the list out tall enough for every row. */
    private static <T extends View> T laidOut(T list) {
        // RecyclerView creates only the rows that fit its height, so a 20000-pixel exact height
        // makes every row a child; with nothing scrolled, child index equals adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /**
     * Returns the first row containing the text anywhere in it, or null.
     */
    private static View rowWith(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (hasText(rows.getChildAt(i), text)) return rows.getChildAt(i);
        return null;
    }

    private static View rowWithPrefix(RecyclerView rows, String prefix) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches only the notification text view, so the row's date does not count toward the
            // prefix.
            TextView text = rows.getChildAt(i).findViewById(R.id.text_notification);
            if (text.getText().toString().startsWith(prefix)) return rows.getChildAt(i);
        }
        return null;
    }

    private static int iconOf(View image) {
        // Gives the resource id the ImageView's drawable was created from, for comparison with
        // R.mipmap.like or unlike.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static String postId(String note) throws Exception {
        // Notes carry n, so the search returns this run's post and its first entry is taken as the
        // id.
        JSONArray posts = new JSONArray(get("getPostsSearch/" + note + "/0"));
        return posts.getJSONObject(0).getString("id");
    }

    private static JSONObject postById(String id) throws Exception {
        return new JSONArray(get("getPostByID/" + id + "/0")).getJSONObject(0);
    }

    private static String firstImage(String product) throws Exception {
        return new JSONObject(get("getImagesProduct/" + product)).getJSONArray("images")
                .getJSONObject(0).getString("name");
    }

    /** Adds a product with one picture (image[]) to a leaf category, as a seller does, and approves it. */
    private static String addProductWithImage(String name, String storeId) throws Exception {
        // The picture comes from a file path relative to the working directory and is sent as the
        // image[] part, as the app's upload does.
        byte[] png = Files.readAllBytes(new File("stubs/server/placeholder.png").toPath());
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("category_id", leafCategory()).addFormDataPart("store_id", storeId)
                .addFormDataPart("name", name).addFormDataPart("description", "وصف")
                .addFormDataPart("qty", "5").addFormDataPart("option_id", "0").addFormDataPart("price", "50")
                .addFormDataPart("image[]", "p.png", RequestBody.create(MediaType.parse("image/png"), png))
                .build();
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(SERVER + "addProduct").post(body)
                .build()).execute()) {
            // Fails at once unless addProduct answers status "true".
            assertEquals("true", new JSONObject(response.body().string()).getString("status"));
        }
        // A new product is pending until approved, so it is found by its unique name among the
        // pending products, approved, and its id returned; if no name matches, null is returned.
        JSONArray pending = new JSONArray(get("getProductsPending"));
        for (int i = 0; i < pending.length(); i++)
            if (pending.getJSONObject(i).getString("name").equals(name)) {
                String id = pending.getJSONObject(i).getString("id");
                post("approveProduct", "id", id);
                return id;
            }
        return null;
    }
}
