import java.util.Vector;

//Sets up a level's wires
public class LevelGenerator {
	//wire types
	public static final int SHORTER = 0, SHORT = 1, MEDIUM = 2, LONG = 3;

	/**
	 * Each PINS entry is an {x, y} origin; entries 0 and 4 are stored with their axes exchanged
	 * and are flipped back in buildWire.
	 */
	public static final int NUM_PINS = 8;
	public static final int[][] PINS = {{15, 48}, 
		{56, 19}, 
		{56, 24}, 
		{56, 29}, 
		{30, 48}, 
		{40, 29}, 
		{40, 24}, 
		{40, 19}
	};

	//center positions
	private static final int CN = 15;
	private static final int CS = 30;
	private static final int CE = 56;
	private static final int CW = 40;

	//dimensions
	private static final int WIDTH = 96;
	private static final int HEIGHT = 48;

	//directions
	private static final int NORTH = 0;
	private static final int SOUTH = 1;
	private static final int EAST = 2;
	private static final int WEST = 3;

	//valid for wire exits & spaces
	private static final int NONE = 0x0;
	private static final int NEAR = 0x1;
	private static final int FAR = 0x2;
	private static final int CLOSE = 0x4;
	private static final int AWAY = 0x8;

	//spacing between wires
	private static final int SPACE_EW = 40;
	private static final int SPACE_NS = 16;

	//max number of wires per direction
	private static final int SPACES_EW = 9;
	private static final int SPACES_NS = 3;

	//parameters for each pin
	private static final int[] near = {NORTH, EAST, EAST, EAST, SOUTH, WEST, WEST, WEST};
	private static final int[] far = {SOUTH, WEST, WEST, WEST, NORTH, EAST, EAST, EAST};
	private static final int[] close = {EAST, NORTH, SOUTH, SOUTH, WEST, SOUTH, NORTH, NORTH};
	private static final int[] away = {WEST, SOUTH, NORTH, NORTH, EAST, NORTH, SOUTH, SOUTH};

	private static final int[] nearSide = {0, WIDTH-1, WIDTH-1, WIDTH-1, HEIGHT-1, 0, 0, 0};
	private static final int[] farSide = {HEIGHT-1, 0, 0, 0, 0, WIDTH-1, WIDTH-1, WIDTH-1};
	private static final int[] closeSide = {WIDTH-1, 0, HEIGHT-1, HEIGHT-1, 0, HEIGHT-1, 0, 0};
	private static final int[] awaySide = {0, HEIGHT-1, 0, 0, WIDTH-1, 0, HEIGHT-1, HEIGHT-1};
	private static final int[] stem = {9, 62, 
		62, 62, 
		36, 34, 
		34, 34
	};

	//wire type requirements and spacing
	private static final int[] reqExits = {NEAR, CLOSE, AWAY, FAR, NEAR, FAR, NEAR, CLOSE, AWAY, CLOSE, AWAY};
	/**
	 * Indexed by expanded wire type 0..10, which is also the shape number buildWire switches on.
	 */
	private static final int[] reqSpaces = {NONE, NEAR, NEAR, NEAR+CLOSE, NEAR+CLOSE, NEAR+AWAY, NEAR+AWAY, NEAR+FAR+CLOSE, NEAR+FAR+CLOSE, NEAR+FAR+AWAY, NEAR+FAR+AWAY};

	//shuffle wires how often?
	public static final int NUM_SHUFFLES = 8;

	//list of pins used
	private static boolean[] used = new boolean[NUM_PINS];

	//structure describing a wire
	static class WireDescrip {
		public int pin;         //pin number it connects to
		public int x, y;        //origin point
		public int type;        //wire type
		public int reqSpace;

		public int sameNS;
		public int opptNS;
		public int sameEW;
		public int opptEW;

		public int near, far;   //where it is in its near and far segments
		public int close, away; //where in its close and away segments
	}

	//how many spaces are taken in each direction
	private static int[] spaces = new int[4];

	//how many wires exits there are in each direction
	private static int[] exits = new int[4];

	//pin assigned to each wire
	public static int[] map;

	//pins that got a stub instead of a wire
	public static int[] stubs;


