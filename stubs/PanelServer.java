/*
 * Stand-in for the IPTV panel, the web server that the app talks to (not the real panel).
 * Run: java stubs/PanelServer.java [port] [folder]   (defaults 8080 and stubs/panel)
 * It reads folder/panel.properties on every request:
 *   init.php          the licence check: ALWAYS refuses, {"status":0,"msg":M}, M from code.<code>=M, else "Invalid Code"
 *   check_update.php  {"version":..,"apk":..} from version= and apk=
 *   check_admov.php   {"admov":..} from admov=
 *   upload/<file>     the file from folder/upload, 404 when missing
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PanelServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/panel");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("Panel stand-in on http://127.0.0.1:" + port + "/ serving " + folder);
    }

    static void answer(HttpExchange exchange, Path folder) throws IOException {
        Properties panel = new Properties();
        Path file = folder.resolve("panel.properties");
        if (Files.exists(file)) try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            panel.load(reader);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        if (path.equals("/init.php")) {
            answer = "{\"status\":0,\"msg\":" + quote(panel.getProperty("code." + form.get("code"), "Invalid Code")) + "}";
        } else if (path.equals("/check_update.php")) {
            answer = "{\"version\":" + quote(panel.getProperty("version", "")) + ",\"apk\":" + quote(panel.getProperty("apk", "")) + "}";
        } else if (path.equals("/check_admov.php")) {
            answer = "{\"admov\":" + quote(panel.getProperty("admov", "")) + "}";
        }
        byte[] body = answer != null ? answer.getBytes(StandardCharsets.UTF_8) : null;
        if (path.startsWith("/upload/") && Files.isRegularFile(folder.resolve(path.substring(1)))) {
            body = Files.readAllBytes(folder.resolve(path.substring(1)));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            if (body != null) output.write(body);
        }
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
