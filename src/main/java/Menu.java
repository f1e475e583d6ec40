/*
 * Draws a vertical list of text items under a centred title, with a cursor image beside the
 * current item and a "[Select]" label at the bottom right, and moves that cursor on key presses.
 * The constructor computes the layout offsets once, from the widest item, the font's character
 * height and the cursor image size. paint and keyPressed both use those offsets and the shared
 * cursorPos. Items can be added, removed or replaced later, but the x-positions are not
 * recomputed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {
	private static final int GTL = 20;
	private static final int SPACING = 1;
	private static final String SELECT_STR = "[Select]";
	private String title;
	private String[] items;
	private TextBlaster blaster;
	private Image cursor;
	private int width, height;
	private int charHeight;
	private int titleY, tableY, tableDY;
	private int cursorDY;
	private int cursorX, itemX;
	private int cursorPos = 0;
	
	public Menu(int nWidth, int nHeight, String nTitle, String[] nItems, TextBlaster nBlaster,
			Image nCursor) {
		width = nWidth;
		height = nHeight;
		title = nTitle;
		items = nItems;
		blaster = nBlaster;
		cursor = nCursor;
		
		//width of widest item string
		int maxWidth = 0;
		for (int i = 0; i < items.length; i++) {
			int w = blaster.stringWidth(items[i]);
			if (w > maxWidth) maxWidth = w;
		}
		
		//x-position of items
		cursorX = ((width - maxWidth) >> 1) - (SPACING + cursor.getWidth());
		if (cursorX < 1) cursorX = 0;
		itemX = cursorX + SPACING + cursor.getWidth();
		
		//y-position of title
		charHeight = blaster.charHeight;
		titleY = SPACING;
		
		tableY = charHeight + SPACING + 3;
		tableDY = charHeight + SPACING;
		// Negative half the height difference centres a taller cursor on its text row; e.g. cursor
		// height 10 and charHeight 6 give -2.
		cursorDY = -((cursor.getHeight() - charHeight) >> 1);
	}
	
	/**
	 * pos must lie from 0 to items.length; cursorPos is not shifted, so it may now point at a
	 * different item.
	 */
	public void addItem(String item, int pos) {
		String[] newItems = new String[items.length + 1];
		//copy values
		for (int i = 0; i < pos; i++) {
			newItems[i] = items[i];
		}
		for (int i = pos; i < items.length; i++) {
			newItems[i + 1] = items[i];
		}
		newItems[pos] = item;
		items = newItems;
	}
	
	public void removeItem(String item) {
		int i = 0;
		while ((i < items.length) && (!items[i].equals(item))) {
			i++;
		}
		if (i < items.length) {
			//remove
			String[] newItems = new String[items.length - 1];
			//copy values
			for (int j = 0; j < i; j++) {
				newItems[j] = items[j];
			}
			for (int j = i + 1; j < items.length; j++) {
				newItems[j - 1] = items[j];
			}
			items = newItems;
			// Keeps the cursor on a valid row after the last item is removed; an emptied list
			// leaves it at -1.
			if (cursorPos >= items.length) cursorPos = items.length - 1;
		}
		return;
	}
	
	public String getItem(int i) {
		if (i < items.length) {
			return items[i];
		} else {
			return null;
		}
	}
	
	public void setItem(String item, int i) {
		if (items.length <= i) return;
		items[i] = item;
	}
	
	//paints the menu
	public void paint(Graphics g, int offsetX, int offsetY) {
		g.setClip(offsetX, offsetY, width, height);
		g.setColor(0);
		g.fillRect(offsetX, offsetY, width, height);
		blaster.drawString(g, titleY + offsetY, title, TextBlaster.CENTRE, (width >> 1) + offsetX);
		int y = tableY + offsetY;
		for (int i = 0; i < items.length; i++) {
			blaster.drawString(g, itemX + offsetX, y, items[i]);
			if (i == cursorPos) {
				g.drawImage(cursor, offsetX + cursorX, y + cursorDY, GTL);
			}
			y += tableDY;
		}
		//display select command
		blaster.drawString(g, height - (charHeight + SPACING) + offsetY, SELECT_STR, TextBlaster.RIGHT, width + offsetX);
	}//END paint
	
	//returns menu selection
	//returns -1 if none made
	public int keyPressed(int key) {
		int selected = -1;
		// Up and down wrap at the list ends; fire or menu returns the current index, and any other
		// key returns -1 with the cursor unchanged.
		switch (key) {
		case DeviceEx.K_UP:
			if (cursorPos > 0) {
				cursorPos--;
			} else {
				cursorPos = items.length - 1;
			}
			break;
		case DeviceEx.K_DOWN:
			if (cursorPos < items.length - 1) {
				cursorPos++;
			} else {
				cursorPos = 0;
			}
			break;
		case DeviceEx.K_FIRE: case DeviceEx.K_MENU:
			selected = cursorPos;
			break;
		}//END switch
		return selected;
	}//END keyPressed
	
}//END class
