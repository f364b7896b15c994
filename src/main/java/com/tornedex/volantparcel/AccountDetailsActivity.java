/*
 * Shows the user's saved profile (names, email, phone number and photo) from the private
 * preferences file "com.tornedex.volantparcel.user_details" and lets the user edit and save it.
 * Fields start read-only, the edit button unlocks them, and the save button validates the input,
 * asks for confirmation and then starts three background requests whose replies are written back
 * into the same preferences file and fields. A photo picked from the device is shown at once, then
 * compressed to JPEG, Base64-encoded and stored locally under PROFILE_PHOTO. On the next load that
 * string is decoded and rotated before display. The preferences file is the state shared by the
 * activity and every task, and onCreate must bind the views before anything reads or writes them.
 */
package com.tornedex.volantparcel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.EmailUpdateTask;
import app.network.SslContextFactory;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.dialog.TwoButtonDialog;
import app.dialog.TwoButtonDialogBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every nested task class is static and holds its views and context through WeakReference fields,
 * so a running request does not keep the activity itself reachable.
 */
public class AccountDetailsActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and used as the Context inside anonymous listeners and lambdas,
     * where a bare this would mean the listener object.
     */
    private AccountDetailsActivity activity;
    private Toolbar toolbar;
    private ImageView backImageView;
    private CircularImageView profileImageView,changePhotoButton;
    private EditText firstNameField,lastNameField,emailField,phoneNumberField;
    private ProgressBar progressBar,imageProgressBar;
    /**
     * editButton and saveButton swap roles: edit hides itself and shows save, and
     * UpdatePhoneNumberTask shows edit again when its request finishes.
     */
    private FloatingActionButton editButton,saveButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // request code 1 is the image picker started by the change photo button
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bitmap bitmap = data.getParcelableExtra("data");
            Uri uri = data.getData();
            // Glide shows the picked image straight from its URI, so the user sees it before the
            // background encoding and storing have finished.
            Glide.with(activity).load(uri).into(profileImageView);
            if (uri != null) {
                try {
                    // The stored copy is built from the full bitmap read back through the content
                    // resolver, not from the preview Glide loaded.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    // Compression and Base64 encoding run on a background thread so a large photo
                    // does not block the UI.
                    new EncodeProfilePhotoTask(bitmap, activity,imageProgressBar).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The photo shown could not be read to be stored
                    Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        activity = this;
        // The layout must be inflated before initViews, because findViewById only finds views in
        // the current content view.
        setContentView(R.layout.activity_account_details);
        // initViews has to run before loadUserDetails, which writes text into the fields that
        // initViews looks up.
        initViews();
        loadUserDetails();
        setupSaveButton();
        setupChangePhotoButton();
    }

    private void setupChangePhotoButton(){
        changePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // If no installed app can handle the intent, the click does nothing rather than
                // starting an activity that would fail.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    /**
     * Turns the picked bitmap into a Base64 JPEG string off the main thread and saves it under
     * PROFILE_PHOTO, where LoadProfilePhotoTask reads it on a later visit.
     */
    private static class EncodeProfilePhotoTask extends AsyncTask<Void,Void,String> {
        private Bitmap photoBitmap;
        private WeakReference<Context> contextRef;
        private WeakReference<ProgressBar> progressBarRef;
       public EncodeProfilePhotoTask(Bitmap photoBitmap, Context context,ProgressBar progressBar){
            this.photoBitmap = photoBitmap;
            this.contextRef = new WeakReference<>(context);
           this.progressBarRef = new WeakReference<>(progressBar);
        }

        @Override
        protected String doInBackground(Void... voids){
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting. Base64 grows the data by about a third, so
            // a 300,000-byte JPEG becomes roughly 400,000 characters, and Base64.DEFAULT also
            // inserts a line break every 76 characters.
            photoBitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(),Base64.DEFAULT);
        }

        @Override
        protected void onPreExecute(){
           // onPreExecute runs on the main thread before doInBackground, so the spinner is visible
           // for the whole encoding.
           if (progressBarRef != null) progressBarRef.get().setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String base64ProfilePhoto){
            if (progressBarRef != null) progressBarRef.get().setVisibility(View.GONE);
            // The string is stored only when encoding produced one. apply() writes the file
            // asynchronously and does not report failure.
            if (base64ProfilePhoto != null){
                SharedPreferences userDetails = contextRef.get().getSharedPreferences("com.tornedex.volantparcel.user_details",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = userDetails.edit();
                editor.putString("PROFILE_PHOTO", base64ProfilePhoto);
                editor.apply();
            }
        }
    }

    /**
     * Reverses EncodeProfilePhotoTask: it decodes the stored Base64 JPEG into a bitmap in the
     * background and hands it to Glide for the circular view.
     */
    private static class LoadProfilePhotoTask extends AsyncTask<Void,Void, Bitmap> {
        private String imageBase64;
        private WeakReference<Context> contextRef;
        private WeakReference<ProgressBar> progressBarRef;
        private WeakReference<CircularImageView> imageViewRef;

        public LoadProfilePhotoTask(String imageBase64, Context context,ProgressBar progressBar,CircularImageView imageView){
            this.imageBase64 = imageBase64;
            this.contextRef = new WeakReference<>(context);
            this.progressBarRef = new WeakReference<>(progressBar);
            this.imageViewRef = new WeakReference<>(imageView);
        }
        @Override
        protected Bitmap doInBackground(Void... voids){
            // DEFAULT decoding accepts the line breaks that DEFAULT encoding put into the stored
            // string.
            byte[] decodedBytes = Base64.decode(imageBase64.getBytes(),Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes,0,decodedBytes.length);
            // stored photos are shown rotated by a quarter turn
            Matrix matrix = new Matrix();
            // A 90-degree rotation swaps the output dimensions, so a 400×300 decoded bitmap
            // becomes 300×400; the true argument turns on filtering while resampling.
            matrix.postRotate(90);
            return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        }

        @Override
        protected void onPreExecute(){
            if (progressBarRef != null) progressBarRef.get().setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Bitmap profileImageBitmap){
            if (progressBarRef != null) progressBarRef.get().setVisibility(View.GONE);
            // The view and context are read from their weak references at delivery time, after the
            // decode has finished.
            if (profileImageBitmap != null) Glide.with(contextRef.get()).load(profileImageBitmap).into(imageViewRef.get());
        }
    }

    private void loadUserDetails(){
        // Missing text keys default to "", so a first visit shows empty fields instead of failing.
        SharedPreferences userDetails = activity.getSharedPreferences("com.tornedex.volantparcel.user_details",Context.MODE_PRIVATE);
        if (userDetails != null){
            firstNameField.setText(userDetails.getString("FIRST_NAME",""));
            lastNameField.setText(userDetails.getString("LAST_NAME",""));
            emailField.setText(userDetails.getString("EMAIL",""));
            phoneNumberField.setText(userDetails.getString("PHONE_NUMBER",""));
            String base64ProfilePhoto = userDetails.getString("PROFILE_PHOTO", null);
            // With no PROFILE_PHOTO saved, no decode task starts and the image view keeps its
            // layout default.
            if (base64ProfilePhoto != null) new LoadProfilePhotoTask(base64ProfilePhoto,this,imageProgressBar,profileImageView).execute();
        }
    }

    /**
     * Posts the first and last name as a form body to the names endpoint. On a reply containing
     * "user" it stores the returned names in preferences and shows them in the fields.
     */
    private static class UpdateNamesTask extends AsyncTask<Void, Void, String>{
        String result = null;
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        private WeakReference<Context> contextRef;
        private WeakReference<ProgressBar> progressBarRef;
        private WeakReference<FloatingActionButton> buttonRef;
        private WeakReference<EditText> firstNameFieldRef,lastNameFieldRef;
        private String firstName,lastName,userId;

        public UpdateNamesTask(Context context, ProgressBar progressBar,FloatingActionButton button,
                        EditText firstNameField,EditText lastNameField,
                        String firstName,String lastName,String userId){
            this.contextRef = new WeakReference<>(context);
            this.progressBarRef = new WeakReference<>(progressBar);
            this.buttonRef = new WeakReference<>(button);
            this.firstNameFieldRef = new WeakReference<>(firstNameField);
            this.lastNameFieldRef = new WeakReference<>(lastNameField);
            this.firstName = firstName;
            this.lastName = lastName;
            this.userId = userId;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The SSLContext built by SslContextFactory supplies the socket factory for this
                // connection, so the HTTPS handshake uses it rather than the platform default.
                SslContextFactory factory = new SslContextFactory(contextRef.get());
                SSLContext sslContext = factory.createSslContext();
                final URL url = new URL("https://parcelservice.example/api/editCustomerNames");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
                // Both timeouts are 10 seconds. A timeout is an IOException, caught below, so
                // result stays null.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // setDoOutput(true) and the POST method must be set before connect(); after
                // connecting, the request can no longer be reconfigured.
                connection.connect();
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                // Each key and value is URL-encoded on its own. For example, first name "Ana
                // Maria", last name "O'Neil" and id 42 become
                // f_name=Ana+Maria&l_name=O%27Neil&user_id=42, so spaces, apostrophes and & in
                // names cannot break the body apart.
                String data = URLEncoder.encode("f_name", "UTF-8") + "=" + URLEncoder.encode(firstName, "UTF-8")
                        + "&" + URLEncoder.encode("l_name", "UTF-8") + "=" + URLEncoder.encode(lastName, "UTF-8")
                        + "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                // For HTTP error statuses, getInputStream throws an IOException, so a failed
                // request ends with a null result instead of an error body.
                InputStream inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine drops line breaks, so a JSON reply spread over several lines is joined
                // into one string, which the JSON parser still accepts.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                // An empty reply returns null at once. The finally block still disconnects and
                // closes the reader before the method returns.
                if (stringBuilder.length() == 0) return null;
                result = stringBuilder.toString();
            } catch (final UnsupportedEncodingException ex) {
                ex.printStackTrace();
            } catch (final ProtocolException ex) {
                ex.printStackTrace();
            } catch (final MalformedURLException ex) {
                ex.printStackTrace();
            } catch (final IOException ex) {
                ex.printStackTrace();
            } finally {
                // This runs on every path, including the early return and each caught exception,
                // so the connection and reader are always released.
                if (connection != null) connection.disconnect();
                try {
                    if (reader != null) reader.close();
                } catch (final IOException ex) {
                    ex.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            Toast toast;
            try {
                if (s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("user")){
                        Toast.makeText(contextRef.get(),R.string.names_updated,Toast.LENGTH_SHORT).show();
                        JSONObject user = jsonObject.getJSONObject("user");
                        SharedPreferences userDetails = contextRef.get().getSharedPreferences("com.tornedex.volantparcel.user_details",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = userDetails.edit();
                        // optString returns "" when a key is missing, so a partial "user" object
                        // clears that stored value instead of throwing.
                        editor.putString("FIRST_NAME", user.optString("f_name"));
                        editor.putString("LAST_NAME", user.optString("l_name"));
                        // USER_NAME is stored from the reply even though this screen has no field
                        // showing it.
                        editor.putString("USER_NAME", user.optString("username"));
                        editor.apply();
                        firstNameFieldRef.get().setText(user.optString("f_name"));
                        lastNameFieldRef.get().setText(user.optString("l_name"));
                    }else if (jsonObject.has("error")){
                        String message = jsonObject.optString("error");
                        toast = Toast.makeText(contextRef.get(),message,Toast.LENGTH_LONG);
                        toast.show();
                    }else{
                        toast = Toast.makeText(contextRef.get(), R.string.sgn_up_error_message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }else{
                    toast = Toast.makeText(contextRef.get(),R.string.error_occurred,Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                Toast.makeText(contextRef.get(), R.string.error_occurred, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Save is hidden while the request runs and this task never shows it again. Restoring
            // the buttons is left to UpdatePhoneNumberTask, which shares the same progress bar.
            progressBarRef.get().setVisibility(View.VISIBLE);
            buttonRef.get().setVisibility(View.GONE);
        }
    }

    /**
     * Sends the user id and phone number the same way as UpdateNamesTask. Because it is the last
     * of the three save requests, its onPostExecute also ends the edit mode the edit button
     * started.
     */
    private static class UpdatePhoneNumberTask extends AsyncTask<Void, Void, String> {
        String result = null;
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        private WeakReference<Context> contextRef;
        private WeakReference<ProgressBar> progressBarRef;
        private WeakReference<FloatingActionButton> buttonRef;
        private WeakReference<EditText> phoneFieldRef,firstNameFieldRef,lastNameFieldRef,emailFieldRef;
        private String phoneNumber,userId;

        public UpdatePhoneNumberTask(Context context, ProgressBar progressBar,FloatingActionButton button, EditText phoneField,
                              EditText firstNameField,EditText lastNameField,EditText emailField,String phoneNumber,String userId){
            this.contextRef = new WeakReference<>(context);
            this.progressBarRef = new WeakReference<>(progressBar);
            this.buttonRef = new WeakReference<>(button);
            this.phoneFieldRef = new WeakReference<>(phoneField);
            this.firstNameFieldRef = new WeakReference<>(firstNameField);
            this.lastNameFieldRef = new WeakReference<>(lastNameField);
            this.emailFieldRef = new WeakReference<>(emailField);
            this.phoneNumber = phoneNumber;
            this.userId = userId;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                SslContextFactory factory = new SslContextFactory(contextRef.get());
                SSLContext sslContext = factory.createSslContext();
                final URL url = new URL("https://parcelservice.example/api/editCustomerPhoneNumber");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.connect();
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                // The phone is encoded like the names, so "+15550100" is sent as
                // phone=%2B15550100; without encoding, the server would read the plus as a space.
                String data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8")
                        + "&" + URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phoneNumber, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                if (stringBuilder.length() == 0) return null;
                result = stringBuilder.toString();
            } catch (final UnsupportedEncodingException ex) {
                ex.printStackTrace();
            } catch (final ProtocolException ex) {
                ex.printStackTrace();
            } catch (final MalformedURLException ex) {
                ex.printStackTrace();
            } catch (final IOException ex) {
                ex.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
                try {
                    if (reader != null) reader.close();
                } catch (final IOException ex) {
                    ex.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // This is the only place that hides the progress bar shown by both UpdateNamesTask and
            // this task.
            progressBarRef.get().setVisibility(View.GONE);
            Toast toast;
            try {
                if (s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("user")){
                        Toast.makeText(contextRef.get(), R.string.phone_email_updated,Toast.LENGTH_SHORT).show();
                        JSONObject user = jsonObject.getJSONObject("user");
                        // The edit button reappears in every outcome below, so the user can start
                        // editing again after success or failure.
                        buttonRef.get().setVisibility(View.VISIBLE);
                        SharedPreferences userDetails = contextRef.get().getSharedPreferences("com.tornedex.volantparcel.user_details",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = userDetails.edit();
                        editor.putString("PHONE_NUMBER", user.optString("phone"));
                        editor.apply();
                        phoneFieldRef.get().setText(user.optString("phone"));
                        // All four fields are locked only after a successful reply; on any failure
                        // they stay editable with the user's input.
                        firstNameFieldRef.get().setEnabled(false);
                        lastNameFieldRef.get().setEnabled(false);
                        emailFieldRef.get().setEnabled(false);
                        phoneFieldRef.get().setEnabled(false);
                    }else if (jsonObject.has("error")){
                        String message = jsonObject.optString("error");
                        toast = Toast.makeText(contextRef.get(),message,Toast.LENGTH_LONG);
                        toast.show();
                        buttonRef.get().setVisibility(View.VISIBLE);
                    }else{
                        toast = Toast.makeText(contextRef.get(), R.string.sgn_up_error_message, Toast.LENGTH_LONG);
                        toast.show();
                        buttonRef.get().setVisibility(View.VISIBLE);
                    }
                }else{
                    toast = Toast.makeText(contextRef.get(),R.string.error_occurred,Toast.LENGTH_LONG);
                    toast.show();
                    buttonRef.get().setVisibility(View.VISIBLE);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                Toast.makeText(contextRef.get(), R.string.error_occurred, Toast.LENGTH_LONG).show();
                buttonRef.get().setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            progressBarRef.get().setVisibility(View.VISIBLE);
        }
    }

    private void setupSaveButton(){
        // The checks run in a fixed order and stop at the first failure, setting an error only on
        // that field, so at most one message shows per tap.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = firstNameField.getText().toString();
                if (TextUtils.isEmpty(firstName)) {
                    firstNameField.setError(getString(R.string.enter_first_name));
                    return;
                }
                String lastName = lastNameField.getText().toString();
                if (TextUtils.isEmpty(lastName)) {
                    lastNameField.setError(getString(R.string.enter_last_name));
                    return;
                }
                String phoneNumber = phoneNumberField.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneNumberField.setError(getString(R.string.phone_number_required));
                    return;
                }
                // The length must be 9 to 15 characters inclusive, counting any '+' or spaces.
                // "12345678" (8) is rejected, and so is "+123456789012345" (16).
                if (phoneNumber.length() < 9 || phoneNumber.length() > 15) {
                    phoneNumberField.setError(getString(R.string.enter_correct_phone_number));
                    return;
                }
                String email = emailField.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    emailField.setError(getString(R.string.email_required));
                    return;
                }
                // Patterns.EMAIL_ADDRESS checks only the shape of the address, not whether it
                // exists.
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    emailField.setError(getString(R.string.enter_valid_email));
                    return;
                }

                final TwoButtonDialogBuilder dialogBuilder = new TwoButtonDialogBuilder(activity);
                dialogBuilder.setTitle(getString(R.string.confirmation));
                dialogBuilder.setSubtitle(getString(R.string.sure_to_save_profile));
                dialogBuilder.setOkBold(true);
                // Because the dialog is not cancelable, back presses and outside taps do not close
                // it; only Save or Cancel can.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setOkButton(getString(R.string.save), twoButtonDialog -> {
                        twoButtonDialog.dismiss();
                        final SharedPreferences userDetails = activity.getSharedPreferences("com.tornedex.volantparcel.user_details",Context.MODE_PRIVATE);
                        // USER_ID is stored as an int and sent as text; when none is stored, the
                        // default 0 is sent as "0".
                        final String userId = userDetails != null ? String.valueOf(userDetails.getInt("USER_ID",0)) : "";
                        // The three tasks are started in this order. On the default serial
                        // executor, AsyncTask.execute runs them one at a time, so the names
                        // request finishes before the email request, which finishes before the
                        // phone request.
                        UpdateNamesTask updateNamesTask = new UpdateNamesTask(activity,progressBar,saveButton,
                                firstNameField,lastNameField,firstName,lastName,userId);
                        updateNamesTask.execute();
                        EmailUpdateTask emailUpdateTask = new EmailUpdateTask(activity,email,userId,emailField);
                        emailUpdateTask.execute();
                        // It receives editButton rather than saveButton, so success or failure
                        // brings back the edit button, not save.
                        UpdatePhoneNumberTask updatePhoneNumberTask = new UpdatePhoneNumberTask(activity, progressBar,
                                editButton,phoneNumberField,firstNameField,lastNameField,emailField,phoneNumber,userId);
                        updatePhoneNumberTask.execute();
                });
                dialogBuilder.setNoButton(getString(R.string.cancel), TwoButtonDialog::dismiss);
                dialogBuilder.build().show();
            }
        });
    }

    /**
     * Looks up every view, gives the fields their initial read-only state and wires the back and
     * edit buttons.
     */
    private void initViews(){
        profileImageView = findViewById(R.id.circularImageView);
        firstNameField = findViewById(R.id.firstNameEditText);
        // All four fields start disabled, so the screen is read-only until the edit button is
        // tapped.
        firstNameField.setEnabled(false);
        lastNameField = findViewById(R.id.lastNameEditText);
        lastNameField.setEnabled(false);
        emailField = findViewById(R.id.emailEditText);
        emailField.setEnabled(false);
        phoneNumberField = findViewById(R.id.phoneNumberEditText);
        phoneNumberField.setEnabled(false);
        progressBar = findViewById(R.id.progressBar);
        imageProgressBar = findViewById(R.id.imageProgressBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity with a plain intent; this activity is not finished here.
                startActivity(new Intent(activity,MainActivity.class));
            }
        });
        changePhotoButton = findViewById(R.id.changePhotoFloatingActionButton);
        editButton = findViewById(R.id.floatingActionButton);
        saveButton = findViewById(R.id.saveFloatingActionButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode swaps edit for save and unlocks all four fields. The save
                // handler re-validates them before anything is sent.
                editButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                firstNameField.setEnabled(true);
                lastNameField.setEnabled(true);
                emailField.setEnabled(true);
                phoneNumberField.setEnabled(true);
            }
        });
    }
}
