/*
 * Checks rules that run against the game's own classes as the host loaded them. The menu test
 * builds a Menu directly and reads its key results. Each other test hands a method name and
 * arguments to Phone.inHost, which finds this class through the MIDlet's class loader and runs the
 * named static method there. The static methods each build their own Engine and Wire or use the
 * key queue, then assert on counters and states.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on that need the host: its images, and the game's
 * resources, which only the host's class loader finds. The static methods
 * below run in the host's copy of this class; the engine is stopped first so
 * that it leaves the key queue alone.
 */
public class HostRulesTest {
	@BeforeClass
	public static void start() throws Throwable {
		Phone.start();
		Phone.waitForState(Engine.TITLE);
		// The engine object comes from the host's class loader, so it cannot be cast to this JVM's
		// Engine and stop is called by reflection.
		Phone.engine().getClass().getMethod("stop").invoke(Phone.engine());
	}

	@Test
	public void menuWrapsDownAndSelectsOnFireOrSoftKey() {
		// Two items, cursor on A: DOWN goes to B, the second DOWN wraps back to A, and K_5 selects
		// nothing here. FIRE and the menu soft key both return the cursor's index 0. After a DOWN
		// to B, removing B leaves FIRE selecting 0.
		Menu menu = new Menu(96, 65, "", new String[] { "A", "B" }, new TextBlaster("/alpha9.png", 5, 6), Image.createImage(12, 12));
		assertEquals(-1, menu.keyPressed(DeviceEx.K_DOWN));
		assertEquals(-1, menu.keyPressed(DeviceEx.K_DOWN));
		assertEquals(-1, menu.keyPressed(DeviceEx.K_5));
		assertEquals(0, menu.keyPressed(DeviceEx.K_FIRE));
		assertEquals(0, menu.keyPressed(DeviceEx.K_MENU));
		assertEquals(-1, menu.keyPressed(DeviceEx.K_DOWN));
		menu.removeItem("B");
		assertEquals(0, menu.keyPressed(DeviceEx.K_FIRE));
	}

	@Test
	public void sameColourShotDestroysVirus() throws Throwable {
		// inHost matches the method by name alone, so these three arguments must line up with
		// collide's colour, type and destroyed.
		Phone.inHost("HostRulesTest", "collide", Entity.WHITE, 1, true);
	}

	@Test
	public void otherColourShotOnlyDiesItself() throws Throwable {
		Phone.inHost("HostRulesTest", "collide", Entity.BLACK, 1, false);
	}

	@Test
	public void tougherVirusSurvivesOneShot() throws Throwable {
		Phone.inHost("HostRulesTest", "collide", Entity.WHITE, 2, false);
	}

	// fires a white shot at a virus of the colour and type on one wire
	static void collide(int colour, int type, boolean destroyed) {
		Engine engine = new Engine(null, new Screen(null));
		// The path holds x, y pairs, so this wire is one straight section from (0, 0) to (90, 0).
		Wire wire = new Wire(new int[] { 0, 0, 90, 0 }, engine);
		Entity shot = new Entity();
		Entity virus = new Entity();
		// The shot's last-but-one argument is 1 and the virus's is -1, so they move in opposite
		// directions and must meet.
		shot.init(wire, 0, Entity.WHITE, 1, 0);
		virus.init(wire, type, colour, -1, 0);
		wire.addEntity(shot);
		wire.addEntity(virus);
		// The shot stops being valid in each of the three cases, whether or not the virus dies,
		// and this loop relies on that to end.
		while (shot.valid) {
			wire.update();
		}
		assertEquals(destroyed ? 1 : 0, engine.kills[type]);
		assertEquals(destroyed ? Entity.STATE_KILLED : Entity.STATE_NORM, virus.state);
		// Five more updates give a killed virus time to leave the list. That leaves 0 entities
		// when it was destroyed and 1, the virus, when it was not.
		for (int i = 0; i < 5; i++) {
			wire.update();
		}
		assertEquals(destroyed ? 0 : 1, wire.getNumEntities());
	}

	@Test
	public void virusReachingOrganCostsEnergyAndShotLeavesWire() throws Throwable {
		Phone.inHost("HostRulesTest", "reachEnds");
	}

