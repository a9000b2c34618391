/*
 * Starts ScoreServer.java as its own JVM on a free loopback port and routes the phone's HTTP to it
 * through the proxy properties before the phone starts. Each test ends a run, fills the game's
 * submit form and reads the server's printed request lines and the canvas's reply to check the
 * outcome.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 13: a score sent to the score server's stand-in on loopback, through the JVM's proxy settings. */
public class ScoreSubmitTest {
	static Process server;
	static final List<String> printed = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void start() throws Exception {
		int port;
		// Port 0 yields a free port; the socket closes before the server binds it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/score-server/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		// Collects the server's output lines; as a daemon it cannot keep the test JVM alive.
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;) {
					printed.add(line);
				}
			} catch (IOException e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// The first printed line means the server is listening, so requests made after this are
		// answered.
		Phone.waitFor(() -> !printed.isEmpty());
		// Set before Phone.start so the phone's HTTP connections use this proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Phone.start();
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	private static RagingRiverCanvas form() throws Exception {
		// KEY_NUM1 at the save prompt opens the submit form.
		Phone.key(Canvas.KEY_NUM1);
		Phone.waitFor(() -> Display.getDisplay(Phone.midlet).getCurrent() == Phone.canvas.form);
		return Phone.canvas;
	}

	private static void submit(String name) throws Exception {
		RagingRiverCanvas c = form();
		c.nameField.setString(name);
		c.phoneField.setString("123");
		// Calls the form's command handler as pressing confirm would.
		c.commandAction(c.confirmCommand, c.form);
	}

	@Test
	public void aScoreReachesTheServerAndItsErrorIsExplained() throws Exception {
		Phone.endRun(1, 140);
		int score = Phone.canvas.score;
		submit("Tom&Jerry");
		Phone.waitState(GameThread.STATE_SUBMIT_OK);
		// The & in the name must arrive encoded as %26 so it is not read as the next parameter.
		assertTrue(printed.toString().contains("PlayerName=Tom%26Jerry&Score=" + score + "&"));
		Phone.key(-6);
		assertEquals(GameThread.STATE_MAIN_MENU, Phone.game.state);

		Phone.endRun(1, 140);
		// A space in the name makes the server answer Err|2, kept in serverReply; -6 then returns
		// to the save prompt.
		submit("a b");
		Phone.waitState(GameThread.STATE_SUBMIT_ERROR);
		assertEquals("Err|2", Phone.canvas.serverReply);
		Phone.key(-6);
		assertEquals(GameThread.STATE_SAVE_PROMPT, Phone.game.state);

		RagingRiverCanvas c = form();
		// The return command leaves the form for the main menu without sending.
		c.commandAction(c.returnCommand, c.form);
		assertEquals(GameThread.STATE_MAIN_MENU, Phone.game.state);
	}
}
