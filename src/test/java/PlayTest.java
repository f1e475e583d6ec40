/*
 * Plays level one of a single game run through Phone, checking energy loss, kills, pausing and the
 * move to level two. The tests run in name order on the same game, so each one continues from
 * where the last stopped.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, play, pause and level complete, in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	@BeforeClass
	public static void start() {
		Phone.start();
		Phone.waitForState(Engine.TITLE);
		// The soft key, as well as FIRE, leads from the title to the menu.
		Phone.press(Phone.SOFT);
		Phone.waitForState(Engine.MENU);
	}

	static int kills() {
		// Only type-1 kills are counted, since level one spawns only type 1 viruses.
		return ((int[]) Phone.get(Phone.engine(), "kills"))[1];
	}

	@Test
	public void a_newGameShowsTutorialThenPlaysLevelOne() {
		Phone.select("NEW GAME");
		Phone.waitForState(Engine.TEXT);
		assertTrue(Phone.text().startsWith("Viruses crawl along the wires"));
		Phone.readText(Engine.GAME);
		assertEquals(0, Phone.num(Phone.game(), "number"));
		// Level one has two wires, and level two has three.
		assertEquals(2, ((int[]) Phone.get(Phone.game(), "map")).length);
	}

	@Test
	public void b_virusReachingOrganCostsEnergyAndShotDestroysVirus() {
		// Not shooting at first lets a virus reach the organ. Only then does the player shoot
		// until one kill is made.
		Phone.play(() -> false, () -> Phone.num(Phone.engine(), "energy") < Engine.ENERGY_MAX);
		assertEquals(Engine.ENERGY_MAX - Entity.DAMAGE[1], Phone.num(Phone.engine(), "energy"));
		Phone.play(() -> true, () -> kills() > 0);
	}

	@Test
	public void c_softKeyPausesAndResumeGoesBackToSamePlay() {
		Object wires = Phone.get(Phone.game(), "wires");
		Phone.press(Phone.SOFT);
		Phone.waitForState(Engine.MENU);
		assertEquals("RESUME GAME", Phone.menuItems()[0]);
		Phone.select("RESUME GAME");
		Phone.waitForState(Engine.GAME);
		// The wires array is the same object, so the paused play went on rather than a new level
		// being built.
		assertSame(wires, Phone.get(Phone.game(), "wires"));
	}

	@Test
	public void d_levelCompleteScoresKillsAndStartsNextLevel() {
		Phone.play(() -> true, () -> Phone.state() == Engine.LEVEL_ENDING);
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.LEVEL_ENDED);
		// Every kill was type 1, so both the level score and the game score are kills times
		// SCORE[1].
		assertEquals(kills() * Entity.SCORE[1], Phone.num(Phone.engine(), "levelScore"));
		assertEquals(kills() * Entity.SCORE[1], Phone.num(Phone.game(), "score"));
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.GAME);
		assertEquals(1, Phone.num(Phone.game(), "number"));
		assertEquals(3, ((int[]) Phone.get(Phone.game(), "map")).length);
	}
}
