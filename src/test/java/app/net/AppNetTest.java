/*
 * Tests the app.net building blocks on the plain JVM. They cover a one-worker ThreadPool's
 * ordering and how it reacts to a throwing task, ThrottleManager's delayed dispatch and its stop,
 * AsyncTask.await called right after start, and HttpClient's GET and POST against a local
 * HttpServer. They also cover how WorkerPool handles a task or a stop that arrives between a
 * worker's pending check and its wait; HookedSource injects that race at a fixed point.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;

/** What the one-key library rests on in app.net: its pool, its scheduler and its HTTP client. */
public class AppNetTest {

    @Test
    public void singleWorkerPoolRunsQueuedWorkInOrderAndAThrowingTaskEndsTheWorker() throws Exception {
        // The size is set before the pool is fetched and started. With one worker, tasks can only
        // run one after another, and the order check below relies on that.
        ThreadPool.setDefaultSize(1); // as SdkCore uses it
        ThreadPool pool = ThreadPool.getInstance();
        // Before start, execute is expected to refuse work with -1; after start it returns 0.
        assertEquals(-1, pool.execute(() -> { }));
        pool.start();
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(5);
        for (int i = 1; i <= 5; i++) {
            final int n = i;
            assertEquals(0, pool.execute(() -> {
                order.add(n);
                done.countDown();
            }));
        }
        // The wait is bounded, so a hung pool becomes a failed assertion instead of a stuck test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(1, 2, 3, 4, 5), order);

        // runNext says an exception ends the worker: the pool still reports running, and later
        // work stays queued.
        CountDownLatch thrown = new CountDownLatch(1);
        pool.execute(() -> {
            thrown.countDown();
            throw new IllegalStateException("task failed");
        });
        assertTrue(thrown.await(5, TimeUnit.SECONDS));
        // The pause gives the throwing task time to unwind its worker before more work is
        // submitted.
        Thread.sleep(100);
        pool.execute(() -> order.add(6));
        // After this pause task 6 should still be queued: the pool reports running, one task is
        // pending, and order holds only the first five numbers.
        Thread.sleep(200);
        assertTrue(pool.isRunning());
        assertEquals(1, pool.pendingCount());
        assertEquals(5, order.size());
    }

    @Test
    public void throttleManagerDispatchesWhenDueAndStopsAfterShutdown() throws Exception {
        ThrottleManager manager = new ThrottleManager();
        AtomicInteger runs = new AtomicInteger();
        AtomicLong firstRun = new AtomicLong();
        CountDownLatch twice = new CountDownLatch(2);
        Object payload = new Object();
        long registered = System.currentTimeMillis();
        // The entry is registered before start with key "job" and a 100 ms interval. The callback
        // checks that the key and the very same payload object come back.
        manager.register(new ThrottleEntry((key, data, time) -> {
            assertEquals("job", key);
            assertTrue(data == payload);
            // compareAndSet from 0 keeps only the time of the first dispatch.
            firstRun.compareAndSet(0, time);
            runs.incrementAndGet();
            twice.countDown();
        }, "job", payload, 100));
        manager.start();
        assertTrue(twice.await(5, TimeUnit.SECONDS));
        // The first run may come no sooner than the entry's 100 ms interval after registration.
        assertTrue(firstRun.get() - registered >= 100);

        manager.stop();
        assertFalse(manager.isRunning());
        // Runs are counted at stop and again after 300 ms, three intervals, to show that no
        // dispatch follows stop.
        int afterStop = runs.get();
        Thread.sleep(300);
        assertEquals(afterStop, runs.get());
    }

