/*
 * Drives the two phases of becoming an official sponsor through the app against the backend,
 * linked by the sponsor_id and payment_number entries in the user_data preferences. The first test
 * fills in and submits OwnSponsorActivity. It covers the form's checks, the gallery permission,
 * four pictures picked from the device, and PackageDialog's dates against getStartDate. It then
 * expects an unpaid request to be saved, with payment_number "0". The second test seeds such a
 * request directly, then walks through MainActivity's transfer prompt to ConfirmPaymentActivity.
 * Since no endpoint lists unpaid requests, sponsorRequest reads the backend's stored sponsors.
 */
package com.obrefen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrefen.app.dialogs.PackageDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apply to become an official sponsor, then confirm the bank transfer. */
public class SponsorJobsTest extends AppTestBase {

    @Test
    public void applyToBecomeOfficialSponsor() throws Exception {
        JSONObject user = loggedInUser("راعي التطبيق");
        String name = "راعي " + System.nanoTime();
        // getStartDate supplies the today, week, tow_week and three_week values that the dialog
        // and the stored request are compared against.
        JSONObject dates = new JSONObject(get("getStartDate"));

        // drawer "own store" → SelectSponsorDialog → "official sponsor"
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.own_store_linear).getVisibility());
        main.findViewById(R.id.own_store_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.own_sponsor).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OwnSponsorActivity.class.getName(), next.getComponent().getClassName());
        final OwnSponsorActivity form = Robolectric.buildActivity(OwnSponsorActivity.class, next).setup().get();

        // an empty name: its message; no logo: its message
        withText(form, "اختيار مدة الرعاية").performClick();
        assertEquals("الرجاء ادخال إسم الراعي", String.valueOf(((EditText) form.findViewById(R.id.name)).getError()));

        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.description)).setText("وصف الراعي");
        ((EditText) form.findViewById(R.id.email)).setText("sponsor@shop.test");
        ((EditText) form.findViewById(R.id.website)).setText("https://sponsor.test");
        withText(form, "اختيار مدة الرعاية").performClick();
        assertEquals("الرجاء اختيار صورة الشعار !", ShadowToast.getTextOfLatestToast());

        // the images picked from the device; the first tap asks for the gallery permission
        withText(form, "الصورة الثانية").performClick();
        // The first picture tap only requests READ_EXTERNAL_STORAGE; the permission is granted on
        // the shadow application and the result is delivered by hand with request code 100, and
        // the picker answered next is the one started after that.
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        form.onRequestPermissionsResult(100, new String[]{READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A URI to one of the app's own mipmaps gives the picker a picture without placing a file
        // on the device.
        Uri picture = Uri.parse("android.resource://com.obrefen.app/" + R.mipmap.user1);
        pick(form, picture);
        assertEquals(View.VISIBLE, form.findViewById(R.id.img2).getVisibility());
        // With the permission held, each of the other three rows opens its picker straight away,
        // and each pick answers it.
        for (String row : new String[]{"شعار الراعي", "الصورة الأولى", "الصورة الثالثة"}) {
            withText(form, row).performClick();
            pick(form, picture);
        }
        withText(form, "اختيار مدة الرعاية").performClick();

        // PackageDialog: today and the end dates from getStartDate; the one-week package
        assertTrue("package dialog", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return packageDialog() != null;
            }
        }));
        Dialog packages = packageDialog();
        assertTrue(packages.isShowing());
        assertEquals(dates.getString("today"), text(packages, R.id.today_one));
        assertEquals(dates.getString("today"), text(packages, R.id.today_tow));
        assertEquals(dates.getString("today"), text(packages, R.id.today_three));
        assertEquals(dates.getString("week"), text(packages, R.id.week_tv));
        assertEquals(dates.getString("tow_week"), text(packages, R.id.tow_week_tv));
        assertEquals(dates.getString("three_week"), text(packages, R.id.three_week_tv));
        // Choosing the one-week package sends the request; the wait below ends once sponsor_id has
        // been saved.
        packages.findViewById(R.id.week_linear).performClick();

        final SharedPreferences prefs = prefs();
        assertTrue("sponsor_id saved", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getString("sponsor_id", null) != null;
            }
        }));
        // payment_number "0" records that the request is not yet paid.
        assertEquals("0", prefs.getString("payment_number", null));
        assertEquals("تم إرسال طلبك ، يرجى إرسال الحوالة لتأكيد الرعاية", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());

        // the backend holds the request with its period, unpaid, so not yet listed
        JSONObject request = sponsorRequest(prefs.getString("sponsor_id", null));
        assertEquals(name, request.getString("name"));
        assertEquals(user.getString("id"), request.getString("user_id"));
        assertEquals(dates.getString("today"), request.getString("start_date"));
        assertEquals(dates.getString("week"), request.getString("end_date"));
        assertEquals("0", request.getString("payment_number"));
        for (String image : new String[]{"logo", "img1", "img2", "img3"})
            assertTrue("uploaded " + image, request.getString(image).endsWith(".jpg"));
        // An unpaid request is not yet among the listed sponsors.
        assertFalse(get("getSponsors").contains(name));
    }

    @Test
    public void confirmBankTransfer() throws Exception {
        JSONObject user = loggedInUser("راعي الحوالة");
        String name = "راعي " + System.nanoTime();
        JSONObject dates = new JSONObject(get("getStartDate"));
        // Creates the request straight through add_sponsor with a one-week period, and its id is
        // taken from the answer.
        String id = new JSONObject(post("add_sponsor", "user_id", user.getString("id"), "name", name,
                "description", "وصف", "facebook", "", "instagram", "", "twitter", "", "website", "",
                "email", "", "start_date", dates.getString("today"), "end_date", dates.getString("week")))
                .getString("id");
        final SharedPreferences prefs = prefs();
        // Primes the preferences as the form leaves them after a request, so MainActivity shows
        // the transfer prompt on start.
        prefs.edit().putString("sponsor_id", id).putString("payment_number", "0").commit();

        // "لم أقم بعد" only closes the dialog
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertTrue(shadowOf(ask).getMessage().toString().contains("888888"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal is posted to the main looper, so it is drained before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Closing the prompt leaves payment_number at "0", so the next MainActivity asks again.
        assertEquals("0", prefs.getString("payment_number", null));

        // Home asks again; "قمت بإرسال الحوالة" → ConfirmPaymentActivity → the transfer number
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmPaymentActivity.class.getName(), next.getComponent().getClassName());
        final ConfirmPaymentActivity confirm = Robolectric.buildActivity(ConfirmPaymentActivity.class, next).setup().get();
        // With no number entered the backend refuses it, so neither the preferences nor the next
        // activity change.
        withText(confirm, "تأكيد الدفع").performClick();   // no number: the backend refuses it
        assertTrue("refusal shown", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "حصل خطأ ما ، حاول فيما بعد !".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals("0", prefs.getString("payment_number", null));
        assertNull(shadowOf(confirm).getNextStartedActivity());
        ((EditText) confirm.findViewById(R.id.payment_number)).setText("TR-4471");
        withText(confirm, "تأكيد الدفع").performClick();

        // A number the backend accepts is saved in the preferences, MainActivity is started, and
        // the backend record holds the number; the sponsor then appears in getSponsors.
        assertTrue("payment_number saved", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "TR-4471".equals(prefs.getString("payment_number", null));
            }
        }));
        assertEquals("تم إرسال رقم الحوالة ، سيتم التأكد والتواصل معك . . .", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertEquals("TR-4471", sponsorRequest(id).getString("payment_number"));
        assertTrue("paid sponsor listed", get("getSponsors").contains(name));

        // Home no longer asks
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    /** The gallery answers the picker the form opened with a picture. */
    private static void pick(Activity form, Uri picture) {
        // receiveResult is given the intent the form started for a result, so the picture reaches
        // that request; taking it with getNextStartedActivityForResult uses it up, so each call
        // answers one picker.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static Dialog packageDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PackageDialog) return d;
        return null;
    }

    /**
     * Reads a TextView in the dialog by id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The view the user taps for a label: the label's clickable ancestor, or the label itself. */
    private static View withText(Activity activity, String label) {
        View v = find(activity.findViewById(android.R.id.content), label);
        assertNotNull(label, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }


    /** The backend's stored sponsor request (no endpoint lists unpaid requests). */
    @SuppressWarnings("unchecked")
    private static JSONObject sponsorRequest(String id) throws Exception {
        // Data.sponsors is a static list of JSONObject in the backend's classes running in this
        // JVM, reached by reflection; the request with a matching id is returned, or null if there
        // is none.
        Field table = Class.forName("com.obrefen.server.Data").getDeclaredField("sponsors");
        table.setAccessible(true);
        for (JSONObject s : (List<JSONObject>) table.get(null))
            if (s.getString("id").equals(id)) return s;
        return null;
    }
}
