// Stand-in for the image converter server that RetrofitClient (APIService) and
// ScanServerConvertApi talk to: a small HTTP server on this machine's loopback.
package converter;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * The converter server's image-to-spreadsheet path, as the app calls it:
 * <ul>
 * <li>{@code POST /api/v1/converter/image-to-excel} (form field "file") and
 * {@code /api/v1/converter/convert-image-to-table}: header {@code AuthorizationApi} must hold a
 * token signed with the app's JWT key (JwtUtils); answers 401 otherwise. The upload is put in the
 * queue and its id answered as {@code {"data":{"id":N,"status":1}}}.</li>
 * <li>{@code GET /api/v1/queues-convert/{id}} (same header): status 2 with
 * {@code converted_data.url} once converted, or status 3 with the {@code error} text (the upload
 * is not an image); 404 for an unknown id.</li>
 * <li>{@code GET /files/{name}}: the converted workbook.</li>
 * </ul>
 * The conversion is real: the image is decoded and laid into the first sheet of an .xlsx made by
 * Apache POI. No text is recognised (ML Kit's text recognition is a stand-in that has no model,
 * and no served package reads text on every platform), so the sheet holds no text cells.
 * <p>
 * Example: {@code ScanConvertServer s = ScanConvertServer.start(); prefs "converter" base_url =
 * s.baseUrl()} points the app at it; {@link #stop()} ends it.
 */
public final class ScanConvertServer {
    /** The key JwtUtils signs the app's access tokens with. */
    private static final String JWT_KEY = "YOUR_JWT_SECRET_KEY";

    private final HttpServer server;
    private final AtomicLong nextId = new AtomicLong(1);
    /** Queue entries by id: the converted file's name, or the error at status 3. */
    private final Map<Long, String[]> queue = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Gson gson = new Gson();

    private ScanConvertServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free loopback port. */
    public static ScanConvertServer start() throws IOException {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        HttpServer http = HttpServer.create(loopback, 0);
        ScanConvertServer stand = new ScanConvertServer(http);
        http.createContext("/", stand::handle);
        http.start();
        return stand;
    }

    /** The address to store as the converter's base_url, e.g. "http://127.0.0.1:41234/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(ex, 200, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                        files.get(path.substring(7)));
                return;
            }
            if (!authorized(ex.getRequestHeaders().getFirst("AuthorizationApi"))) {
                json(ex, 401, Map.of("message", "Unauthenticated."));
                return;
            }
            if ("POST".equals(ex.getRequestMethod()) && (path.equals("/api/v1/converter/image-to-excel")
                    || path.equals("/api/v1/converter/convert-image-to-table"))) {
                byte[] image = filePart(ex);
                if (image == null) {
                    json(ex, 422, Map.of("message", "The file field is required."));
                    return;
                }
                long id = nextId.getAndIncrement();
                synchronized (queue) {
                    queue.put(id, convert(id, image));
                }
                json(ex, 200, Map.of("data", Map.of("id", id, "status", 1)));
                return;
            }
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/api/v1/queues-convert/")) {
                String[] entry;
                synchronized (queue) {
                    entry = queue.get(parseId(path.substring(23)));
                }
                if (entry == null) {
                    json(ex, 404, Map.of("message", "Queue not found."));
                    return;
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("status", entry[0] != null ? 2 : 3);
                if (entry[0] != null) {
                    data.put("converted_data", Map.of("url", baseUrl() + "files/" + entry[0]));
                } else {
                    data.put("error", entry[1]);
                }
                json(ex, 200, Map.of("data", data));
                return;
            }
            json(ex, 404, Map.of("message", "Not found."));
        } finally {
            ex.close();
        }
    }

    /**
     * Lays the image into a new workbook and keeps it as "scan_ID.xlsx"; answers {name, null},
     * or {null, error} when the upload is not an image.
     */
    private String[] convert(long id, byte[] image) throws IOException {
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
        if (decoded == null) {
            return new String[]{null, "The uploaded file is not an image."};
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(decoded, "png", png);
        try (XSSFWorkbook book = new XSSFWorkbook();
                ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            XSSFSheet sheet = book.createSheet("Sheet1");
            int picture = book.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG);
            XSSFDrawing drawing = sheet.createDrawingPatriarch();
            XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 0, 0, 1, 1);
            anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
            drawing.createPicture(anchor, picture).resize();
            book.write(out);
            String name = "scan_" + id + ".xlsx";
            files.put(name, out.toByteArray());
            return new String[]{name, null};
        }
    }

    /** Whether the token verifies against the app's JWT key (the token of authorizeDeviceClient). */
    private static boolean authorized(String token) {
        if (token == null) return false;
        try {
            JWT.require(Algorithm.HMAC256(JWT_KEY)).build().verify(token);
            return true;
        } catch (JWTVerificationException e) {
            return false;
        }
    }

    private static long parseId(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The bytes of the multipart part named "file", or null when the body has none. */
    public static byte[] filePart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return null;
        byte[] body = ex.getRequestBody().readAllBytes();
        String mark = "--" + type.substring(at + 9).replace("\"", "");
        byte[] boundary = mark.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headerEnd < 0 || next < 0) return null;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"file\"")) {
                // The part ends with CRLF before the next boundary.
                return Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private void json(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
