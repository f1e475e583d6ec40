/*
 * Draws a 96 by 65 panel listing high scores from the given HighScores arrays. It holds those
 * arrays by reference, so later changes to them show on the next paint. Each paint scrolls the
 * list by two pixels, bouncing between 0 and 40. It also blinks the highlighted row when highlight
 * is not negative.
 */
import javax.microedition.lcdui.Graphics;

public class HighScoreTable {
    
    private static final int GTL = 20;
    private static String TITLE = "HIGH SCORES";
    private static int WIDTH = 96;
    private static int HEIGHT = 65;
    private static int PLACE_X = 12;
    private static int NAME_X = 30;
    private static int SCORE_X = 53;
    private static final int SPACING = 3;
    private static final int SCORE_LENGTH = 6;
    private static final int FLASH_RATE = 2;
    private static final int SCROLL_RATE = 2;
    private static final int SCROLL_RANGE = 40;
    
    private int[] scores;
    private String[] names;
    private TextBlaster blaster;
    private int charHeight;
    private int flashCount;
    private int highlight;
    private boolean flashing;
    
    private int py = 0;
    /**
     * Scroll direction, 1 or -1, flipped at either end of the range.
     */
    private int dir = 1;
    
    public HighScoreTable(HighScores hs, TextBlaster tb, int highlight){
        scores = hs.scores;
        names = hs.names;
        blaster = tb;     
        this.charHeight = blaster.charHeight;  
        this.highlight = highlight;  
    } 
    
    public void paint(Graphics g, int dx, int dy){
        
        g.setClip(dx,dy,WIDTH,HEIGHT);
        g.setColor(0);
        g.fillRect(dx,dy,WIDTH,HEIGHT);
        dy -= py;
        dy += 6;
        blaster.drawString(g,dy,TITLE,TextBlaster.CENTRE,dx+(WIDTH>>1));
        dy += SPACING + charHeight;
        for (int i = 0; i < names.length; i++){
            if (!flashing || highlight != i){
                blaster.drawString(g,dx+PLACE_X,dy,Integer.toString(i+1));
                blaster.drawString(g,dx+NAME_X,dy,names[i]);
                String score = Integer.toString(scores[i]);
                while (score.length()<SCORE_LENGTH) score = "0"+score;
                blaster.drawString(g,dx+SCORE_X,dy,score);
            }
            dy += charHeight + SPACING;
        }
        // A negative highlight never starts the blink, so every row is drawn.
        if (highlight >= 0){
            flashCount--;
            if (flashCount < 0) {
                flashCount = FLASH_RATE;
                flashing = !flashing;
            }
        }
        py += dir * SCROLL_RATE;
        if (py < 0) {
            py = 0;
            dir = 1;
        } else if (py > SCROLL_RANGE){
            py = SCROLL_RANGE;
            dir = -1;
        } 
    }
}
