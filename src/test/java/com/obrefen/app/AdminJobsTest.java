/*
 * Robolectric tests that drive the admin screens against a live backend and check both what the
 * screens show and what the backend returns afterwards. Each test first seeds its data over HTTP
 * with the helpers at the bottom (users, categories, pending products, orders), then signs in as
 * the admin with dashboard(). From there it moves between screens by tapping views found by their
 * text (withText, open, next) and waits for rows with rowWith or shows. Every created name carries
 * TAG so that rows from other runs are not matched, and the "user_data" preferences hold whichever
 * user a screen reads. A screen that is left to follow another is paused and stopped first, then
 * restarted and resumed, so that its return path runs as it would on a device.
 */
package com.obrefen.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The admin's jobs, from the dashboard StartActivity opens for the seeded admin. */
public class AdminJobsTest extends AppTestBase {
    /**
     * Keeps at most the last five digits of nanoTime (for example …1234567 gives "34567"); it is
     * appended to every name a test creates so that its rows can be told apart from rows that
     * already exist.
     */
    static final String TAG = String.valueOf(System.nanoTime() % 100000);

    /**
     * labels[i] must open screens[i], so the two arrays have to stay the same length and in the
     * same order.
     */
    @Test
    public void dashboardOpensEachScreenAndTheApp() throws Exception {
        String[] labels = {"الطلبيات", "إدارة الأقسام", "المنتجات المضافة", "إرسال إشعار", "الإحصائيات",
                "الذهاب إلى التطبيق"};
        Class<?>[] screens = {OrderAdminActivity.class, CategoryAdminActivity.class, ProductAddedActivity.class,
                AddNotificationActivity.class, StaticsActivity.class, MainActivity.class};
        DashboardActivity dashboard = dashboard();
        // Every click happens on the same dashboard, and getNextStartedActivity removes the intent
        // it returns, so each pass checks only the intent its own click started.
        for (int i = 0; i < labels.length; i++) {
            withText(dashboard.getWindow().getDecorView(), labels[i]).performClick();
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            // The label is the assertion message, so a failure names the button that opened the
            // wrong screen.
            assertEquals(labels[i], screens[i].getName(), next.getComponent().getClassName());
        }
        // The last button is also followed for real, to check that MainActivity builds its layout
        // with the frame container.
        assertNotNull(open(dashboard, "الذهاب إلى التطبيق", MainActivity.class).get().findViewById(R.id.frameLayout));
    }

    /**
     * Two buyers order the same product, so the test can check that changing one order's status
     * leaves the other order alone.
     */
    @Test
    public void adminChangesAnOrderStatusSeenByTheBuyer() throws Exception {
        // The order of two at 35 is what gives the sums checked below: 2 × 35 = 70 for the items,
        // and with 20 shipping a total of 90.
        String product = addApprovedProduct("منتج الطلبية " + TAG, "35");
        JSONObject buyer = user("مشتري أ " + TAG), other = user("مشتري ب " + TAG);
        String order = order(buyer, product, "2"), otherOrder = order(other, product, "1");

        ActivityController<OrderAdminActivity> list = open(dashboard(), "الطلبيات", OrderAdminActivity.class);
        RecyclerView orders = list.get().findViewById(R.id.recycler_view_order_shipping);
        // Waits until the other buyer's order is listed as well, before the target row is checked
        // and tapped.
        rowWith(orders, otherOrder);
        assertTrue(hasText(rowWith(orders, order), "قيد الموافقة"));
        rowWith(orders, order).findViewById(R.id.card_id).performClick();
        // The list is stopped before the edit screen is taken from it, so that
        // list.restart().resume() later runs the list's return path.
        list.pause().stop();
        EditOrderActivity edit = next(list.get(), EditOrderActivity.class).get();
        RecyclerView lines = edit.findViewById(R.id.recycler_view_order_details);
        rowWith(lines, "منتج الطلبية " + TAG);
        assertEquals("إسم المشتري : مشتري أ " + TAG, text(edit, R.id.name));
        assertEquals("₪70", text(edit, R.id.sum));
        assertEquals("₪20", text(edit, R.id.shipping));
        assertEquals("₪90", text(edit, R.id.all_sum));

        ((Spinner) edit.findViewById(R.id.spinner_status)).setSelection(1);
        assertTrue(waitFor(() -> "shipping".equals(edit.status)));
        withText(edit.getWindow().getDecorView(), "حفظ").performClick();
        // The save is done only when the toast has appeared and the edit screen has finished.
        // Checking just one of the two could pass before the reply is handled.
        assertTrue(waitFor(() -> "تم الحفظ".equals(ShadowToast.getTextOfLatestToast()) && edit.isFinishing()));
        // The backend's copy of the order is checked as well, not only what the screen shows.
        assertEquals("shipping", new JSONObject(get("getOrder/" + order)).getJSONObject("order").getString("status"));

        list.restart().resume();
        // After the list resumes, the changed order must show its new status and the other buyer's
        // order must keep the old one.
        assertTrue(waitFor(() -> hasText(rowWith(orders, order), "قيد التوصيل")));
        assertTrue(hasText(rowWith(orders, otherOrder), "قيد الموافقة"));
        // The buyer's id is put in the preferences before PurchasesActivity is built, so the
        // status is read from the buyer's side.
        prefs().edit().putString("id", buyer.getString("id")).commit();
        PurchasesActivity purchases = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        assertTrue(hasText(rowWith(purchases.findViewById(R.id.recycler_view_purchases), order), "قيد التوصيل"));
    }

