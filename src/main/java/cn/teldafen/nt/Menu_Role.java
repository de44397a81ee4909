/*
 * Runs the in-game role menu and the screens around it: five tabs for hero state, equipment bag,
 * skills, tasks and a shop; the right-soft-key system menu with save, sound, help, exit and an Sms
 * shop; a world map; scrolling title text; and NPC shops. All of it lives in one instance that
 * getInstance creates lazily and initialises once. Each screen has a key method, called once per
 * tick, that moves the cursor fields and changes menuState and menuState1, and a draw method that
 * reads the same fields. The cursors and the arg, length and start fields are shared by every
 * screen, so the screen's update or set method must run before its key and draw methods.
 */
package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Util;

public final class Menu_Role
{
	/**
	 * Loaded at most once by loadHelp from "s/h.hy" through Tools.read. The field is static, so it
	 * outlives calls on the instance; free sets it to null, and the next loadHelp reads it again.
	 */
	public static short[][] Help;
	/**
	 * Help lines that drawHelp shows five at a time. keyRightsoftMenu caps the scroll offset at
	 * HELP1.length - 5, so the last window is always full: the 20 entries here allow offsets 0 to
	 * 15.
	 */
	public final String HELP1[] =
	{ "<\u64CD\u4F5C", "\u8BF4\u660E>","" ,"\u65B9\u5411\u952E\uFF1A","\u4E0A\u4E0B\u5DE6\u53F3", "\u63A7\u5236\u65B9\u5411","" ,"\u6740\u952E","\u653B\u51FB/\u5BF9\u8BDD", "\u5F00\u5B9D\u7BB1","","\u6740\u952E\u5468\u56F4","\u4E3A\u6280\u80FD\u952E","\u5DE6\u8F6F\u952E","\u786E\u5B9A/\u83DC\u5355" ,"\u53F3\u8F6F\u952E" ,"\u8FD4\u56DE/\u7CFB\u7EDF", "" ,"\u672C\u6E38\u620F\u4E0D","\u652F\u6301\u7AD6\u5C4F" };
	/**
	 * Values 1 to 5 equal point0 + 1 for the five tabs. keyMainMenu and render turn the tab cursor
	 * into a state by adding one, so the order of these constants must match the tab order drawn
	 * by drawCom.
	 */
	public static final byte MENU_STATE = 1, MENU_EQUIP = 2, MENU_SKILL = 3, MENU_TASK = 4, MENU_SHOP = 5;

	/**
	 * MENU_PET and MENU_MAP are both -100, a value that point0 + 1 never reaches, so neither
	 * update nor render has a case that selects them. MENU_MAIN is 0.
	 */
	public static final byte MENU_PET = -100, MENU_MAIN = 0, MENU_MAP = -100;

	/**
	 * Loaded in init and drawn only by drawHeroState.
	 */
	private static Image heroPic;
	/**
	 * uiTile holds the UI tiles behind nearly every panel, button and frame here and is loaded in
	 * init. freeMass clears effect_head.
	 */
	public static S_Effect_Large effect_head, uiTile;
	/**
	 * Loaded in init and used by drawItemPic for item and skill icons.
	 */
	public static S_Effect itemPic;
	/**
	 * The single instance returned by getInstance.
	 */
	private static Menu_Role mr;
	/**
	 * Rows of the right-soft menu in display order. Each entry is both the sub-state passed to
	 * stateChange_rightsoftMenu and the WORD_INFO[7] index of the row's label. MENU_STATE to
	 * MENU_TASK are 1 to 4, the same values as M_RMS, M_MUSIC, M_HELP and M_EXIT, and the first
	 * entry, 5, equals M_SMS_SHOP.
	 */
	private static final byte[] rightsoftMenuInfo =
	{ 5, MENU_STATE, MENU_EQUIP, MENU_SKILL, MENU_TASK };
	/**
	 * States of the right-soft menu. They are stored in menuState and overlap numerically with the
	 * MENU_ constants, so menuState is read as one set or the other depending on which menu is
	 * open.
	 */
	private static final byte M_MAIN = 0, M_RMS = 1, M_MUSIC = 2, M_HELP = 3, M_EXIT = 4;
	public static final byte M_SMS_SHOP = 5;
	/**
	 * Font-index lists grouped by screen and drawn with Draw.drawFonts. The first index picks a
	 * group and the second a label. Group 0 holds the tab titles used by drawCom. Group 2 is
	 * indexed by attribute ids taken from item and hero data. Group 5 holds the equipment option
	 * labels at option value minus 3. Group 7 holds the system menu labels and group 8 the
	 * save-slot labels.
	 */
	public static final short[][][] WORD_INFO =
	{
	{
	{ 0, 1 },
	{ 2, 3 },
	{ 4, 5 },
	{ 8, 9 },
	{ 12, 13 },
	{ 12, 13 },
	{ 12, 13 },
	},
	{
	{ 14 },
	{ 15, 16 },
	{ 17, 18 },
	{ 19, 20 },
	{ 24, 14 },
	{ 21, 22, 7, 23 },
	{ 24, 14 },
	{ 25, 26, 27, 28, 29, 30, 31, 32 },
	{ 33, 34 },
	{ 35, 36 },
	{ 35, 36, 37, 38 },
	{ 39, 36, 40, 41 },
	{ 42, 38, 24, 14 },
	},
	{
	{ 43, 17 },
	{ 44, 45 },
	{ 46, 47 },
	{ 175, 176 },
	{ 177, 160 },
	{ 15, 16 },
	{ 173, 174 },
	{ 4, 174 },
	{ 59, 60 },
	{ 50, 51 },
	{ 54, 57 },
	{ 59, 60 },
	{ 63, 62 },
	{ 61, 62 },
	{ 52, 62 },
	{ 53, 62 },
	{ 15, 16 },
	{ 15, 16 },
	},
	{
	{ 64, 65 },
	{ 66, 14 },
	{ 67, 68 },
	{ 41, 55 },
	{ 69, 70 },
	{ 64, 65, 71, 58, 30 },
	{ 42, 38, 24, 14 },
	{ 72, 73 },
	{ 74, 75 },
	{ 24, 14 },
	{ 66, 14, 37, 38 },
	{ 78, 43 },
	{ 79 },
	{ 80, 81 },
	{ 635, 639 },
	},
	{
	{ 82, 83 },
	{ 84, 85 },
	{ 86, 87 },
	{ 88, 89 },
	{ 90, 136 },
	},
	{
	{ 39, 36 },
	{ 92, 93 },
	{ 94, 95 },
	{ 2, 3 },
	{ 96, 38 },
	{ 71, 58, 30 },
	{ 67, 68 },
	},
	{
	{ 39, 36, 40, 41 },
	{ 39, 36, 37, 38 },
	{ 80, 81, 41, 55 },
	{ 92, 93, 37, 38 },
	},
	{
	{ 97, 98, 10, 11 },
	{ 99, 100 },
	{ 64, 65 },
	{ 101, 102 },
	{ 103, 67 },
	{ 171, 172, 12, 13 },
	{ 106, 107, 108, 109 },
	{ 101, 102 },
	{ 110, 111, 99, 100, 112 },
	{ 110 },
	{ 111 },
	{ 113, 55, 64, 65 },
	{ 110, 111, 103, 67, 25, 26, 112 },
	},
	{
	{ 114, 115, 25, 26 },
	{ 116, 117, 99, 100 },
	{ 118, 25, 26 },
	{ 116, 117, 99, 100, 112 },
	{ 119, 120 },
	},
	{
	{},
	{ 121, 122, 123, 124 },
	{ 125, 126, 127 },
	{ 128, 129, 130, 131 },
	{ 134, 134, 137, 109 },
	} };
	/**
	 * Set whenever a key is down or the menu state changes. render only redraws the panels while
	 * it is true and does not clear it; drawWorldMap clears it after drawing its static layer.
	 */
	public static boolean isDraw = true;
	/**
	 * Option lists for the equipment popup, indexed by point4. Row 1 is for ordinary bag items;
	 * rows 2 and 3 are for bag 5 items whose ITEM_LIST column 4 is 0 or 1. Each value is the
	 * menuState1 that keyEquip case 2 enters or acts on: 6 and 7 are handled there directly, and
	 * other values such as 9 enter the state of the same number.
	 */
	private static final byte[][] MENU_EQUIP_OPTION =
	{
	{ 6, 9 },
	{ 6, 9 },
	{ 7, 9 },
	{ 9 },
	};
	/**
	 * Twelve attribute ids for the pet panel. Each one is both a WORD_INFO[2] label index and the
	 * key passed to S_Pet.getInfo. drawPet lays them out three per row in state 0 and two per row
	 * in state 1.
	 */
	private static final byte PET_STATE_INFO[] =
	{ 6, 12, 7, 8, 11, 9, 3, 10, 16, 14, 13, 15 };
	/**
	 * Eight attribute ids passed to hero.getInfo and used as WORD_INFO[2] labels, drawn in two
	 * columns by drawHeroState.
	 */
	private static final byte HERO_STATE_INFO[] =
	{ 6, 7, 8, 2, 1, 3, 4, 0 };
	/**
	 * Palettes for drawUI, indexed by style number. For nested styles the first element is another
	 * style number drawn inside, and the rest are border colours from outside in. For example,
	 * color[10] begins with 12, so style 10 draws five border rings and then fills its interior
	 * with style 12's nine concentric rectangles.
	 */
	private final static int[][] color =
	{
	{ 1066098, 1066098, 665175, 665175, 396609, 396609 },
	{ 1301430, 1747358, 2454140, 2454140, 731703 },
	{ 0, 2953472, 16772782, 2953472, 16774068, 6497792 },
	{ 0, 2953472, 16763044, 13013360, 16774068, 6497792 },
	{ 0, 16709071, 16772017, 6497792 },
	{ 14557726, 14557726, 14557726, 14557726, 10092546, 10092546, 6553602 },
	{ 1948638, 1948638, 1948638, 1948638, 34202, 34202, 87908 },
	{ 16498176, 16498176, 16498176, 16498176, 10120192, 10120192, 6571776 },
	{ 16772002, 9326848, 1301430, 1747358, 2454140, 2117471, 1852503 },
	{ 16772002, 0 },
	{ 12, 2953472, 16772782, 2953472, 16774068, 6497792 },
	{ 12, 2953472, 16772782, 2953472, 16774068, 6497792 },
	{ 9175578, 9175578, 9175578, 7864606, 7864606, 6684963, 6684963, 6684963, 5505063 },
	{ 12, 2953472, 16763044, 13013360 },
	{ 0, 2953472, 16772782, 2953472, 16774068, 6497792 },
	{ 0, 2953472, 16772782, 2953472, 16774068, 6497792 },
	{ 0, 2953472, 16772782, 2953472, 16774068, 6497792 },
	{ 0, 2953472, 16772782, 2953472, 16774068, 6497792 },
	{ 0, 0, 0 },
	{ 16498176, 10120192, 6571776 },
	{ 0, 16711798, 16711798, 9243499 },
	{ 0, 2953472, 16763044, 13013360 },
	{ 0, 16079153, 16079153, 16079153 },
	};

	/**
	 * Shared scratch array. In the equipment screens it is the selected item record itself, the
	 * same array object held in HeroControl, so edits through arg change the item. For pets,
	 * tasks, skills and the world map it is the ordered index list. Whichever update method ran
	 * last owns it.
	 */
	private short[] arg;
	/**
	 * Top-level state: a MENU_ value while the role menu is open, an M_ value while the right-soft
	 * menu is open.
	 */
	public int menuState;
	/**
	 * Sub-state within the current screen, such as the popup or dialog step of the equipment, pet,
	 * skill and shop screens.
	 */
	public int menuState1;
	/**
	 * Active tab, 0 to 4. menuStateChange leaves it unchanged, so returning to the main menu keeps
	 * the tab that was last shown.
	 */
	public int point0;
	/**
	 * point1 is each screen's main list cursor: the category row in the equipment screen, the list
	 * row in pet, task, skill and map screens, the grid row in shops, and the row in the
	 * right-soft main list. point2 to point7 are second-level cursors whose meaning depends on the
	 * screen.
	 */
	private int point1;
	private int point2;
	private int point3;
	private int point4;
	private int point5;
	private int point6;
	private int point7;
	/**
	 * Scratch integers for pet animation counters, world map view offsets and temporaries in the
	 * draw methods. Their values only matter within the screen that set them.
	 */
	private int pointArg1;
	private int pointArg2;
	private int pointArg3;
	private int pointArg4;
	private int pointArg5;
	/**
	 * Number of entries in the current list, set by that screen's update or set method and read by
	 * its key and draw methods.
	 */
	private int length = 0;
	/**
	 * First visible row of a scrolling list. The draw methods recompute it from the cursor every
	 * frame.
	 */
	private int start = 0;
	/**
	 * Module ids drawn over the four shortcut slots by drawShortcuts.
	 */
	private int[] numberSkill = { 12, 14, 18, 20 };
	public boolean isSmsMoney = false;
	/**
	 * Rows of {frame, x, y, key} for the four shortcut buttons. Rows 0 to 3 hold the normal
	 * frames, 4 to 7 the frames drawn when the key is pressed or the shortcut cannot be used, and
	 * 8 to 11 the frames that alternate with rows 0 to 3. drawUC compares the key column with the
	 * current key state.
	 */
	int[][] skillcd =
	{
	{ 19, 433, 304, Data.KEY_NUM1 },
	{ 16, 427, 224, Data.KEY_NUM3 },
	{ 13, 480, 161, Data.KEY_NUM7 },
	{ 10, 561, 152, Data.KEY_NUM9 },
	{ 20, 433, 304, Data.KEY_NUM1 },
	{ 17, 427, 224, Data.KEY_NUM3 },
	{ 15, 480, 161, Data.KEY_NUM7 },
	{ 11, 561, 152, Data.KEY_NUM9 },
	{ 21, 433, 304, Data.KEY_NUM1 },
	{ 18, 427, 224, Data.KEY_NUM3 },
	{ 14, 480, 161, Data.KEY_NUM7 },
	{ 12, 561, 152, Data.KEY_NUM9 } };
	boolean isCd = false;
	/**
	 * Base advance per tick for keyTitles. Holding fire adds four times this value.
	 */
	private byte titleSpeed = 1;

	/**
	 * Entering save, music, help or exit sets point2 to 0, so each screen opens on its first
	 * option or at the top of the help text. Entering the shop fills the Sms shop list before
	 * keySmsShop first runs.
	 */
	private void stateChange_rightsoftMenu(int state)
	{
		menuState = state;
		switch( state )
		{
			case M_RMS:
			case M_MUSIC:
			case M_HELP:
			case M_EXIT:
				point2 = 0;
				break;
				
				case M_SMS_SHOP:
					Sms.getInstance().setSmsShop(Sms.smsArrayShop, 0);
				break;
		}
	}

	/**
	 * Returns to the top of the right-soft main list with every sub-cursor cleared.
	 */
	public void initRightsoftMenu()
	{
		menuState = M_MAIN;
		point1 = 0;
		point2 = 0;
		point3 = 0;
	}

