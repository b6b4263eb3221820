/*
 * Stand-in for a submitted parcel-logistics application, which can't be had here. A plain REST
 * server, JDK only, answering the requests of CheckSwkomIntegrationTest and of the swkom_parceltnt
 * REST checks. Start it with: java stubs/ParcelApp.java <port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ParcelApp {
    private static final Pattern CODE = Pattern.compile("\"code\"\\s*:\\s*\"([^\"]*)\"");
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static volatile String warehouse;
    private static volatile List<String> hopCodes = List.of();
    private static final Set<String> parcels = ConcurrentHashMap.newKeySet();
    private static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ParcelApp::handle);
        server.start();
        System.out.println("ParcelApp listening on http://localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 404;
        String answer = "";
        if (path[0].equals("warehouse")) {
            if (method.equals("POST") && path.length == 1) {
                List<String> codes = codesOf(body);
                status = codes.isEmpty() ? 400 : 201;
                if (status == 201) {
                    warehouse = body;
                    hopCodes = codes;
                }
            } else if (method.equals("GET") && path.length == 1 && warehouse != null) {
                status = 200;
                answer = warehouse;
            } else if (method.equals("GET") && path.length == 2 && warehouse != null) {
                answer = findHop(warehouse, path[1]);
                status = answer == null ? 404 : 200;
            }
        } else if (path[0].equals("parcel")) {
            String id = path.length > 1 ? path[1] : null;
            if (method.equals("POST") && id == null) {
                id = random.ints(9, 0, ID_CHARS.length()).mapToObj(i -> String.valueOf(ID_CHARS.charAt(i)))
                        .collect(Collectors.joining());
                parcels.add(id);
                status = 201;
                answer = "{\"trackingId\": \"" + id + "\"}";
            } else if (id != null && parcels.contains(id)) {
                if (method.equals("GET") && path.length == 2) {
                    status = 200;
                    answer = trackingInformation();
                } else if (method.equals("POST") && path.length == 4 && path[2].equals("reportHop")) {
                    status = hopCodes.contains(path[3]) ? 200 : 404;
                } else if (method.equals("POST") && path.length == 3 && path[2].equals("reportDelivery")) {
                    status = 200;
                }
            }
        }
        System.out.println(method + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static List<String> codesOf(String json) {
        List<String> codes = new ArrayList<>();
        Matcher m = CODE.matcher(json);
        while (m.find()) codes.add(m.group(1));
        return codes;
    }

    private static String trackingInformation() {
        String futureHops = hopCodes.stream()
                .map(c -> "{\"code\": \"" + c + "\", \"description\": \"Hop " + c + "\", \"dateTime\": null}")
                .collect(Collectors.joining(", "));
        return "{\"state\": \"InTransport\", \"visitedHops\": [], \"futureHops\": [" + futureHops + "]}";
    }

    /** Returns the JSON object whose own "code" is the given one, or null. */
    private static String findHop(String json, String code) {
        Matcher key = Pattern.compile("\"code\"\\s*:\\s*\"" + Pattern.quote(code) + "\"").matcher(json);
        Deque<Integer> starts = new ArrayDeque<>();
        int depth = -1;     // depth of the object holding the code, once seen
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                if (depth < 0 && key.region(i, json.length()).lookingAt()) depth = starts.size();
                i = endOfString(json, i);
            } else if (c == '{') {
                starts.push(i);
            } else if (c == '}') {
                int start = starts.pop();
                if (starts.size() + 1 == depth) return json.substring(start, i + 1);
            }
        }
        return null;
    }

    private static int endOfString(String json, int quote) {
        int i = quote + 1;
        while (i < json.length() && json.charAt(i) != '"') i += json.charAt(i) == '\\' ? 2 : 1;
        return i;
    }
}
