/*
 * Stand-in for the app's version server, whose host name never resolves here. A small HTTP
 * server on a local port: it answers the path of the version file with the version number it
 * was given when started. The app reaches it through the standard http.proxyHost and
 * http.proxyPort settings, never through a changed URL.
 * Start: java -cp target/classes server.VersionServer <port> <version>
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer {

	public static final String PATH = "/versions/android.txt";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		System.out.println("Version " + args[1] + " served on port " + server.getAddress().getPort());
	}

	/** Serves the version on the port (0 picks a free one) until the server is stopped. */
	public static HttpServer start(int port, int version) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final byte[] body = (version + "\n").getBytes(StandardCharsets.US_ASCII);
		server.createContext(PATH, exchange -> {
			if (!exchange.getRequestURI().getPath().equals(PATH)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
