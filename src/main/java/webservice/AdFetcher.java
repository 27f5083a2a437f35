/*
 * Set the fields before execute, since fetch reads them on the new thread, and the listener is
 * called on that thread too, not the UI thread. The body and its save time live in the AD_CACHE
 * preferences, and onFailure gets either the HTTP status or -1.
 */
package webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybevio.entertainment.story_voice_2.G;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the ad server off the UI thread and hands its answer to the listener. With the cache on, an
 * answer younger than the refresh seconds is given again without a request.
 */
public class AdFetcher {

    public interface AdResponseListener {
        void onSuccess(String response);

        void onFailure(int errorCode);
    }

    /** Request modes: the params in the query of a GET, or as the body of a POST. */
    public static final int GET = 1, POST = 2;

    private String url, params = "";
    private AdResponseListener listener;
    private boolean cacheEnabled;
    private int refreshSeconds, requestMode = GET;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setListener(AdResponseListener listener) {
        this.listener = listener;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setRefreshSeconds(int refreshSeconds) {
        this.refreshSeconds = refreshSeconds;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    /** Only mode 2 is served: the body is handed over as text. */
    public void setResultMode(int resultMode) {
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }).start();
    }

    private void fetch() {
        SharedPreferences cache = G.context.getSharedPreferences("AD_CACHE", Context.MODE_PRIVATE);
        String key = requestMode + " " + url + " " + params;
        // A refresh of zero never hits, as the elapsed time cannot be below zero; a missing time
        // reads as zero, so the entry counts as very old.
        if (cacheEnabled && cache.getString(key, null) != null
                && System.currentTimeMillis() - cache.getLong(key + " time", 0) < refreshSeconds * 1000L) {
            listener.onSuccess(cache.getString(key, null));
            return;
        }
        // Stays -1 when the exception comes before a response code is read.
        int status = -1;
        String body;
        try {
            // GET with params appends them with ? or, when the URL already has a query, with &,
            // e.g. a.php?k=v plus x=1 gives a.php?k=v&x=1; POST keeps the URL and writes the
            // params as a UTF-8 body.
            HttpURLConnection connection = (HttpURLConnection) new URL(requestMode == POST || params.isEmpty()
                    ? url : url + (url.contains("?") ? "&" : "?") + params).openConnection();
            if (requestMode == POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            status = connection.getResponseCode();
            // Any status outside 200 to 299, such as 500, goes to onFailure with that code and is
            // neither read nor cached.
            if (status / 100 != 2) {
                listener.onFailure(status);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            body = bytes.toString("UTF-8");
        } catch (Exception e) {
            listener.onFailure(status);
            return;
        }
        if (cacheEnabled) {
            cache.edit().putString(key, body).putLong(key + " time", System.currentTimeMillis()).apply();
        }
        listener.onSuccess(body);
    }
}
