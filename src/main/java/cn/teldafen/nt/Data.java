/*
 * Holds the game-wide constants: resource folder prefixes, the small system font and its measured
 * glyph sizes, RGB colours, sprite orientation codes, key bit masks, map tile and entity flag
 * codes, hero animation indices and buff identifiers. It also has one helper that turns an inline
 * colour code into an RGB value. The font metrics are measured once, when the class is first
 * loaded, so every layout that uses FONT_SIZE_W or FONT_SIZE_H depends on the device font. Dialog
 * takes the script and face folders, the font sizes and the colour helper from here.
 */
package cn.teldafen.nt;

import javax.microedition.lcdui.Font;

public final class Data
{
	/**
	 * Folder prefixes that are joined to a file name to form a resource path; Dialog, for example,
	 * loads SCRIPTPATH + "nh.hy" and face effects from FACEPATH plus a number.
	 */
	public static final String DATAPATH="d/";
	public static final String UIPATH="u/";
	public static final String LOGOPATH="l/";
	public static final String WORLDPATH="w/";
	public static final String NPCPATH="n/";
	public static final String FACEPATH="f/";
	public static final String AIPATH="ai/";

	public static final String CELLPATH="c/";
	public static final String MAPPATH="m/";
	public static final String SCRIPTPATH="s/";
	
	public static final int GAME_ID = 40;
	public static final int FREE_WAP_GAME_ID = 49;
	
	public static final String NEW_FREE_WAP_GAME_ID = "49";
	
