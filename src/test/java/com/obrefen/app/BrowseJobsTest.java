/*
 * Drives the app's browsing screens under Robolectric against the backend that AppTestBase starts.
 * A @Before step seeds categories, stores, products and sponsors only while the static tag is
 * still null, so later tests reuse that data. Each test builds activities, taps through them, and
 * compares what lists, pagers, web views and toasts show with what the same endpoints return.
 * Answers arrive on OkHttp threads, so checks poll with waitFor. RecyclerViews are laid out at a
 * fixed tall size so that all their rows exist to be counted and read.
 */
package com.obrefen.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browsing jobs: home, categories, search, a product, shops and a store, official
 * sponsors and the info pages, each through the app's screens against the replacement backend.
 */
public class BrowseJobsTest extends AppTestBase {
    /** Made once through the backend: a top category with sub-categories A and B, two stores,
     * products (A1 with two pictures, a male and a female one in A, two in B, one pending), two paid
     * sponsors. */
    static String tag, topName, subAName, subBName;
    /**
     * Ids returned by ownStore and the names they were created with, both indexed 0 and 1 in
     * creation order.
     */
    static String[] stores = new String[2], storeNames = new String[2];
    /**
     * Id of the leather bag in A, priced price + 1 and given two pictures; it is added last, so
     * viewAProductAndItsImages expects it first in lastProducts.
     */
    static String a1;
    /**
     * Base price for the seeded products; they take price + 1 to price + 9, so each shows a price
     * text no other seeded product has. For example, nanoTime % 900 == 250 gives 6000 + 1000 =
     * 7000, and A1 shows "7001₪".
     */
    static int price;