	//generates wires for a level
	//uses at most NUM_PINS wires
	//assumes wire count > 0
	public static final Wire[] generate(Engine engine, int [] wires) {
		//total number of wires
		int n = wires.length;
		//don't assign more wires than we have pins
		if (n > NUM_PINS) n = NUM_PINS;

		//reset exit and space counts
		for (int i = 0; i < 4; i++) {
			exits[i] = 0;
			// Counts start at 1, not 0, so the divisions at the increment step never divide by
			// zero and k wires split a span into k+1 gaps.
			spaces[i] = 1;
		}

		//no pins defined yet
		for (int i = 0; i < NUM_PINS; i++) {
			used[i] = false;
		}

		//allocate wire to pin array
		map = new int[n];
		// Sized on the assumption that every one of the n wires takes its own pin.
		stubs = new int[NUM_PINS-n];

		//wire descriptions
		WireDescrip[] descrips = new WireDescrip[n];

		//assign pins to wires
		for (int i = 0; i < n; i++) {
			int w = wires[i];
			WireDescrip descrip = descrips[i] = new WireDescrip();
			switch (w) {
			case SHORTER:
				descrip.type = SHORTER;
				break;
			case SHORT:
				// SHORT expands to type 1..2, MEDIUM to 3..6 and LONG to 7..10, all valid indices
				// into reqExits and reqSpaces.
				descrip.type = 1 + Engine.rndInt(2);
				break;
			case MEDIUM:
				descrip.type = 3 + Engine.rndInt(4);
				break;
			case LONG:
				descrip.type = 7 + Engine.rndInt(4);
				break;
			}
			//get pin appropriate for wire type
			boolean found = false;
			// Falls back one type at a time until a pin fits; if none does, type ends at -1.
			while (!found && descrip.type >= SHORTER) {
				descrip.pin = getPin(descrip.type);
				if (descrip.pin >= 0) {
					//origin at the pin's position
					descrip.x = PINS[descrip.pin][0];
					descrip.y = PINS[descrip.pin][1];
					map[i] = descrip.pin;
					found = true;
				} else {
					//if no space for wire type, default to shorter wire
					descrip.type--;
				}
			}
		}

		//shuffle
		for (int i = 0; i < NUM_SHUFFLES; i++) {
			//swap two wires
			int n1 = Engine.rndInt(n);
			// n1 may equal n2, which leaves the order unchanged. Pins are already fixed, so
			// shuffling only changes which wire gets which lane below.
			int n2 = Engine.rndInt(n);
			WireDescrip t = descrips[n1];
			descrips[n1] = descrips[n2];
			descrips[n2] = t;
		}

		//determine increments relative to each direction
		int[] increments = new int[4];
		// Must run after every getPin call, since spaces holds final counts only then. Example:
		// spaces[EAST] = 4 gives 40 / 4 = 10, so lanes at 66, 76, 86.
		increments[NORTH] = - SPACE_NS / spaces[NORTH];
		increments[SOUTH] = SPACE_NS / spaces[SOUTH];
		increments[EAST] = + SPACE_EW / spaces[EAST];
		increments[WEST] = - SPACE_EW / spaces[WEST];

		//determine positional coordinates relative to each direction
		int[] pos = new int[4];
		// The first lane is one increment off the centre line, so no wire runs along the centre
		// itself.
		pos[NORTH] = CN + increments[NORTH];
		pos[SOUTH] = CS + increments[SOUTH];
		pos[EAST] = CE + increments[EAST];
		pos[WEST] = CW + increments[WEST];

		//assign space to wires
		for (int i = 0; i < n; i++) {
			WireDescrip d = descrips[i];
			int space = reqSpaces[d.type];
			// Lanes are taken in near, far, close, away order, each advancing that direction's
			// position for the next wire.
			if ((space & NEAR) > 0) {
				int dir = near[d.pin];
				d.near = pos[dir];
				pos[dir] += increments[dir];
			}
			if ((space & FAR) > 0) {
				int dir = far[d.pin];
				d.far = pos[dir];
				pos[dir] += increments[dir];
			}
			if ((space & CLOSE) > 0) {
				int dir = close[d.pin];
				d.close = pos[dir];
				pos[dir] += increments[dir];
			}
			if ((space & AWAY) > 0) {
				int dir = away[d.pin];
				d.away = pos[dir];
				pos[dir] += increments[dir];
			}
		}

		//build wires
		Wire[] built = new Wire[NUM_PINS];
		for (int i = 0; i < NUM_PINS; i++) {
			built[i] = null;
		}

		//create knotted wires
		for (int i = 0; i < n; i++) {
			WireDescrip d = descrips[i];
			// A negative type means no pin was found for this wire.
			if (d.type >= 0) {
				built[d.pin] = buildWire (engine, d);
			}
		}

		//create stubs where wires are absent
		int nStubs = 0;
		for (int i = 0; i < NUM_PINS; i++) {
			if (built[i] == null) {
				WireDescrip d = new WireDescrip();
				d.x = PINS[i][0];
				d.y = PINS[i][1];
				d.pin = i;
				// Type -1 selects the stub shape in buildWire.
				d.type = -1;
				built[i] = buildWire (engine, d);
				stubs[nStubs++] = i;
			}
		}

		//return wires
		return built;
	}


