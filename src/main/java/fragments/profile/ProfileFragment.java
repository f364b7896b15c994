/*
 * Builds the profile screen from the user details saved in shared preferences, a Base64 profile
 * photo and the settings rows that ProfileViewModel supplies. onCreateView fills the text views,
 * starts ProfileImageTask and wires the sign-out dialog. Taps on settings rows come back through
 * onItemClick, which picks a screen by the row's label. The photo views are static so the static
 * ProfileImageTask can reach them; they are set in onCreateView, cleared in onDestroyView, and the
 * task null-checks them because decoding may finish after the view is gone. Sign-out clears both
 * preference files and the Firebase session, then opens SignUpActivity.
 */
package fragments.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SettingsTabsAdapter;

import app.dialog.TwoButtonDialog;
import app.dialog.TwoButtonDialogBuilder;
import app.model.Note;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.tornedex.volantparcel.AccountDetailsActivity;
import com.tornedex.volantparcel.ChangePasswordActivity;
import com.tornedex.volantparcel.ContactUsActivity;
import com.tornedex.volantparcel.CorporateAccountActivity;
import com.tornedex.volantparcel.SignUpActivity;
import com.tornedex.volantparcel.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class ProfileFragment extends Fragment implements SettingsTabsAdapter.SettingsTabListener
{
    private Context context;
    private View rootView;
    private ProfileViewModel viewModel;
    private SettingsTabsAdapter settingsAdapter;
    private RecyclerView settingsRecycler;
    /**
     * Static so ProfileImageTask, a static nested class, can hide the bar without holding the
     * fragment; null whenever no view exists.
     */
    private static ProgressBar photoProgressBar;
    private static CircularImageView profileImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Captured once and used by the click lambdas and the photo task created later in this
        // method.
        context = getContext();
        // Scoped to this fragment, so the settings list is built once and survives configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);

        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        settingsRecycler = rootView.findViewById(R.id.fp_settings_recycler);
        profileImage = rootView.findViewById(R.id.fp_user_image);
        photoProgressBar = rootView.findViewById(R.id.imageProgressBar);
        TextView userName = rootView.findViewById(R.id.fp_user_name);
        TextView userEmail = rootView.findViewById(R.id.fp_user_email);
        TextView userPhone = rootView.findViewById(R.id.fp_user_phone);
        TextView version = rootView.findViewById(R.id.fp_version_name);
        TextView signOutActions = rootView.findViewById(R.id.fp_logout);

        // Must run after profileImage and photoProgressBar are assigned, because execute() calls
        // onPreExecute at once on this thread and it shows the bar.
        loadProfilePhoto();

        //Load user information
        SharedPreferences loginPreferences = context.getSharedPreferences(
                "com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE);

        // A key that is missing falls back to "", so after sign-out, which removes these keys, the
        // fields show empty text rather than stale values.
        if (loginPreferences != null) {

            String userNameLiteral = loginPreferences.getString("USER_NAME","");
            String userEmailLiteral = loginPreferences.getString("EMAIL","");
            String userPhoneLiteral = loginPreferences.getString("PHONE_NUMBER","");

            userName.setText(userNameLiteral);
            userEmail.setText(userEmailLiteral);
            userEmail.setVisibility(View.VISIBLE);
            userPhone.setText(userPhoneLiteral);
            userPhone.setVisibility(View.VISIBLE);
        }

        signOutActions.setOnClickListener( view -> {
            TwoButtonDialogBuilder builder = new TwoButtonDialogBuilder(context);
            builder.setTitle("Sign Out");
            builder.setSubtitle("Are you sure you want to sign out of your account?");
            builder.setOkBold(true);
            builder.setCancelable(false);
            // The steps run in this order: close the dialog, clear both preference files, sign out
            // of Firebase, open SignUpActivity.
            builder.setOkButton(getString(R.string.sign_out), dialog -> {
                dialog.dismiss();

                //Reset user
                SharedPreferences.Editor e = context.getSharedPreferences(
                        "USER_PREFERENCES", Context.MODE_PRIVATE).edit();
                // Putting null into a SharedPreferences editor removes the key.
                e.putString("USER_ID",null);
                e.apply();

                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE).edit();
                // USER_ID in this file is an int, so it is reset to 0 rather than removed; every
                // string key below is removed by its null.
                editor.putInt("USER_ID", 0);
                editor.putString("FIRST_NAME", null);
                editor.putString("LAST_NAME",null);
                editor.putString("USER_NAME", null);
                editor.putString("PHONE_NUMBER",null);
                editor.putString("EMAIL",null);
                editor.putString("API_TOKEN", null);
                editor.putString("ROLE",null);
                editor.putString("ACCOUNT_TYPE",null);
                editor.putString("CORPORATE_ACCOUNT_ID",null);
                // Removing the photo means the next loadProfilePhoto finds null and starts no
                // decoding task.
                editor.putString("PROFILE_PHOTO", null);
                editor.apply();
                FirebaseAuth.getInstance().signOut();

                startActivity(new Intent(context, SignUpActivity.class));
                // Finishing the host activity keeps Back from returning to the signed-in screen
                // after SignUpActivity opens.
                getActivity().finish();

            });
            // Cancel only closes the dialog; nothing stored is touched.
            builder.setNoButton(getString(R.string.cancel), TwoButtonDialog::dismiss);
            TwoButtonDialog dialog = builder.build();
            dialog.show();

        });

        // Needs settingsRecycler, which was assigned above.
        setupSettingsList();

        // The version line is formatted from a fixed string; a NullPointerException here is only
        // logged, and the layout's own text stays.
        try {
            version.setText(getString(R.string.app_version, "3.0.2.0"));
        }
        catch (NullPointerException error) {
            error.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static views let go of this view, so that its activity can be freed
        profileImage = null;
        photoProgressBar = null;
    }

    /**
     * The adapter is created and attached before observe, because the observer calls
     * updateSettings, which uses settingsAdapter.
     */
    private void setupSettingsList() {
        settingsRecycler.setHasFixedSize(true);
        settingsRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        settingsAdapter = new SettingsTabsAdapter(context);
        settingsRecycler.setAdapter(settingsAdapter);

        // Tied to the view's lifecycle, so each new view gets one observer and the old one is
        // removed when its view is destroyed.
        viewModel.getPages().observe(getViewLifecycleOwner(), this::updateSettings);
        settingsAdapter.setListener(this);
    }

    /**
     * With no stored photo no task runs, and the progress bar keeps whatever state the layout gave
     * it.
     */
    private void loadProfilePhoto() {
        SharedPreferences preferences = context.getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE);
        if (preferences != null) {
            String photo = preferences.getString("PROFILE_PHOTO", null);
            if (photo != null) {
                new ProfileImageTask(context, photo).execute();
            }
        }
    }

    private void updateSettings(ArrayList<Note> notes) {
        settingsAdapter.setItems(notes);
    }

    /**
     * Rows are matched on their exact label text, so renaming a label in ProfileViewModel needs
     * the same change here; an unmatched label does nothing.
     */
    @Override
    public void onItemClick(Note note, int position) {
        Intent intent = null;

        switch (note.body) {
            case "My Account":
                intent = new Intent(context, AccountDetailsActivity.class);
                break;
            case "Change Password":
                intent = new Intent(context, ChangePasswordActivity.class);
                break;
            case "Notifications":

                // Open the app's notification settings in the form each API level expects
                intent = new Intent();
                // Above N_MR1 means API 26 and later, where the app notification screen takes the
                // package name in the standard extra.
                if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) 
                {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                }
                else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // API 21 to 25 use the older unofficial extras, package name and app uid.
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                }
                else
                {
                    // Before API 21 there is no notification screen, so the app's details screen
                    // is opened through a "package:" URI.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                }

                // When no activity can handle the intent, returning here keeps startActivity from
                // throwing ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    return;
                }

                break;
            case "Get Help":
                intent = new Intent(context, ContactUsActivity.class);
                break;
            // Both this row and "Get Help" open ContactUsActivity.
            case "Contact us":
                intent = new Intent(context, ContactUsActivity.class);
                break;
            case "Volant Business":
                intent = new Intent(context, CorporateAccountActivity.class);
                break;
            case "Invite Friends":

                // Builds a plain-text share with the app name as subject and a store link as body,
                // shown through a chooser; any exception is only logged.
                Thread thread = new Thread(() -> {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        String shareText = "Let me recommend you this app\n";
                        shareText = shareText + "https://play.google.com/store/apps/details?id=com.tornedex.volantparcel\n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(shareIntent, "Share link with"));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                });
                thread.start();

                // Returns, rather than breaks, because the share intent is started inside the
                // thread and intent is still null.
                return;
            default:
                return;
        }

        // Reached only from cases that break, each of which has set a non-null intent.
        startActivity(intent);
    }


    /**
     * Decodes the stored photo off the main thread and shows it in the static profileImage, with
     * the progress bar visible while it works.
     */
    private static class ProfileImageTask extends AsyncTask<Void, Void, Bitmap> {

        private Context context;
        private String base64Photo;

        public ProfileImageTask(Context context, String base64Photo) {
            this.context = context;
            this.base64Photo = base64Photo;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Decode the Base64 photo and rotate it by 90 degrees
            byte[] decodedString = Base64.decode(base64Photo.getBytes(), Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not an image; that null reaches
            // onPostExecute, which then only hides the bar.
            Bitmap bitmapImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            if (bitmapImage == null) {
                return null;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            // The 90-degree turn swaps the sides, so a 400×300 image comes back 300×400; true asks
            // for filtering while it is transformed.
            bitmapImage = Bitmap.createBitmap(bitmapImage, 0, 0, bitmapImage.getWidth(), bitmapImage.getHeight(), matrix, true);
            return bitmapImage;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bar is hidden whether or not decoding worked; the null checks cover a view
            // destroyed during decoding.
            if (photoProgressBar != null) photoProgressBar.setVisibility(View.GONE);

            if (bitmap != null && profileImage != null) Glide.with(context).load(bitmap).into(profileImage);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the thread that called execute(), before doInBackground starts.
            if (photoProgressBar != null) photoProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
