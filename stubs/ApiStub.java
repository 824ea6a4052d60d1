// Stand-in for the app's server (https://api.notes-service.example/api/), which can't be reached
// here. Serves on 127.0.0.1 the two calls the app makes: POST /api/timestamp and
// POST /api/groups/setparams. Run: java stubs/ApiStub.java [port]   (default 8765), then start
// the app with -Dslib.api.url=http://127.0.0.1:8765/api/
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiStub {
    // Settings JSON per account id, kept in memory only.
    private static final Map<String, String> sParams = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                Map<String, String> form = parseForm(ex.getRequestBody());
                String reply;
                if (!"POST".equals(ex.getRequestMethod())) {
                    reply = "{\"err\":405,\"msg\":\"POST only\",\"data\":null}";
                } else if (path.equals("/api/timestamp")) {
                    long now = System.currentTimeMillis() / 1000;
                    reply = "{\"err\":0,\"msg\":\"\",\"data\":{\"timestamp\":" + now + "}}";
                } else if (path.equals("/api/groups/setparams")) {
                    String id = form.get("id");
                    if (id == null || id.isEmpty() || form.get("params") == null) {
                        reply = "{\"err\":1,\"msg\":\"id and params required\",\"data\":null}";
                    } else {
                        sParams.put(id, form.get("params"));
                        reply = "{\"err\":0,\"msg\":\"\",\"data\":{}}";
                    }
                } else {
                    reply = "{\"err\":404,\"msg\":\"unknown call\",\"data\":null}";
                }
                System.out.println(ex.getRequestMethod() + " " + path + " " + form + " -> " + reply);
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream os = ex.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
        System.out.println("ApiStub serving http://127.0.0.1:" + port + "/api/");
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : out.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }
}
