/*
 * Shows a new ReboundBallCanvas each time startApp runs. The constructor stores this instance in
 * the static midlet field, and exitMIDlet runs destroyApp before notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ReboundBallMIDlet extends MIDlet {
  //Fields
  public static ReboundBallMIDlet midlet;
  
  //Constructor
  public ReboundBallMIDlet() {midlet=this;}
  
  //Methods
  public void startApp(){
    Display.getDisplay(this).setCurrent(new ReboundBallCanvas());
  }
  
  public void pauseApp() {}
  
  public void destroyApp(boolean unconditional) {
    System.gc();
  }

  public void exitMIDlet() {
    destroyApp(true);
    this.notifyDestroyed();
  }
}
