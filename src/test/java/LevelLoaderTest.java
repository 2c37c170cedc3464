/*
 * Loads levels 1 to 8 and checks that each map has 30 rows of equal width. It then builds
 * LevelWalls from the map and the first three edges. The ball's exit point is worked out from the
 * lift positions, and the test asserts that some bottom edge lies just below it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelLoaderTest {
  @Test
  public void everyLevelHasAFullMapAndGroundWhereTheBallLeavesTheLift() {
    for (int level = 1; level <= 8; level++) {
      LevelLoader loader = new LevelLoader();
      loader.load(level);
      int[][] map = loader.getTileMap(), lifts = loader.getLiftPositions(), rects = loader.getRects();
      int[] size = loader.getMapSize();
      assertEquals("rows of level " + level, 30, size[1]);
      assertEquals("rows of level " + level, 30, map.length);
      for (int[] row : map) assertEquals("columns of level " + level, size[0], row.length);

      // as loadLevel() builds it, and as update() tests for ground under the ball
      int[][] ground = new LevelWalls(map, size[0], size[1], 40, 30, rects[0], rects[1], rects[2]).getBottomEdges();
      // The point is the x of the third lift position less 9, and the y of the second plus 42.
      int x = lifts[2][0] - 9, y = lifts[1][1] + 42;
      boolean standing = false;
      for (int[] edge : ground)
        standing |= edge[0] > y && edge[0] <= y + 18 && x > edge[1] - 8 && x < edge[2] - 10;
      assertTrue("ground where the ball leaves the lift on level " + level, standing);
    }
  }
}
