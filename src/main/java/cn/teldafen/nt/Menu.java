/*
 * Runs the title menu as one shared screen object. init picks the entry list once, based on
 * whether Sms.url_wap and Sms.url_wap2 are empty, loads the cover and the "sl" record, and then
 * enters the main state unless isSpecialInit asks it to skip that once. update reads keys for the
 * current menuState and moves between states through stateChange. stateChange resets the sub-step
 * and cursor and rebuilds the static MENU_KEY table via setMenu_key. render redraws the background
 * and entry list in the main state, or when isFreshBg is set, and then draws the panel of the
 * active state through Menu_Role.
 */
package cn.teldafen.nt;

import javax.microedition.lcdui.Graphics;

public final class Menu implements Screen {
    private static Menu menu;
    public static final byte STATE_MAIN = 0;
    public static final byte STATE_START = 1;
    public static final byte STATE_OPTION = 2;
    public static final byte STATE_HELP = 3;
    public static final byte STATE_ABOUT = 4;
    public static final byte STATE_EXIT = 5;
    public static final byte STATE_CP = 6;
    public static final byte STATE_SP = 7;
    public static final byte STATE_QQGAME = 8;
    public static final byte STATE_QQPOINT = 9;
    public static final byte STATE_RECOMMEND = 10;
    public static final byte STATE_SOHUGAME = 11;
    public static final byte STATE_MOREFUN = 12;
    public static final byte STATE_QQSHEQU = 15;
    /**
     * Rebuilt by setMenu_key on every stateChange. Column 0 holds a key code, or in the main state
     * a menu state id, and four more numbers follow in each row; the STATE_START rows carry a
     * sixth column.
     */
    public static short[][] MENU_KEY;
    public static boolean isSpecialInit = false;
    /**
     * Top-level state, one of the STATE_ constants; in the main state menuPoint indexes menuIndex
     * to choose the next one.
     */
    public byte menuState;
    /**
     * Sub-step of STATE_START: 0 picks a slot, 1 chooses what to do with a slot whose flag is set,
     * and 2 confirms clearing that flag.
     */
    public byte menuState1;
    private byte menuPoint;
    /**
     * Serves as the cursor of the start sub-steps, where it is 0 or 1, and as the scroll offset of
     * help and about; stateChange resets it to 0.
     */
    public int point;
    private byte menuPoint1;
    private int darkImgData[];
    /**
     * When set outside the main state, render repaints the full background once and then clears
     * the flag.
     */
    public boolean isFreshBg = false;
	/**
	 * Ordered state ids of the visible entries; static and built only when null, so later init
	 * calls reuse the first list.
	 */
	private static byte menuIndex[];
	private static final byte Gjia = 22;
	
	
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards; the private
	 * constructor leaves this as the only way to get one.
	 */
	public static Menu getInstance(){
		if(menu == null){
			menu = new Menu();
		}
		return menu;
	}
	
	private Menu() {}

	
	
	@Override
	public void free() {
		Logo.coverImage = null;
		darkImgData = null;
	}

	/**
	 * Indexed by state constant, so row 0 (STATE_MAIN) is empty and the last row serves
	 * STATE_QQSHEQU (15); render passes a row to Draw.drawFonts as the label of that entry.
	 */
	public static final short WORD_INFO[][] = {
		new short[0],
		{114,	115,	25,	26},{64,65},
		{101,	102},{169,		170},
		{103,	67},{138,		139,	137,	109},
		{140,	12,		108,	109},{134,	134,	25,	26,	27,	141},
		{128,	129,	142,	143},{144,	145,	146,	147},
		{148,	149,	25,	26,	27,	141},
		{150,	151,	144,	145},{150,	151,	144,	145},
		{132,	133,	27,	141},
		{134,	134,	137,	109},//QQshequ
	};
	
