// Stand-in for the app's telemetry server, which can't be had here (see the class comment below).
package telemetry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's telemetry server (ServerTask's https://api.example/). It takes the form
 * POSTs adduser, addrating, addfeedback and addlogentry, whose field msg holds a JSON object,
 * keeps what they carry in memory (users by their userId, ratings, feedback, log entries) and
 * answers 200 with the JSON it stored; any other task gets 404.
 * Start: java stubs/telemetry-server/telemetry/TelemetryServer.java [port, default 8091]
 * In-process: new TelemetryServer(0), then System.setProperty("timeofday.server", server.url()).
 */
public final class TelemetryServer {
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern USER_ID = Pattern.compile("\"userId\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final List<String> ratings = new CopyOnWriteArrayList<>();
    public final List<String> feedback = new CopyOnWriteArrayList<>();
    public final List<String> logEntries = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TelemetryServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A form is read in the charset its request declares, and in ISO-8859-1 (HTTP's default) when none is.
        Matcher declared = CHARSET.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        Charset charset = declared.find() ? Charset.forName(declared.group(1)) : StandardCharsets.ISO_8859_1;
        String msg = formField(new String(exchange.getRequestBody().readAllBytes(), charset), "msg", charset);
        String task = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        if (!task.matches("adduser|addrating|addfeedback|addlogentry")) {
            status = 404;
        } else if (!"POST".equals(exchange.getRequestMethod()) || msg == null) {
            status = 400;
        } else if (task.equals("adduser")) {
            Matcher m = USER_ID.matcher(msg);
            if (m.find()) users.put(m.group(1), msg); else status = 400;
        } else {
            (task.equals("addrating") ? ratings : task.equals("addfeedback") ? feedback : logEntries).add(msg);
        }
        byte[] body = (status == 200 ? msg : status == 404 ? "Unknown task " + task : "Bad request").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String formField(String form, String name, Charset charset) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), charset);
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        TelemetryServer server = new TelemetryServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Telemetry stand-in listening on " + server.url());
    }
}
