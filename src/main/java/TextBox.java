import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBox
{
	// Top-left anchor
	private static final int GTL=20;

	// Some styling vars
	private static final int BORDER=3,SPACING=1;

	private Image image;

	private TextBlaster blaster;
	private int width,height;
	private String text[];
	private int topLine=0;
	private int lineHeight;
	private int linesPerScreen;

	public TextBox(String source,
                 int width,
                 int height,
                 TextBlaster blaster)
	{
		text=blaster.splitString(source,width-BORDER*2);
		this.width=width;
		this.height=height;
		this.blaster=blaster;
		lineHeight=blaster.charHeight+SPACING;
		// One row is left free for the [Next] or [Back] label: height 60 with charHeight 8 gives
		// (60-6)/9-1 = 5 lines.
		linesPerScreen=(height-BORDER*2)/lineHeight-1;
	}

	private void scroll()
	{
		// Scrolls by a whole page, and keyPressed only calls this while a later page exists.
		topLine+=linesPerScreen;
	}

	public void paint(Graphics g,int x,int y)
	{
		// Set the clip
		g.setClip(x,y,width,height);

		// Paint the background
		g.setColor(0);
		g.fillRect(x,y,width,height);

		// Draw the message
		int linesLeft=text.length-topLine;
		if(linesLeft>linesPerScreen)
		{
			linesLeft=linesPerScreen;
		}

		// Now paint the individual lines
		for(int a=0,sy=y+BORDER;a<linesLeft;a++,sy+=lineHeight)
		{
			blaster.drawString(g,x+BORDER,sy,text[a+topLine]);
		}

		// Is there more text?
		if(topLine+linesPerScreen>=text.length)
		{
			blaster.drawString
      (
        g,
        y+height-lineHeight,
        "[Back]",
        TextBlaster.RIGHT,
        x+width
      );
		}
		else
		{
			blaster.drawString
      (
        g,
        y+height-lineHeight,
        "[Next]",
        TextBlaster.RIGHT,
        x+width
      );
		}
	}

	/**
	 * Returns true once the last page has been confirmed.
	 */
	public boolean keyPressed(int keyCode)
	{
		// Only these keys advance the text
		switch(keyCode)
		{
			case DeviceEx.K_DOWN:
			case DeviceEx.K_MENU:
			case DeviceEx.K_FIRE:
				// Advancing on the last page reports completion instead of scrolling further.
				if(topLine+linesPerScreen>=text.length)
				{
					return true;
				}
				else
				{
					scroll();
				}
				break;
		}

		return false;
	}
}
