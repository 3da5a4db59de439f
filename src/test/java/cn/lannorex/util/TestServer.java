/*
 * Wraps the JDK's built-in HttpServer on a free loopback port. A single handler at / records the
 * raw query and body, then writes the fixed status and response bytes. Tests read query and body
 * after their client call has returned.
 */
package cn.lannorex.util;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** An HTTP server on 127.0.0.1 for the tests: answers each request with one status and body, and keeps the last request's query and body. */
public class TestServer implements AutoCloseable {

	private final HttpServer server;
	/**
	 * These fields are volatile because the handler writes them on the server's thread while the
	 * test thread reads them.
	 */
	public volatile String query;
	public volatile String body;

	public TestServer(int status, byte[] response) throws IOException {
		// Port 0 lets the system pick a free port, and url() reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A response length of 0 makes HttpServer send a chunked body, which is empty here.
			exchange.sendResponseHeaders(status, response.length);
			exchange.getResponseBody().write(response);
			exchange.close();
		});
		server.start();
	}

	public TestServer(int status, String response) throws IOException {
		this(status, response.getBytes(StandardCharsets.UTF_8));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** A URL on 127.0.0.1 whose port refuses connections. */
	public static String refusedUrl() throws IOException {
		// Binds a free loopback port, builds its URL and closes the socket on return, so later
		// connections to that port are refused unless something else takes it.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	@Override
	public void close() {
		// Stops at once, with no delay for open exchanges.
		server.stop(0);
	}
}
