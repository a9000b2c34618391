import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's score server, which can't be had: answers /gamescore/addscore.asp on
 * 127.0.0.1 at the given port, with "Err|2" for a space in PlayerName, "Err|6" for a Score below 0
 * and "OK" otherwise. The phone reaches it through the JVM's http.proxyHost/http.proxyPort, so
 * the request line carries the whole URL, and each value arrives URL-encoded.
 * Start: java stubs/score-server/ScoreServer.java PORT
 */
public class ScoreServer {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("score server stand-in listening on 127.0.0.1:" + port);
			while (true) {
				try (Socket socket = server.accept()) {
					answer(socket);
				} catch (Exception e) {
					System.out.println("request failed: " + e);
				}
			}
		}
	}

	private static void answer(Socket socket) throws Exception {
		BufferedReader in = new BufferedReader(
				new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		String requestLine = in.readLine();
		if (requestLine == null) {
			return;
		}
		String header;
		do {
			header = in.readLine();
		} while (header != null && !header.isEmpty());
		System.out.println(requestLine);

		// "GET <target> HTTP/1.1", where the target may itself hold spaces
		String target = requestLine.substring(requestLine.indexOf(' ') + 1,
				requestLine.lastIndexOf(' '));
		if (target.startsWith("http://")) {
			int slash = target.indexOf('/', "http://".length());
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int query = target.indexOf('?');
		String path = query < 0 ? target : target.substring(0, query);
		if (!path.equals("/gamescore/addscore.asp")) {
			reply(socket.getOutputStream(), "404 Not Found", "not found");
			return;
		}
		String playerName = "";
		String score = "0";
		if (query >= 0) {
			for (String pair : target.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? ""
						: URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				if (name.equals("PlayerName")) {
					playerName = value;
				} else if (name.equals("Score")) {
					score = value;
				}
			}
		}
		String body;
		if (playerName.indexOf(' ') >= 0) {
			body = "Err|2";
		} else if (Integer.parseInt(score.trim()) < 0) {
			body = "Err|6";
		} else {
			body = "OK";
		}
		reply(socket.getOutputStream(), "200 OK", body);
	}

	private static void reply(OutputStream out, String status, String body) throws Exception {
		byte[] content = body.getBytes(StandardCharsets.ISO_8859_1);
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: "
				+ content.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(content);
		out.flush();
	}
}
