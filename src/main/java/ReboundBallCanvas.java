/*
 * Runs a ball-bouncing platform game on a MIDP GameCanvas. The constructor starts a thread whose
 * run method loads saved data and images, then loops forever calling update, drawScreen and
 * flushGraphics while it measures frames per second. The string held in screen selects what both
 * update and drawScreen do: the main menu and its dialogs, the level and upgrade screen, the entry
 * lift, play, the exit lift, time out and a pause prompt. keyPressed records the last key for
 * update to consume, while play reads held keys through getKeyStates. Progress and ball stats live
 * in two record stores, and loadLevel builds the map, edge lists and sprites that hitSurface tests
 * against.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Game canvas with its own loop thread; all state sits in instance fields shared by update and
 * drawScreen, which only run's loop calls, while keyPressed writes keyCode from the platform's key
 * event delivery.
 */
public final class ReboundBallCanvas extends GameCanvas implements Runnable {

    /**
     * Canvas size in pixels, read once in the constructor after full-screen mode is set; every
     * layout and the camera clamp use it.
     */
    private int screenWidth, screenHeight;
    
    /**
     * screen holds the state name compared with equals throughout; previousScreen remembers
     * LIFT_ENTER, LIFT_EXIT or GAME when the pause prompt opens, so resuming returns there and the
     * clock display can pick its time source.
     */
    private String screen, previousScreen;
    
    /**
     * Last key from keyPressed; each handled state in update sets it back to 0 after reading it,
     * so one press acts once. The values compared are the Canvas KEY_NUM constants and the raw
     * codes listed above update.
     */
    private int keyCode;
    
    /**
     * Values of the MAIN record store in record order: index 0 is the level number shown on screen
     * and passed to the level loader, index 1 the points balance, index 2 a value that becomes 1
     * after level 8 is cleared and then enables the completion message.
     */
    private int[] playerData;
    /**
     * menuSelection is the highlighted row of the main menu, from 0 up to 3 or 4 depending on how
     * many entries are listed; shopSelection is -1 for the start button and 0 to 2 for the three
     * upgrade rows.
     */
    private int menuSelection, shopSelection = -1;
    /**
     * Values of the BALL store: index 0 jump speed, index 1 movement speed, index 2 percentage of
     * speed lost at each bounce, as the labels on the upgrade screen describe them. All the motion
     * formulas read them.
     */
    private float[] ballStats;
    
    /**
     * Level rectangle rects[3]; the goal test reads element 0 as an x position and elements 1 and
     * 2 as a y range.
     */
    private int[] goalArea;
    /**
     * Lift coordinates from the level: row 0 is where the entry lift starts, row 1 gives the y at
     * which it stops, row 2 the x the ball rolls to, row 3 where the exit lift starts and row 4
     * the y at which it stops.
     */
    private int[][] liftPositions;
    /**
     * Seconds of lift travel and of the ball's roll off the entry lift, each advanced by
     * 1/frameRate per frame and reset to 0 when the lift sequence ends or a level loads.
     */
    private float liftTime, liftMoveTime;
    /**
     * Set on the first frame of each lift state so its start time, and for the exit the bonus, are
     * taken only once.
     */
    private boolean liftEnterStarted, liftExitStarted;
    /**
     * Wall-clock milliseconds at which the current lift sequence and play began; resuming from the
     * pause prompt moves them forward by the paused span.
     */
    private long liftStartTime, gameStartTime;
    /**
     * elapsedTime freezes the play clock when the goal is reached or time runs out; pausedTime
     * holds the elapsed lift or play time at the moment of pausing; timeLimit is the level's limit
     * in milliseconds.
     */
    private long elapsedTime, pausedTime, timeLimit;
    /**
     * Points earned on the exit lift, shown digit by digit and added to the balance when the
     * sequence ends.
     */
    private int bonusPoints;
    /**
     * Time at which the level screen was opened from the menu; the completion message shows for 2
     * seconds after it.
     */
    private long messageStartTime;
    
    /**
     * Level bonus parameters: element 0 is a base amount and element 1 is multiplied by the
     * milliseconds left on the clock.
     */
    private float[] bonusParams;
    
    /**
     * Edge lists from LevelWalls; each row holds a fixed coordinate in element 0 and a range along
     * the other axis in elements 1 and 2, floors and ceilings being fixed in y and walls fixed in
     * x.
     */
    private int[][] floors, ceilings, leftWalls, rightWalls;
    
    /**
     * frameRate is frames per second over the last window of at least one second and is the
     * divisor behind every 1/frameRate time step; lastFrameTime marks where that window began and
     * frameCount counts frames in it.
     */
    private long frameRate, lastFrameTime, frameCount;
    /**
     * Rows of the upgrade list scrolled out of view above, kept between 0 and 3 minus the number
     * of visible rows.
     */
    private int scrollOffset;
    
    /**
     * Passing false keeps key events flowing to keyPressed, which the menus rely on, while play
     * uses the GameCanvas key states.
     */
    public ReboundBallCanvas() {
        super(false);
        
        // Full-screen mode is set before the size is read, since the reported size can change with
        // it.
        setFullScreenMode(true);
        
        screenWidth = getWidth();
        screenHeight = getHeight();
        
        // The new thread runs run's endless loop; no reference to it is kept.
        new Thread(this).start();
    }
    
