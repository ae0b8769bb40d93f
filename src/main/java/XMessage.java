/*
 * MIDlet entry point that builds the canvas once, on the first startApp. It quits at once if
 * Input.exitRequested was set while the canvas was being built. Otherwise it shows and starts the
 * canvas. Pause and destroy both forward to onPause and swallow its errors.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class XMessage extends MIDlet {
	private RobotGameCanvas canvas;

	protected void startApp() {
		Display display = Display.getDisplay(this);
		if (canvas == null) {
			canvas = new RobotGameCanvas(this);
			if (Input.exitRequested) {
				notifyDestroyed();
				return;
			}
			display.setCurrent(canvas);
			canvas.start();
			return;
		}
		// on resume keep a TextBox the game opened; otherwise show the canvas
		Displayable current = display.getCurrent();
		display.setCurrent(current != null ? current : canvas);
	}

	protected void pauseApp() {
		try {
			canvas.onPause();
		} catch (Throwable t) {
		}
	}

	protected void destroyApp(boolean unconditional) {
		// Input.exitApp runs before onPause.
		Input.exitApp();
		try {
			canvas.onPause();
		} catch (Throwable t) {
		}
	}
}
