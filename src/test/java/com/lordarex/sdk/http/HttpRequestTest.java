/*
 * Runs HttpRequest's builder against a JDK HttpServer on a loopback port. Each request is built
 * with create, url, headers and params, then sent with get, execute or post, with a Recorder as
 * its callback. The server's handler writes what it received into the seen map, and the Recorder
 * keeps the response or the error and whether it arrived on the main looper. The callbacks are
 * posted to the main looper, so Recorder.await idles that looper until one of them runs, and only
 * then are seen and the Recorder checked.
 */
package com.lordarex.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GET and POST over app.net.HttpClient against a loopback server; answers come on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;
    /**
     * The map is filled on the server's handler thread and read on the test thread, which is why
     * it is a concurrent map.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    /** Records what arrives and answers 200 with a JSON body, or 500 on /fail. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is then built from the port it got.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            // String.valueOf turns an absent query or header into the text "null", because the map
            // takes no null values.
            seen.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
            seen.put("auth", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            seen.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            seen.put("body", body.toString(StandardCharsets.UTF_8));
            // Only the /fail path answers 500, and it sends the same JSON body as a success.
            int code = exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200;
            byte[] answer = "{\"status\":200,\"msg\":\"好\"}".getBytes(StandardCharsets.UTF_8);
            // The length is counted in bytes: the one Chinese character takes three bytes in
            // UTF-8.
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Recorder implements HttpCallback {
        String body;
        Throwable error;
        boolean onMainThread;

        @Override
        public void onSuccess(String response) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            body = response;
        }

        @Override
        public void onFailure(Throwable e) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            error = e;
        }

        /**
         * Runs up to 500 rounds of 10 ms, about 5 seconds, and stops once a callback has run; on a
         * timeout it simply returns and the assertions fail.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 500 && body == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    /**
     * Takes arguments as key, value, key, value and keeps their order, so the encoded query and
     * body come out in a known order.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void getSendsParamsAsQueryAndHeaders() throws Exception {
        Recorder recorder = new Recorder();
        HttpRequest.create().url(base + "/q").headers(map("Authorization", "tok")).params(map("gameAppId", "7", "ruleType", "a b"))
                .get(recorder);
        recorder.await();

        assertEquals("{\"status\":200,\"msg\":\"好\"}", recorder.body);
        assertTrue(recorder.onMainThread);
        assertEquals("GET", seen.get("method"));
        // Form encoding turns the space into a plus sign.
        assertEquals("gameAppId=7&ruleType=a+b", seen.get("query"));
        assertEquals("tok", seen.get("auth"));
    }

    @Test
    public void postSendsAFormBodyAndAServerErrorReachesOnFailure() throws Exception {
        Recorder recorder = new Recorder();
        // Params are set before headers here and after them above, so the call order does not
        // matter; execute sends a POST.
        HttpRequest.create().url(base + "/p").params(map("userName", "玩家", "sign", "x&y")).headers(map("Authorization", "tok"))
                .execute(recorder);
        recorder.await();

        assertNotNull(recorder.body);
        assertEquals("POST", seen.get("method"));
        // Each value is percent-encoded as UTF-8, and an & inside a value becomes %26 so it cannot
        // split the pair.
        assertEquals("userName=%E7%8E%A9%E5%AE%B6&sign=x%26y", seen.get("body"));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", seen.get("type"));
        assertEquals("tok", seen.get("auth"));

        Recorder failing = new Recorder();
        HttpRequest.create().url(base + "/fail").params(map("a", "1")).post(failing);
        failing.await();

        // The 500 goes to onFailure even though the server sent a JSON body with it.
        assertNull(failing.body);
        assertNotNull(failing.error);
        assertTrue(failing.onMainThread);
    }
}
