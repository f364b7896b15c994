/*
 * Lists the users under the signed-in corporate master account and offers a button that opens
 * CreateCorporateUserActivity. onCreate finds the views, gives the RecyclerView a vertical
 * LinearLayoutManager and starts CorporateUsersTask once. The task posts the stored user id as
 * masterAccountId and returns the raw body or null. onPostExecute parses the body as a JSON array
 * of objects and turns each object into a LabelPair of name and id. It appends these to the shared
 * users list, which CorporateUsersAdapter displays.
 */
package com.tornedex.volantparcel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.CorporateUsersAdapter;

import app.model.LabelPair;
import app.network.SslContextFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorporateAccountActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private CorporateUsersAdapter corporateUserAdapter;
    private ProgressBar progressBar;
    private CorporateAccountActivity self;
    /**
     * Filled only by onPostExecute. In this class the list is only ever appended to, so each run
     * adds its rows after any earlier ones.
     */
    private List<LabelPair> users = new ArrayList<>();
    private Button createNewUserButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporate_account);

        progressBar = findViewById(R.id.progressBar);
        createNewUserButton = findViewById(R.id.createNewUserButton);
        createNewUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CorporateAccountActivity.this, CreateCorporateUserActivity.class);
                startActivity(intent);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Runs once per onCreate, so returning from CreateCorporateUserActivity does not reload
        // the list unless the activity is recreated.
        new CorporateUsersTask().execute();
    }
    /**
     * Non-static inner class, so it reads the activity's preferences, progressBar, users and
     * recyclerView directly and keeps the activity reachable until it finishes.
     */
    public class CorporateUsersTask extends AsyncTask<Void, Void, String> {

        String result = null;

        HttpsURLConnection connection = null;
        BufferedReader reader = null;

        public CorporateUsersTask() {

        }

        @Override
        protected String doInBackground(Void... voids) {
            final String retrieveUserDetailsEndPoint = "https://courier-service.example/api/retrieveCorporateUserDetails";

            try
            {
                SharedPreferences sharedPreferences = getSharedPreferences("com.tornedex.volantparcel.user_details", MODE_PRIVATE);
                // The id is stored as an int. A missing key, or null preferences, sends "0".
                String userId = (sharedPreferences != null)? String.valueOf(sharedPreferences.getInt("USER_ID", 0)): "0";

                //set up the ssl context
                SslContextFactory factory = new SslContextFactory(CorporateAccountActivity.this);

                SSLContext sslContext = factory.createSslContext();

                URL url = new URL(retrieveUserDetailsEndPoint);
                connection = (HttpsURLConnection) url.openConnection();

                connection.setSSLSocketFactory(sslContext.getSocketFactory());

                // A read may wait up to 15 seconds, but connecting gives up after 5 seconds.
                connection.setReadTimeout(15000); //15 seconds
                connection.setConnectTimeout(5000); //5 seconds
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                // open the connection
                connection.connect();

                // create and set up a writer for the request body
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));

                // A single form field. URL-encoding keeps the value from breaking the body format.
                String postData = URLEncoder.encode("masterAccountId", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
                bufferedWriter.write(postData);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = connection.getInputStream();
                // create a buffer reader that will handle the data

                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                // An empty body returns null, which onPostExecute treats as nothing to show. The
                // finally block still closes the connection.
                if(stringBuilder.length() == 0) {
                    return null;
                }

                result = stringBuilder.toString();
            }catch (UnsupportedEncodingException ex)
            {
                // Failures are only logged and leave result null, so the list stays as it was.
                ex.printStackTrace();
            }
            catch (ProtocolException ex)
            {
                ex.printStackTrace();
            }
            catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            finally {
                if (connection != null)
                    connection.disconnect();

                if (reader != null)
                {
                    try{
                        reader.close();
                    }catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // A null result hides the spinner and shows no message.
            if (result != null) {

                try {
                    // Expects a top-level array. For example, [{"name":"A","id":"7"}] yields one
                    // LabelPair("A","7"). optString yields "" for a missing key.
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        LabelPair corporateUser = new LabelPair(jsonObject.optString("name"), jsonObject.optString("id"));
                        users.add(corporateUser);

                        // A new adapter over the whole users list is built and set on every pass
                        // of the loop, so after the last pass the RecyclerView shows all rows.
                        corporateUserAdapter = new CorporateUsersAdapter(CorporateAccountActivity.this, users,  progressBar, self);
                        recyclerView.setAdapter(corporateUserAdapter);
                    }
                }
                catch (JSONException e) {
                    // A JSONException ends the loop. Rows added before it stay in users and appear
                    // in the last adapter that was set.
                    e.printStackTrace();
                }
            }
        }
    }
}
