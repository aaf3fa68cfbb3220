/*
 * MIDlet entry point that creates the game canvas, shows it on the first start, and passes later
 * pause and resume on to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MoApp extends MIDlet {
    private GameCanvas canvas;
    private Display display;
    boolean started = false;
    
    public MoApp() {
        canvas = new GameCanvas(this);
    }

    protected void startApp() {
        if (!started) {
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
            started = true;
        } else {
            canvas.setPaused(false);
        }
    }

    public void pauseApp() {
        canvas.setPaused(true);
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        notifyDestroyed();
    }

    public void quit() {
        destroyApp(false);
    }

}
