/*
 * Loads a named resource whole, either as bytes or as text lines, reading it one byte at a time
 * through a DataInputStream. The constructor is private, so the two static loaders are the only
 * entry points. Each loader opens the stream, reads to the end and closes it. Exceptions are
 * swallowed rather than thrown.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class InputStreamEx extends DataInputStream {

    /**
     * Set when a read hits the end of the stream. readAllLines uses it to stop and to drop an
     * empty final piece.
     */
    boolean eof = false;

    private InputStreamEx(InputStream stream) { 
        super(stream);
    }

    public static byte[] readByteArray(String resource){
        InputStream inputStream = null;
        InputStreamEx eis;
        byte[] byteArray = null;
        try {
            // The name is resolved through the String class, so a name without a leading slash is
            // looked up relative to java.lang.
            inputStream = resource.getClass().getResourceAsStream(resource);
            eis = new InputStreamEx(inputStream);
            byteArray = eis.readAll();
            eis.close();
            eis = null;
            inputStream = null;
            System.gc();
        } 
        catch (Exception ex) {}
        return byteArray;
    }
    
    private byte[] readAll(){
        byte[] byteArray = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Reading ends only on EOFException; any other exception makes the result null.
            while (true) {
                outputStream.write(readByte());
            }
        }
        catch (EOFException ex) {
            byteArray = outputStream.toByteArray();
            eof = true;
        }
        catch (Exception ex){}
        return byteArray;
    }
    
    public static String [] readLineArray(String resource){
        InputStream inputStream = null;
        InputStreamEx eis;
        String [] lineArray = null;
        try {
            inputStream = resource.getClass().getResourceAsStream(resource);
            eis = new InputStreamEx(inputStream);
            lineArray = eis.readAllLines();
            eis.close();
            eis = null;
            inputStream = null;
            System.gc();
        }
        catch (Exception ex){}
        return lineArray;
    }
    
    private String [] readAllLines(){
        Vector v = new Vector();
        
        int linesRead = 0;
        try {
            while (!eof){
                String line = readNextLine();
                // A trailing newline leaves an empty last piece, which is dropped, so "a\nb\n"
                // gives two lines. An empty resource still yields one empty line, because nothing
                // was read before it.
                if (eof && line.length() == 0 && linesRead > 0) break;
                v.addElement(line);
                linesRead++;
            }
        }
        catch (IOException ex){}
        if (linesRead == 0) return null;
        
        String[] lineArray = new String [linesRead];
        for (int i = lineArray.length; --i>=0;){
            lineArray[i] = (String)v.elementAt(i);
        }
        return (lineArray);
    }
    
    private String readNextLine() throws IOException{
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (true){
            try {
                byte b = readByte();
                // Only the newline byte ends a line, so a carriage return before it stays in the
                // line. The bytes become text in the platform's default encoding.
                if (b == '\n') break;
                outputStream.write(b);
            }
            catch (EOFException ex) {
                eof = true;
                break;
            }
        }
        return new String(outputStream.toByteArray());
    }
}