    /**
     * Creates a store, puts two products for it in the pending list, then approves one and removes
     * the other from the admin screen.
     */
    @Test
    public void approvedProductJoinsTheCatalogueAndRemovedOneIsGone() throws Exception {
        JSONObject owner = user("بائع " + TAG);
        // The new store's id sits inside the reply's nested "store_id" object.
        String store = new JSONObject(post("ownStore", "user_id", owner.getString("id"), "name", "متجر " + TAG))
                .getJSONObject("store_id").getString("id");
        String shoes = category("name", "Shoes").getString("id");
        String kept = "حذاء موافق " + TAG, dropped = "حذاء مرفوض " + TAG;
        String keptId = pendingProduct(kept, store, shoes), droppedId = pendingProduct(dropped, store, shoes);

        ProductAddedActivity screen = open(dashboard(), "المنتجات المضافة", ProductAddedActivity.class).get();
        RecyclerView rows = screen.findViewById(R.id.recycler_view_products_added);
        View row = rowWith(rows, kept);
        // Approves the kept product. The reply is handled only after the same row view has been
        // rebound just below.
        row.findViewById(R.id.linear_approved).performClick();
        // the row is bound to the other product (as scrolling would) before the reply arrives
        int other = 0;
        // Finds the adapter position of the dropped product. It stays 0 if that product is not in
        // mList.
        for (int i = 0; i < screen.mList.size(); i++) if (screen.mList.get(i).getId().equals(droppedId)) other = i;
        // Rebinds the tapped row's holder to the other product, as scrolling would. The approval
        // must still apply to the kept product, and the dropped one must still be listed for the
        // removal step.
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(row), other);
        // Passes only when the approval toast is shown and the kept product has left the list.
        assertTrue(waitFor(() -> "تم الموافقة على المنتج".equals(ShadowToast.getTextOfLatestToast()) && !shows(rows, kept)));
        rowWith(rows, dropped).findViewById(R.id.remove_product).performClick();
        assertTrue(waitFor(() -> "تم حذف المنتج".equals(ShadowToast.getTextOfLatestToast()) && !shows(rows, dropped)));