	/**
	 * Size 8 is the MIDP Font.SIZE_SMALL value. The metrics below are cast to byte, so they are
	 * only correct while they stay under 128 pixels.
	 */
	public static final Font FONT_SMALL=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 8);
	public static final byte FONT_SIZE_H=(byte)FONT_SMALL.getHeight();
	/**
	 * Width of one CJK glyph, used as the fixed column width when dialog text is laid out one
	 * character at a time.
	 */
	public static final byte FONT_SIZE_W=(byte)FONT_SMALL.charWidth('我');
	/**
	 * Half the font height; subtracting it from a y coordinate centres a line of text on that y.
	 */
	public static final byte FONT_SIZE_H_MID=(byte)(FONT_SIZE_H>>1);
	
	public static final int COLOR_WHITE = 0xffffff;
	public static final int COLOR_RED = 0xff0000;
	public static final int COLOR_YELLOW=0xffff00;
	public static final int COLOR_GREEN=0x00ff00;
	
	public static final int COLOR_COFFEE = 0x6a482c;
	public static final int COLOR_COFFEE_LIGHT = 0x9e7947;
	public static final int COLOR_CHOOSE = 0xf7ff5c;
	public static final int COLOR_CHAR = 0xfada89;
	public static final int COLOR_SKILL = 0xe478ff;
	public static final int COLOR_MENU_BG=0x384d7a;
	public static final int COLOR_MENU_WORD=0xffffff;
	public static final int COLOR_MENU_WORD_DARK=0x555555;
	
	/**
	 * The R_ set below gives the same eight orientation names different numbers (FLIP_X is 1 but
	 * R_FLIP_X is 2), so a value from one set means something else in the other.
	 */
	public static final int FLIP_NONE= 0;
	public static final int FLIP_X	= 1;
	public static final int FLIP_Y	= 2;
	public static final int FLIP_XY	= 3;
	public static final int FLIP_90	= 4;
	public static final int FLIP_90_X = 5;
	public static final int FLIP_90_Y = 6;
	public static final int FLIP_270 = 7;
	
	public static final int R_FLIP_NONE= 0;
	public static final int R_FLIP_Y	= 1;
	public static final int R_FLIP_X	= 2;
	public static final int R_FLIP_XY	= 3;
	public static final int R_FLIP_90	= 5;
	public static final int R_FLIP_90_X = 7;
	public static final int R_FLIP_90_Y = 4;
	public static final int R_FLIP_270 =  6;
	
	/**
	 * Each key code is a single bit, so several keys can be held in one mask. Adding distinct keys
	 * equals OR-ing them: KEY_LEFT_SOFT + KEY_FIRE = 4112. KEY_RIGHT_SOFT and KEY_RIGHT_RETURN
	 * share bit 8192.
	 */
	public static final byte KEY_UP=8;
	public static final byte KEY_DOWN=4;
	public static final byte KEY_LEFT=2;
	public static final byte KEY_RIGHT=1;
	public static final byte KEY_NUM1=32;
	public static final byte KEY_NUM3=64;
	public static final byte KEY_FIRE=16;
	public static final short KEY_STAR=1024;
	public static final short KEY_POUND=2048;
	public static final short KEY_NUM0=512;
	public static final short KEY_NUM7=128 ;
	public static final short KEY_NUM9=256;
	public static final short KEY_YES=3;
	public static final short KEY_RIGHT_SOFT=8192;
	public static final short KEY_LEFT_SOFT=4096;
	public static final short KEY_RIGHT_RETURN=8192;
	public static final short KEY_QUIT=0;
	
	/**
	 * KEY_FIRE shifted up ten bits gives 16 << 10 = 16384. KEY_FIRE_DELAY adds the plain fire bit
	 * to make 16400, which still fits in a short.
	 */
	public static final short KEY_FIRE_DELAY_R=KEY_FIRE<<10;
	public static final short KEY_FIRE_DELAY=(KEY_FIRE<<10)+KEY_FIRE;
	
	public static final byte CAMERA_FOLLOW = 0;
	public static final byte CAMERA_STOP = 1;
	
	public static final byte FRAME_FQ = 2;
	public static final byte FRAME_FQ_DEFAULT = 2;
	
	/**
	 * Directional codes run from 1 to 8, BAR is 0 and OUT is -2; the door codes continue from 9,
	 * so no door value collides with them.
	 */
	public static final byte PHYSICAL_LEVEL_DOWN=3;
	public static final byte PHYSICAL_LEVEL_UP=1;
	public static final byte PHYSICAL_LEVEL_LEFT=2;
	public static final byte PHYSICAL_LEVEL_RIGHT=4;
	public static final byte PHYSICAL_LEVEL_UPLEFT=5;
	public static final byte PHYSICAL_LEVEL_LEFTDOWN=6;
	public static final byte PHYSICAL_LEVEL_DOWNRIGHT=7;
	public static final byte PHYSICAL_LEVEL_RIGHTUP=8;
	public static final byte PHYSICAL_LEVEL_BAR=0;
	public static final byte PHYSICAL_LEVEL_OUT=-2;
	

	
	public static final byte PHYSICAL_DOOR_RED=9;
	public static final byte PHYSICAL_DOOR_YELLOW=10;
	public static final byte PHYSICAL_DOOR_GREEN=11;
	public static final byte PHYSICAL_DOOR_CYAN=12;
	public static final byte PHYSICAL_DOOR_BLUE=13;
	public static final byte PHYSICAL_DOOR_PINK=14;
	public static final byte PHYSICAL_DOOR_WHITE=15;
	public static final byte PHYSICAL_DOOR_GREY=16;
	public static final byte PHYSICAL_DOOR_KHAKI=17;
	
	
	public static final byte BUILD_NONE=0;
	public static final byte BUILD_TITLE=1;
	public static final byte BUILD_DOUBLE_Y=3;
	public static final byte BUILD_DOUBLE_X=2;
	public static final byte BUILD_DOUBLE_XY=4;
	
	/**
	 * Entity flags are separate bits from 1 to 128 and can be combined in one value; IS_VIEW = 16
	 * + 128 = 144 carries both the NPC bit and the boss bit. IS_BOSS is a short because 128
	 * exceeds the byte maximum of 127.
	 */
	public static final byte IS_HIDE=1;
	public static final byte IS_TRIGGER=2;

	
	public static final byte IS_BUILD=4;
	
	public static final byte IS_HERO=32;
	public static final byte IS_NPC=16;
	public static final short IS_ENEMY=64;
	public static final byte IS_BOX=8;
	

	
	
	public static final short IS_BOSS=128;
	public static final short IS_VIEW = IS_NPC + IS_BOSS;
	
	/**
	 * Each run index is the stand index for the same direction plus 4, in the order up, down,
	 * left, right.
	 */
	public static final byte HERO_UP_STAND=0;
	public static final byte HERO_DOWN_STAND=1;
	public static final byte HERO_LEFT_STAND=2;
	public static final byte HERO_RIGHT_STAND=3;
	public static final byte HERO_UP_RUN=4;
	public static final byte HERO_DOWN_RUN=5;
	public static final byte HERO_LEFT_RUN=6;
	public static final byte HERO_RIGHT_RUN=7;
	
	

	public static final byte BOX_CLOSE=0;
	public static final byte BOX_OPEN=1;
	
	
	public static final byte SKILL_LV_MX=5;

	public static final byte sprite_numEx=5;
	
    /**
     * Buff identifiers form an unbroken range from 0 to 23; TI_BUFF_FIRE at 25 lies outside that
     * range.
     */
    public static final byte BUFF_NO_HURT=0;
    public static final byte BUFF_FAINT=1;
    public static final byte BUFF_MAGIC_IMMUNE=2;
    public static final byte BUFF_EFFECT_FIRE=3;
    public static final byte BUFF_EFFECT_THUNDER=4;
    public static final byte BUFF_EFFECT_ICE=5;
    public static final byte BUFF_EFFECT_WIND=6;
    public static final byte BUFF_JOUK=7;
    public static final byte BUFF_CRIT=8;
    public static final byte BUFF_ICE=9;
    public static final byte BUFF_FIRE=10;
    public static final byte BUFF_THUNDER=11;
    public static final byte BUFF_WIND=12;
    public static final byte BUFF_HP_MX=13;
    public static final byte BUFF_STR=14;
    public static final byte BUFF_SOUL=15;
    public static final byte BUFF_AGI=16;
    public static final byte BUFF_DEF=17;
    public static final byte BUFF_ANTI_FIRE=18;
    public static final byte BUFF_ANTI_ICE=19;
    public static final byte BUFF_ANTI_THUNDER=20;
    public static final byte BUFF_ANTI_WIND=21;
    public static final byte BUFF_SU=22;
    public static final byte BUFF_SP_CR=23;
    
    public static final byte TI_BUFF_FIRE = 25;
    
    
   public static final int CP_ID=70;
    public static final byte QQ_PK_SCENE = 71;
    public static final short CD_AUTO_MEDICINE = 50;
    public static final short CD_USE_MEDICINE = 50;
    
    
	/**
	 * Maps the code character that follows a backslash in dialog text to an RGB colour: '0' gives
	 * white, '1' red, '2' yellow, '5' green, and '3', '4', '6' and '7' give fixed shades. 'd' and
	 * any unlisted character return color_def unchanged, so the caller keeps its current colour.
	 * Example: getFontColor('1', COLOR_WHITE) returns 0xff0000.
	 */
	public static final int getFontColor(char index,int color_def)
	{
		switch(index)
		{
			case '0':
				color_def=Data.COLOR_WHITE;
				break;
			case'd':
				break;
			case'1':
				color_def=Data.COLOR_RED;
				break;
			case'2':
				color_def=Data.COLOR_YELLOW;
				break;
			case'3':
				color_def=0x10fe6a;
				break;
			case'4':
				color_def=0xb2affa;
				break;
			case'5':
				color_def=Data.COLOR_GREEN;
				break;
			case'6':
				color_def=0xc87aff;
				break;
			case'7':
				color_def=0xffe719;
				break;
		}
		return color_def;
	}
}
