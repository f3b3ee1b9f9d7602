// Stand-in server, on this machine's loopback only, for the time services the premium checks ask for the
// current UTC time (TimeZoneDB, WorldTimeAPI, World Clock API): each answers with this machine's real
// current time, in that service's JSON shape. Any TimeZoneDB key is accepted.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public final class TimeServicesStandIn implements AutoCloseable {
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter MICROS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer server;

    private TimeServicesStandIn(HttpServer server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1:port (0: any free port). */
    public static TimeServicesStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2.1/get-time-zone", TimeServicesStandIn::timezoneDb);
        server.createContext("/api/timezone/Etc/UTC", TimeServicesStandIn::worldTime);
        // This stub answers /api/ip in UTC, while WorldTimeAPI answers in the time zone it finds
        // for the caller's IP address.
        server.createContext("/api/ip", TimeServicesStandIn::worldTime);
        server.createContext("/api/json/utc/now", TimeServicesStandIn::worldClock);
        server.start();
        return new TimeServicesStandIn(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static void timezoneDb(HttpExchange exchange) throws IOException {
        Instant now = Instant.now();
        GoogleServicesStandIn.send(exchange, 200, "{\"status\":\"OK\",\"message\":\"\",\"zoneName\":\"UTC\",\"abbreviation\":\"UTC\""
                + ",\"gmtOffset\":0,\"timestamp\":" + now.getEpochSecond()
                + ",\"formatted\":\"" + SECONDS.format(now) + "\"}");
    }

    private static void worldTime(HttpExchange exchange) throws IOException {
        Instant now = Instant.now();
        // This stub sends only some of WorldTimeAPI's fields; the real reply also has others, such
        // as datetime and day_of_week.
        GoogleServicesStandIn.send(exchange, 200, "{\"timezone\":\"Etc/UTC\",\"unixtime\":" + now.getEpochSecond()
                + ",\"utc_datetime\":\"" + MICROS.format(now) + "\",\"utc_offset\":\"+00:00\"}");
    }

    private static void worldClock(HttpExchange exchange) throws IOException {
        Instant now = Instant.now();
        GoogleServicesStandIn.send(exchange, 200, "{\"currentDateTime\":\"" + MINUTES.format(now) + "\",\"utcOffset\":\"00:00:00\""
                + ",\"timeZoneName\":\"UTC\"}");
    }
}
