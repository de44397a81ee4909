/*
 * Drives the game from the Logo through the main menu and its screens, and checks the results on
 * the menu state, the sound level, the Sound class's current Player and the Android MediaPlayer
 * behind it. Each test starts afresh with GameRun.toMenu, which resets the game's static flags
 * first, so tests do not depend on their order. The @Before hook makes every MediaPlayer
 * preparable and captures the last one created, so music and volume can be checked on the Android
 * side. Back, hide and show use the activity's own lifecycle and dialogs as Android delivers them.
 */
package cn.teldafen.nt;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static cn.teldafen.nt.GameRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the Logo through the main menu and its screens, and the host's Back, hide and show. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	private MediaPlayer music;

	@Before
	public void playMidi() {
		// Every data source gets a 2000 ms duration and no preparation delay, so whatever track
		// the game loads can be prepared and started under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Keeps only the most recently created MediaPlayer; the assertions on looping and volume
		// read this one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
	}

	/**
	 * Read by reflection from a private static field; a null result means no sound is loaded,
	 * which is how the silent and stopped cases are checked.
	 */
	private static Player player() {
		return (Player) GameRun.getStatic(Sound.class, "s_currentSound");
	}

	private static boolean pauseScreen() {
		return (Boolean) GameRun.getStatic(GameMain.class, "isPauseMenu");
	}

	@Test
	public void yesOnTheLogoOpensTheMenuWithItsMusic() {
		GameRun game = GameRun.toMenu(true);
		assertTrue(Sound.soundLevel > 0);
		assertEquals(Player.STARTED, player().getState());
		assertTrue(music.isLooping());
		assertEquals(Menu.STATE_MAIN, Menu.getInstance().menuState);
	}

	@Test
	public void noOnTheLogoOpensTheMenuSilent() {
		GameRun.toMenu(false);
		assertEquals(0, Sound.soundLevel);
		assertNull(player());
	}

	/**
	 * Up on the first row wraps to the last row, exit, and fire opens it; after right soft
	 * returns, the cursor is still on exit, so down wraps to start and left soft opens it like
	 * fire.
	 */
	@Test
	public void mainListWrapsAndOpensByKeyOrTap() {
		GameRun game = GameRun.toMenu(false);
		game.tap(UP_X, UP_Y);
		game.tap(FIRE_X, FIRE_Y);
		assertEquals(Menu.STATE_EXIT, Menu.getInstance().menuState);
		game.tap(RSOFT_X, RSOFT_Y);
		assertEquals(Menu.STATE_MAIN, Menu.getInstance().menuState);
		game.tap(DOWN_X, DOWN_Y);
		game.tap(LSOFT_X, LSOFT_Y);
		assertEquals(Menu.STATE_START, Menu.getInstance().menuState);
		game.tap(RSOFT_X, RSOFT_Y);
		game.tap(320, HELP_Y);
		assertEquals(Menu.STATE_HELP, Menu.getInstance().menuState);
	}

	/**
	 * One step right gives level 1 and a left volume of 0.02; the nine further taps reach
	 * SOUND_MAX at 0.16 whatever steps the top clamps. Nine taps left return to level 0, which
	 * releases the player rather than muting it.
	 */
	@Test
	public void optionsSetTheVolumeAndTheMusicFollows() {
		GameRun game = GameRun.toMenu(false);
		game.tap(320, OPTION_Y);
		assertEquals(Menu.STATE_OPTION, Menu.getInstance().menuState);
		game.tap(RIGHT_X, RIGHT_Y);
		assertEquals(1, Sound.soundLevel);
		assertEquals(Player.STARTED, player().getState());
		assertEquals(0.02f, shadowOf(music).getLeftVolume(), 0.001f);
		assertTrue(music.isLooping());
		for (int i = 0; i < 9; i++) {
			game.tap(RIGHT_X, RIGHT_Y);
		}
		assertEquals(Sound.SOUND_MAX, Sound.soundLevel);
		assertEquals(0.16f, shadowOf(music).getLeftVolume(), 0.001f);
		for (int i = 0; i < 9; i++) {
			game.tap(LEFT_X, LEFT_Y);
		}
		assertEquals(0, Sound.soundLevel);
		assertNull(player());
		game.tap(RSOFT_X, RSOFT_Y);
		assertEquals(Menu.STATE_MAIN, Menu.getInstance().menuState);
	}

	/**
	 * Thirty taps down are more than the help text has, so point stops at HELP1.length - 5; one
	 * tap up moves exactly one line. On About, up at the top stays at 0.
	 */
	@Test
	public void helpAndAboutScrollAndStopAtTheEnds() {
		GameRun game = GameRun.toMenu(false);
		game.tap(320, HELP_Y);
		for (int i = 0; i < 30; i++) {
			game.tap(DOWN_X, DOWN_Y);
		}
		assertEquals(Menu_Role.getInstance().HELP1.length - 5, Menu.getInstance().point);
		game.tap(UP_X, UP_Y);
		assertEquals(Menu_Role.getInstance().HELP1.length - 6, Menu.getInstance().point);
		game.tap(RSOFT_X, RSOFT_Y);
		game.tap(320, ABOUT_Y);
		assertEquals(Menu.STATE_ABOUT, Menu.getInstance().menuState);
		game.tap(UP_X, UP_Y);
		assertEquals(0, Menu.getInstance().point);
		for (int i = 0; i < 20; i++) {
			game.tap(DOWN_X, DOWN_Y);
		}
		assertEquals(Menu.About.length - 5, Menu.getInstance().point);
		game.tap(RSOFT_X, RSOFT_Y);
		assertEquals(Menu.STATE_MAIN, Menu.getInstance().menuState);
	}

	/**
	 * The exit row only opens a confirmation (STATE_EXIT); fire confirms, and the wait is for
	 * Midlet.s_midlet to be cleared by the game thread.
	 */
	@Test
	public void exitEndsTheGameAndClosesTheActivity() {
		GameRun game = GameRun.toMenu(false);
		game.tap(320, EXIT_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.waitFor(() -> Midlet.s_midlet == null, 3000);
		assertNull(Midlet.game);
		assertTrue(game.midlet.isFinishing());
	}

	/**
	 * Choosing the link starts an ACTION_VIEW for Sms.url_wap2 and finishes the activity, so the
	 * wait is on isFinishing before reading the started intent.
	 */
	@Test
	public void theLinkHandsItsUrlToAndroid() {
		GameRun game = GameRun.toMenu(false);
		game.tap(320, LINK_Y);
		game.waitFor(() -> game.midlet.isFinishing(), 3000);
		Intent view = game.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Sms.url_wap2, view.getDataString());
	}

	/**
	 * The game stays paused while the exit dialog shows; after "no" it resumes behind the pause
	 * screen, which a fire tap dismisses. A second Back answered "yes" ends the game at once.
	 */
	@Test
	public void backAsksToExitAndNoResumesBehindThePauseScreen() {
		GameRun game = GameRun.toMenu(false);
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(GameMain.isPauseGame);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameRun.idle(1200);
		assertFalse(GameMain.isPauseGame);
		assertTrue(pauseScreen());
		game.tap(FIRE_X, FIRE_Y);
		assertFalse(pauseScreen());
		assertEquals(Menu.STATE_MAIN, Menu.getInstance().menuState);
		game.key(KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameRun.idle(300);
		assertNull(Midlet.game);
		assertTrue(game.midlet.isFinishing());
	}

	/**
	 * Hiding pauses the game and releases the player; after showing, the pause screen waits for a
	 * tap, and only that tap starts the music again.
	 */
	@Test
	public void hidingPausesAndStopsTheMusicUntilATapAfterShowing() {
		GameRun game = GameRun.toMenu(true);
		game.hide();
		assertTrue(GameMain.isPauseGame);
		assertNull(player());
		game.show();
		GameRun.idle(1000);
		assertFalse(GameMain.isPauseGame);
		assertTrue(pauseScreen());
		game.tap(FIRE_X, FIRE_Y);
		assertFalse(pauseScreen());
		assertEquals(Player.STARTED, player().getState());
	}

	/**
	 * Both slots read 0 because GameRun.start resets rmsLoaderInfo.
	 */
	@Test
	public void startShowsTheTwoSlots() {
		GameRun game = GameRun.toMenu(false);
		game.tap(320, START_Y);
		assertEquals(Menu.STATE_START, Menu.getInstance().menuState);
		assertEquals(0, World.rmsLoaderInfo[0][0]);
		assertEquals(0, World.rmsLoaderInfo[1][0]);
		game.tap(RSOFT_X, RSOFT_Y);
		assertEquals(Menu.STATE_MAIN, Menu.getInstance().menuState);
	}
}
