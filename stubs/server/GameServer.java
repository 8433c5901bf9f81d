// Stand-in for the game's servers (game API, gift codes, order submit and Google Play purchase
// verification), for local runs only. It listens on 127.0.0.1, answers from the data file given on
// the command line and logs each request it answers. As a billing stand-in it answers every
// purchase verification as not paid.
//
// Run: java stubs/server/GameServer.java PORT DATAFILE
// e.g. java stubs/server/GameServer.java 8765 stubs/server/gameserver.properties

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the data file as properties once at start, then serves every path on the loopback address
 * through one handler that picks a JSON answer by path. Missing properties fall back to empty
 * strings or "{}". A gift code is the first "code" string in the body, compared as written against
 * the comma-separated giftCodes list. Unknown paths get 404 with body "{}".
 */
public class GameServer {
    private static final Pattern CODE = Pattern.compile("\"code\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private static Properties data;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java GameServer.java PORT DATAFILE");
            System.exit(2);
        }
        data = new Properties();
        try (Reader in = new FileReader(args[1], StandardCharsets.UTF_8)) {
            data.load(in);
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("GameServer on " + server.getAddress() + " with " + args[1]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String answer;
        switch (path) {
            case "/app/product/info":
                answer = data.getProperty("productInfo", "{}");
                break;
            case "/app/review/status":
                answer = "{\"reviewStatus\":" + quote(data.getProperty("reviewStatus", "")) + "}";
                break;
            case "/app/praise/param":
                answer = "{\"praiseRewardedParam\":" + quote(data.getProperty("praiseRewardedParam", "")) + "}";
                break;
            case "/app/version/latest":
                answer = "{\"version\":" + quote(data.getProperty("version", "")) + ",\"url\":"
                        + quote(data.getProperty("url", "")) + "}";
                break;
            case "/app/giftcode/verify":
                Matcher m = CODE.matcher(body);
                boolean accepted = m.find() && Arrays.asList(data.getProperty("giftCodes", "").split("\\s*,\\s*"))
                        .contains(m.group(1));
                answer = "{\"accepted\":" + accepted + "}";
                break;
            case "/google/submit":
                answer = "{\"received\":true}";
                break;
            case "/google/purchases/verify":
                // Never paid: status 2 is neither paid (0, 10) nor refunded/expired (-1, 1, 11).
                answer = "{\"data\":" + quote("{\"purchaseStatus\":2}") + "}";
                break;
            default:
                answer = null;
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " " + body + " -> "
                + (answer == null ? "404" : answer));
        byte[] bytes = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
