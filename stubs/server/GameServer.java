// Stand-in for the game's server (not rebuilt here), on 127.0.0.1 only. It serves the files in
// FOLDER (the hot-update packages, GET /NAME) and answers the recharge sign request (POST /getSign)
// with {"timestamp": …, "sign": …}, the sign a SHA-256 hex digest of the posted fields and that
// timestamp. Start: java stubs/server/GameServer.java PORT FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

public class GameServer {
    public static void main(String[] args) throws IOException {
        Path folder = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            System.out.println("GET " + exchange.getRequestURI());
            if (file.startsWith(folder) && Files.isRegularFile(file)) {
                reply(exchange, 200, Files.readAllBytes(file));
            } else {
                reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/getSign", exchange -> {
            Map<String, String> fields = new TreeMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            System.out.println("sign request " + fields);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            fields.put("timestamp", timestamp);
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(fields.toString().getBytes(StandardCharsets.UTF_8));
                String json = "{\"timestamp\": \"" + timestamp + "\", \"sign\": \"" + HexFormat.of().formatHex(digest) + "\"}";
                reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("game server on 127.0.0.1:" + args[0] + " serving " + folder);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
