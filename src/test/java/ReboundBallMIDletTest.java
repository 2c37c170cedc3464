/*
 * Each test drives the game through key presses and then checks its state. One way is the canvas's
 * private "screen" field, read by reflection and polled until it names the expected screen or the
 * wait runs out. The other is the text of records in the game's record stores. Menu cursor
 * positions carry over between tests, so the UP and DOWN counts depend on where the previous test
 * left off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The real MIDlet in MicroEmulator, headless, keys pressed as a player would. The emulator's state is
// static, so it starts once and the tests run in order, each from where the one before left the game.
// "Выход" -> "Да" is left alone: notifyDestroyed may end the JVM.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReboundBallMIDletTest {
  /**
   * Raw key codes handed straight to the display's keyPressed and keyReleased.
   */
  private static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
  /**
   * The displayable current at startup; field() reads every private field from it, so the game is
   * expected to keep this canvas throughout.
   */
  private static Object canvas;

  @BeforeClass
  public static void startGame() throws Exception {
    Headless.main(new String[] {"--rms", "memory", "ReboundBallMIDlet"});
    while ((canvas = display().getCurrent()) == null) Thread.sleep(50);
    waitFor("MENU", 5000);
    // the game loop measures its frame rate after a second; the lift moves by it
    while (((Long) field("frameRate")).longValue() == 0) Thread.sleep(50);
  }

  @Test
  public void a_newGameOpensLevelOneWithAThousandPoints() throws Exception {
    press(SELECT);
    waitFor("CONTINUE", 2000);
    // Record ids start at 1: record 1 of MAIN holds the level and record 2 the points.
    assertEquals("1", record("MAIN", 1));
    assertEquals("1000", record("MAIN", 2));
  }

  @Test
  public void b_shopSellsTheJumpUpgradeOnlyForEnoughPoints() throws Exception {
    press(DOWN);
    press(SELECT);
    // The first purchase raises BALL record 1 to 4.1 and spends all 1000 points; the second
    // SELECT, with 0 points, leaves both unchanged.
    assertEquals("4.1", record("BALL", 1));
    assertEquals("0", record("MAIN", 2));

    press(SELECT);
    assertEquals("4.1", record("BALL", 1));
    assertEquals("0", record("MAIN", 2));
  }

  @Test
  public void c_startRidesTheLiftIntoPlayThatPausesAndResumes() throws Exception {
    // The cursor is still on the shop item from the previous test, so UP returns it to the start
    // item.
    press(UP);
    press(SELECT);
    waitFor("LIFT_ENTER", 2000);
    // Allows up to 8 seconds for the lift ride to finish.
    waitFor("GAME", 8000);
    // The right soft key pauses to EXIT_IN_MENU and pressing it again resumes.
    press(RIGHT_SOFT);
    waitFor("EXIT_IN_MENU", 2000);
    press(RIGHT_SOFT);
    waitFor("GAME", 2000);
  }

  @Test
  public void d_helpAndAboutOpenAndCloseFromTheMenu() throws Exception {
    press(RIGHT_SOFT);
    waitFor("EXIT_IN_MENU", 2000);
    press(LEFT_SOFT);
    waitFor("MENU", 2000);
    press(DOWN);
    press(SELECT);
    waitFor("HELP", 2000);
    press(RIGHT_SOFT);
    waitFor("MENU", 2000);
    press(DOWN);
    press(SELECT);
    waitFor("ABOUT", 2000);
    press(RIGHT_SOFT);
    waitFor("MENU", 2000);
  }

  @Test
  public void e_leavingTheLiftRideForTheMenuStartsTheNextRideAfresh() throws Exception {
    // The previous test left the cursor two steps down, on About; two UPs bring it back to the
    // item that opens CONTINUE.
    press(UP);
    press(UP);
    press(SELECT);
    waitFor("CONTINUE", 2000);
    press(SELECT);
    waitFor("LIFT_ENTER", 2000);
    while (((Float) field("liftTime")).floatValue() < 1) Thread.sleep(20);
    // Leaves the ride midway for the menu: pause, then the left soft key.
    press(RIGHT_SOFT);
    press(LEFT_SOFT);
    waitFor("MENU", 2000);
    press(SELECT);
    waitFor("CONTINUE", 2000);
    press(SELECT);
    waitFor("LIFT_ENTER", 2000);
    // A liftTime below 1 and a liftStartTime within the last second show the ride restarted
    // instead of resuming at its old progress.
    assertTrue(((Float) field("liftTime")).floatValue() < 1);
    assertTrue(System.currentTimeMillis() - ((Long) field("liftStartTime")).longValue() < 1000);
  }

  private static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /**
   * The pauses give the game loop time to see both the press and the release.
   */
  private static void press(int key) throws InterruptedException {
    display().keyPressed(key);
    Thread.sleep(100);
    display().keyReleased(key);
    Thread.sleep(200);
  }

  private static Object field(String name) throws Exception {
    // getDeclaredField finds only fields declared on the canvas's own class, not on its
    // superclasses.
    Field field = canvas.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(canvas);
  }

  private static void waitFor(String screen, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!screen.equals(field("screen")) && System.currentTimeMillis() < end) Thread.sleep(20);
    // Re-reads the field after the loop so that on timeout the failure shows the screen actually
    // reached.
    assertEquals(screen, field("screen"));
  }

  private static String record(String store, int id) throws Exception {
    // The false flag means a missing store throws instead of being created; the finally block
    // closes the store after every read, and the bytes are decoded with the platform's default
    // charset.
    RecordStore records = RecordStore.openRecordStore(store, false);
    try {
      return new String(records.getRecord(id));
    } finally {
      records.closeRecordStore();
    }
  }
}
