package cn.teldafen.nt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import com.PayCanvasActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts cn.teldafen.nt.Midlet as Android does, lets the game's own thread run, and drives it the
 * way a player does: taps and holds in 640x360 space, keys, hide and show. Used by the launcher and
 * the tests.
 */
final class GameRun {

	/** Where to tap: the Logo's yes box and elsewhere, the on-screen keys of GameMain.P_KEY. */
	static final int YES_X = 60, YES_Y = 330, NO_X = 400, NO_Y = 100;
	static final int UP_X = 103, UP_Y = 182, DOWN_X = 103, DOWN_Y = 328, LEFT_X = 32, LEFT_Y = 253,
			RIGHT_X = 175, RIGHT_Y = 253, FIRE_X = 561, FIRE_Y = 280, LSOFT_X = 60, LSOFT_Y = 20, RSOFT_X = 560, RSOFT_Y = 20,
			NUM1_X = 449, NUM1_Y = 340, NUM3_X = 452, NUM3_Y = 264;
	/** Main-menu rows (with config.hy's link): start, link, options, help, about, exit; slot 0 on the start screen. */
	static final int START_Y = 90, LINK_Y = 132, OPTION_Y = 162, HELP_Y = 192, ABOUT_Y = 222, EXIT_Y = 252, SLOT0_Y = 150;

	final ActivityController<Midlet> controller;
	final Midlet midlet;

	private GameRun(ActivityController<Midlet> controller) {
		this.controller = controller;
		this.midlet = controller.get();
	}

	/**
	 * Ends the game thread of an earlier start in this class loader (on a device the process dies
	 * with the game), then starts a new game at the Logo.
	 */
	static GameRun start() {
		GameMain old = (GameMain) getStatic(GameMain.class, "gm");
		if (old != null) {
			old.quit();
			for (int i = 0; i < 100 && Midlet.s_midlet != null; i++) {
				idle(50);
			}
		}
		// What a new process would start with: the game's flags are static.
		for (Field f : Play.class.getDeclaredFields()) {
			if (f.getType() == boolean.class && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
				setStatic(Play.class, f.getName(), false);
			}
		}
		Menu_Role.isDrawTitles = false;
		World.rmsLoaderInfo = new short[][] {new short[3], new short[3]};
		Sms.smsRms = new byte[11];
		Sms.isSendMessage = false;
		Script.isSceneScript = false;
		setStatic(GameMain.class, "gm", null);
		setStatic(GameMain.class, "isPauseMenu", false);
		GameMain.isPauseGame = false;
		GameMain.key = 0;
		Sound.soundLevel = 0;
		GameRun run = new GameRun(Robolectric.buildActivity(Midlet.class).setup());
		run.waitFor(() -> run.screen() != null, 5000);
		return run;
	}

	/** Starts the game and answers the Logo's question; waits for the main menu. */
	static GameRun toMenu(boolean musicOn) {
		GameRun game = start();
		game.waitFor(() -> (Integer) getStatic(Logo.class, "logoState") != 0, 5000);
		if (musicOn) {
			game.tap(YES_X, YES_Y);
		} else {
			game.tap(NO_X, NO_Y);
		}
		game.waitFor(() -> game.screen() == Menu.getInstance(), 10000);
		idle(200);
		return game;
	}

	/** Start, slot 0 (empty: a new game), until the first scene is played. */
	static GameRun newGame() {
		GameRun game = toMenu(false);
		game.tap(320, START_Y);
		game.tap(320, SLOT0_Y);
		game.waitFor(() -> game.screen() == Play.getInstance() && playing(), 15000);
		idle(300);
		return game;
	}

	/** Whether the scene is being played (no menu, script or dialog over it). */
	static boolean playing() {
		return Play.playState == Play.STATE_SCENE;
	}

	static S_Hero hero() {
		return HeroControl.hero;
	}

	/** The game's current screen, or null before the game exists. */
	Screen screen() {
		return Midlet.game == null ? null : Midlet.game.curS;
	}

	/** Runs the Android main thread while the game thread goes on, for ms milliseconds. */
	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Waits until the condition holds; fails after ms milliseconds. */
	void waitFor(java.util.function.BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					System.err.println("DUMP " + t.getKey() + " " + java.util.Arrays.toString(t.getValue()).replace(", ", "\n\t"));
				}
				throw new AssertionError("timed out waiting");
			}
			idle(20);
		}
	}

	private View view() {
		return ((android.view.ViewGroup) midlet.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void touch(int action, int x, int y) {
		View v = view();
		if (v == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x * v.getWidth() / 640f, y * v.getHeight() / 360f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Touches (x, y), holds for ms milliseconds, releases. */
	void hold(int x, int y, long ms) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(ms);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(100);
	}

	/** Touches (x, y) and holds until done holds or ms milliseconds passed; whether it holds. */
	boolean holdUntil(int x, int y, java.util.function.BooleanSupplier done, long ms) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(100);
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(10);
		}
		touch(MotionEvent.ACTION_UP, x, y);
		idle(200);
		return done.getAsBoolean();
	}

	/** Taps (x, y) until done holds; fails after 30 taps. */
	void tapUntil(int x, int y, java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
			tap(x, y);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("tapped 30 times in vain");
		}
	}

	/** A tap held until the game has taken the key it gives (a second at most). */
	void tap(int x, int y) {
		holdUntil(x, y, () -> GameMain.key == 0, 1000);
	}

	/** An Android key pressed and released on the activity. */
	void key(int keyCode) {
		midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle(250);
		midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(200);
	}

	/** Another app comes in front. */
	void hide() {
		controller.pause().stop();
		idle(200);
	}

	/** The game comes back. */
	void show() {
		controller.restart().resume();
		idle(300);
	}

	/**
	 * Shows the billing screen the game started with intent, closes it (its answer is unpaid
	 * unless a test set another) and hands the result back to the game as Android does.
	 */
	int pay(Intent intent, java.util.function.Consumer<PayCanvasActivity> shown) {
		PayCanvasActivity pay = Robolectric.buildActivity(PayCanvasActivity.class, intent).setup().get();
		shown.accept(pay);
		pay.onBackPressed();
		int code = shadowOf(pay).getResultCode();
		shadowOf(midlet).receiveResult(intent, code, null);
		idle(300);
		return code;
	}

	/** Waits for the game to start the billing screen; the stand-in answers code (a test's own call). */
	void answerBilling(int code) {
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (started[0] = shadowOf(midlet).getNextStartedActivityForResult()) != null, 3000);
		assertEquals(PayCanvasActivity.class.getName(), started[0].intent.getComponent().getClassName());
		PayCanvasActivity.answerForTest(code);
		pay(started[0].intent, a -> { });
	}

	/** The next activity the game started, or null. */
	Intent nextStarted() {
		return shadowOf(midlet).getNextStartedActivity();
	}

	/** A copy of what the game last drew (640x360). */
	Bitmap shot() {
		Bitmap b = Midlet.game.getBitmap();
		synchronized (b) {
			return b.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	static void save(Bitmap b, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static Object getStatic(Class<?> c, String name) {
		return get(c, null, name);
	}

	/** A private field of the game (of o, or static where o is null). */
	static Object get(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void setStatic(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
