// Stand-in for the exception report collector at https://tracking.example/api/post.php, which can't
// be had here: an HTTPS server on this machine (port 443) that keeps the fields of every form posted
// to it. The JVM settings of the build point tracking.example at 127.0.0.1 and trust its key.
package host;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReportCollector {
	private final HttpsServer _server;
	private final List<Map<String, String>> _reports = new CopyOnWriteArrayList<>();

	public ReportCollector() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		_server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		_server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		_server.createContext("/api/post.php", exchange -> {
			Map<String, String> fields = new LinkedHashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					fields.put(URLDecoder.decode(pair.substring(0, eq), ISO_8859_1), URLDecoder.decode(pair.substring(eq + 1), ISO_8859_1));
			}
			_reports.add(fields);
			byte[] answer = "OK".getBytes(ISO_8859_1);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		_server.start();
	}

	public List<Map<String, String>> getReports() {
		return _reports;
	}

	public void stop() {
		_server.stop(0);
	}
}
