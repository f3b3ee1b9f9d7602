// Stand-in server, on this machine's loopback only, for the Google services behind the premium checks:
// the OAuth 2.0 token endpoint (any credentials get a fresh access token) and the Play Developer API's
// subscription get/acknowledge. It knows no subscription, so every purchase token is answered as not
// found, unless a test sets one with setSubscription.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GoogleServicesStandIn implements AutoCloseable {
    private static final Pattern SUBSCRIPTION = Pattern.compile(
            "/androidpublisher/v3/applications/([^/]+)/purchases/subscriptions/([^/]+)/tokens/([^/:]+)(:acknowledge)?");

    private static final class Subscription {
        final long startTimeMillis;
        final long expiryTimeMillis;
        final boolean autoRenewing;
        final String orderId;
        volatile int acknowledgementState;

        Subscription(long startTimeMillis, long expiryTimeMillis, boolean autoRenewing, String orderId) {
            this.startTimeMillis = startTimeMillis;
            this.expiryTimeMillis = expiryTimeMillis;
            this.autoRenewing = autoRenewing;
            this.orderId = orderId;
        }
    }

    private final HttpServer server;
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();

    private GoogleServicesStandIn(HttpServer server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1:port (0: any free port). */
    public static GoogleServicesStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        GoogleServicesStandIn standIn = new GoogleServicesStandIn(server);
        server.createContext("/o/oauth2/token", standIn::token);
        server.createContext("/androidpublisher/", standIn::subscription);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The subscription of a purchase token, as the Play Developer API reports it (not yet acknowledged). */
    public void setSubscription(String purchaseToken, long startTimeMillis, long expiryTimeMillis, boolean autoRenewing, String orderId) {
        subscriptions.put(purchaseToken, new Subscription(startTimeMillis, expiryTimeMillis, autoRenewing, orderId));
    }

    public boolean isAcknowledged(String purchaseToken) {
        Subscription subscription = subscriptions.get(purchaseToken);
        return subscription != null && subscription.acknowledgementState == 1;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, error(405, "Method not allowed"));
            return;
        }
        send(exchange, 200, "{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":3599,\"token_type\":\"Bearer\"}");
    }

    private void subscription(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        Matcher matcher = SUBSCRIPTION.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            send(exchange, 404, error(404, "Not found"));
            return;
        }
        // This stub checks only that the header is there, not the token in it, while the Play
        // Developer API answers 401 to a token it does not accept.
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            send(exchange, 401, error(401, "Request is missing required authentication credential."));
            return;
        }
        boolean acknowledge = matcher.group(4) != null;
        String method = exchange.getRequestMethod();
        if (acknowledge ? !"POST".equals(method) : !"GET".equals(method)) {
            send(exchange, 405, error(405, "Method not allowed"));
            return;
        }
        // This stub looks a purchase up by its token alone and ignores the package and
        // subscription in the path, while the real API needs all three to match.
        Subscription subscription = subscriptions.get(matcher.group(3));
        if (subscription == null) {
            send(exchange, 404, error(404, "The subscription purchase was not found."));
            return;
        }
        if (acknowledge) {
            subscription.acknowledgementState = 1;
            send(exchange, 200, "");
            return;
        }
        send(exchange, 200, "{\"kind\":\"androidpublisher#subscriptionPurchase\""
                + ",\"startTimeMillis\":\"" + subscription.startTimeMillis + "\""
                + ",\"expiryTimeMillis\":\"" + subscription.expiryTimeMillis + "\""
                + ",\"autoRenewing\":" + subscription.autoRenewing
                + ",\"orderId\":\"" + subscription.orderId + "\""
                + ",\"acknowledgementState\":" + subscription.acknowledgementState + "}");
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
