/*
 * Robolectric tests that run XyHttpUtils' get, post and downFile against a JDK HttpServer on
 * loopback, and check the order of events that the server and listeners add to one shared list.
 * setUp starts a fresh server before each test and tearDown stops it. waitFor polls the list while
 * idling the main looper, so callbacks posted there run before the assertions.
 */
package com.syvivel.xyhttp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyFileListener;
import com.syvivel.xyhttp.impl.OnXyTListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class XyHttpUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * 100 KiB filled in setUp with the repeating byte pattern i mod 256, so a shifted or truncated
     * download fails assertArrayEquals.
     */
    private final byte[] fileBytes = new byte[100 * 1024];
    /**
     * Server handler threads, the main looper and the test thread all touch this list, so it needs
     * a thread-safe list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < fileBytes.length; i++) fileBytes[i] = (byte) i;
        // Port 0 lets the OS choose a free port; base then reads back the port that was actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with the request it got: a GET succeeds, a POST gets an error envelope.
        server.createContext("/api", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // For a POST the raw query is null and prints as "null"; for a GET the body is empty,
            // which leaves a trailing space.
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body;
            events.add("server: " + request);
            // A GET echoes the request line inside data, so the test can check what the listener
            // receives; any other method gets code 1 with an error message.
            String json = "GET".equals(exchange.getRequestMethod())
                    ? "{\"code\":0,\"data\":\"" + request + "\"}" : "{\"code\":1,\"error\":\"验证码错误\"}";
            send(exchange, json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/file", exchange -> send(exchange, fileBytes));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] bytes) throws java.io.IOException {
        // The declared length matches the bytes written, so a downloader can report exact totals.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop gives up after at most 500 rounds of 10 ms, about five seconds, and the
        // assertion then reports the timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Robolectric holds posted main-looper work until the looper is idled, so listener
            // callbacks only run here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private OnXyTListener<String> listener() {
        return new OnXyTListener<String>(String.class) {
            @Override
            protected void onSuccess(String obj) {
                events.add("success: " + obj);
            }

            @Override
            protected void onError(String message, Exception e) {
                events.add("error: " + message);
            }
        };
    }

    @Test
    public void getSendsParamsInQueryAndHandsOnTheData() throws Exception {
        XyHttpUtils.get(base + "/api?v=2").params(new HttpParams().put("phone", "123").put("name", "a b&c=d")).execute(listener());
        waitFor(() -> events.size() == 2);
        // The existing v=2 comes first, then 1=1, then the params in insertion order,
        // percent-encoded: space as %20, & as %26 and = as %3D.
        String query = "v=2&1=1&phone=123&name=a%20b%26c%3Dd";
        assertEquals("[server: GET " + query + " , success: GET " + query + " ]", events.toString());
    }

    @Test
    public void postSendsFormAndReportsTheServersError() throws Exception {
        XyHttpUtils.post(base + "/api").params(new HttpParams().put("phone", "123").put("code", "9")).execute(listener());
        waitFor(() -> events.size() == 2);
        // The POST's params arrive as a form body rather than a query, and the listener gets the
        // server's error text.
        assertEquals("[server: POST null phone=123&code=9, error: 验证码错误]", events.toString());
    }

    private OnXyFileListener fileListener() {
        return new OnXyFileListener() {
            @Override
            protected void onProgress(long progress, long total, long fileIndex) {
                events.add("progress " + progress + "/" + total);
            }

            @Override
            protected void onSuccess(File file) {
                events.add("success " + file.getName());
            }

            @Override
            protected void onError(String error, Exception e) {
                events.add("error");
            }
        };
    }

    @Test
    public void downFileWritesTheBodyAndReportsProgress() throws Exception {
        File out = new File(folder.getRoot(), "a.apk");
        XyHttpUtils.downFile(base + "/file", out.getPath(), fileListener());
        waitFor(() -> events.contains("success a.apk"));
        assertArrayEquals(fileBytes, Files.readAllBytes(out.toPath()));
        // Success is the last event, so the one before it must be the final progress, with both
        // numbers equal to the full length.
        assertEquals("progress " + fileBytes.length + "/" + fileBytes.length, events.get(events.size() - 2));
    }

    @Test
    public void downFileReportsAFailedConnectionAnErrorStatusAndACutBody() throws Exception {
        int closedPort;
        // Binding and then closing a socket yields a port that nothing listens on, so the
        // connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        XyHttpUtils.downFile("http://127.0.0.1:" + closedPort + "/file", new File(folder.getRoot(), "b.apk").getPath(), fileListener());
        waitFor(() -> events.contains("error"));
        assertEquals("[error]", events.toString());

        // The headers promise the full length, but only 1000 bytes are written before the exchange
        // closes, which cuts the body short.
        server.createContext("/cut", exchange -> {
            exchange.sendResponseHeaders(200, fileBytes.length);
            exchange.getResponseBody().write(fileBytes, 0, 1000);
            exchange.close();
        });
        // No context matches /none, so the JDK server answers 404.
        XyHttpUtils.downFile(base + "/none", new File(folder.getRoot(), "c.apk").getPath(), fileListener());
        XyHttpUtils.downFile(base + "/cut", new File(folder.getRoot(), "d.apk").getPath(), fileListener());
        // The three errors come from the refused connection, the 404 and the cut body; none of the
        // three may report success.
        waitFor(() -> Collections.frequency(events, "error") == 3);
        assertFalse(events.toString(), events.toString().contains("success"));
    }
}
