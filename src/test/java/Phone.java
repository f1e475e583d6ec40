import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless host, presses the phone's keys
 * and reads what the game holds. The game's classes there come from the host's
 * class loader, so they are read by reflection.
 */
public class Phone {
	/**
	 * UP, DOWN and SOFT are the negative key codes the host passes for those keys; FIRE is the
	 * digit 5.
	 */
	public static final int UP = -1, DOWN = -2, SOFT = -6, FIRE = '5';
	// the key that fires down the wire at each pin
	static final int[] FIRE_KEYS = { '2', '3', '6', '9', '8', '7', '4', '1' };
	static Object midlet;

	static void start(String... args) {
		// Three device flags, then the caller's flags, then the MIDlet class name last: 0 extra
		// args gives 4 entries.
		String[] all = new String[args.length + 4];
		all[0] = "--resizableDevice";
		all[1] = "96";
		all[2] = "65";
		System.arraycopy(args, 0, all, 3, args.length);
		all[all.length - 1] = "Antivirus";
		Headless.main(all);
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	static Object engine() {
		return get(midlet, "engine");
	}

	static Object game() {
		return get(engine(), "game");
	}

	static int num(Object o, String field) {
		return ((Number) get(o, field)).intValue();
	}

	static int state() {
		return num(engine(), "state");
	}

	static Object get(Object o, String name) {
		// getDeclaredField sees only one class's own fields, so superclasses are searched in turn.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	// calls a static method of a class as the host loaded it
	static Object inHost(String className, String method, Object... args) throws Throwable {
		// Loaded through the host's class loader, so the method sees the host's statics, not this
		// loader's copy; the first method with the name runs, whatever its parameters.
		for (Method m : midlet.getClass().getClassLoader().loadClass(className).getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				try {
					return m.invoke(null, args);
				} catch (InvocationTargetException e) {
					// Unwrapped so an assertion failure in the host shows as itself.
					throw e.getCause();
				}
			}
		}
		throw new IllegalArgumentException(method);
	}

	static void press(int... keys) {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		}
	}

	static void waitFor(String what, BooleanSupplier done) {
		// A two-minute deadline, polled every 20 ms; an interrupt only shortens one sleep.
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	static void waitForState(int state) {
		waitFor("state " + state, () -> state() == state);
	}

	static Object menu() {
		return get(engine(), "menu");
	}

	static String[] menuItems() {
		return (String[]) get(menu(), "items");
	}

	// moves the menu's cursor down to the item and selects it
	static void select(String item) {
		String[] items = menuItems();
		int n = Arrays.asList(items).indexOf(item);
		Assert.assertTrue(item + " in the menu", n >= 0);
		// Counts steps rather than rereading the cursor, wrapping past the last item to 0.
		for (int i = num(menu(), "cursorPos"); i != n; i = (i + 1) % items.length) {
			press(DOWN);
		}
		press(FIRE);
	}

	// the lines of the text box shown, joined by spaces
	static String text() {
		return String.join(" ", (String[]) get(get(engine(), "textBox"), "text"));
	}

	// pages through the text box shown until the state it leads to
	static void readText(int next) {
		waitForState(Engine.TEXT);
		while (state() == Engine.TEXT) {
			Object box = get(engine(), "textBox");
			int line = num(box, "topLine");
			press(FIRE);
			// Waits for the page to turn before pressing again, so each FIRE turns one page.
			waitFor("the next page", () -> state() != Engine.TEXT || num(box, "topLine") != line);
		}
		waitForState(next);
	}

	// the position nearest the organ of a live entity in a wire's list, MAX_VALUE if none
	static int nearest(Object wire, String list) {
		int at = Integer.MAX_VALUE;
		for (Object e : (Object[]) get(wire, list)) {
			// State 0 is taken as a live entity.
			if (e != null && (Boolean) get(e, "valid") && num(e, "state") == 0) {
				at = Math.min(at, num(e, "position"));
			}
		}
		return at;
	}

	// as a player: whenever the power bar is full, fires at the virus nearest the organ
	// on a wire that no shot is on its way down
	static void play(BooleanSupplier shoot, BooleanSupplier done) {
		waitFor("the play to end", () -> {
			if (state() == Engine.GAME && num(engine(), "power") == Engine.POWER_MAX && shoot.getAsBoolean()) {
				Object[] wires = (Object[]) get(game(), "wires");
				int target = -1, at = Integer.MAX_VALUE;
				for (int pin = 0; pin < wires.length; pin++) {
					// Only a wire with no shot in its forwards list is a target, so no two shots
					// chase one virus.
					if (nearest(wires[pin], "backwards") < at && nearest(wires[pin], "forwards") == Integer.MAX_VALUE) {
						at = nearest(wires[pin], "backwards");
						target = pin;
					}
				}
				if (target >= 0) {
					press(FIRE_KEYS[target]);
					// Waits for the power to fall so one full bar is never spent on two presses.
					waitFor("the shot", () -> num(engine(), "power") < Engine.POWER_MAX || state() != Engine.GAME);
				}
			}
			return done.getAsBoolean();
		});
	}
}
