// Starts both stand-in servers (GoogleServicesStandIn, TimeServicesStandIn) on the loopback ports that the
// base-URL settings (src/main/res/values/strings_services.xml) name, or on the ports given: GOOGLE TIME.
package standin.server;

import java.io.IOException;

public final class StandInServers {
    private StandInServers() {
    }

    public static void main(String[] args) throws IOException {
        int google = args.length > 0 ? Integer.parseInt(args[0]) : 18461;
        int time = args.length > 1 ? Integer.parseInt(args[1]) : 18462;
        GoogleServicesStandIn.start(google);
        TimeServicesStandIn.start(time);
        System.out.println("stand-in servers on 127.0.0.1:" + google + " (Google OAuth, Play Developer API) and 127.0.0.1:" + time + " (time)");
    }
}
