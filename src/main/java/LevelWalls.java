/*
 * Converts a tile grid, where 0 is open and 1 is solid, into pixel-space wall segments that are
 * grouped by facing: floors, ceilings, left walls and right walls. The constructor does all the
 * work. It scans each interior row and then each interior column, and records every run of open
 * cells that borders solid cells as a "position,start,end" string. It then parses those strings
 * into int[3] rows. Three caller-supplied segments are attached to the bottom, top and left
 * arrays. The getters only return the arrays the constructor built.
 */
import java.util.Vector;

public final class LevelWalls {
  /**
   * Each row is {fixed coordinate, span start, span end} in pixels; bottom and top rows span x,
   * left and right rows span y.
   */
  private int[][] bottomEdges,topEdges,leftEdges,rightEdges;
  
  public LevelWalls(int[][] squares, int cols, int rows, int tile_width, int tile_height, int[] first, int[] top_last, int[] bottom_last) {
    Vector bEdges=new Vector(), tEdges=new Vector(), lEdges=new Vector(), rEdges=new Vector();
    // a_edge and b_edge are open-run flags, so a segment keeps growing while consecutive open
    // cells share a solid neighbour.
    int floor_start=0, ceil_start=0, left_start=0, right_start=0, a_edge=0, b_edge=0;
    
    //horizontal edges: a_edge tracks a floor (solid below), b_edge a ceiling (solid above)
    for(int y=1;y<rows-1;y++) {
      // Rows 0 and rows-1 are skipped because y-1 and y+1 are indexed; squares must have at least
      // rows×cols cells.
      for(int x=0;x<cols;x++) {
        if(squares[y][x]==0) {
          if(squares[y-1][x]==1&&b_edge==0) {ceil_start=x; b_edge=1;}
          // The span ends at x*tile_width, the right side of the previous cell. Example with
          // 16-pixel tiles: ceiling cells x=3..5 on row 2, then x=6 open above, gives "32,48,96".
          if(squares[y-1][x]==0&&b_edge!=0) {tEdges.addElement(y*tile_height+","+ceil_start*tile_width+","+((x-1)*tile_width+tile_width)); b_edge=0;}
          if(squares[y+1][x]==1&&a_edge==0) {floor_start=x; a_edge=1;}
          if(squares[y+1][x]==0&&a_edge!=0) {bEdges.addElement((y+1)*tile_height+","+floor_start*tile_width+","+((x-1)*tile_width+tile_width)); a_edge=0;}
        } 
        // A solid cell ends any open run, because a wall cannot pass through it.
        if(squares[y][x]==1) {
          if(b_edge!=0) {tEdges.addElement(y*tile_height+","+ceil_start*tile_width+","+((x-1)*tile_width+tile_width)); b_edge=0;}
          if(a_edge!=0) {bEdges.addElement((y+1)*tile_height+","+floor_start*tile_width+","+((x-1)*tile_width+tile_width)); a_edge=0;}
        }
      }
      // A run still open at the row's end closes at cols*tile_width, the grid's right boundary.
      if(b_edge!=0) {tEdges.addElement(y*tile_height+","+ceil_start*tile_width+","+((cols-1)*tile_width+tile_width)); b_edge=0;}
      if(a_edge!=0) {bEdges.addElement((y+1)*tile_height+","+floor_start*tile_width+","+((cols-1)*tile_width+tile_width)); a_edge=0;}
    }

    //vertical edges: b_edge tracks a left wall (solid to the left), a_edge a right wall (solid to the right)
    a_edge=0; b_edge=0;
    // This pass mirrors the horizontal scan, with x and y swapped. Columns 0 and cols-1 are
    // skipped because x-1 and x+1 are indexed.
    for(int x=1;x<cols-1;x++) {
      for(int y=0;y<rows;y++) {
        if(squares[y][x]==0) {
          if(squares[y][x-1]==1&&b_edge==0) {left_start=y; b_edge=1;}
          // A left wall sits at x*tile_width on the open cell's left side. Its span ends at
          // y*tile_height.
          if(squares[y][x-1]==0&&b_edge!=0) {lEdges.addElement(x*tile_width+","+left_start*tile_height+","+((y-1)*tile_height+tile_height)); b_edge=0;}
          if(squares[y][x+1]==1&&a_edge==0) {right_start=y; a_edge=1;}
          // A right wall sits at (x+1)*tile_width, the open cell's right side.
          if(squares[y][x+1]==0&&a_edge!=0) {rEdges.addElement((x+1)*tile_width+","+right_start*tile_height+","+((y-1)*tile_height+tile_height)); a_edge=0;}
        }
        if(squares[y][x]==1) {
          if(b_edge!=0) {lEdges.addElement(x*tile_width+","+left_start*tile_height+","+((y-1)*tile_height+tile_height)); b_edge=0;}
          if(a_edge!=0) {rEdges.addElement((x+1)*tile_width+","+right_start*tile_height+","+((y-1)*tile_height+tile_height)); a_edge=0;}
        }
      }
      if(b_edge!=0) {lEdges.addElement(x*tile_width+","+left_start*tile_height+","+((rows-1)*tile_height+tile_height)); b_edge=0;}
      if(a_edge!=0) {rEdges.addElement((x+1)*tile_width+","+right_start*tile_height+","+((rows-1)*tile_height+tile_height)); a_edge=0;}
    }

    //parse the collected "position,start,end" strings into arrays
    bottomEdges=new int[bEdges.size()+1][3];
    // Each string splits at its two commas into position, start and end.
    for(int x=0;x<bEdges.size();x++) {
      String temp=(String)bEdges.elementAt(x);
      int i1=temp.indexOf(','), i2=temp.indexOf(',',i1+1);
      bottomEdges[x][0]=Integer.parseInt(temp.substring(0,i1));
      bottomEdges[x][1]=Integer.parseInt(temp.substring(i1+1,i2));
      bottomEdges[x][2]=Integer.parseInt(temp.substring(i2+1,temp.length()));
    }
    // bottom_last becomes the final row as a shared reference, so later changes to the caller's
    // array show here.
    bottomEdges[bEdges.size()]=bottom_last;
    
    topEdges=new int[tEdges.size()+1][3];
    for(int x=0;x<tEdges.size();x++) {
      String temp=(String)tEdges.elementAt(x);
      int i1=temp.indexOf(','), i2=temp.indexOf(',',i1+1);
      topEdges[x][0]=Integer.parseInt(temp.substring(0,i1));
      topEdges[x][1]=Integer.parseInt(temp.substring(i1+1,i2));
      topEdges[x][2]=Integer.parseInt(temp.substring(i2+1,temp.length()));
    }
    topEdges[tEdges.size()]=top_last;
    
    leftEdges=new int[lEdges.size()+1][3];
    // first takes index 0, so the parsed left walls are shifted up by one.
    leftEdges[0]=first;
    for(int x=0;x<lEdges.size();x++) {
      String temp=(String)lEdges.elementAt(x);
      int i1=temp.indexOf(','), i2=temp.indexOf(',',i1+1);
      leftEdges[x+1][0]=Integer.parseInt(temp.substring(0,i1));
      leftEdges[x+1][1]=Integer.parseInt(temp.substring(i1+1,i2));
      leftEdges[x+1][2]=Integer.parseInt(temp.substring(i2+1,temp.length()));
    }
    
    // rightEdges gets no extra row, and is empty when no right walls are found.
    rightEdges=new int[rEdges.size()][3];
    for(int x=0;x<rEdges.size();x++) {
      String temp=(String)rEdges.elementAt(x);
      int i1=temp.indexOf(','), i2=temp.indexOf(',',i1+1);
      rightEdges[x][0]=Integer.parseInt(temp.substring(0,i1));
      rightEdges[x][1]=Integer.parseInt(temp.substring(i1+1,i2));
      rightEdges[x][2]=Integer.parseInt(temp.substring(i2+1,temp.length()));
    }
  }
  
  public final int[][] getBottomEdges() {return bottomEdges;} 
  public final int[][] getTopEdges() {return topEdges;} 
  public final int[][] getLeftEdges() {return leftEdges;} 
  public final int[][] getRightEdges() {return rightEdges;} 
}