	//chooses a pin to suit a wire type
	//returns -1 if no pin available
	public static int getPin (int type) {
		//get wire characteristics
		int exit = reqExits[type];
		int space = reqSpaces[type];

		//initialize suitability
		boolean[] suitable = new boolean[NUM_PINS];

		//grab an unused pin
		for (int i = NUM_PINS; --i >= 0; ) {
			// Pins already taken by earlier wires are ruled out first.
			suitable[i] = !used[i];
		}

		//if it has appropriate space
		for (int i = 0; i < NUM_PINS; i++) {
			if (suitable[i]) {
				//if enough space in near direction
				if ((space & NEAR) > 0 && !isSpace(near[i])) {
					suitable[i] = false;
				}
				//if enough space in far direction
				else if ((space & FAR) > 0 && !isSpace(far[i])) {
					suitable[i] = false;
				}
				//if enough space in close direction
				else if ((space & CLOSE) > 0 && !isSpace(close[i])) {
					suitable[i] = false;
				}
				//if enough space in away direction
				else if ((space & AWAY) > 0 && !isSpace(away[i])) {
					suitable[i] = false;
				}
			}
		}

		//count exits already in the wire's exit direction
		int[] crossings = new int[NUM_PINS];
		// -1 marks that no suitable pin has been seen yet, since real counts are never negative.
		int min = -1; //no crossings less than 0
		for (int i = 0; i < NUM_PINS; i++) {
			if (suitable[i]) {
				if (exit == NEAR) {
					crossings[i] = exits[near[i]];
				} else if (exit == FAR) {
					crossings[i] = exits[far[i]];
				} else if (exit == CLOSE) {
					crossings[i] = exits[close[i]];
				} else if (exit == AWAY) {
					crossings[i] = exits[away[i]];
				}
				if (min == -1 || crossings[i] < min) {
					min = crossings[i];
				}
			}
		}
		//if no appropriate pin, return -1
		if (min < 0) {
			return -1;
		}

		//take only pin with minimal crossings
		for (int i = 0; i < NUM_PINS; i++) {
			// Ties at the minimum all stay as candidates.
			if (suitable[i] && crossings[i] > min) {
				suitable[i] = false;
			}
		}

		//count options
		int candidates = 0;
		for (int i = 0; i < NUM_PINS; i++) {
			if (suitable[i]) {
				candidates++;
			}
		}

		//no candidates left
		if (candidates == 0) {
			return -1;
		}

		//choose from the candidates
		int r = Engine.rndInt(candidates);
		int pin = 0;
		for (int i = 0; i < NUM_PINS; i ++) {
			if (suitable[i]) {
				if (r <= 0) {
					pin = i;
					break;
				}
				r -= 1;
			}
		}

		//update exit counts for the wire's exits
		if ((exit & NEAR) > 0) {
			exits[near[pin]]++;
		}
		if ((exit & FAR) > 0) {
			exits[far[pin]]++;
		}
		if ((exit & CLOSE) > 0) {
			exits[close[pin]]++;
		}
		if ((exit & AWAY) > 0) {
			exits[away[pin]]++;
		}

		//update spacings for each wire's segments
		if ((space & NEAR) > 0) {
			spaces[near[pin]]++;
		}
		if ((space & FAR) > 0) {
			spaces[far[pin]]++;
		}
		if ((space & CLOSE) > 0) {
			spaces[close[pin]]++;
		}
		if ((space & AWAY) > 0) {
			spaces[away[pin]]++;
		}

		//pin unavailable for re-assignment
		used[pin] = true;

		//return choice
		return pin;
	}


