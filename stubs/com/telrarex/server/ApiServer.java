// Stand-in for the app's posts server (the *.php API that com.telrarex.api.ApiUrls names), for runs and tests on this machine.
package com.telrarex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telrarex.vkapp.util.ProfileStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small in-memory replacement of the app's server. Every good answer starts with "!@%";
 * a refused call, an unknown call or a missing parameter gets "error" (HTTP 200), which the
 * app reads as "server unavailable". Times are in seconds. It listens on 127.0.0.1 only.
 */
public final class ApiServer {

    private static final String OK = "!@%";
    private static final String ERROR = "error";
    private static final long BAN_SECONDS = 24L * 60 * 60;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // State, guarded by "this".
    private final Map<Long, SeedPost> posts = new TreeMap<>();            // the posts it holds, by id
    private final Map<Long, Integer> postLikes = new HashMap<>();         // like count by post id (any post the app likes)
    private final Map<Long, List<StoredComment>> commentsByPost = new HashMap<>();
    private final Map<Long, StoredComment> commentsById = new HashMap<>();
    private final Map<String, StoredProfile> profilesByEmail = new HashMap<>();
    private final List<Map<String, Object>> complaints = new ArrayList<>();
    private final Map<Long, Long> bannedTill = new HashMap<>();           // user id -> end of ban, seconds
    private final Map<String, Map<String, StoredOrder>> ordersByEmail = new HashMap<>();
    private long commentIdCounter = 0;
    private long userIdCounter = 0;

