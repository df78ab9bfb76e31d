/*
 * Robolectric tests drive the buyer screens against the backend reached through the base class's
 * get and post calls, first seeding products, favourites, carts and orders through that backend.
 * Each test then checks both what the screen shows and what the backend stored. The helpers make
 * and approve products, fill a two-line cart, poll conditions until they hold or fail, and force
 * RecyclerView layout so that row counts mean bound views. Tests log in through loggedInUser and
 * return to the guest path by clearing the stored user data.
 */
package com.obrefen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The buyer jobs: favourites, cart, order, purchases, return and exchange requests. */
public class BuyerJobsTest extends AppTestBase {

    // ---- helpers ----

    /**
     * Adds and approves a product whose option type is optionId ("0" = none), in the leaf category
     * addApprovedProduct uses, so that they are related products; returns its id.
     */
    static String product(String name, String price, String optionId) throws Exception {
        // The loop runs from last to first and overwrites category on every leaf it meets, so the
        // id kept is the first leaf in list order, and null if no category is a leaf. For example,
        // with leaves at indices 2 and 5, index 5 is seen first and index 2 last, so index 2's id
        // is used.
        JSONArray categories = new JSONArray(get("getCategories"));
        String category = null;
        for (int i = categories.length() - 1; i >= 0; i--)
            if (categories.getJSONObject(i).getJSONArray("sub_category").length() == 0)
                category = categories.getJSONObject(i).getString("id");
        post("addProduct", "category_id", category, "store_id", "0", "name", name, "description", name,
                "gender", "all", "weight", "small", "qty", "5", "option_id", optionId, "price", price);
        // The new product is found among the pending ones only by its name, which is why callers
        // pass names from unique(); the first match is approved and its id returned, and with no
        // match nothing is approved and null comes back.
        JSONArray pending = new JSONArray(get("getProductsPending"));
        for (int i = 0; i < pending.length(); i++)
            if (pending.getJSONObject(i).getString("name").equals(name)) {
                post("approveProduct", "id", pending.getJSONObject(i).getString("id"));
                return pending.getJSONObject(i).getString("id");
            }
        return null;
    }

    static String unique(String name) {
        // Appending nanoTime gives each call a name unlikely to match any earlier row, so
        // product() finds only the row it just added.
        return name + " " + System.nanoTime();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() moves the activity through create, start and resume, so its views exist and any
        // loading it starts in those steps has begun.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** From the home screen: the menu button, then the drawer row with this label. */
    static <T extends Activity> T fromDrawer(String label, Class<T> cls) {
        // A fresh home screen is built for each call, so the drawer always starts closed and the
        // menu tap is needed before the row can be found.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.getWindow().getDecorView(), "القائمة");
        tap(main.findViewById(R.id.drr), label);
        return next(main, cls).get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void await(String what, Callable<Boolean> check) throws Exception {
        // The message names the awaited condition, so a timeout says which step never happened.
        assertTrue(what, waitFor(check));
    }

    static void awaitToast(final String text) throws Exception {
        await("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, which is why loops call ShadowToast.reset()
                // so that a toast left from an earlier pass cannot satisfy the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void awaitRows(final RecyclerView rv, final int n) throws Exception {
        await(n + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // Under Robolectric the list is not laid out by itself, so each poll measures and
                // lays it out at an exact 1080 by 1920; requiring both the adapter count and the
                // child count to equal n means the rows are bound as views, and so n rows must fit
                // in that height.
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1080, 1920);
                return rv.getAdapter().getItemCount() == n && rv.getChildCount() == n;
            }
        });
    }

    static ProductActivity productScreen(String id, final String name) throws Exception {
        // The product id goes in the "id" extra; the wait below ends only once product_name shows
        // the expected name, that is, once the details have loaded.
        final ProductActivity p = open(ProductActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("id", id));
        await("product details", new Callable<Boolean>() {
            public Boolean call() {
                return text(p, R.id.product_name).equals(name);
            }
        });
        return p;
    }

