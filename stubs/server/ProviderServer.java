package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for the provider's web services (sign-in, settings, ad config), which can't be had here.
 * It answers key=value lines from the files of its data folder: USER.account, settings and adv.
 */
public class ProviderServer {
	public static HttpServer start(int port, File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/signin", exchange -> reply(exchange, signIn(data, exchange)));
		server.createContext("/settings", exchange -> reply(exchange, Files.readString(new File(data, "settings").toPath())));
		server.createContext("/adv", exchange -> reply(exchange, Files.readString(new File(data, "adv").toPath())));
		server.start();
		return server;
	}

	/** result=8251 for no such user, 8250 for a wrong password, else 0 with the profile lines. */
	private static String signIn(File data, HttpExchange exchange) throws IOException {
		Properties query = new Properties();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.setProperty(kv[0], URLDecoder.decode(kv[1], UTF_8));
		}
		File file = new File(data, query.getProperty("user") + ".account");
		if (!file.isFile()) {
			return "result=8251";
		}
		Properties account = new Properties();
		try (Reader in = new FileReader(file, UTF_8)) {
			account.load(in);
		}
		if (!account.remove("password").equals(query.getProperty("password"))) {
			return "result=8250";
		}
		account.setProperty("result", "0");
		StringWriter out = new StringWriter();
		account.store(out, null);
		return out.toString();
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
