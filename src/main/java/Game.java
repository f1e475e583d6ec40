/*
 * Tracks the level number and score, and turns the level number into a wire layout spec, spawn
 * quotas and a speed level. newGame resets everything and next advances one level. Both rebuild
 * spec through genLayoutSpec, which steps the layout sequencer on some levels, so a level's layout
 * depends on every call since the last reset. generate builds the spawn table and fetches the
 * wires and map, so it must run before spawn, unSpawn or getRandPin. getProgress saves only number
 * and score, and setProgress rebuilds the rest by replaying next.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Game {
    
    /**
     * Maps a layout cell (0..3) to the value placed in the spec: cell 0 gives 2, 1 gives 3, 2
     * gives 1 and 3 gives 0.
     */
    private static final int[] SEQ = {2,3,1,0};
    /**
     * Per slot, the number of sequencer steps before that slot's layout cell advances; slot 1 has
     * period 1, so it advances on every run.
     */
    private static final int[] SEQ_PERIOD = {2,1,4,2,3,1,4,3};
    private static final int[] LAYOUT = {0,0,0,0,0,0,0,0};
    /**
     * Starting sequencer counts. Slot 3 starts at 1 with period 2, so its cell advances on the
     * first run.
     */
    private static final int[] SEQ_START = {0,0,0,1,0,0,1,2};
    
    /**
     * Initial spawnTimes, copied in so that modifySpawnTimes can lower them without touching this
     * table.
     */
    private static final int[] SPAWN_TIMES = {30,90};
    
    //spawn table/map
    public int[]  spawnTimes= new int[2];
    private int[] spec;
    /**
     * Layout cell per wire slot, each 0..3. Only the first numWires slots are read.
     */
    private int[] layout     = new int[8];
    private int[] sequencer  = new int[8];
    /**
     * Remaining spawn count per type; entry i holds the quota for type i+1.
     */
    private int[] spawnTable;
    private int   spawnTypes; //number of entity types still available to spawn
    protected int numWires;
    
    public Wire[] wires;
    public int[] map;            //maps points distributed along length of wire, to angle spaces around it
    /**
     * Number of slots whose layout cell is 2 or 3; getRandPin draws from this many leading map
     * entries.
     */
    public int numLongishPins;
    public int number;
    public int score;
       
    //==========construction/initialization==========    
    
    public Game(){
        newGame();
    }
        
    public void newGame(){
        number = 0;
        score  = 0;
        numWires = 1;
        // Copying resets the mutable arrays, so a new game does not inherit the previous run's
        // sequencer progress.
        System.arraycopy(LAYOUT,0,layout,0,8);
        System.arraycopy(SEQ_START,0,sequencer,0,8);
        System.arraycopy(SPAWN_TIMES,0,spawnTimes,0,2);
        spec = genLayoutSpec();
    }
    
    public int[] genLayoutSpec(){
        
        // Starting from the reset value of 1, numWires is 2, 3 and 4 for levels 0 to 2, and it
        // holds at 4 on level 3.
        if (number < 3) numWires++; //easy
        else if (number == 3); //still easy
        else if (number == 4) {
            numWires = 2; //go back to basics
            runSequencer();
        }
        else if (number < 16) {
            // From level 5 to 15 the count climbs by two. After level 4 sets it to 2, it goes 4,
            // 6, 8 on levels 5 to 7, then wraps to 2 with a sequencer step on level 8.
            numWires+=2; //add a couple wires
            if (numWires > 8) {
                numWires = 2; //go back to basics
                runSequencer();
            }            
        } else {
            // From level 16 the count climbs by one at a time and wraps to 3.
            numWires++;
            if (numWires > 8) {
                numWires = 3; //almost back to basics
                runSequencer();
            }                     
        }

        //generate arrangement of wire configurations based on layout spec
        int s[] = new int[numWires];
        numLongishPins = 0;
        for (int seg=0;seg<numWires;seg++) {
            int cell = layout[seg];
            s[seg] = SEQ[cell];
            if (cell > 1) numLongishPins++;
        }
        
        //arrange from most-complex to least
        bubbleSort(s);
        
        return s;
    }
    
    private void modifySpawnTimes(){
        // This runs before number is incremented. The first time drops by 1 on even levels 0 to
        // 18, ten steps from 30 to 20. The second drops by 3 on even levels 12 to 28, nine steps
        // from 90 to 63.
        if (number < 20 && (number & 1) == 0) spawnTimes[0]--;
        if (number > 10 && number < 30 && (number & 1) == 0) spawnTimes[1]-=3;
    }
    
    //advance the configuration sequencer - to produce an evolving sequence of
    // level configurations that become progressively more dicult
    public void runSequencer(){
        // Steps every slot's counter. When a counter reaches its period it restarts at 0 and the
        // slot's cell advances, wrapping from 3 back to 0.
        for (int i = 8; --i >= 0;){
            sequencer[i]++;
            if (sequencer[i] >= SEQ_PERIOD[i]) {
                sequencer[i] = 0;
                layout[i]++;
                if (layout[i] > 3) layout[i] = 0;
            }
        }
    }
    
    /**
     * Sorts in descending order by swapping any adjacent pair that is rising, so {2,3,1} becomes
     * {3,2,1}.
     */
    private void bubbleSort(int[] data){
        for (int i = data.length-1; i >0; i--){
            for (int j = 0; j < i; j++){
                int first = data[j];
                int second = data[j+1];
                if (first < second){
                    data[j] = second;
                    data[j+1] = first;
                }
            }
        }
    }
    
    public void generate(Engine e){
        spawnTable = getSpawnTable();
        // map is taken from LevelGenerator's static field after the wires are built.
        wires = LevelGenerator.generate(e,spec);
        map = LevelGenerator.map;
        // Counts how many of the two types still have a quota; spawn picks among only these.
        spawnTypes = 0;
        
        //count spawn types
        for (int i = 0; i < 2; i++)
            if (spawnTable[i] > 0) spawnTypes++;
    }
    
    public void next(){
        modifySpawnTimes();
        number++;
        spec = genLayoutSpec();
    }
    
    public boolean canChangeWeapon(){
        return (number > 3);
    }
    
    public int getRandPin(int pinType){
        // Type 1 pins draw from the whole map. Any other type draws only among the first
        // numLongishPins entries.
        int point=0;
        if (pinType == 1) point = Engine.rndInt(map.length);
        else point = Engine.rndInt(numLongishPins);
        return map[point];
    }

    public int spawn(){
        int typeIndex = -1;
        if (spawnTypes > 0){
            // r selects the r-th type that still has a quota. With the table {0,4}, only entry 1
            // counts, so r is 0 and type 2 is returned. The result stays -1 once every quota is
            // spent.
            int r = Engine.rndInt(spawnTypes);
            for (int i = 0; i < spawnTable.length; i++){
                if (spawnTable[i] > 0){
                    if (r == 0) {
                        typeIndex = i+1;
                        spawnTable[i]--;
                        if (spawnTable[i] == 0) spawnTypes--;
                        break;
                    }
                    r--; //decrement rand value per option
                }
            }
        }
        return typeIndex;
    }
    
    public void unSpawn(int type){
        // Returns one unit to the quota. Going from 0 to 1 makes the type selectable again; type
        // must be 1 or 2.
        spawnTable[type-1]++;
        if (spawnTable[type-1] == 1) spawnTypes++;
    }
    
    /**
     * The five levels match the five rows of Entity.SPEEDS.
     */
    public int getSpeedLevel(){
        if (number < 12) return 0;
        if (number < 16) return 1;
        if (number < 20) return 2;
        if (number < 24) return 3;
        return 4;        
    }
        
    private int[] getSpawnTable(){
        int table[] = new int[2];
        
        // The type 1 quota cycles every four levels: 10, 15, 20, 25, then 10 again. Type 2 appears
        // from level 8 with a quota of 2, rising by 2 per level.
        table[0] = 10 + (number & 3) * 5;
        if (number > 7) table[1] = (number-7) * 2;
        return table;
    }
           
    /**
     * Serializes number and score as two big-endian ints, eight bytes in all. Any exception leaves
     * the result null.
     */
    public byte[] getProgress(){    
        DataOutputStream output;
        ByteArrayOutputStream buffer;
        byte resultBytes[] = null;
        try {
            buffer = new ByteArrayOutputStream();
            output = new DataOutputStream(buffer);
	    output.writeInt(number);
            output.writeInt(score);
            resultBytes = buffer.toByteArray();
            output.close();
            buffer.close();
        }
        catch (Exception ex){}
        return resultBytes;
    }
    
    public void setProgress(byte[] data){
        ByteArrayInputStream buffer;
        DataInputStream input;
        int newLevel = 0;
        // Resetting first means that if the level cannot be read, the game stays fresh at level 0.
        newGame();
        try {
            buffer = new ByteArrayInputStream(data);
	    input = new DataInputStream(buffer);  
            newLevel = input.readInt();
            score = input.readInt();
            input.close();
            buffer.close();                                                
        }
        catch (Exception ex){}
        // Only number and score are stored, so replaying next rebuilds spawnTimes, layout and
        // sequencer exactly as play reached them.
        while (newLevel > 0) {
            next();
            newLevel--;
        }
    }
}
