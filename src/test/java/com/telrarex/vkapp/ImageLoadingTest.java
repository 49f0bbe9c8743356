/*
 * Checks under Robolectric that Glide takes up the app's own setup. The request manager, its
 * builders and its default options must be the app's classes, and both caches must have the size
 * the app's module sets. A download request must return the fetched file from the app's cache
 * directory. Glide is one instance per process, so it is torn down around every test.
 */
package com.telrarex.vkapp;

import static org.junit.Assert.*;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.sun.net.httpserver.HttpServer;
import com.telrarex.vkapp.util.BitmapRequestOptions;
import com.telrarex.vkapp.util.ImageRequestBuilder;
import com.telrarex.vkapp.util.ImageRequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// Job 20: Glide runs with the app's module (30 MB caches) and hands out the app's request classes.
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Running both before and after each test means no Glide instance built for another test's
     * application leaks into this one or out of it.
     */
    @Before
    @After
    public void resetGlide() {
        Glide.tearDown();
    }

    @Test
    public void glideUsesTheAppsModuleAndRequestClasses() {
        RequestManager manager = Glide.with(app);
        assertTrue(manager instanceof ImageRequestManager);
        assertTrue(manager.asBitmap() instanceof ImageRequestBuilder);
        assertTrue(manager.load("https://x/a.jpg") instanceof ImageRequestBuilder);
        // The manager's default options, read through reflection, must be the app's bitmap
        // options, so every request started from it inherits them.
        assertTrue(ReflectionHelpers.getField(manager, "requestOptions") instanceof BitmapRequestOptions);

        Glide glide = Glide.get(app);
        // 30L << 20 is 30 × 1,048,576 = 31,457,280 bytes, the size both caches must report.
        assertEquals(30L << 20, ((MemoryCache) ReflectionHelpers.getField(glide, "memoryCache")).getMaxSize());
        Object engine = ReflectionHelpers.getField(glide, "engine");
        // The disk cache's size is not exposed, so it is read from the engine, through its disk
        // cache provider, down to the factory.
        Object diskCache = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "diskCacheProvider"), "factory");
        assertEquals(30L << 20, (long) ReflectionHelpers.getField(diskCache, "diskCacheSize"));
    }

    // As GifSaveTask and ImageShareTask use it: download(url) at the original size gives the cached file.
    @Test
    public void downloadGivesTheImageFileFromTheCache() throws Exception {
        byte[] bytes = "GIF89a image bytes".getBytes();
        // Port 0 lets the system choose a free loopback port, and every path gets the same 200
        // answer, so "/doc/a.gif" only shapes the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc/a.gif";
        try {
            // Glide's blocking get may not run on the main thread, hence the extra thread.
            // Integer.MIN_VALUE for both sides is Glide's original-size marker.
            File file = Executors.newSingleThreadExecutor().submit(() -> Glide.with(app).download(url)
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get(20, TimeUnit.SECONDS)).get();
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
            assertTrue(file.getPath(), file.getPath().startsWith(app.getCacheDir().getPath()));
        } finally {
            server.stop(0);
        }
    }
}
