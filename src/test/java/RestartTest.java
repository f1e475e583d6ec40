/*
 * Checks what a second start of the game reads back from a record store written by a first run.
 * The first run is main, launched in a child JVM whose home directory is a fresh temporary folder.
 * It turns off sound and vibration, finishes level one and exits through the menu. This JVM then
 * points user.home at that folder, starts the game on the same file store and reaches the menu.
 * The tests then check the exit code, the settings, the saved level and score, and a high score
 * entry saved at game over.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Exit, the sound and vibration settings, saved progress and game over: a first
 * run of the game (in a second JVM) turns sound and vibration off, completes
 * level 1 and exits; this run starts again on the same record store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestartTest {
	/**
	 * Kept so that a test can read the first run's exit code.
	 */
	static Process first;

	// the first run
	public static void main(String[] args) {
		// With --rms file the host keeps record stores on disk under the home directory, which is
		// what lets the second run read them.
		Phone.start("--rms", "file", "--quit");
		Phone.waitForState(Engine.TITLE);
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.MENU);
		Phone.select("SOUND ON");
		Phone.waitFor("SOUND OFF", () -> Arrays.asList(Phone.menuItems()).contains("SOUND OFF"));
		Phone.select("VIBRATION ON");
		Phone.waitFor("VIBRATION OFF", () -> Arrays.asList(Phone.menuItems()).contains("VIBRATION OFF"));
		Phone.select("NEW GAME");
		Phone.readText(Engine.GAME);
		Phone.play(() -> true, () -> Phone.state() == Engine.LEVEL_ENDING);
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.LEVEL_ENDED);
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.GAME);
		Phone.press(Phone.SOFT);
		Phone.waitForState(Engine.MENU);
		Phone.select("EXIT GAME");
		// EXIT GAME opens a further menu, whose second item is EXIT.
		Phone.waitFor("the exit menu", () -> Phone.menuItems()[1].equals("EXIT"));
		Phone.select("EXIT");
	}

	@BeforeClass
	public static void start() throws Exception {
		String home = Files.createTempDirectory("antivirus").toString();
		// This starts the same java binary on the same class path with RestartTest as the main
		// class. inheritIO shows its output in this run's.
		first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "RestartTest").inheritIO().start();
		// The first run gets up to 300 seconds. If it has exited, destroyForcibly has no effect;
		// if not, a_exitEndsTheProgram sees a nonzero exit code.
		first.waitFor(300, TimeUnit.SECONDS);
		first.destroyForcibly();
		// This must come before Phone.start, so the host opens the first run's record store.
		System.setProperty("user.home", home);
		Phone.start("--rms", "file");
		Phone.waitForState(Engine.TITLE);
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.MENU);
	}

	@Test
	public void a_exitEndsTheProgram() throws Exception {
		assertEquals(0, first.waitFor());
	}

	@Test
	public void b_soundAndVibrationSettingsAreReadBack() {
		// RESUME GAME is listed first because progress from the first run was saved.
		assertEquals(Arrays.asList("RESUME GAME", "NEW GAME", "HIGH SCORES", "INSTRUCTIONS", "SOUND OFF", "VIBRATION OFF", "EXIT GAME"),
				Arrays.asList(Phone.menuItems()));
	}

	@Test
	public void c_resumeLoadsSavedLevelAndScore() throws Throwable {
		// Record 4 holds the progress: the level number, then the score, as ints. Number 1 is the
		// second level, since level one is number 0.
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream((byte[]) Phone.inHost("DeviceEx", "read", 4)));
		assertEquals(1, saved.readInt());
		int score = saved.readInt();
		assertTrue(score > 0);
		Phone.select("RESUME GAME");
		Phone.waitForState(Engine.GAME);
		assertEquals(1, Phone.num(Phone.game(), "number"));
		assertEquals(score, Phone.num(Phone.game(), "score"));
	}

	@Test
	public void d_gameOverEntersTopTenScoreAndSavesTable() throws Throwable {
		// The lambdas below read kills[1] from this array each time they run.
		int[] kills = (int[]) Phone.get(Phone.engine(), "kills");
		int[] total = new int[1];
		// shoot all but the last four of level 2's 15 viruses (and until the score makes the table):
		// the last one in ends the game
		Phone.play(() -> kills[1] < 11 || Phone.num(Phone.game(), "score") + kills[1] * Entity.SCORE[1] < 200, () -> {
			if (Phone.state() == Engine.LEVEL_ENDED) {
				assertTrue("a level ends with energy left", Phone.num(Phone.engine(), "energy") > 0);
				Phone.press(Phone.FIRE); // a shot took two viruses and too few got in: on to the next level
			}
			// The score so far plus this level's kills times SCORE[1]. Its last value must equal
			// the engine's score at game over.
			total[0] = Phone.num(Phone.game(), "score") + kills[1] * Entity.SCORE[1];
			return Phone.state() == Engine.DEATH;
		});
		Phone.waitForState(Engine.GAME_ENDING);
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.GAME_OVER);
		assertEquals(total[0], Phone.num(Phone.engine(), "score"));
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.HIGH_SCORE_ENTRY);
		Object entry = Phone.get(Phone.engine(), "highScoreEntry");
		Phone.press('8', '6', '2', '6');
		// Cursor 2 is the third and last letter. FIRE there ends the entry.
		Phone.waitFor("the last letter", () -> Phone.num(entry, "cursor") == 2);
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.HIGH_SCORES);
		// highlight is the row the new score took. The table saved in record 1 is decoded in this
		// JVM and read at that row.
		int placed = Phone.num(Phone.get(Phone.engine(), "highScoreTable"), "highlight");
		HighScores saved = new HighScores();
		saved.setBytes((byte[]) Phone.inHost("DeviceEx", "read", 1));
		assertEquals("BZA", saved.names[placed]);
		assertEquals(Phone.num(Phone.engine(), "score"), saved.scores[placed]);
	}
}