	/**
	 * Per-tick key handler for the right-soft menu. In the main list, up and down wrap around the
	 * five rows: up on row 0 goes to row 4.
	 */
	public void keyRightsoftMenu()
	{
		switch( menuState )
		{
			case M_MAIN:
				if( GameMain.isKeyPressed( Data.KEY_UP ) )
				{
					point1-- ;
					point1 = point1 < 0 ? rightsoftMenuInfo.length - 1 : point1;
				}
				else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
				{
					point1++ ;
					point1 = point1 >= rightsoftMenuInfo.length ? 0 : point1;
				}
				else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
				{
					// The selected row's entry is itself the sub-state to open.
					stateChange_rightsoftMenu( rightsoftMenuInfo[point1] );
				}
				else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
				{
					// Right soft closes the whole menu and returns play to the scene.
					Play.getInstance().stateChange( Play.STATE_SCENE );
				}
				break;
			case M_RMS:
				// While a save result dialog is shown, any of the three keys dismisses it and
				// returns to the main list, so a second save needs the menu to be reopened.
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						Play.isDrawDialog = false;
						stateChange_rightsoftMenu( M_MAIN );
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_UP ) )
					{
						point2 = 0;
					}
					else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
					{
						point2 = 1;
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						switch( point2 )
						{
							case 0:
								// The slot name depends on World.curRmsIndex: 0 saves to "s21" and
								// any other value to "s22". Either outcome opens a dialog, which
								// then routes the next key presses to the dismissal branch above.
								if( World.getInstance().saveRMS( World.curRmsIndex == 0 ? "s21" : "s22" ) )
								{
									Dialog.getInstance().setDialog( 5, "存档成功!".toCharArray() );
								}
								else
								{
									Dialog.getInstance().setDialog( 5, "存档失败!".toCharArray() );
								}
								break;
							case 1:
								stateChange_rightsoftMenu( M_MAIN );
								break;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						stateChange_rightsoftMenu( M_MAIN );
					}
				}
				break;
			case M_MUSIC:
				// keySound changes the volume; right soft leaves this screen.
				keySound();
				if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
				{
					stateChange_rightsoftMenu( M_MAIN );
				}
				break;
			case M_HELP:
				if( GameMain.isKeyPressed( Data.KEY_UP ) )
				{
					// Scrolling is clamped to 0 and HELP1.length - 5, so the five-line window
					// never runs past the text.
					point2-- ;
					point2 = point2 < 0 ? 0 : point2;
				}
				else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
				{
					point2++ ;
					point2 = point2 >= HELP1.length - 5 ? HELP1.length - 5 : point2;
				}
				else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
				{
					stateChange_rightsoftMenu( M_MAIN );
				}
				break;
			case M_EXIT:
				if( GameMain.isKeyPressed( Data.KEY_UP ) )
				{
					point2 = 0;
				}
				else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
				{
					point2 = 1;
				}
				else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
				{
					// Option 0 hands GameMain over to the Menu screen; option 1 returns to the
					// main list.
					switch( point2 )
					{
						case 0:
							GameMain.getInstance().stateChange( Menu.getInstance() );
							break;
						case 1:
							stateChange_rightsoftMenu( M_MAIN );
							break;
					}
				}
				else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
				{
				   stateChange_rightsoftMenu( M_MAIN );
				}
				break;
			case M_SMS_SHOP:
				// keySmsShop returns false once the shop closes, and the menu then goes back to
				// the main list (0 is M_MAIN).
				if(  !Sms.getInstance().keySmsShop() )
				{
					stateChange_rightsoftMenu(0);
				}
				break;
		}
	}

	/**
	 * Confirmation box with two buttons 30 px apart at y 170 and 200. The selected button uses
	 * module 1, and its label is drawn in colour -1 after the colour is set to white.
	 */
	private void drawExit(Graphics gra, int point)
	{
		drawUI(gra, 15, 258, 138, 124, 96);
		Draw.drawFonts(gra, WORD_INFO[7][12], 0, 320, 159, 2);
		for ( byte i = 0; i < 2; i++ )
		{
			if( point == i )
			{
				uiTile.drawModule(gra, 1, 303, i * 30 + 170, 0);
			}
			else
			{
				uiTile.drawModule(gra, 0, 303, i * 30 + 170, 0);
			}
			if( point == i )
			{
				gra.setColor(Data.COLOR_WHITE);
				Draw.drawFonts(gra, WORD_INFO[7][i + 9], -1, 320, i * 30 + 10 + 170, 2);
			}
			else
			{
				Draw.drawFonts(gra, WORD_INFO[7][i + 9], 0, 320, i * 30 + 10 + 170, 2);
			}
		}
	}

	/**
	 * Same layout as drawExit with a different title label (WORD_INFO[7][8]).
	 */
	private void drawSave(Graphics gra, int point)
	{
		drawUI(gra, 15, 258, 138, 124, 96);
		Draw.drawFonts(gra, WORD_INFO[7][8], 0, 320, 159, 2);
		for ( byte i = 0; i < 2; i++ )
		{
			if( point == i )
			{
				uiTile.drawModule(gra, 1, 303, i * 30 + 170, 0);
			}
			else
			{
				uiTile.drawModule(gra, 0, 303, i * 30 + 170, 0);
			}
			if( point == i )
			{
				gra.setColor(Data.COLOR_WHITE);
				Draw.drawFonts(gra, WORD_INFO[7][i + 9], -1, 320, i * 30 + 10 + 170, 2);
			}
			else
			{
				Draw.drawFonts(gra, WORD_INFO[7][i + 9], 0, 320, i * 30 + 10 + 170, 2);
			}

		}
	}

	/**
	 * Draws the open sub-screen, then the on-screen key pad and shortcut buttons. Both receive
	 * GameMain.keystate, so the key being pressed is drawn highlighted.
	 */
	public void drawRightsoftMenu(Graphics gra)
	{
		switch( menuState )
		{
			case M_MAIN:
				drawRightsoftMain(gra, point1);
				break;
			case M_RMS:
				drawSave(gra, point2);
				break;
			case M_MUSIC:
				drawSound(gra, 0);
				break;
			case M_HELP:
				drawHelp(gra, point2,0);
				break;
			case M_EXIT:
				drawExit(gra, point2);
				break;
			case M_SMS_SHOP:
				Sms.getInstance().drawSmsShop(gra);
				break;
		}
		getInstance().drawkey(gra, GameMain.keystate,false);
		getInstance().drawUC(gra,false,0,GameMain.keystate,0,0);
	}
	 

	/**
	 * Row y is 105 + i * 171 / 5 with integer division after the multiply: row 2 lands at 105 +
	 * 342 / 5 = 173, and its label one pixel lower. The shop row draws its unselected label with
	 * font colour 2 instead of 0.
	 */
	private void drawRightsoftMain(Graphics gra, int point)
	{
		drawUI(gra, 14, 232, 76, 176, 208);
		drawYorN(gra,232, 76, 176, 208);
		for ( byte i = 0; i < rightsoftMenuInfo.length; i++ )
		{
			if( i == point )
			{
				uiTile.drawFrame(gra, 7, 320, 105 + i * 171 / rightsoftMenuInfo.length);
			}
			else
			{
				uiTile.drawFrame(gra, 8, 320, 105 + i * 171 / rightsoftMenuInfo.length);
			}
			if( rightsoftMenuInfo[i] == M_SMS_SHOP )
			{
				if( i == point )
				{
					gra.setColor(Data.COLOR_WHITE);
					Draw.drawFonts(gra, WORD_INFO[7][rightsoftMenuInfo[i]], -1, 320, 106+i * 171 / rightsoftMenuInfo.length, 2);
				}
				else
				{
					Draw.drawFonts(gra, WORD_INFO[7][rightsoftMenuInfo[i]], 2, 320, 106+i * 171 / rightsoftMenuInfo.length, 2);
				}
			}
			else if( i == point )
			{
				gra.setColor(Data.COLOR_WHITE);
				Draw.drawFonts(gra, WORD_INFO[7][rightsoftMenuInfo[i]], -1, 320, 106 + i * 171 / rightsoftMenuInfo.length, 2);
			}
			else
			{
				Draw.drawFonts(gra, WORD_INFO[7][rightsoftMenuInfo[i]], 0, 320, 106 + i * 171 / rightsoftMenuInfo.length, 2);
			}
		}
	}

	/**
	 * state 0 draws two save-slot cards 65 px apart. An empty slot (rmsLoaderInfo[i][0] == 0)
	 * shows a label and the slot number; a used slot shows the slot number, a number from column 2
	 * and the world name picked by column 1. States 1 and 2 draw two-button dialogs, and point
	 * picks the highlighted card or button.
	 */
	public void drawRMS(Graphics gra, int state, int point)
	{
		switch( state )
		{
			case 0:// 选择存档信息（用于读档）
				drawUI(gra, 16, 232, 76, 176, 208);
				drawYorN(gra, 232, 76, 176, 208);
				Draw.drawFonts(gra, WORD_INFO[7][1], 0, 320, 112, 3);
				for ( byte i = 0; i < 2; i++ )
				{
					drawUI(gra, 17, 245, i * 65 + 130, 150, 60);
					if( i == point )
					{
						drawUI(gra, 17, 245, i * 65 + 130, 150, 60);
						gra.setColor(Data.COLOR_CHOOSE);
						gra.drawRect(244, i * 65 + 129, 151, 61);
					}
					// The selected card's text uses the bright colour and the others the dim
					// colour.
					gra.setColor(point == i ? 16705972 : 8164493);
					if( World.rmsLoaderInfo[i][0] == 0 )
					{
						Draw.drawFonts(gra, WORD_INFO[8][2], -1, 320, i * 65 + 158, 2);
						Draw.drawNum(gra, i + 1, 320 + 20, i * 65 + 158, 1, 6);
					}
					else
					{
						Draw.drawFonts(gra, WORD_INFO[7][1], -1, 255, i * 65 + 138, 0);
						Draw.drawNum(gra, i + 1, 255 + 25, i * 65 + 140, 1, 0);
						Draw.drawNum(gra, World.rmsLoaderInfo[i][2], 370, i * 65 + 161, 1, 10);
						Draw.drawFonts(gra, WORD_INFO[1][0], -1, 370 + 3, i * 65 + 155, 0);
						Draw.drawFonts(gra, World.worldName[World.rmsLoaderInfo[i][1]], -1, 300, i * 65 + 160, 2);
					}
				}
				break;
			case 1:
				drawUI(gra, 17, 270, 138, 100, 96);
				for ( byte i = 0; i < 2; i++ )
				{
					if( point == i )
					{
						drawUI(gra, 17, 285, i * 30 + 160, 70, 22);
					}
					else
					{
						drawUI(gra, 17, 285, i * 30 + 160, 70, 22);
					}
					gra.setColor(point == i ? 16705972 : Data.COLOR_COFFEE_LIGHT);
					Draw.drawFonts(gra, WORD_INFO[8][i], -1, 320, i * 30 + 172, 2);
				}
				break;
			case 2:
				drawUI(gra, 17, 270, 138, 100, 96);
				Draw.drawFonts(gra, WORD_INFO[8][3], 0, 320, 159, 2);
				for ( byte i = 0; i < 2; i++ )
				{
					if( point == i )
					{
						uiTile.drawModule(gra, 1, 304, i * 20 + 170, 0);
					}
					else
					{
						uiTile.drawModule(gra, 0, 304, i * 20 + 170, 0);
					}

					if( point == i )
					{
						gra.setColor(Data.COLOR_WHITE);
						Draw.drawFonts(gra, WORD_INFO[7][i + 9], -1, 320, i * 20 + 9 + 170, 2);
					}
					else
					{
						Draw.drawFonts(gra, WORD_INFO[7][i + 9], 0, 320, i * 20 + 9 + 170, 2);
					}
				}
				break;
		}
	}

	/**
	 * Starts with five empty tip rows; column 0 set to -1 marks a row as free for setWorldMap_tip.
	 */
	private Menu_Role()
	{
		worldMapTipInfo = new short[5][4];
		for ( int i = 0; i < worldMapTipInfo.length; i++ )
		{
			worldMapTipInfo[i][0] = -1;
		}
	}

	/**
	 * The first call builds the instance and runs init; later calls return it without loading
	 * anything again.
	 */
	public static Menu_Role getInstance()
	{
		if(mr == null)
		{
			mr = new Menu_Role();
			
			mr.init();
		}
		return mr;
	}
	private short[][] worldMapInfo0, worldMapInfo1;
	/**
	 * Reads only while Help is null. A read failure is printed, and Help may stay null until a
	 * later call succeeds.
	 */
	public void loadHelp()
	{
		if(Help == null)
		{
			DataInputStream dis = new DataInputStream(Util.getInputStream("s/h.hy"));
			try
			{
				Help  = Tools.read(dis,Help);
				dis.close();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Loads the data tables first, then the images, and finally resets every menu cursor through
	 * menu_role_init. isDraw is set so the first render draws the panels.
	 */
	public void init()
	{
		loadHelp();
		loadWorldMapInfo();
		isDraw = true;
		heroPic = Tools.createImage("u/heroPic");
		uiTile = S_Effect_Large.loadEffect_large("u/ut");
		itemPic = S_Effect.loadEffect("u/p");
		World.getInstance().loadNumImg();
		menu_role_init();
	}
	
	/**
	 * Reads two tables in sequence from one stream. drawWorldMap reads rows of worldMapInfo0 as a
	 * rectangle {x, y, w, h} drawn at half scale plus a column 4 flag, and rows of worldMapInfo1
	 * as further half-scale rectangles. Only worldMapInfo0 is checked, so both are read together
	 * or not at all.
	 */
	private void loadWorldMapInfo()
	{
		if(worldMapInfo0 == null)
		{
			DataInputStream dis = new DataInputStream(Util.getInputStream("u/wmi.hy"));
			try
			{
				worldMapInfo0 = Tools.read(dis,worldMapInfo0);
				worldMapInfo1 = Tools.read(dis,worldMapInfo1);
				dis.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}
		
	}
	public void freeMass()
	{
		effect_head = null;
	}

	/**
	 * After this, loadHelp reads the help table again, and arg must be rebuilt by an update method
	 * before any screen that indexes it.
	 */
	public void free()
	{
		Help = null;
		arg  = null;
	}

	/**
	 * Any key marks the menu for redraw. Tab screens are dispatched by menuState. MENU_STATE has
	 * no case because keyMainMenu never enters it.
	 */
	public void update()
	{
		if( GameMain.key != 0 )
		{
			isDraw = true;
		}
		switch( menuState )
		{
			case MENU_MAIN:
				keyMainMenu();
				break;
			case MENU_EQUIP:
				keyEquip();
				break;
			case MENU_SKILL:
				keySkill();
				break;
			case MENU_TASK:
				keyTask();
				break;
			case MENU_SHOP:
				keyMenuShop();
				break;
		}
	}

	/**
	 * length becomes one past the last slot of bag point1 + 1 whose column 2 is non-zero, so empty
	 * slots before that slot still count. For slot values {3, 0, 5, 0, 0}, length is 3. The grid
	 * scroll and cursor reset because the bag has changed.
	 */
	private void updateEquip()
	{
		length = 0;
		for ( int i = HeroControl.itemBag[point1 + 1].length - 1; i >= 0; i-- )
		{
			if( HeroControl.itemBag[point1 + 1][i][2] != 0 )
			{
				length = i + 1;
				break;
			}
		}
		start = 0;
		point2 = 0;
		point3 = 0;
	}
	/**
	 * Bag 5 indices of the stones that can be inlaid, and their count; both are filled by
	 * updateEquip_insertStone.
	 */
	private short stoneBagIndex[], stoneCount;

	/**
	 * Two passes over bag 5: the first counts stones (ITEM_LIST row [4] == 1), the second stores
	 * their bag indices. This sizes stoneBagIndex exactly. stoneCount ends as the stone count and is 0
	 * when there are none.
	 */
	private void updateEquip_insertStone()
	{
		stoneCount = 0;
		short i;
		for ( i = 0; i < HeroControl.itemBag[5].length; i++ )
		{
			if( HeroControl.itemBag[5][i][0] != 0
			        && Item.ITEM_LIST[HeroControl.itemBag[5][i][0]][HeroControl.itemBag[5][i][1]][4] == 1 )
			{
				stoneCount++;
			}
		}
		stoneBagIndex = new short[stoneCount];
		stoneCount = 0;
		for ( i = 0; i < HeroControl.itemBag[5].length; i++ )
		{
			if( HeroControl.itemBag[5][i][0] != 0
			        && Item.ITEM_LIST[HeroControl.itemBag[5][i][0]][HeroControl.itemBag[5][i][1]][4] == 1 )
			{
				stoneBagIndex[stoneCount] = i;
				stoneCount++ ;
			}
		}
	}

	/**
	 * Equipment state machine: 0 chooses a category, 1 moves in a three-column bag grid, 2 is the
	 * options popup, 3 strengthens, 4 adds a hole, 5 inlays, 8 sets a shortcut, 9 sells, and 13 to
	 * 15 are Sms top-ups that return to states 3 to 5.
	 */
	private void keyEquip()
	{
		switch( menuState1 )
		{
			case 0:
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						Play.isDrawDialog = false;
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_UP ) )
					{
						// Up on the first category returns to the main menu. Every category change
						// calls updateEquip, so length always describes the bag now shown.
						if( point1 != 0 )
						{
							point1-- ;
							point1 = point1 < 0 ? 4 : point1;
						}
						else
						{
							point1 = 0;
							menuStateChange( MENU_MAIN );
						}
						updateEquip();
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
					{
							stateChange_keyEquip( 1 );
					}
					else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
					{
						point1++ ;
						point1 = point1 > 4 ? 0 : point1;
						updateEquip();
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						point1 = 0;
						 updateEquip();
						 menuStateChange( MENU_MAIN );
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						// point4 = 0 selects option row 0. Right enters the grid the same way
						// without touching point4, and a selection in the grid overwrites point4
						// in both cases.
						point4 = 0;
						stateChange_keyEquip( 1 );
					}
				}
				break;
			case 1:
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						Play.isDrawDialog = false;
						freshDrawEquip = true;
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_UP ) )
					{
						point2 = point2 != 0 ? point2 - 1 : point2;
					}
					else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
					{
					// Down keeps the column when the next row has that slot. Otherwise, if the
					// next row has any item, it moves there and snaps to that row's last item.
					// With length 5 at row 0, column 2, index 5 is missing but index 3 exists, so
					// the cursor goes to row 1, column 1, which is index 4.
					if( (point2 + 1) * 3 + point3 < length )
					{
						point2++ ;
					}
					 else if( ( point2 + 1 ) * 3 < length )
					 {
						 point2++ ;
						 point3 = length - point2 * 3 - 1;
					 }
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT ) )
					{
						// Left from column 0 leaves the grid for the category list.
						if( point3 == 0 )
						{
							stateChange_keyEquip( 0 );
						}
						else if( point3 > 0 )
						{
							point3-- ;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
					{
						// Right moves only while a later item exists and never past column 2.
						if( point2 * 3 + point3 < length - 1 )
						{
							point3++ ;
							point3 = point3 > 2 ? 2 : point3;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) && point2 * 3 + point3 < length )
					{
							// Bag row 4 (category index 4) chooses option row 2 or 3 from the
							// item's ITEM_LIST column 4; any other value there leaves the state
							// unchanged. Other categories use option row 1. arg is set to the
							// bag's own record, not a copy.
							switch( point1 )
							{
								case 4:
									switch( Item.ITEM_LIST[point1 + 1][HeroControl.itemBag[point1 + 1][point2 * 3 + point3][1]][4] )
									{
										case 0:
											point4 = 2;
											arg = HeroControl.itemBag[point1 + 1][point2 * 3 + point3];
											stateChange_keyEquip( 2 );
											break;
										case 1:
											point4 = 3;
											arg = HeroControl.itemBag[point1 + 1][point2 * 3 + point3];
											stateChange_keyEquip( 2 );
											break;
									}
									break;
								default:
									point4 = 1;
									arg = HeroControl.itemBag[point1 + 1][point2 * 3 + point3];
									stateChange_keyEquip( 2 );
									break;
							}
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						stateChange_keyEquip( 0 );
					}
				}
				break;
			case 2:
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						Play.isDrawDialog = false;
						freshDrawEquip = true;
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_UP ) )
					{
						// The option cursor wraps in both directions within the current option
						// row.
						point5 = point5 - 1 < 0 ? MENU_EQUIP_OPTION[point4].length - 1 : point5 - 1;
					}
					else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
					{
						point5 = point5 + 1 >= MENU_EQUIP_OPTION[point4].length ? 0 : point5 + 1;
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						switch( MENU_EQUIP_OPTION[point4][point5] )
						{
							// arg[3] is read as the strengthen level: the strengthen screen opens
							// only below 3, so a record can reach 3 at most.
							case 3:
								// 强化等级上限
								if( arg[3] < 3 )
								{
									stateChange_keyEquip( 3 );
								}
								else
								{
									Dialog.getInstance().setDialog( 5, "不可继续强化!".toCharArray() );
								}
								break;
							case 4:
								// arg[4] counts holes. Adding a hole is allowed below 6, which
								// matches the sockets at arg[5] onward.
								if( arg[4] < 6 )
								{
									stateChange_keyEquip( 4 );
								}
								else
								{
									Dialog.getInstance().setDialog( 5, "不可继续打孔!".toCharArray() );
								}
								break;
							case 5:
								// 检查是否有空闲卦孔
								boolean isHole = false;
								// Socket values sit at arg[5] to arg[4 + arg[4]], and 0 marks an
								// empty socket.
								for ( byte i = 0; i < arg[4]; i++ )
								{
									if( arg[i + 5] == 0 )
									{
										isHole = true;
										break;
									}
								}
								if( isHole )
								{
									// The stone list is built only after a free socket is found,
									// and the inlay screen opens only if at least one stone
									// exists.
									updateEquip_insertStone();
									if( stoneCount > 0 )
									{
										stateChange_keyEquip( 5 );
									}
									else
									{
										Dialog.getInstance().setDialog( 5, "无可用宝石!".toCharArray() );
									}
								}
								else
								{
									Dialog.getInstance().setDialog( 5, "无空闲凹槽!".toCharArray() );
								}
								break;
							case 6:
								// Equipping requires the item's ITEM_LIST column 1 to be no
								// greater than HeroControl.lv. Either way the screen returns to
								// the category list when point4 is 0 and to the grid otherwise.
								if( Item.ITEM_LIST[arg[0]][arg[1]][1] <=HeroControl.lv )
								{
									HeroControl.getInstance().takeOnEquip( arg );
									updateEquip();
									Dialog.getInstance().setDialog( 5, "装备成功！".toCharArray() );
								}
								else
								{
									Dialog.getInstance().setDialog( 5, "等级不足！".toCharArray() );
								}
								stateChange_keyEquip( point4 == 0 ? 0 : 1 );
								break;
							case 7:
								// The item is used only while hero.hp is below hero.getInfo(5);
								// updateEquip then recounts the bag, because using an item can
								// empty a slot.
								if( HeroControl.hero.hp <  HeroControl.hero.getInfo((byte) 5) )
								{
									HeroControl.getInstance().useMedicine( arg[0], arg[1] );
									updateEquip();
									Dialog.getInstance().setDialog( 5, "使用成功！".toCharArray() );
								}
								else
								{
									Dialog.getInstance().setDialog( 5, "生命值已满！".toCharArray() );
								}
								stateChange_keyEquip( point4 == 0 ? 0 : 1 );
								break;
							default:
								// freshDrawEquip makes drawEquip repaint the base panel once under
								// the new popup.
								freshDrawEquip = true;
								stateChange_keyEquip( MENU_EQUIP_OPTION[point4][point5] );
								break;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						stateChange_keyEquip( point4 == 0 ? 0 : 1 );
					}
				}
				break;
			// 强化
			case 3:
				if( Play.isDrawDialog )
				{
					// While the shortage dialog is shown, a press matching 12304 closes it and
					// opens the Sms money shop. State 13 is 3 + 10, so the top-up handler below
					// returns to strengthening.
					if( GameMain.isKeyPressed( 12304 ) )
					{
						Play.isDrawDialog = false;
						Sms.getInstance().setSmsShop( Sms.smsArrayMoney,2);
						Play.isSmsShop = true;
						stateChange_keyEquip( 13 );
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						// The check uses the cost of level arg[3] + 1. arg[3] is raised before the
						// deduction, so the amount charged is computed for that same level: from
						// level 1, the cost for level 2 is checked, the level becomes 2, and the
						// cost for 2 is charged.
						if( HeroControl.money >= Item.getItemStrengthenCost( arg[0], arg[1], arg[3] + 1 ) )
						{
							arg[3]++ ;
							HeroControl.getInstance().addMoney( -Item.getItemStrengthenCost( arg[0], arg[1],
							        arg[3] ) );
							Dialog.getInstance().setDialog( 5, "强化成功!".toCharArray() );
							stateChange_keyEquip( point4 == 0 ? 0 : 1 );
						}
						else
						{
							Dialog.getInstance().setDialog( 5, "金钱不足!".toCharArray() );
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						stateChange_keyEquip( 2 );
						freshDrawEquip = true;
					}
				}
				break;
			// 打孔
			case 4:
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( 12304 ) )
					{
						Play.isDrawDialog = false;
						Sms.getInstance().setSmsShop( Sms.smsArrayMoney,2);
						Play.isSmsShop = true;
						stateChange_keyEquip( 14 );
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						// Java arrays cannot grow, so the record is copied into an array one
						// longer. The new last element is 0, an empty socket: a 7-element record
						// with 2 holes becomes 8 elements with arg[4] = 3 and arg[7] = 0. The copy
						// replaces the original in heroEquip or itemBag, and arg then points to
						// it.
						if( HeroControl.money >= Item.getItemCreateHoleCost( arg[0], arg[1], arg[4] + 1 ) )
						{
							arg[4]++ ;
							short[] newItem = new short[arg.length + 1];
							System.arraycopy( arg, 0, newItem, 0, arg.length );
							switch( point4 )
							{
								case 0:
									HeroControl.heroEquip[point1 + 1] = newItem;
									arg = newItem;
									break;
								default:
									HeroControl.itemBag[point1 + 1][point2 * 3 + point3] = newItem;
									arg = newItem;
									break;
							}
							// arg[4] has already been raised, so the charge is the cost for the
							// new hole count, the same amount checked above.
							HeroControl.getInstance().addMoney( -Item.getItemCreateHoleCost( arg[0], arg[1],
							        arg[4] ) );
							Dialog.getInstance().setDialog( 5, "打孔成功!".toCharArray() );
							stateChange_keyEquip( point4 == 0 ? 0 : 1 );
						}
						else
						{
							Dialog.getInstance().setDialog( 5, "金钱不足!".toCharArray() );
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						stateChange_keyEquip( 2 );
						 freshDrawEquip = true;
					}
				}
				break;
			// 镶嵌
			case 5:
				if( GameMain.isKeyPressed( Data.KEY_UP ) )
				{
					// Up stops at row 0; the stone grid does not wrap.
					point6 = point6 - 1 < 0 ? 0 : point6 - 1;
				}
				 else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
				 {
				 // Stone grid with 4 columns, using the same down-move rule as the bag grid. For
				 // example, with stoneCount 6 at row 0, column 3, down lands on row 1, column 1,
				 // which is index 5.
				 if( ( point6 + 1 ) * 4 + point7 < stoneCount )
				 {
				 point6++;
				 }else if( ( point6 + 1 ) * 4 < stoneCount )
				 {
				 point6++;
				 point7 = stoneCount - point6 * 4 - 1;
				 }
				 }
				else if( GameMain.isKeyPressed( Data.KEY_LEFT ) )
				{
					// Left stops at column 0 and, unlike the bag grid, does not leave the screen.
					if( point7 > 0 )
					{
						point7-- ;
					}
				}
				else if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
				{
					// Right moves only while a later stone exists and never past column 3.
					if( point6 * 4 + point7 < stoneCount - 1 )
					{
						point7++ ;
						point7 = point7 > 3 ? 3 : point7;
					}
				}
				else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) && point6 * 4 + point7 < stoneCount )
				{
							// The stone's id (bag column 1) goes into the first empty socket from
							// index 5. One of that stone is then removed from bag 5, and the stone
							// list is dropped so the next inlay builds it again.
							for ( byte i = 5; i < arg.length; i++ )
							{
								if( arg[i] == 0 )
								{
									arg[i] = HeroControl.itemBag[5][stoneBagIndex[point6 * 4 + point7]][1];
									break;
								}

							}
							HeroControl.getInstance().deleteNormalItem( 5, HeroControl.itemBag[5][stoneBagIndex[point6 * 4 + point7]][1], 1 );
							Dialog.getInstance().setDialog( 5, "镶嵌成功!".toCharArray() );
							stoneCount = 0;
							stoneBagIndex = null;
							stateChange_keyEquip(point4 == 0 ? 0 : 1);
				}
				else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
				{
					stateChange_keyEquip( 2 );
					 freshDrawEquip = true;
				}
				break;
			case 8:
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						Play.isDrawDialog = false;
						stateChange_keyEquip( point4 == 0 ? 0 : 1 );
					}
				}
				else if( GameMain.isKeyPressed( Data.KEY_LEFT ) )
				{
					// Shortcut slots 0 to 3, clamped at both ends.
					point6 = point6 - 1 < 0 ? 0 : point6 - 1;
				}
				else if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
				{
					point6 = point6 + 1 > 3 ? 3 : point6 + 1;
				}
				else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
				{
					// Assigns the selected item's type and index to slot point6. The screen stays
					// open, so more slots can be set before right soft leaves.
					HeroControl.getInstance().setShortcut( point6, arg[0], arg[1] );
					Dialog.getInstance().setDialog( 5, "设置成功！".toCharArray() );
				}
				else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
				{
					 freshDrawEquip = true;
					stateChange_keyEquip( 2 );
				}
				break;
			case 9:
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						Play.isDrawDialog = false;
						updateEquip();
						stateChange_keyEquip( point4 == 0 ? 0 : 1 );
					}
				}
				else if( GameMain.isKeyPressed( Data.KEY_LEFT ) )
				{
					// Quantity wraps within 1 to arg[2]: with arg[2] = 3, left from 1 goes to 3.
					point6 = point6 - 1 < 1 ? arg[2] : point6 - 1;
				}
				else if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
				{
					point6 = point6 + 1 > arg[2] ? 1 : point6 + 1;
				}
				else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
				{
					// The payout is ITEM_LIST column 2 times the quantity times 5, the same figure
					// drawEquip shows in state 9: price 4 and quantity 3 pay 60.
					HeroControl.getInstance().addMoney(
							Item.ITEM_LIST[arg[0]][arg[1]][2] * point6 * 5 );
					HeroControl.getInstance().deleteNormalItem( arg[0], arg[1], point6 );
					Dialog.getInstance().setDialog( 5, "出售成功！".toCharArray() );
				}
				else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
				{
					freshDrawEquip = true;
					stateChange_keyEquip( 2 );
				}
				break;
			// 充值界面，结束后回到 13/14/15 减 10 的状态
			case 13:
			case 14:
			case 15:
				// When the top-up closes, the background is restored and the state returns to the
				// one 10 below, from 13 to 3, 14 to 4 or 15 to 5.
				if(  !Sms.getInstance().keySmsShop() )
				{
					Play.isSmsShop = false;
					Play.freshBg();
					stateChange_keyEquip(menuState1 - 10);
					freshDrawEquip = true;
				}
				break;
		}
	}
	/**
	 * Checks cursors when a state is entered. Every path ends with hero.getInfo(). An empty bag in
	 * state 1 recurses into state 0, and the early return keeps getInfo from running twice.
	 */
	private void stateChange_keyEquip(int state)
	{
		menuState1 = state;
		switch( state )
		{//检测上一次操作的坐标、长度等是否有效
			case 1:
				// A cursor left past the end of a shorter bag moves back to the first slot.
				if(point2*3+point3>=length)
				{
					point2 = 0;
					point3 = 0;
				}
				if(length <= 0)
				{
					stateChange_keyEquip(0);
					return;
				}
				break;
			case 2:
				point5 = 0;
				break;
			case 5:
			case 8:
				point6 = 0;
				point7 = 0;
				break;
			case 9:
				//数量默认为1
				point6 = 1;
				break;
		}
		HeroControl.hero.getInfo();
	}
	/**
	 * arg[0] is the current pet's row; the other filled petInfo rows follow in index order. With
	 * rows 0 and 2 filled and petId 2, arg is {2, 0} and length 2. With petId -1, length stays 0
	 * and arg is not rebuilt.
	 */
	private void updatePet()
	{
		length = 0;
		pointArg1 = 0;
		pointArg2 = 0;
		if(HeroControl.petId != -1)
		{
			for ( int i = 0; i < HeroControl.petInfo.length; i++ )
			{
				if(HeroControl.petInfo[i][0] != -1)
				{
					length++;
				}
			}
			arg = new short[length];
			arg[0] = HeroControl.petId;
			length = 1;
			for ( short i = 0; i < HeroControl.petInfo.length; i++ )
			{
				if(i != arg[0] && HeroControl.petInfo[i][0] != -1)
				{
					arg[length++] = i;
				}
			}
		}
	}
	/**
	 * Pet screen: state 0 is the list, 1 the evolution confirm, 2 the Sms top-up.
	 */
	private void keyPet()
	{
		switch( menuState1 )
		{
			case 0:
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						Play.isDrawDialog = false;
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_UP ) )
					{
						if( point1 == 0 )
						{
							menuStateChange( MENU_MAIN );
						}
						else
						{
							point1-- ;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
					{
						// Down stops at the last pet; up on row 0 returns to the main menu.
						if( point1 < length - 1 )
						{
							point1++ ;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						// On row 0, the current pet, fire starts the evolution unless petList
						// column 1 is -1. On any other row fire only moves the cursor back to row
						// 0.
						if( point1 == 0 )
						{
							if(World.petList[HeroControl.petInfo[arg[0]][0]][1] == -1)
							{
								Dialog.getInstance().setDialog( 5, "无法再次进化!".toCharArray() );
							}
							else
							{
								pointArg1 = 0;
								pointArg2 = 0;
								pointArg3 = 0;
								menuState1 = 1;
							}
						}
						else
						{
							point1 = 0;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						menuStateChange( MENU_MAIN );
					}
				}
				if( HeroControl.petId != -1 )
				{
					// pointArg1 counts ticks up to pet.frameFq. Each wrap advances pointArg2
					// through the sequence picked by petList column 22, so the animation runs
					// whatever key was pressed.
					pointArg1 = ++pointArg1 >= HeroControl.pet.frameFq ? 0 : pointArg1;
					if( pointArg1 == 0 )
					{
						pointArg2 = ++pointArg2 >= HeroControl.pet.A[World.petList[HeroControl.petInfo[arg[0]][0]][22]].length ? 0
						        : pointArg2;
					}
				}
				break;
			case 1:
				if( Play.isDrawDialog )
				{
					// A press matching 12304 on the shortage dialog opens the Sms money shop in
					// state 2.
					if( GameMain.isKeyPressed( 12304 ) )
					{
						Play.isDrawDialog = false;
						menuState1=0;
						Sms.getInstance().setSmsShop( Sms.smsArrayMoney,2);
						menuState1=2;
						Play.isSmsShop = true;
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						// The price is petList column 24 times 20, the same figure drawPet shows
						// in state 1. On success the row's form becomes petList column 1,
						// pet.state is kept across the change, and updatePet rebuilds arg.
						if( HeroControl.money >= World.petList[HeroControl.petInfo[arg[0]][0]][24] * 20 )
						{
							byte petState = HeroControl.pet.state;
							HeroControl.getInstance().addMoney( -World.petList[HeroControl.petInfo[arg[0]][0]][24] * 20 );
							HeroControl.petInfo[arg[0]][0] = World.petList[HeroControl.petInfo[arg[0]][0]][1];
							HeroControl.pet.state = petState;
							updatePet();
							Dialog.getInstance().setDialog( 5, "进化成功！".toCharArray() );
							menuState1 = 0;
						}
						else
						{
							Dialog.getInstance().setDialog( 5, "金钱不足！".toCharArray() );
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						menuState1 = 0;
					}
					if( HeroControl.petId != -1 )
					{
						pointArg1 = ++pointArg1 >= HeroControl.pet.frameFq ? 0 : pointArg1;
						if( pointArg1 == 0 )
						{
							// The confirm screen animates two sequences, the current form's
							// (column 22) and the next form's (column 23), on the same tick
							// counter.
							pointArg2 = ++pointArg2 >= HeroControl.pet.A[World.petList[HeroControl.petInfo[arg[0]][0]][22]].length ? 0
							        : pointArg2;
							pointArg3 = ++pointArg3 >= HeroControl.pet.A[World.petList[HeroControl.petInfo[arg[0]][0]][23]].length ? 0
							        : pointArg3;
						}
					}
				}
				break;
			case 2:
				if(  !Sms.getInstance().keySmsShop() )
				{
					Play.isSmsShop = false;
					Play.freshBg();
					menuState1 = 0;
				}
				break;
		}
	}
	/**
	 * State 0 draws the current pet's card, then each other pet 24 px lower, and shows attributes
	 * for arg[point1]. State 1 compares the current and next forms.
	 */
	private void drawPet(Graphics gra)
	{
		switch( menuState1 )
		{
			case 0:
				drawCom(gra, -101 );
				drawUI(gra,4, 210, 87, 220, 144);
				drawUI(gra,0, 210, 232, 220, 76);
				
				drawUI(gra,4, 215, 92, 64, 64);
				drawUI(gra,0, 282, 92, 142, 63);
				
				gra.setColor( Data.COLOR_COFFEE );
				Draw.drawFonts( gra, WORD_INFO[1][5], -1, 292, 102, 0 );
				Draw.drawFonts( gra, WORD_INFO[1][6], -1, 292, 121, 0 );
				if( menuState == MENU_PET && point1 == 0 )
				{	
					uiTile.drawFrame(gra, 12,396,128);
					gra.setColor(16705972);
				}
				else
				{
					uiTile.drawFrame(gra, 11,396,128);
					gra.setColor(Data.COLOR_COFFEE_LIGHT);
				}
				Draw.drawFonts(gra, WORD_INFO[1][9], -1,396,128 , 2);
				
				if( length > 0 )
				{
					gra.setColor( Item.getItemColor( 9, HeroControl.petInfo[arg[0]][0] ) );
					Draw.drawFonts( gra, World.petName[HeroControl.petInfo[arg[0]][0]], -1, 351, 102, 0 );// 名字
					Draw.drawNum( gra, HeroControl.petInfo[arg[0]][1], 318, 123, 1, 0 );
					gra.setColor( Data.COLOR_RED );
					Draw.drawFonts( gra, WORD_INFO[1][7], -1, 292, 142, 0 );
					for ( int i = 1; i < length; i++ )
					{
						gra.setColor( Item.getItemColor( 9, HeroControl.petInfo[arg[i]][0] ) );
						Draw.drawFonts( gra, World.petName[HeroControl.petInfo[arg[i]][0]], -1, 220, i * 24 + 138, 0 );// 名字
						gra.setColor( 16705972 );
						Draw.drawFonts( gra, WORD_INFO[1][6], -1, 292, i * 24 + 138, 0 );
						Draw.drawNum( gra, HeroControl.petInfo[arg[i]][1], 318, i * 24 + 140, 1, 0 );
						if( point1 == i )
						{	
							uiTile.drawFrame(gra, 12,396,i * 24 + 144);
							gra.setColor(16705972);
						}
						else
						{
							uiTile.drawFrame(gra, 11,396,i * 24 + 144);
							gra.setColor(Data.COLOR_COFFEE_LIGHT);
						}
						Draw.drawFonts(gra, WORD_INFO[1][8], -1,396,i * 24 + 144 , 2);
					}
					if( menuState == MENU_PET )
					{
						if(point1 == 0)
						{
							gra.setColor(Data.COLOR_WHITE);
							gra.drawRect(213,90,213,67);
							gra.setColor(15914139);
							gra.drawRect(214,91,211,65);
						}
						else
						{
							gra.setColor(Data.COLOR_WHITE);
							gra.drawRect(213,point1*24+132,213,22);
							gra.setColor(15914139);
							gra.drawRect(214,point1*24+133,211,20);
						}
						gra.setColor(Data.COLOR_COFFEE);
						for ( int i = 0; i < PET_STATE_INFO.length; i++ )
						{
							// Three per row: x = i % 3 * 69 + 220 and y = (i / 3) * 16 + 241, so
							// entry 4 lands at (289, 257).
							Draw.drawFonts( gra, WORD_INFO[2][PET_STATE_INFO[i]], -1, i % 3 * 69 + 220, (i / 3 << 4) + 241, 0 );
							Draw.drawNum( gra, S_Pet.getInfo( HeroControl.petInfo[arg[point1]][0], HeroControl.petInfo[arg[point1]][1],PET_STATE_INFO[i] ), i % 3
							        * 69 + 246, (i / 3 << 4) + 243, 1, 0 );
						}
					}
				}
				break;
			case 1:
				drawUI(gra, 16, 216, 56, 208, 248);
				drawYorN(gra, 216, 56, 208, 248);
				uiTile.drawModule(gra, 17, 303, 100, 0);
				for ( byte i = 0; i < 2; i++ )
				{
					uiTile.drawModule(gra, 43, i * 112 + 230, 143, 0);
					gra.setColor( Item.getItemColor(
							9,
							i == 0 ? HeroControl.petInfo[arg[0]][0]
							        : World.petList[HeroControl.petInfo[arg[0]][0]][1] ) );
					Draw.drawFonts( gra, i == 0 ? World.petName[HeroControl.petInfo[arg[0]][0]]
							: World.petName[World.petList[HeroControl.petInfo[arg[0]][0]][1]], -1, i * 112 + 264, 153, 2 );
				}
				drawUI(gra, 0, 232, 167, 176, 109);
				gra.setColor( Data.COLOR_COFFEE );
				Draw.drawFonts( gra, WORD_INFO[1][6], -1, 241, 177, 0 );
				Draw.drawNum( gra, HeroControl.petInfo[arg[0]][1], 267, 179, 1, 0 );
				Draw.drawFonts( gra, WORD_INFO[1][10], -1, 291, 177, 0 );
				Draw.drawNum( gra, World.petList[HeroControl.petInfo[arg[0]][0]][24] * 20, 341, 179,
				        1, 0 );
				for ( int i = 0; i < PET_STATE_INFO.length; i++ )
				{
					pointArg4 = S_Pet.getInfo( World.petList[HeroControl.petInfo[arg[0]][0]][1],
					        HeroControl.petInfo[arg[0]][1], PET_STATE_INFO[i] );
					pointArg5 = S_Pet.getInfo( HeroControl.petInfo[arg[0]][0], HeroControl.petInfo[arg[0]][1],
					        PET_STATE_INFO[i] );
					// Two per row, 83 px apart and 13 px between rows, so entry 5 lands at (324,
					// 223).
					Draw.drawFonts( gra, WORD_INFO[2][PET_STATE_INFO[i]], -1, ( i & 1 ) * 83 + 241,
					        ( i >> 1 ) * 13 + 197, 0 );
					// Module 37 marks a value that rises with evolution, 38 an equal one and 36 a
					// lower one.
					uiTile.drawModule( gra, pointArg4 > pointArg5 ? 37 : pointArg4 == pointArg5 ? 38 : 36, ( i & 1 )
					        * 83 + 267, ( i >> 1 ) * 13 + 197, 0 );
					Draw.drawNum( gra, pointArg4, ( i & 1 ) * 83 + 279, ( i >> 1 ) * 13 + 199, 1, 0 );
				}
				break;
		}
	}
	private void keyTask()
	{
		// While a dialog is open, keys go to Dialog.keyUpdate, and the background is refreshed
		// once it closes.
		if( !Play.isDrawDialog )
		{
			if( GameMain.isKeyPressed( Data.KEY_UP ) )
			{
				if( point1 <= 0 )
				{
					menuStateChange( MENU_MAIN );
				}
				else
				{
					point1-- ;
				}

			}
			else if( GameMain.isKeyPressed( Data.KEY_DOWN ) && length > 0 )
			{
				point1++ ;
				// Down runs only when tasks exist and stops at the last one; up on the first task,
				// or with none, returns to the main menu.
				point1 = point1 > length - 1 ? (byte)( length - 1 < 0 ? 0 : length - 1 ) : point1;
			}
			else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
			{
				menuStateChange( MENU_MAIN );
			}
		}
		else
		{
			Dialog.getInstance().keyUpdate();
			if( Play.isDrawDialog == false )
			{
				Play.freshBg();
			}
		}
	}

	/**
	 * Counts tasks from index 1 whose taskInfo is 1 to 98 or -1; index 0 is never listed.
	 */
	private void updateTask()
	{
		 length = 0;
		for ( byte i = 1; i < World.taskName.length; i++ )
		{
			if( ( World.taskInfo[i] > 0 && World.taskInfo[i] < 99 ) || World.taskInfo[i] == -1 )
			{
				length++;
			}
		}
		 // Tasks with taskInfo 1 to 98 come first, then those with -1, each group from the highest
		 // index down. For taskInfo {x, 5, -1, 99, 3}, arg is {4, 1, 2}. drawTask greys out the -1
		 // group.
		 arg = new short[length];
		int len = 0;
		// 降序输出
		for ( byte i = (byte)( World.taskName.length - 1 ); i > 0; i-- )
		{
			if( World.taskInfo[i] > 0 && World.taskInfo[i] < 99 )
			{
				arg[len++] = i;
			}
		}
		for ( byte i = (byte)( World.taskName.length - 1 ); i > 0; i-- )
		{
			if( World.taskInfo[i] == -1 )
			{
				arg[len++] = i;
			}
		}
	}

	private void updateMenuShop()
	{
		// The menu shop always lists shopList[0].
		length = World.shopList[0].length;
	}
	/**
	 * Six-column grid: point1 is the row and point2 the column; state 1 picks a quantity and state
	 * 2 is the Sms top-up.
	 */
	private void keyMenuShop()
	{

		switch( menuState1)
		{
			case 0:
				if( GameMain.isKeyPressed( Data.KEY_UP ) )
				{
					if( point1 == 0 )
					{
						menuStateChange( MENU_MAIN );
					}
					else
					{
						point1-- ;
					}
				}
				else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
				{
					// Down only moves when the next row has the same column.
					if( ( point1 + 1 ) * 6 + point2 < length )
					{
						point1++ ;
					}
				}
				else if( GameMain.isKeyPressed( Data.KEY_LEFT ) )
				{
					// Left from column 0 wraps to column 5 if the row's sixth slot is before the
					// last item, and otherwise stays at 0. With 10 items, row 0 wraps to 5 and row
					// 1 stays at 0.
					point2 = --point2 < 0 ? point1 * 6 + 5 < length - 1 ? 5 : 0 : point2;
				}
				else if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
				{
					if( point1 * 6 + point2 < length - 1 )
					{
						// Right needs a later item, and column 5 wraps to 0 on the same row.
						point2 = ++point2 > 5 ? 0 : point2;
					}
				}
				else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) && point1 * 6 + point2 < length )
				{
						// Opens the quantity dialog with quantity 1 and a total of ITEM_LIST
						// column 2 times 20.
						menuState1 = 1;
						point3 = 1;
						point4 = Item.ITEM_LIST[World.shopList[0][point1 * 6
						        + point2][0]][World.shopList[0][point1 * 6 + point2][1]][2] * 20;
				}
				else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
				{
					menuStateChange( MENU_MAIN );
				}
				break;
			case 1:
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( 12304 ) )
					{
						Play.isDrawDialog = false;
						// point5 records the purchase result: 1 (short of money) opens the top-up,
						// 2 (bought) returns to the grid.
						switch( point5 )
						{
							case 1:
								menuState1 = 0;
								Sms.getInstance().setSmsShop( Sms.smsArrayMoney,2);
								Play.isSmsShop = true;
								menuState1 = 2;
								break;
							case 2:
								menuState1 = 0;
								break;
						}
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_LEFT ) )
					{
						// Quantity wraps within 1 to 100, and the total is recomputed on each
						// change: price 3 and quantity 4 give 240.
						point3 = --point3 < 1 ? 100 : point3;
						point4 = point3
						        * Item.ITEM_LIST[World.shopList[0][point1 * 6
						                + point2][0]][World.shopList[0][point1 * 6 + point2][1]][2] * 20;
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
					{
						point3 = ++point3 > 100 ? 1 : point3;
						point4 = point3
						        * Item.ITEM_LIST[World.shopList[0][point1 * 6
						                + point2][0]][World.shopList[0][point1 * 6 + point2][1]][2] * 20;
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						if( HeroControl.money < point4 )
						{
							Dialog.getInstance().setDialog( 5, "金钱不足！".toCharArray() );
							point5 = 1;
						}
						else
						{
							Dialog.getInstance().setDialog( 5, "购买成功！".toCharArray() );
							HeroControl.getInstance().addMoney( -point4 );
							HeroControl.getInstance().addItem(
							        Item.getNewItemInfo( World.shopList[0][point1 * 6 + point2][0],
							                World.shopList[0][point1 * 6 + point2][1], point3 ) );
							point5 = 2;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						menuState1 = 0;
					}
				}
				break;
			case 2:
				if( !Sms.getInstance().keySmsShop() )
				{
					//充值结束、初始化
					Play.isSmsShop = false;
					Play.freshBg();
					menuState1 = 0;
				}
				break;
		}
	}

	private void updateMap()
	{//背景地图的位置
		// The view is the region origin minus 320 and 196, plus hero.px and hero.py scaled by 3 /
		// 64 (times 3, shift right 6): px 640 adds 30.
		pointArg1 = worldMapInfo0[World.worldIndex][0]- 320 + (HeroControl.hero.px * 3 >>6);
		pointArg2 = worldMapInfo0[World.worldIndex][1] - 196 + (HeroControl.hero.py * 3 >> 6);
	}

	private void keyMap()
	{
		// Held keys pan 6 px per tick, and only one direction is taken per tick.
		if(GameMain.isKeyHold(Data.KEY_UP))
		{
			pointArg2 -= 6;
		}
		else if(GameMain.isKeyHold(Data.KEY_DOWN))
		{
			pointArg2 += 6;
		}
		else if(GameMain.isKeyHold(Data.KEY_LEFT))
		{
			pointArg1-=6;
		}
		else if(GameMain.isKeyHold(Data.KEY_RIGHT))
		{
			pointArg1+=6;
		}
		else if(GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT))
		{
			menuStateChange(MENU_MAIN);
		}
	}
	/**
	 * A skill is listed when its column 1 is negative and bit -value is set in heroSkillLearnInfo
	 * (value -3 tests bit 8), or when column 1 is non-negative and no greater than HeroControl.lv.
	 * Two passes size arg exactly.
	 */
	private void updateSkill()
	{
		length = 0;
		short i;
		for (i = 0; i < World.heroSkillList.length; i++ )
		{
			if(World.heroSkillList[i][1] < 0)
			{
				if(( ( 1 << ( -World.heroSkillList[i][1] ) ) & HeroControl.heroSkillLearnInfo) != 0)
				{
					length++;
				}
			}
			else if(World.heroSkillList[i][1] <= HeroControl.lv )
			{
				length++;
			}
		}
		arg = new short[length];
		length = 0;
		for ( i = 0; i < World.heroSkillList.length; i++ )
		{
			if(World.heroSkillList[i][1] < 0)
			{
				if(( ( 1 << ( -World.heroSkillList[i][1] ) ) & HeroControl.heroSkillLearnInfo) != 0)
				{
					arg[length++] = i;
				}
			}
			else if(World.heroSkillList[i][1] <= HeroControl.lv )
			{
				arg[length++] = i;
			}
		}
		pointArg1 = 0;
		pointArg2 = 0;
	}

	/**
	 * Skill screen: 0 is the list, 1 shortcut setting, 2 the upgrade confirm, 3 the Sms top-up.
	 * menuStateChange sets point2 to 1 on entry, so fire goes to the upgrade path.
	 */
	private void keySkill()
	{
		switch( menuState1 )
		{
			case 0:
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						Play.isDrawDialog = false;
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_UP ) )
					{
						if( point1 == 0 )
						{
							menuStateChange( MENU_MAIN );
						}
						else
						{
							point1-- ;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
					{
						point1++ ;
						// Down stops at the last skill.
						point1 = point1 >= length ? length - 1 : point1;
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						if( World.heroSkillList[arg[point1]][1] <= HeroControl.lv )
						{
							switch( point2 )
							{
								case 1:
									// A skill at level 5 or above is refused; otherwise the
									// confirm opens on its first button.
									if( HeroControl.heroSkillLv[arg[point1]] >=5 )
									{
										Dialog.getInstance().setDialog( 5,
										        "该技能已满级".toCharArray() );
									}
									else
									{
										menuState1 = 2;
										point4 = 0;
									}
									break;
							}
						}
						else
						{
							Dialog.getInstance().setDialog( 5, "未习得该技能".toCharArray() );
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						menuStateChange( MENU_MAIN );
					}
				}
				break;
			case 1:
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE ))
					{
						Play.isDrawDialog = false;
						menuState1 = 0;
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_LEFT ) )
					{
						// Shortcut slot 0 to 3, clamped.
						point3 = --point3 < 0 ? 0 : point3;
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
					{
						point3 = ++point3 > 3 ? 3 : point3;
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						// Type 8 marks a skill, which drawItemPic and drawShortcuts draw with the
						// skill icon and no count.
						HeroControl.getInstance().setShortcut( point3, 8, arg[point1] );
						Dialog.getInstance().setDialog( 5, "设置成功！".toCharArray() );
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						menuState1 = 0;
					}
				}
				break;
			case 2:
				if( Play.isDrawDialog )
				{
					if( GameMain.isKeyPressed( 12304 ) )
					{
						Play.isDrawDialog = false;
						menuState1 = 0;
						// The money is taken when the upgrade is confirmed, but the level rises
						// only when the success dialog is closed with a press matching 12304.
						switch( point5 )
						{
							case 1:
								Sms.getInstance().setSmsShop( Sms.smsArrayMoney,2);
								menuState1 = 3;
									Play.isSmsShop = true;
								break;
							case 2:
								HeroControl.heroSkillLv[arg[point1]]++ ;
								// Skills whose column 0 is -1 also refresh the hero's data through
								// getInfo.
								if( World.heroSkillList[arg[point1]][0] == -1 )
								{
									HeroControl.hero.getInfo();
								}
							break;
						}
					}
				}
				else
				{
					if( GameMain.isKeyPressed( Data.KEY_UP ) )
					{
						point4 = 0;
					}
					else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
					{
						point4 = 1;
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						switch( point4 )
						{
							case 0:
								// The cost is the current level times column 7 of the skill (level
								// 2 with 150 costs 300), the same figure drawSkill shows in state
								// 2.
								if( HeroControl.money < HeroControl.heroSkillLv[arg[point1]]
								        * World.heroSkillList[arg[point1]][7] )
								{
									Dialog.getInstance().setDialog( 5, "金钱不足！".toCharArray() );
									point5 = 1;
								}
								else
								{
									HeroControl.getInstance().addMoney( -HeroControl.heroSkillLv[arg[point1]]
									        * World.heroSkillList[arg[point1]][7] );
									Dialog.getInstance().setDialog( 5, "技能升级成功".toCharArray() );
									point5 = 2;
								}

								break;
							case 1:
								menuState1 = 0;
								break;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						menuState1 = 0;
					}
				}
				break;
			case 3:// 进入充值界面
				if(  !Sms.getInstance().keySmsShop() )
				{
					Play.isSmsShop = false;
					Play.freshBg();
					menuState1 = 0;
				}
				break;
		}
	}

	/**
	 * Rebuilds the list data of the tab given and refreshes the background; tabs 1 (state) and the
	 * pet index have no data to build.
	 */
	public void menuUpdate(int menuIndex)
	{
		switch( menuIndex )
		{
			case MENU_EQUIP:
				updateEquip();
				break;
			case MENU_SKILL:
				updateSkill();
				break;
			case MENU_TASK:
				updateTask();
				break;
			case MENU_SHOP:
				updateMenuShop();
				break;
		}
		Play.freshBg();
	}

	/******************* 主菜单********************/
	private void keyMainMenu()
	{
		if( Play.isDrawDialog )
		{
			if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
			{
				Play.isDrawDialog = false;
			}
		}
		else
		{
			if( GameMain.isKeyPressed( Data.KEY_LEFT ) )
			{
				// Left and right wrap through tabs 0 to 4 and rebuild the new tab's data, so the
				// preview drawn by render is current.
				point0 = --point0 < 0 ? 4 : point0;
				menuUpdate(point0+1);
			}
			else if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
			{
				point0 = ++point0 > 4 ? 0 : point0;
				menuUpdate(point0+1);
			}
			else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
			{
				Play.getInstance().stateChange( Play.STATE_SCENE );
				
			}
			else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE+Data.KEY_DOWN ) )
			{
				// The hero-state tab is only a preview and has no screen to enter.
				if( point0 + 1 != MENU_STATE )
				{
					menuStateChange( point0 + 1 );
				}
			}
		}
	}

	public void keySound()
	{
		// Volume moves one step within Sound.SOUND_OFF to Sound.SOUND_MAX and is applied at once
		// to the current sound.
		if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
		{
			if( Sound.soundLevel < Sound.SOUND_MAX )
			{
				Sound.soundLevel++ ;
				Sound.setSound(Sound.nCurrentSoundIndex );
			}
		}
		else if( GameMain.isKeyPressed( Data.KEY_LEFT ) )
		{
			if( Sound.soundLevel > Sound.SOUND_OFF )
			{
				Sound.soundLevel-- ;
				Sound.setSound(Sound.nCurrentSoundIndex );
			}
		}
	}

	/**
	 * Resets states and cursors point0 to point5; point6, point7 and arg are left as they are.
	 */
	public void menu_role_init()
	{
		menuState = MENU_MAIN;
		menuState1 = 0;
		point0 = 0;
		point1 = 0;
		point2 = 0;
		point3 = 0;
		point4 = 0;
		point5 = 0;
	}
	/**
	 * Resets the sub-state and cursors point1 to point5. The skill check reads length from the
	 * last update, which keyMainMenu refreshes on every tab change: an empty skill list bounces
	 * back to the main menu; otherwise point2 is set to 1 for the upgrade path.
	 */
	public void menuStateChange(int menuState)
    {
		this.menuState = (byte)menuState;
		menuState1 = 0;
		point1 = 0;
		point2 = 0;
		point3 = 0;
		point4 = 0;
		point5 = 0;
		switch( menuState )
		{
			case MENU_MAIN:
				Play.freshBg();
			break;
			case MENU_SKILL:
				if(length == 0)
				{
					menuStateChange(MENU_MAIN);
					return;
				}
				else
				{
					point2 = 1;
				}
		    
			break;
		}
		 isDraw = true;
    }
	/**************** 渲染*************/
	public void render( Graphics gra )
	{
		if( isDraw )
		{
			switch( menuState )
			{
				case MENU_MAIN:
					// In the main state the panel previews tab point0; inside a tab, that tab's
					// screen is drawn.
					switch( point0 + 1 )
					{
						case MENU_STATE:
							drawHeroState( gra );
							break;
						case MENU_EQUIP:
							drawEquip( gra );
							break;
						case MENU_SKILL:
							drawSkill( gra );
							break;
						case MENU_TASK:
							drawTask( gra );
							break;
						case MENU_SHOP:
							drawMenuShop( gra );
							break;
					}
					break;
					case MENU_STATE:
						drawHeroState( gra );
					break;
					case MENU_EQUIP:
						drawEquip( gra );
					break;
					case MENU_SKILL:
						drawSkill( gra );
					break;
					case MENU_TASK:
						drawTask( gra );
					break;
					case MENU_SHOP:
						drawMenuShop( gra );
					break;
			}

		}
		// The soft-key frames are drawn every frame even when isDraw is false.
		World.uc.drawFrame( gra, 29, 0, 0 );
		World.uc.drawFrame( gra, 30, 640, 0 );
	}

	/**
	 * index 0 uses border style 14 and any other value style 16. Five lines sit 25 px apart from y
	 * 128. The scrollbar maximum is HELP1.length - 4, so maxIndex - 1 equals the last offset: with
	 * 20 lines, offset 15 puts the thumb (130 - 28) * 15 / 15 = 102 px down.
	 */
	public void drawHelp(Graphics gra, int point,int index)
	{
		killY();
		drawUI(gra,index == 0 ? 14 : 16, 232, 76, 176, 208);
		drawYorN(gra, 232, 76, 176, 208);
		uiTile.drawFrame(gra,7, 320, 105);
		drawUI(gra, 15, 260, 120, 130, 135);
		drawScrollbar(gra, 130, point, HELP1.length - 4, 240, 125, 28);
		Draw.drawFonts(gra, WORD_INFO[7][7],1, 307, 100, 0);
		gra.setColor( Data.COLOR_WHITE );
		for ( byte k = 0; k < 5; k++ )
		{
			if( k + point < HELP1.length )
			{
				gra.drawString( HELP1[k + point], 320, k * 25 + 128, 17 );
			}
		}
	}
	/**
	 * Same layout as drawHelp for Menu.About, with Menu's label.
	 */
	public void drawAbout(Graphics gra, int point)
	{
		killY();
		drawUI(gra,16, 232, 76, 176, 208);
		drawYorN(gra, 232, 76, 176, 208);
		uiTile.drawFrame(gra, 7,320, 105);
		drawUI(gra, 15, 260, 120, 130, 135);
		drawScrollbar(gra, 130, point, Menu.About.length - 4, 240, 125, 28);
		Draw.drawFonts(gra, Menu.WORD_INFO[4], 0, 320, 105, 2);
		gra.setColor( Data.COLOR_WHITE );
		for ( byte k = 0; k < 5; k++ )
		{
			if( k + point < Menu.About.length )
			{
				gra.drawString( Menu.About[k + point], 320, k * 25 + 128, 17 );
			}
		}
	}
		/**
		 * Draws a 6 by 4 grid of slot frames and places item i at column i % 6 and row i / 6 on a
		 * 24 px pitch. The cursor box and item details appear only while the shop tab is the
		 * active state, not in the main-menu preview.
		 */
		public void drawMenuShop(Graphics gra)
		{
			switch( menuState1 )
			{
				case 0:
					drawMainBlack(gra, 5);
					drawCom(gra,4);
					byte i;
					for ( i = 0; i < 6; i++ )
					{
						for ( byte j = 0; j < 4; j++ )
						{
							uiTile.drawFrame(gra,4, i * 24 + 260, j * 24 + 142);
						}
					}
					for ( i = 0; i < length; i++ )
					{
						drawItemPic( gra, World.shopList[0][i][0], World.shopList[0][i][1],
						        i % 6 * 24 + 261, i / 6 * 24 + 132 );
					}
					if( menuState == MENU_SHOP )
					{
						gra.setColor( 16711798 );
						gra.drawRect( point2 * 24 + 249, point1 * 24 + 121, 22, 22 );
						gra.setColor( 9243499 );
						gra.drawRect( point2 * 24 + 250, point1 * 24 + 122, 20, 20 );
						// Details show the item's column 1 value, a price of column 2 times 20,
						// and attribute pairs two per row.
						pointArg1 = World.shopList[0][point1 * 6 + point2][0];
						pointArg2 = World.shopList[0][point1 * 6 + point2][1];
						
						drawItemName( gra, pointArg1, pointArg2, 247, 238, 0 );
						Draw.drawNum( gra, Item.ITEM_LIST[pointArg1][pointArg2][1], 310, 240, 1,24 );
						gra.setColor( Data.COLOR_COFFEE );
						Draw.drawFonts( gra, WORD_INFO[1][0], 1, 320, 238, 0 );
						Draw.drawFonts( gra, WORD_INFO[3][8], 1, 343, 238, 0 );
						Draw.drawNum( gra, Item.ITEM_LIST[pointArg1][pointArg2][2] * 20, 370, 240, 1,20 );
						
					//画属性
						for ( i = 0; i < Item.ITEM_LIST[pointArg1][pointArg2][5]; i++ )
						{
							gra.setColor( Data.COLOR_COFFEE );
							Draw.drawFonts( gra,WORD_INFO[2][Item.ITEM_LIST[pointArg1][pointArg2][(i<<1) + 6]] , 1, (i & 1) * 97 + 247, ( i >> 1 ) * 15 + 254, 0 );
						Draw.drawNum( gra, Item.ITEM_LIST[pointArg1][pointArg2][(i<<1) + 7], ( i & 1 ) * 97 + 275, ( i>>1 ) * 15 + 256, 1, 0 );
						}
					}
					drawMoney(gra);
					break;
				case 1:
					drawUI(gra, 15, 256, 126, 128, 111);
					drawYorN(gra, 256, 126, 128, 111);
					gra.setColor( Data.COLOR_COFFEE );
					Draw.drawFonts( gra, WORD_INFO[3][7], 1, 320, 156, 3 );
					drawItemName( gra, World.shopList[0][point1 * 6 + point2][0],
					        World.shopList[0][point1 * 6 + point2][1], 320, 170, 3 );
					gra.setColor( Data.COLOR_COFFEE );
					Draw.drawFonts( gra, WORD_INFO[3][3], 1, 282, 176, 0 );
					Draw.drawFonts( gra, WORD_INFO[3][4], 1, 282, 192, 0 );
					uiTile.drawModule(gra, 8, 316, 176, 0);
					uiTile.drawModule(gra, 8, 361, 176, 1);
					Draw.drawNum( gra, point3, 344, 182, 1, 3 );
					Draw.drawNum( gra, point4, 354, 197, 1, 3 );
					break;
			}
		}
	/**
	 * Builds the task list and resets the cursors, then tells Play to show the selected task's
	 * text through drawPlayTask.
	 */
	public void setTask()
	{
		updateTask();
		menu_role_init();
		 Play.isOpenTask = true;
	}
	public void drawPlayTask(Graphics gra)
	{
		// Draws only while a task is open and the cursor is within the list, wrapping the message
		// at 49 characters per 12 px row.
		if( Play.isOpenTask && point1 < length )
		{
			drawUI(gra, 15, 0, 295, Screen.SCREEN_WIDTH, 65);
			gra.setColor(Data.COLOR_RED);
			for ( int i = 0; i < World.taskMsg[arg[point1]].length; i++ )
			{
				Draw.drawFont( gra, World.taskMsg[arg[point1]][i], -1, i % 49 * 12 + 10, i / 49 * 12 + 305 );
			}
		}
	}
	public void drawTask(Graphics gra)
	{
		killY();
		drawMainBlack(gra, 4);
		drawCom(gra,3);
		start = point1 - 1;
		// Three rows with start = point1 - 1, clamped to 0 and length - 3, so the selection sits
		// in the middle row: length 6 and point1 5 give start 4, clamped to 3. Rows past the list
		// show the WORD_INFO[3][12] placeholder.
		start = start <= 0 ? 0 : start > length - 3 && length - 3 >= 0 ? length - 3 : start;
		drawChooseBox( gra, 1, menuState == MENU_TASK, point1 , start, length, 140, 3, 255, 115 );
		for ( byte i = 0; i < 3; i++ )
		{
			if( length > 0 )
			{
				if( start + i < length )
				{
					if( World.taskInfo[arg[start + i]] == -1 )
					{
						gra.setColor( 0x5d5d5d );
					}
					else
					{
						gra.setColor( 16765491 );
					}
					Draw.drawFonts( gra,World.taskName[arg[start+i]], -1, 326, i * 26 + 131, 2 );
				}
				else
				{
					gra.setColor( Data.COLOR_WHITE );
					Draw.drawFonts( gra,WORD_INFO[3][12], -1, 326, i * 26 + 131, 2 );
				}
			}
			else
			{
				gra.setColor( Data.COLOR_WHITE );
				Draw.drawFonts( gra,WORD_INFO[3][12], -1, 326, i * 26 + 131, 2 );
			}
		}
		if( menuState == MENU_TASK )
		{
			if( point1 < length )
			{
				gra.setColor( Data.COLOR_GREEN );
				// The selected task's text wraps at 13 characters, 12 px apart.
				for ( int i = 0; i < World.taskMsg[arg[point1]].length; i++ )
				{
					Draw.drawFont( gra, World.taskMsg[arg[point1]][i], -1, i % 13 * 12 + 240, i / 13 * 12 + 217 );
				}
			}
						
		}
		
	}
	
	
	public void drawSkill(Graphics gra)
	{
		switch( menuState1 )
		{
			case 0:
				drawMainBlack(gra, 3);
				drawCom(gra,2);
				start = point1 - 1;
				// Two rows 40 px apart. start is clamped to length - 1 rather than length - 2, so
				// the last skill can sit alone in the top row.
				start = start <= 0 ? 0 : start > length - 1 && length - 1 >= 0 ? length - 1 : start;
				drawChooseBox( gra, 4, menuState == MENU_SKILL, point1, start, length, 145, 2, 251, 115 );
				for ( byte i = 0; i < 2 && start + i < length; i++ )
				{
					uiTile.drawFrame(gra,4,275,i*40+140);
					drawItemPic( gra, 8, arg[start + i], 276, i * 40 + 130 );
					if(menuState == MENU_SKILL && point1 == start+i )
					{
						if(point2 == 1)
						{
							uiTile.drawFrame(gra,1,368,i*40+140);
						gra.setColor(Data.COLOR_WHITE);
						Draw.drawFonts( gra, WORD_INFO[3][1], -1, 368, i * 40 + 132, 2 );
						}
						else
					{
						uiTile.drawFrame(gra,2,368,i*40+140);
						Draw.drawFonts( gra, WORD_INFO[3][1], 0, 368, i * 40 + 132, 2 );
					}
					}
					else
					{
						uiTile.drawFrame(gra,2,368,i*40+140);
					gra.setColor(Data.COLOR_COFFEE_LIGHT);
					Draw.drawFonts( gra, WORD_INFO[3][1], 0, 368, i * 40 + 132, 2 );
					}
					uiTile.drawModule(gra, 22, 256, i * 40 + 145, 0);
					// One module per skill level, 26 px apart.
					for ( byte j = 0; j < HeroControl.heroSkillLv[arg[start + i]]; j++ )
					{
						uiTile.drawModule(gra, 17, j * 26 + 261, i * 40 + 147, 0);
					}

				}
				if( menuState == MENU_SKILL )
				{
					gra.setColor(Data.COLOR_GREEN);
					Draw.drawFonts(gra, World.heroSkillName[arg[point1]], -1, 243, 217, 0);
					if(World.heroSkillList[arg[point1]][1] > 0)
					{
					Draw.drawNum(gra, HeroControl.heroSkillLv[arg[point1]], 385, 219, 1,0);
					Draw.drawFonts(gra, WORD_INFO[3][9],-1,350,217,0);
					}
					for ( int i = 0; i < World.heroSkillInfo[arg[point1]].length; i++ )
					{
						Draw.drawFont( gra, World.heroSkillInfo[arg[point1]][i], -1, i % 12 * 12 + 245, i / 12 * 13 + 230 );
					}
				}
				
				break;
			case 1:
				drawShortcuts( gra, 110, point3 );
			break;
			case 2:
				drawUI(gra, 15, 256, 125, 128, 116);
				drawYorN(gra,256, 125, 128, 116);
				gra.setColor(16705972);
				Draw.drawFonts( gra, WORD_INFO[3][10], -1, 273, 142, 0 );//升级价格
				byte skillLv = HeroControl.heroSkillLv[arg[point1]];
				Draw.drawNum( gra, World.heroSkillList[arg[point1]][7] * skillLv, 333, 143, 1, 0 );//金钱
				for ( byte i = 0; i < 2; i++ )
				{
					if( i == point4 )
					{
						uiTile.drawFrame(gra,2,320,i*24+176);
						gra.setColor(16079153);
					}
					else
					{
						uiTile.drawFrame(gra,1,320,i*24+176);
						gra.setColor(Data.COLOR_COFFEE_LIGHT);
					}
					// The buttons use WORD_INFO[3][1] and WORD_INFO[3][11].
					Draw.drawFonts( gra, WORD_INFO[3][i * 10 + 1], -1, 320, i * 24 + 167, 2 );
				}
				
				break;
		}
	}
	/**
	 * Set by key handlers that change what the popup covers. In popup states drawEquip repaints
	 * the base panel only when this is set and clears it, so the popup is drawn over the last
	 * painted frame.
	 */
	private boolean freshDrawEquip = false;
	public void drawEquip(Graphics gra)
	{
		// 列表与属性只在浏览状态或需要刷新时重画
		boolean isDrawBase = true;
		// States 0 and 1 repaint the base every time.
		if( menuState1 != 0 && menuState1 != 1 )
		{
			isDrawBase = freshDrawEquip;
			freshDrawEquip = false;
		}
		if( isDrawBase )
		{
				drawMainBlack(gra, 2);
				drawCom(gra, 1);
				byte i;
				for ( i = 0; i < 5; i++ )
				{
					uiTile.drawFrame(gra, 2, 255, i * 20 + 135);
					uiTile.drawFrame(gra, 4, 285, i * 20 + 137);
					if( menuState == MENU_EQUIP && point1 == i )
					{
						uiTile.drawFrame(gra, 1, 255, i * 20 + 135);
						uiTile.drawFrame(gra, 3, 285, i * 20 + 137);
					}
					if( i == 4 )
					{
						drawItemPic( gra, 5, 0, 286, i * 20 + 127 );
					}
					else
					{
						drawItemPic( gra, HeroControl.heroEquip[i + 1][0], HeroControl.heroEquip[i + 1][1], 286, i * 20 + 127 );
					}
					if( point1 == i && menuState == MENU_EQUIP )
					{
						gra.setColor( Data.COLOR_WHITE );
						Draw.drawFonts( gra, WORD_INFO[4][i], -1, 245, i * 20 + 121, 0 );
					}
					else
					{
						Draw.drawFonts( gra, WORD_INFO[4][i], 0, 245, i * 20 + 121, 0 );
					}
				}
				// The bag has (length + 4) / 3 rows, so length 5 gives 3, and four rows are
				// visible. start is clamped to rows - 4 when that is not negative.
				start = point2 - 1;
				start = start <= 0 ? 0
				        : start > ( length + 2 + 2 ) / 3 - 4 && ( length + 2 + 2 ) / 3 - 4 >= 0 ? ( length + 2 + 2 ) / 3 - 4 : start;
				drawChooseBox( gra, 5, menuState == MENU_EQUIP, point2, start, ( length + 2 + 2 ) / 3, 105, 4, 300, 115 );
				for ( i = 0; i < 4; i++ )
				{
					for ( byte j = 0; j < 3; j++ )
					{
						uiTile.drawFrame(gra,4, j * 22 + 317, i * 24 + 143);
						if( menuState1 == 1 && point2 == start + i && point3 == j )
						{
							uiTile.drawFrame(gra,3, j * 22 + 317, i * 24 + 143);
						}
						if( ( start + i ) * 3 + j < length )
						{
							drawItemPic( gra, HeroControl.itemBag[point1 + 1][( start + i ) * 3 + j][0],
							        HeroControl.itemBag[point1 + 1][( start + i ) * 3 + j][1],
							        HeroControl.itemBag[point1 + 1][( start + i ) * 3 + j][2], j * 22 + 318, i * 24 + 133 );
						}
					}
				}
				if( menuState == MENU_EQUIP )
				{
					// Details come from the equipped item in state 0, the bag slot under the
					// cursor in state 1, and arg in the popup states. Category 4 has no equipped
					// item, so its details are blank.
					short[] itemInfo =null;
					switch( menuState1 )
					{
						// 选择武器防具列表
						case 0:
							if( point1 != 4 )
							{
								itemInfo = HeroControl.heroEquip[point1 + 1];
							}

							break;
						case 1:
							itemInfo = HeroControl.itemBag[point1 + 1][point2 * 3 + point3];
							break;
						default:
							itemInfo = arg;
							break;
					}
					if( menuState1 == 0 && point1==4)
					{
						pointArg1 = 0;
						pointArg4 = 0;
					}
					else
					{
						pointArg1 = itemInfo[0];
						pointArg2 = itemInfo[1];
						pointArg3 = itemInfo[3];
						pointArg4 = itemInfo[4];
					}
					// Item type 0 marks an empty slot, and nothing is described for it.
					if( pointArg1 != 0 )
					{
						if(menuState1 == 1)
						{
						gra.setColor( 16711798 );
						gra.drawRect( 306 + 22 * (point3 % 3), (point2-start) * 24 + 122, 22, 22 );
						gra.setColor( 9243499 );
						gra.drawRect( 307 + 22 * (point3 % 3), (point2-start) * 24 + 123, 20, 20 );
						}
						drawItemName( gra, pointArg1, pointArg2, 258, 235, 0 );
						if(pointArg1 != 5 )
						{
						gra.setColor( Data.COLOR_COFFEE );
						Draw.drawFonts( gra,WORD_INFO[1][12], 1, 320, 235, 0 );
						Draw.drawNum( gra, Item.ITEM_LIST[pointArg1][pointArg2][1], 375, 237, 1, 0 );
						}
						// Bag 5 items whose ITEM_LIST column 4 is 2 show a text from ITEM_TASK;
						// everything else lists attributes adjusted by the strengthen level in
						// pointArg3.
						gra.setColor( Data.COLOR_COFFEE );
						// 任务数据
						if( Item.ITEM_LIST[pointArg1][pointArg2][4] == 2 && pointArg1 == 5 )
						{
							drawItemTask( gra, pointArg1, Item.ITEM_LIST[pointArg1][pointArg2][6], 258, 250, 0 );
						}
						// 武器防具属性
						else
						{
							for ( int i1 = 0; i1 < Item.ITEM_LIST[pointArg1][pointArg2][5]; i1++ )
							{
								// Column 5 holds the attribute count, and attribute i is the pair
								// at columns 6 + 2i (id) and 7 + 2i (value), drawn two per row 70
								// px apart.
								pointArg5 = Item.ITEM_LIST[pointArg1][pointArg2][(i1<<1) + 6];
								Draw.drawFonts( gra, WORD_INFO[2][pointArg5], 1, (i1 & 1) * 70 + 258, ( i1 >> 1 ) * 16 + 252, 0 );
								Draw.drawNum( gra, Item.getItemIncrease( pointArg5, Item.ITEM_LIST[pointArg1][pointArg2][(i1<<1)
								        + 7], pointArg3 ), ( i1 & 1 ) * 70 + 290, ( i1 >> 1 ) * 16 + 254, 1, 0 );
							}
						}
					}
				}
		}
		switch( menuState1 )
		{
			case 2:

				// The popup is 24n + 24 px tall and centred on y 168 for n options: two options
				// give y 144 and height 72.
				drawUI(gra, 15, 256, 168 - MENU_EQUIP_OPTION[point4].length * 12, 128, MENU_EQUIP_OPTION[point4].length * 24 + 24);
				drawYorN(gra,256, 168 - MENU_EQUIP_OPTION[point4].length * 12, 128, MENU_EQUIP_OPTION[point4].length * 24 + 24);
				for ( byte i = 0; i < MENU_EQUIP_OPTION[point4].length; i++ )
				{
					if( i == point5 )
					{
						drawUI(gra, 11, 280, 168 - MENU_EQUIP_OPTION[point4].length * 12 + 12 + i * 24, 80, 20);
					}
					else
					{
						drawUI(gra, 15, 280, 168 - MENU_EQUIP_OPTION[point4].length * 12 + 12 + i * 24, 80, 20);
					}
					Draw.drawFonts( gra, WORD_INFO[5][MENU_EQUIP_OPTION[point4][i] - 3], 1, 320, 178 - MENU_EQUIP_OPTION[point4].length * 12 + 12 + i * 24, 2 );
				}
				break;
			case 3:// 强化

				drawUI(gra, 15, 216, 56, 208, 248);
				drawYorN(gra,216, 56, 208, 248);
				uiTile.drawFrame(gra, 17, 257, 113);
				drawItemPic( gra, arg[0], arg[1], 257, 113 );
				drawItemName( gra, arg[0], arg[1], 280, 100, 0 );
				gra.setColor( 16705972 );
				// Shows the current and next strengthen level and the cost of the next one, then
				// each attribute before and after it.
				Draw.drawFonts( gra, WORD_INFO[6][0], -1, 250, 136, 0 );
				Draw.drawNum( gra, arg[3], 310, 138, 1, 0 );
				uiTile.drawModule(gra, 37, 320, 136, 0);
				Draw.drawNum( gra, arg[3] + 1, 334, 138, 1, 0 );
				Draw.drawFonts( gra, WORD_INFO[6][1], -1, 250, 150, 0 );
				Draw.drawNum( gra, Item.getItemStrengthenCost( arg[0], arg[1],
				        arg[3] + 1 ), 310, 152, 1, 0 );
				drawUI(gra, 0, 245, 166, 150, 108);
				gra.setColor( Data.COLOR_COFFEE );
				for ( byte i = 0; i < Item.ITEM_LIST[arg[0]][arg[1]][5]; i++ )
				{
					Draw.drawFonts(
							gra,
							WORD_INFO[2][Item.ITEM_LIST[arg[0]][arg[1]][(i<<1)
							        + 6]], -1, 251, i * 14 + 172, 0 );
					Draw.drawNum(
							gra,
							Item.getItemIncrease( Item.ITEM_LIST[arg[0]][arg[1]][(i<<1)
							        + 6], Item.ITEM_LIST[arg[0]][arg[1]][(i<<1)
							        + 7], arg[3] ), 298, i * 14 + 174, 1, 17 );
					uiTile.drawModule(gra, 37, 320,i * 14 + 172, 0);
					Draw.drawNum(
							gra,
							Item.getItemIncrease( Item.ITEM_LIST[arg[0]][arg[1]][(i<<1)
							        + 6], Item.ITEM_LIST[arg[0]][arg[1]][(i<<1)
							        + 7], arg[3] + 1 ), 356, i * 14 + 174, 1, 17 );
				}
				break;
			case 4:// 打孔
				drawUI(gra, 15, 216, 56, 208, 248);
				drawYorN(gra,216, 56, 208, 248);
				uiTile.drawFrame(gra, 17, 257, 113);
				drawItemPic( gra, arg[0], arg[1], 257, 113 );
				drawItemName( gra, arg[0], arg[1], 280, 100, 0 );
				// Draws the existing sockets, then the current and next hole count and the cost of
				// the next hole.
				drawItemHole( gra, arg, 280, 114 );
				gra.setColor( 16705972 );
				Draw.drawFonts( gra, WORD_INFO[6][2],-1, 250, 136, 0 );
				Draw.drawNum( gra, arg[4], 310, 138, 1, 0 );
				uiTile.drawModule(gra, 37, 320, 136, 0);
				Draw.drawNum( gra, arg[4] + 1, 334, 138, 1, 0 );
				Draw.drawFonts( gra, WORD_INFO[6][3], -1, 250, 150, 0 );
				Draw.drawNum( gra, Item.getItemCreateHoleCost( arg[0], arg[1],
				        arg[4] + 1 ), 310, 152, 1, 0 );
				break;
			case 5:// 镶嵌 凹槽+石头
				drawUI(gra, 15, 232, 76, 176, 208);
				drawYorN(gra,232, 76, 176, 208);
				uiTile.drawFrame(gra, 17, 257, 113);
				drawItemPic( gra, arg[0], arg[1], 257, 113 );
				drawItemName( gra, arg[0], arg[1], 280, 100, 0 );
				drawItemHole( gra, arg, 280, 114 );
				byte i;
				//宝石列表
				start = (point6 - 1);
				// Stone rows are (stoneCount + 3) / 4, and start keeps at most 2 rows visible.
				// For example, 9 stones give 3 rows with start at most 1.
				start = start <= 0 ? 0 : start > (stoneCount + 3) / 4 - 2 && (stoneCount + 3) / 4 - 2 >= 0 ? (stoneCount + 3) / 4 - 2 : start;
				// Four columns 32 px apart over two visible rows; the box's maximum is the row
				// count (stoneCount + 3) >> 2.
				drawChooseBox( gra, 3, true, point6, start , (stoneCount + 3) >> 2, 136, 2, 252, 140 );
				for ( i = 0; i < 2; i++ )
				{
					for ( byte j = 0; j < 4; j++ )
					{
						uiTile.drawFrame(gra,17, ( j << 5 ) + 272, (i << 5) + 160);
						if( ( start + i ) * 4 + j < stoneCount )
						{
							drawItemPic( gra, 5, HeroControl.itemBag[5][stoneBagIndex[( start + i ) * 4 + j]][1],HeroControl.itemBag[5][stoneBagIndex[( start + i ) * 4 + j]][2], ( j << 5 ) + 272, (i << 5) + 160 );
						}
						if( point6 == start + i && point7 == j )
						{
							// Style 100 draws a selection box centred on the slot.
							drawUI(gra, 100, ( j << 5 ) + 272, (i << 5) + 160, 30, 30 );
						}
					}
				}
				drawUI(gra, 0, 252, 213, 136, 42);
				// The lower box describes the stone under the cursor, with its attribute pairs two
				// per row.
				pointArg5 = HeroControl.itemBag[5][stoneBagIndex[point6 * 4 + point7 ]][1];
				drawItemName( gra, 5,pointArg5, 257, 219, 0 );
				gra.setColor( Data.COLOR_COFFEE );
				for ( i = 0; i < Item.ITEM_LIST[5][pointArg5][5]; i++ )
				{
					pointArg4 = Item.ITEM_LIST[5][pointArg5][(i<<1) + 6];
					Draw.drawFonts( gra, WORD_INFO[2][pointArg4],-1,( ( i & 1 ) << 6 ) + 257,( i >> 1 ) * 13 + 236, 0 );
					Draw.drawNum( gra, Item.ITEM_LIST[5][pointArg5][(i<<1) + 7], ( ( i & 1 ) << 6 ) + 283, ( i >> 1 ) * 13 + 236, 1, 0 );
				}
				break;
			case 8:
				drawShortcuts( gra, 113, point6 );
				break;
			case 9:
				// Hidden while the sale dialog is up. The arrows appear only when the stack holds
				// more than one, and the total is quantity times column 2 times 5, matching the
				// payout.
				if( !Play.isDrawDialog )
				{
					drawUI(gra, 15, 256, 126, 128, 111);
					drawYorN(gra,256, 126, 128, 111);
					gra.setColor( Data.COLOR_COFFEE );
					Draw.drawFonts( gra, WORD_INFO[3][2],-1, 320, 156, 3 );
					drawItemName( gra, arg[0], arg[1], 320, 170, 3 );
					gra.setColor( Data.COLOR_COFFEE );
					Draw.drawFonts( gra, WORD_INFO[3][3],-1, 282, 176, 0 );
					Draw.drawFonts( gra, WORD_INFO[3][4], -1,282, 192, 0 );
					if( arg[2] > 1 )
					{
						uiTile.drawModule(gra, 8, 316, 176, 0);
						uiTile.drawModule(gra, 8, 361, 176, 1);
					}
					Draw.drawNum( gra, point6, 344, 182, 1, 3 );
					int price = Item.ITEM_LIST[arg[0]][arg[1]][2] * 5;
					Draw.drawNum( gra, point6 * price, 354, 197, 1, 3 );
				}
				break;
		}

	}
	/**
	 * Four slots 32 px apart. Slot types 0 and 8 are drawn without a count; any other type shows
	 * the current bag count from getItemNum, so a used-up shortcut draws as empty.
	 */
	private void drawShortcuts(Graphics gra, int y, int point)
	{
		drawUI(gra, 15, 240, y, 160, 100);
		drawYorN(gra,240, y, 160, 100);
		gra.setColor( 16705972 );
		Draw.drawFonts( gra, WORD_INFO[3][5], -1, 320, y+33, 3 );
		for ( int i = 0; i < 4; i++ )
		{
			uiTile.drawFrame(gra,4, ( i << 5 ) + 272, y+55);
			switch( HeroControl.shortcutInfo[i][0] )
			{
				case 0:
				case 8:
					drawItemPic( gra, HeroControl.shortcutInfo[i][0], HeroControl.shortcutInfo[i][1],( i << 5 ) + 273, y + 45 );
				break;
				default:
					drawItemPic( gra, HeroControl.shortcutInfo[i][0], HeroControl.shortcutInfo[i][1], HeroControl.getInstance()
					        .getItemNum( HeroControl.shortcutInfo[i][0], HeroControl.shortcutInfo[i][1] ), ( i << 5 ) + 273, y + 45 );
					break;
			}
			// A two-ring cursor box is drawn around the chosen slot.
			if( point == i )
			{
				gra.setColor( 16711798 );
				gra.drawRect( ( i << 5 ) + 261, y + 34, 22, 22 );
				gra.setColor( 9243499 );
				gra.drawRect( ( i << 5 ) + 262, y + 35, 20, 20 );
			}
			for ( int j = 0; j < numberSkill.length; j++ )
			{
				World.ui.drawModule(gra, numberSkill[i], ( i << 5 ) + 275, y + 47, 0);
			}
		}
	}

	/**
	 * Type 0 draws nothing. Type 8 draws the skill icon from heroSkillList column 5. Other types
	 * draw the background frame from ITEM_LIST column 3 and then the icon from column 0 over it.
	 */
	public void drawItemPic( Graphics gra, int itemType, int itemIndex, int x, int y )
	{
		switch( itemType )
		{
			case 0:

				break;
			case 8:
				itemPic.drawFrame( gra, World.heroSkillList[itemIndex][5], x, y );
				break;
			default:
				itemPic.drawFrame( gra, Item.ITEM_LIST[itemType][itemIndex][3], x, y );
				itemPic.drawFrame( gra, Item.ITEM_LIST[itemType][itemIndex][0], x, y );
				break;
		}
	}

	/**
	 * A count of zero or less draws the slot as empty; otherwise the count is drawn 9 px left of
	 * and 8 px above the icon.
	 */
	public void drawItemPic( Graphics gra, int itemType, int itemIndex, int num, int x, int y )
	{
		if( num > 0 )
		{
			drawItemPic( gra, itemType, itemIndex, x, y );
			Draw.drawNum( gra, num, x - 9, y - 8, 5, 0 );
		}
		else
		{
			drawItemPic( gra, 0, 0, x, y );
		}
	}

	private void drawMoney(Graphics gra)
	{
		uiTile.drawModule(gra, 25, 285, 271,0);
		Draw.drawNum( gra, HeroControl.money, 300, 275, 1, 6 );// 钱
	}

	/**
	 * Bars are 59 px wide at full and scale as value * 59 / max: 30 of 120 fills 14 px. Type 2
	 * shows its value as a percentage of getExpMax.
	 */
	private void drawHeroBloodBar(Graphics gra, int type, int x, int y)
	{
		switch( type )
		{
//			0	生命
//			1	食气
//			2	经验
			case 0:
				uiTile.drawFrame(gra, 6, x, y);
				Draw.drawCompareNum(gra,HeroControl.hero.getHp() , HeroControl.hero.getInfo( (byte)5 ), x, y - 4, type);
				drawUI(gra, 5, x + 4, y + 1, HeroControl.hero.getHp() * 59 / HeroControl.hero.getInfo( (byte)5 ), 5);
				break;
			case 1:
				uiTile.drawFrame(gra, 6, x, y);
				Draw.drawCompareNum(gra,HeroControl.sp, HeroControl.SP_MX, x, y - 4, type);
				drawUI(gra, 6, x + 4, y + 1, HeroControl.sp * 59/HeroControl.SP_MX, 5);
				break;
			case 2:
				uiTile.drawFrame(gra, 6, x, y);
				Draw.drawCompareNum(gra,HeroControl.exp * 100/HeroControl.getExpMax(),100 , x, y - 4, type);
				drawUI(gra, 7, x + 4, y + 1, HeroControl.exp * 59/HeroControl.getExpMax(), 5);
				break;
			default:
				break;
		}
	}
	/**
	 * Portrait, three bars 23 px apart, the HeroControl.lv value, eight attributes and the money
	 * total.
	 */
	public void drawHeroState(Graphics gra)
	{
		killY();
		drawMainBlack(gra, 1);
		drawCom(gra,0);
		drawUI(gra,4, 240, 120, 65, 65);
		drawUI(gra,4, 305, 120, 95, 80);
		Draw.drawImage_screen(gra, heroPic, 0, 272, 181, 33);
		byte i;
		for ( i = 0; i < 3; i++ )
		{
			gra.setColor(Data.COLOR_GREEN);
			Draw.drawFonts( gra, WORD_INFO[1][i + 1],0, 308, i*23 + 133, 0 );
			drawHeroBloodBar( gra, i, 365, i*23 + 140);
		}
		gra.setColor(Data.COLOR_GREEN);
		Draw.drawFonts( gra, WORD_INFO[1][4],0, 243, 187, 0 );
		Draw.drawNum(gra, HeroControl.lv, 275, 193, 1, 6);
		gra.setColor(Data.COLOR_GREEN);
		gra.setColor(Data.COLOR_COFFEE);
		for ( i = 0; i < 8; i++ )
		{
			// Two columns 75 px apart, rows 15 px apart.
			Draw.drawFonts( gra, WORD_INFO[2][HERO_STATE_INFO[i]], 1, ( i & 1 ) * 75 + 244, ( i / 2 ) * 15 + 215, 0 );
			Draw.drawNum( gra, HeroControl.hero.getInfo( HERO_STATE_INFO[i] ), 279 + 75 * ( i & 1 ), i / 2 * 15 + 219, 2, 6 );
		}
		drawMoney(gra);
	}

	public void setMenu()
	{
		menu_role_init();
		isDraw = true;
	}


	/**
	 * length rows of buttons spaced 175 / length px, with row point highlighted.
	 */
	public void drawSmsMenu(Graphics gra, int length, int point)
	{
			drawUI(gra, 17, 232, 76, 176, 208);
			drawYorN(gra,232, 76, 176, 208);
			for ( byte i = 0; i < length; i++ )
			{
				if( i == point )
				{
					drawUI(gra,11, 262, i * 175 / length + 94, 116, 33);
				}
				else
				{
					drawUI(gra,15, 262, i * 175 / length + 94, 116, 33);
				}
			}
	}
	/**
	 * Bar i is (i + 1) * 2 px tall with its top at (7 - i) * 2 + 166, so every bar ends at y 182
	 * and the bars rise like a staircase. Bars below the current level are red, and each arrow is
	 * hidden at its limit.
	 */
	public void drawSound(Graphics gra, int index)
	{
		killY();
		drawUI(gra,index == 0 ? 14 : 16, 232, 76, 176, 208);
		drawYorN(gra, 232, 76, 176, 208);
		uiTile.drawFrame(gra,7, 320, 102);
		Draw.drawFonts( gra, WORD_INFO[7][11], 1, 296, 97, 0 );
		for ( int i = 0; i < Sound.SOUND_MAX; i++ )
		{
			if( i < Sound.soundLevel )
			{
				Draw.fillRect( gra, Data.COLOR_RED, i * 10 + 280 + 4, (7 - i) * 2 + 166, 9, (i+1)* 2 );
			}
			else
			{
				Draw.fillRect( gra, Data.COLOR_WHITE, i * 10 + 280 + 4, (7 - i) * 2 + 166, 9, (i+1)* 2 );
			}
		}
		if( Sound.soundLevel != Sound.SOUND_OFF )
		{
			uiTile.drawModule(gra, 8, 269, 170, 0);
		}
		if( Sound.soundLevel != Sound.SOUND_MAX )
		{
			uiTile.drawModule(gra, 8, 371, 169, 1);
		}

	}
	 
	/**
	 * Five tab headers 32 px apart from x 254, with the active one highlighted and its title at
	 * the top.
	 */
	public void drawCom(Graphics gra, int index)
	{
		for ( int i = 0; i < 5; i++ )
		{
			uiTile.drawFrame(gra,i == index ? 1 : 2, i*32+254, 100);
			if( i == index )
			{
				gra.setColor(Data.COLOR_WHITE);
				Draw.drawFonts( gra, WORD_INFO[0][i], -1, i*32+254, 92, 2 );
			}
			else
			{
				Draw.drawFonts( gra, WORD_INFO[0][i], 0, i*32+254, 92, 2 );
			}
		}
		
		Draw.drawFonts( gra, WORD_INFO[0][index],1, 320, 65, 2 );
		drawYorN(gra);

	}
	/* 选择与返回 */

	private boolean isKillY = false;

	/**
	 * Hides the confirm icon for the next drawYorN or drawYorNExit call only, because each of them
	 * clears the flag.
	 */
	public void killY()
	{
		isKillY = true;
	}
	/**
	 * Like drawYorN with the two icons swapped between the left and right corners.
	 */
	public void drawYorNExit(Graphics gra, int x, int y, int w, int h)
	{
		if( !isKillY )
		{
			uiTile.drawModule(gra, 18, x + w - 19, y + h - 18, 0); 
		}

		uiTile.drawModule(gra, 19, x + 4, y + h - 18, 0);

		isKillY = false;
	}
	public void drawYorN(Graphics gra, int x, int y, int w, int h)
	{
		if( !isKillY )
		{
			uiTile.drawModule(gra, 18, x + 3, y + h - 18, 0);
		}
		uiTile.drawModule(gra, 19, x + w - 17, y + h - 18, 0);

		isKillY = false;
	}
		public void drawYorN(Graphics gra)
		{
			if( !isKillY )
			{
				uiTile.drawModule(gra, 18, 240, 267, 0);
			}
			uiTile.drawModule(gra, 19, 385, 267, 0);
			isKillY = false;
		}
		/**
		 * type picks the frame and scrollbar layout; types 1, 2 and 4 also highlight row curIndex
		 * - startIndex when isAction is true. maxIndex is the number of entries, or rows, that the
		 * scrollbar spans.
		 */
		public void drawChooseBox(Graphics gra, int type, boolean isAction, int curIndex, int startIndex, int maxIndex, int w, int noteNum, int x, int y)
		{
			switch( type )
			{
				case 0:
					drawUI(gra,4, x, y, w, noteNum * (7+16) + 7);
					drawScrollbar(gra, noteNum * (7+14) + 1,curIndex,maxIndex,x + 75, y + 8, 20);
					break;
						case 1:
						case 2:
							if( type == 1 )
							{
								drawUI(gra, 4, x + 3, y, w, noteNum * 26 + 6);
							}
							else
							{
								drawUI(gra, 4, x + 3, y, w, noteNum * 26 + 8);
							}
							for ( int i = 0; i < noteNum; i++ )
							{
								if( startIndex + i == curIndex && isAction ) 
								{
									if(type == 1)
									{
										drawUI(gra, 22,x + 6, y + 4 + i * 26, w - 8, 24);
									}
									else
									{
										drawUI(gra, 22, x + 5,y + 4 + i * 26, w - 5, 26);
									}
								}
								else if( type == 1 )
								{
									drawUI(gra, 4, x + 6, y + 4 + i * 26, w - 8, 24);
								}
							}
							if(type == 1)
							{
								drawScrollbar(gra, noteNum * 24 + 2,curIndex,maxIndex, x - 15, y + 6, 20);
							}
							else
							{
								drawScrollbar(gra, noteNum * 26 + 2,curIndex,maxIndex, x - 15, y + 3, 20);
							}
							
					break;
					
				case 3:
					drawUI(gra,5, x, y, w, noteNum * 32 + 8);
					drawScrollbar(gra, noteNum * 32 + 2,curIndex,maxIndex,x-15,y+3, 20);
					break;
				
				case 4:
					drawUI(gra,4, x + 2, y, w + 5, noteNum * 34 + 17);
					for ( int i = 0; i < noteNum; i++ )
					{
						if( startIndex + i == curIndex && isAction ) 
						{
							drawUI(gra,22, x + 4, y + 2 + i * 41, w, 40);
						}
					}
					drawScrollbar(gra, noteNum * 34 + 2,curIndex,maxIndex, x - 15, y + 6, 20);
					break;
					
				case 5:
					drawUI(gra,4, x, y, w, noteNum * (7+16) + 15);
					drawScrollbar(gra, noteNum * (7+14) + 1,curIndex,maxIndex,x + 75, y + 15, 20);
					break;
			}
		}
		public void drawScrollbar(Graphics gra, int h,int curIndex,int maxIndex,int x, int y, int d)
		{
			drawUI(gra, 21, x, y - 3 , 18, h);
			uiTile.drawModule(gra,2, x, y - 4, 0);
			uiTile.drawModule(gra,2, x, y + h - 13, 2);
			// The thumb sits (h - d) * curIndex / (maxIndex - 1) px down; with one entry or none
			// it is not drawn, which also avoids a division by zero. h 80, d 20, index 2 of 5
			// gives 30.
			if( maxIndex > 1 )
			{
				uiTile.drawModule(gra, 6, x + 2, y +  (h - d) * curIndex / (maxIndex - 1), 0);
			}
		}
		/**
		 * index 1, 3 or 4 uses a 95 px middle box, 2 or 5 a 115 px one, and 10 drops the top strip
		 * for the NPC shop.
		 */
		public void drawMainBlack(Graphics gra, int index)
		{
			switch( index )
			{
				case 1:
				case 3:
				case 4:
					uiTile.drawFrame(gra, 0, 320, 76);
					drawUI(gra,2, 232, 76, 176, 34);
					drawUI(gra,2, 232, 110, 176, 95);
					drawUI(gra,2, 232, 207, 176, 79);
					uiTile.drawModule(gra, 14, 301, 200, 0);
					uiTile.drawModule(gra, 12, 285, 103, 0);
					uiTile.drawModule(gra, 12, 349, 103, 0);
					break;
					case 2:
					case 5:
						uiTile.drawFrame(gra, 0, 320, 76);
						drawUI(gra,2, 232, 76, 176, 34);
						drawUI(gra,2, 232, 110, 176, 115);
						drawUI(gra,2, 232, 227, 176, 59);
						uiTile.drawModule(gra, 14, 301, 220, 0);
						uiTile.drawModule(gra, 12, 285, 103, 0);
						uiTile.drawModule(gra, 12, 349, 103, 0);
					break;
					case 10:
					uiTile.drawFrame(gra, 0, 320, 110);
					drawUI(gra,2, 232, 110, 176, 115);
					drawUI(gra,2, 232, 227, 176, 59);
					uiTile.drawModule(gra, 14, 301, 220, 0);
					break;
					
			}
		}
		public void drawUC(Graphics g,boolean isdraw,int freshtime,int keyState, int sp,int skillindex)
		{
			for(int i=0;i<4;i++)
			{
				// For each shortcut: if its key is pressed and column 2 of shortcutInfo is 0 or
				// less, row i + 4 is drawn; a positive column 2 alternates rows i and i + 8 by
				// parity; a skill shortcut whose heroSkillList column 4 exceeds HeroControl.sp
				// draws row i + 4; otherwise row i.
				if(skillcd[i][3]==keyState&&HeroControl.shortcutInfo[i][2]<=0)
				{
					World.uc.drawFrame(g,skillcd[i+4][0],skillcd[i+4][1],skillcd[i+4][2]);
				}else{
				if(HeroControl.shortcutInfo[i][2]>0)
				{
					if((HeroControl.shortcutInfo[i][2])%2==0)
					{
						World.uc.drawFrame(g,skillcd[i][0],skillcd[i][1],skillcd[i][2]);
					}else
					{
						World.uc.drawFrame(g,skillcd[i+8][0],skillcd[i+8][1],skillcd[i+8][2]);
					}
				}
				else if(World.heroSkillList != null && HeroControl.shortcutInfo[i][0]==8 && World.heroSkillList[HeroControl.shortcutInfo[i][1]][4]>HeroControl.sp)
				{

					World.uc.drawFrame(g,skillcd[i+4][0],skillcd[i+4][1],skillcd[i+4][2]);
				}
				else
				{
					World.uc.drawFrame(g,skillcd[i][0],skillcd[i][1],skillcd[i][2]);
				}
				}
			}
		}
		
		
		/**
		 * keyState is a key bit: values 1, 2, 4 and 8 highlight a direction frame, 16 uses the
		 * alternate base frame, and any other value draws only the base.
		 */
		public void drawkey(Graphics g,int keyState,boolean hideKeyPad)
		{
			if(!hideKeyPad)
			{
			switch(keyState)
			{
			case Data.KEY_RIGHT:
			{
				World.uc.drawFrame(g,1,640,360);
				World.uc.drawDirectionPadFrame(g, 3, 72, 288);
				drawDirectionPad(g);
			}
				break;
			case Data.KEY_LEFT:
			{
				World.uc.drawFrame(g,1,640,360);
				World.uc.drawDirectionPadFrame(g, 4, 72, 288);
				drawDirectionPad(g);
			}
				break;
			case Data.KEY_DOWN:
			{
				World.uc.drawFrame(g,1,640,360);
				World.uc.drawDirectionPadFrame(g, 6, 72, 288);
				drawDirectionPad(g);
			}
				break;
			case Data.KEY_UP:
			{
				World.uc.drawFrame(g,1,640,360);
				World.uc.drawDirectionPadFrame(g, 8, 72, 288);
				drawDirectionPad(g);
			}
				break;
			case Data.KEY_FIRE:
			{
				World.uc.drawFrame(g,0,640,360);
				drawDirectionPad(g);
			}
				break;
			default:{			
			World.uc.drawFrame(g,1,640,360);	
			
			/* 画方向指南针 */
			drawDirectionPad(g);
			}
				break;
			}
			}
			 // Scripts, pause and right-soft menus, open shops, Sms keys and the Menu screen draw
			 // frames 29 and 30; normal play draws 27 and 28.
			 if(Play.playState == Play.STATE_SCRIPT || Play.playState == Play.STATE_PAUSE_MENU || Play.playState == Play.STATE_RIGHTSOFT_MENU || Play.isScriptMenu || Play.isOpenShop || Play.isSmsKey || GameMain.getInstance().curS == Menu.getInstance())
			 {
				 World.uc.drawFrame(g,29,0,0);
				 World.uc.drawFrame(g,30,640,0);
			 }else {
				 World.uc.drawFrame(g,27,0,0);//左软键
				 World.uc.drawFrame(g,28,640,0);//右软键
			 }
		}
		public void drawDirectionPad(Graphics g)
		{
			// Draws pad frames 2, 5, 7 and 9 at the same spot; drawkey draws them after any
			// direction highlight.
			World.uc.drawDirectionPadFrame(g, 2, 72, 288);
			World.uc.drawDirectionPadFrame(g, 5, 72, 288);
			World.uc.drawDirectionPadFrame(g, 7, 72, 288);
			World.uc.drawDirectionPadFrame(g, 9, 72, 288);
		}

		/**
		 * Styles 0, 12 and 18 draw one rectangle per colour, each inset by 1 px: color[0] has six
		 * colours, so the last fill is w - 10 by h - 10. Nested styles draw their border rings and
		 * recurse on the style in element 0. Styles 5 to 7 and 19 draw horizontal lines and skip a
		 * zero or negative width.
		 */
		public void drawUI(Graphics g, int index, int x, int y, int w, int h)
		{
			switch( index )
			{
				case 0:
				case 12:
				case 18:
					for ( int i = 0; i < color[index].length; i++ )
					{
						g.setColor( color[index][i] );
						g.fillRect( x + i, y + i, w - i * 2, h - i * 2 );
					}
					break;
				case 1:
				{
					// Style 1 insets only the top edge of each ring and keeps the bottom fixed,
					// then fills with its last colour.
					int num = color[index].length - 1;
					for ( int i = 0; i < num; i++ )
					{
						g.setColor( color[index][i] );
						g.fillRect( x + i, y + i, w - i * 2, h - i );
					}
					g.setColor( color[index][num] );
					g.fillRect( x + num, y + num, w - num * 2, h - num );
					break;
				}
				case 2:
					for ( int i = 0; i < color[index].length - 1; i++ )
					{
						g.setColor( color[index][i + 1] );
						g.fillRect( x + i, y + i, w - ( i << 1 ), h - i * 2 );
					}
					// 首元素为内层所用的样式编号
					drawUI( g, color[index][0], x + ( color[index].length - 1 ), y + ( color[index].length - 1 ),
					        w - ( color[index].length - 1 ) * 2, h - ( color[index].length - 1 ) * 2 );
					// Corner modules sit at the four corners, with flips 0 to 3 for mirroring.
					uiTile.drawModule( g, 10, x, y, 0 );
					uiTile.drawModule( g, 10, x, y + h - 11, 2 );
					uiTile.drawModule( g, 10, x + w - 14, y, 1 );
					uiTile.drawModule( g, 10, x + w - 13, y + h - 11, 3 );
					break;
				case 3:
				case 4:
				case 13:
				case 20:
				case 21:
				case 22:
					for ( int i = 0; i < color[index].length - 1; i++ )
					{
						g.setColor( color[index][i + 1] );
						g.fillRect( x + i, y + i, w - ( i << 1 ), h - i * 2 );
					}
					drawUI( g, color[index][0], x + ( color[index].length - 1 ), y + ( color[index].length - 1 ),
					        w - ( color[index].length - 1 ) * 2, h - ( color[index].length - 1 ) * 2 );
					break;
				case 5:
				case 6:
				case 7:
					// Lines start 34 px left and 4 px above (x, y), so callers pass the bar's
					// anchor rather than its corner; drawHeroBloodBar relies on this.
					if( w > 0 )
					{
						for ( int i = 0; i < color[index].length; i++ )
						{
							g.setColor( color[index][i] );
							g.drawLine( x - 34, y + i - 4, x + w - 34, y + i - 4 );
						}
					}
					break;
				case 8:
					g.setColor( color[index][0] );
					g.fillRect( x, y, w, h );
					g.setColor( color[index][1] );
					g.fillRect( x + 1, y + 1, w - 2, h - 2 );
					// Rows from colour 2 on shrink from the bottom as i grows, drawing a top-lit
					// gradient inside the two-pixel frame.
					if( color[index].length > 2 )
					{
						for ( int i = 2; i < color[index].length; i++ )
						{
							g.setColor( color[index][i] );
							g.fillRect( x + 2, y + i, w - 4, h - i - 2 );
						}
					}
					uiTile.drawModule( g, 15, x - 10, y - 1, 0 );
					uiTile.drawModule( g, 15, x + w - 10, y - 1, 1 );
					break;
				case 9:
					g.setColor( color[index][0] );
					g.fillRect( x, y, w, h );
					g.setColor( color[index][1] );
					g.fillRect( x + 1, y + 1, w - 2, h - 2 );
					if( color[index].length > 2 )
					{
						for ( int i = 2; i < color[index].length; i++ )
						{
							g.setColor( color[index][i] );
							g.fillRect( x + 2, y + i, w - 4, h - i - 2 );
						}
					}
					uiTile.drawModule( g, 24, x - 10, y - 1, 0 );
					uiTile.drawModule( g, 24, x + w - 10, y - 1, 1 );
					break;
				case 10:
				case 14:
				case 16:
					for ( int i = 0; i < color[index].length - 1; i++ )
					{
						g.setColor( color[index][i + 1] );
						g.fillRect( x + i, y + i, w - ( i << 1 ), h - i * 2 );
					}
					drawUI( g, color[index][0], x + ( color[index].length - 1 ), y + ( color[index].length - 1 ),
					        w - ( color[index].length - 1 ) * 2, h - ( color[index].length - 1 ) * 2 );
					uiTile.drawModule( g, 27, x - 1, y - 1, 0 );
					uiTile.drawModule( g, 27, x - 1, y + h - 18, 2 );
					uiTile.drawModule( g, 27, x + w - 18, y - 1, 1 );
					uiTile.drawModule( g, 27, x + w - 18, y + h - 18, 3 );
					// Styles 10, 14 and 16 also draw a top and a bottom centre frame, placed from
					// (x + w) / 2 + 116.
					uiTile.drawFrame( g, 9, ( x + w ) / 2 + 116, y );
					uiTile.drawFrame( g, 10, ( x + w ) / 2 + 116, y + h - 15 );
					break;
				case 11:
				case 15:
				case 17:
					for ( int i = 0; i < color[index].length - 1; i++ )
					{
						g.setColor( color[index][i + 1] );
						g.fillRect( x + i, y + i, w - ( i << 1 ), h - i * 2 );
					}
					drawUI( g, color[index][0], x + ( color[index].length - 1 ), y + ( color[index].length - 1 ),
					        w - ( color[index].length - 1 ) * 2, h - ( color[index].length - 1 ) * 2 );
					uiTile.drawModule( g, 27, x - 1, y - 1, 0 );
					uiTile.drawModule( g, 27, x - 1, y + h - 18, 2 );
					uiTile.drawModule( g, 27, x + w - 18, y - 1, 1 );
					uiTile.drawModule( g, 27, x + w - 18, y + h - 18, 3 );
					break;
				case 19:
					if( w > 0 )
					{
						for ( int i = 0; i < color[index].length; i++ )
						{
							g.setColor( color[index][i] );
							g.drawLine( x, y + i, x + w, y + i );
						}
					}
					break;
				// 以(x,y)为中心的选中框
				case 100:
					g.setColor( Data.COLOR_WHITE );
					g.drawRect( x - ( w >> 1 ), y - ( h >> 1 ), w - 1, h - 1 );
					g.setColor( 15914139 );
					g.drawRect( x - ( w >> 1 ) + 1, y - ( h >> 1 ) + 1, w - 3, h - 3 );
					break;
				default:
					break;
			}
		}

		public void drawItemHole( Graphics gra, short[] itemInfo, int x, int y )
		{
				// One module per hole, 20 px apart: 35 for an empty socket and 34 for a filled
				// one.
				for ( byte i = 0;  i < itemInfo[4] ; i++ )
				{
					uiTile.drawModule(gra,itemInfo[i + 5] == 0 ? 35 : 34, x + i * 20, y, 0 );
				}
		}
		
		public void drawItemName( Graphics gra, int type, int index, int x, int y, int LR )
		{
			// Type 0 is an empty slot and draws no name.
			if( type != 0 )
			{
			gra.setColor( Item.getItemColor( type, index ) );
			Draw.drawFonts( gra, Item.ITEM_NAME[type][index], -1, x, y, LR );
			}
		}
		
		public void drawItemTask( Graphics gra, int type, int index, int x, int y, int LR )
		{
			if( type != 0 )
			{
				gra.setColor( Item.getItemColor( type, index ) );
				Draw.drawFonts( gra, Item.ITEM_TASK[index], -1, x, y, LR );
			}
		}
		/**
		 * 显示物品名字（数量）
		 * @param gra
		 * @param type
		 * @param index
		 * @param x
		 * @param y
		 * @param num
		 * @param LR
		 */
		public void drawItemName_num( Graphics gra, int type, int index, int x, int y, int num, int LR )
		{
			// The count goes 12 px after the name at 12 px per character: a 4-character name at x
			// 100 with LR 0 puts the symbol at 160. LR 1 raises the count by 6 px, and LR 2 also
			// shifts it left by half the name's width.
			drawItemName(gra,type,index,x,y,LR);
			switch (LR) {
				case 1:
					y-=6;
					break;
					case 2:
						y-=6;
					x-=Item.ITEM_NAME[type][index].length*6;
					break;
			}
			x+=Item.ITEM_NAME[type][index].length*12;
			y+=6;
			x+=12;
			Draw.drawMathSymbol( gra, 3, x, y, 1, 10 );
			Draw.drawNum( gra, num, x, y, 1, 6 );
		}
		public void drawLoading(Graphics gra, int percent)
		{
			// The tip wraps at 630 / FONT_SIZE_W characters per row, and the percent argument is
			// shown times ten: 7 shows 70%.
			Draw.fillRect(gra, 0, 0, 0, Screen.SCREEN_WIDTH, Screen.SCREEN_HEIGHT);
			/* 画游戏名字 */
			Draw.drawString(gra,"逆天-血影狂刀",320,5,17,16439945);
			gra.setColor(Data.COLOR_WHITE);
            byte colWord = (byte)(630 / Data.FONT_SIZE_W);
			for ( byte i = 0; i < Play.tips[Play.tipIndex].length; i++ )
			{
				gra.drawChar( Play.tips[Play.tipIndex][i], 5 + Data.FONT_SIZE_W * (i%colWord), Data.FONT_SIZE_H + 10 + Data.FONT_SIZE_H * (i / colWord), Graphics.TOP | Graphics.LEFT);
			}
			Draw.drawString(gra,"加载中     "+(percent*10)+"%",Screen.SCREEN_WIDTH-5,Screen.SCREEN_HEIGHT-3-Data.FONT_SIZE_H,Graphics.TOP | Graphics.RIGHT,3689850);
		}
		
		/* 标题 */
		private byte charIndex;
		/**
		 * charIndex and rowId track the title crawl's character and row. startCount counts ticks
		 * toward the maxCount budget.
		 */
		private byte rowId;
		private Image titleImg;
		private short[][] titleInfo;
		private short maxCount = 0;
		private short startCount = 0;
		public static boolean isDrawTitles = false;

		
		
		private void loadTitles(byte index, byte imgIndex)
		{
			// index >= 0 reads text rows from "s/tt<index>.hy" and gives them 4 ticks per
			// character: rows of 10 and 6 characters give a maxCount of 64. With no text the
			// budget is a flat 60. imgIndex >= 0 loads the background image.
			if( index >= 0 )
			{
				 DataInputStream dis = new DataInputStream( Util.getInputStream( "s/tt" + index + ".hy" ) );
					try 
					{
						titleInfo = Tools.read(dis,titleInfo);
						dis.close();
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				maxCount = 0;
				for ( int i = 0; i < titleInfo.length; i++ )
				{
					maxCount += titleInfo[i].length * 4;
				}
				rowId = 0;
				charIndex = 0;
			}
			else
			{
				maxCount = 60;
			}
			startCount = 0;
			if( imgIndex >= 0 )
			{
				titleImg = Tools.createImage( "u/tt" + imgIndex );
			}
		}
		/**
		 * arg[0] is the unlocked entry whose scene is the current world, or entry 0 if none
		 * matches; the other unlocked entries follow in order. The view is centred on arg[0]'s
		 * region: for x 800 and w 200 the offset is 400 - 320 + 50 = 130.
		 */
		public void updateWorldMap()
		{
			isDraw = true;
			Play.isWorldmap = true;
			length = 0;
			point1 = -1;
			for(int i=0;i<World.worldMapInfo.length;i++)
			{
				// Counting and matching share one pass; a later match overwrites an earlier one.
				if(World.worldMapUnlocked[i])
				{
					length++;
					if(World.worldMapInfo[i][0] == World.worldIndex)
					{
						point1 = i;
					}
				}
			}
			arg = new short[length];
			if(point1 == -1)
			{
				arg[0] = 0;
			}
			else
			{
				arg[0] = (short)point1;
			}
			length = 1;
			for(short i=0;i<World.worldMapInfo.length;i++)
			{
				if(World.worldMapUnlocked[i] && i != arg[0])
				{
					arg[length++] = i;
				}
			}
			point1 = 0;
			pointArg1 = (worldMapInfo0[World.worldMapInfo[arg[0]][0]][0] >> 1) - 320 + (worldMapInfo0[World.worldMapInfo[arg[0]][0]][2] >> 2);
			pointArg2 = (worldMapInfo0[World.worldMapInfo[arg[0]][0]][1] >> 1) - 196 + (worldMapInfo0[World.worldMapInfo[arg[0]][0]][3] >> 2);
		}
		public int keyWorldMap()
		{
			if(GameMain.key != 0)
			{
				isDraw = true;
			}
			if(GameMain.isKeyPressed(Data.KEY_UP))
			{
				// Up and down stop at the ends and recentre the view on the newly chosen region.
				point1=--point1<0?0:point1;
				pointArg1 = (worldMapInfo0[World.worldMapInfo[arg[point1]][0]][0] >> 1) - 320 + (worldMapInfo0[World.worldMapInfo[arg[point1]][0]][2] >> 2);
				pointArg2 = (worldMapInfo0[World.worldMapInfo[arg[point1]][0]][1] >> 1) - 196 + (worldMapInfo0[World.worldMapInfo[arg[point1]][0]][3] >> 2);
			}
			else if(GameMain.isKeyPressed(Data.KEY_DOWN))
			{
				point1=++point1>=length?length-1:point1;
				pointArg1 = (worldMapInfo0[World.worldMapInfo[arg[point1]][0]][0] >> 1) - 320 + (worldMapInfo0[World.worldMapInfo[arg[point1]][0]][2] >> 2);
				pointArg2 = (worldMapInfo0[World.worldMapInfo[arg[point1]][0]][1] >> 1) - 196 + (worldMapInfo0[World.worldMapInfo[arg[point1]][0]][3] >> 2);
			}
			else if(GameMain.isKeyPressed(Data.KEY_LEFT_SOFT+Data.KEY_FIRE))
			{
				// Confirming a different scene stores the entry's start point and scene in World
				// and returns that scene. Confirming the current scene or pressing right soft
				// closes the map and returns -1.
				Play.isWorldmap = false;
				// 不是当前地图、则跳到指定地图
				if(World.worldMapInfo[arg[point1]][0] != World.worldIndex)
				{
					World.initX = World.worldMapInfo[arg[point1]][1];
					World.initY = World.worldMapInfo[arg[point1]][2];
					World.initScene = World.worldMapInfo[arg[point1]][0];
					return World.worldMapInfo[arg[point1]][0];
				}
			}
			else if(GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT))
			{
				Play.isWorldmap = false;
			}
			return -1;
		}
		/**
		 * The static layer is drawn only while isDraw is set, which this method then clears. The
		 * blinking markers are drawn every frame inside a clip, switching module on bit 8 of
		 * timeCount.
		 */
		public void drawWorldMap(Graphics gra)
		{
			if(isDraw)
			{
				isDraw = false;
				drawUI(gra,15,200,20,240,320);
				drawYorN(gra, 200, 20, 240, 320);
				uiTile.drawFrame(gra, 15, 320, 50);
				Draw.drawFonts( gra, WORD_INFO[7][0], 0, 320, 50, 2 );
				uiTile.drawModule(gra, 17, 233, 41, 1);
				uiTile.drawModule(gra, 17, 372, 41, 0);

				start = (point1 - 1);
				start = start <= 0 ? 0 : start > length - 3 && length - 3 >= 0 ? length - 3 : start;
				/*背景框*/
				drawChooseBox(gra,1,true,point1,start,length,180,3, 230, 217);
				gra.setColor(16705972);
				for ( byte i = 0; i < 3; i++ )
				{
					if( start + i < length )
					{
						Draw.drawFonts( gra,World.worldName[World.worldMapInfo[arg[start+i]][0]], -1, 320, i * 26 + 234, 2 );
					}
				}
				drawUI(gra, 4, 230, 68, 180, 145);
				gra.setClip(234,72,172,137);
				int i;
				// A light outline first, then the region border, the worldMapInfo1 rectangles, and
				// region fills coloured by column 4 (-1 gets its own colour), all at half scale
				// minus the view offset.
				for(i=0;i<worldMapInfo0.length;i++)
				{
					gra.setColor(14203016);
					gra.drawRect((worldMapInfo0[i][0] >> 1)-pointArg1-1, (worldMapInfo0[i][1] >> 1)-pointArg2-1, (worldMapInfo0[i][2] >> 1)+2, (worldMapInfo0[i][3] >> 1)+2);  
				}
				for(i=0;i<worldMapInfo0.length;i++)
				{
					// 地图边框色
					gra.setColor(7353876);
					gra.drawRect((worldMapInfo0[i][0] >> 1)-pointArg1, (worldMapInfo0[i][1] >> 1)-pointArg2, worldMapInfo0[i][2] >> 1, worldMapInfo0[i][3] >> 1);  
				}
				for(i=0;i<worldMapInfo1.length;i++)
				{
					gra.setColor(16310416);
					gra.fillRect((worldMapInfo1[i][0] >> 1)+1-pointArg1,(worldMapInfo1[i][1] >> 1)+1-pointArg2, worldMapInfo1[i][2] >> 1, worldMapInfo1[i][3] >> 1);  
				}
				for(i=0;i<worldMapInfo0.length;i++)
				{
					// 地区色
					if(worldMapInfo0[i][4] == -1)
					{
					gra.setColor(13127728);
					}
					else
					{
						gra.setColor(16310416);
					}
					gra.fillRect((worldMapInfo0[i][0] >> 1)-pointArg1+1, (worldMapInfo0[i][1] >> 1)-pointArg2+1, (worldMapInfo0[i][2] >> 1)-1, (worldMapInfo0[i][3] >> 1)-1); 
				}
				gra.setClip(0, 0, 30000, 30000);
			}
			Draw.setClipRect(true);
			Draw.setClipRect(234,72,172,137);
			// The marker sits at the region's half-scale origin plus the entry's point times 3 /
			// 128, relative to the panel origin (234, 72); only positions inside the 172 by 137
			// panel draw the marker itself.
			pointArg3 = (worldMapInfo0[World.worldMapInfo[arg[point1]][0]][0] >> 1) + (World.worldMapInfo[arg[point1]][1] * 3>>7)- pointArg1-234;
			pointArg4 =(worldMapInfo0[World.worldMapInfo[arg[point1]][0]][1] >> 1) + (World.worldMapInfo[arg[point1]][2] * 3>>7)- pointArg2-72;
			if(pointArg3>=0&&pointArg3<=172&&pointArg4>=0&&pointArg4<=137)
			{
				uiTile.drawModule(gra, (GameMain.timeCount & 8) == 0 ? 52 : 53, pointArg3+320-92, pointArg4+180-114, 0);
			}
			else
			{
				// 目标在可视区外时，在边缘画方向箭头
				pointArg5 = Tools.getDegree(pointArg3-86, pointArg4-68);
				// The angle from the panel centre (86, 68) picks an edge: 45 to 135 the bottom,
				// 135 to 225 the left, 225 to 315 the top, otherwise the right. The other
				// coordinate is clamped to 4..168 or 4..133.
				if(pointArg5>=45&&pointArg5<315)
				{
					if(pointArg5<135)
					{
						uiTile.drawModule(gra, (GameMain.timeCount & 8) == 0 ? 56 : 57, 
								(pointArg3<4?4:(pointArg3>168?168:pointArg3))+230 , 
								+68+130, 7);
					}
					else if( pointArg5 < 225 )
					{
						uiTile.drawModule(gra, (GameMain.timeCount & 8) == 0 ? 56 : 57, 
								230+4 , 
								+68+(pointArg4<4?4:(pointArg4>133?133:pointArg4)), 0);
					}
					else
					{
						uiTile.drawModule(gra, (GameMain.timeCount & 8) == 0 ? 56 : 57, 
								(pointArg3<4?4:(pointArg3>168?168:pointArg3))+230 , 
								+72, 4);
					}
				}
				else
				{
					uiTile.drawModule(gra, (GameMain.timeCount & 8) == 0 ? 56 : 57, 
							395, 
							+68+(pointArg4<4?4:(pointArg4>133?133:pointArg4)) , 1);
				}
			}
			// Only tips of type 1 are drawn, with the same edge rules and their own modules.
			for(int i=0;i<Play.worldMapTip.length;i++)
			{
				switch(Play.worldMapTip[i][1])
				{
					case 1:
						pointArg3 = (worldMapInfo0[Play.worldMapTip[i][0]][0] >> 1) + (Play.worldMapTip[i][2] * 3>>7)- pointArg1-234;
						pointArg4 =(worldMapInfo0[Play.worldMapTip[i][0]][1] >> 1) + (Play.worldMapTip[i][3] * 3>>7)- pointArg2-72;
						if(pointArg3 >= 0 && pointArg3 <= 172 && pointArg4 >= 0 && pointArg4 <= 137)
						{
							uiTile.drawModule(gra, (GameMain.timeCount & 8) == 0 ? 50 : 51, pointArg3+320-88, pointArg4+180-116, 0);
						}
						else
						{
							pointArg5 = Tools.getDegree(pointArg3-86, pointArg4-68);
							if(pointArg5>=45&&pointArg5<315)
							{
								if(pointArg5<135)
							{
								uiTile.drawModule(gra, (GameMain.timeCount & 8) == 0 ? 54 : 55, 
										(pointArg3<4?4:(pointArg3>168?168:pointArg3))+230 , 
										+68+130, 7);
							}
							else if( pointArg5 < 225 )
							{
								uiTile.drawModule(gra, (GameMain.timeCount & 8) == 0 ? 54 : 55, 
										230+4 , 
										+68+(pointArg4<4?4:(pointArg4>133?133:pointArg4)), 0);
							}
							else
							{
								uiTile.drawModule(gra, (GameMain.timeCount & 8) == 0 ? 54 : 55, 
										(pointArg3<4?4:(pointArg3>168?168:pointArg3))+230 , 
										+72, 4);
							}
							}
							else
							{
								uiTile.drawModule(gra, (GameMain.timeCount & 8) == 0 ? 54 : 55, 
										395, 
										+68+(pointArg4<4?4:(pointArg4>133?133:pointArg4)) , 1);
							}
						}
						break;
				}
			}
			Draw.setClipRect(false);
		}

		public void setTitles(byte index, byte imgIndex)
		{
			 // Starts drawing before loading, so drawTitles reads whatever titleInfo holds after
			 // loadTitles returns.
			 isDrawTitles = true;
			loadTitles( index, imgIndex );
		}

		/**
		 * Shows the current page of 4 rows: earlier rows in full and the current row up to charIndex.
		 * Each row is centred at 14 px per character, so a 10-character row starts at x 250.
		 */
		public void drawTitles(Graphics gra)
		{
			//使背景为黑色
			gra.setColor(0);
			gra.fillRect( 0, 0, Screen.SCREEN_WIDTH, Screen.SCREEN_HEIGHT );
			
			if( titleImg != null )
			{
				Draw.drawImage_screen( gra, titleImg, 0, 320, 0, 17 );
			}
			if( titleInfo != null )
			{
				// 每屏显示 4 行，当前行逐字显示
				length = rowId % 4;
				start = rowId / 4 * 4;
				gra.setColor( Data.COLOR_WHITE );
				// Earlier rows of the page are drawn in full; the current row only up to
				// charIndex.
				for ( int i = 0; i <= length; i++ )
				{
					if( i == length )
					{
						for ( int j = 0; j <= charIndex; j++ )
						{
							Draw.drawFont( gra, titleInfo[start + i][j], -1, 320 - titleInfo[start + i].length * 7 + j * 14, i * 20 + 144 );
						}
					}
					else
					{
						for ( int j = 0; j < titleInfo[start + i].length; j++ )
						{
							Draw.drawFont( gra, titleInfo[start + i][j], -1, 320 - titleInfo[start + i].length * 7 + j * 14, i * 20 + 144 );
						}
					}
				}
			}

			// A prompt label appears once the tick budget runs out.
			if( startCount > maxCount )
			{
				gra.setColor( Data.COLOR_WHITE );
				Draw.drawFonts( gra,WORD_INFO[8][4], -1, 1, 347, 0 );
			}
		}

		/**
		 * Holding fire advances a character every tick at 4 times the count. Otherwise a
		 * character appears every 4 ticks at speed 1. After each page of 4 rows, or the last row,
		 * the thread sleeps for one second. Once the count passes maxCount, a text title closes at
		 * once, while an image-only title waits for left soft or fire.
		 */
		public void keyTitles()
		{
			if( startCount > maxCount )
			{
				if(titleInfo == null)
				{
					if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
					{
						freeTitles();
					}
				}
				else
				{
					freeTitles();
				}
			}
			else
			{
				if(GameMain.isKeyHold(Data.KEY_FIRE) && titleInfo != null)
				{
					startCount += titleSpeed << 2;
					charIndex++;
				}
				else
				{
					startCount += titleSpeed;
					if( ( startCount % 4 ) == 0 )
					{
						charIndex++;
					}
				}
				// A finished row moves to the next one. After a full page of 4 rows, or the last
				// row, the thread sleeps; freeTitles runs first when the text is done, so the
				// sleep still happens.
				if( titleInfo != null && charIndex >= titleInfo[rowId].length )
				{
					charIndex = 0;
					rowId++;
					if( ( rowId % 4 ) == 0 || rowId >= titleInfo.length )
					{
						if( rowId >= titleInfo.length )
						{
							freeTitles();
						}
						try
						{
							Thread.sleep( 1000 );
						}
						catch( Exception e )
						{
						}
					}
				}
			}
		}
		
		/**
		 * Ends the title screen and drops the image and text.
		 */
		public void freeTitles()
		{
			isDrawTitles = false;
			titleImg = null;
			titleInfo = null;
		}
		
		
		/*******************商店*********************/
		private int shopType,shopIndex;
		
		/**
		 * shopType 0 prices items at ITEM_LIST column 2 times 20 in money; shopType 1 prices them
		 * at column 2 in items of type 5, index 4.
		 */
		public void setShop(int shopType, int shopIndex)
		{
			this.shopType = shopType;
			this.shopIndex = shopIndex;
			length = World.shopList[shopIndex].length;
			menu_role_init();
			Play.isOpenShop = true;
			menuState1 = 0;
		}
		public void keyShop()
		{
			switch( menuState1 )
			{
				case 0:
					if( GameMain.isKeyPressed( Data.KEY_UP ) )
					{
							// Same grid rules as keyMenuShop, except that up stops at row 0
							// instead of leaving.
							point1=--point1<0?0:point1;
					}
					else if( GameMain.isKeyPressed( Data.KEY_DOWN ) )
					{
						//6列
						if( ( point1 + 1 ) * 6 + point2 < length )
						{
							point1++;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT ) )
					{
							point2 = --point2 < 0 ? point1 * 6 + 5 < length - 1 ? 5 : 0 : point2;
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
					{
						if( point1 * 6 + point2 < length - 1 )
						{
							point2 = ++point2 > 5 ? 0 : point2;
						}
					}
					else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) && point1 * 6 + point2 < length )
					{
							menuState1 = 1;
							point3 = 1;
							point4 = Item.ITEM_LIST[World.shopList[shopIndex][point1*6+point2][0]][World.shopList[shopIndex][point1*6+point2][1]][2] * (shopType == 0 ? 20 : 1);
					}
					else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
					{
						Play.isOpenShop = false;
					}
					break;
				case 1:
					if( Play.isDrawDialog )
					{
						if( GameMain.isKeyPressed( 12304 ) )
						{
							Play.isDrawDialog = false;
							switch( point5 )
							{
								case 1:
									menuState1 = 0;
									Sms.getInstance().setSmsShop( Sms.smsArrayMoney,2);

									Play.isSmsShop = true;
									menuState1 = 2;
									break;
								case 2:
									menuState1 = 0;
									break;
							}
						}
					}
					else
					{
						if( GameMain.isKeyPressed( Data.KEY_LEFT ) )
						{
							point3 = --point3 < 1 ? 100 : point3;
							point4 = point3 * Item.ITEM_LIST[World.shopList[shopIndex][point1*6+point2][0]][World.shopList[shopIndex][point1*6+point2][1]][2] * (shopType == 0 ? 20 : 1);
						}
						else if( GameMain.isKeyPressed( Data.KEY_RIGHT ) )
						{
							point3 = ++point3 > 100 ? 1 : point3;
							point4 = point3 * Item.ITEM_LIST[World.shopList[shopIndex][point1*6+point2][0]][World.shopList[shopIndex][point1*6+point2][1]][2] * (shopType == 0 ? 20 : 1);
						}
						else if( GameMain.isKeyPressed( Data.KEY_LEFT_SOFT+Data.KEY_FIRE ) )
						{
							// Type 0 takes money, with point5 1 meaning short; type 1 checks and
							// removes point4 of item (5, 4). Both success paths add the bought
							// stack.
							switch (shopType) {
								case 0:
									if(HeroControl.money < point4)
									{
										Dialog.getInstance().setDialog(5,"金钱不足！".toCharArray());
								point5 = 1;
									}
									else
									{
										Dialog.getInstance().setDialog(5,"购买成功！".toCharArray());
										HeroControl.getInstance().addMoney(-point4);
										HeroControl.getInstance().addItem(Item.getNewItemInfo(World.shopList[shopIndex][point1*6+point2][0], World.shopList[shopIndex][point1*6+point2][1], point3));
		
								point5 = 2;
									}
									break;
								case 1:
									if(HeroControl.getInstance().checkItem(5,4,point4)){
										Dialog.getInstance().setDialog(5,"购买成功！".toCharArray());
										HeroControl.getInstance().deleteNormalItem(5,4,point4);
										HeroControl.getInstance().addItem(Item.getNewItemInfo(World.shopList[shopIndex][point1*6+point2][0], World.shopList[shopIndex][point1*6+point2][1], point3));
									} else {
									Dialog.getInstance().setDialog(5,"星玉不足！".toCharArray());
									}
									point5 = 2;
									break;
							}
						}
						else if( GameMain.isKeyPressed( Data.KEY_RIGHT_SOFT ) )
						{
							menuState1 = 0;
						}
					}
					break;
					case 2:
						if(  !Sms.getInstance().keySmsShop() )
						{
							//充值结束、初始化
							Play.isSmsShop = false;
							Play.freshBg();
							menuState1 = 0;
						}
					break;
			}
		}
		public void drawShop(Graphics gra)
		{
			switch( menuState1 )
			{
				case 0:
					drawMainBlack(gra, 10);
					Draw.drawFonts(gra, WORD_INFO[0][4], 1, 320, 100, 2);
					byte i;
					for ( i = 0; i < 6; i++ )
					{
						for ( byte j = 0; j < 4; j++ )
						{
							uiTile.drawFrame(gra,4, i * 24 + 260, j * 24 + 142);
						}
					}
					for ( i = 0; i < length; i++ )
					{
						drawItemPic( gra, World.shopList[shopIndex][i][0],
						        World.shopList[shopIndex][i][1], i % 6
						                * 24 + 261, i / 6 * 24 + 132 );
					}
					gra.setColor( 16711798 );
					gra.drawRect( point2 * 24 + 249, point1 * 24 + 121, 22, 22 );
					gra.setColor( 9243499 );
					gra.drawRect( point2 * 24 + 250, point1 * 24 + 122, 20, 20 );
					// The cursor box and details are always drawn here because there is no preview
					// mode.
					pointArg1 = World.shopList[shopIndex][point1 * 6 + point2][0];
					pointArg2 = World.shopList[shopIndex][point1 * 6 + point2][1];
					
					drawItemName( gra, pointArg1, pointArg2, 247, 238, 0 );
					Draw.drawNum( gra, Item.ITEM_LIST[pointArg1][pointArg2][1], 310, 240, 1,24 );
					gra.setColor( Data.COLOR_COFFEE );
					Draw.drawFonts( gra, WORD_INFO[1][0], 1, 320, 238, 0 );
					// Shop index 2 shows the raw price with the WORD_INFO[3][14] label; other
					// shops show the price times 20 with WORD_INFO[3][8].
					if(shopIndex == 2)
					{
						Draw.drawFonts( gra, WORD_INFO[3][14], 1, 343, 238, 0 );
					}
					else 
						{
					Draw.drawFonts( gra, WORD_INFO[3][8], 1, 343, 238, 0 );
						}
					if(shopIndex == 2)
					{
						Draw.drawNum( gra, Item.ITEM_LIST[pointArg1][pointArg2][2], 370, 240, 1,20 );
					}
					else 
                      {
					Draw.drawNum( gra, Item.ITEM_LIST[pointArg1][pointArg2][2] * 20, 370, 240, 1,20 );
				      }
					// 任务数据
					if( Item.ITEM_LIST[pointArg1][pointArg2][4] == 2 && pointArg1 == 5 )
					{
						drawItemTask( gra, pointArg1, Item.ITEM_LIST[pointArg1][pointArg2][6], 258, 250, 0 );
					}
					// 武器防具属性
					else
					{
						gra.setColor( Data.COLOR_COFFEE );
					for ( int i1 = 0; i1 < Item.ITEM_LIST[pointArg1][pointArg2][5]; i1++ )
					{
						pointArg5 = Item.ITEM_LIST[pointArg1][pointArg2][(i1<<1) + 6];
						Draw.drawFonts( gra, WORD_INFO[2][pointArg5], 1, (i1 & 1) * 70 + 258, ( i1 >> 1 ) * 16 + 252, 0 );
						Draw.drawNum( gra, Item.getItemIncrease( pointArg5, Item.ITEM_LIST[pointArg1][pointArg2][(i1<<1)
						        + 7], 0 ), ( i1 & 1 ) * 70 + 290, ( i1 >> 1 ) * 16 + 254, 1, 0 );
					}
					}
					break;
				case 1:
					drawUI(gra, 15, 256, 126, 128, 111);
					drawYorN(gra,256, 126, 128, 111);
					gra.setColor( Data.COLOR_COFFEE );
					Draw.drawFonts( gra, WORD_INFO[3][7], 1, 320, 156, 3 );
					drawItemName( gra, World.shopList[shopIndex][point1 * 6 + point2][0],
					        World.shopList[shopIndex][point1 * 6 + point2][1], 320, 170, 3 );
					gra.setColor( Data.COLOR_COFFEE );
					Draw.drawFonts( gra, WORD_INFO[3][3], 1, 282, 176, 0 );
					Draw.drawFonts( gra, WORD_INFO[3][4], 1, 282, 192, 0 );
					uiTile.drawModule(gra, 8, 316, 176, 0);
					uiTile.drawModule(gra, 8, 361, 176, 1);
					Draw.drawNum( gra, point3, 344, 182, 1, 3 );
					Draw.drawNum( gra, point4, 354, 197, 1, 3 );
					break;
			}
		}
		/**
		 * Rows of {world map index, tip type, x, y}; -1 in column 0 marks a free row.
		 */
		private short[][] worldMapTipInfo;
		/**
		 * State 0 frees the first row that matches all four values. State 1 fills the first free
		 * row, or, if the last row is taken too, grows the table by 5 rows, stores the tip at the
		 * old length and marks the rest free.
		 */
		public void setWorldMap_tip(int worldMapIndex,int tipType,int state, int x, int y)
		{
			
			switch( state )
			{
				case 0:
					for (int i = 0;i < worldMapTipInfo.length;i++ )
					{
						if(worldMapTipInfo[i][0] == worldMapIndex && worldMapTipInfo[i][1] == tipType && worldMapTipInfo[i][2] == x && worldMapTipInfo[i][3] == y)
						{
							worldMapTipInfo[i][0] = -1;
							break;
						}
					}
					break;
				case 1:
					for (int i = 0;i < worldMapTipInfo.length;i++ )
					{
						if(worldMapTipInfo[i][0] == -1)
						{
							worldMapTipInfo[i][0] = (short) worldMapIndex;
							worldMapTipInfo[i][1] = (short) tipType;
							worldMapTipInfo[i][2] = (short) x;
							worldMapTipInfo[i][3] = (short) y;
							return;
						}
						else if(i == worldMapTipInfo.length-1)
						{
							// 已满，扩容 5 个
							short[][] newArray = new short[worldMapTipInfo.length + 5][4];
							System.arraycopy(worldMapTipInfo, 0, newArray, 0, worldMapTipInfo.length);
							for ( int j = worldMapTipInfo.length + 1; j < newArray.length; j++ )
							{
								newArray[j][0] = -1;
							}
							
							newArray[worldMapTipInfo.length][0] = (short)worldMapIndex;
							newArray[worldMapTipInfo.length][1] = (short)tipType;
							newArray[worldMapTipInfo.length][2] = (short)x;
							newArray[worldMapTipInfo.length][3] = (short)y;
							this.worldMapTipInfo = newArray;
							newArray = null;
							break;
						}
					}
					break;
			}
		}

		/**
		 * Has an empty body, so calling it draws nothing.
		 */
		public void drawWorldMap(Graphics gra, int w, int h, int viewX, int viewY)
		{
		}
}
