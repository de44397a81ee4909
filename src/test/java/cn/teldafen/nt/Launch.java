package cn.teldafen.nt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.PayCanvasActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher (not a test; surefire's default run skips it):
 * mvn -q test -Dtest=Launch -Dsteps="tap:60,330 wait:500 back no"
 * Starts the game, performs the steps and writes the screen after each to target/screens/NN.png.
 * Once the game has ended (exit, Back then yes) it says so and skips the remaining steps.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private int shots;

	@Test
	public void run() throws Exception {
		GameRun game = GameRun.start();
		GameRun.idle(1500);
		shot(game);
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("step " + step);
			String[] a = step.split("[:,]");
			switch (a[0]) {
				case "tap":
					game.tap(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
					break;
				case "hold":
					game.hold(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Long.parseLong(a[3]));
					break;
				case "back":
					game.key(android.view.KeyEvent.KEYCODE_BACK);
					break;
				case "key":
					game.key(android.view.KeyEvent.keyCodeFromString("KEYCODE_" + a[1]));
					break;
				case "yes":
				case "no":
					ShadowAlertDialog.getLatestAlertDialog()
							.getButton(a[0].equals("yes") ? android.content.DialogInterface.BUTTON_POSITIVE
									: android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
					break;
				case "hide":
					game.hide();
					break;
				case "show":
					game.show();
					break;
				case "wait":
					break;
				default:
					throw new IllegalArgumentException("unknown step " + step);
			}
			GameRun.idle(a[0].equals("wait") ? Long.parseLong(a[1]) : 600);
			if (Midlet.game == null) {
				System.out.println("game ended");
				return;
			}
			started(game);
			shot(game);
		}
	}

	/** Prints what the game started; runs the billing screen and hands its answer back. */
	private void started(GameRun game) throws Exception {
		for (ShadowActivity.IntentForResult r; (r = shadowOf(game.midlet).getNextStartedActivityForResult()) != null;) {
			System.out.println("started " + r.intent);
			if (r.intent.getComponent() != null && PayCanvasActivity.class.getName().equals(r.intent.getComponent().getClassName())) {
				System.out.println("billing answered " + game.pay(r.intent, pay -> save(pay.getWindow().getDecorView())));
			}
		}
	}

	private void shot(GameRun game) throws Exception {
		GameRun.save(game.shot(), new File("target/screens", String.format("%02d.png", shots++)));
	}

	private void save(View v) {
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try {
			GameRun.save(b, new File("target/screens", String.format("%02d.png", shots++)));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
