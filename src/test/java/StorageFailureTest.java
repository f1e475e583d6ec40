import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A record store that cannot be written: the warning, then the game still plays. */
public class StorageFailureTest {
	@Test
	public void warnsBeforeTitleThenPlays() throws Exception {
		// the host keeps its record stores under ~/.microemulator: make that a file
		File home = Files.createTempDirectory("antivirus").toFile();
		// A file where the host wants its folder stops any record store from being written.
		new File(home, ".microemulator").createNewFile();
		// Set before the host starts so it picks up this home.
		System.setProperty("user.home", home.getPath());
		Phone.start("--rms", "file");
		Phone.waitForState(Engine.TEXT);
		assertTrue(Phone.text().startsWith("Not enough application memory"));
		// The warning leads on to the title, and play goes on without storage.
		Phone.readText(Engine.TITLE);
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.MENU);
		Phone.select("NEW GAME");
		Phone.readText(Engine.GAME);
	}
}
