// Stand-in for the ad server behind adService.php: an ad service is not rebuilt here. It answers
// adService.php with the JSON array in the ad file it is given, and serves the files beside that
// file (the ad images). Not part of the app's build; start it with
//     java stubs/adserver/AdServer.java AD_FILE [PORT]
// and the app with -Dads.server=http://127.0.0.1:PORT (README.md).

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {

    public static void main(String[] args) throws IOException {
        Path adFile = Paths.get(args[0]).toAbsolutePath();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String name = Paths.get(exchange.getRequestURI().getPath()).getFileName() + "";
            Path file = name.equals("adService.php") ? adFile : adFile.resolveSibling(name);
            exchange.getRequestBody().readAllBytes();
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Ad server on http://127.0.0.1:" + port + "/adService.php, answering with " + adFile);
    }
}
