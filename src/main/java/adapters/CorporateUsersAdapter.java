/*
 * Lists corporate users by name and lets each row's delete button remove that user on the server
 * after a confirmation dialog. Each LabelPair supplies the shown name as its first value and the
 * user id sent to the server as its second. Confirming starts a DeleteUserTask, which shows the
 * shared progress bar and posts the id over HTTPS using an SSL context built from the adapter's
 * context. When the task ends it hides the bar. A JSON reply whose message is success shows a
 * toast and opens MainActivity. Any other reply that parses shows an error toast.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.MainActivity;
import com.tornedex.volantparcel.R;

import app.dialog.TwoButtonDialog;
import app.dialog.TwoButtonDialogBuilder;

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
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.model.LabelPair;
import app.network.SslContextFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class CorporateUsersAdapter extends RecyclerView.Adapter<CorporateUsersAdapter.CorporateUserViewHolder> {
    class CorporateUserViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        Button deleteButton;

        CorporateUserViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.userNameTextView);
            deleteButton = itemView.findViewById(R.id.deleteUserButton);
        }
    }

    private Context context;
    private List<LabelPair> users;
    /**
     * A single bar shared by all rows: it is made visible when a delete starts and hidden when one
     * finishes.
     */
    private ProgressBar progressBar;

    public CorporateUsersAdapter(Context context, List<LabelPair> users, ProgressBar progressBar, Activity activity) {
        this.context = context;
        this.users = users;
        this.progressBar = progressBar;
    }

    @Override
    public void onBindViewHolder(CorporateUserViewHolder holder, final int position) {
        final LabelPair userPair = this.users.get(position);

        holder.nameView.setText(userPair.getFirst());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwoButtonDialogBuilder dialogBuilder = new TwoButtonDialogBuilder(context);
                dialogBuilder.setTitle("Delete User Confirmation");
                dialogBuilder.setSubtitle("Are you sure you want to delete " + userPair.getFirst());
                dialogBuilder.setOkBold(true);
                dialogBuilder.setCancelable(false);
                // Only the Yes button starts a request. The dialog is dismissed first, then a new
                // task is run for this row's user id.
                dialogBuilder.setOkButton("Yes", (dialog) -> {
                    dialog.dismiss();
                    new DeleteUserTask(userPair.getSecond()).execute();
                });
                dialogBuilder.setNoButton("Cancel", TwoButtonDialog::dismiss);
                TwoButtonDialog dialog = dialogBuilder.build();
                dialog.show();
            }
        });
    }

    @Override
    public CorporateUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View userView = LayoutInflater.from(parent.getContext()).inflate(R.layout.corporate_user_list_item, parent, false);
        return new CorporateUserViewHolder(userView);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * The connection and reader are kept in fields so that the finally block can close them
     * whichever path doInBackground leaves by.
     */
    private class DeleteUserTask extends AsyncTask<Void, Void, String> {
        String result = null;
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String userId;

        public DeleteUserTask(String userId) {
            this.userId = userId;
        }

        //run on background thread
        @Override
        protected String doInBackground(Void... params) {
            try {
                // The socket factory of this SSL context is set on the connection before connect,
                // so the request's TLS goes through it.
                SslContextFactory factory = new SslContextFactory(context);
                SSLContext sslContext = factory.createSslContext();

                //Create a https connection to the web-service
                URL url = new URL("https://parcel-service.example/api/deleteCorporateUserDetails");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
                // Both times are in milliseconds: 15 seconds to wait for data and 5 seconds to
                // connect.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.connect();

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

                // The body is a single form-encoded pair; for example, an id of a b is sent as
                // userId=a+b.
                String data = URLEncoder.encode("userId", "UTF-8") + "=" +
                        URLEncoder.encode(userId, "UTF-8");

                writer.write(data);
                writer.flush();
                // Closing the writer completes the request body, and the response is read only
                // after that.
                writer.close();
                os.close();

                //Read the response from the web-service into a string variable
                InputStream stream = connection.getInputStream();

                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one string.
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();

                String inputStrReader = "";
                while ((inputStrReader = reader.readLine()) != null) {
                    builder.append(inputStrReader);
                }

                // An empty reply returns null at once; the finally block still disconnects and
                // closes the reader.
                if (builder.length() == 0) {
                    return null;
                }
                //get the response string
                result = builder.toString();

            } catch (UnsupportedEncodingException e) {
                // Any of these failures leaves result null, which onPostExecute treats the same as
                // no reply.
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on both the success and the failure paths.
                if (connection != null) {
                    connection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        //delivered on UI thread after doInBackground finishes
        @Override
        protected void onPostExecute(String result) {
            // The bar is hidden before the result is checked, so it clears even when the result is
            // null or does not parse.
            progressBar.setVisibility(View.GONE);

            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);

                    // optString returns an empty string when message is missing, so such a reply
                    // takes the error branch.
                    if (json.optString("message").equals("success")) {
                        Toast.makeText(context, "User has been deleted", Toast.LENGTH_LONG).show();
                        // On success this list is left as it is, and the app opens MainActivity
                        // from the adapter's context.
                        context.startActivity(new Intent(context, MainActivity.class));
                    } else {
                        Toast.makeText(context, "An error occurred. Please try again", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON shows no toast at all.
                    e.printStackTrace();
                }
            }
        }
    }
}
