/*
 * Runs the game's level, spawn, speed, save and text rules in this JVM, with no host. Each test
 * builds fresh objects and steps them with next, generate and key presses.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The rules the jobs rest on that run without the host. */
public class RulesTest {
	@Test
	public void levelsGrowTheirWiresThenStartAgain() {
		// Wire counts for levels 1 to 18: 2, 3, 4 and 4, then 2, 4, 6 and 8 three times, then 3
		// and 4 again.
		int[] wires = { 2, 3, 4, 4, 2, 4, 6, 8, 2, 4, 6, 8, 2, 4, 6, 8, 3, 4 };
		Game game = new Game();
		for (int level = 0; level < wires.length; level++, game.next()) {
			game.generate(null);
			assertEquals("level " + (level + 1), wires[level], game.map.length);
			// A weapon change is refused on levels 1 to 4 only.
			assertEquals(level > 3, game.canChangeWeapon());
		}
	}

	@Test
	public void levelGeneratorPutsAWireOrAStubOnEveryPin() {
		for (int n = 1; n <= 8; n++) {
			// For n from 1 to 8, the first n lengths of this list are used. Eight wires always
			// come back, one per pin. Together the loops check that map and stubs split the eight
			// pins with no pin twice, and that each stub is one section.
			Wire[] wires = LevelGenerator.generate(null, Arrays.copyOf(new int[] { 3, 3, 2, 2, 1, 1, 0, 0 }, n));
			assertEquals(8, wires.length);
			assertEquals(n, LevelGenerator.map.length);
			boolean[] seen = new boolean[8];
			for (int pin : LevelGenerator.map) {
				assertFalse("pin used twice", seen[pin]);
				seen[pin] = true;
			}
			for (int pin : LevelGenerator.stubs) {
				assertFalse("stub on a wire's pin", seen[pin]);
				seen[pin] = true;
				assertEquals(1, wires[pin].numSections);
			}
			for (int pin = 0; pin < 8; pin++) {
				assertTrue(seen[pin]);
				// each wire starts at its pin; the pins above and below the organ are turned
				int[] at = LevelGenerator.PINS[pin];
				// For pin 0 or 4, path[0] is at[1] * 8 and path[1] is at[0] * 8. For any other pin
				// the order stays at[0] * 8, at[1] * 8.
				int turned = pin == 0 || pin == 4 ? 1 : 0;
				assertEquals(at[turned] << 3, wires[pin].path[0]);
				assertEquals(at[1 - turned] << 3, wires[pin].path[1]);
			}
		}
		// a long wire bends three times
		Wire[] wires = LevelGenerator.generate(null, new int[] { LevelGenerator.LONG });
		assertEquals(4, wires[LevelGenerator.map[0]].numSections);
	}

	@Test
	public void spawnTableGivesEachVirusOnceAndTougherOnesFromLevelNine() {
		Game game = new Game();
		game.generate(null);
		int[] spawned = new int[3];
		// spawn returns a type until it gives 0 or less. Level one gives ten type-1 viruses and
		// nothing else.
		for (int type; (type = game.spawn()) > 0;) {
			spawned[type]++;
		}
		assertArrayEquals(new int[] { 0, 10, 0 }, spawned);
		for (int i = 0; i < 8; i++) {
			game.next();
		}
		game.generate(null);
		spawned = new int[3];
		for (int type; (type = game.spawn()) > 0;) {
			spawned[type]++;
			if (spawned[type] == 1) {
				// unSpawn puts the first of each type back, so it is handed out once more. That
				// makes 11 = 10 + 1 of type 1 and 3 = 2 + 1 of type 2 on level 9.
				game.unSpawn(type);
			}
		}
		assertArrayEquals(new int[] { 0, 11, 3 }, spawned);
	}

	@Test
	public void speedRisesEveryFourLevelsFromLevelThirteen() {
		Game game = new Game();
		int[] speeds = new int[26];
		for (int level = 0; level < speeds.length; level++, game.next()) {
			speeds[level] = game.getSpeedLevel();
		}
		// Speed 0 covers levels 1 to 12. It then rises by one every four levels: 1 at level 13, 2
		// at 17, 3 at 21 and 4 at 25.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4 }, speeds);
	}