    static int heart(Activity p) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the heart state
        // can be compared with R.mipmap ids.
        return shadowOf(((ImageView) p.findViewById(R.id.favorite_image)).getDrawable()).getCreatedFromResId();
    }

    static void logOut() {
        // The whole "user_data" preferences file is cleared, and commit() writes it at once, so
        // the next screen opened sees no logged-in user.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    static JSONArray cart(String userId) throws Exception {
        return new JSONObject(get("getCart/" + userId)).getJSONArray("data");
    }

    /** A cart of two lines, 2 × withSizes in size "M" and 1 × plain, put through the backend. */
    static void fillCart(String userId, String withSizes, String plain) throws Exception {
        // The option value at index 1 of product_option is the one the comment above calls "M",
        // and it is sent with option_id "1".
        JSONArray sizes = new JSONObject(get("getProductDetails/" + withSizes + "/0")).getJSONArray("product_option");
        post("addCart", "user_id", userId, "product_id", withSizes, "qty", "2",
                "option_value", sizes.getJSONObject(1).getString("id"), "option_id", "1");
        // A product without options is sent with "0" for both the option value and the option id.
        post("addCart", "user_id", userId, "product_id", plain, "qty", "1", "option_value", "0", "option_id", "0");
    }

    // ---- jobs ----

    @Test
    public void favouriteAndUnfavouriteAProduct() throws Exception {
        final String uid = loggedInUser("مشتري المفضلة").getString("id");
        final String name = unique("قميص مفضل");
        final String id = product(name, "40", "0");

        final ProductActivity p = productScreen(id, name);
        // A product that is not yet a favourite shows the pin image.
        assertEquals(R.mipmap.pin, heart(p));
        p.findViewById(R.id.favorite_image).performClick();
        await("heart filled", new Callable<Boolean>() {
            public Boolean call() {
                return heart(p) == R.mipmap.favorite;
            }
        });
        // The raw response text is searched for the product_id field, so the check holds wherever
        // the entry sits in the list.
        assertTrue(get("getFavorite/" + uid).contains("\"product_id\":\"" + id + "\""));

        // A new screen instance is opened, so the filled heart must come from what the screen
        // loads rather than from the first screen's state.
        final ProductActivity again = productScreen(id, name);
        assertEquals("the state survives reopening", R.mipmap.favorite, heart(again));
        again.findViewById(R.id.favorite_image).performClick();
        await("heart emptied", new Callable<Boolean>() {
            public Boolean call() {
                return heart(again) == R.mipmap.pin;
            }
        });
        // This user had only this one favourite, so an empty data array shows the removal reached
        // the backend.
        assertEquals(0, new JSONObject(get("getFavorite/" + uid)).getJSONArray("data").length());

        logOut();
        ProductActivity guest = productScreen(id, name);
        guest.findViewById(R.id.favorite_image).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("تسجيل الدخول", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's handler run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewMyFavouritesAndOpenOne() throws Exception {
        String uid = loggedInUser("مشتري قائمة المفضلة").getString("id");
        String first = product(unique("حذاء مفضل"), "90", "0");
        String second = product(unique("ساعة مفضلة"), "150", "0");
        post("addFavorite", "user_id", uid, "product_id", first);
        post("addFavorite", "user_id", uid, "product_id", second);

        FavoritesActivity favorites = fromDrawer("المفضلة", FavoritesActivity.class);
        RecyclerView grid = favorites.findViewById(R.id.recycler_view_favorite);
        awaitRows(grid, 2);
        // Child 1 is the second tile; the first tap on its image only shows its bar, and the
        // second tap opens the product.
        View tile = grid.getChildAt(1).findViewById(R.id.product_img);
        tile.performClick();
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.linear_product_show).getVisibility());
        tile.performClick();
        Intent opened = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), opened.getComponent().getClassName());
        // The first favourite added is expected at index 1, so the list shows newer favourites
        // first.
        assertEquals("the older favourite is the second tile", first, opened.getStringExtra("id"));
    }

    @Test
    public void addToCartWithAnOptionAndWithout() throws Exception {
        final String uid = loggedInUser("مشتري السلة").getString("id");
        String plainName = unique("كوب");
        String plain = product(plainName, "15", "0");
        String sizedName = unique("قميص بمقاسات");
        String sized = product(sizedName, "50", "1");

        ProductActivity p = productScreen(sized, sizedName);
        tap(p.findViewById(R.id.drr), "أضف إلى السلة");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner sizes = dialog.findViewById(R.id.spinner_size);
        // A product with option type "1" offers 4 entries in the size spinner.
        assertEquals(4, sizes.getCount());
        sizes.setSelection(1);
        // Idling lets the spinner's selection listener run before the quantity changes.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.image_plus).performClick();
        // The plus button raises the quantity from 1 to 2, so the total is 2 × 50 = ₪100.
        assertEquals("₪100", text(dialog.getWindow().getDecorView(), R.id.total));
        tap(dialog.getWindow().getDecorView(), "أضف إلى السلة");
        awaitToast("تم الإضافة الى سلة المشتريات");
        next(p, CartActivity.class).get();

        // a related product's tile: first tap shows its bar, the cart icon the plain dialog
        RecyclerView related = p.findViewById(R.id.recycler_view_related_products);
        // The expected count is whatever the adapter holds, so this waits only until every related
        // row is bound.
        awaitRows(related, related.getAdapter().getItemCount());
        View tile = related.getChildAt(0);
        tile.findViewById(R.id.product_img).performClick();
        tile.findViewById(R.id.cart).performClick();
        Dialog plainDialog = ShadowDialog.getLatestDialog();
        assertNotNull(plainDialog.findViewById(R.id.add_to_cart));
        // A price of ₪15 shows that the dialog belongs to the plain product, which is the related
        // tile at index 0 here.
        assertEquals("₪15", text(plainDialog.getWindow().getDecorView(), R.id.price));
        tap(plainDialog.getWindow().getDecorView(), "أضف إلى السلة");
        // The second line is awaited on the backend, because the screen gives no toast to wait for
        // here.
        await("second line", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return cart(uid).length() == 2;
            }
        });
        // Adding from the related tile also opens the cart, and its badge counts lines, not units:
        // 2 lines although 3 units.
        final CartActivity cartScreen = next(p, CartActivity.class).get();
        await("badge counts the lines", new Callable<Boolean>() {
            public Boolean call() {
                return text(cartScreen, R.id.notification_cart).equals("2");
            }
        });
        JSONArray lines = cart(uid);
        // The cart lines come back in the order they were added: the sized line with size "M" and
        // quantity 2, then the plain line, stored with size "0".
        assertEquals(sized, lines.getJSONObject(0).getString("product_id"));
        assertEquals("M", lines.getJSONObject(0).getString("size"));
        assertEquals("2", lines.getJSONObject(0).getString("qty"));
        assertEquals(plain, lines.getJSONObject(1).getString("product_id"));
        assertEquals("0", lines.getJSONObject(1).getString("size"));

        logOut();
        ProductActivity guest = productScreen(plain, plainName);
        tap(guest.findViewById(R.id.drr), "أضف إلى السلة");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "أضف إلى السلة");
        // A guest reaches the add button in the dialog, and only then is asked to log in.
        assertEquals("تسجيل الدخول", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** A server error on adding to the cart is told, and each dialog stays open. */
    @Test
    public void addToCartTellsWhenTheServerFails() throws Exception {
        loggedInUser("مشتري بلا خادم");
        // Option "1" exercises the dialog with a size spinner and option "0" the plain dialog;
        // only the first needs a size chosen before sending.
        for (String option : new String[]{"1", "0"}) {
            String name = unique("منتج بلا خادم");
            ProductActivity p = productScreen(product(name, "30", option), name);
            tap(p.findViewById(R.id.drr), "أضف إلى السلة");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (option.equals("1")) ((Spinner) dialog.findViewById(R.id.spinner_size)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            // The backend answers with errors only inside this block, so the product setup above
            // and the next pass run normally.
            try (AutoCloseable down = backendAnswersErrors()) {
                tap(dialog.getWindow().getDecorView(), "أضف إلى السلة");
                awaitToast("حصلت مشكلة أثناء الإرسال ، حاول فيما بعد !");
            }
            assertTrue(dialog.isShowing());
            // Resetting the toast keeps this pass's message from satisfying the next pass's wait.
            ShadowToast.reset();
        }
    }

    @Test
    public void viewAndManageMyCart() throws Exception {
        final String uid = loggedInUser("مشتري إدارة السلة").getString("id");
        fillCart(uid, product(unique("بنطال"), "60", "1"), product(unique("قبعة"), "25", "0"));

        final CartActivity cartScreen = fromDrawer("سلة المشتريات", CartActivity.class);
        RecyclerView rows = cartScreen.findViewById(R.id.recycler_view_cart);
        awaitRows(rows, 2);
        assertEquals("M", text(rows.getChildAt(0), R.id.size));
        // The backend stores "0" as the plain line's size, but the cart row shows "-".
        assertEquals("-", text(rows.getChildAt(1), R.id.size));
        // Row 0 holds 2 × 60 = ₪120; the grand total adds the 25 of the plain line, giving ₪145.
        assertEquals("₪120", text(rows.getChildAt(0), R.id.total));
        assertEquals("₪145", CartActivity.total_tv.getText().toString());

        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        awaitToast("تم حذف المنتج من السلة");
        awaitRows(rows, 1);
        // After deleting the sized line only the plain line's 25 remains, and the backend cart
        // holds one line.
        assertEquals("₪25", CartActivity.total_tv.getText().toString());
        assertEquals(1, cart(uid).length());
    }

    @Test
    public void placeAnOrder() throws Exception {
        final String uid = loggedInUser("مشتري الطلبية").getString("id");
        fillCart(uid, product(unique("فستان"), "70", "1"), product(unique("حزام"), "30", "0"));

        CartActivity cartScreen = fromDrawer("سلة المشتريات", CartActivity.class);
        awaitRows((RecyclerView) cartScreen.findViewById(R.id.recycler_view_cart), 2);
        tap(cartScreen.findViewById(R.id.drr), "إتمام الطلب");
        final OrderActivity order = next(cartScreen, OrderActivity.class).get();
        awaitRows((RecyclerView) order.findViewById(R.id.recycler_view_order), 2);
        await("shipping and totals", new Callable<Boolean>() {
            public Boolean call() {
                // Item total 2 × 70 + 30 = 170 plus 20 shipping gives ₪190; the wait is on the
                // last value the screen fills in.
                return order.total_all.getText().toString().equals("₪190");
            }
        });
        assertEquals("₪170", order.total.getText().toString());
        assertEquals("₪20", order.shipping.getText().toString());

        tap(order.findViewById(R.id.drr), "التالي");
        // Idling lets the confirm dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        View send = confirm.findViewById(R.id.linear_confirm_order);
        EditText address = confirm.findViewById(R.id.address);
        send.performClick();
        // With an empty address the send button sets an error on the field instead of sending.
        assertEquals("قم بكتابة العنوان", address.getError().toString());
        address.setText("شارع الإرسال 5");
        ((EditText) confirm.findViewById(R.id.note)).setText("بعد الظهر");
        send.performClick();
        assertEquals("يجب الموافقة على الشروط !", ShadowToast.getTextOfLatestToast());
        // Without the terms ticked nothing is sent, which the untouched two-line cart shows.
        assertEquals(2, cart(uid).length());

        ((CheckBox) confirm.findViewById(R.id.checkbox_privacy_policy)).setChecked(true);
        send.performClick();
        // The button is disabled at once on a valid send, before the reply arrives.
        assertFalse("no second tap sends the order again", send.isEnabled());
        await("order sent", new Callable<Boolean>() {
            public Boolean call() {
                return order.isFinishing();
            }
        });
        PurchasesActivity purchases = next(order, PurchasesActivity.class).get();
        RecyclerView list = purchases.findViewById(R.id.recycler_view_purchases);
        awaitRows(list, 1);
        assertEquals("₪190", text(list.getChildAt(0), R.id.total_all));
        assertEquals("قيد الموافقة", text(list.getChildAt(0), R.id.status));
        // Placing the order empties the backend cart.
        assertEquals(0, cart(uid).length());
        JSONObject placed = new JSONArray(get("Purchases/" + uid)).getJSONObject(0);
        assertEquals("شارع الإرسال 5", placed.getString("address"));
        assertEquals("بعد الظهر", placed.getString("note"));
        // No phone or city was typed in the dialog, yet the stored order holds these values.
        assertEquals("0599000000", placed.getString("phone"));
        assertEquals("1", placed.getString("city_id"));
    }

    @Test
    public void viewMyPurchasesAndAnOrder() throws Exception {
        JSONObject user = loggedInUser("مشتري المشتريات");
        String uid = user.getString("id");
        String sized = product(unique("معطف"), "80", "1");
        String plain = product(unique("وشاح"), "20", "0");
        // The first order holds 3 × 20 = 60 plus 20 shipping, ₪80.
        post("addCart", "user_id", uid, "product_id", plain, "qty", "3", "option_value", "0", "option_id", "0");
        post("addOrder", "user_id", uid, "address", "أول", "phone", "0599000000", "email", "a@shop.test",
                "note", "nothing", "lat", "0.0", "lang", "0.0", "city_id", "1");
        // The second order holds 2 × 80 + 20 = 180 plus 20 shipping, ₪200.
        fillCart(uid, sized, plain);
        post("addOrder", "user_id", uid, "address", "ثان", "phone", "0599111111", "email", "b@shop.test",
                "note", "nothing", "lat", "0.0", "lang", "0.0", "city_id", "1");
        // The backend lists purchases newest first, so index 0 is the second order.
        String newest = new JSONArray(get("Purchases/" + uid)).getJSONObject(0).getString("id");

        PurchasesActivity purchases = fromDrawer("مشترياتي", PurchasesActivity.class);
        RecyclerView list = purchases.findViewById(R.id.recycler_view_purchases);
        awaitRows(list, 2);
        View row = list.getChildAt(0);
        assertEquals(newest, text(row, R.id.order_id));
        assertEquals("₪200", text(row, R.id.total_all));
        assertEquals("₪80", text(list.getChildAt(1), R.id.total_all));
        assertEquals("قيد الموافقة", text(row, R.id.status));
        // Only the date's leading year-month-day form is checked, as the time part may vary.
        assertTrue(text(row, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d.*"));

        row.performClick();
        final EditOrderActivity details = next(purchases, EditOrderActivity.class).get();
        RecyclerView lines = details.findViewById(R.id.recycler_view_order_details);
        awaitRows(lines, 2);
        assertEquals("إسم المشتري : مشتري المشتريات", text(details, R.id.name));
        // The details screen opened by tapping row 0 shows the newest order's id.
        assertEquals("رقم الطلبية : " + newest, text(details, R.id.order_id));
        assertEquals("M", text(lines.getChildAt(0), R.id.size));
        assertEquals("₪160", text(lines.getChildAt(0), R.id.total));
        assertEquals("₪180", text(details, R.id.sum));
        assertEquals("₪20", text(details, R.id.shipping));
        assertEquals("₪200", text(details, R.id.all_sum));
    }

    /** A server error on the order summary's cart or on my purchases ends the loading with a message. */
    @Test
    public void orderAndPurchasesShowAServerError() throws Exception {
        loggedInUser("مشتري خطأ الخادم");
        try (AutoCloseable down = backendAnswersErrors()) {
            // Both screens are opened with no intent, while every backend call answers with an
            // error.
            for (Class<? extends Activity> cls : new Class[]{OrderActivity.class, PurchasesActivity.class}) {
                ShadowToast.reset();
                final Activity screen = Robolectric.buildActivity(cls).setup().get();
                await(cls.getSimpleName() + " hides its spinner", new Callable<Boolean>() {
                    public Boolean call() {
                        // The spinner is hidden once loading ends, whether with data or with an
                        // error.
                        return screen.findViewById(R.id.spin_kit).getVisibility() == View.GONE;
                    }
                });
                assertEquals("حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void requestAReturn() throws Exception {
        requestSent("طلب إرجاع", AddOrderReturn.class, "getOrderReturn", "تم إلإرسال بنجاح ، سيتم التواصل معك قريبا",
                "يجب عليك تسجيل الدخول لإرسال طلب الإرجاع !");
    }

    @Test
    public void requestAnExchange() throws Exception {
        requestSent("طلب استبدال", OrderChangeActivity.class, "getOrderChange", "تم الإرسال بنجاح ، سيتم التواصل معك قريبا",
                "يجب عليك تسجيل الدخول لإرسال طلب التبديل !");
    }

    /** Jobs 7 and 8 share their form: a guest is told to log in, a buyer's request reaches the admin. */
    void requestSent(String row, Class<? extends Activity> cls, String adminList, String sent, String guestMessage)
            throws Exception {
        // The admin list is counted first, so a guest's attempt can be shown to add nothing.
        int before = new JSONArray(get(adminList)).length();
        Activity guest = fromDrawer(row, cls);
        tap(guest.findViewById(R.id.drr), "إرسال");
        assertEquals(guestMessage, ShadowToast.getTextOfLatestToast());
        // The guest is stopped on the device: the count stays the same.
        assertEquals(before, new JSONArray(get(adminList)).length());

        // Logging in and reopening the form from the drawer gives the same screen with a user
        // known.
        loggedInUser("مشتري الطلبات");
        final Activity form = fromDrawer(row, cls);
        String product = unique("منتج " + row);
        ((EditText) form.findViewById(R.id.order_id)).setText("17");
        ((EditText) form.findViewById(R.id.product_name)).setText(product);
        ((EditText) form.findViewById(R.id.email)).setText("r@shop.test");
        ((EditText) form.findViewById(R.id.phone)).setText("0599222333");
        ((EditText) form.findViewById(R.id.note)).setText("المقاس غير مناسب");
        tap(form.findViewById(R.id.drr), "إرسال");
        awaitToast(sent);
        // A successful send closes the form.
        assertTrue(form.isFinishing());
        // The newest request is expected at index 0 of the admin list.
        JSONObject request = new JSONArray(get(adminList)).getJSONObject(0);
        assertEquals(product, request.getString("products_name"));
        // full_name is the name the buyer was logged in with, not a field of the form.
        assertEquals("مشتري الطلبات", request.getString("full_name"));
        assertEquals("17", request.getString("order_id"));
        assertEquals("المقاس غير مناسب", request.getString("note"));
    }
}
