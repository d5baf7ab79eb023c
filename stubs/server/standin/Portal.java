/*
 * Stand-in for the IPTV portal: player_api.php (authentication, get_live_categories,
 * get_live_streams, get_simple_data_table), xmltv.php (the guide, for credentials posted as a
 * form), the live and catch-up streams (MPEG-TS packets until the client closes), channel logos,
 * the app's update file and the recordings stored on the FTP stand-in. Programmes are laid out
 * from portal.json's titles in fixed slots around the current time.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Portal {
    private static final long STREAM_LIMIT_MS = 10 * 60 * 1000;
    private final HttpServer server;
    private final JsonObject data;
    private final File recordings;
    private final long slot;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    Portal(int port, JsonObject data, File recordings) throws IOException {
        this.data = data;
        this.recordings = recordings;
        slot = data.get("programme_minutes").getAsLong() * 60_000;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (IOException e) {
                // The client went away.
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * The paths asked for so far, newest last.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        if (path.equals("/player_api.php")) {
            playerApi(exchange, query);
        } else if (path.equals("/xmltv.php")) {
            Map<String, String> form = form(exchange);
            if (!account(form.get("username"), form.get("password"))) send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, "application/xml", xmltv().getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 5 && parts[1].equals("live") && account(parts[2], parts[3]) && channel(parts[4].replace(".ts", "")) != null) {
            stream(exchange);
        } else if (parts.length == 7 && parts[1].equals("timeshift") && account(parts[2], parts[3]) && channel(parts[6].replace(".ts", "")) != null) {
            stream(exchange);
        } else if (parts.length == 3 && parts[1].equals("logo")) {
            // Every logo here is a 32×32 PNG of one colour taken from the hash of the requested
            // name, whereas the portal itself serves each channel's own logo image.
            send(exchange, 200, "image/png", png(parts[2].hashCode()));
        } else if (path.equals("/apk/app.apk")) {
            // The update file is always this short fixed body rather than an installable Android
            // package.
            send(exchange, 200, "application/vnd.android.package-archive", "PK update".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/recordings/") && !path.contains("..")) {
            File file = new File(recordings, path.substring("/recordings/".length()));
            if (file.isFile()) send(exchange, 200, "video/mp2t", Files.readAllBytes(file.toPath()));
            else send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void playerApi(HttpExchange exchange, Map<String, String> query) throws IOException {
        String action = query.get("action");
        boolean ok = account(query.get("username"), query.get("password"));
        JsonElement answer;
        if (action == null) {
            JsonObject user = new JsonObject();
            if (ok) {
                for (JsonElement account : data.getAsJsonArray("accounts")) {
                    if (account.getAsJsonObject().get("username").getAsString().equals(query.get("username"))) {
                        user = account.getAsJsonObject().deepCopy();
                    }
                }
                user.addProperty("status", "Active");
                user.addProperty("auth", 1);
            } else {
                user.addProperty("auth", 0);
            }
            JsonObject body = new JsonObject();
            body.add("user_info", user);
            if (ok) {
                JsonObject serverInfo = new JsonObject();
                long now = System.currentTimeMillis();
                serverInfo.addProperty("timestamp_now", now / 1000);
                serverInfo.addProperty("time_now", utc("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
                serverInfo.addProperty("timezone", "UTC");
                body.add("server_info", serverInfo);
            }
            answer = body;
        } else if (!ok) {
            answer = new JsonArray();
        } else if (action.equals("get_live_categories")) {
            answer = data.getAsJsonArray("categories");
        } else if (action.equals("get_live_streams")) {
            JsonArray streams = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("channels")) {
                JsonObject channel = element.getAsJsonObject().deepCopy();
                channel.addProperty("stream_type", "live");
                channel.addProperty("stream_icon", "http://127.0.0.1:" + server.getAddress().getPort() + "/logo/" + channel.get("stream_id").getAsString() + ".png");
                streams.add(channel);
            }
            answer = streams;
        } else if (action.equals("get_simple_data_table")) {
            answer = listing(channel(query.get("stream_id")));
        } else {
            answer = new JsonArray();
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private boolean account(String username, String password) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            JsonObject a = account.getAsJsonObject();
            if (a.get("username").getAsString().equals(username) && a.get("password").getAsString().equals(password)) return true;
        }
        return false;
    }

    private JsonObject channel(String streamId) {
        for (JsonElement element : data.getAsJsonArray("channels")) {
            if (element.getAsJsonObject().get("stream_id").getAsString().equals(streamId)) return element.getAsJsonObject();
        }
        return null;
    }

    private String title(JsonObject channel, long slotStart) {
        JsonArray titles = data.getAsJsonObject("programmes").getAsJsonArray(channel.get("epg_channel_id").getAsString());
        return titles.get((int) ((slotStart / slot) % titles.size())).getAsString();
    }

    /**
     * The channel's programmes from two days ago to a day ahead; ended ones of an archived
     * channel can be played.
     */
    private JsonObject listing(JsonObject channel) {
        JsonArray listings = new JsonArray();
        long now = System.currentTimeMillis();
        long day = 24 * 60 * 60 * 1000L;
        SimpleDateFormat local = utc("yyyy-MM-dd HH:mm:ss");
        for (long start = (now / day - 2) * day; channel != null && start < now + day; start += slot) {
            JsonObject item = new JsonObject();
            String title = title(channel, start);
            item.addProperty("id", String.valueOf(start / slot));
            item.addProperty("epg_id", channel.get("epg_channel_id").getAsString());
            item.addProperty("title", Base64.getEncoder().encodeToString(title.getBytes(StandardCharsets.UTF_8)));
            item.addProperty("description", Base64.getEncoder().encodeToString(("About " + title).getBytes(StandardCharsets.UTF_8)));
            item.addProperty("start", local.format(new Date(start)));
            item.addProperty("end", local.format(new Date(start + slot)));
            item.addProperty("start_timestamp", String.valueOf(start / 1000));
            item.addProperty("stop_timestamp", String.valueOf((start + slot) / 1000));
            item.addProperty("now_playing", start <= now && now < start + slot ? 1 : 0);
            item.addProperty("has_archive", channel.get("tv_archive").getAsInt() == 1 && start + slot <= now ? 1 : 0);
            listings.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("epg_listings", listings);
        return body;
    }

    /**
     * XMLTV of every channel, from two hours ago to ten hours ahead.
     */
    private String xmltv() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        SimpleDateFormat format = utc("yyyyMMddHHmmss");
        long now = System.currentTimeMillis();
        for (JsonElement element : data.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            xml.append("<channel id=\"").append(channel.get("epg_channel_id").getAsString()).append("\"><display-name>")
                    .append(channel.get("name").getAsString()).append("</display-name></channel>\n");
        }
        for (JsonElement element : data.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            for (long start = (now - 2 * 3600_000L) / slot * slot; start < now + 10 * 3600_000L; start += slot) {
                String title = title(channel, start);
                xml.append("<programme start=\"").append(format.format(new Date(start))).append(" +0000\" stop=\"")
                        .append(format.format(new Date(start + slot))).append(" +0000\" channel=\"")
                        .append(channel.get("epg_channel_id").getAsString()).append("\"><title>").append(title)
                        .append("</title><desc>About ").append(title).append("</desc></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    /**
     * MPEG-TS null packets, a few a tenth of a second, until the client closes or a limit passes.
     */
    private void stream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
        exchange.sendResponseHeaders(200, 0);
        byte[] packet = new byte[188];
        packet[0] = 0x47;
        packet[1] = 0x1F;
        packet[2] = (byte) 0xFF;
        packet[3] = 0x10;
        // In this stub a stream carries only filler packets and ends after ten minutes even if the
        // client is still reading, whereas the portal's live and catch-up streams carry programme
        // video.
        long end = System.currentTimeMillis() + STREAM_LIMIT_MS;
        try (OutputStream out = exchange.getResponseBody()) {
            while (System.currentTimeMillis() < end) {
                for (int i = 0; i < 20; i++) out.write(packet);
                out.flush();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, seed & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) map.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        return map;
    }

    /**
     * The fields of a multipart form body.
     */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return map;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int name = part.indexOf("name=\"");
            int value = part.indexOf("\r\n\r\n");
            if (name < 0 || value < 0) continue;
            map.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(value + 4).replaceAll("\r\n$", ""));
        }
        return map;
    }
}
