package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Backend stand-in: the app's one backend (all its host names) and the WeChat and Weibo sign-in hosts,
 * on 127.0.0.1:80 and :443. Data: stubs/backend/data/catalog.json (-Dbackend.data); log: target/backend.log
 * (-Dbackend.log); https key: -Dbackend.keystore (PKCS12, password changeit).
 */
public class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static PrintStream logFile;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        javax.imageio.ImageIO.setUseCache(false);
        File log = new File(System.getProperty("backend.log", "target/backend.log"));
        log.getAbsoluteFile().getParentFile().mkdirs();
        logFile = new PrintStream(new FileOutputStream(log, true), true, "UTF-8");
        Api api = new Api(Catalog.load(Paths.get(System.getProperty("backend.data", "stubs/backend/data/catalog.json"))));

        String keystore = System.getProperty("backend.keystore");
        HttpServer http;
        HttpsServer https = null;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            if (keystore != null) {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl(keystore)));
            }
        } catch (BindException e) {
            log("port 80 or 443 already bound (a backend is up already?): " + e.getMessage() + "; exiting");
            System.exit(0);
            return;
        }
        for (HttpServer s : new HttpServer[]{http, https}) {
            if (s == null) continue;
            s.createContext("/", ex -> handle(api, ex));
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        log("backend up on 127.0.0.1:80" + (https != null ? " and :443 (key " + keystore + ")" : " (no -Dbackend.keystore: no https)"));
    }

    static SSLContext ssl(String keystore) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static synchronized void log(String line) {
        String s = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line;
        System.out.println(s);
        if (logFile != null) logFile.println(s);
    }

    static void handle(Api api, HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            log(ex.getRequestMethod() + " " + (ex instanceof HttpsExchange ? "https://" : "http://")
                    + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
            byte[] raw = ex.getRequestBody().readAllBytes();
            byte[] upload;
            synchronized (api) {
                upload = api.uploads.get(path);
            }
            if (upload != null) {
                send(ex, path.endsWith(".png") ? "image/png" : "image/jpeg", upload);
            } else if (path.endsWith(".wav") || path.endsWith(".mp3")) {
                send(ex, "audio/wav", Media.WAV);
            } else if (path.endsWith(".apk")) {
                JsonObject u = api.cat.update;
                send(ex, "application/vnd.android.package-archive",
                        Media.apk(u.get("version_name").getAsString(), u.get("version_code").getAsInt()));
            } else if (!path.endsWith("/code.jpg") && (path.endsWith(".png") || path.endsWith(".jpg"))) {
                send(ex, "image/png", Media.png(path));
            } else if (api.routes.containsKey(path)) {
                Api.Call c = new Api.Call();
                c.raw = raw;
                c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
                c.token = ex.getRequestHeaders().getFirst("token");
                c.query = query(ex.getRequestURI().getRawQuery());
                c.body = parse(text(raw));
                Object reply;
                synchronized (api) {
                    reply = api.routes.get(path).apply(c);
                }
                if (reply instanceof byte[]) {
                    send(ex, "image/png", (byte[]) reply);
                } else {
                    String s = reply instanceof JsonElement ? GSON.toJson((JsonElement) reply) : (String) reply;
                    send(ex, "application/json;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            log("error: " + e);
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        }
    }

    /** Sends data whole, or from N on for "Range: bytes=N-" (206), or 416 when N is past the end. */
    static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d{1,9}-\\d{0,9}");
        int from = 0, to = data.length - 1;
        if (partial) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0]);
            if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int len = to - from + 1;
        ex.sendResponseHeaders(partial ? 206 : 200, len == 0 ? -1 : len);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, len);
        }
    }

    /** UTF-8 when the bytes are valid UTF-8, else ISO-8859-1 (the charset of the app's plain StringEntity). */
    static String text(byte[] raw) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(raw)).toString();
        } catch (CharacterCodingException e) {
            return new String(raw, StandardCharsets.ISO_8859_1);
        }
    }

    /** The bodies are JSON or single-quoted pseudo-JSON; anything else reads as no parameters. */
    static JsonObject parse(String body) {
        try {
            JsonReader reader = new JsonReader(new StringReader(body));
            reader.setLenient(true);
            JsonElement e = JsonParser.parseReader(reader);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** The multipart part named "file" (its file name into name[0]); a body that is not multipart is the file itself. */
    static byte[] filePart(String contentType, byte[] raw, String[] name) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return raw;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String s = new String(raw, StandardCharsets.ISO_8859_1);
        for (int at = s.indexOf(boundary); at >= 0; ) {
            int next = s.indexOf(boundary, at + boundary.length());
            if (next < 0) break;
            String part = s.substring(at + boundary.length(), next);
            int head = part.indexOf("\r\n\r\n");
            if (head >= 0 && part.substring(0, head).contains("name=\"file\"")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
                if (m.find()) name[0] = m.group(1);
                String data = part.substring(head + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                return data.getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next;
        }
        return null;
    }
}
