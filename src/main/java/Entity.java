import javax.microedition.lcdui.Image;

/**
 * A unit travelling along a Wire. Instances are reused through init and drop out once valid turns
 * false.
 */
public class Entity {

    //entity parameter values - speeds, life, damage, points, animations, etc.
    public static final int[][] SPEEDS      = {{30,3,1},{35,4,2},{40,5,2},{45,6,3},{50,7,3}};
    public static final int[]   LIFE        = {1,1,3};
    public static final int[]   POWER       = {1,1,1};   //collision damage to player string
    public static final int[]   DAMAGE      = {0,15,20}; //damge done by player bullet
    public static final int[]   SCORE       = {0,10,25};
    /**
     * FRAME_RATE and FRAME_SEQ are indexed by type*2+color. For example, type 2 BLACK gives 5, so
     * a rate of 3 and frames 13, 14, 15. FRAME_SEQ[6] is the explosion, reached only through
     * damage.
     */
    public static final int[]   FRAME_RATE  = {1,1,4,3,4,3};
    public static final int[][] FRAME_SEQ   = {{0,1},{2,3},{4,5,4,6},{7,8,9},{10,11,10,12},{13,14,15},{16,17,18}};
    
    //entity colors and states
    public static final int WHITE = 0;
    public static final int BLACK = 1;
    public static final int STATE_NORM = 0;
    public static final int STATE_PIN = 1;
    public static final int STATE_EXIT = 2;
    public static final int STATE_KILLED = 3;
    
    private Wire wire;         //orbit wire
    public Image image;      //entity sprite
    public int x,y;          //entity pixel position
    private int dx,dy;         //vector representing entity direction
    public int type;         //entity type
    private int section;       //section of wire that entity is traveling along
    private int sectionLen;    //length of section (cached from wire)
    private int sectionPos;    //position along a section that entity is at
    public int direction;    //1 for forward, -1 for backwards
    public int position;     //one-dimensional point along wire
    public byte state;        //entity state (see above aliases)
    public int power;        //player damage level
    public int life;         //life
    public int speed;        //incriments wire position
    public int color;        //index of anim sequence
    public int frame;        //index of param inside of current anim sequence
    private int timer;         //counts down until next anim frame is displayed
    private int[] animSeq;     //frame sequence
    private int damageFrames = 0;

    //settable properties
    public boolean valid=false;
    
    /**
     * reset and re-initialize this entity's properties
     */
    public void init(Wire wire, int theType, int theColor, 
                     int traveldir, int entSpeed){
        //common init stuff
        this.wire = wire;
        color = theColor;
        direction = traveldir;
        // useSection reads this.wire, so the assignment above must come first. Forward travel
        // starts at the first section's start, backward travel at the last section's end.
        if (direction == 1) section = 0;
        else section = wire.numSections-1;
        useSection(section,direction);
        state = STATE_NORM;
        valid = true;
        
        //init stuff specific to type
        type = theType;
        power = POWER[type];
        life  = LIFE[type];
        speed = SPEEDS[entSpeed][type];
        // color must be 0 or 1 and type 0 to 2, so seq stays within 0 to 5.
        int seq = (theType << 1) + color;
        frame = 0;  
        timer = FRAME_RATE[seq];
        animSeq = FRAME_SEQ[seq];             
    }

    /**
     * reset entity to use a new section of the wire
     */
    public void useSection(int seg, int traveldir){
        // path holds an x,y pair per vertex, and section seg runs from vertex seg to seg+1. For
        // example, seg 3 goes from path[6],path[7] to path[8],path[9].
        int x0Index = seg << 1;
        int[] path = wire.path;
        sectionLen = wire.sections[seg];
        dx = wire.dx[seg];
        dy = wire.dy[seg];
        // Only the sign matters here; move passes its step as traveldir.
        if (traveldir > 0) { //assuming positive direction
            x = path[x0Index];
            y = path[x0Index+1];
            sectionPos = 0;
            // wire.length is cumulative, so a section starts at the previous entry's length and
            // ends at its own.
            if (seg == 0) position = 0;
            else position = wire.length[seg-1];
        }
        else {
            x = path[x0Index + 2];
            y = path[x0Index + 3];
            sectionPos = sectionLen;
            position = wire.length[seg];
        }
    }

    /**
     * update this entity's state and position
     */
    public void update(){
        
        // The damage flash counts down in every state, not only while alive.
        if (damageFrames > 0) damageFrames--;
        
        if (state == STATE_NORM){ //entity is alive and well
            
            //increment position
            move(speed * direction); 
                        
            // update animation timer
            timer--;
            if (timer <= 0){
                //reset timer and advance to next frame
                timer = FRAME_RATE[(type << 1) + color];
                frame++;
                if (frame >= animSeq.length) frame = 0;
            }
        }
        
        //Display explosion animation before setting to be deleted
        else if (state == STATE_KILLED){
            // The explosion advances one frame per update and ignores FRAME_RATE. The entity is
            // invalidated after its last frame.
            frame++;
            if (frame >= animSeq.length) valid = false;
        }
    }
    
    /**
     * Returns true when life falls below 1. A non-lethal hit instead starts a two-update flash
     * shown by getFrame.
     */
    public boolean damage(int offence){
        
        boolean destroyed = false;
        
        //do damage
        life -= offence;
          
        //handle entity destruction
        if (life < 1) { 
            destroyed = true;
            if (type == 0){ //piece of string
                //easy. just blink out of existance
                valid = false;
            } else { //a special-type entity
                //difficult. display explosion anim
                state = STATE_KILLED;
                // This replaces the color sequence, so frame restarts at 0 to index the explosion
                // frames.
                animSeq = FRAME_SEQ[6]; //explosion frame sequence
                frame = 0;
            }            
        }
        else damageFrames = 2;

        return destroyed;
    }
    
    //check collision with another entity, such as player
    public boolean collides(Entity ent1){
        // An entity with zero power never collides.
        if (POWER[type] == 0) return false;
        if (position == ent1.position) return true;
        // Only an entity behind ent1 can hit it. For example, position 100 with speed 5 against
        // 103 with speed 3 gives 105 > 100, a hit.
        if (position < ent1.position) {
            return (position + speed) > ent1.position-ent1.speed;
        }
        return false;
    }

    /**
     * move 'squanta' quanta along the wire
     */    
    public void move(int squanta){
        
        //Move along current section
        sectionPos += squanta;
        position += squanta;
        
        // Crossing a section end snaps the entity to the next section's start through useSection,
        // so distance past the end is not carried over. A sectionPos equal to sectionLen still
        // counts as the current section.
        if (sectionPos < 0){
            
            //reached end of string section in negative direction
            section--;
            if (section < 0) {
                //reached end of last string section
                state = STATE_PIN;
                valid = false;
            } else useSection(section,squanta);
        }
        
        else if (sectionPos > sectionLen){ 
            
            //reached end of string section in positive direction
            section++;
            if (section >= wire.numSections) {
                //finished traversing string range
                state = STATE_EXIT;
                valid = false;
            } else useSection(section,squanta);
        }
        
        else { //continue traversing current string section
            // dx and dy are the pixel steps per quantum for this section.
            x += squanta*dx;
            y += squanta*dy;
        }               
    }
    
    public int getFrame(){
        // Gives frame 19 while damageFrames is 2 and frame 18 while it is 1.
        if (damageFrames > 0) return 17 + damageFrames; //show damaged frame (makes ship "flash")
        return animSeq[frame];
    }
}