    /**
     * Runs before every test, but the guard on the next line lets only the first one seed data.
     * JUnit makes a new instance per test, so the seeded values live in static fields.
     */
    @Before
    public void browsingData() throws Exception {
        if (tag != null) return;
        // The last six digits of nanoTime go into every seeded name, so rows can be found by exact
        // text among other data the backend holds.
        tag = String.valueOf(System.nanoTime() % 1000000);
        price = 6000 + (int) (System.nanoTime() % 900) * 4;
        topName = "أقسام تصفح " + tag;
        subAName = "حقائب " + tag;
        subBName = "ساعات " + tag;
        // A top_id of "0" makes a top category; the other fields give its name in three languages.
        post("addCategory", "name_ar", topName, "name_en", "Browse " + tag, "name_hw", "עיון " + tag, "top_id", "0");
        // addCategory's answer is not read; the new row is found by its Arabic name through
        // getCategoriesAdmin.
        JSONObject top = category(topName);
        for (String sub : new String[]{subAName, subBName})
            post("addCategory", "name_ar", sub, "name_en", sub, "name_hw", sub, "top_id", top.getString("id"));
        // Ids of sub-categories A and B, needed as category_id for the stores and products below.
        String subA = category(subAName).getString("id"), subB = category(subBName).getString("id");
        // Each store needs an owner, so a new user registers first; its id becomes the store's
        // user_id.
        for (int i = 0; i < 2; i++) {
            // The nanoTime in the email keeps each registration distinct.
            JSONObject owner = new JSONObject(post("registration", "full_name", "صاحب متجر " + i,
                    "email", "s" + i + System.nanoTime() + "@shop.test", "phone", "0599000001",
                    "password", "secret1", "gender", "male", "country_id", "1")).getJSONObject("user");
            storeNames[i] = "متجر التصفح " + i + " " + tag;
            // ownStore answers with a store_id object whose id field is the store's id. Both
            // stores sit in sub-category A and get their own links, which
            // browseShopsAndVisitAStore checks.
            stores[i] = new JSONObject(post("ownStore", "user_id", owner.getString("id"), "name", storeNames[i],
                    "description", "وصف " + storeNames[i], "phone", "0599000002", "category_id", subA,
                    "website", "https://site" + i + ".test/", "facebook", "https://facebook.test/s" + i,
                    "twitter", "https://twitter.test/s" + i, "instagram", "https://instagram.test/s" + i))
                    .getJSONObject("store_id").getString("id");
        }
        // Enough products of every gender for two pages of "show more" and more besides.
        for (int i = 0; new JSONObject(get("MoreProducts/18/male")).getJSONArray("data").length() < 6; i++)
            addApprovedProduct("منتج إضافي " + tag + " " + i, String.valueOf(price + 100 + i));
        // Added unapproved, so screens that list approved products leave it out. That leaves A
        // with three (female watch, male bag, A1), B with two watches, and store 0 with two, which
        // are the counts the tests expect.
        product("حقيبة " + tag + " معلقة", price + 9, subA, stores[0], "all", 0, false);
        product("ساعة " + tag + " ذهبية", price + 5, subB, stores[1], "all", 0, true);
        product("ساعة " + tag + " رقمية", price + 4, subB, stores[1], "all", 0, true);
        // Female watch in A with store_id "0", not one of the seeded stores. Its gender is why
        // male "show more" pages must not contain price + 3.
        product("ساعة " + tag + " نسائية", price + 3, subA, "0", "female", 0, true);
        // Male bag: its price + 2 must appear in the male "show more" pages.
        product("حقيبة " + tag + " رجالية", price + 2, subA, stores[0], "male", 0, true);
        // A1 is added last with two pictures, so ProductActivity shows two images and the slide
        // show has two pages.
        a1 = product("حقيبة " + tag + " جلدية", price + 1, subA, stores[0], "all", 2, true);
        // Two sponsors, each paid through update_payment_number; browseOfficialSponsors expects at
        // least two.
        for (int i = 0; i < 2; i++) {
            // Start and end dates come from getStartDate's "today" and "week" fields, so the
            // sponsor's dates come from the backend's own calendar.
            String id = new JSONObject(post("add_sponsor", "user_id", "0", "name", "راعي التصفح " + i + " " + tag,
                    "description", "وصف الراعي " + i, "facebook", "https://facebook.test/r" + i,
                    "instagram", "https://instagram.test/r" + i, "twitter", "https://twitter.test/r" + i,
                    "website", "https://sponsor" + i + ".test/", "email", "sponsor" + i + "@shop.test",
                    "start_date", new JSONObject(get("getStartDate")).getString("today"),
                    "end_date", new JSONObject(get("getStartDate")).getString("week"))).getString("id");
            // A status of "true" confirms the payment number was stored for this sponsor.
            assertEquals("true", new JSONObject(post("update_payment_number", "id", id,
                    "payment_number", "77" + tag)).getString("status"));
        }
    }

    // ---- the jobs ----

