/*
 * Checks that the example activity sends its volley request during creation and that the request's
 * error listener runs. The http.proxyHost and http.proxyPort system properties send outgoing HTTP
 * to a loopback ServerSocket. A daemon thread on that socket records each request line and answers
 * every connection with 502. Reflection reaches the activity's queue and the request in it, then
 * wraps that request's error listener so the test sees the error before passing it on. The finally
 * block stops the queue, closes the socket and puts both properties back as they were.
 */
package com.rendania.content;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendania.TestSupport;
import com.telvelix.DuplicateHeadersFixExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The volley example sends its request and its error listener runs: its host is out of reach, so
 * the request goes to a local proxy that answers as a proxy does then (nothing leaves this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class HeadersExampleTest {

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField does not search superclasses, so type must be the class that declares
        // the field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void requestIsSentAndItsErrorListenerRuns() throws Exception {
        String[] keys = {"http.proxyHost", "http.proxyPort"};
        String[] saved = {System.getProperty(keys[0]), System.getProperty(keys[1])};
        // Port 0 lets the system pick a free port, the backlog is 5, and binding to loopback keeps
        // connections on this machine.
        final ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The list is synchronized because the answering thread appends to it while the test
        // thread reads it.
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        Thread answering = new Thread(() -> {
            try {
                // The loop ends only when accept or a write throws, which happens once the finally
                // block closes the server socket.
                while (true) {
                    try (Socket connection = proxy.accept()) {
                        // Only the first line is kept; for a request sent through a proxy, that
                        // line holds the method and the absolute URL.
                        asked.add(new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).readLine());
                        // A Content-Length of 11 matches the body "Bad Gateway". Connection: close
                        // tells the client not to reuse the socket, which try-with-resources
                        // closes after the write.
                        connection.getOutputStream().write(
                                "HTTP/1.1 502 Bad Gateway\r\nContent-Length: 11\r\nConnection: close\r\n\r\nBad Gateway".getBytes("UTF-8"));
                    }
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        // Making the thread a daemon keeps an accept that is still blocked from holding the JVM
        // open.
        answering.setDaemon(true);
        answering.start();
        // The properties are set before the activity is created because the request already sits
        // in the queue right after create().
        System.setProperty(keys[0], "127.0.0.1");
        System.setProperty(keys[1], String.valueOf(proxy.getLocalPort()));
        // queue starts as null so the finally block can tell whether the activity got far enough
        // to have a queue to stop.
        RequestQueue queue = null;
        try {
            // created only: the main thread runs nothing more (no answer is delivered) until the test waits below
            DuplicateHeadersFixExample example = Robolectric.buildActivity(DuplicateHeadersFixExample.class).create().get();
            queue = (RequestQueue) field(DuplicateHeadersFixExample.class, example, "requestQueue");
            // iterator().next() takes one queued request and requires at least one to be present.
            Request<?> request = ((Set<Request<?>>) field(RequestQueue.class, queue, "mCurrentRequests")).iterator().next();
            final Response.ErrorListener listener = request.getErrorListener();
            final List<VolleyError> errors = new ArrayList<VolleyError>();
            Field errorListener = Request.class.getDeclaredField("mErrorListener");
            errorListener.setAccessible(true);
            // The replacement records the error and then calls the original listener, so the
            // example's own handling still runs.
            errorListener.set(request, (Response.ErrorListener) error -> {
                errors.add(error);
                listener.onErrorResponse(error);
            });

            TestSupport.waitUntil("the error listener", () -> !errors.isEmpty());
            // Passing asked.toString() as the message shows every recorded request line if the
            // check fails. The line must be an absolute-form GET to the example's host, which
            // shows the request went through the proxy.
            assertTrue(asked.toString(), asked.get(0).startsWith("GET http://www.facebook.com"));
            // networkResponse carries the status that the proxy thread wrote.
            assertEquals(502, errors.get(0).networkResponse.statusCode);
        } finally {
            if (queue != null) {
                queue.stop();
            }
            proxy.close();
            // A saved value of null means the property was unset before the test, so it is
            // cleared; System.setProperty rejects a null value.
            for (int i = 0; i < keys.length; i++) {
                if (saved[i] == null) {
                    System.clearProperty(keys[i]);
                } else {
                    System.setProperty(keys[i], saved[i]);
                }
            }
        }
    }
}
