// Stand-in for the scan API server, which can't be had: it answers the form POST that
// ActivityAntivirus.ScanningVirus sends (app_name, resource = the file's SHA-256, filename) with
// {"virus":"NAME"} when resource is in its signature list, {"virus":null} otherwise. The list is a
// text file, one "sha256 name" a line.
package scanapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ScanApiServer {
	/** The port of xvlnw_api_server in strings.xml. */
	public static final int PORT = 18765;

	public static HttpServer start(int port, File signatures) throws IOException {
		final Map<String, String> viruses = new HashMap<String, String>();
		for (String line : Files.readAllLines(signatures.toPath(), StandardCharsets.UTF_8)) {
			String[] entry = line.trim().split("\\s+", 2);
			if (entry.length == 2) {
				viruses.put(entry[0].toLowerCase(), entry[1]);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/scan", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String virus = null;
				for (String pair : form.split("&")) {
					String[] field = pair.split("=", 2);
					if (field.length == 2 && "resource".equals(URLDecoder.decode(field[0], "UTF-8"))) {
						virus = viruses.get(URLDecoder.decode(field[1], "UTF-8").toLowerCase());
					}
				}
				String json = virus == null ? "null" : "\"" + virus.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
				byte[] body = ("{\"virus\":" + json + "}").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/** Arguments: the signature list (default stubs/signatures.txt) and the port. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
		start(port, new File(args.length > 0 ? args[0] : "stubs/signatures.txt"));
		System.out.println("Scan API stand-in on http://127.0.0.1:" + port + "/scan");
	}
}
