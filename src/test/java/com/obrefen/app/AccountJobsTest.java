/*
 * Drives the account screens under Robolectric against the backend that AppTestBase's post and get
 * reach. Each test acts through the UI, then checks the user_data preferences, the screen opened
 * next and, where it matters, the server's own record. next(from, type) is used to get each screen
 * a tap opens, and every network answer is awaited with waitFor before asserting. Names and emails
 * take a nanoTime suffix so repeated runs register fresh accounts, and tests that need a signed-in
 * user start with loggedInUser.
 */
package com.obrefen.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrefen.app.NavigationFragments.HomeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: register, log in, log out, my profile, edit it, find a user. */
public class AccountJobsTest extends AppTestBase {

    // ---- helpers ----

    static SharedPreferences prefs() {
        // The preferences file the tests read the signed-in user from; keys such as id, full_name,
        // gender, admin and country_id are checked here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    static String unique(String prefix) {
        // The nanoTime suffix keeps each name and email distinct between tests and runs, so
        // registration never meets an existing email by accident.
        return prefix + System.nanoTime();
    }


    static View root(Activity activity) {
        // The content root, so a lookup by label searches the whole screen.
        return activity.findViewById(android.R.id.content);
    }

    static boolean isShown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Lays out a list and taps its row at position. */
    static void tapRow(RecyclerView rv, int position) {
        // Measures and lays out the list at 480 by 2000 pixels so it creates row views; without a
        // layout findViewHolderForAdapterPosition returns null and the click would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static MainActivity main(String screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A null screen leaves the extra out, so MainActivity opens its default screen; "profile"
        // is used below to open the profile directly.
        if (screen != null) intent.putExtra("screen", screen);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void fillRegistration(final RegesterActivity reg, String name, String email) throws Exception {
        // The countries arrive asynchronously, so the form is filled only after the spinner has an
        // adapter and country holds an id; otherwise country_id would be sent empty.
        assertTrue("countries listed", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reg.country_spinner.getAdapter() != null && !reg.country.isEmpty();
            }
        }));
        ((EditText) reg.findViewById(R.id.full_name)).setText(name);
        ((EditText) reg.findViewById(R.id.email)).setText(email);
        ((EditText) reg.findViewById(R.id.phone_number)).setText("0599111222");
        ((EditText) reg.findViewById(R.id.password)).setText("pass99");
        ((RadioButton) reg.findViewById(R.id.female)).setChecked(true);
    }

    // ---- 1. register ----

    @Test
    public void registerFromDrawer() throws Exception {
        MainActivity home = main(null);
        // Opens sign-up from the drawer, as a guest sees it.
        home.sign_up_linear.performClick();
        final RegesterActivity reg = next(home, RegesterActivity.class).get();
        String name = unique("سارة ");
        String email = unique("sara") + "@shop.test";
        fillRegistration(reg, name, email);
        find(root(reg), "إنشاء الحساب").performClick();

        // Registration answers on another thread, so the saved id is polled for rather than
        // checked at once.
        assertTrue("account made", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().getString("id", null) != null;
            }
        }));
        assertEquals(name, prefs().getString("full_name", null));
        assertEquals("female", prefs().getString("gender", null));
        MainActivity after = next(reg, MainActivity.class).get();
        // The drawer now shows the signed-in entries and hides sign-up and login.
        assertTrue(isShown(after.profile_linear) && isShown(after.logout_linear));
        assertFalse(isShown(after.sign_up_linear) || isShown(after.login_linear));
        assertEquals(name, after.user_name.getText().toString());

        // Logging in with the same credentials on the backend returns the same id, which proves
        // the stored user is the account just created.
        JSONObject login = new JSONObject(post("auth/login", "email", email, "password", "pass99"));
        assertEquals(prefs().getString("id", null), login.getJSONObject("user").getString("id"));
    }

    @Test
    public void registerRefusesAnEmptyFieldAndATakenEmail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegesterActivity.class);
        final RegesterActivity reg = Robolectric.buildActivity(RegesterActivity.class, intent).setup().get();
        // Registers with an email that already has an account on the test backend, so the second
        // tap reaches the "already exists" branch.
        fillRegistration(reg, unique("ليلى "), "admin@shop.test");
        ((EditText) reg.findViewById(R.id.phone_number)).setText("");
        // With the phone empty, regester stops at the phone check, sets an error on that field and
        // sends nothing.
        find(root(reg), "إنشاء الحساب").performClick();
        assertNotNull(reg.phone_number.getError());

        ((EditText) reg.findViewById(R.id.phone_number)).setText("0599111222");
        find(root(reg), "إنشاء الحساب").performClick();
        // After the phone is filled the request goes out, and the backend's "already exists"
        // status produces the taken-email toast.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "البريد الإلكتروني مسجل من قبل !".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // A refused registration stores no user and starts no other screen.
        assertNull(prefs().getString("id", null));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    // ---- 2. log in ----

    static LoginActivity logIn(Activity from, String email, String password) {
        // Expects the previous tap to have opened LoginActivity, then fills and submits its form.
        LoginActivity login = next(from, LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        find(root(login), "دخول").performClick();
        return login;
    }

    @Test
    public void logInFromDrawer() throws Exception {
        String email = unique("omar") + "@shop.test";
        String name = unique("عمر ");
        // Registers straight on the backend so this test covers only the login screen.
        post("registration", "full_name", name, "email", email, "phone", "0599222333",
                "password", "pw1234", "gender", "male", "country_id", "1");
        MainActivity home = main(null);
        home.login_linear.performClick();
        final LoginActivity login = logIn(home, email, "pw1234");

        // A successful login finishes the login screen, which is what the test waits for.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        }));
        assertEquals(name, prefs().getString("full_name", null));
        assertEquals("male", prefs().getString("gender", null));
        // An ordinary user is stored with admin "0"; the admin case below expects "1".
        assertEquals("0", prefs().getString("admin", null));
        MainActivity after = next(login, MainActivity.class).get();
        assertTrue(isShown(after.profile_linear));
        assertEquals(name, after.user_name.getText().toString());
    }

    @Test
    public void wrongPasswordStaysOutAndAdminGoesToDashboard() throws Exception {
        MainActivity home = main(null);
        home.login_linear.performClick();
        // A wrong password shows the wrong-credentials toast, stores nothing and keeps the login
        // screen open.
        final LoginActivity wrong = logIn(home, "admin@shop.test", "nope");
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "البريد الإلكتروني أو كلمة المرور غير صحيحة !".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertNull(prefs().getString("full_name", null));
        assertFalse(wrong.isFinishing());

        home.login_linear.performClick();
        // The same drawer entry with the admin's password leads to DashboardActivity instead of
        // MainActivity.
        final LoginActivity admin = logIn(home, "admin@shop.test", "admin1234");
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return admin.isFinishing();
            }
        }));
        assertEquals("1", prefs().getString("admin", null));
        next(admin, DashboardActivity.class).get();
    }

    // ---- 3. log out ----

    @Test
    public void logOutFromDrawer() throws Exception {
        loggedInUser(unique("خالد "));
        MainActivity home = main(null);
        assertTrue(isShown(home.logout_linear));
        // Logging out finishes the current MainActivity and opens a fresh one.
        home.logout_linear.performClick();

        assertTrue(home.isFinishing());
        // Every user field the app stores is expected to be removed, not just the id.
        for (String key : new String[]{"id", "full_name", "email", "phone", "gender", "store_id", "admin"})
            assertNull(key, prefs().getString(key, null));
        MainActivity after = next(home, MainActivity.class).get();
        assertTrue(isShown(after.sign_up_linear) && isShown(after.login_linear));
        assertFalse(isShown(after.profile_linear) || isShown(after.logout_linear));
    }

    // ---- 4. my profile ----

    @Test
    public void myProfileFromBottomBar() throws Exception {
        String name = unique("هدى ");
        JSONObject me = loggedInUser(name);
        // One approved product and one post, so the profile's post list must hold exactly one row.
        String product = addApprovedProduct(unique("حقيبة "), "120");
        final String note = unique("منشوري ");
        post("addPost", "user_id", me.getString("id"), "product_id", product, "note", note);

        MainActivity home = main(null);
        // The bottom bar's profile item opens a new MainActivity, and its frameLayout holds the
        // profile.
        home.findViewById(R.id.profile).performClick();
        final MainActivity main = next(home, MainActivity.class).get();
        final View profile = main.findViewById(R.id.frameLayout);
        // The profile fills from the server, so the test waits for both the gender label and the
        // post note before checking the other fields.
        assertTrue("profile from getProfile", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(profile, "ذكر") && hasText(profile, note);
            }
        }));
        assertTrue(hasText(profile, me.getString("email")));
        assertTrue(hasText(profile, "0599000000"));
        assertEquals(name, ((TextView) profile.findViewById(R.id.full_name)).getText().toString());
        assertEquals(name, ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.recycler_view_posts)).getAdapter().getItemCount());
    }

    @Test
    public void guestProfileAsksToLogInAndCloseShowsHome() throws Exception {
        MainActivity main = main("profile");
        // A guest opening the profile gets the must-log-in dialog instead of a profile.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("يجب عليك تسجيل الدخول لتتمكن من عرض ملفك الشخصي !", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted to the main looper, so the started activity or fragment
        // is in place before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main = main("profile");
        // A second guest dismisses the dialog with the negative button and ends on the home
        // fragment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
    }

    // ---- 5. edit my profile ----

    /** Answers the gallery picker the screen opened with an image from the device. */
    static void answerPicker(EditProfileActivity edit) throws Exception {
        // Takes the picker request the screen made, checks it targets the device gallery, and
        // answers RESULT_OK with a fresh content URI backed by a placeholder image, so the screen
        // decodes real bytes into a bitmap.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("the device's gallery", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri image = Uri.parse("content://com.obrefen.test.gallery/images/" + System.nanoTime());
        shadowOf(edit.getContentResolver()).registerInputStream(image, new FileInputStream("stubs/server/placeholder.png"));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void editMyProfile() throws Exception {
        final JSONObject me = loggedInUser(unique("رامي "));
        // a user of the second country, who keeps it when he saves
        post("editUser", "user_id", me.getString("id"), "country", "2");
        prefs().edit().putString("country_id", "2").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("screen", "profile")).setup();
        final View profile = controller.get().findViewById(R.id.frameLayout);
        profile.findViewById(R.id.edit_linear).performClick();
        final EditProfileActivity edit = next(controller.get(), EditProfileActivity.class).get();
        assertTrue(edit.male.isChecked());
        assertEquals(me.getString("email"), edit.emailET.getText().toString());
        assertTrue("countries listed", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.city_spinner.getAdapter() != null && "2".equals(edit.country);
            }
        }));
        // Row index 1 means the spinner preselected the second country in the list.
        assertEquals(1, edit.city_spinner.getSelectedItemPosition());
        // the stored images arrive first (Picasso), as before a user picks
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.img_photo.getDrawable() != null && edit.img_cover.getDrawable() != null;
            }
        });

        // Granting storage access first makes each change-image tap open the picker at once rather
        // than asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        find(root(edit), "تغيير الصورة الشخصية").performClick();
        answerPicker(edit);
        find(root(edit), "تغيير صورة الغلاف").performClick();
        answerPicker(edit);
        // Picked images are shown as BitmapDrawables, unlike what Picasso loaded before.
        assertEquals(BitmapDrawable.class, edit.img_photo.getDrawable().getClass());
        assertEquals(BitmapDrawable.class, edit.img_cover.getDrawable().getClass());

        String name = unique("رامي الجديد ");
        edit.full_nameET.setText(name);
        edit.phone_number.setText("0598765432");
        edit.female.setChecked(true);
        find(root(edit), "حفظ التعديلات").performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "تم حفظ المعلومات".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals(name, prefs().getString("full_name", null));
        assertEquals("female", prefs().getString("gender", null));
        assertEquals("the country the backend kept", "2", prefs().getString("country_id", null));
        // Image and cover both change, so the two picked images were uploaded and their new names
        // stored.
        assertNotEquals(me.getString("image"), prefs().getString("image", null));
        assertNotEquals(me.getString("cover"), prefs().getString("cover", null));

        // Reads the profile back from the server to confirm the save reached it, not only the
        // preferences.
        JSONObject saved = new JSONObject(get("getProfile/" + me.getString("id"))).getJSONObject("user_data");
        assertEquals(name, saved.getString("full_name"));
        assertEquals("0598765432", saved.getString("phone"));
        assertEquals("female", saved.getString("gender"));
        assertEquals(prefs().getString("image", null), saved.getString("image"));
        assertEquals(prefs().getString("cover", null), saved.getString("cover"));

        // Pausing and resuming the profile screen makes it show the new name.
        controller.pause().resume();
        assertEquals(name, ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void coverPickedAfterThePermissionGrantGoesToTheCover() throws Exception {
        loggedInUser(unique("منى "));
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Without the permission, tapping the cover button asks for storage access instead of
        // opening the picker.
        find(root(edit), "تغيير صورة الغلاف").performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is delivered by hand, and the picker that follows must fill the cover while
        // leaving the photo untouched.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Drawable photo = edit.img_photo.getDrawable();
        answerPicker(edit);
        assertEquals(BitmapDrawable.class, edit.img_cover.getDrawable().getClass());
        assertEquals(photo, edit.img_photo.getDrawable());

        // a request the user cancels answers with no results
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        assertEquals("لا يمكن اضافة صورة الا بعد الموافقة على طلب الوصول للمعرض", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveBeforeTheCountriesArriveKeepsTheStoredCountry() throws Exception {
        JSONObject me = loggedInUser(unique("سلمى "));
        EditProfileActivity edit;
        // The backend answers errors only inside this block, so both the countries fetch and the
        // first save fail, and it answers normally again after it.
        try (AutoCloseable down = backendAnswersErrors()) {
            final EditProfileActivity failing = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
            assertTrue(waitFor(() -> "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !".equals(ShadowToast.getTextOfLatestToast())));
            // a save the server fails is told, and its progress dialog goes
            find(root(failing), "حفظ التعديلات").performClick();
            assertTrue(waitFor(() -> "حصلت مشكلة أثناء الإرسال ، حاول فيما بعد !".equals(ShadowToast.getTextOfLatestToast())
                    && !failing.dialog.isShowing()));
            edit = failing;
        }
        String name = unique("سلمى الجديدة ");
        edit.full_nameET.setText(name);
        find(root(edit), "حفظ التعديلات").performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "تم حفظ المعلومات".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals(name, prefs().getString("full_name", null));
        // The save that follows keeps the stored country_id, although the countries never arrived
        // on this screen.
        assertEquals(me.getString("country_id"), prefs().getString("country_id", null));
    }

    // ---- 6. find a user and open his profile ----

    @Test
    public void findAUserAndOpenHisProfile() throws Exception {
        // Both names start with the tag, so searching it matches him and the signed-in user, hence
        // the expected count of two.
        String tag = unique("نور");
        String hisName = tag + " الآخر";
        JSONObject him = new JSONObject(post("registration", "full_name", hisName, "email",
                unique("noor") + "@shop.test", "phone", "0599333444", "password", "x12345", "gender", "female",
                "country_id", "1")).getJSONObject("user");
        String note = unique("منشوره ");
        post("addPost", "user_id", him.getString("id"), "product_id", addApprovedProduct(unique("ساعة "), "80"),
                "note", note);
        loggedInUser(tag + " أنا");

        MainActivity home = main(null);
        // Runs pending main-looper work so the home fragment's search box is in place before it is
        // typed into.
        shadowOf(Looper.getMainLooper()).idle();
        View frame = home.findViewById(R.id.frameLayout);
        ((EditText) frame.findViewById(R.id.search_text)).setText(tag);
        frame.findViewById(R.id.search_button).performClick();
        SearchActivity search = next(home, SearchActivity.class).get();
        find(root(search), "عرض المستخدمين المطابقين للبحث").performClick();
        UsersActivity users = next(search, UsersActivity.class).get();
        final RecyclerView list = users.findViewById(R.id.recycler_view_users);
        assertTrue("both users found", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        }));

        // Row 0 is expected to be him, registered before the signed-in user; his profile hides the
        // edit button.
        tapRow(list, 0);
        final ProfileActivity his = next(users, ProfileActivity.class).get();
        assertTrue("his profile from getProfile", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return his.adapter.getItemCount() == 1;
            }
        }));
        assertEquals(hisName, his.user_name.getText().toString());
        assertEquals(him.getString("email"), his.email.getText().toString());
        assertEquals("انثى", his.gender.getText().toString());
        assertFalse(isShown(his.edit_linear));

        // Row 1 is the signed-in user's own profile, where the edit button shows.
        tapRow(list, 1);
        ProfileActivity mine = next(users, ProfileActivity.class).get();
        assertTrue(isShown(mine.edit_linear));
    }
}
