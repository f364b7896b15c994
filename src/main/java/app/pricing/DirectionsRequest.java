/*
 * Fetches the body of one URL with an HTTP GET off the main thread and hands the text to a
 * listener. start passes the stored url to a new DownloadTask. Its background step calls download,
 * which opens the connection and has readStream gather the body. onPostExecute then runs on the
 * main thread with that string, or with null if the request failed. The url and listener are fixed
 * at construction and shared by every task that start launches.
 */
package app.pricing;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DirectionsRequest {
    private String url                      = null;
    private DirectionsListener callback     = null;

    public DirectionsRequest(final String url, DirectionsListener callback){
        this.url                    = url;
        this.callback               =  callback;
    }

    /**
     * Each call runs a new task; the result reaches the callback on the main thread, and callback
     * is invoked without a null check, only when a whole body was read.
     */
    public void start(){
        final DownloadTask task     =  new DownloadTask();
        task.execute(url);
    }

    private static String readStream(final InputStream stream){
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        final StringBuilder body = new StringBuilder();

        try {
            String line;

            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            while((line = reader.readLine()) != null){
                body.append(line);
            }
        } catch (IOException e) {
            // A body cut off part way is no answer
            e.printStackTrace();
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return body.toString();
    }

    /**
     * Only the first URL is used. An IOException from connecting or reading propagates to
     * doInBackground, and a response status of 400 or more makes getInputStream throw as well.
     */
    private static String download(final String... urls)  throws IOException {
        InputStream stream      = null;
        HttpURLConnection connection    =  null;
        String result           = null;

        try {
            connection  =  (HttpURLConnection) new URL(urls[0]).openConnection();
            // Timeouts are in milliseconds: 15 seconds to connect, then up to 10 seconds waiting
            // for data while reading.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();// Open communications link (network traffic occurs here).

            stream = connection.getInputStream();
            result = readStream(stream);
        } finally {
            if (stream != null) {
                stream.close();// Close stream.
            }
        }

        return result;
    }

    /**
     * The class is inner rather than static, so onPostExecute can reach the enclosing callback
     * field.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... url) {
            try {
                return download(url);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed request (null) is not handed on
            if (result != null) callback.onResult(result);
            // String.valueOf logs "null" for a failed request, so this log line appears in both
            // cases.
            Log.d("TestGFS", String.valueOf(result));
        }
    }

    public interface DirectionsListener {
        void onResult(final String json);
    }
}
