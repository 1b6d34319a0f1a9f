package com.cmcm.osvideo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's content servers: the video API under /videoly/ (feeds, albums, follows,
 * publisher profiles), the comment host (/comment/get, /comment/hot, /comment/pubx, /like/report)
 * and the image host (/img/...). It answers from content.json next to this class, pages by offset
 * and count, keeps the follows, comments and comment likes it is sent, serves one-colour PNGs for
 * thumbnails and avatars, and sends no cache headers (the app's own disk cache does the caching).
 *
 * Runs in-process on 127.0.0.1: {@link #start()} sets the system property "osvideo.host", which
 * makes the app send every request here instead of to the hosts its code names.
 */
public final class ContentServer {
    /** Same name as ORequest.HOST_PROPERTY. */
    public static final String HOST_PROPERTY = "osvideo.host";

    private static HttpServer server;
    private static String baseUrl;

    private final JSONObject content;
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Map<String, JSONObject> publishers = new LinkedHashMap<>();
    private final Map<String, String> userNames = new HashMap<>();
    /** user id -> publisher ids it follows, in follow order. */
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    /** comment id -> aids (device ids) that like it; the like API is anonymous. */
    private final Map<String, Set<String>> commentLikes = new HashMap<>();
    private int nextCommentId = 1;

    /**
     * Starts the server with the state of the data file, or returns the running one. Returns its
     * base URL, e.g. "http://127.0.0.1:40123".
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                final ContentServer state = new ContentServer();
                // Port 0 lets the system pick a free loopback port, so the base URL differs from
                // one start to the next, unlike the fixed hosts the app's code names; the image
                // URLs in answers are built from that base.
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                // No executor is set, so the JDK server runs every handler on its one dispatcher
                // thread: requests are answered one at a time, in arrival order, unlike a real
                // server that serves them side by side.
                server.createContext("/", exchange -> state.handle(exchange));
                server.start();
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("content server failed to start", e);
            }
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty(HOST_PROPERTY, baseUrl);
        }
        return baseUrl;
    }

    /** Stops the server and points the app back at its own hosts. Follows, comments and likes are dropped. */
    public static synchronized void stop() {
        if (server != null) {
            // A delay of 0 closes the server without waiting for exchanges still in progress.
            server.stop(0);
            server = null;
            System.clearProperty(HOST_PROPERTY);
        }
    }

    private ContentServer() throws IOException, JSONException {
        try (InputStream in = ContentServer.class.getResourceAsStream("content.json")) {
            content = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray array = content.getJSONArray("publishers");
        for (int i = 0; i < array.length(); i++) {
            publishers.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i));
        }
        array = content.getJSONArray("videos");
        for (int i = 0; i < array.length(); i++) {
            videos.put(array.getJSONObject(i).getString("contentid"), array.getJSONObject(i));
        }
        array = content.getJSONArray("users");
        for (int i = 0; i < array.length(); i++) {
            JSONObject user = array.getJSONObject(i);
            userNames.put(user.getString("id"), user.getString("name"));
            follows.put(user.getString("id"), new LinkedHashSet<>(strings(user.getJSONArray("follows"))));
        }
        array = content.getJSONArray("comments");
        for (int i = 0; i < array.length(); i++) {
            comments.add(array.getJSONObject(i));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), q);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(exchange, "image/png", png(path.hashCode()));
                return;
            }
            JSONObject answer = answer(path, q);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            } else {
                send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private JSONObject answer(String path, Map<String, String> q) throws JSONException {
        String userId = q.get("userid");
        switch (path) {
            case "/videoly/fresh": {
                String tag = q.get("scenario_param");
                if (tag == null) {
                    return feed(new ArrayList<>(videos.values()), upack("home"), q);
                }
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject v : videos.values()) {
                    if (strings(v.getJSONArray("categories")).contains(tag)) {
                        list.add(v);
                    }
                }
                return feed(list, content.getJSONObject("categories").optString(tag), q);
            }
            case "/videoly/videolist": {
                String publisherId = q.get("publisher_id");
                Set<String> from = publisherId != null ? Collections.singleton(publisherId)
                        : "0x00141414".equals(q.get("scenario")) ? following(userId) : Collections.<String>emptySet();
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject v : videos.values()) {
                    if (from.contains(v.getString("publisher"))) {
                        list.add(v);
                    }
                }
                String title = publisherId != null ? (publishers.containsKey(publisherId) ? publishers.get(publisherId).getString("name") : "") : upack("followed");
                return feed(list, title, q);
            }
            case "/videoly/album": {
                JSONObject album = album(q.get("contentid"));
                if (album == null) {
                    return status("ret", 1, "no such album");
                }
                List<JSONObject> list = new ArrayList<>();
                for (String id : strings(album.getJSONArray("videos"))) {
                    list.add(videos.get(id));
                }
                JSONObject answer = feed(list, album.getString("title"), q);
                // The cover heads the first page.
                if (!q.containsKey("offset") || !isNumber(q.get("offset"))) {
                    JSONObject cover = new JSONObject().put("ctype", "0x01")
                            .put("title", album.getString("title")).put("summary", album.getString("summary"))
                            .put("images", new JSONArray().put(image("album", album.getString("contentid"))));
                    JSONArray data = answer.getJSONArray("data");
                    JSONArray withCover = new JSONArray().put(cover);
                    for (int i = 0; i < data.length(); i++) {
                        withCover.put(data.get(i));
                    }
                    answer.put("data", withCover).put("count", withCover.length());
                }
                return answer;
            }
            case "/videoly/detail": {
                JSONObject v = videos.get(q.get("contentid"));
                if (v == null) {
                    return status("ret", 1, "no such video");
                }
                return status("ret", 0, "").put("data", new JSONArray().put(video(v, 0, userId)));
            }
            case "/videoly/videoalbum_list": {
                JSONArray all = content.getJSONArray("albums");
                int[] range = range(all.length(), q);
                JSONArray data = new JSONArray();
                for (int i = range[0]; i < range[1]; i++) {
                    JSONObject a = all.getJSONObject(i);
                    data.put(new JSONObject().put("contentid", a.getString("contentid")).put("ctype", "0x20")
                            .put("title", a.getString("title")).put("summary", a.getString("summary"))
                            .put("display", "0x100").put("offset", String.valueOf(i))
                            .put("items_cnt", a.getJSONArray("videos").length())
                            .put("images", new JSONArray().put(image("album", a.getString("contentid")))));
                }
                return page(data, upack("discovery"));
            }
            case "/videoly/following":
            case "/videoly/follower": {
                String target = q.get("publisher_id");
                List<String> ids = new ArrayList<>(path.endsWith("following") ? following(target) : followers(target));
                int[] range = range(ids.size(), q);
                JSONArray data = new JSONArray();
                for (int i = range[0]; i < range[1]; i++) {
                    data.put(publisher(ids.get(i), userId).put("offset", String.valueOf(i)));
                }
                return status("ret", 0, "").put("data", data);
            }
            case "/videoly/pbfollow": {
                String publisherId = q.get("publisher_id");
                if (userId == null || userId.isEmpty() || publisherId == null || !publishers.containsKey(publisherId)) {
                    return status("ret", 1, "bad follow request");
                }
                if ("true".equals(q.get("cancel"))) {
                    following(userId).remove(publisherId);
                } else {
                    follows.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(publisherId);
                }
                return status("ret", 0, "");
            }
            case "/videoly/publisherinfo": {
                String id = q.get("publisher_id");
                // Any other id is a user's (the Me page asks for its own counts).
                if (id == null || id.isEmpty()) {
                    return status("ret", 1, "no publisher id");
                }
                JSONArray images = new JSONArray();
                for (JSONObject v : videos.values()) {
                    if (v.getString("publisher").equals(id)) {
                        images.put(image("thumb", v.getString("contentid")));
                    }
                }
                return publisher(id, userId).put("ret", 0).put("follwer_count", followers(id).size())
                        .put("following_count", following(id).size()).put("video_images", images);
            }
            case "/comment/get":
            case "/comment/hot":
                return commentList(path.endsWith("hot"), q);
            case "/comment/pubx": {
                String resId = q.get("resid");
                String text = q.get("cn");
                if (!videos.containsKey(resId) || text == null || text.isEmpty()) {
                    return status("code", 1, "bad comment");
                }
                String poster = q.get("stoken");
                long now = System.currentTimeMillis();
                JSONObject c = new JSONObject().put("cid", "n" + nextCommentId++).put("resid", resId)
                        .put("openid", poster).put("nickname", userNames.containsKey(poster) ? userNames.get(poster) : poster)
                        .put("cn", text).put("mst", now).put("like_count", 0);
                if (q.get("rid") != null) {
                    c.put("rid", q.get("rid"));
                }
                comments.add(c);
                return status("code", 0, "").put("data", new JSONArray().put(comment(c, q.get("aid"))));
            }
            case "/like/report": {
                String cid = q.get("obj_id");
                if (findComment(cid) == null) {
                    return status("code", 1, "no such comment");
                }
                Set<String> likes = commentLikes.computeIfAbsent(cid, k -> new HashSet<>());
                if ("1".equals(q.get("op_type"))) {
                    likes.add(q.get("aid"));
                } else {
                    likes.remove(q.get("aid"));
                }
                return status("code", 0, "");
            }
            default:
                return null;
        }
    }

    /** One page of a video list, in the envelope OVideoData.parse reads. */
    private JSONObject feed(List<JSONObject> list, String upack, Map<String, String> q) throws JSONException {
        int[] range = range(list.size(), q);
        JSONArray data = new JSONArray();
        for (int i = range[0]; i < range[1]; i++) {
            data.put(video(list.get(i), i, q.get("userid")));
        }
        return page(data, upack);
    }

    private static JSONObject page(JSONArray data, String upack) throws JSONException {
        long now = System.currentTimeMillis();
        return status("ret", 0, "").put("count", data.length()).put("reset", 0).put("stime", now / 1000)
                .put("ttl", 3600).put("upack", upack).put("lastupdatetime", String.valueOf(now)).put("data", data);
    }

    /**
     * Items carry their position as "offset"; the app sends back the last one's to get the next
     * page (act 2) and the first one's to get what comes before it (act 3). Anything else starts
     * at the top.
     */
    private static int[] range(int size, Map<String, String> q) {
        int count = isNumber(q.get("count")) ? Integer.parseInt(q.get("count")) : 10;
        String offset = q.get("offset");
        if (!isNumber(offset)) {
            return new int[] {0, Math.min(count, size)};
        }
        int at = Integer.parseInt(offset);
        if ("3".equals(q.get("act"))) {
            int end = Math.min(at, size);
            return new int[] {Math.max(0, end - count), end};
        }
        int start = Math.min(at + 1, size);
        return new int[] {start, Math.min(start + count, size)};
    }

    private JSONObject video(JSONObject v, int offset, String userId) throws JSONException {
        String id = v.getString("contentid");
        String watch = "https://www.youtube.com/watch?v=" + v.getString("youtube");
        JSONObject publisher = publisher(v.getString("publisher"), userId).put("offset", "");
        return new JSONObject().put("contentid", id).put("title", v.getString("title")).put("url", watch)
                .put("originalurl", watch).put("author", publisher.getString("name")).put("cpack", "")
                .put("ctype", "0x02").put("display", "0x0080").put("pubtime", v.getLong("pubtime"))
                .put("clickcount", v.getInt("clickcount")).put("commentcount", commentsOf(id).size())
                .put("likecount", v.getInt("likecount")).put("sharecount", v.getInt("sharecount"))
                .put("cn", v.getString("cn")).put("source", "YouTube").put("offset", String.valueOf(offset))
                .put("publisher_info", publisher)
                .put("bodyvideos", new JSONArray().put(new JSONObject().put("thumbnail", image("thumb", id)).put("duration", v.getInt("duration"))))
                .put("categories", v.getJSONArray("categories")).put("keywords", new JSONArray());
    }

    /** A publisher, or a user when the id is no publisher's, as the follow lists show them. */
    private JSONObject publisher(String id, String viewer) throws JSONException {
        JSONObject p = publishers.get(id);
        String name = p != null ? p.getString("name") : userNames.containsKey(id) ? userNames.get(id) : id;
        return new JSONObject().put("id", id).put("name", name).put("icon", image("avatar", id))
                .put("desc", p != null ? p.getString("desc") : "").put("followed", following(viewer).contains(id));
    }

    private JSONObject commentList(boolean hot, Map<String, String> q) throws JSONException {
        List<JSONObject> list = commentsOf(q.get("resid"));
        final String aid = q.get("aid");
        if (hot) {
            // The most liked first; comments nobody liked are not "hot".
            List<JSONObject> liked = new ArrayList<>();
            for (JSONObject c : list) {
                if (likeCount(c) > 0) {
                    liked.add(c);
                }
            }
            liked.sort((a, b) -> likeCount(b) - likeCount(a));
            list = liked;
        } else {
            // Newest first; the next page starts below the oldest one shown (last_st).
            list.sort((a, b) -> Long.compare(b.optLong("mst"), a.optLong("mst")));
            if (isNumber(q.get("last_st"))) {
                long lastSt = Long.parseLong(q.get("last_st"));
                List<JSONObject> older = new ArrayList<>();
                for (JSONObject c : list) {
                    if (c.optLong("mst") < lastSt) {
                        older.add(c);
                    }
                }
                list = older;
            }
        }
        int limit = isNumber(q.get("limit")) ? Integer.parseInt(q.get("limit")) : 10;
        JSONArray data = new JSONArray();
        for (int i = 0; i < Math.min(limit, list.size()); i++) {
            data.put(comment(list.get(i), aid));
        }
        return status("code", 0, "").put("cnt", commentsOf(q.get("resid")).size()).put("data", data);
    }

    private JSONObject comment(JSONObject c, String aid) throws JSONException {
        Set<String> likes = commentLikes.get(c.getString("cid"));
        long mst = c.getLong("mst");
        return new JSONObject().put("cid", c.getString("cid")).put("cn", c.getString("cn")).put("st", mst / 1000)
                .put("mst", mst).put("openid", c.getString("openid")).put("rid", c.optString("rid"))
                .put("avatar", image("avatar", c.getString("openid"))).put("nickname", c.getString("nickname"))
                .put("like_count", likeCount(c)).put("have_liked", likes != null && likes.contains(aid) ? 1 : 0);
    }

    private int likeCount(JSONObject c) {
        Set<String> likes = commentLikes.get(c.optString("cid"));
        return c.optInt("like_count") + (likes == null ? 0 : likes.size());
    }

    private List<JSONObject> commentsOf(String resId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.optString("resid").equals(resId)) {
                list.add(c);
            }
        }
        return list;
    }

    private JSONObject findComment(String cid) {
        for (JSONObject c : comments) {
            if (c.optString("cid").equals(cid)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject album(String id) throws JSONException {
        JSONArray albums = content.getJSONArray("albums");
        for (int i = 0; i < albums.length(); i++) {
            if (albums.getJSONObject(i).getString("contentid").equals(id)) {
                return albums.getJSONObject(i);
            }
        }
        return null;
    }

    private Set<String> following(String userId) {
        Set<String> set = follows.get(userId);
        return set != null ? set : new LinkedHashSet<String>();
    }

    private Set<String> followers(String id) {
        Set<String> set = new LinkedHashSet<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
            if (e.getValue().contains(id)) {
                set.add(e.getKey());
            }
        }
        return set;
    }

    private String upack(String page) throws JSONException {
        return content.getJSONObject("upack").getString(page);
    }

    private static String image(String kind, String id) {
        return baseUrl + "/img/" + kind + "/" + id + ".png";
    }

    private static JSONObject status(String key, int code, String msg) throws JSONException {
        return new JSONObject().put(key, code).put("msg", msg);
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static boolean isNumber(String s) {
        return s != null && s.matches("-?\\d+");
    }

    /** Form and query pairs; the app leaves most values unencoded, so decoding them is harmless. */
    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 16x9 PNG of one colour picked from the seed, so different images look different. */
    private static byte[] png(int seed) throws IOException {
        int w = 16, h = 9;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(0x40 + (seed & 0x7f));
                raw.write(0x40 + ((seed >> 8) & 0x7f));
                raw.write(0x40 + ((seed >> 16) & 0x7f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        int len = deflater.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).writeInt(w);
        new DataOutputStream(ihdr).writeInt(h);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", Arrays.copyOf(buf, len));
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
