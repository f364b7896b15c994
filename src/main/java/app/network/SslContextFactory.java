package app.network;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the TLS context for the app's HTTPS tasks. It trusts the certificates of the platform's
 * trust store, which the device's settings decide. post sends a form the way the tasks do.
 */
public class SslContextFactory {

    public SslContextFactory(Context context) {
    }

    public SSLContext createSslContext() throws IOException {
        try {
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers.getTrustManagers(), null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not set up TLS", e);
        }
    }

    /**
     * Posts the name and value pairs form-encoded and returns the response body, or null when
     * the request fails or the body is empty.
     */
    public String post(String url, String... nameValuePairs) {
        HttpsURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(nameValuePairs[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(nameValuePairs[i + 1], "UTF-8"));
            }
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setSSLSocketFactory(createSslContext().getSocketFactory());
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) body.append(line);
            }
            return body.length() == 0 ? null : body.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