	/**
	 * Replaces the static MENU_KEY for the given state and returns it; states without a case here,
	 * including STATE_CP, keep the previous table. GameMain.doublekey ends at -100 on every call,
	 * whatever the state.
	 */
	public short[][] setMenu_key(int state){
		switch(state){
		case STATE_MAIN:
			// Row 0 gets fixed numbers. Every other row i gets 95 + 180*i/n in column 2, the same
			// spacing render uses for entry i plus 7; with 5 entries, row 2 gets 95 + 72 = 167 and
			// render draws that entry at 174.
			MENU_KEY = new short[menuIndex.length][5];
			MENU_KEY[0][0] = menuIndex[0];
			MENU_KEY[0][1] = 229;
			MENU_KEY[0][2] = 71;
			MENU_KEY[0][3] = 190;
			MENU_KEY[0][4] = 43;
			for(int i = 1;i < MENU_KEY.length;i++){
				MENU_KEY[i][0] = menuIndex[i];
				MENU_KEY[i][1] = 253;
				MENU_KEY[i][2] = (short)(95+(180*i/menuIndex.length));
				MENU_KEY[i][3] = 134;
				MENU_KEY[i][4] = 15;
			}
			break;
		case STATE_START:
			// stateChange resets menuState1 to 0 before calling here, so a table built through
			// stateChange always comes from case 0.
			switch(menuState1){
			case 0:
				MENU_KEY = new short[3][6];
				MENU_KEY[2][0] = Data.KEY_UP;
				MENU_KEY[2][1] = 244;
				MENU_KEY[2][2] = 129;
				MENU_KEY[2][3] = 152;
				MENU_KEY[2][4] = 60;
				MENU_KEY[2][5] = 0;
				MENU_KEY[1][0] = Data.KEY_DOWN;
				MENU_KEY[1][1] = 244;
				MENU_KEY[1][2] = 194;
				MENU_KEY[1][3] = 150;
				MENU_KEY[1][4] = 60;
				MENU_KEY[1][5] = 1;
				MENU_KEY[0][0] = Data.KEY_RIGHT_SOFT;
				MENU_KEY[0][1] = 379;
				MENU_KEY[0][2] = 258;
				MENU_KEY[0][3] = 46;
				MENU_KEY[0][4] = 33;
				MENU_KEY[0][5] = 1;
				GameMain.doublekey = -100;
				break;
			case 1:
				MENU_KEY = new short[3][6];
				MENU_KEY[2][0] = Data.KEY_UP;
				MENU_KEY[2][1] = 277;
				MENU_KEY[2][2] = 143;
				MENU_KEY[2][3] = 88;
				MENU_KEY[2][4] = 41;
				MENU_KEY[2][5] = 0;
				MENU_KEY[1][0] = Data.KEY_DOWN;
				MENU_KEY[1][1] = 277;
				MENU_KEY[1][2] = 186;
				MENU_KEY[1][3] = 94;
				MENU_KEY[1][4] = 43;
				MENU_KEY[1][5] = 1;
				MENU_KEY[0][0] = Data.KEY_RIGHT_SOFT;
				MENU_KEY[0][1] = 379;
				MENU_KEY[0][2] = 258;
				MENU_KEY[0][3] = 46;
				MENU_KEY[0][4] = 33;
				MENU_KEY[1][5] = 1;
				GameMain.doublekey = -100;
				break;
			default:
				GameMain.doublekey = -100;
				break;
			}
			break;
		case STATE_OPTION:
			MENU_KEY = new short[3][5];
			MENU_KEY[2][0] = Data.KEY_RIGHT;
			MENU_KEY[2][1] = 364;
			MENU_KEY[2][2] = 129;
			MENU_KEY[2][3] = 140;
			MENU_KEY[2][4] = 90;
			MENU_KEY[1][0] = Data.KEY_LEFT;
			MENU_KEY[1][1] = 145;
			MENU_KEY[1][2] = 120;
			MENU_KEY[1][3] = 137;
			MENU_KEY[1][4] = 87;
			MENU_KEY[0][0] = Data.KEY_RIGHT_SOFT;
			MENU_KEY[0][1] = 379;
			MENU_KEY[0][2] = 258;
			MENU_KEY[0][3] = 46;
			MENU_KEY[0][4] = 33;
			break;
		case STATE_HELP:
		case STATE_ABOUT:
			MENU_KEY = new short[3][5];
			MENU_KEY[2][0] = Data.KEY_UP;
			MENU_KEY[2][1] = 221;
			MENU_KEY[2][2] = 68;
			MENU_KEY[2][3] = 58;
			MENU_KEY[2][4] = 122;
			MENU_KEY[1][0] = Data.KEY_DOWN;
			MENU_KEY[1][1] = 211;
			MENU_KEY[1][2] = 180;
			MENU_KEY[1][3] = 58;
			MENU_KEY[1][4] = 122;
			MENU_KEY[0][0] = Data.KEY_RIGHT_SOFT;
			MENU_KEY[0][1] = 379;
			MENU_KEY[0][2] = 258;
			MENU_KEY[0][3] = 46;
			MENU_KEY[0][4] = 33;
			break;
		case STATE_EXIT:
			// Two rows only, one for the fire key and one for the right soft key, matching the yes
			// and no of the exit prompt.
			MENU_KEY = new short[2][5];
			MENU_KEY[1][0] = Data.KEY_FIRE;
			MENU_KEY[1][1] = 223;
			MENU_KEY[1][2] = 223;
			MENU_KEY[1][3] = 92;
			MENU_KEY[1][4] = 93;
			MENU_KEY[0][0] = Data.KEY_RIGHT_SOFT;
			MENU_KEY[0][1] = 323;
			MENU_KEY[0][2] = 223;
			MENU_KEY[0][3] = 98;
			MENU_KEY[0][4] = 88;
			break;
		case STATE_CP:
			break;
		}
		GameMain.doublekey = -100;
		return MENU_KEY;
	}
	
