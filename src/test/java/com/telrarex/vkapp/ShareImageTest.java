/*
 * Shares and saves post images from a feed row's menu, where action 0 shares and action 1 saves.
 * Helpers build posts whose images come from a loopback HTTP server, store them so a new feed
 * shows them, find a post's row, and read what was started or loaded. The tests check the chooser
 * wrapping ACTION_SEND with text and a FileProvider stream. They check that storage permission is
 * asked before saving and that the saved file is named after the post id with the image's
 * extension. They also check that image URLs go through proxies when the network country is
 * Ukraine.
 */
package com.telrarex.vkapp;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.sun.net.httpserver.HttpServer;
import com.telrarex.server.ApiServer;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {
    /**
     * Static and created on first use, so all posts built in this JVM point at one port.
     */
    private static HttpServer images;

    static File saved(String name) {
        return new File(Environment.getExternalStoragePublicDirectory("Pictures/VkApp"), name);
    }

    /** A post whose images (a 1-pixel GIF each) are served on loopback. */
    static Post post(long id, String text, String... names) throws Exception {
        if (images == null) {
            images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            images.createContext("/", x -> {
                byte[] body = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
                x.close();
            });
            images.start();
        }
        Post post = new Post(id, text, 0, 0, id);
        for (String name : names) {
            // Each image's index is the list size before it is added, so images are numbered 0, 1,
            // 2… in the order of names.
            post.getImages().add(new PostImg("http://127.0.0.1:" + images.getAddress().getPort() + "/" + name,
                    "", post.getImages().size()));
        }
        return post;
    }

    /** The feed of these posts (FileProvider's static cache would hold an earlier test's cache dir). */
    static PostActivity feed(Post... posts) {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Saved before the activity is built, so the feed reads these posts from the cache during
        // setup.
        new CacheManager(RuntimeEnvironment.getApplication()).getPostDao().saveAll(List.of(posts));
        return Robolectric.buildActivity(PostActivity.class).setup().get();
    }

    /** The feed's row of that post, or null. */
    static View row(PostActivity feed, long id) {
        ListView list = feed.findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only ListPost items carry a post id, and a new view is built for the matching
            // position each time.
            if (item instanceof ListPost && ((ListPost) item).getPostId() == id) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static void menu(PostActivity feed, long id, int action) {
        row(feed, id).findViewById(R.id.post_btn_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    /** The ACTION_SEND in the chooser the activity starts next. */
    static Intent shared(Activity activity) {
        // Sharing an image first fetches it, so the chooser can start later than the click.
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static String stream(Intent send) {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be served through the app's FileProvider, and only its path is returned
        // for the extension checks.
        assertEquals("com.telrarex.vkapp.fileprovider", uri.getAuthority());
        return uri.getPath();
    }

    @Test
    public void textSharedImageSharedAndSavedAfterPermission() throws Exception {
        ApiServer server = Host.startServer();
        PostActivity feed = feed(post(1001, "Hello <b>world</b>"), post(1002, "Sunny", "sun.png"));
        menu(feed, 1001, 0);
        // The shared text is the post's text without its markup: "Hello <b>world</b>" becomes
        // "Hello world".
        assertEquals("Hello world", shared(feed).getStringExtra(Intent.EXTRA_TEXT));

        menu(feed, 1002, 0);
        Intent send = shared(feed);
        assertEquals("Sunny", send.getStringExtra(Intent.EXTRA_TEXT));
        // The image's URL ends in .png, yet the shared stream must end in .jpg.
        assertTrue(stream(send).endsWith(".jpg"));

        menu(feed, 1002, 1);
        assertEquals("Allow access to storage to save images", ShadowToast.getTextOfLatestToast());
        // Without the permission, saving only shows the toast and asks for WRITE_EXTERNAL_STORAGE.
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE},
                shadowOf(feed).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Once granted, the same action saves the file as vkapp-<post id>.jpg.
        menu(feed, 1002, 1);
        Host.await(() -> ShadowToast.showedToast("Image saved"));
        assertTrue(saved("vkapp-1002.jpg").length() > 0);
        server.stop();
    }

    // In Ukraine images load through proxies: documents through the server's get_img.php (their url encoded, with
    // its own query), others through weserv.
    @Test
    public void ukrainianNetworkLoadsImagesThroughProxies() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkCountryIso("ua");
        ApiServer server = Host.startServer();
        Post image = post(1005, "Sunny", "sun.png");
        Post gif = post(1006, "Cat", "doc/cat.gif?hash=ab&dl=1");
        PostActivity feed = feed(image, gif);
        assertEquals("https://images.weserv.nl/?url=" + image.getImages().get(0).getUrl().substring(7),
                loaded(row(feed, 1005).findViewById(R.id.post_image)));
        // Uri.encode leaves ":" and "/" alone but encodes "?", "=" and "&". The document's query
        // "hash=ab&dl=1" therefore stays inside the url parameter instead of becoming
        // get_img.php's own.
        assertEquals(server.getBaseUrl() + "get_img.php?url=" + Uri.encode(gif.getImages().get(0).getUrl(), ":/"),
                loaded(row(feed, 1006).findViewById(R.id.post_image)));
        server.stop();
    }

    /** What Glide loads into the image view. */
    static Object loaded(ImageView image) throws Exception {
        // A new target over the same view returns the request Glide stored on it, and its private
        // "model" field is what was passed to load.
        Object request = new DrawableImageViewTarget(image).getRequest();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void gifDocumentSharedAndSavedAsGif() throws Exception {
        ApiServer server = Host.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PostActivity feed = feed(post(1003, "Cat", "doc/cat.gif"));
        menu(feed, 1003, 0);
        // A "doc/cat.gif" image is shared and saved with .gif, not with the .jpg used for other
        // images.
        assertTrue(stream(shared(feed)).endsWith(".gif"));
        menu(feed, 1003, 1);
        Host.await(() -> ShadowToast.showedToast("Image saved"));
        assertTrue(saved("vkapp-1003.gif").length() > 0);
        server.stop();
    }
}
