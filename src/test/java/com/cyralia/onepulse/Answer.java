package com.cyralia.onepulse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Catches the one answer of a Volley request (listener and error listener) or an OkHttp call (its
 * body as a String). Reading it idles the main looper, where Volley delivers, until it has come.
 */
public class Answer<T> implements Response.Listener<T>, Response.ErrorListener, Callback {
    private volatile boolean done;
    private volatile Object value;

    private void set(Object v) {
        value = v;
        done = true;
    }

    @Override public void onResponse(T response) { set(response); }
    @Override public void onErrorResponse(VolleyError error) { set(error); }
    @Override public void onFailure(Call call, IOException e) { set(e); }
    @Override public void onResponse(Call call, okhttp3.Response response) throws IOException { set(response.body().string()); }

    private Object await() {
        long end = System.currentTimeMillis() + 10_000;
        while (!done) {
            assertTrue("no answer within 10 s", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return value;
    }

    /** The answer; an error fails the test. */
    @SuppressWarnings("unchecked")
    public T get() {
        Object v = await();
        if (v instanceof VolleyError && ((VolleyError) v).networkResponse != null)
            throw new AssertionError(((VolleyError) v).networkResponse.statusCode + " " + new String(((VolleyError) v).networkResponse.data));
        if (v instanceof Throwable) throw new AssertionError(v);
        return (T) v;
    }

    /** The HTTP status and body of the error the request ended with. */
    public String error() {
        Object v = await();
        if (!(v instanceof VolleyError) || ((VolleyError) v).networkResponse == null) throw new AssertionError("no HTTP error but " + v);
        return ((VolleyError) v).networkResponse.statusCode + " " + new String(((VolleyError) v).networkResponse.data);
    }
}
