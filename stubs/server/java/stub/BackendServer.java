// Stand-in for the app's backend and for the checkout server, for local runs and tests only.
// One JDK HTTP server on 127.0.0.1:8089 (port overridable by the first argument) serves
//   /api/<Resource>      the ServiceBaseUrl services (form posts inputStr={"Table1":[{...}]}, and PromocionesEstado JSON),
//   /notif/...           the CDPNotificationApi services (push, promotions, weather, notification images),
//   /checkout/...        the checkout stand-in (CreatePreference, and a plain pay page that never charges),
//   /img/*.png, /promo/* placeholder images and pages.
// The work is done by stub.Backend over stub.Catalog (data/backend-data.json).
// Run: mvn -q test-compile exec:java -Dexec.mainClass=stub.BackendServer -Dexec.classpathScope=test
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    public static final int DEFAULT_PORT = 8089;

    /**
     * Sale states by external reference ("En Proceso", "Vendido", ...). The checkout stand-in never
     * charges, so sales stay "En Proceso"; only test code may set one to "Vendido".
     */
    public static final Map<String, String> saleStates = new ConcurrentHashMap<>();

    private static BackendServer running;

    private final HttpServer http;
    private final Backend backend;
    public final int port;

    private BackendServer(int port) throws IOException {
        this.port = port;
        this.backend = new Backend(new Catalog("http://127.0.0.1:" + port + "/"), saleStates);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server, or returns the one already running in this JVM. */
    public static synchronized BackendServer start(int port) throws IOException {
        if (running == null) {
            saleStates.clear();
            running = new BackendServer(port);
        }
        return running;
    }

    /** The devices registered through push/RegisterDevice, by DeviceSk. */
    public Map<String, com.google.gson.JsonObject> devices() {
        return backend.devices;
    }

    /** Stops it; the next start begins again from the data file. */
    public void stop() {
        synchronized (BackendServer.class) {
            http.stop(0);
            if (running == this) running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + port + "/ (api/, notif/, checkout/)");
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.endsWith(".png") || path.startsWith("/notif/smallimage") || path.startsWith("/notif/image")) {
                send(ex, 200, "image/png", png(path + (query == null ? "" : query)));
            } else if (path.startsWith("/checkout/pay") || path.startsWith("/promo/")) {
                send(ex, 200, "text/html; charset=utf-8", backend.page(path, query).getBytes(StandardCharsets.UTF_8));
            } else {
                Backend.Reply r = backend.handle(path, body);
                send(ex, r.status, "application/json; charset=utf-8", r.json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    ("{\"Resultado\":{\"Codigo\":\"500\",\"Descripcion\":\"" + e.getClass().getSimpleName() + "\"}}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 48x48 PNG of one solid colour, the colour taken from the requested name. */
    static byte[] png(String name) throws IOException {
        int w = 48, h = 48, rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(int4(data.length));
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