	@Override
	public void init() {
		// The four combinations give 5, 6, 6 or 7 entries. STATE_CP joins when url_wap is
		// non-empty and STATE_SP when url_wap2 is non-empty, placed right after STATE_START in
		// that order.
		if(menuIndex == null){
			if(Sms.url_wap.equals(""))
			{
				if(Sms.url_wap2.equals(""))
				{
					menuIndex = new byte[]{STATE_START, STATE_OPTION, STATE_HELP, STATE_ABOUT, STATE_EXIT};
				}
				else
				{
					menuIndex = new byte[]{STATE_START, STATE_SP, STATE_OPTION, STATE_HELP, STATE_ABOUT, STATE_EXIT};
				}
			}
			else
			{
				if(Sms.url_wap2.equals(""))
				{
					menuIndex = new byte[]{STATE_START, STATE_CP, STATE_OPTION, STATE_HELP, STATE_ABOUT, STATE_EXIT};
				}
				else
				{
					menuIndex = new byte[]{STATE_START, STATE_CP, STATE_SP, STATE_OPTION, STATE_HELP, STATE_ABOUT, STATE_EXIT};
				}
			}
			// Builds the main table as soon as menuIndex exists, which also covers the
			// isSpecialInit path that skips stateChange below.
			setMenu_key(STATE_MAIN);
			
		}
		if(Logo.coverImage == null){
			Logo.coverImage = Tools.createImage("l/cv");
		}
		// translucent dark strip, 10 x 360 pixels, drawn across the whole screen
		darkImgData = new int[10*SCREEN_HEIGHT];
		for(int i = 0;i < darkImgData.length;i++){
			darkImgData[i] = 0x99000033;
		}
		
		// Requests a redraw; the same flag is set on any key press in update and in every
		// stateChange.
		Menu_Role.isDraw = true;

        World.getInstance().loadWorldName();
		// Loads the "sl" record, the same name STATE_START saves under after clearing a slot flag.
		World.getInstance().loadRMS("sl");
		// isSpecialInit lets one init keep the current menuState instead of resetting to the main
		// state; it is cleared here so the next init resets normally.
		if(Menu.isSpecialInit)
		{
			Menu.isSpecialInit = false;
		}
		else
		{
			stateChange(STATE_MAIN);
		}
	}

