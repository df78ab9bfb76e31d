/*
 * Drives a store owner's screens under Robolectric against the backend: opening and editing a
 * store, adding, editing and deleting products, and seeing received orders. Helpers build backend
 * state directly over HTTP. owner makes a user with a store through a multipart ownStore call and
 * writes its id to the "user_data" preferences, and product adds a product and approves it. Other
 * helpers drive the UI by visible text, choose popup menu items, lay out RecyclerViews so their
 * rows exist, and answer pick and capture intents with a picture. Most tests finish by reading the
 * backend back to confirm what the screens sent.
 */
package com.obrefen.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The store owner's jobs, run through the app's screens against the backend. */
public class StoreOwnerJobsTest extends AppTestBase {
    /**
     * The single real picture behind every image in these tests: copied into device storage,
     * handed over by the camera shadow, and uploaded in multipart posts. The path is relative to
     * the directory the tests run from.
     */
    static final File PICTURE = new File("stubs/server/placeholder.png");

    /** The device's camera: takePicture hands over a real picture. */
    @Implements(Camera.class)
    public static class CameraTakingPictures extends ShadowCamera {
        /**
         * The real Camera whose calls this shadow receives, injected by Robolectric, so the
         * callback gets the same camera object the app holds.
         */
        @RealObject Camera camera;

        /**
         * Only the jpeg callback is called, synchronously inside takePicture; the shutter and raw
         * callbacks are ignored.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                jpeg.onPictureTaken(Files.readAllBytes(PICTURE.toPath()), camera);
            } catch (Exception e) {
                // The overridden signature declares no checked exceptions, so a read failure, such
                // as a missing PICTURE file, surfaces as an unchecked error at the moment the
                // picture is taken.
                throw new RuntimeException(e);
            }
        }
    }

    // ---- helpers ----

    /** A real small picture in the device's storage, where the gallery screens look. */
    static File deviceImage(String name) throws Exception {
        // DCIM under Robolectric's external storage directory, where the gallery screens are
        // expected to find device pictures.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        // Files.copy throws if a file with that name already exists, so each call within a test
        // needs a fresh name.
        Files.copy(PICTURE.toPath(), f.toPath());
        return f;
    }

    /** The store's screen, as a tile in the shops list opens it. */
    static ActivityController<StoreActivity> store(String id) {
        // setup runs create, start and resume; the store id goes in the "id" extra.
        return Robolectric.buildActivity(StoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("id", id)).setup();
    }

    /** Lays out a list's rows (a RecyclerView shows rows only after measure and layout). */
    static <V extends View> V layout(V list) {
        // Measures exactly 1080 by 4000 pixels and lays out at that size, so the layout manager
        // creates view holders for the rows that fit. Without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Taps the view showing text, or the clickable row holding it. */
    protected static void tap(View root, String text) {
        // Only a RecyclerView root is laid out first; any other root goes straight to the base
        // tap.
        if (root instanceof RecyclerView) layout(root);
        AppTestBase.tap(root, text);
    }

    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Chooses the item titled title in the popup menu just shown. */
    static void popup(String title) {
        // Robolectric records the application's latest popup window; the menu's items are read
        // from its content as a ListView.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) window.getContentView();
        // Compares each adapter item's toString with title and clicks the first match through
        // performItemClick with a null view and row id 0. The test fails if nothing matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, 0);
                return;
            }
        fail(title);
    }

    /** Adds the device's one picture through the add_images menu and its gallery screen. */
    static void fromGallery(Activity screen, Class<? extends Activity> galleryClass) {
        // Taps "add pictures", chooses the gallery entry, builds the gallery screen from the
        // intent that was started, selects the grid's only image and confirms with "done".
        tap(screen, "إضافة صور");
        popup("معرض الصور");
        Activity gallery = next(screen, galleryClass).get();
        RecyclerView grid = layout((RecyclerView) gallery.findViewById(R.id.recycler_view_gallery));
        // Exactly one image is expected, so the test must have put a single picture in DCIM with
        // deviceImage beforehand.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        tap(gallery, "تم");
    }