        // The approved product must now be in its category, in its store, and first in the latest
        // products.
        assertTrue(get("getProductsCategory/" + shoes).contains(kept));
        assertTrue(get("getStoreProducts/" + store).contains(kept));
        assertEquals(keptId, new JSONObject(get("lastProducts")).getJSONArray("data").getJSONObject(0).getString("id"));
        String pending = get("getProductsPending");
        // Neither product may still be pending, and the removed one reports status "false".
        assertFalse(pending.contains(kept) || pending.contains(dropped));
        assertEquals("false", new JSONObject(get("getProduct/" + droppedId)).getString("status"));
    }

    /**
     * Edits a pending product: saves one of its shown images to the device, adds a gallery image,
     * and changes the weight.
     */
    @Test
    public void pendingProductGetsGalleryImagesAndWeightAndAShownImageIsSaved() throws Exception {
        String name = "منتج الصور " + TAG;
        String id = pendingProduct(name, "0", category("name", "Shoes").getString("id"));
        File photo = StoreOwnerJobsTest.deviceImage("photo" + TAG + ".png");
        // The read-storage permission is granted before any screen that reads the gallery is
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ProductAddedActivity added = open(dashboard(), "المنتجات المضافة", ProductAddedActivity.class).get();
        rowWith(added.findViewById(R.id.recycler_view_products_added), name)
                .findViewById(R.id.edit_images_linear).performClick();
        EditImagesProductActivity edit = next(added, EditImagesProductActivity.class).get();
        RecyclerView current = edit.findViewById(R.id.recycler_view_images_product);
        // Waits until the product's single existing image row is laid out and its picture has
        // loaded.
        assertTrue(waitFor(() -> rows(current) == 1
                && ((ImageView) current.getChildAt(0).findViewById(R.id.image_view)).getDrawable() != null));

        // a tap before the picture is drawn leaves no progress dialog up for good
        ImageView shown = current.getChildAt(0).findViewById(R.id.image_view);
        // The loaded picture is kept aside so it can be put back after the tap with no picture.
        Drawable picture = shown.getDrawable();
        shown.setImageDrawable(null);
        current.getChildAt(0).findViewById(R.id.download_image).performClick();
        // A real half-second sleep lets background work finish, then the main looper runs a
        // simulated second. Any dialog that was shown and then dismissed in that time passes the
        // check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The picture is put back, so the next tap saves a real image.
        shown.setImageDrawable(picture);

        current.getChildAt(0).findViewById(R.id.download_image).performClick();
        assertTrue(waitFor(() -> "تم حفظ الصورة".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one file after both taps shows that the tap without a picture saved nothing.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Download/obrefen").listFiles().length);

        GalleryAddActivity gallery = open(edit, "إضافة صور", GalleryAddActivity.class).get();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view_gallery);
        // -1 marks "not found" for the assertion below. If the path is listed more than once, the
        // loop keeps the last match.
        int at = -1;
        for (int i = 0; i < gallery.images_list.size(); i++)
            if (gallery.images_list.get(i).image.equals(photo.getAbsolutePath())) at = i;
        assertTrue(at >= 0);
        // Lays out the grid so that its children exist. The child index is taken to equal the list
        // index, which holds while every row fits in the 40000-pixel height.
        rows(grid);
        grid.getChildAt(at).findViewById(R.id.image).performClick();
        withText(gallery.getWindow().getDecorView(), "تم").performClick();
        // The picked gallery image appears in the screen's list of images to add.
        assertEquals(1, rows(edit.findViewById(R.id.recycler_view_images_product_add)));

        ((Spinner) edit.findViewById(R.id.spinner_wight)).setSelection(1);
        assertTrue(waitFor(() -> "big".equals(edit.weight)));
        withText(edit.getWindow().getDecorView(), "حفظ").performClick();
        assertTrue(waitFor(() -> "تم تحديث البيانات".equals(ShadowToast.getTextOfLatestToast()) && edit.isFinishing()));
        JSONObject product = new JSONObject(get("getProduct/" + id));
        // Two images: the one uploaded when the product was created, and the gallery image.
        assertEquals(2, product.getJSONArray("images").length());
        assertEquals("big", product.getJSONObject("product").getString("weight"));
    }

    /**
     * A save that fails with a server error, then a second save, must leave the product with each
     * new image sent only once.
     */
    @Test
    public void savingImagesAgainAfterAServerErrorSendsEachOnce() throws Exception {
        String name = "منتج صور مكررة " + TAG;
        String id = pendingProduct(name, "0", category("name", "Shoes").getString("id"));
        File photo = StoreOwnerJobsTest.deviceImage("again" + TAG + ".png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditImagesProductActivity edit = Robolectric.buildActivity(EditImagesProductActivity.class,
                new Intent().putExtra("product_id", id)).setup().get();
        GalleryAddActivity gallery = open(edit, "إضافة صور", GalleryAddActivity.class).get();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view_gallery);
        rows(grid);
        for (int i = 0; i < gallery.images_list.size(); i++)
            if (gallery.images_list.get(i).image.equals(photo.getAbsolutePath()))
                grid.getChildAt(i).findViewById(R.id.image).performClick();
        withText(gallery.getWindow().getDecorView(), "تم").performClick();
        // images_list is a static field of EditImagesProductActivity, so it is read from the
        // class. It holds the one picked image.
        assertEquals(1, EditImagesProductActivity.images_list.size());

        // The backend returns errors only inside this block. Closing the resource ends that before
        // the retry.
        try (AutoCloseable down = backendAnswersErrors()) {
            withText(edit.getWindow().getDecorView(), "حفظ").performClick();
            // The failed save must show the send-error toast.
            assertTrue(waitFor(() -> "حصل خطأ أثناء إرسال البيانات ، حاول فيما بعد !".equals(ShadowToast.getTextOfLatestToast())));
        }
        withText(edit.getWindow().getDecorView(), "حفظ").performClick();
        assertTrue(waitFor(() -> "تم تحديث البيانات".equals(ShadowToast.getTextOfLatestToast())));
        // Any more than two images means the failed save left a copy that the retry sent again.
        assertEquals("its picture and the new one", 2, new JSONObject(get("getProduct/" + id)).getJSONArray("images").length());
    }

    /**
     * Each listed screen, opened while the backend returns errors, must show the fetch-error
     * toast.
     */
    @Test
    public void categoryAndPendingProductListsTellAServerError() throws Exception {
        try (AutoCloseable down = backendAnswersErrors()) {
            for (Class<? extends Activity> screen : java.util.Arrays.asList(CategoryAdminActivity.class, ProductAddedActivity.class)) {
                // Resetting the toast for each screen keeps the previous screen's toast from
                // satisfying the next wait.
                ShadowToast.reset();
                Activity a = Robolectric.buildActivity(screen).setup().get();
                // These two screens must also hide their spin_kit loading view, and not just show
                // the toast.
                assertTrue(screen.getSimpleName(), waitFor(() -> a.findViewById(R.id.spin_kit).getVisibility() == View.GONE
                        && "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !".equals(ShadowToast.getTextOfLatestToast())));
            }
            for (Class<? extends Activity> screen : java.util.Arrays.asList(UsersActivity.class, StaticsActivity.class, SelectCategoryAdmin.class)) {
                ShadowToast.reset();
                // The same extras go to all three screens. Each screen can read "search" and
                // "sub_category" as it needs.
                Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                        .putExtra("search", "a").putExtra("sub_category", "no")).setup();
                assertTrue(screen.getSimpleName(), waitFor(() -> "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !".equals(ShadowToast.getTextOfLatestToast())));
            }
        }
    }

    /**
     * Checks that a sub-category cannot be saved without a parent, and that both category forms
     * start the image picker.
     */
    @Test
    public void logoPickersOfferTheGalleryAndASubCategoryNeedsItsParent() throws Exception {
        // Clears the static parent fields, so that no parent chosen in another test carries over
        // into this form.
        AddCategoryActivity.category_id = AddCategoryActivity.category_name = null;
        AddCategoryActivity add = Robolectric.buildActivity(AddCategoryActivity.class).setup().get();
        fill(add, "قسم بلا أصل " + TAG, "Orphan " + TAG, "יתום " + TAG);
        // Ticking the box with no parent picked must block the save with the choose-a-category
        // toast.
        add.findViewById(R.id.check_box).performClick();
        withText(add.getWindow().getDecorView(), "حفظ القسم").performClick();
        assertEquals("الرجاء إختيار القسم !", ShadowToast.getTextOfLatestToast());
        // The looper is run for a second so any request the tap started would have reached the
        // backend before its list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(get("getCategoriesAdmin").contains("قسم بلا أصل " + TAG));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        withText(add.getWindow().getDecorView(), "اختيار شعار القسم").performClick();
        // With the permission granted, the logo button starts a pick for result on the external
        // images content URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(add).getNextStartedActivityForResult().intent.getData());
        // Request code 100 with a granted result must also start the same picker. Both routes are
        // checked on the add form and then on the edit form.
        add.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(add).getNextStartedActivityForResult().intent.getData());
        // The edit form is given a top-level category ("top_id" 0) and an existing image name.
        EditCategoryActivity edit = Robolectric.buildActivity(EditCategoryActivity.class,
                new Intent().putExtra("top_id", "0").putExtra("image", "placeholder.png")).setup().get();
        withText(edit.getWindow().getDecorView(), "اختيار شعار القسم").performClick();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(edit).getNextStartedActivityForResult().intent.getData());
        edit.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(edit).getNextStartedActivityForResult().intent.getData());
    }

    /**
     * Adds a top category with a logo and a sub-category under it, after checking that an empty
     * form is refused.
     */
    @Test
    public void adminAddsTopAndSubCategoriesButNotWithoutAName() throws Exception {
        ActivityController<CategoryAdminActivity> admin = open(dashboard(), "إدارة الأقسام", CategoryAdminActivity.class);
        rowWith(admin.get().findViewById(R.id.category_recycler_view), "أحذية - ملابس");
        ActivityController<AddCategoryActivity> form = open(admin.get(), "إضافة قسم", AddCategoryActivity.class);
        AddCategoryActivity add = form.get();
        // The category count is recorded before the empty save, to prove below that nothing was
        // added.
        int before = new JSONArray(get("getCategoriesAdmin")).length();
        // An empty form must put an error on the Arabic name field rather than sending anything.
        withText(add.getWindow().getDecorView(), "حفظ القسم").performClick();
        assertEquals("قم بكتابة إسم القسم بالعربية !", String.valueOf(((EditText) add.findViewById(R.id.category_name_ar)).getError()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before, new JSONArray(get("getCategoriesAdmin")).length());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        withText(add.getWindow().getDecorView(), "اختيار شعار القسم").performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        Uri logo = Uri.parse("android.resource://com.obrefen.app/" + R.mipmap.logo);
        // The picker's result is given the app's logo resource, which the form must then show.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(logo));
        assertEquals(View.VISIBLE, add.findViewById(R.id.img_logo).getVisibility());
        assertNotNull(((ImageView) add.findViewById(R.id.img_logo)).getDrawable());
        String top = "قسم علوي " + TAG, sub = "قسم فرعي " + TAG;
        fill(add, top, "Top " + TAG, "עליון " + TAG);
        withText(add.getWindow().getDecorView(), "حفظ القسم").performClick();
        assertTrue(waitFor(() -> "تم اضافة القسم بنجاح".equals(ShadowToast.getTextOfLatestToast())));
        // A successful save clears the Arabic name field, so the same form can take the
        // sub-category next.
        assertEquals("", text(add, R.id.category_name_ar));

        fill(add, sub, "Sub " + TAG, "תת " + TAG);
        add.findViewById(R.id.check_box).performClick();
        add.findViewById(R.id.linear_category).performClick();
        // The form is stopped before the picker is taken from it, and restarted once the picker
        // finishes.
        form.pause().stop();
        SelectCategoryAdmin picker = next(add, SelectCategoryAdmin.class).get();
        // Tapping a row's check in the picker both chooses the parent and finishes the picker.
        rowWith(picker.findViewById(R.id.recycler_view_select_category), "Top " + TAG).findViewById(R.id.check).performClick();
        assertTrue(picker.isFinishing());
        form.restart().resume();
        assertEquals("Top " + TAG, text(add, R.id.category_name_tv));
        withText(add.getWindow().getDecorView(), "حفظ القسم").performClick();
        // The Arabic field being cleared again is the sign that the sub-category's save succeeded.
        assertTrue(waitFor(() -> "".equals(text(add, R.id.category_name_ar))));

        JSONObject topRow = category("name_ar", top);
        // An image other than the placeholder shows that the picked logo was uploaded with the top
        // category.
        assertFalse(topRow.getString("image").equals("placeholder.png"));
        // A top category stores "0" as its top, and the sub-category stores the top category's id.
        assertEquals("0", topRow.getString("top"));
        assertEquals(topRow.getString("id"), category("name_ar", sub).getString("top"));
        assertTrue(get("getCategories").contains("\"Sub " + TAG + "\""));
        withText(admin.get().getWindow().getDecorView(), "تحديث").performClick();
        RecyclerView rows = admin.get().findViewById(R.id.category_recycler_view);
        rowWith(rows, top);
        // The admin list shows a sub-category as "sub - parent".
        rowWith(rows, sub + " - " + top);
    }

    /**
     * Renames a sub-category and moves it to another parent through the edit form and its parent
     * picker.
     */
    @Test
    public void adminMovesAndRenamesASubCategory() throws Exception {
        String a = "قسم أ " + TAG, b = "قسم ب " + TAG, s = "قسم س " + TAG;
        // addCategory stores the English and Hebrew names as "en " and "hw " plus the Arabic one,
        // which the field checks below rely on.
        String aId = addCategory(a, "0"), bId = addCategory(b, "0");
        addCategory(s, aId);
        CategoryAdminActivity admin = open(dashboard(), "إدارة الأقسام", CategoryAdminActivity.class).get();
        RecyclerView rows = admin.findViewById(R.id.category_recycler_view);
        rowWith(rows, s + " - " + a).findViewById(R.id.edit).performClick();
        ActivityController<EditCategoryActivity> form = next(admin, EditCategoryActivity.class);
        EditCategoryActivity edit = form.get();
        assertEquals(s, text(edit, R.id.category_name_ar));
        assertEquals("en " + s, text(edit, R.id.category_name_en));
        assertEquals("hw " + s, text(edit, R.id.category_name_hw));
        assertEquals(a, text(edit, R.id.category_name_tv));
        // The edit form opens with the sub-category box already ticked, because the category has a
        // parent.
        assertTrue(((CheckBox) edit.findViewById(R.id.check_box)).isChecked());

        ((EditText) edit.findViewById(R.id.category_name_ar)).setText(s + " معدل");
        edit.findViewById(R.id.linear_category).performClick();
        form.pause().stop();
        SelectCategoryEditActivity picker = next(edit, SelectCategoryEditActivity.class).get();
        // The edit picker lists categories by their English name, so parent b is found as "en " +
        // b.
        rowWith(picker.findViewById(R.id.recycler_view_select_category), "en " + b).findViewById(R.id.check).performClick();
        form.restart().resume();
        assertEquals("en " + b, text(edit, R.id.category_name_tv));
        withText(edit.getWindow().getDecorView(), "حفظ القسم").performClick();
        assertTrue(waitFor(() -> "تم تعديل القسم بنجاح".equals(ShadowToast.getTextOfLatestToast())));

        // The backend now gives b as the renamed category's parent.
        assertEquals(bId, category("name_ar", s + " معدل").getString("top"));
        withText(admin.getWindow().getDecorView(), "تحديث").performClick();
        rowWith(rows, s + " معدل - " + b);
    }

    /**
     * Deleting a top category must also remove its sub-category, while other categories stay.
     */
    @Test
    public void adminDeletesACategoryWithItsSubCategory() throws Exception {
        String d = "قسم للحذف " + TAG, kept = "قسم باق " + TAG;
        String dId = addCategory(d, "0");
        addCategory(d + " فرعي", dId);
        addCategory(kept, "0");
        CategoryAdminActivity admin = open(dashboard(), "إدارة الأقسام", CategoryAdminActivity.class).get();
        RecyclerView rows = admin.findViewById(R.id.category_recycler_view);
        rowWith(rows, d).findViewById(R.id.delete).performClick();
        assertTrue(waitFor(() -> "تم حذف القسم".equals(ShadowToast.getTextOfLatestToast()) && !shows(rows, d)));
        String list = get("getCategoriesAdmin");
        assertFalse(list.contains(d));
        // The category created alongside and the existing "أحذية" category must both survive the
        // delete.
        assertTrue(list.contains(kept) && list.contains("أحذية"));
        withText(admin.getWindow().getDecorView(), "تحديث").performClick();
        // After a refresh, the sub-category's "sub - parent" row must be gone as well.
        assertTrue(waitFor(() -> !shows(rows, d + " فرعي - " + d)));
        rowWith(rows, kept);
    }

    /**
     * A note sent from the admin form must reach each newly registered user, and an empty note
     * must not be sent.
     */
    @Test
    public void broadcastReachesEveryUserButNotAnEmptyNote() throws Exception {
        JSONObject first = user("مستلم أ " + TAG), second = user("مستلم ب " + TAG);
        String note = "تخفيضات اليوم " + TAG;
        AddNotificationActivity form = open(dashboard(), "إرسال إشعار", AddNotificationActivity.class).get();
        EditText text = form.findViewById(R.id.note);
        withText(form.getWindow().getDecorView(), "إرسال الإشعار").performClick();
        assertEquals("قم بكتابة نص الإشعار", String.valueOf(text.getError()));
        // The empty note leaves the form open, with the error on the text field.
        assertFalse(form.isFinishing());

        text.setText(note);
        withText(form.getWindow().getDecorView(), "إرسال الإشعار").performClick();
        assertTrue(waitFor(form::isFinishing));
        // Each recipient is checked on the backend, then as the current user in
        // NotificationsActivity.
        for (JSONObject u : new JSONObject[]{first, second}) {
            assertTrue(get("getNotifications/" + u.getString("id")).contains(note));
            prefs().edit().putString("id", u.getString("id")).commit();
            NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
            rowWith(screen.findViewById(R.id.recycler_view_notifications), note);
        }
    }

    /**
     * Every counter on the statistics screen must equal the size of the matching backend list.
     */
    @Test
    public void statisticsMatchTheBackendData() throws Exception {
        StaticsActivity screen = open(dashboard(), "الإحصائيات", StaticsActivity.class).get();
        int products = 0;
        // Products come in pages, so the running total is used as the next offset until a page
        // comes back empty. For example, pages of 10, 10 and 3 are fetched at offsets 0, 10 and
        // 20, then offset 23 returns none, for a total of 23.
        for (int page; (page = new JSONObject(get("MoreProducts/" + products + "/all")).getJSONArray("data").length()) > 0; )
            products += page;
        // The expected counts follow the same order as ids. "%40" is the URL-encoded "@".
        int[] expected = {new JSONArray(get("getUsers/%40")).length(), new JSONArray(get("getCategoriesAdmin")).length(),
                products, new JSONArray(get("getStores")).length(), new JSONArray(get("OrderAdmin")).length(),
                new JSONArray(get("getSponsors")).length()};
        int[] ids = {R.id.count_users, R.id.count_categories, R.id.count_products, R.id.count_stores,
                R.id.count_order, R.id.count_sponsors};
        // The user count leaving "0" is taken as the sign that the counters have loaded.
        assertTrue(waitFor(() -> !text(screen, R.id.count_users).equals("0")));
        for (int i = 0; i < ids.length; i++)
            assertEquals(String.valueOf(expected[i]), text(screen, ids[i]));
    }

    /**
     * Each of two users files a return and an exchange request (four posts), and the admin reads
     * them from the statistics screen.
     */
    @Test
    public void adminReadsReturnAndExchangeRequests() throws Exception {
        JSONObject first = user("طالب أ " + TAG), second = user("طالب ب " + TAG);
        for (String type : new String[]{"Return", "Change"})
            for (JSONObject u : new JSONObject[]{first, second})
                post("add" + type, "products_name", type + " " + u.getString("full_name"), "note", "سبب " + type,
                        "email", u.getString("email"), "user_id", u.getString("id"), "order_id", "7", "phone", "0599111222");
        StaticsActivity statics = open(dashboard(), "الإحصائيات", StaticsActivity.class).get();
        // Each entry holds the button label on the statistics screen, the type used as a name
        // prefix, and the title expected on the details screen.
        String[][] screens = {{"طلبات الإرجاع", "Return", "طلب إرجاع"}, {"طلبات الاستبدال", "Change", "طلب تبديل"}};
        for (String[] s : screens) {
            FeedbackActivity list = open(statics, s[0], FeedbackActivity.class).get();
            RecyclerView rows = list.findViewById(R.id.recycler_view_feedback);
            rowWith(rows, s[1] + " " + second.getString("full_name"));
            // The second user's row is waited for first, then the first user's row is opened to
            // check every detail field.
            rowWith(rows, s[1] + " " + first.getString("full_name")).findViewById(R.id.row_feedback).performClick();
            FeedbackDetailsActivity details = next(list, FeedbackDetailsActivity.class).get();
            assertEquals(s[2], text(details, R.id.title));
            assertEquals(first.getString("full_name"), text(details, R.id.full_name));
            assertEquals(s[1] + " " + first.getString("full_name"), text(details, R.id.products_name));
            assertEquals("7", text(details, R.id.order_id));
            assertEquals("0599111222", text(details, R.id.phone));
            assertEquals(first.getString("email"), text(details, R.id.email));
            assertEquals("سبب " + s[1], text(details, R.id.note));
        }
    }

    /**
     * The order list, scrolled while it reloads on return, keeps to its
     * data; a server error on the reload ends the loading with a message.
     */
    @Test
    public void orderListScrolledWhileItReloadsAndAServerError() throws Exception {
        // Six fresh buyers each order one unit, so the list has enough rows to scroll.
        String product = addApprovedProduct("منتج القائمة " + TAG, "10");
        for (int i = 0; i < 6; i++) order(user("مشتري القائمة " + i + " " + TAG), product, "1");
        ActivityController<OrderAdminActivity> list = open(dashboard(), "الطلبيات", OrderAdminActivity.class);
        RecyclerView orders = list.get().findViewById(R.id.recycler_view_order_shipping);
        assertTrue(waitFor(() -> orders.getAdapter().getItemCount() >= 6));
        // A 400-pixel-tall layout attaches only some of the rows, so the scroll below moves real
        // views.
        orders.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(400, EXACTLY));
        orders.layout(0, 0, 1080, 400);
        list.pause().stop();
        // Leaving and coming back makes the list reload, and the scroll is issued at once so it
        // overlaps that reload.
        list.restart().resume();
        orders.scrollBy(0, 3000);
        // After the reload the adapter must still hold the orders and show the pending status,
        // rather than falling out of step with the data.
        assertTrue(waitFor(() -> orders.getAdapter().getItemCount() >= 6 && shows(orders, "قيد الموافقة")));

        list.pause().stop();
        try (AutoCloseable down = backendAnswersErrors()) {
            list.restart().resume();
            // The reload under errors must hide spin_kit and leave the fetch-error toast.
            assertTrue(waitFor(() -> list.get().findViewById(R.id.spin_kit).getVisibility() == View.GONE));
            assertEquals("حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !", ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- helpers ----

    /** Logs in as the seeded admin (the prefs LoginActivity writes), then StartActivity opens the dashboard. */
    static DashboardActivity dashboard() throws Exception {
        // Signs in over HTTP, rather than through LoginActivity, to get the same user object and
        // token.
        JSONObject login = new JSONObject(post("auth/login", "email", "admin@shop.test", "password", "admin1234"));
        SharedPreferences.Editor editor = prefs().edit();
        JSONObject user = login.getJSONObject("user");
        // Each field of the user is stored as a string. org.json's getString turns numbers into
        // text, so numeric ids become strings too.
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(key, user.getString(key));
        }
        // commit writes synchronously, so the values are in place before StartActivity reads them.
        editor.putString("access_token", login.getString("access_token")).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A simulated three seconds of main-looper time lets StartActivity's delayed work run and
        // start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(start, DashboardActivity.class).get();
    }

    /**
     * The preferences file that dashboard() fills and that the tests switch between users by
     * changing "id".
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    /** Taps the view showing label on from's screen and opens the screen it starts. */
    static <T extends Activity> ActivityController<T> open(Activity from, String label, Class<T> cls) {
        // Fails with a NullPointerException if no view on the screen shows exactly label.
        withText(from.getWindow().getDecorView(), label).performClick();
        return next(from, cls);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; returns null if
     * there is none. When the match is not clickable, the nearest clickable ancestor is returned
     * instead, so performClick reaches the listener. For example, a plain label inside a clickable
     * layout returns the layout.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                // Once found is clickable, each outer level passes it up unchanged. Only a
                // non-clickable match gets swapped for this clickable parent.
                if (found != null) return found.isClickable() || !(view.isClickable()) ? found : view;
            }
        return null;
    }

    static String text(Activity a, int id) {
        // The view with that id must exist and be a TextView, or this throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out 1080 pixels wide and 40000 tall, so that it attaches as many rows as fit.
     * The child count equals the full row count only while every row fits in that height.
     */
    static int rows(RecyclerView rv) {
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(40000, EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        return rv.getChildCount();
    }

    /**
     * Lays the list out again each call, so rows added since the last layout are counted.
     */
    static boolean shows(RecyclerView rv, String text) {
        rows(rv);
        for (int i = 0; i < rv.getChildCount(); i++) if (hasText(rv.getChildAt(i), text)) return true;
        return false;
    }

    /** Waits for the row of rv that shows text and returns it. */
    static View rowWith(RecyclerView rv, String text) throws Exception {
        // Fails with the text in its message if no row ever shows it.
        assertTrue("a row shows " + text, waitFor(() -> shows(rv, text)));
        // Finds the row that shows the text after the layout done by shows(). The loop has no
        // bound of its own.
        for (int i = 0; ; i++) if (hasText(rv.getChildAt(i), text)) return rv.getChildAt(i);
    }

    /**
     * Fills the three name fields that both category forms share.
     */
    static void fill(Activity a, String ar, String en, String hw) {
        ((EditText) a.findViewById(R.id.category_name_ar)).setText(ar);
        ((EditText) a.findViewById(R.id.category_name_en)).setText(en);
        ((EditText) a.findViewById(R.id.category_name_hw)).setText(hw);
    }

    static JSONObject user(String name) throws Exception {
        // A nanoTime-based email makes each registration unique; the reply's nested "user" object
        // is returned.
        return new JSONObject(post("registration", "full_name", name, "email", "a" + System.nanoTime() + "@shop.test",
                "phone", "0599000001", "password", "secret1", "gender", "female", "country_id", "1")).getJSONObject("user");
    }

    /** The buyer's cart of qty of the product, ordered; returns the order id. */
    static String order(JSONObject buyer, String product, String qty) throws Exception {
        // Puts qty of the product in the buyer's cart, then places the order from that cart.
        String id = buyer.getString("id");
        post("addCart", "user_id", id, "product_id", product, "qty", qty, "option_value", "0", "option_id", "0");
        post("addOrder", "note", "nothing", "email", buyer.getString("email"), "phone", "0599000001", "address", "شارع 1",
                "user_id", id, "lat", "0", "lang", "0", "city_id", "1");
        // Takes the first entry of the buyer's purchases. Callers pass a freshly registered buyer,
        // so that list is expected to hold just this order.
        return new JSONArray(get("Purchases/" + id)).getJSONObject(0).getString("id");
    }

    /** The admin list's category whose key holds value. */
    static JSONObject category(String key, String value) throws Exception {
        // Linear scan that returns the first category whose key equals value, or fails the test if
        // none does.
        JSONArray all = new JSONArray(get("getCategoriesAdmin"));
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString(key).equals(value)) return all.getJSONObject(i);
        throw new AssertionError("no category " + value);
    }

    static String addCategory(String nameAr, String top) throws Exception {
        // A category is marked as top ("is_top" 1) exactly when its parent id is "0".
        post("addCategory", "name_ar", nameAr, "name_en", "en " + nameAr, "name_hw", "hw " + nameAr, "top_id", top,
                "is_top", top.equals("0") ? "1" : "0");
        return category("name_ar", nameAr).getString("id");
    }

    /** A store owner's product with one image, waiting for approval; returns its id. */
    static String pendingProduct(String name, String store, String category) throws Exception {
        // The product is posted as a multipart form because it carries an image file alongside its
        // fields.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String[] f = {"category_id", category, "store_id", store, "name", name, "description", "وصف " + name,
                "gender", "all", "weight", "small", "qty", "3", "option_id", "0", "price", "50"};
        // f holds name/value pairs, so the loop steps by two and f must have an even length.
        for (int i = 0; i < f.length; i += 2) body.addFormDataPart(f[i], f[i + 1]);
        body.addFormDataPart("image[]", "IMG_1.png",
                RequestBody.create(MediaType.parse("image/png"), Files.readAllBytes(Paths.get("stubs/server/placeholder.png"))));
        // A ten-second read timeout allows time for the upload request.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();
        try (Response r = client.newCall(new Request.Builder().url(SERVER + "addProduct").post(body.build()).build()).execute()) {
            assertEquals("true", new JSONObject(r.body().string()).getString("status"));
        }
        // The new product's id is looked up by its name in the pending list. The test fails if the
        // product did not land there.
        JSONArray pending = new JSONArray(get("getProductsPending"));
        for (int i = 0; i < pending.length(); i++)
            if (pending.getJSONObject(i).getString("name").equals(name)) return pending.getJSONObject(i).getString("id");
        throw new AssertionError("not pending: " + name);
    }
}
