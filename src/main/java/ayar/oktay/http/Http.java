/*
 * Sends one HTTP request per instance through OkHttp and hands the response body, as a String, to
 * BaseHttpRequest's listener callbacks. get and post each build a fresh instance and execute it.
 * doInBackground sends a form POST when post items were given and a GET otherwise, and turns any
 * failure into a null result plus a stored IOException.
 */
package ayar.oktay.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class Http extends BaseHttpRequest<String> {

    private final static String LOG_TAG = Http.class.getName();
    private PostItem postItems[] = null;

    public static void get(String url, Listener<String> listener) {
        new Http(listener).execute(url);
    }

    public static void post(String url, Listener<String> listener, PostItem... postItems) {
        new Http(listener, postItems).execute(url);
    }

    public Http(Listener<String> listener) {
        super(listener);
    }

    public Http(Listener<String> listener, PostItem... postItems) {
        super(listener);
        this.postItems = postItems;
    }

    @Override
    protected String doInBackground(String... params) {

        String url = params[0];

        OkHttpClient client =  new OkHttpClient.Builder().build();
        Request request;

        try {
            // Send a form POST when there are parameters, otherwise a plain GET
            FormBody.Builder builder = new FormBody.Builder();
            // Calling post(url, listener) with no items leaves an empty array, so a GET is sent.
            if (postItems != null && postItems.length > 0) {
                for(PostItem postItem : postItems) {
                    builder.add(postItem.parameter, postItem.value);
                }
                request = new Request.Builder().url(url).post(builder.build()).build();
            } else {
                request = new Request.Builder().url(url).build();
            }
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Http request failed", e);
            this.e = e;
            return null;
        } catch (IllegalArgumentException e) {
            this.e = new IOException(e);
            return null;
        }
    }
}
