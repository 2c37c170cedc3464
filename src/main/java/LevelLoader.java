/*
 * Parses one level's text resource into fields that the getters then expose, so load must run
 * before any getter, which otherwise returns null. The resource is read byte by byte into lines,
 * and its fields are filled in the order the file lays them out. Parsing then picks values by each
 * line's position among the non-empty lines.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class LevelLoader {
  private int[] timeLimitParts,mapSize;
  private float[] bonusParams;
  private int[][] liftPositions,rects,tileMap;
  
  //reads /resources/levels/<level>.txt: the time limit "m:ss", the bonus "base,perMillisecond",
  //five lift points "x,y", four edges "position,start,end", then one line of 0/1 digits a map row
  public final void load(int level) {
    Vector lines=new Vector();
    try {
      InputStream in=getClass().getResourceAsStream("/resources/levels/"+level+".txt");
      StringBuffer line=new StringBuffer();
      for(int c=in.read();;c=in.read()) {
        // End of stream flushes the last line too, so a file without a trailing newline still
        // yields its final row; trim also strips a carriage return from CRLF files, and blank
        // lines never count as a position.
        if(c==-1||c=='\n') {
          String temp=line.toString().trim();
          if(temp.length()>0) lines.addElement(temp);
          line.setLength(0);
          if(c==-1) break;
        } else line.append((char)c);
      }
      in.close();
    } catch(IOException ioe) {
      ioe.printStackTrace();
    }
    
    String temp=(String)lines.elementAt(0);
    int i1=temp.indexOf(':');
    // For "2:30" this gives {2,30}: minutes before the colon, seconds after it.
    timeLimitParts=new int[] {Integer.parseInt(temp.substring(0,i1)),Integer.parseInt(temp.substring(i1+1,temp.length()))};
    temp=(String)lines.elementAt(1);
    i1=temp.indexOf(',');
    bonusParams=new float[] {Float.parseFloat(temp.substring(0,i1)),Float.parseFloat(temp.substring(i1+1,temp.length()))};
    
    liftPositions=new int[5][];
    for(int x=0;x<5;x++) liftPositions[x]=parseNumbers((String)lines.elementAt(2+x),2);
    rects=new int[4][];
    for(int x=0;x<4;x++) rects[x]=parseNumbers((String)lines.elementAt(7+x),3);
    
    // Every line from index 11 on is a map row, so 41 non-empty lines give 30 rows; the width
    // comes from the first row, and every row must be at least that long.
    int rows=lines.size()-11, cols=((String)lines.elementAt(11)).length();
    // Width comes first here, while tileMap is indexed [row][column].
    mapSize=new int[] {cols,rows};
    tileMap=new int[rows][cols];
    for(int y=0;y<rows;y++) {
      temp=(String)lines.elementAt(11+y);
      for(int x=0;x<cols;x++) tileMap[y][x]=temp.charAt(x)-'0';
    }
  }
  
  //"a,b,c" into {a,b,c}
  private int[] parseNumbers(String temp, int count) {
    int[] numbers=new int[count];
    int start=0;
    for(int x=0;x<count;x++) {
      // The last number runs to the end of the string; for "3,40,120" with count 3 the starts are
      // 0, 2 and 5.
      int end=(x==count-1) ? temp.length() : temp.indexOf(',',start);
      numbers[x]=Integer.parseInt(temp.substring(start,end));
      start=end+1;
    }
    return numbers;
  }
  
  /**
   * Each getter hands out the field's own array, so callers share it with this loader and with
   * each other.
   */
  public final int[] getTimeLimitParts() {return timeLimitParts;}
  public final float[] getBonusParams() {return bonusParams;}
  public final int[][] getLiftPositions() {return liftPositions;}
  public final int[][] getRects() {return rects;}
  public final int[][] getTileMap() {return tileMap;}
  public final int[] getMapSize() {return mapSize;}
}
