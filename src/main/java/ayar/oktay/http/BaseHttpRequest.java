/*
 * Runs one background request per URL on Android's AsyncTask and reports the outcome to a listener
 * on the UI thread. preRequest fires before the work; afterwards a non-null result goes to
 * onSuccess, and a null result goes to onFailure with whatever exception the subclass stored in e.
 * Subclasses supply doInBackground.
 */
package ayar.oktay.http;

import android.os.AsyncTask;

import java.io.IOException;

public abstract class BaseHttpRequest<E> extends AsyncTask<String, Void, E> {
    private String url;
    private Listener<E> listener;
    // Set by subclasses when the request fails; passed to the listener when the result is null
    protected IOException e;

    public BaseHttpRequest(Listener<E> listener) {
        this.listener = listener;
    }

    public void setListener(Listener<E> listener) {
        this.listener = listener;
    }

    public void execute(String url) {
        // Stored before super.execute because onPreExecute runs during that call and reads url.
        this.url = url;
        super.execute(url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(listener != null) { listener.preRequest(url); }
    }

    @Override
    protected void onPostExecute(E result) {
        if(listener != null) {
            // Null is the only failure signal, so a subclass returning null without setting e
            // makes onFailure receive a null exception.
            if(result == null) {
                listener.onFailure(url, this.e);
            } else {
                listener.onSuccess(url, result);
            }
        }
    }

    public interface Listener<E> {
        void onSuccess(String url, E result);
        void onFailure(String url, IOException exception);
        void preRequest(String url);
    }
}
