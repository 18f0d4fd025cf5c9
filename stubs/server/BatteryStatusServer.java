// Stand-in for the app's own web server, which can't be had here. It serves the two calls the app
// makes (Constant.SendMail and Constant.AutoRegister) on this machine, on the JDK's HTTP server.
// Start: java stubs/server/BatteryStatusServer.java [port, default 8085] [data folder]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BatteryStatusServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path data = Paths.get(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/batterystatus-server");
        Files.createDirectories(data);
        Path outbox = data.resolve("outbox.txt");
        Path devices = data.resolve("devices.txt");
        if (!Files.exists(devices)) {
            Files.createFile(devices);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/SendMail", exchange -> {
            Map<String, String> message = readJson(exchange);
            String missing = missing(message, "name", "Subject", "email", "desc");
            if (missing != null) {
                answer(exchange, "{\"Status\":\"Failed\",\"Message\":\"" + missing + " is missing\"}");
                return;
            }
            append(outbox, "From: " + message.get("name") + " <" + message.get("email") + ">\nSubject: "
                    + message.get("Subject") + "\n\n" + message.get("desc") + "\n----\n");
            answer(exchange, "{\"Status\":\"Success\"}");
        });
        server.createContext("/AutoRegister", exchange -> {
            Map<String, String> device = readJson(exchange);
            String missing = missing(device, "udid", "token");
            if (missing != null) {
                answer(exchange, "{\"status\":\"0\",\"Message\":\"" + missing + " is missing\"}");
                return;
            }
            synchronized (BatteryStatusServer.class) {
                List<String> known = Files.readAllLines(devices, StandardCharsets.UTF_8);
                if (known.stream().anyMatch(line -> line.split("\t")[0].equals(device.get("udid")))) {
                    answer(exchange, "{\"status\":\"0\",\"Message\":\"Device already registered\"}");
                    return;
                }
                append(devices, device.get("udid") + "\t" + device.get("token") + "\t" + device.get("version") + "\n");
            }
            answer(exchange, "{\"status\":\"1\"}");
        });
        server.start();
        System.out.println("Listening on http://127.0.0.1:" + port + "/ ; outbox: " + outbox + " ; devices: " + devices);
    }

    private static String missing(Map<String, String> fields, String... names) {
        for (String name : names) {
            String value = fields.get(name);
            if (value == null || value.trim().isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static synchronized void append(Path file, String text) throws IOException {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads a flat JSON object of strings (and plain values) from the request body. */
    private static Map<String, String> readJson(HttpExchange exchange) throws IOException {
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        int[] at = {text.indexOf('{') + 1};
        if (at[0] == 0) {
            return fields;
        }
        while (true) {
            skipSpace(text, at);
            if (at[0] >= text.length() || text.charAt(at[0]) != '"') {
                return fields;
            }
            String key = readString(text, at);
            skipSpace(text, at);
            at[0]++; // the colon
            skipSpace(text, at);
            String value;
            if (text.charAt(at[0]) == '"') {
                value = readString(text, at);
            } else {
                int start = at[0];
                while (at[0] < text.length() && ",}".indexOf(text.charAt(at[0])) < 0) {
                    at[0]++;
                }
                value = text.substring(start, at[0]).trim();
            }
            fields.put(key, value);
            skipSpace(text, at);
            if (at[0] >= text.length() || text.charAt(at[0]) != ',') {
                return fields;
            }
            at[0]++;
        }
    }

    private static void skipSpace(String text, int[] at) {
        while (at[0] < text.length() && Character.isWhitespace(text.charAt(at[0]))) {
            at[0]++;
        }
    }

    private static String readString(String text, int[] at) {
        StringBuilder out = new StringBuilder();
        at[0]++; // the opening quote
        while (at[0] < text.length()) {
            char c = text.charAt(at[0]++);
            if (c == '"') {
                break;
            }
            if (c == '\\') {
                char e = text.charAt(at[0]++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(text.substring(at[0], at[0] + 4), 16)); at[0] += 4; break;
                    default: out.append(e);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
