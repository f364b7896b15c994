/*
 * Robolectric tests of the account screens: editing and saving the user's details, changing the
 * profile photo, changing the password, the contact links, and listing, deleting and creating
 * corporate users. Most tests first sign in seed user 7 through storeSignedInUser. They then drive
 * the activities by typing and clicks. Because requests finish asynchronously, they poll with
 * waitFor before checking the screens, the shared preferences and the backend's user records. The
 * confirm and backendUser helpers press OK on the latest dialog and look a user up in the
 * backend's current list.
 */
package com.tornedex.volantparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * NATIVE graphics makes bitmap compress, decode and scaling do real pixel work, which the photo
 * test's PNG bytes and width check depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest extends AppTest {

    /**
     * Throws if no dialog has been shown, because getLatestDialog then gives null.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
    }

    /**
     * Unlike seedUser, returns null when no user has this id, so a test can assert that a user was
     * deleted.
     */
    private JsonObject backendUser(int id) {
        for (int i = 0; i < backend.users().size(); i++) {
            JsonObject user = backend.users().get(i).getAsJsonObject();
            if (user.get("id").getAsInt() == id) return user;
        }
        return null;
    }

    @Test
    public void myAccountShowsEditsChecksAndSavesTheDetails() {
        storeSignedInUser(seedUser(7));
        AccountDetailsActivity activity = Robolectric.buildActivity(AccountDetailsActivity.class).setup().get();
        assertEquals("Amina", text(activity, R.id.firstNameEditText));
        assertEquals("+254712345678", text(activity, R.id.phoneNumberEditText));
        // Fields open disabled; tapping the floating action button makes them editable.
        assertFalse(activity.findViewById(R.id.firstNameEditText).isEnabled());
        click(activity, R.id.floatingActionButton);
        assertTrue(activity.findViewById(R.id.emailEditText).isEnabled());

        // Three invalid saves follow, each failing on one field: an empty first name, the
        // four-digit phone "0712", and an email with no domain. Each save sets that field's error.
        type(activity, R.id.firstNameEditText, "");
        click(activity, R.id.saveFloatingActionButton);
        assertEquals(activity.getString(R.string.enter_first_name), ((EditText) activity.findViewById(R.id.firstNameEditText)).getError());
        type(activity, R.id.firstNameEditText, "Amani");
        type(activity, R.id.phoneNumberEditText, "0712");
        click(activity, R.id.saveFloatingActionButton);
        assertEquals(activity.getString(R.string.enter_correct_phone_number), ((EditText) activity.findViewById(R.id.phoneNumberEditText)).getError());
        type(activity, R.id.phoneNumberEditText, "+254711000222");
        type(activity, R.id.emailEditText, "amani@");
        click(activity, R.id.saveFloatingActionButton);
        assertEquals(activity.getString(R.string.enter_valid_email), ((EditText) activity.findViewById(R.id.emailEditText)).getError());
        // None of the three invalid saves may open the confirmation dialog; only a fully valid
        // form reaches it.
        assertNull(ShadowDialog.getLatestDialog());

        type(activity, R.id.emailEditText, "amani@mail.example");
        click(activity, R.id.saveFloatingActionButton);
        // The valid save asks for confirmation first, and the request starts only after OK.
        confirm();
        // The save finishes asynchronously, so the test polls until all three new values are in
        // the user_details preferences before checking the backend.
        waitFor(() -> "+254711000222".equals(context().getSharedPreferences("com.tornedex.volantparcel.user_details",
                Context.MODE_PRIVATE).getString("PHONE_NUMBER", null))
                && "amani@mail.example".equals(context().getSharedPreferences("com.tornedex.volantparcel.user_details",
                Context.MODE_PRIVATE).getString("EMAIL", null))
                && "Amani".equals(context().getSharedPreferences("com.tornedex.volantparcel.user_details",
                Context.MODE_PRIVATE).getString("FIRST_NAME", null)));
        // The backend record keeps the first name under f_name, not under the app's preference
        // key.
        JsonObject stored = backendUser(7);
        assertEquals("Amani", stored.get("f_name").getAsString());
        assertEquals("amani@mail.example", stored.get("email").getAsString());
        assertEquals("+254711000222", stored.get("phone").getAsString());
        // After a successful save the fields are locked again and a toast confirms the update.
        assertFalse(activity.findViewById(R.id.phoneNumberEditText).isEnabled());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.phone_email_updated)));

        // A fresh main screen must show the new email and phone on its more tab, so the saved
        // values reach other screens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.navigation_more);
        assertEquals("amani@mail.example", text(main, R.id.fp_user_email));
        assertEquals("+254711000222", text(main, R.id.fp_user_phone));
    }

    @Test
    public void aChangedPhotoIsStoredAndShownOnTheNextVisit() {
        storeSignedInUser(seedUser(7));
        // A 40×30 red PNG is served for the picked content URI, so the activity reads real image
        // bytes when it opens that URI.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));

        AccountDetailsActivity activity = Robolectric.buildActivity(AccountDetailsActivity.class).setup().get();
        // A device app that answers ACTION_GET_CONTENT for images is registered before the tap.
        installHandler(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        click(activity, R.id.changePhotoFloatingActionButton);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request is answered as a gallery would: RESULT_OK with the picked URI as data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> context().getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE)
                .getString("PROFILE_PHOTO", null) != null);
        // The photo is kept in preferences as Base64. Decoding it back to a non-null bitmap shows
        // that valid image bytes were stored.
        byte[] stored = Base64.decode(context().getSharedPreferences("com.tornedex.volantparcel.user_details",
                Context.MODE_PRIVATE).getString("PROFILE_PHOTO", null), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(stored, 0, stored.length));

        // The layout's own picture is a small placeholder; the photo is fitted to the whole view.
        AccountDetailsActivity again = Robolectric.buildActivity(AccountDetailsActivity.class).setup().get();
        ImageView image = again.findViewById(R.id.circularImageView);
        // Requiring a width greater than 0 makes the check wait for layout, so the bitmap width is
        // compared with the laid-out view and not with an unmeasured one.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && image.getWidth() > 0
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == image.getWidth());
    }

    @Test
    public void changePasswordTogglesRefusesAMismatchAndSaves() {
        storeSignedInUser(seedUser(7));
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.passwordEditText);
        // Show removes the transformation, so the text is plain; hide puts a
        // PasswordTransformationMethod back.
        click(activity, R.id.showPasswordImageView);
        assertNull(password.getTransformationMethod());
        click(activity, R.id.hidePasswordImageView);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(activity, R.id.passwordEditText, "newpass1");
        type(activity, R.id.confirmationPasswordEditText, "newpass2");
        click(activity, R.id.changePasswordButton);
        // The mismatch message is shown in a custom toast view, so its text is read from
        // toastTitleTextView.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.password_mismatch),
                ((TextView) toast.findViewById(R.id.toastTitleTextView)).getText().toString());
        // The backend still holds the seed password, so the mismatch sent nothing.
        assertEquals("secret1", backendUser(7).get("password").getAsString());

        type(activity, R.id.confirmationPasswordEditText, "newpass1");
        // An ApiBuilder is built before withNetworkDown, which reaches the HTTP client through
        // ApiBuilder.getInstance() to drop its pooled connections.
        new api.ApiBuilder(activity);
        // With HTTPS routed to a closed port, the request fails and the generic error toast
        // appears. The backend password stays unchanged.
        withNetworkDown(() -> {
            click(activity, R.id.changePasswordButton);
            waitFor(() -> "An error occurred".equals(((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.toastTitleTextView)).getText().toString()));
        });
        assertEquals("secret1", backendUser(7).get("password").getAsString());
        // Once the proxy properties are cleared, the same matching passwords go through and the
        // app moves to the main screen.
        click(activity, R.id.changePasswordButton);
        // A one-element array lets the lambda store the intent, since lambdas can only capture
        // effectively final locals. nextStarted skips intents for screens outside the app.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("newpass1", backendUser(7).get("password").getAsString());
    }

    @Test
    public void contactUsOpensThePhoneAndTheMailApp() {
        // No user is signed in; this screen only builds intents.
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        click(activity, R.id.contactPhoneTextView);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent uses a fixed tel: number, and the mail intent builds its mailto: address
        // from the contact_email string.
        assertEquals("tel:+254700000100", dial.getDataString());
        click(activity, R.id.contactEmailTextView);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.contact_email), mail.getDataString());
    }

    private static CorporateAccountActivity corporateList() {
        CorporateAccountActivity activity = Robolectric.buildActivity(CorporateAccountActivity.class).setup().get();
        // The list loads asynchronously, so this waits until at least one row is attached.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return activity;
    }

    /**
     * Reads only attached child rows, each name followed by ';'. Two rows give "A;B;", and an
     * empty list gives "".
     */
    private static String names(CorporateAccountActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.userNameTextView)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void corporateUsersAreListedDeletedAndCreated() {
        storeSignedInUser(seedUser(7));
        CorporateAccountActivity activity = corporateList();
        // Seed user 7 starts with two corporate users.
        assertEquals("Carol Wanjiru;David Mwangi;", names(activity));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Deletes the second row, which the later assertNull shows to be user 22, and confirms the
        // dialog.
        list.getChildAt(1).findViewById(R.id.deleteUserButton).performClick();
        confirm();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertNull(backendUser(22));
        // A freshly built list screen reloads from the backend and shows only the remaining user.
        assertEquals("Carol Wanjiru;", names(corporateList()));

        click(activity, R.id.createNewUserButton);
        // The create screen is built from the intent the list started, so any extras it passes
        // reach the form.
        Intent create = nextStarted(activity);
        CreateCorporateUserActivity form = Robolectric.buildActivity(CreateCorporateUserActivity.class, create).setup().get();
        type(form, R.id.corporateUserNameEditText, "Esther Njeri");
        type(form, R.id.corporateUserEmailEditText, "esther@company.example");
        type(form, R.id.corporateUserPhoneEditText, "+254733100400");
        click(form, R.id.createCorporateUserButton);
        // The form finishes after the create request succeeds, then reopens the list screen. The
        // backend gives the new user id 100.
        waitFor(form::isFinishing);
        Intent back = nextStarted(form);
        assertEquals(CorporateAccountActivity.class.getName(), back.getComponent().getClassName());
        assertNotNull(backendUser(100));
        // The new user is listed after the existing one.
        assertEquals("Carol Wanjiru;Esther Njeri;", names(corporateList()));
    }
}
