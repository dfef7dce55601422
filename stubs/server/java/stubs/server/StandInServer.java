/*
 * Stand-in for the app's own backend, which can't be had here: the video service (start-up config,
 * home columns, video lists, renditions, update check), the feedback service and the usage-report
 * (buried-point) collector. Plain JDK HTTP server; answers are computed from the request and from a
 * JSON data file, read again on every request. Every URL it hands out points back at itself.
 *
 * Run alone: mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *            java -cp target/test-classes:target/classes:$(cat target/cp.txt) stubs.server.StandInServer 8089 [data.json]
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Serves every request from one HttpServer context on the loopback address: handle reads the data
 * file again for each request and routes by path to the JSON API, to files beside the data file,
 * to generated PNGs and MP4s, or to small HTML pages. API answers are wrapped as {code, msg,
 * data}. Lists are paged through pageOf. Relative links are prefixed with a base built from the
 * Host header, so the URLs handed out follow the host and port the client used. Feedback
 * submissions and usage-report batches are kept in copy-on-write lists that callers read through
 * the getters. start must run before getBaseUrl.
 */
public class StandInServer {

    /**
     * Resolved against the process's working directory; its parent directory is also where handle
     * looks for plain files to serve.
     */
    public static final File DEFAULT_DATA = new File("stubs/server/resources/standin-data.json");

    /** One multipart part of a feedback submission. */
    public static class Part {
        public final String name;
        /**
         * null when the part's headers carry no filename attribute.
         */
        public final String fileName;
        /**
         * The part's body as sent, without the blank line that ends its headers and without the
         * CRLF before the next delimiter.
         */
        public final byte[] bytes;

        Part(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }

        /**
         * Decodes as UTF-8 whatever charset the part itself declares.
         */
        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private final File dataFile;
    /**
     * Appended by the handler and read by callers of the getters; copy-on-write lets those readers
     * iterate without locking.
     */
    private final List<Map<String, Part>> feedbacks = new CopyOnWriteArrayList<>();
    private final List<JsonObject> reportBatches = new CopyOnWriteArrayList<>();
    /**
     * null until start(); stop() copes with that, but getBaseUrl reads the bound address from it.
     */
    private HttpServer server;

    public StandInServer() {
        this(DEFAULT_DATA);
    }

    public StandInServer(File dataFile) {
        this.dataFile = dataFile;
    }

    public void start(int port) throws IOException {
        // Bound to the loopback address only, with backlog 0, which asks for the system default;
        // port 0 lets the system pick a free port, which getBaseUrl then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The single root context receives every path; handle does all the routing.
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            // A delay of 0 closes the server without waiting for exchanges still in progress.
            server.stop(0);
        }
    }

    /** Feedback submissions, oldest first: part name to part. */
    public List<Map<String, Part>> getFeedbacks() {
        // A read-only view of the live list, so submissions that arrive later also appear in it.
        return Collections.unmodifiableList(feedbacks);
    }

