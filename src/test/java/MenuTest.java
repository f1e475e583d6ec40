/*
 * Drives one running game from splash to menu, high scores and instructions. The tests run in name
 * order, and each one starts from the screen the previous one left.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, the main menu, high scores and instructions, in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void a_splashGivesWayToTitleThenFiveOpensMenu() {
		// This is checked straight after start: the splash comes first, so the title state cannot
		// have been reached yet.
		assertNotEquals(Engine.TITLE, Phone.state());
		Phone.waitForState(Engine.TITLE);
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.MENU);
		assertEquals(Arrays.asList("NEW GAME", "HIGH SCORES", "INSTRUCTIONS", "SOUND ON", "VIBRATION ON", "EXIT GAME"),
				Arrays.asList(Phone.menuItems()));
	}

	@Test
	public void b_menuCursorWraps() {
		Phone.press(Phone.UP);
		// UP on NEW GAME wraps to the last of the six items, index 5.
		Phone.waitFor("the cursor on EXIT GAME", () -> Phone.num(Phone.menu(), "cursorPos") == 5);
		Phone.press('8');
		// '8' moves the cursor down, wrapping from 5 back to 0.
		Phone.waitFor("the cursor on NEW GAME", () -> Phone.num(Phone.menu(), "cursorPos") == 0);
	}

	@Test
	public void c_highScoresAndBack() {
		Phone.select("HIGH SCORES");
		Phone.waitForState(Engine.HIGH_SCORES);
		// The table is opened from the menu, not after an entry, and -1 is expected there.
		assertEquals(-1, Phone.num(Phone.get(Phone.engine(), "highScoreTable"), "highlight"));
		Phone.press(Phone.FIRE);
		Phone.waitForState(Engine.MENU);
	}

	@Test
	public void d_instructionsShowFirstTutorialThenMenu() {
		Phone.select("INSTRUCTIONS");
		Phone.waitForState(Engine.TEXT);
		assertTrue(Phone.text().startsWith("Viruses crawl along the wires"));
		Phone.readText(Engine.MENU);
		// Leaving the text returns to the menu with the cursor still on INSTRUCTIONS.
		assertEquals("INSTRUCTIONS", Phone.menuItems()[Phone.num(Phone.menu(), "cursorPos")]);
	}
}