    /** Taps button, which starts ACTION_PICK, and picks the picture (a mipmap, which legacy graphics decode). */
    static void pick(Activity a, String button, int mipmap) {
        tap(a, button);
        // Reads the startActivityForResult intent the button issued, checks that it is a pick, and
        // answers RESULT_OK with an android.resource URI for the mipmap id, for example
        // R.mipmap.logo.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("android.resource://com.obrefen.app/" + mipmap)));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts; a matching toast followed by any other toast reads
                // as false.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** The spinner has its entries from the backend. */
    static Callable<Boolean> filled(final Spinner spinner) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // A count above two is taken to mean the backend's entries have arrived.
                return spinner.getCount() > 2;
            }
        };
    }

    static Callable<Boolean> shows(final Activity a, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return hasText(a.getWindow().getDecorView(), text);
            }
        };
    }

    /** Multipart POST with the device picture under each file field (e.g. "image", "image[]"). */
    static JSONObject postWithPictures(String path, String[] fileFields, String... fields) throws Exception {
        // A FORM multipart body. Each file field gets PICTURE's bytes as "IMG_.png" of type
        // image/png, and the remaining arguments are name and value pairs. For example, "user_id",
        // "7", "name", "X" adds two text parts. An odd count throws at the unpaired last name.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String f : fileFields)
            body.addFormDataPart(f, "IMG_.png", RequestBody.create(MediaType.parse("image/png"),
                    Files.readAllBytes(PICTURE.toPath())));
        for (int i = 0; i < fields.length; i += 2) body.addFormDataPart(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(SERVER + path).post(body.build()).build();
        // A blocking call on the test thread. The reply body is parsed as one JSON object, so a
        // reply that is not a JSON object throws JSONException.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** A logged-in user who already owns a store (made on the backend); returns the store id. */
    static String owner(String storeName) throws Exception {
        JSONObject user = loggedInUser("مالك " + storeName);
        // The created store's id is read from the reply's "store_id" object.
        String id = postWithPictures("ownStore", new String[]{"image", "cover"}, "user_id", user.getString("id"),
                "name", storeName, "description", "وصف", "phone", "0599", "category_id", "1")
                .getJSONObject("store_id").getString("id");
        // Stored under "store_id" in "user_data", the same key the tests read back from the app
        // after it creates a store through the UI.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE).edit()
                .putString("store_id", id).commit();
        return id;
    }

    /** An approved product with one picture in the store; returns its id. */
    static String product(String storeId, String name, String price) throws Exception {
        // The reply is not read. The new product is looked up by name among the pending products,
        // so names must be unique, which the callers get by adding nanoTime.
        postWithPictures("addProduct", new String[]{"image[]"}, "category_id", "1", "store_id", storeId,
                "name", name, "description", "وصف", "gender", "all", "weight", "small", "qty", "5",
                "option_id", "1", "price", price);
        String id = pendingProduct(name).getString("id");
        // Approved so the product appears in the store's product list.
        post("approveProduct", "id", id);
        return id;
    }

    /**
     * A linear search on exact name that returns the first pending match, or null. The refusal
     * test relies on the null to show that nothing was sent.
     */
    static JSONObject pendingProduct(String name) throws Exception {
        JSONArray pending = new JSONArray(get("getProductsPending"));
        for (int i = 0; i < pending.length(); i++)
            if (pending.getJSONObject(i).getString("name").equals(name)) return pending.getJSONObject(i);
        return null;
    }

    static RecyclerView products(StoreActivity store) throws Exception {
        final RecyclerView rv = store.findViewById(R.id.recycler_view_products);
        // Waits until an adapter is set and has rows, then lays out so the view holders exist.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
            }
        }));
        return layout(rv);
    }

    // ---- jobs ----

    @Test
    public void openStoreFromDrawer() throws Exception {
        JSONObject user = loggedInUser("صاحب متجر");
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Starts from AboutUsActivity; its own-store row opens a dialog, and the dialog's row
        // starts OwnStoreActivity.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.own_store_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_own_store).performClick();
        OwnStoreActivity own = next(about, OwnStoreActivity.class).get();

        // The nanoTime suffix keeps store names distinct on a backend shared by all runs.
        String name = "متجر " + System.nanoTime();
        type(own, R.id.store_name, name);
        type(own, R.id.store_description, "ملابس وأحذية");
        type(own, R.id.phone_number, "0599111222");
        type(own, R.id.facebook, "https://facebook.com/shop");
        // Categories arrive from the backend, so the test waits for the spinner to fill before
        // selecting index 1.
        assertTrue(waitFor(filled((Spinner) own.findViewById(R.id.category_spinner))));
        ((Spinner) own.findViewById(R.id.category_spinner)).setSelection(1);
        pick(own, "اختيار شعار المتجر", R.mipmap.logo);
        pick(own, "اختيار صورة الغلاف", R.mipmap.user1);
        tap(own, "إنشاء المتجر");
        assertTrue(waitFor(toast("تم إنشاء متجرك الإلكتروني بنجاح")));

        // The app stored the new store's id in "user_data"; the backend's copy of that store is
        // then fetched to check what was sent.
        String storeId = own.getSharedPreferences("user_data", 0).getString("store_id", null);
        JSONObject store = new JSONObject(get("getStoreProducts/" + storeId)).getJSONObject("store");
        assertEquals(name, store.getString("name"));
        assertEquals(user.getString("id"), store.getString("user_id"));
        assertEquals("https://facebook.com/shop", store.getString("facebook"));
        // An image still named "placeholder.png" would mean the chosen logo never reached the
        // backend.
        assertFalse("the logo was uploaded", store.getString("image").equals("placeholder.png"));
        assertFalse("the cover was uploaded", store.getString("cover").equals("placeholder.png"));
        StoreActivity shop = next(own, StoreActivity.class).get();
        assertTrue(waitFor(shows(shop, name)));
        // In the owner's own store, the my-store and my-shop rows show and the own-store row is
        // gone.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.my_store_linear).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.my_shop_linear).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.own_store_linear).getVisibility());
    }

    @Test
    public void ownStoreRefusesEmptyNameAndSecondStore() throws Exception {
        String first = "متجر أول " + System.nanoTime();
        // The user owns a store on the backend, but the local "store_id" is removed, so the
        // second-store refusal can only come from the backend's reply.
        String storeId = owner(first);
        RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).edit().remove("store_id").commit();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        OwnStoreActivity own = Robolectric.buildActivity(OwnStoreActivity.class).setup().get();
        type(own, R.id.store_description, "وصف");
        type(own, R.id.phone_number, "0599");
        tap(own, "إنشاء المتجر");
        // The empty name is caught before any request: the error is set on the name field.
        assertEquals("الرجاء ادخال إسم المتجر", ((EditText) own.findViewById(R.id.store_name)).getError().toString());

        type(own, R.id.store_name, "متجر ثان");
        pick(own, "اختيار شعار المتجر", R.mipmap.logo);
        pick(own, "اختيار صورة الغلاف", R.mipmap.user1);
        tap(own, "إنشاء المتجر");
        assertTrue(waitFor(toast("يوجد لديك متجر بالفعل ولا يمكنك إنشاء أكثر من متجر داخل هذا التطبيق !")));
        // After the refusal no store id has been stored locally, and the first store keeps its
        // name.
        assertEquals(null, own.getSharedPreferences("user_data", 0).getString("store_id", null));
        assertEquals(first, new JSONObject(get("getStoreProducts/" + storeId)).getJSONObject("store").getString("name"));
    }

    @Test
    public void editMyStore() throws Exception {
        String storeId = owner("متجر " + System.nanoTime());
        JSONObject store = new JSONObject(get("getStoreProducts/" + storeId)).getJSONObject("store");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.my_shop_linear).performClick();
        StoreActivity shop = next(about, StoreActivity.class).get();
        assertTrue(waitFor(shows(shop, store.getString("name"))));
        shop.findViewById(R.id.edit_linear).performClick();
        // peek, not get, leaves the intent queued for next to build the editor from. It must carry
        // the store's current image and cover names.
        Intent edit = shadowOf(shop).peekNextStartedActivity();
        assertEquals(store.getString("image"), edit.getStringExtra("image"));
        assertEquals(store.getString("cover"), edit.getStringExtra("cover"));
        EditStoreActivity editor = next(shop, EditStoreActivity.class).get();
        // "0599" is the phone that owner posted, so its appearance means the form was filled from
        // the backend.
        assertTrue("prefilled", waitFor(shows(editor, "0599")));

        String name = "متجر معدل " + System.nanoTime();
        type(editor, R.id.store_name, name);
        type(editor, R.id.instagram, "https://instagram.com/shop");
        tap(editor, "حفظ التعديلات");
        assertTrue(waitFor(toast("تم تعديل بيانات المتجر بنجاح")));
        StoreActivity again = next(editor, StoreActivity.class).get();
        assertTrue(waitFor(shows(again, name)));
        JSONObject after = new JSONObject(get("getStoreProducts/" + storeId)).getJSONObject("store");
        assertEquals(name, after.getString("name"));
        assertEquals("https://instagram.com/shop", after.getString("instagram"));
    }

    /** On both store forms a cover chosen after the gallery permission is granted fills the cover. */
    @Test
    public void coverPickedAfterThePermissionGrantGoesToTheCover() throws Exception {
        String storeId = owner("متجر " + System.nanoTime());
        JSONObject store = new JSONObject(get("getStoreProducts/" + storeId)).getJSONObject("store");
        EditStoreActivity edit = Robolectric.buildActivity(EditStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditStoreActivity.class).putExtra("store_id", storeId)
                        .putExtra("image", store.getString("image")).putExtra("cover", store.getString("cover"))).setup().get();
        OwnStoreActivity own = Robolectric.buildActivity(OwnStoreActivity.class).setup().get();
        // Both pictures must finish loading first; otherwise a late load could replace a drawable
        // and spoil the identity checks below.
        final ImageView shownPhoto = edit.img_photo, shownCover = edit.img_cover;
        assertTrue("the store's pictures arrive first", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownPhoto.getDrawable() != null && shownCover.getDrawable() != null;
            }
        }));
        // Both cover buttons are tapped before the permission is granted, so each screen asks for
        // it. Replaying the recorded request with a grant must continue with the cover pick, not
        // the logo.
        tap(edit, "تغيير صورة الغلاف");
        tap(own, "اختيار صورة الغلاف");
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The current drawables are kept by identity to tell afterwards which view the picked
        // picture went to.
        Object photo = edit.img_photo.getDrawable(), cover = edit.img_cover.getDrawable();
        for (Activity screen : new Activity[]{edit, own}) {
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals("the device's gallery", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("android.resource://com.obrefen.app/" + R.mipmap.user1)));
            // With the permission now held, the logo button also opens the device gallery
            // directly.
            tap(screen, screen == edit ? "تغيير شعار المتجر" : "اختيار شعار المتجر");
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    shadowOf(screen).getNextStartedActivityForResult().intent.getData());
        }
        // The cover's drawable changed and the logo's is the very same object, so the result
        // filled the cover only.
        assertTrue(edit.img_cover.getDrawable() != cover);
        assertTrue(edit.img_photo.getDrawable() == photo);
        assertEquals(View.VISIBLE, own.img_cover.getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.image_logo).getVisibility());
    }

    @Test
    @Config(shadows = CameraTakingPictures.class)
    public void addProductWithGalleryAndCameraPictures() throws Exception {
        String storeId = owner("متجر " + System.nanoTime());
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        deviceImage("shoe.png");
        StoreActivity shop = store(storeId).get();
        tap(shop, "إضافة منتج");
        ActivityController<AddProductActivity> addScreen = next(shop, AddProductActivity.class);
        AddProductActivity add = addScreen.get();

        // the gallery
        fromGallery(add, GalleryActivity.class);
        // images_list is static and counts every picture the add-product screen holds, whichever
        // screen added it.
        assertEquals(1, AddProductActivity.images_list.size());

        // no camera app answers: the app's own CameraActivity
        tap(add, "إضافة صور");
        popup("الكاميرا");
        // External storage is reported as mounted before the app's own camera screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraActivity camera = next(add, CameraActivity.class).get();
        // Taking the picture goes through takePicture, which the shadow answers with PICTURE's
        // bytes.
        tap(camera, "التقاط صورة");
        camera.findViewById(R.id.done_linear).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(2, AddProductActivity.images_list.size());

        // the system camera answers and writes its photo to EXTRA_OUTPUT
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = cameraApp.activityInfo.name = "com.android.camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        tap(add, "إضافة صور");
        popup("الكاميرا");
        Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Acts as the camera app: writes PICTURE to the EXTRA_OUTPUT URI the app supplied and
        // returns RESULT_OK with no data intent.
        Files.copy(PICTURE.toPath(), add.getContentResolver().openOutputStream(
                (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(3, AddProductActivity.images_list.size());

        // the category, a sub-category down to its leaf
        addScreen.pause().stop();
        tap(add, "اختيار القسم");
        SelectCategory top = next(add, SelectCategory.class).get();
        assertTrue(waitFor(shows(top, "Clothes")));
        tap(top.findViewById(R.id.recycler_view_select_category), "Clothes");
        SelectCategory sub = next(top, SelectCategory.class).get();
        tap(sub.findViewById(R.id.recycler_view_select_category), "Shoes");
        // Choosing a leaf category finishes the sub-category screen.
        assertTrue(sub.isFinishing());
        addScreen.restart().resume();
        assertTrue(hasText(add.findViewById(R.id.category_name_tv), "Shoes"));

        String name = "حذاء " + System.nanoTime();
        type(add, R.id.product_name, name);
        type(add, R.id.price, "120");
        type(add, R.id.qty, "7");
        type(add, R.id.description, "حذاء جلد");
        // The males button is expected to save gender "male".
        add.findViewById(R.id.males).performClick();
        ((Spinner) add.findViewById(R.id.weight_spinner)).setSelection(1);
        assertTrue(waitFor(filled((Spinner) add.findViewById(R.id.type_spinner))));
        ((Spinner) add.findViewById(R.id.type_spinner)).setSelection(2);
        tap(add, "نشر المنتج");
        assertTrue(waitFor(toast("تم إضافة منتجك بنجاح")));
        assertTrue(add.isFinishing());

        JSONObject pending = pendingProduct(name);
        assertNotNull(pending);
        assertEquals(storeId, pending.getString("store_id"));
        assertEquals("male", pending.getString("gender"));
        assertEquals("big", pending.getString("weight"));
        JSONObject saved = new JSONObject(get("getProduct/" + pending.getString("id")));
        assertEquals("Shoes", saved.getJSONObject("product").getString("category"));
        assertEquals("2", saved.getJSONObject("product").getString("option_id"));
        assertEquals("7", saved.getJSONObject("product").getString("qty"));
        // Three pictures in all: the gallery's, CameraActivity's and the system camera's.
        assertEquals(3, saved.getJSONArray("images").length());
    }

    @Test
    public void addProductRefusesMissingPictureNameOrPrice() throws Exception {
        // The static category fields are set so the form can be sent without SelectCategory.
        AddProductActivity.category_id = "1";
        AddProductActivity.category_name = "Clothes";
        AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        String name = "منتج مرفوض " + System.nanoTime();
        type(add, R.id.product_name, name);
        type(add, R.id.price, "50");
        type(add, R.id.description, "وصف");
        add.findViewById(R.id.all).performClick();
        tap(add, "نشر المنتج");
        // Read right after the tap, with no wait, so the missing-picture check runs before any
        // request.
        assertEquals("الرجاء اضافة صور للمنتج !", ShadowToast.getTextOfLatestToast());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        deviceImage("p.png");
        fromGallery(add, GalleryActivity.class);
        // With a picture added, clearing the name reaches the name check, and the price check
        // comes next.
        type(add, R.id.product_name, "");
        tap(add, "نشر المنتج");
        assertEquals("الرجاء كتابة إسم المنتج !", ((EditText) add.findViewById(R.id.product_name)).getError());
        type(add, R.id.product_name, name);
        type(add, R.id.price, "");
        tap(add, "نشر المنتج");
        assertEquals("الرجاء كتابة السعر !", ((EditText) add.findViewById(R.id.price)).getError());
        assertFalse(add.isFinishing());
        // The screen stays open and no pending product has that name, so nothing reached the
        // backend.
        assertEquals(null, pendingProduct(name));
    }

    @Test
    public void editMyProduct() throws Exception {
        String storeId = owner("متجر " + System.nanoTime());
        String id = product(storeId, "قميص " + System.nanoTime(), "80");
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        deviceImage("new.png");
        ActivityController<StoreActivity> shopScreen = store(storeId);
        final StoreActivity shop = shopScreen.get();
        // The store holds one product, so position 0 is its tile; the next two taps check that the
        // first shows the tile's bar and the second opens the product with its id.
        View tile = products(shop).findViewHolderForAdapterPosition(0).itemView;
        // the owner's tile: a first tap shows its bar, a second opens the product
        tile.findViewById(R.id.product_img).performClick();
        tile.findViewById(R.id.product_img).performClick();
        assertEquals(id, shadowOf(shop).getNextStartedActivity().getStringExtra("id"));

        // The delete view opens the popup that offers edit and delete.
        tile.findViewById(R.id.delete).performClick();
        popup("تعديل");
        shopScreen.pause().stop();
        ActivityController<EditProductActivity> editScreen = next(shop, EditProductActivity.class);
        final EditProductActivity edit = editScreen.get();
        // The form is filled when it has the one picture, the quantity of 5 that product posted,
        // and the type spinner at position 1 for option_id "1".
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EditProductActivity.images_list.size() == 1
                        && ((EditText) edit.findViewById(R.id.qty)).getText().toString().equals("5")
                        && ((Spinner) edit.findViewById(R.id.type_spinner)).getSelectedItemPosition() == 1;
            }
        }));
        final String name = "قميص معدل " + System.nanoTime();
        type(edit, R.id.product_name, name);
        type(edit, R.id.price, "95");
        fromGallery(edit, GalleryEditActivity.class);
        assertEquals(2, EditProductActivity.images_list.size());

        editScreen.pause().stop();
        ((View) edit.findViewById(R.id.category_name_tv).getParent()).performClick();
        SelectCategory categories = next(edit, SelectCategory.class).get();
        assertTrue(waitFor(shows(categories, "Electronics")));
        tap(categories.findViewById(R.id.recycler_view_select_category), "Electronics");
        editScreen.restart().resume();
        assertTrue(hasText(edit.findViewById(R.id.category_name_tv), "Electronics"));
        tap(edit, "حفظ التعديلات");
        assertTrue(waitFor(toast("تم تعديل المنتجك بنجاح")));
        assertTrue(edit.isFinishing());

        JSONObject saved = new JSONObject(get("getProduct/" + id));
        assertEquals(name, saved.getJSONObject("product").getString("name"));
        assertEquals("95", saved.getJSONObject("product").getString("price"));
        assertEquals("Electronics", saved.getJSONObject("product").getString("category"));
        assertEquals(2, saved.getJSONArray("images").length());
        // The option type stays the one it was added with, although other fields changed.
        assertEquals("the option type it was added with", "1", saved.getJSONObject("product").getString("option_id"));
        // The store screen is restarted and resumed, and its list must show the renamed product at
        // the new price.
        shopScreen.restart().resume();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shop.mList.size() == 1 && shop.mList.get(0).getName().equals(name)
                        && shop.mList.get(0).getPrice().equals("95");
            }
        }));
    }

    @Test
    public void publishingAgainAfterAServerErrorSendsEachPictureOnce() throws Exception {
        owner("متجر " + System.nanoTime());
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        deviceImage("again.png");
        AddProductActivity.category_id = "1";
        AddProductActivity.category_name = "Clothes";
        AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        fromGallery(add, GalleryActivity.class);
        String name = "منتج مكرر " + System.nanoTime();
        type(add, R.id.product_name, name);
        type(add, R.id.price, "40");
        type(add, R.id.description, "وصف");
        add.findViewById(R.id.all).performClick();
        // try-with-resources ends the error mode even if the assertion inside fails.
        try (AutoCloseable down = backendAnswersErrors()) {
            tap(add, "نشر المنتج");
            assertTrue(waitFor(toast("حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !")));
        }
        tap(add, "نشر المنتج");
        assertTrue(waitFor(toast("تم إضافة منتجك بنجاح")));
        JSONObject saved = new JSONObject(get("getProduct/" + pendingProduct(name).getString("id")));
        // One image only: publishing again after the failed attempt must not send the picture a
        // second time.
        assertEquals(1, saved.getJSONArray("images").length());
    }

    @Test
    public void editScreenKeepsThePicturesLoadingThroughAGarbageCollection() throws Exception {
        String id = product(owner("متجر " + System.nanoTime()), "قميص " + System.nanoTime(), "80");
        final EditProductActivity edit = Robolectric.buildActivity(EditProductActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProductActivity.class).putExtra("id", id)).setup().get();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((EditText) edit.findViewById(R.id.qty)).getText().toString().equals("5");
            }
        }));
        // the pictures are still on their way
        System.gc();
        System.gc();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EditProductActivity.images_list.size() == 1;
            }
        }));
    }

    @Test
    public void deleteMyProduct() throws Exception {
        String storeId = owner("متجر " + System.nanoTime());
        String gone = product(storeId, "منتج محذوف " + System.nanoTime(), "10");
        String kept = product(storeId, "منتج باق " + System.nanoTime(), "20");
        StoreActivity shop = store(storeId).get();
        RecyclerView rv = products(shop);
        // The product to delete sits at position 1 and the kept one at position 0.
        assertEquals(gone, shop.mList.get(1).getId());
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(1);
        row.itemView.findViewById(R.id.delete).performClick();
        popup("حذف");
        // the row is bound to the other product (as scrolling would) before the reply arrives
        rv.getAdapter().bindViewHolder(row, 0);
        assertTrue(waitFor(toast("تم حذف المنتج")));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(kept, shop.mList.get(0).getId());
        // The deleted product's status on the backend reads "false".
        assertEquals("false", new JSONObject(get("getProduct/" + gone)).getString("status"));
    }

    @Test
    public void myStoreReceivedOrders() throws Exception {
        String storeId = owner("متجر " + System.nanoTime());
        String name = "بنطال " + System.nanoTime();
        String id = product(storeId, name, "30");
        // A buyer is registered through the API with a unique email.
        String buyer = new JSONObject(post("registration", "full_name", "مشتر", "email",
                "b" + System.nanoTime() + "@shop.test", "phone", "0599", "password", "secret1", "gender", "male",
                "country_id", "1")).getJSONObject("user").getString("id");
        JSONArray sizes = new JSONObject(get("getProductDetails/" + id + "/" + buyer)).getJSONArray("product_option");
        String m = null;
        // Finds the option id whose value is "M"; m stays null if there is none.
        for (int i = 0; i < sizes.length(); i++)
            if (sizes.getJSONObject(i).getString("value").equals("M")) m = sizes.getJSONObject(i).getString("id");
        // Two of size M go into the buyer's cart, and the order must come back "done_order".
        post("addCart", "user_id", buyer, "product_id", id, "qty", "2", "option_value", m, "option_id", "1");
        assertEquals("done_order", new JSONObject(post("addOrder", "user_id", buyer, "address", "شارع 1",
                "city_id", "1", "phone", "0599", "email", "b@shop.test", "note", " ", "lat", "0", "lang", "0"))
                .getString("status"));

        StoreActivity shop = store(storeId).get();
        tap(shop, "طلبات المتجر");
        OrderStoreActivity orders = next(shop, OrderStoreActivity.class).get();
        assertTrue(waitFor(shows(orders, name)));
        RecyclerView lines = orders.findViewById(R.id.recycler_view_order_store);
        assertEquals(1, lines.getAdapter().getItemCount());
        // The single order line shows quantity 2, size M and 60, which is 2 × 30.
        assertTrue(hasText(lines, "2") && hasText(lines, "M") && hasText(lines, "60"));

        // the "order" notification leads to the same list
        String orderId = new JSONArray(get("Purchases/" + buyer)).getJSONObject(0).getString("id");
        String note = "طلبية جديدة رقم " + orderId + " على منتجات متجرك";
        // The second child of the drr layout holds the notifications entry, which is found by its
        // text.
        tap(((ViewGroup) shop.findViewById(R.id.drr)).getChildAt(1), "الإشعارات");
        NotificationsActivity notifications = next(shop, NotificationsActivity.class).get();
        assertTrue(waitFor(shows(notifications, note)));
        tap(notifications.findViewById(R.id.recycler_view_notifications), note);
        // Tapping the notification opens OrderStoreActivity with the same product.
        assertTrue(waitFor(shows(next(notifications, OrderStoreActivity.class).get(), name)));
    }
}
