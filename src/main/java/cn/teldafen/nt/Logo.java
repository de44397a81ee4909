package cn.teldafen.nt;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * First screen: the cover on the logo colour, then the question whether to play music. Left soft
 * (yes) starts the menu music at a middle volume, right soft (no) keeps the sound off; both go on
 * to the main menu.
 */
public final class Logo implements Screen {

	/** Cover picture l/cv, shared with Menu. */
	public static Image coverImage;

	private static Logo logo;

	/** 0 shows the cover alone for SPLASH_TIME updates first, 1 asks at once. */
	private static int logoState;

	private static final int SPLASH_TIME = 20;

	private static final byte SOUND_LEVEL_ON = 4;

	private int timeCount;

	private Logo() {
	}

	public static Logo getInstance() {
		if (logo == null) {
			logo = new Logo();
		}
		return logo;
	}

	/**
	 * Called from Sms.config before the first init.
	 */
	public static void setLogoState(int state) {
		logoState = state;
	}

	public void init() {
		if (coverImage == null) {
			coverImage = Tools.createImage(Data.LOGOPATH + "cv");
		}
		stateChange(logoState);
	}

	public void update() {
		switch (logoState) {
		case 0:
			if (++timeCount >= SPLASH_TIME) {
				stateChange(1);
			}
			break;
		default:
			if (GameMain.isKeyPressed(Data.KEY_LEFT_SOFT)) {
				Sound.soundLevel = SOUND_LEVEL_ON;
				Sound.setSound(Sound.SOUND_MENU);
				GameMain.getInstance().stateChange(Menu.getInstance());
			} else if (GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT)) {
				GameMain.getInstance().stateChange(Menu.getInstance());
			}
			break;
		}
	}

	public void render(Graphics gra) {
		Draw.fillRect(gra, Sms.logo_color, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		if (coverImage != null) {
			Draw.drawImage_screen(gra, coverImage, 0, SCREEN_WIDTH_MID, SCREEN_HEIGHT_MID, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (logoState != 0) {
			Draw.drawString(gra, "是否开启音乐?", SCREEN_WIDTH_MID, 354 - Data.FONT_SIZE_H, 17, Data.COLOR_WHITE);
			Draw.drawYorN(gra);
		}
	}

	public void stateChange(int n) {
		logoState = n;
		timeCount = 0;
	}

	/**
	 * Keeps coverImage, which Menu draws.
	 */
	public void free() {
	}
}
