/*
 * Starts an HTTP server on a free loopback port, records the path of every request and answers it
 * with the file at that path under stubs/images, or 404. The constructor also sets
 * AppData.imageBaseUrl to the server's address so the app's image loads reach it. waitFor lets
 * tests wait for those loads, and close stops the server.
 */
package com.jallezo.livewallpaper.dandelion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Serves stubs/images, the image server's stand-in, on a free loopback port and points AppData at it. */
final class ImageServer implements AutoCloseable {
    /**
     * A copy-on-write list because server threads add to it while the test thread reads it.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    ImageServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The path is resolved against the working directory, so "/thumbnail/101.jpg" reads
            // stubs/images/thumbnail/101.jpg.
            File file = new File("stubs/images" + exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        AppData.imageBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of idle plus a 10 ms sleep give the ten seconds; idling lets main-thread
        // callbacks from background loads run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
