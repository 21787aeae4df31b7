package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the recipes web API (issue 6): the JDK's HTTP server, data in memory (see Api).
 * POST /web/api/&lt;group&gt;/&lt;action&gt; takes form-encoded or multipart bodies and answers JSON;
 * GET serves the stored photos, the operator's pictures and a small page per recipe.
 * Tests: {@code ApiServer.start(8080)}, {@code reset()}, {@code stop()}. Alone: {@code main [port]}.
 */
public final class ApiServer {
    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();
    private final HttpServer http;
    private final int port;
    private final Api api;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        api = new Api("http://localhost:" + this.port);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the port (0 = any free one), or returns the one already running there. */
    public static synchronized ApiServer start(int port) throws IOException {
        ApiServer s = RUNNING.get(port);
        if (s == null) {
            s = new ApiServer(port);
            RUNNING.put(port, s);
            RUNNING.put(s.port, s);
        }
        return s;
    }

    public void stop() {
        synchronized (ApiServer.class) {
            RUNNING.values().removeIf(s -> s == this);
        }
        http.stop(0);
    }

    /** Forgets everything stored and reloads the operator's data; contest times restart from now. */
    public void reset() {
        api.reset();
    }

    public int port() {
        return port;
    }

    /** The base URL the app's Constants.BASE_URL should hold, e.g. http://localhost:8080/web/api/ */
    public String baseUrl() {
        return "http://localhost:" + port + "/web/api/";
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening on " + s.baseUrl());
    }

    /** The rule of Constants.encode: lowercase hex SHA-256 of the UTF-8 bytes of id + ":telsatra". */
    public static String encode(String id) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(md.digest((id + ":telsatra").getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/web/api/")) {
                Map<String, Object> res;
                if (!"POST".equals(ex.getRequestMethod())) {
                    res = Api.error(405, "Use POST");
                } else {
                    Map<String, String> p = new HashMap<>();
                    Map<String, Api.Upload> files = new HashMap<>();
                    readBody(ex, p, files);
                    res = api.call(path.substring("/web/api/".length()).replaceAll("/+$", ""), p, files);
                }
                send(ex, (Integer) res.get("code"), "application/json; charset=utf-8",
                        json(res).getBytes(StandardCharsets.UTF_8));
            } else {
                Object[] file = api.file(path);
                if (file == null) send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, (String) file[0], (byte[]) file[1]);
            }
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=utf-8",
                    json(Api.error(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- request bodies -------------------------------------------------------------------

    private static void readBody(HttpExchange ex, Map<String, String> p, Map<String, Api.Upload> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1), p, files);
        else form(new String(body, StandardCharsets.UTF_8), p);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, p);
    }

    private static void form(String s, Map<String, String> p) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)");

    /** Splits a multipart/form-data body: text parts go to p, parts with a filename to files. */
    static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Api.Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = Math.max(headEnd + 4, next - 2); // the CRLF before the next delimiter
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher n = NAME.matcher(head), f = FILENAME.matcher(head), t = PART_TYPE.matcher(head);
            if (n.find()) {
                if (f.find()) {
                    if (content.length > 0) files.put(n.group(1), new Api.Upload(f.group(1), t.find() ? t.group(1).trim() : "", content));
                } else {
                    p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON ------------------------------------------------------------------------------

    /** Writes maps, collections, numbers, booleans, null and strings (anything else as its text). */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                sep = ",";
                string(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object v : c) {
                sb.append(sep);
                sep = ",";
                write(sb, v);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            string(sb, o.toString());
        }
    }

    private static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        sb.append('"');
    }

    /** Reads JSON text (for the ingredients and steps fields); numbers and booleans come back as text. */
    static Object parseJson(String s) {
        return new Object() {
            int i;

            void ws() {
                while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            }

            Object value() {
                ws();
                char c = s.charAt(i);
                if (c == '{' || c == '[') {
                    i++;
                    Map<String, Object> m = new LinkedHashMap<>();
                    List<Object> l = new ArrayList<>();
                    ws();
                    if (s.charAt(i) == (c == '{' ? '}' : ']')) {
                        i++;
                    } else {
                        do {
                            if (c == '{') {
                                String k = String.valueOf(value());
                                ws();
                                if (s.charAt(i++) != ':') throw new IllegalArgumentException("bad JSON");
                                m.put(k, value());
                            } else {
                                l.add(value());
                            }
                            ws();
                        } while (s.charAt(i++) == ',');
                    }
                    return c == '{' ? m : l;
                }
                if (c == '"') {
                    StringBuilder sb = new StringBuilder();
                    i++;
                    while ((c = s.charAt(i++)) != '"') {
                        if (c == '\\') {
                            c = s.charAt(i++);
                            switch (c) {
                                case 'n' -> c = '\n';
                                case 't' -> c = '\t';
                                case 'r' -> c = '\r';
                                case 'b' -> c = '\b';
                                case 'f' -> c = '\f';
                                case 'u' -> {
                                    c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                                    i += 4;
                                }
                                default -> { }
                            }
                        }
                        sb.append(c);
                    }
                    return sb.toString();
                }
                int st = i;
                while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
                String lit = s.substring(st, i);
                return lit.equals("null") ? null : lit;
            }
        }.value();
    }

    // ---- a plain picture for the operator's image names --------------------------------------

    /** A 96x96 PNG of one light colour, picked from the name. */
    static byte[] png(String name) {
        int w = 96, rgb = 0x808080 | (name.hashCode() & 0x7f7f7f);
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * (1 + w * 3) + 1 + x * 3;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
