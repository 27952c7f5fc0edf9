/*
 * Stand-in (not the maker's servers): one small HTTP server on 127.0.0.1, on a free port, for the
 * start and the tests. The app finds it through its server setting (ApiClient.KEY_SERVER_URL).
 *   GET|HEAD /pack/aitutupack.zip   the data pack (PackBuilder), with Range support
 *   GET      /pack/verify.json      the pack's files with their sizes and SHA-1
 *   GET|HEAD /files/<name>          the files of a folder (filesDir()), with Range support
 *   POST     /device/alias          a device profile (JSON with "model"): the alias found for that
 *                                   model in aliases.json beside it, as {"code":0,"status":0,
 *                                   "alias":...}, or {"code":1,"status":1} for an unknown model,
 *                                   AES-encrypted as the app expects
 *   POST     /report                a run's report; kept (reports())
 *   GET|HEAD http://<host>/<path>   as the HTTP proxy of the app's traffic for other hosts (the
 *                                   maker's file servers): the file hosts/<host>/<path> beside it,
 *                                   with Range support, at a remote server's pace (PROXIED_RATE)
 * failWith(path, code) makes the paths that begin with path answer that code; throttle(bytes)
 * slows the files and the pack down to that many bytes a second.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer implements AutoCloseable {

    /** The app's own key (src/main/cpp/common_utils.c). */
    private static final byte[] KEY = "AIBench-scoreKey".getBytes(StandardCharsets.US_ASCII);
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Gson GSON = new Gson();
    /** Bytes a second at which the files of other hosts come. */
    private static final int PROXIED_RATE = 128 * 1024;
    private static final File HOSTS = new File("stubs/server/hosts");

    private final HttpServer http;
    private final PackBuilder pack;
    private final byte[] zip;
    private final String verifyList;
    private final File filesDir;
    private final Map<String, String> aliases;
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private volatile int bytesPerSecond;

    @SuppressWarnings("unchecked")
    private StandInServer(File filesDir) throws Exception {
        this.filesDir = filesDir;
        pack = new PackBuilder();
        zip = pack.zip();
        verifyList = pack.verifyList();
        aliases = GSON.fromJson(new String(Files.readAllBytes(new File("stubs/server/aliases.json").toPath()),
                StandardCharsets.UTF_8), Map.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server that serves filesDir under /files/. */
    public static StandInServer start(File filesDir) throws Exception {
        filesDir.mkdirs();
        return new StandInServer(filesDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public PackBuilder pack() {
        return pack;
    }

    public File filesDir() {
        return filesDir;
    }

    public List<String> reports() {
        return reports;
    }

    public void failWith(String path, int code) {
        failures.put(path, code);
    }

    public void clearFailures() {
        failures.clear();
    }

    public void throttle(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            for (Map.Entry<String, Integer> failure : failures.entrySet()) {
                if (path.startsWith(failure.getKey())) {
                    send(exchange, failure.getValue(), new byte[0]);
                    return;
                }
            }
            String method = exchange.getRequestMethod();
            String host = exchange.getRequestURI().getHost();
            if (host != null) {
                // a proxied request: the request line names the host
                File file = new File(new File(HOSTS, host), path);
                if (!path.contains("..") && file.isFile()) {
                    sendRanged(exchange, Files.readAllBytes(file.toPath()), PROXIED_RATE);
                } else {
                    send(exchange, 404, new byte[0]);
                }
            } else if (path.equals("/pack/aitutupack.zip")) {
                sendRanged(exchange, zip);
            } else if (path.equals("/pack/verify.json")) {
                send(exchange, 200, verifyList.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && !path.contains("..")) {
                File file = new File(filesDir, path.substring("/files/".length()));
                if (file.isFile()) {
                    sendRanged(exchange, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            } else if (path.equals("/device/alias") && method.equals("POST")) {
                JsonObject profile = GSON.fromJson(body(exchange), JsonObject.class);
                String model = profile != null && profile.has("model") ? profile.get("model").getAsString() : "";
                JsonObject answer = new JsonObject();
                boolean known = aliases.containsKey(model);
                answer.addProperty("code", known ? 0 : 1);
                answer.addProperty("status", known ? 0 : 1);
                if (known) answer.addProperty("alias", aliases.get(model));
                send(exchange, 200, encrypt(answer.toString()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/report") && method.equals("POST")) {
                reports.add(body(exchange));
                send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        send(exchange, code, body, -1);
    }

    /** rate: bytes a second, 0 for no limit, -1 for the throttle's. */
    private void send(HttpExchange exchange, int code, byte[] body, int rate) throws IOException {
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        exchange.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                for (int at = 0; at < body.length; at += 8192) {
                    out.write(body, at, Math.min(8192, body.length - at));
                    out.flush();
                    int pace = rate < 0 ? bytesPerSecond : rate;
                    if (pace > 0) Thread.sleep(8192L * 1000 / pace);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The whole body, or the part a Range header asks for (its end may lie past the end). */
    private void sendRanged(HttpExchange exchange, byte[] data) throws IOException {
        sendRanged(exchange, data, -1);
    }

    private void sendRanged(HttpExchange exchange, byte[] data, int rate) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) {
            send(exchange, 200, data, rate);
            return;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        if (start >= data.length || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(exchange, 416, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, part, 0, part.length);
        send(exchange, 206, part, rate);
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
