// Stand-in for the app's drawing-list and article servers (JDK only): it answers each path from
// the data folder, "/x" with the file "x.json" where there is one, else with the file "x" itself
// (the images that the JSON files list). The query string is ignored. Run it alone with
//   java stubs/server/StandInServer.java PORT DATA_FOLDER
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class StandInServer {
    private final HttpServer http;

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Serves dataFolder on this machine's loopback address at the given port. */
    public static StandInServer start(int port, File dataFolder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            File json = new File(dataFolder, path + ".json");
            File file = json.isFile() ? json : new File(dataFolder, path);
            boolean found = file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
            String type = file == json ? "application/json" : path.endsWith(".png") ? "image/png" : "text/plain";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return new StandInServer(http);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on 127.0.0.1:" + args[0]);
    }
}
