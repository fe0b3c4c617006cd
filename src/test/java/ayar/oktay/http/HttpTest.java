/*
 * Checks Http.get and Http.post against a local MockWebServer under Robolectric. Each test queues
 * a response with serve, sends a request, then calls awaitResult, which drains the main looper
 * until the listener has logged a pre event and an outcome event into the shared events list.
 * Assertions then compare that list and the request the server recorded.
 */
package ayar.oktay.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new ArrayList<>();
    private IOException failure;
    /**
     * Logs each callback as one string tagged with its URL, so a test can assert the whole
     * sequence at once; onFailure also keeps the exception.
     */
    private final BaseHttpRequest.Listener<String> listener = new BaseHttpRequest.Listener<String>() {
        public void preRequest(String url) { events.add("pre " + url); }
        public void onSuccess(String url, String result) { events.add("ok " + url + " " + result); }
        public void onFailure(String url, IOException exception) {
            failure = exception;
            events.add("fail " + url);
        }
    };

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /** Waits, at most five seconds, for the result that onPostExecute posts to the main looper. */
    private void awaitResult() throws InterruptedException {
        // Two events means the pre call and its outcome; after 500 tries of about 10 ms the loop
        // gives up and the assertions see the shorter list.
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            // Runs tasks posted to the main looper, which is how the listener calls arrive in this
            // test runner.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private String serve(String body) {
        server.enqueue(new MockResponse().setBody(body));
        return server.url("/path").toString();
    }

    @Test
    public void getReportsTheBody() throws Exception {
        String url = serve("hello");
        Http.get(url, listener);
        awaitResult();
        assertEquals(Arrays.asList("pre " + url, "ok " + url + " hello"), events);
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void postSendsTheItemsAsAForm() throws Exception {
        String url = serve("done");
        Http.post(url, listener, new PostItem("name", "a b"), new PostItem("q", "x&y"));
        awaitResult();
        assertEquals(Arrays.asList("pre " + url, "ok " + url + " done"), events);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // Items become name=value pairs joined by &, with values percent-encoded: the space in a b
        // becomes %20 and the & in x&y becomes %26.
        assertEquals("name=a%20b&q=x%26y", request.getBody().readUtf8());
    }

    @Test
    public void postWithoutItemsSendsAGet() throws Exception {
        String url = serve("plain");
        Http.post(url, listener);
        awaitResult();
        // With no items the request goes out as a GET, yet the listener still gets the body.
        assertEquals("GET", server.takeRequest().getMethod());
        assertEquals("ok " + url + " plain", events.get(1));
    }

    @Test
    public void failedRequestIsReported() throws Exception {
        // Starting then stopping the server yields a URL whose port no longer accepts connections.
        server.start();
        String url = server.url("/").toString();
        server.shutdown();
        Http.get(url, listener);
        awaitResult();
        assertEquals(Arrays.asList("pre " + url, "fail " + url), events);
        assertNotNull(failure);
        // Cleared so that index 1 holds the outcome of the second request.
        events.clear();
        Http.get("no-scheme", listener);
        awaitResult();
        assertEquals("fail no-scheme", events.get(1));
    }
}
