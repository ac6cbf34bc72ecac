/*
 * Collects form fields in a StringBuilder through addParam and sends them in one POST with send,
 * which opens a fresh HttpURLConnection to the stored URL on each call.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A form POST to one address.
 */
public final class WebRequest {

    private final URL url;
    /**
     * Pairs are joined as name=value with '&' between them, each side URL-encoded as UTF-8;
     * addParam("a", "x y") then addParam("b", "1") gives "a=x+y&b=1".
     */
    private final StringBuilder form = new StringBuilder();

    public WebRequest(URL url) {
        this.url = url;
    }

    public final void addParam(String name, String value) {
        if(form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /** POSTs the params form-encoded; returns the reply text, or null on any failure (an error status too). */
    public final String send() {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Enabling output before getOutputStream is what makes HttpURLConnection send a POST
            // with a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            // For an error status getInputStream throws an IOException, so the catch below returns
            // null for those replies as well.
            InputStream in = connection.getInputStream();
            try {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