    @Test
    public void awaitRightAfterStartWaitsForTheTask() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        AtomicInteger runs = new AtomicInteger();
        // notifyStart is overridden to stall the task's new thread, so await is reached before the
        // task marks itself started. await must still wait for run instead of returning at once.
        AsyncTask task = new AsyncTask() {
            @Override
            protected void notifyStart() {
                try {
                    go.await(); // holds the new thread back before it marks the task started
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                super.notifyStart();
            }

            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        task.start();
        new Thread(() -> {
            // The gate opens only after 100 ms, which gives the main thread time to enter await
            // first.
            Log2.sleep(100);
            go.countDown();
        }).start();
        task.await();
        assertEquals(1, runs.get());
    }

    @Test
    public void workerPoolRunsATaskSubmittedBetweenTheWorkersCheckAndItsWait() throws Exception {
        // The hook queues a task and wakes one worker while that worker sits between finding
        // nothing pending and starting its wait. The test passes only if that wake is not lost and
        // runNext gets called.
        HookedSource source = new HookedSource() {
            @Override
            void hook() {
                pending = true; // as execute does: queue the task, then wakeOne
                pool.wakeOne();
            }
        };
        source.pool.start();
        assertTrue(source.ran.await(2, TimeUnit.SECONDS));
        source.pool.shutdown();
    }

    @Test
    public void workerPoolWorkerExitsWhenStopCameBetweenItsCheckAndItsWait() throws Exception {
        // The worker thread is captured inside the hook, which runs on that thread, so the test
        // can join it afterwards.
        Thread[] worker = new Thread[1];
        CountDownLatch stopped = new CountDownLatch(1);
        HookedSource source = new HookedSource() {
            @Override
            void hook() {
                pool.stop(); // every signal is sent before the worker reaches its wait
                worker[0] = Thread.currentThread();
                stopped.countDown();
            }
        };
        source.pool.start();
        assertTrue(stopped.await(2, TimeUnit.SECONDS));
        worker[0].join(2000); // what shutdown joins
        // A worker that missed the stop signal would block in its wait and still be alive after
        // the two-second join.
        assertFalse(worker[0].isAlive());
    }

    /** One worker over a source whose first check, after finding nothing, runs hook before it returns. */
    private abstract static class HookedSource implements TaskSource {
        /**
         * The pool is built from this during construction. Nothing runs until the test calls
         * start, and by then the latch below is set.
         */
        final WorkerPool pool = new WorkerPool(this, null, 1);
        final CountDownLatch ran = new CountDownLatch(1);
        volatile boolean pending;
        private boolean hooked;

        abstract void hook();

        @Override
        public boolean hasPendingTask(Object data) {
            // pending is read before the hook runs. The first check therefore reports nothing even
            // when the hook queues a task, which places that task in the window between check and
            // wait.
            boolean ret = pending;
            // The hook fires only on the first check.
            if (!hooked) {
                hooked = true;
                hook();
            }
            return ret;
        }

        @Override
        public void runNext(Object data) {
            // Clearing pending lets the worker's next check find nothing, so it goes back to
            // waiting.
            pending = false;
            ran.countDown();
        }
    }

    @Test
    public void httpClientGetAndPostReturnBodyAndHeaders() throws Exception {
        // Port 0 lets the system pick a free loopback port; the port is read back below to build
        // the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] in = readAll(exchange.getRequestBody());
            // The answer is the method name, a colon and the request body. "GET:" therefore shows
            // an empty GET body, and a POST body must come back whole.
            byte[] out = (exchange.getRequestMethod() + ":" + new String(in, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            // The X-Req request header is sent back as the Echo response header, so the test can
            // check that headers go out and come back.
            exchange.getResponseHeaders().add("Echo", exchange.getRequestHeaders().getFirst("X-Req"));
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, String> headers = new HashMap<>();
            headers.put("X-Req", "abc");
            Map<String, String> resp = new HashMap<>();

            byte[] got = HttpClient.get(base + "/echo", 5000, headers, resp);
            assertArrayEquals("GET:".getBytes(StandardCharsets.UTF_8), got);
            assertEquals("abc", resp.get("Echo"));
            // The client is expected to put the status code into the response-header map under
            // EtHttpResponseCode.
            assertEquals("200", resp.get("EtHttpResponseCode"));

            byte[] posted = HttpClient.post(base + "/echo", "{\"a\":1}".getBytes(StandardCharsets.UTF_8), 5000, headers, resp);
            assertEquals("POST:{\"a\":1}", new String(posted, StandardCharsets.UTF_8));
            assertEquals("200", resp.get("EtHttpResponseCode"));

            // A 404 is expected to give null instead of a body, with null header maps accepted.
            assertNull(HttpClient.get(base + "/missing", 5000, null, null));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