    /** Usage-report batches as posted: {basep, appkey, operationp}. */
    public List<JsonObject> getReportBatches() {
        return Collections.unmodifiableList(reportBatches);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Drops the leading slash, so "/api/pullVideos" becomes "api/pullVideos" and "/"
            // becomes "".
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // Links in the answers use the host and port the client asked for, not necessarily
            // 127.0.0.1.
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            // Read before routing, because the feedback and report endpoints need the body.
            byte[] body = readAll(ex.getRequestBody());
            JsonObject data;
            try {
                // Parsed on every request, so edits to the data file apply without a restart; a
                // missing file, bad JSON or a non-object top level still answers HTTP 200, with
                // code "500" inside.
                data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                sendJson(ex, answer("500", "data unreadable: " + e.getMessage(), JsonNull.INSTANCE));
                return;
            }
            File local = new File(dataFile.getParentFile(), path);
            if (path.startsWith("api/")) {
                sendJson(ex, api(path.substring(4), q, base, data, ex, body));
            } else if (!path.isEmpty() && local.isFile()) {
                send(ex, 200, contentType(path), Files.readAllBytes(local.toPath()));
            } else if (path.startsWith("pic/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("media/") && mediaDuration(data, path) >= 0) {
                send(ex, 200, "video/mp4", mp4(mediaDuration(data, path)));
            } else if (path.startsWith("watch/") || path.startsWith("tag/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path, base, data).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Anything thrown on the way, such as a missing key in the data or a non-numeric id,
            // ends as a plain-text 500 carrying the exception's text.
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * name is the path after "api/"; every branch returns an answer object, and sendJson always
     * sends it with HTTP 200.
     */
    private JsonObject api(String name, Map<String, String> q, String base, JsonObject data, HttpExchange ex, byte[] body) throws IOException {
        switch (name) {
            case "initAppConfigInfo": {
                JsonObject init = new JsonObject();
                // JsonObject.add stores JSON null for a key the data lacks, so these fields are
                // always present.
                init.add("language", data.get("language"));
                init.add("initTab", data.get("initTab"));
                // copy gives an empty array when the data has no splashs; relative picture and url
                // values are then prefixed with base.
                JsonArray splashs = copy(data.getAsJsonArray("splashs"));
                for (JsonElement s : splashs) {
                    absolute(s.getAsJsonObject(), base, "picture", "url");
                }
                init.add("splashs", splashs);
                JsonArray dirs = copy(data.getAsJsonArray("scanDirectorys"));
                for (JsonElement d : dirs) {
                    absolute(d.getAsJsonObject(), base, "icon");
                }
                init.add("scanDirectorys", dirs);
                return answer("0", "ok", init);
            }
            case "pullIndexContentColumn": {
                JsonArray columns = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("columns")) {
                    JsonObject in = c.getAsJsonObject();
                    JsonObject col = new JsonObject();
                    for (String k : new String[]{"columnId", "title", "style", "more"}) {
                        col.add(k, in.get(k));
                    }
                    JsonArray tags = new JsonArray();
                    for (JsonElement t : in.getAsJsonArray("tags")) {
                        JsonObject tag = t.getAsJsonObject().deepCopy();
                        int id = tag.get("tagId").getAsInt();
                        // Tag url and icon are generated from tagId, and any url or icon in the
                        // data is replaced.
                        tag.addProperty("url", base + "tag/" + id);
                        tag.addProperty("icon", base + "pic/tag" + id + ".png");
                        tags.add(tag);
                    }
                    col.add("tags", tags);
                    List<JsonObject> videos = videosOf(data, "column", in.get("columnId").getAsInt(), base);
                    // With recommend 3 and five matching videos, the first three are sent; with no
                    // recommend, or with 10, all five are sent.
                    int recommend = in.has("recommend") ? in.get("recommend").getAsInt() : videos.size();
                    col.add("recommendVideos", new Gson().toJsonTree(videos.subList(0, Math.min(recommend, videos.size()))));
                    columns.add(col);
                }
                // Pages over the columns, using Columnlimit as the page size.
                return pageOf(columns, q, "Columnlimit");
            }
            case "pullVideos": {
                if (!q.containsKey("contentId") || !("column".equals(q.get("type")) || "tag".equals(q.get("type")))) {
                    return answer("400", "contentId and type (column|tag) wanted", JsonNull.INSTANCE);
                }
                // A non-numeric contentId throws here and becomes an HTTP 500 in handle, not a
                // "400" answer.
                JsonArray videos = new Gson().toJsonTree(videosOf(data, q.get("type"), Integer.parseInt(q.get("contentId")), base)).getAsJsonArray();
                return pageOf(videos, q, "limit");
            }
            case "videoSharpnessList": {
                JsonArray list = new JsonArray();
                String key = pageKey(q.get("url"), base);
                // A missing url, or one with no renditions entry, gives an empty list with code
                // "0".
                JsonArray found = key == null || !data.getAsJsonObject("renditions").has(key) ? new JsonArray()
                        : data.getAsJsonObject("renditions").getAsJsonArray(key);
                // A thumbnail is only added for a watch/ key whose video id exists in the data.
                JsonObject video = key != null && key.startsWith("watch/") ? video(data, key.substring(6)) : null;
                for (JsonElement r : found) {
                    JsonObject out = r.getAsJsonObject().deepCopy();
                    String file = mediaPath(key, out);
                    int duration = mediaDuration(data, file);
                    out.addProperty("duration", duration);
                    // The generated MP4 is 136 bytes for any duration, so fileSize is always
                    // "136".
                    out.addProperty("fileSize", String.valueOf(mp4(duration).length));
                    out.addProperty("downloadUrl", base + file);
                    if (video != null) {
                        out.addProperty("thumbnail", base + "pic/video" + video.get("videoId").getAsInt() + ".png");
                    }
                    list.add(out);
                }
                return answer("0", "ok", list);
            }
            case "checkVersionUpdate": {
                JsonObject latest = data.getAsJsonObject("latestVersion").deepCopy();
                int asked;
                try {
                    // A missing innerVersion reaches parseInt as null, which also throws
                    // NumberFormatException and so gets the "400" answer.
                    asked = Integer.parseInt(q.get("innerVersion"));
                } catch (NumberFormatException e) {
                    return answer("400", "innerVersion wanted", JsonNull.INSTANCE);
                }
                absolute(latest, base, "downloadUrl");
                // With latest innerVersion 12, asking with 11 returns the latest entry, while
                // asking with 12 or more returns data null.
                return answer("0", "ok", latest.get("innerVersion").getAsInt() > asked ? latest : JsonNull.INSTANCE);
            }
            case "feedback": {
                // A Content-Type without a boundary yields no parts, which gives the "400" answer
                // below.
                Map<String, Part> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                if (!parts.containsKey("content") || parts.get("content").bytes.length == 0) {
                    return answer("400", "content wanted", JsonNull.INSTANCE);
                }
                feedbacks.add(parts);
                // Feedback answers with code "200", while the other endpoints use "0" for success.
                return answer("200", "ok", JsonNull.INSTANCE);
            }
            case "buriedPointUpload":
            case "cgs/log": {
                boolean gzip = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"));
                // Only a Content-Encoding of gzip is unpacked; any other body is taken as plain
                // UTF-8 JSON, and a body that is not a JSON object throws into handle's 500.
                byte[] raw = gzip ? readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body))) : body;
                JsonObject batch = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!batch.has("basep") || !batch.has("operationp") || !batch.get("operationp").isJsonArray()) {
                    return answer("400", "basep and operationp wanted", JsonNull.INSTANCE);
                }
                reportBatches.add(batch);
                return answer("0", "ok", JsonNull.INSTANCE);
            }
            default:
                return answer("404", "no api " + name, JsonNull.INSTANCE);
        }
    }

    /** The videos of a column or a tag, in data order, as the app's video beans read them. */
    private static List<JsonObject> videosOf(JsonObject data, String type, int id, String base) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            // A "column" type matches against the video's columns array and any other type against
            // its tags; an id listed twice among a video's owners adds that video twice.
            for (JsonElement owner : v.getAsJsonArray("column".equals(type) ? "columns" : "tags")) {
                if (owner.getAsInt() == id) {
                    out.add(videoBean(v, base));
                }
            }
        }
        return out;
    }

    /**
     * Builds the bean from the stored video: cover and url come from videoId, and title, duration
     * and descr are copied, as JSON null when absent.
     */
    private static JsonObject videoBean(JsonObject v, String base) {
        JsonObject bean = new JsonObject();
        int id = v.get("videoId").getAsInt();
        bean.addProperty("videoId", id);
        bean.add("title", v.get("title"));
        bean.addProperty("cover", base + "pic/video" + id + ".png");
        bean.addProperty("url", base + "watch/" + id);
        bean.add("duration", v.get("duration"));
        bean.add("descr", v.get("descr"));
        return bean;
    }

    private static JsonObject video(JsonObject data, String id) {
        for (JsonElement e : data.getAsJsonArray("videos")) {
            // Compares as strings, so an id "1" matches a stored videoId of 1 but "01" does not.
            if (e.getAsJsonObject().get("videoId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 1-based page of a list; an empty page past the end. */
    private static JsonObject pageOf(JsonArray all, Map<String, String> q, String limitKey) {
        int page;
        int limit;
        try {
            // A missing parameter reaches parseInt as null, which throws NumberFormatException and
            // gives the "400" answer.
            page = Integer.parseInt(q.get("page"));
            limit = Integer.parseInt(q.get(limitKey));
        } catch (NumberFormatException e) {
            return answer("400", "page and " + limitKey + " wanted", JsonNull.INSTANCE);
        }
        if (page < 1 || limit < 1) {
            return answer("400", "page and " + limitKey + " start at 1", JsonNull.INSTANCE);
        }
        JsonArray out = new JsonArray();
        // With page 2 and limit 3 over 7 items, indices 3 to 5 are copied; page 3 gives only index
        // 6, and page 4 starts at 9 and gives an empty list.
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            out.add(all.get(i));
        }
        return answer("0", "ok", out);
    }

    /** The renditions key of a page URL: this server's own URLs by path, others as given. */
    private static String pageKey(String url, String base) {
        if (url == null) {
            return null;
        }
        return url.startsWith(base) ? url.substring(base.length()) : url;
    }

    private static String mediaPath(String key, JsonObject rendition) {
        // Each run of characters that are not letters or digits becomes one underscore, so key
        // "watch/3" with size "720p" and ext "mp4" gives "media/watch_3_720p.mp4".
        return "media/" + key.replaceAll("[^A-Za-z0-9]+", "_") + "_" + rendition.get("size").getAsString()
                + "." + rendition.get("ext").getAsString();
    }

    /** Seconds of the media file at path (its rendition's duration, else its video's), or -1 if no rendition names it. */
    private static int mediaDuration(JsonObject data, String path) {
        // Scans every rendition of every key, and the first whose generated path matches decides
        // the result.
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("renditions").entrySet()) {
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                JsonObject rendition = r.getAsJsonObject();
                if (mediaPath(e.getKey(), rendition).equals(path)) {
                    if (rendition.has("duration")) {
                        return rendition.get("duration").getAsInt();
                    }
                    JsonObject v = e.getKey().startsWith("watch/") ? video(data, e.getKey().substring(6)) : null;
                    // For a key that is not a watch/ page, or a video id not found in the data,
                    // the duration is 0.
                    return v == null ? 0 : v.get("duration").getAsInt();
                }
            }
        }
        return -1;
    }

    private static String page(String path, String base, JsonObject data) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body>");
        // The id is everything after the first slash; a tag page with a non-numeric id throws in
        // parseInt and becomes a 500.
        String id = path.substring(path.indexOf('/') + 1);
        if (path.startsWith("watch/")) {
            JsonObject v = video(data, id);
            JsonObject renditions = data.getAsJsonObject("renditions");
            html.append("<h1>").append(v == null ? "" : v.get("title").getAsString()).append("</h1>");
            // Only the first rendition of a watch page is embedded, and a page with no renditions
            // shows just the title.
            if (renditions.has(path) && renditions.getAsJsonArray(path).size() > 0) {
                html.append("<video controls src=\"").append(base)
                        .append(mediaPath(path, renditions.getAsJsonArray(path).get(0).getAsJsonObject())).append("\"></video>");
            }
        } else {
            for (JsonObject v : videosOf(data, "tag", Integer.parseInt(id), base)) {
                html.append("<p><a href=\"").append(v.get("url").getAsString()).append("\">")
                        .append(v.get("title").getAsString()).append("</a></p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    private static JsonObject answer(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        // The code is sent as a JSON string, not as a number.
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static JsonArray copy(JsonArray a) {
        return a == null ? new JsonArray() : a.deepCopy();
    }

    private static void absolute(JsonObject o, String base, String... keys) {
        for (String k : keys) {
            // Leaves alone any key that is absent, null, empty or already contains "://";
            // "pic/a.png" becomes base + "pic/a.png".
            if (o.has(k) && !o.get(k).isJsonNull() && !o.get(k).getAsString().isEmpty()
                    && !o.get(k).getAsString().contains("://")) {
                o.addProperty(k, base + o.get(k).getAsString());
            }
        }
    }

    /** A small PNG whose colour follows its name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the name's hash, so the same name always gets the
        // same colour, and there are at most 256 hues.
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A minimal MP4 (ftyp + moov/mvhd) whose movie header gives the duration, timescale 1000. */
    static byte[] mp4(int seconds) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // ftyp box of 20 bytes: 8 for its size and type, 4 for the major brand, 4 for the minor
        // version (512), and 4 for one compatible brand.
        out.writeInt(20);
        out.writeBytes("ftypisom");
        out.writeInt(512);
        out.writeBytes("isom");
        // The moov box is 116 bytes: its own 8-byte header plus the 108-byte mvhd box, so the
        // whole file is 20 + 116 = 136 bytes.
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);             // version 0, flags
        out.writeInt(0);             // creation time
        out.writeInt(0);             // modification time
        out.writeInt(1000);          // timescale
        // An int counting milliseconds, so durations above 2147483 seconds overflow.
        out.writeInt(seconds * 1000); // duration
        out.writeInt(0x00010000);    // rate 1.0
        out.writeShort(0x0100);      // volume 1.0
        out.write(new byte[10]);
        // Identity transform matrix: 16.16 fixed point for the scale entries and 2.30 for the last
        // one.
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            out.writeInt(m);
        }
        // Reserved fields, written as zeros; mvhd ends with next_track_ID, while the movie has no
        // tracks.
        out.write(new byte[24]);
        out.writeInt(1);             // next track id
        return buf.toByteArray();
    }

    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        // The boundary runs up to a quote or a semicolon, so both quoted and bare forms are read.
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // Adding a CRLF in front lets the first delimiter match the same "\r\n--boundary" pattern
        // as every later one.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            // Two dashes right after a delimiter mark the closing delimiter, which ends the parse.
            if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
                break;
            }
            int next = indexOf(all, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(all, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] value = new byte[next - headerEnd - 4];
                System.arraycopy(all, headerEnd + 4, value, 0, value.length);
                // Parts without a name are skipped, and a later part with the same name replaces
                // the earlier one.
                parts.put(name.group(1), new Part(name.group(1), file.find() ? file.group(1) : null, value));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] what, int from) {
        outer:
        for (int i = from; i <= a.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (a[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without '=' or with an empty name are dropped; a repeated name keeps its
                // last value, and URLDecoder turns '+' into a space.
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until the stream reports its end; the whole body is held in memory.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        // Chosen by file suffix only, with application/octet-stream for anything else.
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".json") ? "application/json" : "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, JsonObject json) throws IOException {
        // The HTTP status is always 200; failures are reported in the answer's code field.
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpServer, a length of -1 means no body is sent, while 0 would mean chunked
        // encoding, so an empty body is sent as -1.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        // Closing the response body ends the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        // The first argument is the port (8089 by default), the second the data file; a
        // non-numeric port throws before the server starts.
        StandInServer server = new StandInServer(args.length > 1 ? new File(args[1]) : DEFAULT_DATA);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at " + server.getBaseUrl() + " (data " + server.dataFile.getAbsolutePath() + ")");
    }
}
