/*
 * Keeps a ten-place leaderboard in parallel score and name arrays, ordered highest first. addScore
 * inserts by shifting lower entries down and drops the last one. getBytes and setBytes convert the
 * table to and from bytes, each entry written as an int then a UTF name, so setBytes expects
 * getBytes' layout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class HighScores {
    
    //scores
    private static final int places = 10;
    public int[] scores = 
    {5000,4000,3000,2000,
     1000, 750,500,400,300,200};
    public String[] names = 
    {"AAA","BBB","CCC","DDD",
     "EEE","FFF","GGG","HHH","KKK","LLL"};
    
    public int scorePlaced(int score){
        for (int i = 0; i < places; i++){
            // Ties rank ahead of the existing entry, so 1000 takes index 4 before the old 1000.
            if (score >= scores[i]) return i;
        }
        return -1;
    }
    
    public void addScore(int score, String name){
        int index = scorePlaced(score);
        if (index == -1) return;
        int i = places;
        // Copies from the bottom upward to avoid overwriting; index 8 only moves slot 8 into 9.
        while (--i>index){
            scores[i] = scores[i-1];
            names[i] = names[i-1];
        }    
        scores[index] = score;
        names[index] = name;
    }
    
    public byte[] getBytes(){
        DataOutputStream output;
        ByteArrayOutputStream buffer;
        byte resultBytes[] = null;
        try {
            buffer = new ByteArrayOutputStream();
	    output = new DataOutputStream(buffer);
            for (int i = 0; i < places; i++){
                output.writeInt(scores[i]);
                output.writeUTF(names[i]);
            }
            // On any exception, null is returned.
            resultBytes = buffer.toByteArray();
            output.close();
            buffer.close();
        }
        catch (Exception ex){}
        return resultBytes;
    }
    
    public void setBytes(byte[] data){
        ByteArrayInputStream buffer;
        DataInputStream input;
        try {
            buffer = new ByteArrayInputStream(data);
	    input = new DataInputStream(buffer);            
            for (int i = 0; i < places; i++){       
                // If the data ends early, entries already read stay replaced and the rest keep
                // their old values.
                scores[i] = input.readInt();
                names[i] = input.readUTF();
            }
            input.close();
            buffer.close();                                                
        }
        catch (Exception ex){}
    }
}