    /**
     * Loads player data and images, cuts the digit images, builds sprites and opens on the main
     * menu, then loops: update advances state from input and time, drawScreen paints the back
     * buffer and flushGraphics shows it.
     */
    @Override
    public final void run() {
        // Loaded before the first frame because drawScreen reads playerData[0] to choose the menu
        // entries.
        loadPlayerData();
        
        Image liftImage = null;
        Image levelNumsImage = null;
        
        // Images load in sequence inside one try; an IOException ends loading at that image and is
        // only printed, so the images after it stay null.
        try {
            menuBackground = Image.createImage("/resources/fon_menu.jpg");
            gameBackground = Image.createImage("/resources/fon_menu0.jpg");
            
            showBallImage = Image.createImage("/resources/show_ball.png");
            
            levelNameImage = Image.createImage("/resources/levelName.png");
            
            levelNumsImage = Image.createImage("/resources/levelNums.png");
            levelOverImage = Image.createImage("/resources/levelOver.png");
            
            takeImage = Image.createImage("/resources/take.png");
            pointsImage = Image.createImage("/resources/points.png");
            timeOutImage = Image.createImage("/resources/time_out.png");
            
            repeatImage = Image.createImage("/resources/repeat.png");
            exitImage = Image.createImage("/resources/exit.png");
                    
            jumpImage = Image.createImage("/resources/jump.png");
            goImage = Image.createImage("/resources/go.png");
            reboundImage = Image.createImage("/resources/rebound.png");
			
			blockImage = Image.createImage("/resources/block.png");
            liftImage = Image.createImage("/resources/lift.png");
			
            ballImage = Image.createImage("/resources/ball.png");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        
        // x offset and width of each digit in the strip; digit 0 is the last one in the image
        int[][] digitRects = {
			{221, 22},
			{4, 13},
			{22, 19},
			{48, 18},
			{70, 23},
			{97, 20},
			{121, 20},
			{146, 23},
			{172, 20},
			{196, 21}
        };
		// Each digit image is cut from levelNumsImage at the listed x and width, from y 5 with
		// height 33 and no transform, so digitImages[d] draws digit d; digit 3, for example, is
		// the 18 pixel wide slice starting at x 48.
		digitImages = new Image[10];
        for (int i = 0; i < digitImages.length; i++)
			digitImages[i] = Image.createImage(levelNumsImage, digitRects[i][0], 5, digitRects[i][1], 33, 0);
            
        // Frame sizes are 18 by 18 for the ball and 40 by 60 for each lift, both lifts cut from
        // the same image; no code here changes frames, so frame 0 is what shows.
        ball = new Sprite(ballImage, 18, 18);
        liftEnterSprite = new Sprite(liftImage, 40, 60);
        liftExitSprite = new Sprite(liftImage, 40, 60);
        
        // An empty string rather than null lets the previousScreen.equals checks in drawScreen and
        // update run before any pause.
        previousScreen = "";
        screen = "MENU";
        
        // One Graphics from getGraphics is reused for every frame; drawScreen sets its clip back
        // to the full screen after narrowing it.
        Graphics g = getGraphics();
        g.setClip(0, 0, screenWidth, screenHeight);
        
        while (true) {
            // update moves state using the frameRate measured so far, then the frame is drawn and
            // flushed, and only then is the rate updated.
            update();
            drawScreen(g);
            flushGraphics(0, 0, screenWidth, screenHeight);
            
            try {
                // A 1 ms sleep yields the processor between frames; there is no other frame cap.
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            
            // Counts frames and, once at least 1000 ms have passed, computes frames per second: 45
            // frames in 1012 ms give 45000 / 1012 = 44. On the first pass lastFrameTime is 0, so
            // the window closes at once and frameRate is 0 until the next full second has been
            // counted.
            final long time = System.currentTimeMillis();
            final long elapsed = time - lastFrameTime;
            frameCount++;
            if (elapsed >= 1000) {
                frameRate = (frameCount * 1000) / elapsed;
                lastFrameTime = time;
                frameCount = 0;
            }
        }
    }
    
    /**
     * Clears to white and paints the current state; menu dialogs overlay the menu, play overlays
     * sit above the world layers, and the frame rate is painted last in the top-left corner.
     */
    private void drawScreen(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        // The menu and its four dialogs share the background and menu list, with each dialog box
        // drawn on top of them.
        if (screen.equals("MENU") || screen.equals("NEW_GAME") || screen.equals("HELP") || screen.equals("ABOUT") || screen.equals("EXIT")) {
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            
            Font buttonFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
            g.setFont(buttonFont);
            
            String[] menu;
            // The continue entry appears only once the level is above 1; the order of both arrays
            // must match the cases in update's MENU switch.
            if (playerData[0] > 1)
                menu = new String[] { "Продолжить", "Новая игра", "Помощь", "Авторы", "Выход" };
            else
                menu = new String[] { "Новая игра", "Помошь", "Авторы", "Выход" };
            for (int i = 0; i < menu.length; i++) {
                g.setColor(0xFFFFFF);
                if (menuSelection == i) g.setColor(0x000000);
                // Each entry is centred horizontally, rows start at y 150 and step by the large
                // font's height, and the selected one is black while the rest are white.
                g.drawString(menu[i], screenWidth/2 - buttonFont.stringWidth(menu[i])/2,
                                      150 + buttonFont.getHeight() * i, Graphics.LEFT | Graphics.TOP);
            }
            
            // The confirmation box starts an eighth of the width in and spans three quarters of
            // it, 30 to 210 on a 240 pixel screen, and is four large-font lines tall starting two
            // lines above the centre.
            if (screen.equals("NEW_GAME")) {
                g.setColor(0x000000);
                g.drawRect(screenWidth/8, screenHeight/2 - (buttonFont.getHeight()<<1),
                           screenWidth - ((screenWidth/8) << 1), buttonFont.getHeight()<<2);
                g.setColor(0xE4E4E4);
                g.fillRect(screenWidth/8 + 1, (screenHeight/2 - (buttonFont.getHeight()<<1)) + 1,
                           screenWidth - ((screenWidth/8) << 1) - 1, (buttonFont.getHeight()<<2) - 1);
                
                // The small font replaces buttonFont only for the box text; the box itself was
                // sized from the large font.
                buttonFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(buttonFont);
                g.setColor(0x000000);
                
                String[] text = { "Запуск новый игры сбросит",
                                  "текушее прохождение.",
                                  "Продолжить?", "Да", "Нет" };
                
                g.drawString(text[0], screenWidth/2 - buttonFont.stringWidth(text[0])/2,
                             screenHeight/2 - (buttonFont.getHeight()<<1), Graphics.LEFT | Graphics.TOP);
                g.drawString(text[1], screenWidth/2 - buttonFont.stringWidth(text[1])/2,
                             screenHeight/2 - buttonFont.getHeight(), Graphics.LEFT | Graphics.TOP);
                g.drawString(text[2], screenWidth/2 - buttonFont.stringWidth(text[2])/2,
                             screenHeight/2, Graphics.LEFT | Graphics.TOP);
                
                // The first label sits at the box's bottom-left and the second at its
                // bottom-right, matching update, where -6 confirms and -7 cancels.
                g.drawString(text[3], screenWidth/8 + 10, screenHeight/2 + (buttonFont.getHeight()<<1) - 10,
                             Graphics.LEFT | Graphics.TOP);
                g.drawString(text[4], screenWidth - screenWidth/8 - buttonFont.stringWidth(text[3]) - 10,
                             screenHeight/2 + (buttonFont.getHeight()<<1) - 10, Graphics.LEFT | Graphics.TOP);
            }
            
            // The help box is seven large-font lines tall, starts three lines above the centre and
            // sits 5 pixels in from each side.
            if (screen.equals("HELP")) {
                g.setColor(0x000000);
                g.drawRect(5, screenHeight/2 - buttonFont.getHeight()*3,
                           screenWidth - 10, buttonFont.getHeight()*7);
                g.setColor(0xE4E4E4);
                g.fillRect(6, (screenHeight/2 - buttonFont.getHeight()*3) + 1,
                           screenWidth - 10 - 1, (buttonFont.getHeight()*7) - 1);
                
                buttonFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(buttonFont);
                g.setColor(0x000000);
                
                String[] text = { "Цель игры: пройти уровень",
                                  "за определенный промежуток",
                                  "времени. После прохождения уровня",
                                  "вы получете определенное количество",
                                  "очков. Также за очки можно улучшать",
                                  "характеристики шара.", "Назад" };
                // Only the six body lines go through the loop; the last entry is the back label
                // placed at the right for the right soft key.
                for (int i = 0; i < 6; i++) g.drawString(text[i], screenWidth/2 - buttonFont.stringWidth(text[i])/2,
                                                         screenHeight/2 - buttonFont.getHeight()*3 + buttonFont.getHeight()*i,
                                                         Graphics.LEFT | Graphics.TOP);
            	
                g.drawString(text[6], screenWidth - buttonFont.stringWidth(text[6]) - 15, screenHeight/2 + (buttonFont.getHeight()<<2),
                             Graphics.LEFT | Graphics.TOP);
            }
            
            // Laid out like the other dialogs but five large-font lines tall, to hold four text
            // lines and the back label.
            if (screen.equals("ABOUT")) {
                g.setColor(0x000000);
                g.drawRect(screenWidth/8, screenHeight/2 - (buttonFont.getHeight()<<1),
                           screenWidth - ((screenWidth/8) << 1), (buttonFont.getHeight()*5));
                g.setColor(0xE4E4E4);
                g.fillRect(screenWidth/8 + 1, (screenHeight/2 - (buttonFont.getHeight()<<1)) + 1,
                           screenWidth - ((screenWidth/8) << 1) - 1, (buttonFont.getHeight()*5) - 1);
                
                buttonFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(buttonFont);
                g.setColor(0x000000);
                
                String[] text = { "Авторы:", "Dev1 и Dev2",
                                  "Игра сделана для конкурса", "на annimon.com", "Назад" };
                
                g.drawString(text[0], screenWidth/2 - buttonFont.stringWidth(text[0])/2,
                             screenHeight/2 - (buttonFont.getHeight()<<1), Graphics.LEFT | Graphics.TOP);
                g.drawString(text[1], screenWidth/2 - buttonFont.stringWidth(text[1])/2,
                             screenHeight/2 - buttonFont.getHeight(), Graphics.LEFT | Graphics.TOP);
                g.drawString(text[2], screenWidth/2 - buttonFont.stringWidth(text[2])/2,
                             screenHeight/2 + buttonFont.getHeight()/2, Graphics.LEFT | Graphics.TOP);
                g.drawString(text[3], screenWidth/2 - buttonFont.stringWidth(text[3])/2,
                             screenHeight/2 + buttonFont.getHeight()/2 + buttonFont.getHeight(), Graphics.LEFT | Graphics.TOP);
                
                g.drawString(text[4], screenWidth - screenWidth/8 - buttonFont.stringWidth(text[4]) - 5,
                             screenHeight/2 + buttonFont.getHeight()/2 + (buttonFont.getHeight()<<1) + 5,
                             Graphics.LEFT | Graphics.TOP);
            }
            
            // Exit confirmation, laid out like the new game box; update leaves the application on
            // -6 and returns to the menu on -7.
            if (screen.equals("EXIT")) {
                g.setColor(0x000000);
                g.drawRect(screenWidth/8, screenHeight/2 - (buttonFont.getHeight()<<1),
                           screenWidth - ((screenWidth/8) << 1), buttonFont.getHeight()<<2);
                g.setColor(0xE4E4E4);
                g.fillRect(screenWidth/8 + 1, (screenHeight/2 - (buttonFont.getHeight()<<1)) + 1,
                           screenWidth - ((screenWidth/8) << 1) - 1, (buttonFont.getHeight()<<2) - 1);
                
                buttonFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(buttonFont);
                g.setColor(0x000000);
                
                String[] text = { "Вы уверены, что хотите", "выйти из игры?", "Да", "Нет" };
                g.drawString(text[0], screenWidth/2 - buttonFont.stringWidth(text[0])/2,
                             screenHeight/2 - (buttonFont.getHeight()<<1), Graphics.LEFT | Graphics.TOP);
                g.drawString(text[1], screenWidth/2 - buttonFont.stringWidth(text[1])/2,
                             screenHeight/2 - buttonFont.getHeight(), Graphics.LEFT | Graphics.TOP);
                g.drawString(text[2], screenWidth/8 + 10, screenHeight/2 + (buttonFont.getHeight()<<1) - 10,
                             Graphics.LEFT | Graphics.TOP);
                g.drawString(text[3], screenWidth - screenWidth/8 - buttonFont.stringWidth(text[3]) - 10,
                             screenHeight/2 + (buttonFont.getHeight()<<1) - 10, Graphics.LEFT | Graphics.TOP);
            }
        }
        
        // The level screen: level title, a stats panel, the points box, the start button and a
        // scrolling list of three upgrades, plus the completion message when it applies.
        if (screen.equals("CONTINUE")) {
            g.drawImage(gameBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            
            Font levelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            g.setFont(levelFont);
            g.setColor(0xE4E4E4);
            g.drawString("Уровень " + playerData[0], screenWidth/2 - levelFont.stringWidth("Уровень" + playerData[0]),
                         5, Graphics.LEFT | Graphics.TOP);
            
            Font statFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(statFont);
            
            g.setColor(0xB0B0B0);
            // The points box is 70 by 20 at the top-right and the panel below leaves a margin of
            // screenWidth/4 - 50 on each side; on a 240 pixel screen the margin is 10, so the box
            // starts at x 160 and the panel is 220 wide.
            g.fillRect(screenWidth - (screenWidth/4 - 50) - 70, screenHeight/8 - 30, 70, 20);
            g.fillRect(screenWidth/4 - 50, screenHeight/8 - 10, screenWidth - ((screenWidth/4 - 50) << 1), 120);
            g.drawImage(showBallImage, screenWidth/4 - 40, screenHeight/8, Graphics.LEFT | Graphics.TOP);
            g.drawImage(ballImage, screenWidth/4 - 9, screenHeight/8 + 16, Graphics.LEFT | Graphics.TOP);
            
            g.setColor(0x000000);
            // Centred inside the points box, whose middle is 35 pixels past its left edge.
            g.drawString("Очки: " + playerData[1], screenWidth - (screenWidth/4 - 50) - 35 - statFont.stringWidth("Очки: " + playerData[1])/2,
                                                   screenHeight/8 - 30, Graphics.LEFT | Graphics.TOP);
            
            // The three stats are listed beside the ball picture as label and value lines,
            // stepping by the small font's height.
            g.drawString("Скорость прыжка: ", screenWidth/4 + 50, screenHeight/8, Graphics.LEFT | Graphics.TOP);
            g.drawString(ballStats[0] + " м/с", screenWidth/4 + 50, screenHeight/8 + statFont.getHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawString("Скорость движения: ", screenWidth/4 + 50, screenHeight/8 + (statFont.getHeight()<<1), Graphics.LEFT | Graphics.TOP);
            g.drawString(ballStats[1] + " м/с", screenWidth/4 + 50, screenHeight/8 + statFont.getHeight()*3, Graphics.LEFT | Graphics.TOP);
            g.drawString("Падение скорости", screenWidth/4 + 50, screenHeight/8 + (statFont.getHeight()<<2), Graphics.LEFT | Graphics.TOP);
            g.drawString("после отскока на: " + ballStats[2] + "%", screenWidth/4 - 40, screenHeight/8 + statFont.getHeight()*5, Graphics.LEFT | Graphics.TOP);
            
            g.setColor(0xE4E4E4);
            Font statFont2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            g.setFont(statFont2);
            g.drawString("Начать играть!", screenWidth/2 - statFont2.stringWidth("Начать играть!")/2,
                         screenHeight/2, Graphics.LEFT | Graphics.TOP);
            // A frame around the start button marks it as selected when shopSelection is -1.
            if (shopSelection == -1) {
                g.setColor(0xB0B0B0);
                g.drawRect(screenWidth/2 - statFont2.stringWidth("Начать играть!")/2 - 5, screenHeight/2 - 1,
                           statFont2.stringWidth("Начать играть!") + 10, statFont2.getHeight() + 2);
                g.setColor(0xE4E4E4);
            }
            
            statFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(statFont);
            
            final String[] info = { "Повышение скорости прыжка", "на 0.1 м/с (1000 очков)",
                                    "Повышение скорости движения", "на 0.1 м/с (2000 очков)",
                                    "Понижение падения скорости", "после отскока на 2% (1500 очков)" };
            int infoIndex = 0;
            
            // The list starts 40 pixels below the centre and each row is 60 pixels tall; the clip
            // begins 10 pixels above it so rows scrolled upward are hidden. When at least one row
            // fits, the list shifts up by scrollOffset rows; when none fits it shifts by
            // shopSelection so the selected row is at the top. With a height of 320, y is 200 and
            // (320 - 200) / 60 = 2 rows fit.
            int y = screenHeight/2 + 40;
            g.setClip(0, y - 10, screenWidth, screenHeight - (y - 10));
            if (shopSelection != -1) {
                if (((screenHeight - y)/60) != 0) y -= (scrollOffset*60);
                else y -= (shopSelection*60);
            }
            // Each row draws its icon at x 10 and two text lines at x 70, the first ending and the
            // second starting 25 pixels below the row top; infoIndex walks the six strings two per
            // row.
            for (int i = 0; i < 3; i++) {
                switch (i) {
                    case 0: g.drawImage(jumpImage, 10, y, Graphics.LEFT | Graphics.TOP); break;
                    case 1: g.drawImage(goImage, 10, y, Graphics.LEFT | Graphics.TOP); break;
                    case 2: g.drawImage(reboundImage, 10, y, Graphics.LEFT | Graphics.TOP); break;
                }
                
                g.drawString(info[infoIndex++], 70, y + 25 - statFont.getHeight(), Graphics.LEFT | Graphics.TOP);
                g.drawString(info[infoIndex++], 70, y + 25, Graphics.LEFT | Graphics.TOP);
                
                // The selected row gets a frame 60 pixels tall starting 5 pixels above it.
                if (i == shopSelection) {
                    g.setColor(0xB0B0B0);
                    g.drawRect(5, y - 5, screenWidth - 10, 60);
                    g.setColor(0xE4E4E4);
                }
                
                y += 60;
            }
            // The full clip is restored because the same Graphics paints the rest of this frame
            // and the next one, whose white fill and overlays would otherwise be cut to the list
            // area.
            g.setClip(0, 0, screenWidth, screenHeight);
            
            // Shown only when index 2 is 1 and less than 2 seconds have passed since
            // messageStartTime.
            if (playerData[2] == 1 && System.currentTimeMillis() - messageStartTime < 2000) {
                levelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setFont(levelFont);
                g.setColor(0xFFFFFF);
                String message = "Игра пройдена";
                g.drawString(message, screenWidth/2 - levelFont.stringWidth(message)/2, screenHeight/2 - levelFont.getHeight()/2,
                             Graphics.LEFT | Graphics.TOP);
            }
        }
        
        // States that show the level paint the layers shifted by the camera offsets, which are 0
        // or negative.
        if (screen.equals("LIFT_ENTER") || screen.equals("LIFT_EXIT") || screen.equals("GAME") || screen.equals("TIME_OUT") || screen.equals("EXIT_IN_MENU")) {
            layers.paint(g, cameraX, cameraY);
            
            // While the entry lift is below its stop height, two cable lines run from that height
            // down to 5 pixels into the lift sprite, 17 and 23 pixels from the lift's start x,
            // shifted by the camera.
            if (screen.equals("LIFT_ENTER") || screen.equals("EXIT_IN_MENU")) {
                if (liftEnterSprite.getY() > liftPositions[1][1]) {
                    g.setColor(0);
                    g.drawLine(cameraX + liftPositions[0][0] + 17, cameraY + liftPositions[1][1], cameraX + liftPositions[0][0] + 17, cameraY + liftEnterSprite.getY() + 5);
                    g.drawLine(cameraX + liftPositions[0][0] + 23, cameraY + liftPositions[1][1], cameraX + liftPositions[0][0] + 23, cameraY + liftEnterSprite.getY() + 5);
                }
                
                // Title timeline measured from liftStartTime: from 1 to 3 seconds the label shows,
                // from 3 to 5 seconds the digit is added, after that nothing; update starts play
                // after 6 seconds.
                if (screen.equals("LIFT_ENTER") && liftEnterStarted) {
                    boolean showLevelText = false, showLevelNumber = false;
                    
                    final long elapsed = System.currentTimeMillis() - liftStartTime;
                    if (elapsed >= 1000 && elapsed < 3000) showLevelText = true;
                    if (elapsed >= 3000 && elapsed < 5000) { showLevelText = true; showLevelNumber = true; }
                                            
                    // Label, a 10 pixel gap and the digit are centred as one group, with the
                    // label's bottom on the vertical centre; digitImages is indexed by the level
                    // number, which the level counter raises only while it is below 8.
                    if (showLevelText)
                        g.drawImage(levelNameImage, screenWidth/2 - (levelNameImage.getWidth() + digitImages[playerData[0]].getWidth() + 10)/2, screenHeight/2 - levelNameImage.getHeight(),
                                    Graphics.LEFT | Graphics.TOP);
                        
                    if (showLevelNumber) {
                        // The digit follows the label and is centred on the label's middle height.
                        g.drawImage(digitImages[playerData[0]], screenWidth/2 - (levelNameImage.getWidth() + digitImages[playerData[0]].getWidth() + 10)/2 + levelNameImage.getWidth() + 10,
                                    screenHeight/2 - levelNameImage.getHeight()/2 - digitImages[playerData[0]].getHeight()/2,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
            
            // The exit lift's cables run from row 3's height down into the sprite whatever its
            // position.
            if (screen.equals("LIFT_EXIT") || screen.equals("EXIT_IN_MENU")) {
                g.setColor(0);
                g.drawLine(cameraX + liftPositions[3][0] + 17, cameraY + liftPositions[3][1], cameraX + liftPositions[3][0] + 17, cameraY + liftExitSprite.getY() + 5);
                g.drawLine(cameraX + liftPositions[3][0] + 23, cameraY + liftPositions[3][1], cameraX + liftPositions[3][0] + 23, cameraY + liftExitSprite.getY() + 5);
            
                if (screen.equals("LIFT_EXIT") && liftExitStarted) {
                    boolean showLevelText = false, showLevelNumber = false, showLevelOver = false, showTakeText = false, showBonusPoints = false, showPointsText = false;
                    
                    // Exit timeline from liftStartTime: 1 to 2 s label, 2 to 3 s label and digit,
                    // 3 to 4 s adds the level-over image, 4 to 5 s shows nothing, 5 to 6 s the
                    // take image, 6 to 7 s adds the bonus number, 7 to 8 s adds the points image;
                    // update leaves at 9 s.
                    final long elapsed = System.currentTimeMillis() - liftStartTime;
                    if (elapsed >= 1000 && elapsed < 2000) showLevelText = true;
                    if (elapsed >= 2000 && elapsed < 3000) { showLevelText = true; showLevelNumber = true; }
                    if (elapsed >= 3000 && elapsed < 4000) { showLevelText = true; showLevelNumber = true; showLevelOver = true; }
                    if (elapsed >= 5000 && elapsed < 6000) { showTakeText = true; }
                    if (elapsed >= 6000 && elapsed < 7000) { showTakeText = true; showBonusPoints = true; }
                    if (elapsed >= 7000 && elapsed < 8000) { showTakeText = true; showBonusPoints = true; showPointsText = true; }
                        
                    if (showLevelText)
                        g.drawImage(levelNameImage, screenWidth/2 - (levelNameImage.getWidth() + digitImages[playerData[0]].getWidth() + 10)/2, screenHeight/2 - levelNameImage.getHeight(),
                                    Graphics.LEFT | Graphics.TOP);
                        
                    if (showLevelNumber) {
                        g.drawImage(digitImages[playerData[0]], screenWidth/2 - (levelNameImage.getWidth() + digitImages[playerData[0]].getWidth() + 10)/2 + levelNameImage.getWidth() + 10,
                                    screenHeight/2 - levelNameImage.getHeight()/2 - digitImages[playerData[0]].getHeight()/2,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    
                    if (showLevelOver)
                        g.drawImage(levelOverImage, screenWidth/2 - levelOverImage.getWidth()/2, screenHeight/2,
                                    Graphics.LEFT | Graphics.TOP);
                    
                    if (showTakeText)
                        g.drawImage(takeImage, screenWidth/2 - takeImage.getWidth()/2, screenHeight/2 - takeImage.getHeight() - 16,
                                    Graphics.LEFT | Graphics.TOP);
                        
                    if (showBonusPoints) {
                        // Splits the bonus into decimal digits and centres them with 10 pixel
                        // gaps: for 250 the digits 2, 5 and 0 are 19, 20 and 22 pixels wide, 61 in
                        // all, so the group is 81 wide and starts at screenWidth/2 - 40.
                        String pointsText = "" + bonusPoints;
                        int[] digits = new int[pointsText.length()];
                        
                        int width = 0;
                        for (int i = 0; i < digits.length; i++) {
                            digits[i] = Integer.parseInt(pointsText.substring(i, i+1));
                            width += digitImages[digits[i]].getWidth();
                        }
                        int x = screenWidth/2 - (width + ((digits.length - 1) * 10))/2;
                        
                        for (int i = 0; i < digits.length; i++) {
                            g.drawImage(digitImages[digits[i]], x, screenHeight/2 - 16,
                                        Graphics.LEFT | Graphics.TOP);
                            x += digitImages[digits[i]].getWidth() + 10;
                        }
                    }
                    
                    if (showPointsText)
                        g.drawImage(pointsImage, screenWidth/2 - pointsImage.getWidth()/2, screenHeight/2 + pointsImage.getHeight(),
                                    Graphics.LEFT | Graphics.TOP);
                }
            }
            
            // The clock is drawn black at the top-right and turns red once the shown time reaches
            // 80 percent of the limit.
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            g.setColor(0x000000);
            
            String currentTime = null;
            // The clock reads 0:00 during the entry lift, including while paused there, since play
            // has not started.
            if (screen.equals("LIFT_ENTER") || (screen.equals("EXIT_IN_MENU") && previousScreen.equals("LIFT_ENTER")))
                currentTime = "0:00";
            
            if (screen.equals("GAME") || screen.equals("LIFT_EXIT") || screen.equals("TIME_OUT") || (screen.equals("EXIT_IN_MENU") && (previousScreen.equals("GAME") || previousScreen.equals("LIFT_EXIT")))) {
                long elapsed = 0;
                
                // Time source: the frozen pausedTime when paused from play, the live clock during
                // play, and the frozen elapsedTime on the exit lift, on time out or when paused on
                // the exit lift.
                if (screen.equals("EXIT_IN_MENU") && previousScreen.equals("GAME"))
                    elapsed = pausedTime;
                if (screen.equals("GAME"))
                    elapsed = System.currentTimeMillis() - gameStartTime;
                if (screen.equals("LIFT_EXIT") || screen.equals("TIME_OUT") || (screen.equals("EXIT_IN_MENU") && previousScreen.equals("LIFT_EXIT")))
                    elapsed = elapsedTime;
                
                // With timeLimit 90000, 90000/100*80 = 72000, so the clock turns red from 1:12.
                if (elapsed >= (timeLimit/100) * 80) g.setColor(0xFF0000);
                
                // Minutes and two-digit seconds: 75300 ms gives 1 minute and (75300 - 60000) /
                // 1000 = 15 seconds, shown as 1:15.
                final int dseconds = (int) ((elapsed - (elapsed/60000)*60000)/1000);
                currentTime = (elapsed/60000) + ":" + (dseconds < 10 ? "0" : "") + dseconds;
            }
            
            // Right-aligned against the top edge; the frame rate painted last shares the top row
            // at the left.
            g.drawString(currentTime, screenWidth - g.getFont().stringWidth(currentTime),
                         0, Graphics.LEFT | Graphics.TOP);
            
            // Time-out overlay: the image centred, the exit image at the bottom-left for the left
            // soft key and the repeat image at the bottom-right for the right soft key, as update
            // handles them.
            if (screen.equals("TIME_OUT")) {
                g.drawImage(timeOutImage, screenWidth/2 - timeOutImage.getWidth()/2,
                            screenHeight/2 - timeOutImage.getHeight()/2,
                            Graphics.LEFT | Graphics.TOP);
                
                g.drawImage(exitImage, 0, screenHeight - exitImage.getHeight(),
                            Graphics.LEFT | Graphics.TOP);
                g.drawImage(repeatImage, screenWidth - repeatImage.getWidth(),
                            screenHeight - repeatImage.getHeight(),
                            Graphics.LEFT | Graphics.TOP);
            }
            
            // Pause prompt over the frozen level: the first answer at the bottom-left for -6,
            // which goes to the menu, the second at the bottom-right for -7, which resumes.
            if (screen.equals("EXIT_IN_MENU")) {
                Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setFont(menuFont);
                g.setColor(0x000000);
                
                String[] text = new String[] { "Выйти в главное меню?", "Да", "Нет" };
                g.drawString(text[0], screenWidth/2 - menuFont.stringWidth(text[0])/2,
                             screenHeight/2 - menuFont.getHeight()/2, Graphics.LEFT | Graphics.TOP);
                
                g.drawString(text[1], 10, screenHeight - menuFont.getHeight() - 10, Graphics.LEFT | Graphics.TOP);
                g.drawString(text[2], screenWidth - menuFont.stringWidth(text[2]) - 10,
                             screenHeight - menuFont.getHeight() - 10, Graphics.LEFT | Graphics.TOP);
            }
        }
        
        // The frame rate is painted in black at the top-left on every screen.
        g.setColor(0);
        g.drawString("" + frameRate, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Keeps only the latest key, so a second press before update runs replaces the first; play
     * reads held keys with getKeyStates and uses keyCode only for the pause key.
     */
    public final void keyPressed(int k) { keyCode = k; }
    
    // Raw key codes: -5 select, -1 up, -2 down, -6 left soft key, -7 right soft key
    private void update() {
        // States are checked in a chain of separate ifs, so a state entered in one block is also
        // handled by any later block in the same call; clearing keyCode at the end of each block
        // keeps one press from acting twice.
        if (screen.equals("MENU")) {
            // Select opens the chosen entry; the two switches differ because the continue entry is
            // listed only from level 2 on, shifting the others by one.
            if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
                if (playerData[0] > 1) {
                    switch (menuSelection) {
                        case 0:
                            // Stats are loaded here because the level screen and the motion code
                            // read ballStats and run does not load them.
                            loadBallStats();
                            messageStartTime = System.currentTimeMillis();
                            
                            screen = "CONTINUE"; break;
                        case 1: screen = "NEW_GAME"; break;
                        case 2: screen = "HELP"; break;
                        case 3: screen = "ABOUT"; break;
                        case 4: screen = "EXIT"; break;
                    }
                } else {
                    switch (menuSelection) {
                        case 0:
                            // With no progress beyond level 1, this entry wipes both stores, and
                            // loadBallStats right after recreates the default stats.
                            resetProgress();
                            loadBallStats();
                            messageStartTime = System.currentTimeMillis();
                            
                            screen = "CONTINUE"; break;
                        case 1: screen = "HELP"; break;
                        case 2: screen = "ABOUT"; break;
                        case 3: screen = "EXIT"; break;
                    }
                }
            }
            
            // Moving up stops at the first entry.
            if (keyCode == Canvas.KEY_NUM2 || keyCode == -1)
                if (menuSelection > 0) menuSelection--;
            
            // The else belongs to the level check, so moving down stops at entry 4 when five
            // entries are listed and at entry 3 when four are.
            if (keyCode == Canvas.KEY_NUM8 || keyCode == -2)
                if (playerData[0] > 1) { if (menuSelection < 4) menuSelection++; }
                else { if (menuSelection < 3) menuSelection++; }
            
            keyCode = 0;
        }
        
        if (screen.equals("CONTINUE")) {
            // The left soft key goes back to the main menu without resetting shopSelection or
            // scrollOffset.
            if (keyCode == -6) screen = "MENU";
            
            if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
                // With the start button selected, the level is built and the entry lift begins.
                if (shopSelection == -1) { loadLevel(); screen = "LIFT_ENTER"; }
                
                if (shopSelection != -1) {
                    // Prices match the labels: 1000 for jump speed, 2000 for movement speed and
                    // 1500 for the bounce loss.
                    int price = 1000;
                    if (shopSelection == 1) price = 2000;
                    if (shopSelection == 2) price = 1500;
                    
                    if (playerData[1] >= price) {
                        // Jump and movement speed rise by 0.1 and the bounce loss falls by 2
                        // percentage points.
                        float value = ballStats[shopSelection];
                        float increment = 0.1f;
                        if (shopSelection == 2) increment = -2.0f;
                        
                        value = value + increment;
                        // Adding 0.01 and keeping one decimal absorbs float error before saving:
                        // 4.1 plus 0.1 as a float prints near 4.19999, with 0.01 added it reads
                        // 4.20999 and is saved as 4.2, while 60 minus 2 is saved as 58.0.
                        String valueText = "" + (value + 0.01);
                        int delimiter = valueText.indexOf('.');
                        if (valueText.length() - delimiter - 1 > 1)
                            valueText = valueText.substring(0, delimiter + 2);
                        byte[] record = valueText.getBytes();
                        
                        try {
                            // Written to record shopSelection + 1 because record ids start at 1
                            // and loadBallStats reads them in order.
                            RecordStore store = RecordStore.openRecordStore("BALL", true);
                            store.setRecord(shopSelection+1, record, 0, record.length);
                            store.closeRecordStore();
                        } catch (RecordStoreException ex) {
                            ex.printStackTrace();
                        }
                        // Player data is reloaded before subtracting so the price comes off the
                        // stored balance; savePlayerData then reloads it again.
                        loadPlayerData();
                        savePlayerData(playerData[1] - price, 1);
                    }
                    
                    // Runs whether or not the purchase happened, so the screen shows the stored
                    // stats.
                    loadBallStats();
                }
            }
            
            // Number of 60 pixel rows that fit below the list start, the same figure drawScreen
            // uses; a height of 320 gives 2.
            int visible = (screenHeight - (screenHeight/2 + 40))/60;
            // Moving up can reach -1, the start button, and the list scrolls back once the
            // selection moves above the last rows; with 2 visible rows, moving up to row 0 lowers
            // scrollOffset from 1 to 0.
            if ((keyCode == Canvas.KEY_NUM2 || keyCode == -1) && shopSelection >= 0) {
                shopSelection--;
                if (shopSelection < 3 - visible && scrollOffset > 0)
                    scrollOffset--;
            }
            
            // Moving down stops at row 2; once the selection passes the visible rows the list
            // scrolls, at most to 3 minus visible rows, so with 2 visible, reaching row 2 sets
            // scrollOffset to 1.
            if ((keyCode == Canvas.KEY_NUM8 || keyCode == -2) && shopSelection < 2) {
                shopSelection++;
                if (shopSelection >= visible && scrollOffset < 3 - visible)
                    scrollOffset++;
            }
            
            keyCode = 0;
        }
        
        if (screen.equals("NEW_GAME")) {
            // Left soft key confirms: progress is wiped, default stats are loaded and the level
            // screen opens.
            if (keyCode == -6) { resetProgress(); loadBallStats(); screen = "CONTINUE"; }
            if (keyCode == -7) screen = "MENU";
            
            // Resetting the highlight on every frame here makes the menu reopen on its first entry
            // after either choice.
            menuSelection = 0;
            
            keyCode = 0;
        }
        
        if (screen.equals("HELP") || screen.equals("ABOUT")) {
            if (keyCode == -7) screen = "MENU";
            
            keyCode = 0;
        }
        
        if (screen.equals("EXIT")) {
            // Leaving the application goes through the midlet's static instance.
            if (keyCode == -6) ReboundBallMIDlet.midlet.exitMIDlet();
            if (keyCode == -7) screen = "MENU";
            
            keyCode = 0;
        }
        
        if (screen.equals("LIFT_ENTER")) {
            // First frame of the lift: the timer behind the title overlay and the 6 second wait
            // starts here.
            if (!liftEnterStarted) { liftStartTime = System.currentTimeMillis(); liftEnterStarted = true; }
            
            // Phase one: while the lift is below row 1's height it rises 60 pixels per second of
            // liftTime, carrying the ball 42 pixels below the lift's top at the lift's x; after
            // half a second both are 30 pixels up.
            if (liftEnterSprite.getY() > liftPositions[1][1]) {
                liftEnterSprite.setPosition(liftPositions[0][0],
                                            liftPositions[0][1] - (int) (1 * liftTime * 60));
                ball.setPosition(liftPositions[0][0],
                                 liftPositions[0][1] + 42 - (int) (1 * liftTime * 60));
                
                liftTime += 1F / frameRate;
            } else if (ball.getX() < liftPositions[2][0] - 9) {
                // Phase two: the ball rolls right from 11 pixels into the lift at 30 pixels per
                // second of liftMoveTime, resting 42 pixels below the stop height, until it
                // reaches 9 pixels before row 2's x.
                ball.setPosition(liftPositions[0][0] + 11 + (int) (0.5 * liftMoveTime * 60), liftPositions[1][1] + 42);
                
                liftMoveTime += 1F / frameRate;
            } else if (System.currentTimeMillis() - liftStartTime > 6000) {
                // Phase three waits until 6 seconds after the lift started, then clears the lift
                // timers and starts the play clock.
                liftTime = 0;
                liftMoveTime = 0;
                
                gameStartTime = System.currentTimeMillis();
                
                liftEnterStarted = false;
                // Reading the key states here clears keys latched during the lift, so the first
                // play frame does not act on them.
                getKeyStates();
                screen = "GAME";
            }
        }
        
        if (screen.equals("LIFT_EXIT")) {
            // On the first frame the bonus is fixed from the time left: with a 60000 ms limit
            // reached after 45000 ms, about 15000 ms remain, and parameters of 100 and 0.01 give
            // 100 + 150 = 250 points.
            if (!liftExitStarted) {
                liftStartTime = System.currentTimeMillis();
                bonusPoints = (int) (bonusParams[0] + ((gameStartTime + timeLimit) - liftStartTime) * bonusParams[1]);
                
                liftExitStarted = true;
            }
            
            // The exit lift sinks 60 pixels per second from row 3's height until its y reaches row
            // 4's, the ball following 42 pixels below its top at its current x.
            if (liftExitSprite.getY() < liftPositions[4][1]) {
                liftExitSprite.setPosition(liftExitSprite.getX(),
                                           liftPositions[3][1] + (int) (1 * liftTime * 60));
                ball.setPosition(ball.getX(),
                                 liftPositions[3][1] + 42 + (int) (1 * liftTime * 60));
                
                liftTime += 1F / frameRate;
            } else if (System.currentTimeMillis() - liftStartTime >= 9000) {
                liftTime = 0;
                
                if (playerData[0] < 8)
                    savePlayerData(playerData[0] + 1, 0);
                else if (playerData[0] == 8) {
                    savePlayerData(1, 2);
                }
                
                savePlayerData(playerData[1] + bonusPoints, 1);
                
                liftExitStarted = false;
                keyCode = 0;
                screen = "CONTINUE";
            }
        }
        
        if (screen.equals("EXIT_IN_MENU")) {
            // Left soft key drops to the main menu; right soft key resumes the saved state.
            if (keyCode == -6) screen = "MENU";
            if (keyCode == -7) {
                // Resuming shifts the start time back by the paused span so the clock carries on:
                // paused 12000 ms into play, gameStartTime becomes now minus 12000.
                if (previousScreen.equals("LIFT_ENTER") || previousScreen.equals("LIFT_EXIT"))
                    liftStartTime = System.currentTimeMillis() - pausedTime;
                if (previousScreen.equals("GAME"))
                    gameStartTime = System.currentTimeMillis() - pausedTime;
                // A resumed GAME state is processed later in this same call, since its block comes
                // after this one.
                screen = previousScreen;
            }
            
            keyCode = 0;
        }
        
        if (screen.equals("TIME_OUT")) {
            // Left soft key returns to the level screen; right soft key reloads the level and runs
            // the entry lift again.
            if (keyCode == -6) screen = "CONTINUE";
            if (keyCode == -7) {
                loadLevel();
                screen = "LIFT_ENTER";
            }
            
            keyCode = 0;
        }
        
        if (screen.equals("GAME")) {
            // Play reads held keys, so holding a direction acts on every frame.
            int keystate = getKeyStates();
            
            // Fire launches a jump only from rest, not during a jump or a fall-and-bounce.
            if ((keystate & FIRE_PRESSED) != 0 && !ballInAir && !ballBouncing) {
                // airTime still holds how long the ball has rolled sideways: 0 gives a straight 90
                // degree jump, under 1 second tilts it by 22.5 degrees per second, so 0.4 s gives
                // 81 degrees, and 1 second or more gives 67.5; speed is jump speed plus the roll
                // time, capped at plus 1.
                launchAngle = (float) Math.toRadians(airTime < 1 ? (airTime != 0 ? (90 - 22.5f * airTime) : 90) : 67.5);
                launchSpeed = airTime < 1.0F ? (ballStats[0] + airTime) : (ballStats[0] + 1);
                airTime = 0;
                ballStartX = ball.getX();
                ballStartY = ball.getY();
                ballInAir = true;
                // bounceSide records the roll direction at launch, 1 for left and 2 for right; a
                // standing jump keeps 0 and moves sideways only by steering.
                bounceSide = 0;
                
                if (jumpState == 1) bounceSide = 1;
                if (jumpState == 2) bounceSide = 2;
                
                jumpState = 0;
                fallingSideways = false;
                ballLanded = false;
            }
            
            // Holding left on the ground rolls the ball left at a growing rate: movement speed
            // times t plus 4.9 t squared, times 20 pixels.
            if ((keystate & LEFT_PRESSED) != 0 && !ballInAir && !fallingSideways && !ballLanded) {
                if (jumpState == 0) {
                    airTime = 0;
                    ballStartX = ball.getX();
                    jumpState = 1;
                }
                
                if (jumpState == 1) {
                    ball.setPosition(ballStartX - (int) ((ballStats[1] * airTime + 9.8 * (airTime * airTime)/2) * 20),
                                     ball.getY());
                    airTime += 1F / frameRate;
                    
                    // hitSurface has already set the ball against the wall when ballLanded is set.
                    if (hitSurface(3)) ballLanded = true;
                }
            } else {
                // Releasing left starts a glide that goes on while its offset grows, using jump
                // speed times t minus 4.9 t squared, times 20; with jump speed 4 it peaks after 4
                // / 9.8 = 0.41 s at about 16 pixels.
                if (jumpState == 1) {
                    if (!ballLanded) {
                        if (!fallingSideways) {
                            airTime = 0;
                            fallPrevOffset = 0;
                            ballStartX = ball.getX();
                            
                            fallingSideways = true;
                        }
                        
                        final int offset = (int) ((ballStats[0] * airTime - 9.8 * (airTime * airTime)/2) * 20);
                        // When the offset stops growing the glide is over; the next frame sees
                        // ballLanded and returns to idle.
                        if (offset >= fallPrevOffset) {
                            fallPrevOffset = offset;
                            ball.setPosition(ballStartX - offset, ball.getY());
                            airTime += 1F / frameRate;
                        } else {
                            ballLanded = true;
                        }
                        
                        if (hitSurface(3)) ballLanded = true;
                    } else {
                        // Returning to idle here also lets a held key start a new roll on the
                        // following frame, as after hitting a wall.
                        fallingSideways = false;
                        ballLanded = false;
                        jumpState = 0;
                    }
                }
            }
            
            // Holding left in the air steers: horizontalOffset grows negative by the roll formula,
            // and only its change since the previous frame is added to x.
            if (((keystate & LEFT_PRESSED) != 0 && ballInAir)) {
                if (horizontalState == 0) {
                    horizontalAirTime = 0;
                    prevHorizontalOffset = 0;
                    horizontalState = 1;
                }
                
                if (horizontalState == 1) {
                    horizontalOffset = -(int) ((ballStats[1] * horizontalAirTime + (9.8 * (horizontalAirTime * horizontalAirTime)/2)) * 20);
                    horizontalAirTime += 1F / frameRate;
                }
            } else {
                // Releasing the key drops the steering offset so a new press starts from zero.
                if (horizontalState == 1) {
                    horizontalAirTime = 0;
                    horizontalOffset = 0;
                    prevHorizontalOffset = 0;
                    horizontalState = 0;
                }
            }
            
            // Right-hand mirror of the roll, glide and steering above, using state value 2 and the
            // right walls.
            if ((keystate & RIGHT_PRESSED) != 0 && !ballInAir && !fallingSideways && !ballLanded) {
                if (jumpState == 0) {
                    airTime = 0;
                    ballStartX = ball.getX();
                    jumpState = 2;
                }
                
                if (jumpState == 2) {
                    ball.setPosition(ballStartX + (int) ((ballStats[1] * airTime + 9.8 * (airTime * airTime)/2) * 20),
                                     ball.getY());
                    airTime += 1F / frameRate;
                    
                    if (hitSurface(4)) ballLanded = true;
                }
            } else {
                if (jumpState == 2) {
                    if (!ballLanded) {
                        if (!fallingSideways) {
                            airTime = 0;
                            fallPrevOffset = 0;
                            ballStartX = ball.getX();
                            
                            fallingSideways = true;
                        }
                        
                        final int offset = (int) ((ballStats[0] * airTime - 9.8 * (airTime * airTime)/2) * 20);
                        if (offset >= fallPrevOffset) {
                            fallPrevOffset = offset;
                            ball.setPosition(ballStartX + offset, ball.getY());
                            airTime += 1F / frameRate;
                        } else {
                            ballLanded = true;
                        }
                        
                        if (hitSurface(4)) ballLanded = true;
                    } else {
                        fallingSideways = false;
                        ballLanded = false;
                        jumpState = 0;
                    }
                }
            }
            
            if (((keystate & RIGHT_PRESSED) != 0 && ballInAir) ) {
                if (horizontalState == 0) {
                    horizontalAirTime = 0;
                    prevHorizontalOffset = 0;
                    horizontalState = 2;
                }
                
                if (horizontalState == 2) {
                    horizontalOffset = (int) ((ballStats[1] * horizontalAirTime + (9.8 * (horizontalAirTime * horizontalAirTime)/2)) * 20);
                    horizontalAirTime += 1F / frameRate;
                }
            } else {
                if (horizontalState == 2) {
                    horizontalAirTime = 0;
                    horizontalOffset = 0;
                    prevHorizontalOffset = 0;
                    horizontalState = 0;
                }
            }
            
            // Flight: offsetX and offsetY follow a projectile from the launch point scaled by 100
            // pixels per metre; x takes only the change since the previous frame, while y is set
            // from ballStartY directly.
            if (ballInAir) {
                // skippedOffsetX removes the horizontal distance of time skipped after a ceiling
                // hit, so x continues from where the ball was.
                final int offsetX = (int) ((launchSpeed * Math.cos(launchAngle) * airTime) * 100) - skippedOffsetX;
                final int offsetY = (int) ((launchSpeed * Math.sin(launchAngle) * airTime - 9.8 * (airTime * airTime)/2) * 100);
                airTime += 1F / frameRate;
                
                int x = ball.getX();
                // A standing jump moves sideways only by steering.
                if (bounceSide == 0)
                    x += horizontalOffset - prevHorizontalOffset;
                
                // A leftward launch travels left until a left wall has turned it, bounceDirection
                // 1, after which it travels right; steering is added either way. The rightward
                // case below mirrors this.
                if (bounceSide == 1) {
                    if (bounceDirection == 0 || bounceDirection == 2)
                        x -= (offsetX - prevOffsetX);
                    else
                        x += (offsetX - prevOffsetX);
                    
                    x += horizontalOffset - prevHorizontalOffset;
                }
                
                if (bounceSide == 2) {
                    if (bounceDirection == 0 || bounceDirection == 1)
                        x += (offsetX - prevOffsetX);
                    else
                        x -= (offsetX - prevOffsetX);
                    
                    x += horizontalOffset - prevHorizontalOffset;
                }
                
                ball.setPosition(x, ballStartY - offsetY);
                prevOffsetX = offsetX;
                prevHorizontalOffset = horizontalOffset;
                
                // After a ceiling hit the flight clock jumps ahead until the arc's next y lies
                // below the current one, so the ball drops from the ceiling instead of going on
                // up; skippedOffsetX records the horizontal distance of the skipped time.
                if (hitSurface(1)) {
                    int y = ball.getY();
                    int nextY = ballStartY - (int) ((launchSpeed * Math.sin(launchAngle) * airTime - 9.8 * (airTime * airTime)/2) * 100);
                    
                    // Ends because the 9.8 t squared term eventually makes the arc's y grow past
                    // the current one.
                    while (nextY <= y) {
                        airTime += 1F / frameRate;
                        skippedOffsetX = (int) ((launchSpeed * Math.cos(launchAngle) * airTime) * 100) - offsetX;
                        nextY = ballStartY - (int) ((launchSpeed * Math.sin(launchAngle) * airTime - 9.8 * (airTime * airTime)/2) * 100);
                    }
                }
                
                // Landing restarts the arc from the floor with the flight and steering clocks at
                // zero.
                if (hitSurface(2)) {
                    airTime = 0;
                    prevOffsetX = 0;
                    skippedOffsetX = 0;
                    
                    horizontalAirTime = 0;
                    horizontalOffset = 0;
                    prevHorizontalOffset = 0;
                    
                    // If a wall was hit during the flight, bounceSide becomes the way the ball was
                    // actually moving, so a leftward launch turned by a left wall carries on
                    // rightward, and bounceDirection is cleared.
                    if (bounceDirection != 0) {
                        if (bounceSide == 1 && (bounceDirection != 2)) bounceSide = 2;
                        if (bounceSide == 2 && (bounceDirection != 1)) bounceSide = 1;
                        
                        bounceDirection = 0;
                    }
                    
                    // Each bounce loses ballStats[2] percent: with 60 percent, 5 m/s becomes 2.
                    launchSpeed = launchSpeed * (1 - ballStats[2]/100);
                    
                    // Landing lower than the arc started adds 0.01 per pixel dropped, so 50 pixels
                    // adds 0.5.
                    if (ball.getY() > ballStartY) launchSpeed += (ball.getY() - ballStartY) * 0.01F;
                    // The jump ends when speed is at or below 1 minus the loss fraction, 0.4 with
                    // a 60 percent loss.
                    if (launchSpeed <= 1 - ballStats[2]/100) {
                        airTime = 0;
                        ballInAir = false;
                    }
                    
                    // The next arc starts from the landing height.
                    ballStartY = ball.getY();
                }
                
                // A wall hit stops steering and records which wall turned the ball; hitSurface has
                // already set x against it.
                if (hitSurface(3)) {
                    horizontalAirTime = 0;
                    horizontalOffset = 0;
                    prevHorizontalOffset = 0;
                    
                    bounceDirection = 1;
                }
                
                if (hitSurface(4)) {
                    horizontalAirTime = 0;
                    horizontalOffset = 0;
                    prevHorizontalOffset = 0;
                    
                    bounceDirection = 2;
                }
            }
            
            // At rest with no jump: if no floor edge lies within the ball's height across its x
            // range inset by 10 pixels, the ball starts to fall.
            if (!ballInAir) {
                if (!fallingDown && !risingUp) {
                    boolean collidesWithAny = false;
                    for (int i = 0; i < floors.length; i++) {
                        if (floors[i][0] > ball.getY() && floors[i][0] <= ball.getY() + ball.getHeight() &&
                            ball.getX() > floors[i][1] - ball.getWidth() + 10 &&
                            ball.getX() < floors[i][2] - 10) {
                                collidesWithAny = true;
                        }
                    }
                    
                    if (!collidesWithAny) {
                        verticalAirTime = 0;
                        // The fall starts with movement speed as its downward speed, and
                        // ballBouncing blocks jumps until the bounces die out.
                        verticalSpeed = ballStats[1];
                        ballStartY = ball.getY();
                        
                        fallingDown = true;
                        ballBouncing = true;
                    }
                }
                
                if (fallingDown) {
                    // Falling: the drop grows as speed times t plus 4.9 t squared, times 100.
                    final int offset = (int) ((verticalSpeed * verticalAirTime + 9.8 * (verticalAirTime * verticalAirTime)/2) * 100);
                    verticalAirTime += 1F / frameRate;
                    
                    ball.setPosition(ball.getX(), ballStartY + offset);
                }
                
                if (risingUp) {
                    // Rising after a bounce: a vertical projectile from the bounce height.
                    final int offset = (int) ((verticalSpeed * verticalAirTime - 9.8 * (verticalAirTime * verticalAirTime)/2) * 100);
                    
                    verticalAirTime += 1F / frameRate;
                    ball.setPosition(ball.getX(), ballStartY - offset);
                }
                
                // Same ceiling handling as in flight, without the horizontal part.
                if (hitSurface(1)) {
                    int y = ball.getY();
                    int nextY = ballStartY - (int) ((verticalSpeed * verticalAirTime - 9.8 * (verticalAirTime * verticalAirTime)/2) * 100);
                    
                    while (nextY <= y) {
                        verticalAirTime += 1F / frameRate;
                        
                        nextY = ballStartY - (int) ((verticalSpeed * verticalAirTime - 9.8 * (verticalAirTime * verticalAirTime)/2) * 100);
                    }
                }
                
                if (hitSurface(2)) {
                    // The first bounce after a fall starts from jump speed and later bounces decay
                    // the previous speed: jump speed 4 with a 60 percent loss gives 1.6, plus 1.0
                    // after a 100 pixel drop.
                    if (fallingDown) verticalSpeed = ballStats[0];
                    fallingDown = false;
                    risingUp = true;
                    verticalAirTime = 0;
                    
                    verticalSpeed = verticalSpeed * (1 - ballStats[2]/100);
                    
                    if (ball.getY() > ballStartY) verticalSpeed += (ball.getY() - ballStartY) * 0.01F;
                    ballStartY = ball.getY();
                    
                    // Bouncing stops below the same threshold as jumps, handing control back to
                    // the player.
                    if (verticalSpeed <= 1 - ballStats[2]/100) {
                        risingUp = false;
                        ballBouncing = false;
                    }
                }
                
                // Walls only push the ball back here; their results are not used.
                hitSurface(3);
                hitSurface(4);
            }
            
            // The goal is reached when goalArea[0] lies strictly inside the ball's width and the
            // ball overlaps the y range from goalArea[1] to goalArea[2]; the play time is frozen
            // for the clock.
            if (goalArea[0] > ball.getX() && goalArea[0] < ball.getX() + ball.getWidth() &&
                ball.getY() > goalArea[1] - ball.getHeight() && ball.getY() < goalArea[2]) {
                elapsedTime = System.currentTimeMillis() - gameStartTime;
                screen = "LIFT_EXIT";
            }
            
            // Tested after the goal, so when both hold in the same frame the time-out wins.
            if (System.currentTimeMillis() - gameStartTime >= timeLimit) {
                elapsedTime = System.currentTimeMillis() - gameStartTime;
                screen = "TIME_OUT";
            }
        }
        
        // The camera follows the ball once it is past half the screen and is clamped at the
        // world's right and bottom edges: with a world 800 wide on a 240 pixel screen, a ball at x
        // 400 gives -(400 - 120) = -280, and the lowest value is -560.
        if (screen.equals("GAME") || screen.equals("LIFT_ENTER") || screen.equals("LIFT_EXIT")) {
            cameraX = ball.getX() > screenWidth/2 ? -(ball.getX() - screenWidth/2) : 0;
            cameraY = ball.getY() > screenHeight/2 ? -(ball.getY() - screenHeight/2) : 0;
            
            if (cameraX <= -(worldWidth - screenWidth)) cameraX = -(worldWidth - screenWidth);
            if (cameraY <= -(worldHeight - screenHeight)) cameraY = -(worldHeight - screenHeight);
            
            // Right soft key pauses, saving how far the lift or play clock has run.
            if (keyCode == -7) {
                previousScreen = screen;
                if (screen.equals("LIFT_ENTER") || screen.equals("LIFT_EXIT")) pausedTime = System.currentTimeMillis() - liftStartTime;
                if (screen.equals("GAME")) pausedTime = System.currentTimeMillis() - gameStartTime;
                screen = "EXIT_IN_MENU";
            }
            
            // In these states keyCode matters only for the pause key; clearing it stops a stale
            // press from pausing later.
            keyCode = 0;
        }
    }
    
    /**
     * Builds the level for the current level number: time limit, bonus, lifts, goal, edge lists,
     * tile layer and a fresh LayerManager, then resets the motion and lift flags.
     */
    private void loadLevel() { 
		LevelLoader level = new LevelLoader();
		level.load(playerData[0]);
		
		final int[] time = level.getTimeLimitParts();
		// Time parts are minutes and seconds, so {1, 30} becomes 90000 ms.
		timeLimit = time[0] * 60000 + time[1] * 1000;
        bonusParams = level.getBonusParams();
        
        liftPositions = level.getLiftPositions();
        
        int[][] rects = level.getRects();
        goalArea = rects[3];
        
        int[][] map = level.getTileMap();
		int[] mapSize = level.getMapSize();
		
		// Tiles are 40 by 30 pixels; LevelWalls receives the map with rects 0 to 2 and returns the
		// four edge lists that hitSurface and the floor test read.
		LevelWalls walls = new LevelWalls(map, mapSize[0], mapSize[1], 40, 30, rects[0], rects[1], rects[2]);
		ceilings = walls.getTopEdges();
		floors = walls.getBottomEdges();
		leftWalls = walls.getLeftEdges();
		rightWalls = walls.getRightEdges();
		
		// The map is indexed [row][column], and each value is a tile index into blockImage cut
		// into 40 by 30 tiles.
		levelLayer = new TiledLayer(mapSize[0], mapSize[1], blockImage, 40, 30);
		for (int y = 0; y < mapSize[1]; y++) {
			for (int x = 0; x < mapSize[0]; x++) {
				levelLayer.setCell(x, y, map[y][x]);
			}
		}
        
        // A new LayerManager drops the previous level's layers; the lift and ball sprites are
        // reused and appended again.
        layers = new LayerManager();
        
        levelLayer.setPosition(0, 0);
        layers.append(levelLayer);
        
        // The lifts start at rows 0 and 3 of liftPositions.
        liftEnterSprite.setPosition(liftPositions[0][0], liftPositions[0][1]);
        layers.append(liftEnterSprite);
        liftExitSprite.setPosition(liftPositions[3][0], liftPositions[3][1]);
        layers.append(liftExitSprite);
        
        // The ball starts 11 pixels in and 42 down inside the entry lift, the offsets the lift
        // ride also uses, which centres the 18 pixel ball in the 40 pixel lift.
        ball.setPosition(liftPositions[0][0] + 11, liftPositions[0][1] + 42);
        layers.append(ball);
        
        // World size in pixels, used by the camera clamp.
        worldWidth = mapSize[0] * 40;
        worldHeight = mapSize[1] * 30;
        
        // Motion and lift flags are cleared so a reload after a time-out or a new level starts at
        // rest.
        ballInAir = false;
        fallingDown = false;
        risingUp = false;
        ballBouncing = false;
        
        fallingSideways = false;
        ballLanded = false;
        jumpState = 0;
        horizontalState = 0;
        
        liftEnterStarted = false;
        liftExitStarted = false;
        liftTime = 0;
        liftMoveTime = 0;
    }
    
    /**
     * Tests the ball against one edge: side 1 is a vertical edge at x rect[0] spanning y rect[1]
     * to rect[2], side 2 a horizontal edge at y rect[0] spanning x rect[1] to rect[2].
     * blockPosition picks on which side of the edge the contact band lies, and the span is inset
     * by 5 pixels vertically or 10 horizontally.
     */
    private boolean collidesWithRect(int[] rect, int side, int blockPosition) {
        if (side == 1) {
            if (ball.getX() > (blockPosition == 3 ? rect[0] - blockImage.getHeight() : rect[0] - ball.getHeight()) &&
                ball.getX() < (blockPosition == 3 ? rect[0]: rect[0] + blockImage.getWidth() - ball.getWidth()) &&
                ball.getY() > rect[1] - ball.getHeight() + 5 && ball.getY() < rect[2] - 5) {
                return true;
            } else return false;
        }
        
        if (side == 2) {
            // For a floor, blockPosition 2, the ball's y must lie strictly between edge y minus
            // ball height and edge y plus blockImage height minus ball height; with an edge at
            // 300, an 18 pixel ball and a 30 pixel tall blockImage that is 282 to 312. For a
            // ceiling, blockPosition 1, the ball's top must lie within blockImage's height above
            // the edge.
            if (ball.getY() > (blockPosition == 1 ? rect[0] - blockImage.getHeight() : rect[0] - ball.getHeight()) &&
                ball.getY() < (blockPosition == 1 ? rect[0] : rect[0] + blockImage.getHeight() - ball.getHeight()) &&
                ball.getX() > rect[1] - ball.getWidth() + 10 && ball.getX() < rect[2] - 10) {
                return true;
            } else return false;
        }
        
        return false;
    }
    
    /**
     * Checks the edges of one kind in list order and, on the first hit, moves the ball flush with
     * that edge and returns true: 1 ceilings, 2 floors, 3 left walls, 4 right walls.
     */
    private boolean hitSurface(int side) {
        if (side == 1) {
            for (int i = 0; i < ceilings.length; i++) {
                if (collidesWithRect(ceilings[i], 2, 1)) {
                    // Ceiling: the ball's top is set to the edge.
                    ball.setPosition(ball.getX(), ceilings[i][0]);
                    return true;
                }
            }
        }
        
        if (side == 2) {
            for (int i = 0; i < floors.length; i++) {
                if (collidesWithRect(floors[i], 2, 2)) {
                    // Floor: the ball's bottom rests on the edge.
                    ball.setPosition(ball.getX(), floors[i][0] - ball.getHeight());
                    return true;
                }
            }
        }
        
        if (side == 3) {
            for (int i = 0; i < leftWalls.length; i++) {
                if (collidesWithRect(leftWalls[i], 1, 3)) {
                    // Left wall: the ball's left side is set to the edge.
                    ball.setPosition(leftWalls[i][0], ball.getY());
                    return true;
                }
            }
        }
        
        if (side == 4) {
            for (int i = 0; i < rightWalls.length; i++) {
                if (collidesWithRect(rightWalls[i], 1, 4)) {
                    // Right wall: the ball's right side is set to the edge.
                    ball.setPosition(rightWalls[i][0] - ball.getWidth(), ball.getY());
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Opens MAIN, creating it with level 1, 1000 points and 0 when empty, and parses every record
     * as an int into a new playerData array in record id order.
     */
    private void loadPlayerData() {
        try {
            RecordStore store = RecordStore.openRecordStore("MAIN", true);
            // The defaults get ids 1, 2 and 3, the order by which the rest of the class indexes
            // playerData.
            if (store.getNumRecords() == 0) {
                store.addRecord("1".getBytes(), 0, 1);
                store.addRecord("1000".getBytes(), 0, 4);
                store.addRecord("0".getBytes(), 0, 1);
            }
            
            playerData = new int[store.getNumRecords()];
            for (int i = 0; i < playerData.length; i++)
                playerData[i] = Integer.parseInt(new String(store.getRecord(i+1)));
            
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes value as decimal text into record index + 1 and reloads playerData, so callers read
     * the new value right away.
     */
    private void savePlayerData(int value, int index) {
        byte[] record = ("" + value).getBytes();
        
        try {
            RecordStore store = RecordStore.openRecordStore("MAIN", true);
            store.setRecord(index+1, record, 0, record.length);
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        
        loadPlayerData();
    }
    
    /**
     * Opens BALL, creating defaults 4, 1 and 60 when empty, and parses each record as a float into
     * a new ballStats array.
     */
    private void loadBallStats() {
        try {
            RecordStore store = RecordStore.openRecordStore("BALL", true);
            if (store.getNumRecords() == 0) {
                store.addRecord("4".getBytes(), 0, 1);
                store.addRecord("1".getBytes(), 0, 1);
                store.addRecord("60".getBytes(), 0, 2);
            }
            
            ballStats = new float[store.getNumRecords()];
            for (int i = 0; i < ballStats.length; i++)
                ballStats[i] = Float.parseFloat(new String(store.getRecord(i+1)));
            
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deletes both stores, then reloads MAIN, which recreates its defaults; BALL is recreated by
     * the next loadBallStats, which both callers run right after.
     */
    private void resetProgress() {
        try {
            RecordStore.deleteRecordStore("MAIN");
            RecordStore.deleteRecordStore("BALL");
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        
        loadPlayerData();
    }
    
    /**
     * Seconds on the clock shared by the ground roll, the glide and the jump arc; at launch it
     * still holds the roll time, which sets angle and speed.
     */
    private float airTime = 0;
    /**
     * Origin of the current roll, glide or arc; arcs measure y from ballStartY.
     */
    private int ballStartX, ballStartY;
    private Sprite ball;
    
    /**
     * 0 for a standing jump, 1 for a launch from a leftward roll, 2 from a rightward one.
     */
    private int bounceSide;
    /**
     * launchSpeed and launchAngle define the jump arc, horizontalAirTime drives steering, and
     * verticalAirTime with verticalSpeed drive the fall-and-bounce after the ball leaves a floor.
     */
    private float launchSpeed, launchAngle, horizontalAirTime, verticalAirTime, verticalSpeed;
    /**
     * Steering direction in the air: 0 none, 1 left, 2 right.
     */
    private int horizontalState;
    /**
     * Offsets from the previous frame, so each frame applies only the change.
     */
    private int prevOffsetX, skippedOffsetX, horizontalOffset, prevHorizontalOffset;
    /**
     * 0 before any wall hit in the current arc, 1 after a left wall, 2 after a right wall.
     */
    private int bounceDirection;
    /**
     * ballInAir during a jump; ballBouncing from the start of a fall until its bounces end, with
     * fallingDown and risingUp as its two phases.
     */
    private boolean ballInAir, ballBouncing, fallingDown, risingUp;
    
    /**
     * Last glide offset, used to detect when the glide stops advancing.
     */
    private int fallPrevOffset;
    /**
     * Ground movement: 0 idle, 1 rolling or gliding left, 2 right.
     */
    private int jumpState;
    /**
     * fallingSideways marks the glide after a direction key is released; ballLanded marks that a
     * roll or glide has ended.
     */
    private boolean fallingSideways, ballLanded;
    
    /**
     * Camera offsets passed to LayerManager.paint and added to the cable lines; 0 or negative.
     */
    private int cameraX, cameraY;
    private int worldWidth, worldHeight;
    
    /**
     * Digit images indexed by the digit value.
     */
    private Image[] digitImages;
	private Sprite liftEnterSprite, liftExitSprite;
    private TiledLayer levelLayer;
    
    private Image ballImage;
    
    private Image menuBackground, gameBackground, showBallImage, levelNameImage, levelOverImage, blockImage, timeOutImage;
    
    private Image takeImage, pointsImage, repeatImage, exitImage, jumpImage, goImage, reboundImage;
    
    /**
     * Holds the tile layer, both lifts and the ball for the current level; loadLevel rebuilds it.
     */
    private LayerManager layers;
}