    private ApiServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server on 127.0.0.1 on a free port, seeded with the posts of posts.json. */
    public static ApiServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        ApiServer api = new ApiServer(http, executor);
        api.seed();
        http.createContext("/", api::handle);
        http.setExecutor(executor);
        http.start();
        return api;
    }

    /** "http://127.0.0.1:PORT/": the app's calls are this plus "get_posts.php" and so on. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- seed data ----

    private void seed() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("posts.json")) {
            if (in == null) {
                throw new IOException("posts.json not found beside " + ApiServer.class.getName());
            }
            SeedFile file = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), SeedFile.class);
            for (SeedPost post : file.posts) {
                posts.put(post.id, post);
                postLikes.put(post.id, post.like);
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String call = path.substring(path.lastIndexOf('/') + 1);
            if ("get_img.php".equals(call)) {
                handleImage(exchange);
                return;
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String answer;
            int status = 200;
            try {
                answer = OK + answer(call, params);
            } catch (Refused e) {
                answer = ERROR;
            } catch (RuntimeException e) {
                status = 500;
                answer = ERROR;
            }
            send(exchange, status, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    // ---- the calls ----

    private synchronized String answer(String call, Map<String, String> p) throws Refused {
        if (p.containsKey("key")) {
            checkKey(p);
        }
        switch (call) {
            case "get_posts.php": return getPosts(p);
            case "like_post.php": return likePost(p);
            case "complaint_post.php": return complaintPost(p);
            case "get_comments.php": return getComments(p);
            case "add_comment.php": return addComment(p);
            case "get_comments_likes.php": return getCommentsLikes(p);
            case "like_comment.php": return likeComment(p);
            case "complaint_user.php": return complaintUser(p);
            case "get_profile.php": return getProfile(p);
            case "update_profile.php": return updateProfile(p);
            case "get_subscription.php": return getSubscription(p);
            case "add_order.php": return addOrder(p);
            default: throw new Refused();
        }
    }

    private String getPosts(Map<String, String> p) throws Refused {
        require(p, "app_id", "api");
        long lastPostId = number(p, "last_post_id");
        List<Map<String, Object>> newer = new ArrayList<>();
        List<Map<String, Object>> likes = new ArrayList<>();
        List<Map<String, Object>> comments = new ArrayList<>();
        for (SeedPost post : posts.values()) {
            int like = postLikes.get(post.id);
            int comment = post.comment + commentsOf(post.id).size();
            if (post.id > lastPostId) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("id", post.id);
                json.put("text", post.text);
                json.put("like", like);
                json.put("comment", comment);
                json.put("date", post.date);
                json.put("images", post.images);
                newer.add(json);
            }
            likes.add(object("id", post.id, "like", like));
            comments.add(object("id", post.id, "comment", comment));
        }
        return gson.toJson(object("posts", newer, "likes", likes, "comments", comments));
    }

    private String likePost(Map<String, String> p) throws Refused {
        require(p, "app_id");
        long postId = number(p, "post_id");
        long value = number(p, "value");
        postLikes.merge(postId, (int) value, Integer::sum);
        return String.valueOf(postId);
    }

    private String complaintPost(Map<String, String> p) throws Refused {
        require(p, "app_id", "email", "username", "key");
        long postId = number(p, "post_id");
        complaints.add(object("about", "post", "post_id", postId, "email", p.get("email"),
                "username", p.get("username"), "time", now()));
        return String.valueOf(postId);
    }

    private String getComments(Map<String, String> p) throws Refused {
        require(p, "app_id");
        long postId = number(p, "post_id");
        long lastCommentId = p.containsKey("last_comment_id") ? number(p, "last_comment_id") : 0;
        return commentsJson(postId, lastCommentId);
    }

    private String addComment(Map<String, String> p) throws Refused {
        require(p, "app_id", "email", "username", "text");
        long postId = number(p, "post_id");
        long lastCommentId = p.containsKey("last_comment_id") ? number(p, "last_comment_id") : 0;
        long replyTo = p.containsKey("reply_comment_id") ? number(p, "reply_comment_id") : 0;
        StoredProfile author = profileFor(p.get("email"), p.get("username"));
        long now = now();
        Long till = bannedTill.get(author.userId);
        if (till != null && till > now) {
            return gson.toJson(object("till_datetime", till));
        }
        StoredComment comment = new StoredComment();
        comment.id = ++commentIdCounter;
        comment.postId = postId;
        comment.text = p.get("text");
        comment.userId = author.userId;
        comment.replyTo = replyTo;
        comment.date = now;
        commentsByPost.computeIfAbsent(postId, id -> new ArrayList<>()).add(comment);
        commentsById.put(comment.id, comment);
        return commentsJson(postId, lastCommentId);
    }

    private String getCommentsLikes(Map<String, String> p) throws Refused {
        require(p, "app_id");
        long postId = number(p, "post_id");
        number(p, "last_comment_id");
        Long time = p.containsKey("time") ? number(p, "time") : null;
        List<Map<String, Object>> likes = new ArrayList<>();
        for (StoredComment c : commentsOf(postId)) {
            // seconds are coarse: a change in the same second as "time" is answered again rather than lost
            if (time == null || c.likesChanged >= time) {
                likes.add(object("id", c.id, "like_count", c.likeCount));
            }
        }
        return gson.toJson(object("time", now(), "commentLikes", likes));
    }

    private String likeComment(Map<String, String> p) throws Refused {
        require(p, "app_id");
        long postId = number(p, "post_id");
        StoredComment comment = commentsById.get(number(p, "comment_id"));
        if (comment == null || comment.postId != postId) {
            throw new Refused();
        }
        boolean dislike = p.containsKey("dislike") && !"0".equals(p.get("dislike"));
        comment.likeCount += dislike ? -1 : 1;
        comment.likesChanged = now();
        return String.valueOf(comment.id);
    }

    private String complaintUser(Map<String, String> p) throws Refused {
        require(p, "app_id", "email", "username", "key");
        StoredComment comment = commentsById.get(number(p, "comment_id"));
        long userId = number(p, "complaint_user_id");
        if (comment == null || comment.userId != userId) {
            throw new Refused();
        }
        long now = now();
        complaints.add(object("about", "user", "comment_id", comment.id, "complaint_user_id", userId,
                "email", p.get("email"), "username", p.get("username"), "time", now));
        bannedTill.merge(userId, now + BAN_SECONDS, Math::max);
        return String.valueOf(comment.id);
    }

    private String getProfile(Map<String, String> p) throws Refused {
        require(p, "email", "key");
        StoredProfile profile = profilesByEmail.get(p.get("email"));
        // nothing kept for that email yet: an empty profile, which the app leaves aside
        return profile == null ? "{}" : profileJson(profile);
    }

    private String updateProfile(Map<String, String> p) throws Refused {
        require(p, "email", "username", "avatar_key", "key");
        byte gender;
        try {
            gender = Byte.parseByte(p.getOrDefault("gender", ""));
        } catch (NumberFormatException e) {
            throw new Refused();
        }
        StoredProfile profile = profileFor(p.get("email"), p.get("username"));
        profile.username = p.get("username");
        profile.gender = gender;
        profile.avatar = p.get("avatar_key");
        return profileJson(profile);
    }

    private String getSubscription(Map<String, String> p) throws Refused {
        require(p, "app_id", "email", "key");
        long end = 0;
        for (StoredOrder order : ordersByEmail.getOrDefault(p.get("email"), Map.of()).values()) {
            end = Math.max(end, order.endDate);
        }
        return gson.toJson(object("status", end > now() ? "VALID" : "INVALID", "endDate", end));
    }

    private String addOrder(Map<String, String> p) throws Refused {
        require(p, "app_id", "email", "username", "key", "order_id", "order_type");
        StoredOrder order = new StoredOrder();
        order.orderId = p.get("order_id");
        order.orderType = p.get("order_type");
        order.startDate = number(p, "order_start_date");
        order.endDate = number(p, "order_end_date");
        ordersByEmail.computeIfAbsent(p.get("email"), e -> new LinkedHashMap<>()).put(order.orderId, order);
        return order.orderId;
    }

    // ---- get_img.php ----

    private void handleImage(HttpExchange exchange) throws IOException {
        // the app appends the encoded image url to "?url="
        String query = exchange.getRequestURI().getRawQuery();
        HttpURLConnection conn = null;
        try {
            if (query == null || !query.startsWith("url=")) {
                throw new IOException("no url");
            }
            conn = (HttpURLConnection) new URI(URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8)).toURL().openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(20_000);
            if (conn.getResponseCode() != 200) {
                throw new IOException("status " + conn.getResponseCode());
            }
            byte[] bytes;
            try (InputStream in = conn.getInputStream()) {
                bytes = in.readAllBytes();
            }
            String type = conn.getContentType();
            send(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
        } catch (IOException | java.net.URISyntaxException | IllegalArgumentException e) {
            send(exchange, 502, "text/plain; charset=utf-8", ERROR.getBytes(StandardCharsets.UTF_8));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // ---- helpers ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void checkKey(Map<String, String> p) throws Refused {
        String email = p.get("email");
        if (email == null || email.isEmpty() || !ProfileStore.sha256Token(email).equals(p.get("key"))) {
            throw new Refused();
        }
    }

    private static void require(Map<String, String> p, String... names) throws Refused {
        for (String name : names) {
            if (!p.containsKey(name)) {
                throw new Refused();
            }
        }
    }

    private static long number(Map<String, String> p, String name) throws Refused {
        try {
            return Long.parseLong(p.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            throw new Refused();
        }
    }

    private static Map<String, Object> object(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private List<StoredComment> commentsOf(long postId) {
        return commentsByPost.getOrDefault(postId, List.of());
    }

    /** The profile kept for that email, made on first use with a new user id. */
    private StoredProfile profileFor(String email, String username) {
        return profilesByEmail.computeIfAbsent(email, e -> {
            StoredProfile profile = new StoredProfile();
            profile.userId = ++userIdCounter;
            profile.email = e;
            profile.username = username;
            return profile;
        });
    }

    private String profileJson(StoredProfile profile) {
        return gson.toJson(object("e", profile.email, "un", profile.username, "g", profile.gender, "a", profile.avatar));
    }

    /** One array: per comment newer than lastCommentId, the comment and its author side by side. */
    private String commentsJson(long postId, long lastCommentId) {
        Map<Long, StoredProfile> byUserId = new HashMap<>();
        for (StoredProfile profile : profilesByEmail.values()) {
            byUserId.put(profile.userId, profile);
        }
        List<Map<String, Object>> array = new ArrayList<>();
        for (StoredComment c : commentsOf(postId)) {
            if (c.id > lastCommentId) {
                StoredProfile author = byUserId.get(c.userId);
                array.add(object("id", c.id, "text", c.text, "user_id", c.userId, "like_count", c.likeCount,
                        "date", c.date, "user_name", author.username, "gender", author.gender, "avatar", author.avatar));
            }
        }
        return gson.toJson(array);
    }

    private static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;

        Refused() {
            super(null, null, false, false);
        }
    }

    private static final class SeedFile {
        List<SeedPost> posts = new ArrayList<>();
    }

    private static final class SeedPost {
        long id;
        String text = "";
        int like;
        int comment;
        long date;
        List<SeedImage> images = new ArrayList<>();
    }

    private static final class SeedImage {
        String url = "";
        @SerializedName("url_small")
        String urlSmall = "";
        @SerializedName("sort_order")
        int sortOrder;
    }

    private static final class StoredComment {
        long id;
        long postId;
        String text;
        long userId;
        long replyTo;
        int likeCount;
        long likesChanged;
        long date;
    }

    private static final class StoredProfile {
        long userId;
        String email;
        String username;
        byte gender;
        String avatar = "";
    }

    private static final class StoredOrder {
        String orderId;
        String orderType;
        long startDate;
        long endDate;
    }
}