	static void reachEnds() {
		Engine engine = new Engine(null, new Screen(null));
		engine.energy = Engine.ENERGY_MAX;
		// Two sections, (0, 0) to (10, 0) and then to (10, 10), so the virus has to turn a corner
		// to reach the end.
		Wire wire = new Wire(new int[] { 0, 0, 10, 0, 10, 10 }, engine);
		Entity virus = new Entity();
		virus.init(wire, 1, Entity.WHITE, -1, 0);
		wire.addEntity(virus);
		while (wire.getNumEntities() > 0) {
			wire.update();
		}
		assertEquals(Entity.STATE_PIN, virus.state);
		assertEquals(Engine.ENERGY_MAX - Entity.DAMAGE[1], engine.energy);
		Entity shot = new Entity();
		shot.init(wire, 0, Entity.WHITE, 1, 0);
		wire.addEntity(shot);
		// The cap of 10 updates keeps the loop from running forever if the shot never leaves.
		// Energy stays unchanged, so a shot leaving the wire costs nothing.
		for (int i = 0; i < 10 && shot.valid; i++) {
			wire.update();
		}
		assertEquals(Entity.STATE_EXIT, shot.state);
		assertEquals(Engine.ENERGY_MAX - Entity.DAMAGE[1], engine.energy);
	}

	@Test
	public void threeVirusesOnAWireAllReachTheOrgan() throws Throwable {
		Phone.inHost("HostRulesTest", "threeViruses");
	}

	// three viruses in rising order of position in the wire's list
	static void threeViruses() {
		Engine engine = new Engine(null, new Screen(null));
		engine.energy = Engine.ENERGY_MAX;
		Wire wire = new Wire(new int[] { 0, 0, 90, 0 }, engine);
		Entity[] viruses = new Entity[3];
		for (int i = 0; i < 3; i++) {
			viruses[i] = new Entity();
			viruses[i].init(wire, 1, Entity.WHITE, -1, 0);
			// For i = 0, 1 and 2 the moves are -30, -15 and 0, so the viruses are spaced 15 apart
			// along the wire.
			viruses[i].move(15 * i - 30);
			wire.addEntity(viruses[i]);
		}
		for (int i = 0; i < 300; i++) {
			wire.update();
		}
		for (Entity virus : viruses) {
			assertEquals(Entity.STATE_PIN, virus.state);
		}
		assertEquals(0, wire.getNumEntities());
		// Each of the three type-1 viruses costs DAMAGE[1] when it reaches the organ.
		assertEquals(Engine.ENERGY_MAX - 3 * Entity.DAMAGE[1], engine.energy);
	}

	@Test
	public void keysTranslateAndQueueDropsOldest() throws Throwable {
		Phone.inHost("HostRulesTest", "keys");
	}

	static void keys() {
		DeviceEx.keyPressed('2');
		assertTrue(DeviceEx.isKeyPressed(DeviceEx.K_UP));
		DeviceEx.keyReleased('2');
		assertTrue(DeviceEx.isKeyReleased(DeviceEx.K_UP));
		DeviceEx.keyPressed(-7);
		DeviceEx.keyPressed('*');
		assertTrue(DeviceEx.hasKeyPressed(DeviceEx.K_MENU));
		// Keys come back oldest first, and K_NONE once the queue is empty.
		assertEquals(DeviceEx.K_2, DeviceEx.getNextKey());
		assertEquals(DeviceEx.K_UP, DeviceEx.getNextKey());
		assertEquals(DeviceEx.K_MENU, DeviceEx.getNextKey());
		assertEquals(DeviceEx.K_NONE, DeviceEx.getNextKey());
		// This queues 1 + 23 + 1 = 25 presses, but only 19 come out. The first press, 7, is gone
		// and the last, 3, is still there, so six were dropped from the front.
		DeviceEx.keyPressed('7');
		for (int i = 0; i < 23; i++) {
			DeviceEx.keyPressed('1');
		}
		DeviceEx.keyPressed('3');
		assertFalse(DeviceEx.hasKeyPressed(DeviceEx.K_7));
		assertTrue(DeviceEx.hasKeyPressed(DeviceEx.K_3));
		int queued = 0;
		while (DeviceEx.getNextKey() != DeviceEx.K_NONE) {
			queued++;
		}
		assertEquals(19, queued);
		DeviceEx.keyPressed('1');
		// clearKeyState also empties the queue, including the 1 pressed just before.
		DeviceEx.clearKeyState();
		assertFalse(DeviceEx.hasKeyQueued());
	}
}
