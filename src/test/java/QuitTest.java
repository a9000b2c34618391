import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 11: Quit Game ends the MIDlet. */
public class QuitTest {

	@Test
	public void quitGameEndsTheMidlet() throws Exception {
		Phone.start();
		// Up wraps from the first entry to the last, Quit Game.
		Phone.key(-1);
		// No sync after this key: the ended MIDlet's display serves no more calls.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-6);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
	}
}