	@Override
	public void render(Graphics gra) {
		// Full background repaint: on every call in the main state, and once in another state
		// while isFreshBg is set.
		if(menuState == STATE_MAIN || isFreshBg){
			if(menuState != STATE_MAIN){
				isFreshBg = false;
				Menu_Role.getInstance().drawkey(gra, GameMain.keystate, false);
				Menu_Role.getInstance().drawUC(gra, false, 0, GameMain.keystate, 0, 0);
			}
			Draw.fillRect(gra, 0, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			if(Logo.coverImage != null){
				Draw.drawImage_screen(gra, Logo.coverImage, 0, SCREEN_WIDTH_MID, SCREEN_HEIGHT_MID, Graphics.HCENTER | Graphics.VCENTER);
			}
			
			// Tiles the 10-pixel-wide strip across the width in steps of 10, with alpha processing
			// on, over the cover image.
			for(int i = 0;i < SCREEN_WIDTH;i+=10){
				gra.drawRGB(darkImgData, 10, 0, i, 0, 10, SCREEN_HEIGHT, true);
			}
			
			Menu_Role.getInstance().drawUI(gra, 16, 232, 76, 176, 208);
			
			// Entry i is drawn at y = 102 + 180*i/n, with its label one pixel lower, so n entries
			// share 180 pixels; with 7 entries integer division makes the step 25 or 26 (25, then
			// 51).
			for(byte i = 0;i < menuIndex.length;i++){
				// The selected entry uses frame 7 and a white label with type -1; the others use
				// frame 8 and their WORD_TYPE value.
				if(menuPoint == i){
					Menu_Role.uiTile.drawFrame(gra, 7, 320, 102+(180*i/menuIndex.length));
				}else{
					Menu_Role.uiTile.drawFrame(gra, 8, 320, 102+(180*i/menuIndex.length));
				}
				
				if(menuPoint == i){
					gra.setColor(Data.COLOR_WHITE);
					Draw.drawFonts(gra, WORD_INFO[menuIndex[i]], -1, 320, 103+(180*i/menuIndex.length), 2);
				}
				else
				{
					Draw.drawFonts(gra, WORD_INFO[menuIndex[i]], WORD_TYPE[menuIndex[i]], 320, 103+(180*i/menuIndex.length), 2);
				}
			}
			Menu_Role.getInstance().drawkey(gra, GameMain.keystate, false);			
			Menu_Role.getInstance().drawUC(gra, false, 0, GameMain.keystate, 0, 0);
		}
		
		// The panel of the active state is drawn on every call, after the optional background
		// repaint; the main state has no panel here.
		switch(menuState){
		case STATE_OPTION:
			Menu_Role.getInstance().drawSound(gra, 1);			
			Menu_Role.getInstance().drawkey(gra, GameMain.keystate, false);			
			Menu_Role.getInstance().drawUC(gra, false, 0, GameMain.keystate, 0, 0);
			break;
		case STATE_START:
			Menu_Role.getInstance().drawRMS(gra, menuState1, point);
			Menu_Role.getInstance().drawkey(gra, GameMain.keystate, false);			
			Menu_Role.getInstance().drawUC(gra, false, 0, GameMain.keystate, 0, 0);
			break;
		case STATE_HELP:
			Menu_Role.getInstance().drawHelp(gra, point, 1);
			Menu_Role.getInstance().drawkey(gra, GameMain.keystate, false);			
			Menu_Role.getInstance().drawUC(gra, false, 0, GameMain.keystate, 0, 0);
			break;
		case STATE_ABOUT:
			Menu_Role.getInstance().drawAbout(gra, point);
			Menu_Role.getInstance().drawkey(gra, GameMain.keystate, false);			
			Menu_Role.getInstance().drawUC(gra, false, 0, GameMain.keystate, 0, 0);
			break;
		case STATE_EXIT:
			Menu_Role.getInstance().drawUI(gra, 16, 232, 76, 176, 208);
			Menu_Role.getInstance().drawYorN(gra, 232, 76, 176, 208);
			Draw.drawFonts(gra, Menu_Role.WORD_INFO[7][12], 0, 320, 170, 2);
			Menu_Role.getInstance().drawkey(gra, GameMain.keystate, false);			
			Menu_Role.getInstance().drawUC(gra, false, 0, GameMain.keystate, 0, 0);
			break;
		}
	}
	
	private static final byte WORD_TYPE[] = new byte[17];
	/**
	 * Its length of 16 sets the about scroll limit in update, keeping point within 0..11.
	 */
	public static String About[]={
		"<游戏","名称>","逆天-","血影狂刀",
		"版本：","1.00","",
		"<客服","电话>","000-0000","0000-000",
		"<客服","邮箱>","mail@stu","dio.example",""
	};
	@Override
	public void update() {
		// Any key marks the menu for redraw.
		if(GameMain.key != 0){
			Menu_Role.isDraw = true;
		}
		switch(menuState){
		case STATE_MAIN:
			if(GameMain.isKeyPressed(Data.KEY_UP)){
				// Up steps back and down steps forward, wrapping at both ends of menuIndex.
				menuPoint = --menuPoint<0 ? (byte)(menuIndex.length-1) : menuPoint;
			}else if(GameMain.isKeyPressed(Data.KEY_DOWN)){
				menuPoint = ++menuPoint>=menuIndex.length ? 0 : menuPoint;
			}else if(GameMain.isKeyPressed(Data.KEY_FIRE) || GameMain.isKeyPressed(Data.KEY_LEFT_SOFT)){
				// Copies the chosen state id to menuState; stateChange then sets it again while
				// resetting the cursor and MENU_KEY.
				menuState = menuIndex[menuPoint];
				stateChange(menuIndex[menuPoint]);
			}
			break;
		case STATE_START:
			switch(menuState1){
			// Slot choice: point picks slot 0 or 1 and becomes World.curRmsIndex. A slot whose
			// rmsLoaderInfo flag is non-zero leads to sub-step 1. Otherwise a new game starts:
			// World init, a new HeroControl, then the Play screen in state 0.
			case 0:
				if(GameMain.isKeyPressed(Data.KEY_UP)){
					point = 0;
				}else if(GameMain.isKeyPressed(Data.KEY_DOWN)){
					point = 1;
				}else if(GameMain.isKeyPressed(Data.KEY_LEFT_SOFT+Data.KEY_FIRE)){
					World.curRmsIndex = (byte)point;
					if(point == -1 || World.rmsLoaderInfo[World.curRmsIndex][0] != 0){
						point = 0;
						menuState1++;
						// This break leaves only the switch on menuState1; the outer case breaks
						// right after.
						break;
					}
					World.getInstance().init();
					HeroControl.newHeroControl();
					GameMain.getInstance().stateChange(Play.getInstance());
					Play.getInstance().stateChange(0);
				}else if(GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT)){
					stateChange(Menu.STATE_MAIN);
				}
				break;
			// Sub-step 1: point 0 loads "s21" or "s22" for slot 0 or 1 and enters Play; point 1
			// moves on to sub-step 2; right soft returns to slot choice with point 0.
			case 1:
				if(GameMain.isKeyPressed(Data.KEY_UP)){
					point = 0;
				}else if(GameMain.isKeyPressed(Data.KEY_DOWN)){
					point = 1;
				}else if(GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT)){
					menuState1--;
					point = 0;
				}else if(GameMain.isKeyPressed(Data.KEY_LEFT_SOFT+Data.KEY_FIRE)){
					switch(point){
					case 0:
						switch(World.curRmsIndex){
						case 0:
							World.getInstance().loadRMS("s21");
							break;
						case 1:
							World.getInstance().loadRMS("s22");
							break;
						}
						GameMain.getInstance().stateChange(Play.getInstance());
						Play.getInstance().stateChange(0);
						break;
					case 1:
						menuState1++;
						point = 0;
						break;
					}
				}
				break;
			// Sub-step 2: point 0 zeroes the slot flag, saves "sl" and returns to slot choice with
			// the cursor on that slot, so confirming there next starts a new game; point 1 steps
			// back to sub-step 1.
			case 2:
				if(GameMain.isKeyPressed(Data.KEY_UP)){
					point = 0;
				}else if(GameMain.isKeyPressed(Data.KEY_DOWN)){
					point = 1;
				}else if(GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT)){
					point = 0;
					menuState1--;
				}else if(GameMain.isKeyPressed(Data.KEY_LEFT_SOFT+Data.KEY_FIRE)){
					switch(point){
					case 0:
						World.rmsLoaderInfo[World.curRmsIndex][0] = 0;
						World.getInstance().saveRMS("sl");
						point = World.curRmsIndex;
						menuState1 = 0;
						break;
					case 1:
						menuState1--;
						point = 0;
						break;
					}
				}
				break;
			}
			break;
		case STATE_OPTION:
			// Confirming with the soft or fire keys leaves options; keySound still runs on every
			// update, whatever key is pressed.
			if(GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE)){
				stateChange(STATE_MAIN);
			}

			Menu_Role.getInstance().keySound();
			break;
		case STATE_EXIT:
			// Left soft or fire quits through GameMain; right soft returns to the main menu.
			if(GameMain.isKeyPressed(Data.KEY_LEFT_SOFT) || GameMain.isKeyPressed(Data.KEY_FIRE)){
				GameMain.getInstance().quit();
				
			}else if(GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT)){
				stateChange(STATE_MAIN);
			}
			break;
		case STATE_HELP:
			if(GameMain.isKeyPressed(Data.KEY_DOWN)){
				// Down clamps point to HELP1.length - 5, or to 0 when that is negative; with 12
				// help lines point stays in 0..7.
				point = ++point>Menu_Role.getInstance().HELP1.length-5 ? (Menu_Role.getInstance().HELP1.length-5)>0 ? (byte)(Menu_Role.getInstance().HELP1.length-5) : 0 : point;
			}else if(GameMain.isKeyPressed(Data.KEY_UP)){
				point = --point<0 ? 0 : point;
			}else if(GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT)){
				stateChange(STATE_MAIN);
			}
			break;
		case STATE_ABOUT:
			if(GameMain.isKeyPressed(Data.KEY_DOWN)){
				point = ++point>Menu.About.length-5 ? (Menu.About.length-5)>0 ? (byte)(Menu.About.length-5) : 0 : point;
			}else if(GameMain.isKeyPressed(Data.KEY_UP)){
				point = --point<0 ? 0 : point;
			}else if(GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT)){
				stateChange(STATE_MAIN);
			}
			break;
		// Link entries first return to the main state, so each link opens once, and then open the
		// stored address with platformRequest when it is non-empty; the two later link states also
		// use url_wap2.
		case STATE_CP:
			stateChange(STATE_MAIN);
			if(Sms.url_wap != null && !Sms.url_wap.equals(""))
			{
				GameMain.getInstance().platformRequest(Sms.url_wap);
			}
			break;
		case STATE_SP:
			stateChange(STATE_MAIN);
			if(Sms.url_wap2 != null && !Sms.url_wap2.equals(""))
			{
				GameMain.getInstance().platformRequest(Sms.url_wap2);
			}
			break;
		case STATE_QQGAME:
			stateChange(STATE_MAIN);
			if(Sms.url_wap2 != null && !Sms.url_wap2.equals(""))
			{
				GameMain.getInstance().platformRequest(Sms.url_wap2);
			}
			break;
		case STATE_SOHUGAME:
			stateChange(STATE_MAIN);
			if(Sms.url_wap2 != null && !Sms.url_wap2.equals(""))
			{
				GameMain.getInstance().platformRequest(Sms.url_wap2);
			}
			break;
		}
	}
	@Override
	public void stateChange(int s){
		Menu_Role.isDraw = true;
		menuState = (byte)s;
		menuState1 = 0;
		point = 0;
		setMenu_key(s);
	}
}
