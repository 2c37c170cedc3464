/*
 * Checks the edges that LevelWalls finds in small 0/1 maps, in pixels, for the given tile width
 * and height. Each expected edge is {position, start, end}. The three extra edges passed in come
 * back as given: first leads the left edges, topLast ends the top edges and bottomLast ends the
 * bottom edges.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LevelWallsTest {
  @Test
  public void findsEveryEdgeOfASmallMapWithTheExtraEdgesInPlace() {
    int[][] map = {
      {1, 1, 1, 1, 1},
      {1, 0, 0, 0, 1},
      {1, 0, 0, 1, 1},
      {1, 1, 1, 1, 1}};
    int[] first = {1, 2, 3}, topLast = {4, 5, 6}, bottomLast = {7, 8, 9};
    LevelWalls walls = new LevelWalls(map, 5, 4, 40, 30, first, topLast, bottomLast);

    // With 40x30 tiles, the open cell at row 1, column 3 above solid row 2 gives a floor at
    // y=2*30=60 from x=3*40=120 to 160.
    assertArrayEquals(new int[][] {{60, 120, 160}, {90, 40, 120}, bottomLast}, walls.getBottomEdges());
    assertArrayEquals(new int[][] {{30, 40, 160}, topLast}, walls.getTopEdges());
    assertArrayEquals(new int[][] {first, {40, 30, 90}}, walls.getLeftEdges());
    // Right edges are listed by position: x=120 spans row 2 (60 to 90) and x=160 spans row 1 (30
    // to 60).
    assertArrayEquals(new int[][] {{120, 60, 90}, {160, 30, 60}}, walls.getRightEdges());
  }

  @Test
  public void usesTheGivenTileSizeAndClosesAWallOpenAtTheBottomRow() {
    int[][] map = {
      {1, 1, 1, 1},
      {1, 0, 0, 1},
      {1, 0, 1, 1},
      {1, 0, 1, 1}};
    int[] first = {1, 2, 3}, topLast = {4, 5, 6}, bottomLast = {7, 8, 9};
    LevelWalls walls = new LevelWalls(map, 4, 4, 20, 10, first, topLast, bottomLast);

    // Column 1 is open down to the last row, so no floor is found under it; the only floor is
    // under the open cell at row 1, column 2: y=2*10=20, x=40 to 60.
    assertArrayEquals(new int[][] {{20, 40, 60}, bottomLast}, walls.getBottomEdges());
    assertArrayEquals(new int[][] {{10, 20, 60}, topLast}, walls.getTopEdges());
    // The left wall at x=20 runs from y=10 to the map's bottom at 4*10=40.
    assertArrayEquals(new int[][] {first, {20, 10, 40}}, walls.getLeftEdges());
    assertArrayEquals(new int[][] {{40, 20, 40}, {60, 10, 20}}, walls.getRightEdges());
  }
}