    @Test
    public void browseHome() throws Exception {
        // A new logged-in user gets two cart lines of A1 that differ only in option_value; the
        // badge is expected to read "2".
        String user = loggedInUser("متصفح الرئيسية").getString("id");
        for (int i = 0; i < 2; i++)
            post("addCart", "user_id", user, "product_id", a1, "qty", "1", "option_value", "" + i, "option_id", "0");
        // setup() runs create, start and resume, so Home starts its requests here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View home = main.findViewById(R.id.frameLayout);
        // The slide count the pager must reach, read from the same endpoint Home uses.
        final int slides = new JSONArray(get("getSlideShow")).length();
        assertTrue(slides >= 2);
        // Polls until everything Home loads has arrived: the pager holds every slide, the top
        // category's name shows, A1's price shows with its "₪" suffix, the latest list lays out 10
        // rows, and the cart badge reads 2.
        assertTrue("slides, category row, latest, badge", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = home.findViewById(R.id.view_pager);
                TextView badge = home.findViewById(R.id.notification_cart);
                return pager.getAdapter() != null && pager.getAdapter().getCount() == slides
                        && hasText(home, topName) && hasText(home, (price + 1) + "₪")
                        && count(home, R.id.recycler_view_last_products) == 10 && badge.getText().toString().equals("2");
            }
        }));
        // the row of the top category holds the products of both its sub-categories; its name opens them
        View row = row((RecyclerView) home.findViewById(R.id.recycler_view_category_products), topName);
        // Five items are the top category's approved products: three in A and two in B.
        assertEquals(5, ((RecyclerView) row.findViewById(R.id.recycler_view_products)).getAdapter().getItemCount());
        // row() has laid the list out at 1080 px wide, and all five tiles must exist as children,
        // side by side.
        assertEquals("its tiles side by side", 5, ((RecyclerView) row.findViewById(R.id.recycler_view_products)).getChildCount());
        // Tapping the category name must open CategoryActivity, which is checked for the same five
        // products.
        row.findViewById(R.id.category_name).performClick();
        assertTrue(rows(next(main, CategoryActivity.class).get().findViewById(android.R.id.content), R.id.recycler_view_products, 5));

        // "show more": the first tap shows page 0, the next adds page 6; gender male leaves out female products
        home.findViewById(R.id.show_more).performClick();
        // The first tap makes the grid visible; its rows must be page 0 of the male list, in the
        // endpoint's order.
        assertEquals(View.VISIBLE, home.findViewById(R.id.recycler_view_more_products).getVisibility());
        assertEquals(prices("MoreProducts/0/male"), texts(home.findViewById(R.id.recycler_view_more_products)));
        // The second tap appends page 6, so the grid must then equal both pages joined.
        home.findViewById(R.id.show_more).performClick();
        List<String> twoPages = prices("MoreProducts/0/male");
        twoPages.addAll(prices("MoreProducts/6/male"));
        assertTrue(more(home, twoPages));
        // Seeding guaranteed at least six male products; the male bag is among them and the female
        // watch is not.
        assertTrue(twoPages.contains((price + 2) + "₪"));
        assertFalse(twoPages.contains((price + 3) + "₪"));
    }

    @Test
    public void showMoreAfterComingBackToHomeGoesOnFromTheFirstPage() throws Exception {
        // The controller is kept to drive the lifecycle of the same Home later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final View home = controller.get().findViewById(R.id.frameLayout);
        List<String> first = prices("MoreProducts/0/all");
        // Page 0 is already loaded into the grid before any tap; count lays the list out even
        // while it is hidden.
        assertTrue(rows(home, R.id.recycler_view_more_products, 6));
        home.findViewById(R.id.show_more).performClick();
        // page on until a short page hides "show more"
        for (int shown = 6; home.findViewById(R.id.show_more).getVisibility() == View.VISIBLE; shown += 6) {
            // Each tap must add rows beyond the previous total, or else hide "show more" once a
            // short page arrives. For example, six rows plus a page of four gives ten, and the
            // button goes.
            home.findViewById(R.id.show_more).performClick();
            // Copied into a final local so the anonymous Callable can read the loop's current
            // total.
            final int before = shown;
            assertTrue(waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return count(home, R.id.recycler_view_more_products) > before
                            || home.findViewById(R.id.show_more).getVisibility() == View.GONE;
                }
            }));
        }
        // another screen, then back to Home: onResume reloads page 0 and shows "show more" again; a tap
        // that lands while that answer waits for the main thread asks for page 0 too, the next for page 6
        controller.pause().stop().restart().start().resume();
        // Gives the reload requested by onResume time to answer on OkHttp's thread. Its delivery
        // still waits for the main looper, so the next tap lands before it.
        Thread.sleep(1000);
        home.findViewById(R.id.show_more).performClick();
        // Even after the reload, the grid shows only page 0, not page 0 twice or a later page.
        assertTrue(more(home, first));
        assertEquals(View.VISIBLE, home.findViewById(R.id.show_more).getVisibility());
        home.findViewById(R.id.show_more).performClick();
        List<String> twoPages = new ArrayList<String>(first);
        twoPages.addAll(prices("MoreProducts/6/all"));
        // The tap after that must ask for page 6, so the grid ends as page 0 followed by page 6.
        assertTrue("page 6 follows page 0", more(home, twoPages));
    }

    @Test
    public void browseCategoriesToACategorysProducts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.categories_linear).performClick();
        CategoriesActivity all = next(main, CategoriesActivity.class).get();
        // Number of top categories; the categories screen must lay out one row per top category.
        int tops = new JSONArray(get("getCategories")).length();
        assertTrue(tops >= 2);
        assertTrue(rows(all.findViewById(android.R.id.content), R.id.recycler_view_categories, tops));
        // Tapping the seeded top category opens a second CategoriesActivity that lists only its
        // two sub-categories.
        row(all.findViewById(R.id.recycler_view_categories), topName).performClick();
        CategoriesActivity subs = next(all, CategoriesActivity.class).get();
        assertEquals(2, count(subs.findViewById(android.R.id.content), R.id.recycler_view_categories));
        row(subs.findViewById(R.id.recycler_view_categories), subAName).performClick();
        // Choosing A opens its products, titled with A's name.
        CategoryActivity category = next(subs, CategoryActivity.class).get();
        assertEquals(subAName, ((TextView) category.findViewById(R.id.category_name)).getText().toString());
        assertTrue("A1, A2, A3", rows(category.findViewById(android.R.id.content), R.id.recycler_view_products, 3));

        // the top bar's categories button: a dialog, a nested dialog of sub-categories, then the category
        find(main.findViewById(android.R.id.content), "الأقسام").performClick();
        // The top bar's button shows a dialog rather than starting a screen, so the dialog is
        // taken from ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(rows(dialog.getWindow().getDecorView(), R.id.recycler_view_categories, tops));
        row((RecyclerView) dialog.findViewById(R.id.recycler_view_categories), topName).performClick();
        Dialog nested = ShadowDialog.getLatestDialog();
        // Tapping a category in the dialog must show a new dialog, not reuse the first one.
        assertTrue(nested != dialog && nested.isShowing());
        assertEquals(2, count(nested.getWindow().getDecorView(), R.id.recycler_view_categories));
        row((RecyclerView) nested.findViewById(R.id.recycler_view_categories), subBName).performClick();
        // The dialogs belong to Home, so CategoryActivity is expected as the next screen started
        // from main.
        CategoryActivity watches = next(main, CategoryActivity.class).get();
        assertEquals(subBName, ((TextView) watches.findViewById(R.id.category_name)).getText().toString());
        assertTrue("B1, B2", rows(watches.findViewById(android.R.id.content), R.id.recycler_view_products, 2));
    }

    @Test
    public void searchProductsFromHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText box = main.findViewById(R.id.search_text);
        // an empty search is refused: the button toasts, the keyboard action marks the field
        main.findViewById(R.id.search_button).performClick();
        // The button's toast text and the keyboard action's field error are asserted separately,
        // each with its own exact text.
        assertEquals("قم بكتابة النص للبحث !", ShadowToast.getTextOfLatestToast());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("قم بكتابة نص للبحث !", box.getError().toString());
        // Neither refused search may start SearchActivity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Three seeded bags carry this text, but one is pending, so only A1 and the male bag may
        // be listed.
        box.setText("حقيبة " + tag);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchActivity search = next(main, SearchActivity.class).get();
        assertTrue("A1 and A2 only", rows(search.findViewById(android.R.id.content), R.id.recycler_view_products, 2));
    }

    @Test
    public void viewAProductAndItsImages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.findViewById(R.id.frameLayout);
        // Precondition: A1 must be the newest approved product, so it sits at position 0 of the
        // latest list.
        assertEquals(a1, new JSONObject(get("lastProducts")).getJSONArray("data").getJSONObject(0).getString("id"));
        assertTrue(rows(home, R.id.recycler_view_last_products, 10));
        assertTrue(waitFor(() -> count(home, R.id.recycler_view_more_products) >= 2));
        // a tile bound to another product (as scrolling would) starts with its bar closed
        for (int id : new int[]{R.id.recycler_view_more_products, R.id.recycler_view_last_products}) {
            RecyclerView list = home.findViewById(id);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            row.itemView.findViewById(R.id.product_img).performClick();
            list.getAdapter().bindViewHolder(row, 1);
            assertEquals(View.GONE, row.itemView.findViewById(R.id.linear_product_show).getVisibility());
            list.getAdapter().bindViewHolder(row, 0);
        }
        View tile = ((RecyclerView) home.findViewById(R.id.recycler_view_last_products)).getChildAt(0);
        // The first tap only opens the tile's bar and starts nothing; the second tap on the same
        // image opens the product.
        tile.findViewById(R.id.product_img).performClick();
        assertEquals(View.VISIBLE, tile.findViewById(R.id.linear_product_show).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        tile.findViewById(R.id.product_img).performClick();
        ProductActivity product = next(main, ProductActivity.class).get();
        final View page = product.findViewById(android.R.id.content);
        // The product page writes the price with "₪" in front, unlike the grids. Related products
        // must be the other two approved products in A.
        assertTrue("name, price, description, 2 images, related A2 and A3", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(page, "حقيبة " + tag + " جلدية") && hasText(page, "₪" + (price + 1))
                        && hasText(page, "وصف حقيبة " + tag + " جلدية") && count(page, R.id.recycler_view_images_product) == 2
                        && count(page, R.id.recycler_view_related_products) == 2;
            }
        }));
        ((RecyclerView) product.findViewById(R.id.recycler_view_images_product)).getChildAt(1)
                .findViewById(R.id.row_image_product).performClick();
        // Tapping the second image opens a slide show of the product's two pictures.
        SlideShowActivity slides = next(product, SlideShowActivity.class).get();
        ViewPager pager = slides.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue("the first page shows its image", shown(pager.getChildAt(0).findViewById(R.id.image)));

        // a rotation re-creates the slide show, and the system its pages with their empty constructor
        ActivityController<SlideShowActivity> turned = Robolectric.buildActivity(SlideShowActivity.class,
                slides.getIntent()).setup();
        turned.recreate();
        pager = turned.get().findViewById(R.id.view_pager);
        assertTrue("the page shows its image again", shown(pager.getChildAt(0).findViewById(R.id.image)));
    }

    @Test
    public void categoriesCategoryAndProductScreensTellAServerError() throws Exception {
        // The exact toast every listed screen must show when its request fails.
        final String message = "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !";
        List<Class<? extends Activity>> screens = new ArrayList<Class<? extends Activity>>();
        screens.add(CategoriesActivity.class);
        screens.add(CategoryActivity.class);
        screens.add(ProductActivity.class);
        screens.add(SearchActivity.class);
        screens.add(MainActivity.class);
        // try-with-resources restores AppConfig's addresses when the block ends, even if an
        // assertion fails, so later tests reach the working backend.
        try (AutoCloseable down = backendAnswersErrors()) {
            for (Class<? extends Activity> screen : screens) {
                // Cleared for each screen so showedToast only sees toasts from the screen just
                // built.
                ShadowToast.reset();
                // One intent carries the sub_category, id and search extras, so the same line can
                // build all five screens.
                final Activity a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                        .putExtra("sub_category", "no").putExtra("id", a1).putExtra("search", "حقيبة")).setup().get();
                // A screen passes once it has shown the message and hidden its spinner.
                assertTrue(screen.getSimpleName(), waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return ShadowToast.showedToast(message)
                                && a.findViewById(R.id.spin_kit).getVisibility() == View.GONE;
                    }
                }));
            }
        }
    }

    @Test
    public void browseShopsAndVisitAStore() throws Exception {
        // the drawer's shops row is hidden by MasterActivity, so the screen is opened directly
        ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class).setup().get();
        // ShopsActivity must lay out one row per store from getStores.
        int count = new JSONArray(get("getStores")).length();
        assertTrue(count >= 2);
        assertTrue(rows(shops.findViewById(android.R.id.content), R.id.recycler_view_stores, count));
        row(shops.findViewById(R.id.recycler_view_stores), storeNames[0]).performClick();
        StoreActivity store = next(shops, StoreActivity.class).get();
        View page = store.findViewById(android.R.id.content);
        // Store 0 has two approved products; the pending bag is not listed.
        assertTrue("its two approved products", rows(page, R.id.recycler_view_products, 2));
        assertTrue(hasText(page, storeNames[0]));
        // Both the cover and the store picture must be filled by Picasso.
        assertTrue(shown(page.findViewById(R.id.image_cover)) && shown(page.findViewById(R.id.image_view_store)));
        // The screen is opened without logging in as this store's owner, and the edit row must
        // stay hidden.
        assertEquals(View.GONE, store.findViewById(R.id.edit_linear).getVisibility());
        // Each link row must start an ACTION_VIEW intent for the link given to ownStore.
        find(page, "فيسبوك").performClick();
        assertEquals("https://facebook.test/s0", viewed(store));
        find(page, "الموقع").performClick();
        assertEquals("https://site0.test/", viewed(store));
    }

    @Test
    public void browseOfficialSponsors() throws Exception {
        JSONArray sponsors = new JSONArray(get("getSponsors"));
        assertTrue(sponsors.length() >= 2);
        // Searches from the end of the list for seeded sponsor 0; its index is also its row
        // position in the list screen.
        int mine = sponsors.length() - 1;
        while (!sponsors.getJSONObject(mine).getString("name").equals("راعي التصفح 0 " + tag)) mine--;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.official_sponsors_linear).performClick();
        OfficialSponsorsActivity list = next(main, OfficialSponsorsActivity.class).get();
        assertTrue(rows(list.findViewById(android.R.id.content), R.id.recycler_view_sponsors, sponsors.length()));
        ((RecyclerView) list.findViewById(R.id.recycler_view_sponsors)).getChildAt(mine).findViewById(R.id.img_logo).performClick();
        // Tapping that row's logo opens the sponsor, whose name, description, three slides and
        // pictures are checked.
        SponsorActivity sponsor = next(list, SponsorActivity.class).get();
        sponsorShown(sponsor, "راعي التصفح 0 " + tag, "وصف الراعي 0");

        find(sponsor.findViewById(android.R.id.content), "البريد الإلكتروني").performClick();
        // The email row opens a dialog prefilled with the sponsor's address.
        Dialog email = ShadowDialog.getLatestDialog();
        assertEquals("sponsor0@shop.test", ((TextView) email.findViewById(R.id.email)).getText().toString());
        ((EditText) email.findViewById(R.id.subject)).setText("استفسار");
        email.findViewById(R.id.send_linear).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does; its
        // mailto address and subject are checked.
        Intent mail = shadowOf(sponsor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:sponsor0@shop.test", mail.getDataString());
        assertEquals("استفسار", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        find(sponsor.findViewById(android.R.id.content), "تويتر").performClick();
        assertEquals("https://twitter.test/r0", viewed(sponsor));

        // a slide on Home opens the sponsor it shows
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sponsor shown on Home's first slide, read from the same endpoint Home uses.
        JSONObject first = new JSONArray(get("getSlideShow")).getJSONObject(0);
        // The tag that FragmentPagerAdapter gives the fragment at position 0 of this pager.
        final String page0 = "android:switcher:" + R.id.view_pager + ":0";
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.getSupportFragmentManager().findFragmentByTag(page0) != null;
            }
        }));
        // Tapping the first slide's view must open that sponsor with its own name and description.
        again.getSupportFragmentManager().findFragmentByTag(page0).getView().performClick();
        sponsorShown(next(again, SponsorActivity.class).get(), first.getString("name"), first.getString("description"));
    }

    @Test
    public void sponsorsListShowsAServerError() throws Exception {
        try (AutoCloseable down = backendAnswersErrors()) {
            final OfficialSponsorsActivity list = Robolectric.buildActivity(OfficialSponsorsActivity.class).setup().get();
            assertTrue("spinner hidden", waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The activity's spin_kit field is read directly; a hidden spinner means the
                    // failed request has finished.
                    return list.spin_kit.getVisibility() == View.GONE;
                }
            }));
            assertEquals("حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !", ShadowToast.getTextOfLatestToast());
        }
    }

    /** A slide show moves on one slide each 10 s, however often Home comes back, and stops with its screen. */
    @Test
    public void slideShowsStepOneSlideAndStopWithTheirScreen() throws Exception {
        // Three image extras give the sponsor's pager three pages without a backend request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SponsorActivity.class)
                .putExtra("name", "راعي المؤقت").putExtra("description", "وصف");
        for (int i = 1; i <= 3; i++) intent.putExtra("img" + i, "placeholder.png");
        ActivityController<SponsorActivity> sponsor = Robolectric.buildActivity(SponsorActivity.class, intent).setup();
        ViewPager pager = sponsor.get().findViewById(R.id.view_pager);
        int at = pager.getCurrentItem();
        // After 10 s on the looper's clock, the pager must have moved exactly one page, wrapping
        // past the last. For example, page 2 goes to (2 + 1) % 3 = 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals((at + 1) % 3, pager.getCurrentItem());
        // Once the screen is destroyed, another 10 s must not move the pager.
        sponsor.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("stopped with its screen", (at + 1) % 3, pager.getCurrentItem());

        final int n = new JSONArray(get("getSlideShow")).length();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final ViewPager slides = main.get().findViewById(R.id.view_pager);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return slides.getAdapter() != null && slides.getAdapter().getCount() == n;
            }
        }));
        // The first adapter is kept to tell when the reload on resume has installed a new one.
        final Object first = slides.getAdapter();
        // pause and resume make Home load its slides again.
        main.pause().resume();
        assertTrue("slides loaded again", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return slides.getAdapter() != first && slides.getAdapter().getCount() == n;
            }
        }));
        at = slides.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After the reload, 10 s must still move exactly one slide, not one per resume.
        assertEquals("one slide in 10 s", (at + 1) % n, slides.getCurrentItem());
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("stopped with Home", (at + 1) % n, slides.getCurrentItem());
    }

    @Test
    public void readTheInfoPages() throws Exception {
        JSONObject policy = new JSONObject(get("privacy_policy"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device locale is saved and restored in finally, so later tests keep it.
        Locale device = Locale.getDefault();
        try {
            for (String language : new String[]{"en", "ar", "iw", "fr"}) {
                Locale.setDefault(new Locale(language));
                main.findViewById(R.id.privacy_policy_linear).performClick();
                final WebView web = next(main, PrivacyPolicyActivity.class).get().findViewById(R.id.webview);
                // Arabic and Hebrew ("iw") read their own name_ field; any other language, French
                // included, must show name_en.
                final String text = policy.getString(language.equals("ar") || language.equals("iw")
                        ? "name_" + language : "name_en");
                assertTrue(language, waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        // Passes once the web view's last loadDataWithBaseURL data equals the
                        // expected policy text.
                        return shadowOf(web).getLastLoadDataWithBaseURL() != null
                                && shadowOf(web).getLastLoadDataWithBaseURL().data.equals(text);
                    }
                }));
            }
        } finally {
            Locale.setDefault(device);
        }
        // The About screen only has to open and contain the drr view.
        main.findViewById(R.id.about_us_linear).performClick();
        assertNotNull(next(main, AboutUsActivity.class).get().findViewById(R.id.drr));
        // the drawer's contact row is hidden by MasterActivity, so the screen is opened directly
        assertNotNull(Robolectric.buildActivity(ContactUsActivity.class).setup().get().findViewById(R.id.drr));
    }

    // ---- helpers ----

    private static void sponsorShown(SponsorActivity sponsor, String name, String description) throws Exception {
        // Shared by both ways of opening a sponsor.
        View page = sponsor.findViewById(android.R.id.content);
        assertEquals(name, ((TextView) page.findViewById(R.id.sponsor_name)).getText().toString());
        assertEquals(description, ((TextView) page.findViewById(R.id.description)).getText().toString());
        // Three slides in the pager, matching the sponsor's image extras.
        assertEquals(3, ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertTrue("logo", shown(page.findViewById(R.id.sponsor_logo)));
        assertTrue("picture", shown(page.findViewById(R.id.image_sponsor)));
    }

    /** Whether Picasso puts a picture in the view. */
    private static boolean shown(final View image) throws Exception {
        // Polls because Picasso fills the image only after loading it and delivering on the main
        // looper.
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) image).getDrawable() != null;
            }
        });
    }

    /** The link an ACTION_VIEW intent opens. */
    private static String viewed(Activity from) {
        // Takes and removes the next started intent, so each link tap is checked against its own
        // intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getDataString();
    }

    /** Lays out a list with all its rows, as on a tall screen. */
    private static void layout(View v) {
        // The width is exactly 1080 and the height may go up to 20000. On that tall screen,
        // RecyclerView lays out every row rather than only those a phone screen would fit.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** Waits until the RecyclerView with this id under root lays out n rows. */
    private static boolean rows(final View root, final int id, final int n) throws Exception {
        // Waits the full waitFor limit and returns false if n rows never appear.
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count(root, id) == n;
            }
        });
    }

    /** Waits until Home's "more" grid shows these prices. */
    private static boolean more(final View home, final List<String> prices) throws Exception {
        // Compares prices in order, so a grid with the right prices in another order does not
        // pass.
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts((RecyclerView) home.findViewById(R.id.recycler_view_more_products)).equals(prices);
            }
        });
    }

    /** The rows of the RecyclerView with this id under root, laid out. */
    private static int count(View root, int id) {
        // Gives -1 when the list is missing or has no adapter yet, so waiting callers keep
        // polling.
        RecyclerView rv = root.findViewById(id);
        if (rv == null || rv.getAdapter() == null) return -1;
        layout(rv);
        // Counts only when every adapter item is laid out as a child. For example, 10 items with 8
        // children gives -1, not 8.
        return rv.getChildCount() == rv.getAdapter().getItemCount() ? rv.getChildCount() : -1;
    }

    /** The row of a list that shows text. */
    private static View row(RecyclerView rv, String text) {
        // The list is laid out first so rows beyond the visible area exist to be searched.
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (hasText(rv.getChildAt(i), text)) return rv.getChildAt(i);
        // Failing with the text makes the missing row plain in the test report.
        throw new AssertionError("no row " + text);
    }


    /** The prices the rows of a product grid show, in order. */
    private static List<String> texts(RecyclerView rv) {
        // Reads each child's price view, after layout, in row order.
        layout(rv);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.price)).getText().toString());
        return out;
    }

    /** The prices of an endpoint's products, as the grid shows them. */
    private static List<String> prices(String path) throws Exception {
        // The same "₪" suffix the grid adds is appended, so the lists compare directly. For
        // example, "7001" becomes "7001₪".
        JSONArray data = new JSONObject(get(path)).getJSONArray("data");
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < data.length(); i++) out.add(data.getJSONObject(i).getString("price") + "₪");
        return out;
    }

    private static JSONObject category(String nameAr) throws Exception {
        // The loop has no bound: a name that is not present ends in a JSONException once the index
        // runs past the array.
        JSONArray all = new JSONArray(get("getCategoriesAdmin"));
        for (int i = 0; ; i++) if (all.getJSONObject(i).getString("name_ar").equals(nameAr)) return all.getJSONObject(i);
    }

    /** Adds a product as its store would, with that many pictures, and approves it if asked. */
    private static String product(String name, int price, String category, String store, String gender,
                                  int images, boolean approve) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String[] fields = {"category_id", category, "store_id", store, "name", name, "description", "وصف " + name,
                "gender", gender, "weight", "small", "qty", "5", "option_id", "0", "price", String.valueOf(price)};
        for (int i = 0; i < fields.length; i += 2) body.addFormDataPart(fields[i], fields[i + 1]);
        // Every picture is the same PNG read from the backend's files, sent as an "image[]" part.
        byte[] png = Files.readAllBytes(new File("stubs/server/placeholder.png").toPath());
        for (int i = 0; i < images; i++)
            body.addFormDataPart("image[]", "p" + i + ".png", RequestBody.create(MediaType.parse("image/png"), png));
        // The answer is closed unread; the new product is found through the pending list instead.
        new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build().newCall(new Request.Builder()
                .url(SERVER + "addProduct").post(body.build()).build()).execute().close();
        JSONArray pending = new JSONArray(get("getProductsPending"));
        // The last entry of the pending list is taken as the product just added.
        String id = pending.getJSONObject(pending.length() - 1).getString("id");
        // Only approved products appear on the app's screens; an unapproved one stays pending.
        if (approve) post("approveProduct", "id", id);
        return id;
    }
}
