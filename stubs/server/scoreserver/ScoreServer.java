/*
 * Stand-in for the app's score server, which can't be had here: a small HTTP server on 127.0.0.1,
 * JDK only. GET /ttwc/matchs answers the JSON array of scores in the file it is given, as the file
 * stands at that request; GET /ttwc/fetch/matchs (the refresh request) answers 200. The app
 * reaches it as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests
 * for http://scores-api.example/... and http://refresh-api.example/... arrive here by path.
 * Alone: java stubs/server/scoreserver/ScoreServer.java <scores.json> <port>
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScoreServer {

	public static final String SCORES_PATH = "/ttwc/matchs";
	public static final String FETCH_PATH = "/ttwc/fetch/matchs";

	private final HttpServer mServer;
	private final Path mScoresFile;
	private final Map<String, Integer> mRequestCounts = new ConcurrentHashMap<String, Integer>();

	public ScoreServer(Path scoresFile, int port) throws IOException {
		mScoresFile = scoresFile;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		// Through a proxy the request URI is absolute; only its path names the call.
		String path = exchange.getRequestURI().getPath();
		mRequestCounts.merge(path, 1, Integer::sum);
		if (path.equals(SCORES_PATH)) {
			byte[] body = Files.readAllBytes(mScoresFile);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} else {
			exchange.sendResponseHeaders(path.equals(FETCH_PATH) ? 200 : 404, -1);
		}
		exchange.close();
	}

	/** How many requests arrived for the path, e.g. FETCH_PATH. */
	public int requestCount(String path) {
		return mRequestCounts.getOrDefault(path, 0);
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new ScoreServer(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("Score server on 127.0.0.1:" + args[1] + " serving " + args[0]);
	}
}
