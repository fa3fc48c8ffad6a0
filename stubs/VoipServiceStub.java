// Stand-in for the service's web server (www.voipservice.example), which can't be had here.
// Serves the files of stubs/voipservice/ by request path on 127.0.0.1, app.json among them.
// The app reaches it through the JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
// Run from the project root: java stubs/VoipServiceStub.java PORT
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class VoipServiceStub {

	public static void main(String[] args) throws Exception {
		Path root = Path.of("stubs", "voipservice").toAbsolutePath();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
			if (file.startsWith(root) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Service stand-in on 127.0.0.1:" + args[0]);
	}
}
