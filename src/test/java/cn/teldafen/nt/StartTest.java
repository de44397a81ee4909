package cn.teldafen.nt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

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
		assertNotEquals(0xff000000 | Sms.logo_color, screen.getPixel(320, 180));
	}
}