	@Test
	public void progressRoundTripKeepsLevelScoreAndLayout() {
		Game game = new Game();
		// Three calls to next give number 3, the fourth level. The loaded game also matches in
		// numWires and spawnTimes, so its layout is the same.
		game.next();
		game.next();
		game.next();
		game.score = 250;
		Game loaded = new Game();
		loaded.setProgress(game.getProgress());
		assertEquals(3, loaded.number);
		assertEquals(250, loaded.score);
		assertEquals(game.numWires, loaded.numWires);
		assertArrayEquals(game.spawnTimes, loaded.spawnTimes);
	}

	@Test
	public void highScoresPlaceShiftAndRoundTrip() {
		HighScores scores = new HighScores();
		// 5000 takes first place and 4999 second, while 199 places nowhere. 100 does not get in,
		// and 4500 goes second, pushing BBB and the rows below it down by one.
		assertEquals(0, scores.scorePlaced(5000));
		assertEquals(1, scores.scorePlaced(4999));
		assertEquals(-1, scores.scorePlaced(199));
		scores.addScore(100, "ZZZ");
		scores.addScore(4500, "NEW");
		assertEquals(Arrays.asList("AAA", "NEW", "BBB", "CCC", "DDD", "EEE", "FFF", "GGG", "HHH", "KKK"), Arrays.asList(scores.names));
		assertEquals(4000, scores.scores[2]);
		assertEquals(300, scores.scores[9]);
		HighScores loaded = new HighScores();
		loaded.setBytes(scores.getBytes());
		assertArrayEquals(scores.names, loaded.names);
		assertArrayEquals(scores.scores, loaded.scores);
	}

	@Test
	public void splitStringWrapsAtSpacesAndNewLines() {
		TextBlaster blaster = new TextBlaster("/alpha9.png", 5, 6);
		// Width 20 holds "AAA" but not "AAA BBB", so each word gets its own line. A newline breaks
		// the line even at width 100. A word wider than the box, CDEFGH, is cut into CDE and FGH.
		assertArrayEquals(new String[] { "AAA", "BBB", "CCC" }, blaster.splitString("AAA BBB CCC", 20));
		assertArrayEquals(new String[] { "AB", "CD" }, blaster.splitString("AB\nCD", 100));
		assertArrayEquals(new String[] { "AB", "CDE", "FGH" }, blaster.splitString("AB CDEFGH", 20));
	}

	@Test
	public void textBoxPagesOnDownFireAndSoftKeysOnly() {
		// Nine lines run past one page of a 65-high box. There FIRE and K_5 are expected to return
		// false and DOWN true, while a one-line box returns true for the menu key.
		TextBox box = new TextBox("1\n2\n3\n4\n5\n6\n7\n8\n9", 96, 65, new TextBlaster("/alpha9.png", 5, 6));
		assertFalse(box.keyPressed(DeviceEx.K_FIRE));
		assertFalse(box.keyPressed(DeviceEx.K_5));
		assertTrue(box.keyPressed(DeviceEx.K_DOWN));
		box = new TextBox("1", 96, 65, new TextBlaster("/alpha9.png", 5, 6));
		assertTrue(box.keyPressed(DeviceEx.K_MENU));
	}

	@Test
	public void highScoreEntryWrapsLettersAndEndsOnLastLetter() {
		TextBlaster blaster = new TextBlaster("/alpha9.png", 5, 6);
		HighScoreEntry entry = new HighScoreEntry("", blaster, blaster);
		// Every key here returns null, even FIRE and K_5 part way through. Only the final FIRE
		// gives back the finished name.
		int[] keys = { DeviceEx.K_UP, DeviceEx.K_DOWN, DeviceEx.K_DOWN, DeviceEx.K_LEFT, DeviceEx.K_RIGHT, DeviceEx.K_UP,
				DeviceEx.K_LEFT, DeviceEx.K_FIRE, DeviceEx.K_RIGHT, DeviceEx.K_5 };
		for (int key : keys) {
			assertNull(entry.keyPressed(key));
		}
		assertEquals("BZA", entry.keyPressed(DeviceEx.K_FIRE));
	}
}
