/*
 * Starts the game through GameRun and checks two things. The first screen is the Logo, with the
 * centre pixel matching the cover picture l/cv.png. The step counter GameMain.timeCount advances
 * at most one step per RUN_TIME of the private runtime field, read through GameRun.get.
 */
package cn.teldafen.nt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsAtTheLogoWithItsPictureDrawn() {
		GameRun game = GameRun.start();
		GameRun.idle(1000);
		assertSame(Logo.getInstance(), game.screen());
		Bitmap cover = BitmapFactory.decodeStream(getClass().getClassLoader().getResourceAsStream("l/cv.png"));
		Bitmap screen = game.shot();
		assertEquals(cover.getPixel(320, 180), screen.getPixel(320, 180));
		// The logo colour is 24-bit, so it is made opaque to compare with the ARGB pixel; a screen
		// filled only with that colour fails here.
		assertNotEquals(0xff000000 | Sms.logo_color, screen.getPixel(320, 180));
	}

	@Test
	public void theGameTakesOneStepPerFramePacedAtItsRunTime() {
		GameRun.start();
		long runtime = (Long) GameRun.get(GameMain.class, Midlet.game, "runtime");
		int steps = GameMain.timeCount;
		GameRun.idle(2000);
		runtime = (Long) GameRun.get(GameMain.class, Midlet.game, "runtime") - runtime;
		steps = GameMain.timeCount - steps;
		assertTrue(steps > 10);
		// One step may straddle the window's start, hence the +1. If runtime grew by 2000 ms and
		// RUN_TIME were 100, at most 21 steps could pass.
		assertTrue(steps + " steps in " + runtime + " ms", steps <= runtime / GameMain.RUN_TIME + 1);
	}
}
