import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextBlaster
{
	// Alignment modes
	public static final int LEFT=0,CENTRE=1,RIGHT=2;

	// Top-left anchor
	private static final int GTL=20;

	// Character mapping
	private static final int NUMBER_INDEX=0;
	/**
	 * Glyph indices run digits 0-9, then 'A'-'Z' at 10-35, 'a'-'z' at 36-61, then the setPunc
	 * characters from 62 on.
	 */
	private static final int UPPER_CASE_INDEX=10;
	private static final int LOWER_CASE_INDEX=36;
	private static final int PUNC_INDEX=62;

	// Char width and height
	public int charWidth;
	public int charHeight;
	private Image fontImage;
	private String fileName;
	private int numCharsY;

	private char punc[]=null;
	private int prop[]=null;

	public TextBlaster(String filename,int charwidth,int charheight)
	{
		fileName=filename;
		charWidth=charwidth;
		charHeight=charheight;
	}

	/**
	 * Loads the font resources
	 */
	public boolean init()
	{
		try
		{
			fontImage=Image.createImage(fileName);
		}
		catch (Exception e)
		{
			System.out.println("Error loading font image: " + e);
			return false;
		}

		// Glyphs run down each column before moving to the next, so the image height must hold a
		// whole number of rows.
		numCharsY=fontImage.getHeight()/charHeight;

		return true;
	}

	/**
	 * Set the punctuation characters
	 */
	public void setPunc(String chars)
	{
		// A character's position in this string gives its glyph index, counted from PUNC_INDEX.
		punc=chars.toCharArray();
	}

	/**
	 * Set the font's character's proportional widths
	 */
	public void setProp(int prop[])
	{
		// Widths are per glyph index, so the array needs an entry for every index in use: at least
		// 62 plus the punctuation count.
		this.prop=prop;
	}

	/**
	 * An easy to use drawString command supporting horizontal
	 * alignment.
	 */
	public void drawString(Graphics g,
                         int y,
                         String string,
                         int align,
                         int x)
	{
		char chars[]=string.toCharArray();
		int stringWidth=stringWidth(chars);

		switch(align)
		{
			case LEFT:
				break;

			case CENTRE:
				x-=stringWidth>>1;
				break;

			case RIGHT:
				x-=stringWidth;
				break;

			default:
				x=0;
				break;
		}

		// Call the real function
		drawString(g,x,y,chars);
	}

	public int stringWidth(String string)
	{
		return stringWidth(string.toCharArray());
	}

	public int stringWidth(char chars[])
	{
		int width=0;

		for(int a=0;a<chars.length;a++)
		{
			width+=charWidth(chars[a]);
		}

		return width;
	}

	/**
	 * Width of a single character including spacing; spaces and
	 * unknown characters take half the nominal width.
	 */
	public int charWidth(char c)
	{
		int charIndex=getCharIndex(c);

		if(charIndex<0)
		{
			// Spaces and unknown characters advance by the same half width in drawString, so
			// measured and drawn widths agree.
			return charWidth>>1;
		}
		else if(prop!=null)
		{
			return prop[charIndex]+1;
		}
		else
		{
			return charWidth+1;
		}
	}

	/**
	 * Maps a character to its index in the font image: -1 for a
	 * space, -2 for an unknown character.
	 */
	private int getCharIndex(char c)
	{
		if(c==' ')
		{
			return -1;
		}
		else if(c>47 && c<58)
		{
			return c-48+NUMBER_INDEX;
		}
		else if(c>64 && c<91)
		{
			return c-65+UPPER_CASE_INDEX;
		}
		else if(c>96 && c<123)
		{
			return c-97+LOWER_CASE_INDEX;
		}
		else if(punc!=null)
		{
			int a=punc.length;

			// Searching from the end means a repeated punctuation character maps to its last
			// position.
			while(--a>=0)
			{
				if(punc[a]==c)
				{
					return a+PUNC_INDEX;
				}
			}
		}

		return -2;
	}

	/**
	 * Smaller drawString method that takes a String arg.
	 */
	public void drawString(Graphics g,
                         int x,
                         int y,
                         String string)
	{
		drawString(g,x,y,string.toCharArray());
	}

	/**
	 * Basic drawString method with proportionally spaced font
	 * support.
	 */
	public void drawString(Graphics g,
                         int x,
                         int y,
                         char chars[])
	{
		// Store the current clip
		int clipX=g.getClipX();
		int clipY=g.getClipY();
		int clipWidth=g.getClipWidth();
		int clipHeight=g.getClipHeight();

		// Control variables
		int character,addX,addY;
		int charWidth=this.charWidth;

		// Print each character
		for(int a=0;a<chars.length;a++)
		{
			character=getCharIndex(chars[a]);

			// Spaces and unknown characters only advance the position
			if(character<0)
			{
				x+=this.charWidth>>1;
				continue;
			}

			if(prop!=null)
			{
				// The local width only changes when proportional widths are set, but column
				// spacing in the image always uses the nominal width.
				charWidth=prop[character];
			}

			{
				// Column-major lookup: with numCharsY=8, charWidth=6 and charHeight=8, index 10 is
				// column 1, row 2, so the offsets are 6 and 16.
				addX=(character/numCharsY)*this.charWidth;
				addY=(character%numCharsY)*charHeight;

				// Do the blitting
				g.setClip(x,y,charWidth,charHeight);
				g.drawImage(fontImage,x-addX,y-addY,GTL);

				// Advance to the next position
				x+=charWidth+1;
			}
		}

		// Reset the clip
		g.setClip(clipX,clipY,clipWidth,clipHeight);
	}

	/**
	 * Returns the given string split up into lines the given
	 * number of pixels wide.
	 */
	public String[] splitString(String string,int width)
	{
		// Control variables
		StringList stringList=null;
		int numLines=0,char_index=0;
		char chars[]=string.toCharArray();

		// Line tracking
		int c_index=-1,lineStart=0,l_width=0,c_width=0;
		boolean end=false,nl=false;

		try
		{
			while(!end)
			{
				// An empty string fails on this first read and the exception is caught, so the
				// result is an empty array.
				char c=chars[char_index];

				// Word wrap
				int charWidth=charWidth(c);

				if(c=='\n')
				{
					nl=true;
					c_index=char_index;
					c_width=0;
				}
				else if(c==' ')
				{
					l_width+=charWidth;
					c_index=char_index;
					c_width=0;
				}
				else
				{
					c_width+=charWidth;
					l_width+=charWidth;
					// Characters since the last space are tracked in c_width so an overflowing
					// word moves whole to the next line.
					if(l_width>width) nl=true;
				}

				// Have we reached the last character?
				if(char_index==chars.length-1)
				{
					// Pointing one past the last character makes the final line include it.
					c_index=char_index+1;
					nl=true;
					end=true;
				}

				if(nl)
				{
					int length=c_index-lineStart;

					// No space to break at: break before this character
					if(c_index<lineStart)
					{
						c_index=char_index-1;
						length=char_index-lineStart;
						c_width=charWidth;
					}

					String line=new String(chars,lineStart,length);
					// Lines are pushed onto the front of the list, so they come out newest first
					// and are reversed below.
					stringList=new StringList(line,stringList);
					lineStart=c_index+1;
					l_width=c_width;
					nl=false;

					numLines++;
				}

				char_index++;
			}
		}
		catch(Exception e){}

		// Now we have a linked list of Strings. Reverse these
		// into the array
		String strings[]=new String[numLines];

		while(--numLines>=0)
		{
			strings[numLines]=stringList.string;
			stringList=stringList.prev;
		}

		return strings;
	}

	/**
	 * Holds a linked list of individual lines of a bigger String.
	 */
	class StringList
	{
		public String string;
		public StringList prev;

		public StringList(String string,StringList prev)
		{
			this.string=string;
			this.prev=prev;
		}
	}
}