	//checks for space in a direction
	public static boolean isSpace (int direction) {
		if (direction == NORTH || direction == SOUTH) {
			// With counts starting at 1, this allows 2 wires per north/south direction and 8 per
			// east/west direction.
			return spaces[direction] < SPACES_NS;
		} else {
			return spaces[direction] < SPACES_EW;
		}
	}


	//returns path of specified wire type
	public static Wire buildWire(Engine engine, WireDescrip d) {
		int pin = d.pin;
		Vector nodes = new Vector();
		nodes.addElement(new Node(d.x,d.y));
		// Consecutive nodes share an x or a y, so every segment is horizontal or vertical.
		switch (d.type) {
		case -1:
			//stub
			nodes.addElement(new Node(stem[pin], d.y));
			break;
		case SHORTER:
			//opposite side
			nodes.addElement(new Node(nearSide[pin], d.y));
			break;
		case SHORT:
			//1-bend
			nodes.addElement(new Node(d.near, d.y));
			nodes.addElement(new Node(d.near, closeSide[pin]));
			break;
		case MEDIUM:
			//1-bend
			nodes.addElement(new Node(d.near, d.y));
			nodes.addElement(new Node(d.near, awaySide[pin]));
			break;
		case LONG:
			//2-bend far wall
			nodes.addElement(new Node(d.near, d.y));
			nodes.addElement(new Node(d.near, d.close));
			nodes.addElement(new Node(farSide[pin], d.close));
			break;
		case 4:
			//2-bend near wall
			nodes.addElement(new Node(d.near, d.y));
			nodes.addElement(new Node(d.near, d.close));
			nodes.addElement(new Node(nearSide[pin], d.close));
			break;
		case 5:
			//2-bend far wall
			nodes.addElement(new Node(d.near, d.y));
			nodes.addElement(new Node(d.near, d.away));
			nodes.addElement(new Node(farSide[pin], d.away));
			break;
		case 6:
			//2-bend near wall
			nodes.addElement(new Node(d.near, d.y));
			nodes.addElement(new Node(d.near, d.away));
			nodes.addElement(new Node(nearSide[pin], d.away));
			break;
		case 7:
			//3-bend far close
			nodes.addElement(new Node(d.near, d.y));
			nodes.addElement(new Node(d.near, d.close));
			nodes.addElement(new Node(d.far, d.close));
			nodes.addElement(new Node(d.far, closeSide[pin]));
			break;
		case 8:
			//3-bend far away
			nodes.addElement(new Node(d.near, d.y));
			nodes.addElement(new Node(d.near, d.close));
			nodes.addElement(new Node(d.far, d.close));
			nodes.addElement(new Node(d.far, awaySide[pin]));
			break;
		case 9:
			//3-bend far close
			nodes.addElement(new Node(d.near, d.y));
			nodes.addElement(new Node(d.near, d.away));
			nodes.addElement(new Node(d.far, d.away));
			nodes.addElement(new Node(d.far, closeSide[pin]));
			break;
		case 10:
			//3-bend far away
			nodes.addElement(new Node(d.near, d.y));
			nodes.addElement(new Node(d.near, d.away));
			nodes.addElement(new Node(d.far, d.away));
			nodes.addElement(new Node(d.far, awaySide[pin]));
			break;
		}
		//if pins are NORTH or SOUTH, flip wires
		if (pin == 0 || pin == 4) {
			flipXtoY(d, nodes);
		}
		return new Wire(getVectorPath(nodes), engine);
	}

	//simple struct for building wire paths
	static class Node {
		public int x, y;

		public Node (int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	public static int[] getVectorPath(Vector nodes) {
		// Flattened as x0, y0, x1, y1, ..., two ints per node.
		int[] w = new int[nodes.size() << 1];
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node)(nodes.elementAt(i));
			w[i*2] = node.x;
			w[i*2+1] = node.y;
		}
		return w;
	}

	private static void flipXtoY(WireDescrip d, Vector w) {
		for (int i=0;i<w.size();i++) {
			Node n = (Node) w.elementAt(i);
			int tempX = n.x;
			n.x = n.y;
			n.y = tempX;
		}
	}

}
