/*
 * Runs the event scripts of one world as a byte-code interpreter. loadScript reads dialog texts
 * and event rows, where byte 0 of each row is an opcode and the rest are its operands, and the
 * check methods pick a starting row from task conditions. Each frame, update loops cmdHandler over
 * rows that finish at once, each advancing eventIndex through runScript(), until a command calls
 * runScriptUpdate(); scriptUpdate then steps that command frame by frame until it calls
 * runScript() again. Rows inside a multiMode block are started together, their operands saved in
 * timeModeArg and replayed each frame by multiUpdate. The arg array is scratch state whose slots
 * mean different things per opcode, and task conditions are read and written through
 * World.taskInfo.
 */
package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Util;

public final class Script {

	/**
	 * Set by a closing multiMode row (value 1 or 2) while the opening row runs its nested rows;
	 * multiUpdate clears it once no timed command remains.
	 */
	boolean isMultiModeClosed;
	/**
	 * Up to 20 saved copies of arg, one per timed command started inside a multiMode block; a row
	 * whose element 0 is zero is a free slot, and a slot stays active while element 0 is above
	 * zero.
	 */
	private int[][] timeModeArg;
	/**
	 * Opcode of the command saved in the matching timeModeArg row, written into the current row
	 * while multiUpdate replays that command.
	 */
	private byte[] timeModeCmd;
	/**
	 * One past the highest used timeModeArg slot; multiUpdate scans only below it.
	 */
	private int timeModeIndex;

	/**
	 * runScript keeps cmdHandler looping over rows that finish at once, runScriptUpdate makes
	 * scriptUpdate step the current command each frame, runMultiUpdate makes multiUpdate replay
	 * saved timed commands, and runMultiScript is true only during that replay.
	 */
	private boolean runScriptUpdate = false;
	private boolean runMultiUpdate = false;
	private boolean runScript = true;
	private boolean runMultiScript = false;

	/**
	 * 0 or 1, taken from a closing multiMode row value minus one; 0 halts the row loop until every
	 * timed command has ended, 1 lets it go on.
	 */
	private byte multiUpdateType = 0;

	/**
	 * Scratch operands for the current command, eleven slots whose meaning depends on the opcode,
	 * with arg[0] usually a frame countdown; multiMode copies all eleven into timeModeArg, so the
	 * two lengths must match.
	 */
	private int[] arg = new int[11];
	private World world = World.getInstance();

	/**
	 * Opcodes stored in byte 0 of each event row; cmdHandler and scriptUpdate dispatch on them.
	 */
	public static final byte cameraMove = 1;
	public static final byte spriteMove = 2;
	public static final byte setSprite = 3;
	public static final byte setHero = 4;
	public static final byte setItem = 5;
	public static final byte setScreenEffect = 6;
	public static final byte checkInfo = 7;
	public static final byte openMenu = 8;
	public static final byte multiMode = 9;
	public static final byte scriptInit = 10;
	public static final byte scriptDelay = 11;
	public static final byte scriptPause = 12;
	public static final byte gotoScene = 13;
	public static final byte gotoScript = 14;
	public static final byte runSceneAI = 15;
	public static final byte changeScene = 16;
	public static final byte gameOver = 17;
	public static final byte openDialog = 18;
	public static final byte openTrigger = 19;
	public static final byte inputDialog = 20;
	private static final byte npcFaceToNpc = 21;
	private static final byte cleanBullet = 22;
	private static final byte saveRms = 23;
	public static final byte sign = 24;
	public static final byte lookForSign = 25;
	public static final byte setTaskState = 26;
	public static final byte setQQpoint = 27;
	private static final byte setWorldMap = 28;
	private static final byte win = 39;
	private static final byte setWorldMap_tip = 41;
	public static final byte closeKeyFunction = 38;
	private static final byte loadPlayerInfo = 40;

	/**
	 * Flow-control opcodes; byte 1 of these rows is a block id that ties an if to its else and
	 * endif, or a switch to its case, default, break and endSwitch rows.
	 */
	public static final byte s_if = 29;
	public static final byte s_else = 30;
	public static final byte s_endif = 31;
	public static final byte s_switch = 32;
	public static final byte s_case = 33;
	public static final byte s_break = 34;
	public static final byte s_endSwitch = 35;
	public static final byte s_default = 36;

	public static final byte setKeyFunction = 37;

	/**
	 * Row of eventArray being run; loadEvent sets it to -1 so that the first runScript() lands on
	 * row 0.
	 */
	private int eventIndex;
	/**
	 * Dialog texts from the d file, indexed by two-byte operands of dialog, menu and key-function
	 * rows.
	 */
	private String[] dialogStr;
	/**
	 * Event rows from the e file; their lengths differ by opcode.
	 */
	private byte[][] eventArray;

	private static Script script;
	/**
	 * Messages queued by addExp, each pair being {0, exp change} or {1, new level}, shown one
	 * dialog at a time by scriptUpdate.
	 */
	private int[][] expMessages;

	/**
	 * Soft-key hooks, slot 0 for the left key and slot 1 for the right: whether each is shown, its
	 * label, and the sign id jumped to when it is pressed.
	 */
	private boolean[] isKeyFunction = new boolean[2];
	private String[] KF_str = new String[2];
	private byte[] KF_sign = new byte[2];

	/**
	 * Set when a gotoScene row hands control back to the scene; nothing in this class clears it.
	 */
	public static boolean isSceneScript = false;

	private Script() {
	}

	public static Script getInstance() {
		if (script == null) {
			script = new Script();
		}
		return script;
	}

	/**
	 * Drops the loaded texts and rows; loadScript must run again before any check or update, since
	 * all of them index eventArray.
	 */
	public void free() {
		dialogStr = null;
		eventArray = null;
	}

	/*----------script ctrl start----------*/
	public void runScript(int eventIndex) {
		// Starts at the given row itself, with no increment, and puts Play into its script state;
		// ignored while multiUpdate is replaying timed commands.
		if (!runMultiScript) {
			this.eventIndex = eventIndex;
			Play.getInstance().stateChange(Play.STATE_SCRIPT);
			runScriptUpdate = false;
			runScript = true;
		}
	}

	/**
	 * Advances to the next row and lets update keep running rows at once; every command that
	 * finishes calls this. It has no effect while runMultiScript is true, so a timed command that
	 * ends during replay cannot move the main script.
	 */
	public void runScript() {
		if (!runMultiScript) {
			runScriptUpdate = false;
			runScript = true;
			eventIndex++;
		}
	}

	/**
	 * Ends both row execution and frame stepping; used when the script pauses, ends or leaves for
	 * a scene.
	 */
	public void stopScript() {
		if (!runMultiScript) {
			runScript = false;
			runScriptUpdate = false;
		}
	}

	/**
	 * Hands the current command over to scriptUpdate: the row loop in update stops and the command
	 * is stepped once per frame until it calls runScript().
	 */
	private void runScriptUpdate() {
		if (!runMultiScript) {
			runScriptUpdate = true;
			runScript = false;
		}
	}

	/**
	 * Called by a closing multiMode row: marks the saved commands for replay and moves past that
	 * row; type 0 halts the row loop and type 1 keeps it running.
	 */
	private void runMultiUpdate() {
		runMultiUpdate = true;
		eventIndex++;
		switch (multiUpdateType) {
		case 0:
			runScript = false;
			break;
		case 1:
			runScript = true;
			break;
		}
	}

	/*-----------cmd ctrl + update()---------------*/

	public void update() {
		// Order each frame: all rows that finish at once, then one replay step of the multiMode
		// commands, then one step of the current timed command. The loop ends only when a command
		// calls runScriptUpdate(), stopScript() or pauseScript().
		while (runScript) {
			cmdHandler();
		}
		multiUpdate();
		scriptUpdate();
	}

	/**
	 * Replays, once per frame, the timed commands a multiMode block started, until none of them
	 * has frames left.
	 */
	private void multiUpdate() {
		if (runMultiUpdate) {
			runMultiScript = true;
			boolean isOver = true;
			// Kept so that a type 1 block can restore the main script's own frame stepping after
			// the replay has forced the flag on.
			boolean isRunScriptUpdate = runScriptUpdate;
			// backup
			byte cmd = eventArray[eventIndex][0];
			// scriptUpdate dispatches on the opcode of the current row and reads arg, so both are
			// swapped for each saved command and put back afterwards.
			int[] cmdArg = arg;

			for (int i = 0; i < timeModeIndex; i++) {
				// Only active slots are replayed; any slot still above zero keeps isOver false for
				// another frame.
				if (timeModeArg[i][0] > 0) {
					// retry
					eventArray[eventIndex][0] = timeModeCmd[i];
					// arg is pointed at the slot itself rather than a copy, so the countdown that
					// scriptUpdate lowers in arg[0] is kept in the slot between frames.
					arg = timeModeArg[i];
					runScriptUpdate = true;
					scriptUpdate();
					isOver = false;
				}
			}

			// recover
			eventArray[eventIndex][0] = cmd;
			arg = cmdArg;
			runScriptUpdate = false;

			runMultiScript = false;
			// No slot was active, so the block is finished: its arrays are freed, the multi state
			// is reset and, for type 0, the row loop resumes.
			if (isOver) {
				timeModeArg = null;
				timeModeCmd = null;
				runMultiUpdate = false;
				isMultiModeClosed = false;
				switch (multiUpdateType) {
				case 0:
					runScript = true;
					break;
				}

			}
			// A type 1 block let the main script keep running, so its own frame stepping is put
			// back as it was before the replay.
			if (multiUpdateType == 1) {
				runScriptUpdate = isRunScriptUpdate;
			}
		}
	}

	/**
	 * Steps the current timed command by one frame, using the operands its start method left in
	 * arg; each case calls runScript() when its countdown reaches zero or when the dialog, menu or
	 * fade it waits on has closed.
	 */
	private void scriptUpdate() {
		if (runScriptUpdate) {
			switch (eventArray[eventIndex][0]) {

			case cameraMove:
				// The per-frame step is recomputed from the remaining distance and frames, so
				// rounding losses are made up: from view 0 to 100 over 3 frames the steps are 33,
				// then (100-33)/2 = 33, then 34. Type 1 keeps the fixed steps set in cameraMove,
				// and type 2 re-aims at the sprite each frame, following it if it moves.
				switch (arg[1]) {
				case 0:
					arg[5] = (arg[2] - Play.viewX) / arg[0];
					arg[6] = (arg[3] - Play.viewY) / arg[0];
					break;
				case 2:
					arg[5] = (Play.mySprite[arg[4]].px - Screen.SCREEN_WIDTH_MID - Play.viewX)
							/ arg[0];
					arg[6] = (Play.mySprite[arg[4]].py - Screen.SCREEN_HEIGHT_MID - Play.viewY)
							/ arg[0];
					break;
				}
				Play.viewX += arg[5];
				Play.viewY += arg[6];
				// Clamps the view to 0..mapWidth - SCREEN_WIDTH, or to 0 when the map is narrower
				// than the screen; the vertical clamp below does the same with heights.
				Play.viewX = Play.viewX < 0 ? 0
						: Play.viewX > Map.getInstance().mapWidth - Screen.SCREEN_WIDTH ? Map
								.getInstance().mapWidth - Screen.SCREEN_WIDTH > 0 ? Map
								.getInstance().mapWidth - Screen.SCREEN_WIDTH : 0 : Play.viewX;
				Play.viewY = Play.viewY < 0 ? 0
						: Play.viewY > Map.getInstance().mapHeight - Screen.SCREEN_HEIGHT ? Map
								.getInstance().mapHeight - Screen.SCREEN_HEIGHT > 0 ? Map
								.getInstance().mapHeight - Screen.SCREEN_HEIGHT : 0 : Play.viewY;
				// arg[0] counts the frames left; the move ends on the frame it reaches zero.
				arg[0]--;
				if (arg[0] <= 0) {
					runScript();
				}
				break;

			case spriteMove:
				// arg[10] is the sprite type: building, NPC, hero and boss move one sprite at
				// index arg[2], and any other type moves the index group in argEnemy[arg[2]].
				switch (arg[10]) {
				case S_MySprite.T_BUILDING:
				case S_MySprite.T_NPC:
				case S_MySprite.T_HERO:
				case S_MySprite.T_BOSS:
					// arg[1] selects the target: 0 an absolute point, 1 a fixed step per frame, 2
					// the sprite at index arg[8], 3 a point at offset (arg[8], arg[9]) from the
					// view. As with the camera, non-fixed steps are re-divided by the frames left
					// on each frame.
					switch (arg[1]) {
					case 0:
						arg[6] = (arg[3] - Play.mySprite[arg[2]].px) / arg[0];
						arg[7] = (arg[4] - Play.mySprite[arg[2]].py) / arg[0];
						break;
					case 1:
						arg[6] = arg[3];
						arg[7] = arg[4];
						break;
					case 2:
						arg[6] = (Play.mySprite[arg[8]].px - Play.mySprite[arg[2]].px)
								/ arg[0];
						arg[7] = (Play.mySprite[arg[8]].py - Play.mySprite[arg[2]].py)
								/ arg[0];
						break;
					case 3:
						arg[6] = (Play.viewX + arg[8] - Play.mySprite[arg[2]].px)
								/ arg[0];
						arg[7] = (Play.viewY + arg[9] - Play.mySprite[arg[2]].py)
								/ arg[0];
						break;
					}
					Play.mySprite[arg[2]].move(arg[6], arg[7]);
					// The camera follows the sprite unless the target is view-relative or arg[5],
					// the row's last operand, is non-zero.
					if (arg[1] != 3 && arg[5] == 0) {
						Play.viewPointUpdate(Play.mySprite[arg[2]].px,
								Play.mySprite[arg[2]].py);
					}
					break;
				default:
					switch (arg[1]) {
					case 0:
						// For a group, the step is taken from its first member and applied to
						// every member, so the members keep their spacing.
						arg[6] = (arg[3] - Play.mySprite[argEnemy[arg[2]][0]].px)
								/ arg[0];
						arg[7] = (arg[4] - Play.mySprite[argEnemy[arg[2]][0]].py)
								/ arg[0];
						break;
					case 1:
						arg[6] = arg[3];
						arg[7] = arg[4];
						break;
					case 2:
						arg[6] = (Play.mySprite[arg[8]].px - Play.mySprite[argEnemy[arg[2]][0]].px)
								/ arg[0];
						arg[7] = (Play.mySprite[arg[8]].py - Play.mySprite[argEnemy[arg[2]][0]].py)
								/ arg[0];
						break;
					case 3:
						arg[6] = (Play.viewX + arg[8] - Play.mySprite[argEnemy[arg[2]][0]].px)
								/ arg[0];
						arg[7] = (Play.viewY + arg[9] - Play.mySprite[argEnemy[arg[2]][0]].py)
								/ arg[0];
						break;
					}
					if (argEnemy[arg[2]] != null) {
						for (int j = 0; j < argEnemy[arg[2]].length; j++) {
							Play.mySprite[argEnemy[arg[2]][j]].move(arg[6],
									arg[7]);
						}
						// The camera follows a group only when it holds exactly one sprite.
						if (argEnemy[arg[2]].length == 1) {
							if (arg[1] != 3 && arg[5] == 0) {
								Play.viewPointUpdate(
										Play.mySprite[argEnemy[arg[2]][0]].px,
										Play.mySprite[argEnemy[arg[2]][0]].py);
							}
						}
					}
					break;
				}
				arg[0]--;
				if (arg[0] <= 0) {
					// Every group slot is released, not only this one, once the move finishes.
					for (int i = 0; i < argEnemy.length; i++) {
						argEnemy[i] = null;
					}
					runScript();
				}
				break;
			// Waits out the face animation started by setSprite type 2, whose frame count is in
			// arg[0].
			case setSprite:
				arg[0]--;
				if (arg[0] <= 0) {
					runScript();
				}
				break;
			case setHero:
				switch (arg[1]) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					// Shows one queued message on each frame where no dialog is open, so each
					// message waits for the previous one to close; arg[0] is the next message and
					// arg[2] the count. After the last one, the queue is dropped and the script
					// moves on.
					if (!Play.isDrawDialog) {
						if (arg[0] < arg[2]) {
							switch (expMessages[arg[0]][0]) {
							case 0:
								// Entry type 0 is an experience change, shown as a gain or, when
								// negative, as a loss with the sign removed; type 1 is the level
								// reached.
								Dialog.getInstance().setDialog(
										World.heroName[HeroControl.hero.heroIndex]
												.toCharArray(),
										expMessages[arg[0]][1] < 0 ? ("失去经验:" + -expMessages[arg[0]][1])
												.toCharArray()
												: ("获得经验:" + expMessages[arg[0]][1])
														.toCharArray());

								break;
							case 1:
								Dialog.getInstance().setDialog(
										World.heroName[HeroControl.hero.heroIndex]
												.toCharArray(),
										("升级到:" + expMessages[arg[0]][1] + "级！")
												.toCharArray());
								break;
							}
							arg[0]++;
						} else {
							expMessages = null;
							runScript();
						}
					}
					break;
				}
				break;
			case setItem:
				switch (arg[1]) {
				// Type 0 waits for the reward dialog shown by getPrise to close.
				case 0:
					// dialog update
					if (!Play.isDrawDialog) {
						runScript();
					}
					break;
				case 1:
					break;
				}
				break;
			case setScreenEffect:
				switch (arg[1]) {
				case 0:
					// Type 0 waits until the fade started by setScreenEffect has finished; type 1
					// counts down the shake frames.
					if (!GameMain.getInstance().isScreenDark) {
						runScript();
					}
					break;
				case 1:
					arg[0]--;
					if (arg[0] <= 0) {
						runScript();
					}
					break;
				}
				break;
			case checkInfo:
				break;
			case openMenu:
				switch (arg[1]) {
				case 0:
					// keyChooseMenu returning 0 or 1 writes 1 or 0 into the task whose id is in
					// bytes 2 and 3 of the row; any other value keeps the menu open for another
					// frame.
					switch (Play.getInstance().keyChooseMenu()) {
					case 0:
						World.taskInfo[Tools.getDoubleByte(
								eventArray[eventIndex][2],
								eventArray[eventIndex][3])] = 1;
						runScript();
						break;
					case 1:
						World.taskInfo[Tools.getDoubleByte(
								eventArray[eventIndex][2],
								eventArray[eventIndex][3])] = 0;
						runScript();
						break;
					}
					break;
				case 1:
					// Waits until the SMS shop handler reports that it has closed, then clears the
					// shop flag.
					if (!Sms.getInstance().keySmsShop()) {
						Play.isSmsShop = false;
						runScript();
					}
					break;
				case 2:
					if (!Play.isOpenShop) {
						runScript();
					} else {
						Menu_Role.getInstance().keyShop();
					}
					break;
				case 3:
					if (Menu_Role.isDrawTitles) {
						Menu_Role.getInstance().keyTitles();
					} else {
						// Calling update() right after runScript() runs the following rows in this
						// same frame instead of waiting for the next one.
						runScript();
						update();
					}
					break;
				case 4:
					if (Play.isWorldmap) {
						// A world-map choice other than -1 sends Play to scene loading while the
						// script stays on this row.
						if (Menu_Role.getInstance().keyWorldMap() != -1) {
							Play.getInstance().stateChange(Play.STATE_LOAD_SCENE);
						}
					} else {
						runScript();
						update();
					}
					break;
				case 5:
					// Menu state 0 means the role menu was closed; until then the menu is driven
					// from here.
					if (Menu_Role.getInstance().menuState == 0) {
						runScript();
						update();
						Play.isScriptMenu = false;
					} else {
						Menu_Role.getInstance().update();
					}
					break;
				}
				break;
			case multiMode:
				break;
			case scriptInit:
				break;
			case scriptDelay:
				arg[0]--;
				if (arg[0] <= 0) {
					runScript();
				}
				break;
			case scriptPause:
				break;
			case gotoScene:
				break;
			case gotoScript:
				break;
			case runSceneAI:
				break;
			case changeScene:
				// Waits for the fade-out started by changeScene, then loads the new scene, resets
				// to row 0 and stops running rows.
				if (!GameMain.getInstance().isScreenDark) {
					Play.getInstance().stateChange(Play.STATE_LOAD_SCENE);
					GameMain.isDrawDark = false;
					eventIndex = 0;
					stopScript();
				}
				break;
			case gameOver:
				break;
			case openDialog:
				break;
			case openTrigger:
				break;
			case inputDialog:
				// While the speaker's face plays action 8, reaching its last frame switches it to
				// action 10 from frame 0; the face keeps animating until the dialog closes.
				if (Play.isDrawFace && World.face.curA == 8) {
					if (World.face.isLastFrame()) {
						World.face.curA = 10;
						World.face.frameIndex = 0;
					}
					World.face.nextAction();
				}
				if (!Play.isDrawDialog) {
					Play.isDrawFace = false;
					runScript();
				}
				break;
			case npcFaceToNpc:
				break;
			case cleanBullet:
				break;
			case saveRms:
				break;
			case sign:
				break;
			case lookForSign:
				break;
			case s_if:
				break;
			case s_else:
				break;
			case s_endif:
				break;
			case s_case:
				break;
			case s_switch:
				break;
			case s_break:
				break;
			}
		}
	}

	/**
	 * Slot 0 is the left soft key and slot 1 the right; pressing the key later jumps to the sign
	 * row kfSign.
	 */
	private void setKeyFunction(byte keyFunctionType, String kfs, byte kfSign) {
		isKeyFunction[keyFunctionType] = true;
		KF_str[keyFunctionType] = kfs;
		KF_sign[keyFunctionType] = kfSign;
	}

	/**
	 * Only the flag and label are cleared; the stored sign stays but goes unused while the flag is
	 * false.
	 */
	private void closeKeyFunction(byte keyFunctionType) {
		isKeyFunction[keyFunctionType] = false;
		KF_str[keyFunctionType] = null;
	}

	/**
	 * Each label is drawn twice, first in white one pixel right and down, then in red on top.
	 * Anchors 68 and 72 equal the MIDP Graphics values BASELINE|LEFT and BASELINE|RIGHT.
	 */
	public void drawKeyFunction(Graphics gra) {
		if (isKeyFunction[0]) {
			Draw.drawString(gra, KF_str[0], 5, 355, 68, Data.COLOR_WHITE);
			Draw.drawString(gra, KF_str[0], 4, 354, 68, 0xc10308);
		}
		if (isKeyFunction[1]) {
			Draw.drawString(gra, KF_str[1], 635, 355, 72, Data.COLOR_WHITE);
			Draw.drawString(gra, KF_str[1], 634, 354, 72, 0xc10308);
		}
	}

	/**
	 * Both keys are checked on every call; if both fire, the right key's jump is the one that
	 * stays.
	 */
	public void keyKeyFunction() {
		if (isKeyFunction[0] && GameMain.isKeyPressed(Data.KEY_LEFT_SOFT)) {
			runScriptSign(KF_sign[0]);
		}
		if (isKeyFunction[1] && GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT)) {
			runScriptSign(KF_sign[1]);
		}
	}

	/*----------script ctrl end----------*/
	/*--------load script------*/
	public void loadScript(int worldIndex) {
		// Reads dialog file d<index> and event file e<index>, both from s/ with the .hy suffix.
		loadDialog("d" + worldIndex);
		loadEvent("e" + worldIndex);
	}

	private void loadDialog(String url) {
		// An IOException is swallowed, so a failed read leaves dialogStr as it was.
		try {
			DataInputStream DialogDis = new DataInputStream(Util
					.getInputStream("s/" + url + ".hy"));

			dialogStr = Tools.read(DialogDis, dialogStr);
			DialogDis.close();
		} catch (IOException e) {
		}
	}

	private void loadEvent(String url) {
		// Reset before reading, even when the read then fails.
		eventIndex = -1;
		try {
			DataInputStream EventDis = new DataInputStream(Util
					.getInputStream("s/" + url + ".hy"));

			eventArray = Tools.read(EventDis, eventArray);
			EventDis.close();

		} catch (IOException e) {
		}
	}

	/*----------check script----------*/
	public void checkTrigger(int taskId) {
		// A trigger row holds the task id at byte 1 and a condition count at byte 2; from byte 3,
		// each condition is a two-byte task index and the value it must equal, so with 2
		// conditions they sit in bytes 3-5 and 6-8. The first row whose conditions all hold
		// becomes eventIndex, and runScript() starts at the row after it; with no match nothing
		// changes.
		for (int i = 0; i < eventArray.length; i++) {
			if (eventArray[i][0] == openTrigger) {
				if (eventArray[i][1] == taskId) {
					boolean pass = true;
					for (int j = 0; j < eventArray[i][2]; j++) {
						if (World.taskInfo[Tools.getDoubleByte(
								eventArray[i][j * 3 + 3],
								eventArray[i][j * 3 + 4])] != eventArray[i][j * 3 + 5]) {
							pass = false;
							break;
						}
					}
					if (pass) {
						eventIndex = i;
						Play.getInstance().stateChange(Play.STATE_SCRIPT);
						runScript();
						break;
					}
				}
			}
		}
	}

	/**
	 * Does the same search as checkTrigger over openDialog rows, keyed by type at byte 1 and id at
	 * byte 2, with the count at byte 3 and conditions from byte 4. With no matching row the script
	 * pauses and control returns to the scene.
	 */
	public void checkDialog(int type, int id) {
		for (int i = 0; i < eventArray.length; i++) {
			if (eventArray[i][0] == openDialog) {
				if (eventArray[i][1] == type && eventArray[i][2] == id) {
					boolean pass = true;
					for (int j = 0; j < eventArray[i][3]; j++) {
						if (World.taskInfo[Tools.getDoubleByte(
								eventArray[i][j * 3 + 4],
								eventArray[i][j * 3 + 5])] != eventArray[i][j * 3 + 6]) {
							pass = false;
							break;
						}
					}
					if (pass) {
						eventIndex = i;
						Play.getInstance().stateChange(Play.STATE_SCRIPT);
						runScript();
						return;
					}
				}
			}
		}
		pauseScript();
	}

	public void checkScene(byte doorType) {
		// eventIndex is set one before the changeScene row so runScript() lands on it and
		// cmdHandler re-runs its conditions. The hero takes its walk action and the key is cleared
		// during the transition.
		for (int i = 0; i < eventArray.length; i++) {
			if (eventArray[i][0] == changeScene) {
				if (eventArray[i][1] == doorType) {
					eventIndex = i - 1;
					HeroControl.hero.setActionByActionId(S_MySprite.ACTION_WALK);
					GameMain.key = 0;
					Play.getInstance().stateChange(Play.STATE_SCRIPT);
					runScript();
					break;
				}
			}
		}
	}

	/*----------script command-----------*/
	private void cmdHandler() {
		// Runs the row at eventIndex. Commands that finish at once end with runScript(); timed
		// ones fill arg and call runScriptUpdate() so scriptUpdate can finish them. Two-byte
		// operands are joined with Tools.getDoubleByte.
		switch (eventArray[eventIndex][0]) {

		case cameraMove:
			cameraMove(eventArray[eventIndex][1],
					Tools.getDoubleByte(eventArray[eventIndex][2],
							eventArray[eventIndex][3]),
					Tools.getDoubleByte(eventArray[eventIndex][4],
							eventArray[eventIndex][5]),
					Tools.getDoubleByte(eventArray[eventIndex][6],
							eventArray[eventIndex][7]));
			break;
		case spriteMove:
			spriteMove(eventArray[eventIndex][1], eventArray[eventIndex][2],
					eventArray[eventIndex][3],
					Tools.getDoubleByte(eventArray[eventIndex][4],
							eventArray[eventIndex][5]),
					Tools.getDoubleByte(eventArray[eventIndex][6],
							eventArray[eventIndex][7]),
					Tools.getDoubleByte(eventArray[eventIndex][8],
							eventArray[eventIndex][9]),
					eventArray[eventIndex][10], eventArray[eventIndex][11]);
			break;
		case setSprite:
			setSprite(eventArray[eventIndex][1], eventArray[eventIndex][2],
					eventArray[eventIndex][3], eventArray[eventIndex][4]);
			break;
		// Byte 1 selects the action: 0 sets the level directly and zeroes exp, 1 changes the hero
		// index, 2 adds experience, 3 calls lvUp(0).
		case setHero:
			switch (eventArray[eventIndex][1]) {
			case 0:// set lv directly
				HeroControl.lv = eventArray[eventIndex][2];
				HeroControl.lvUp(0);
				HeroControl.exp = 0;
				break;
			case 1:
				HeroControl.hero.heroIndex = eventArray[eventIndex][2];
				break;
			case 2:
				// Three unsigned bytes make a 24-bit amount, high byte first: 0x01, 0x00, 0x2C
				// gives 65536 + 44 = 65580.
				addExp(((eventArray[eventIndex][2] & 0x000000ff) << 16)
						| ((eventArray[eventIndex][3] & 0x000000ff) << 8)
						| ((eventArray[eventIndex][4] & 0x000000ff)));
				// addExp waits for its dialogs; scriptUpdate moves on once they are shown.
				return;
			case 3:
				HeroControl.lvUp(0);
				break;
			}
			runScript();
			break;
		case setItem:
			switch (eventArray[eventIndex][1]) {
			case 0:
				// getPrise shows the reward dialog and waits for it to close instead of calling
				// runScript().
				getPrise(
						eventArray[eventIndex][2],
						eventArray[eventIndex][3],
						Tools.getDoubleByte(eventArray[eventIndex][4],
								eventArray[eventIndex][5]));
				break;
			case 1:
				HeroControl.getInstance().deleteNormalItem(
						eventArray[eventIndex][2],
						eventArray[eventIndex][3],
						Tools.getDoubleByte(eventArray[eventIndex][4],
								eventArray[eventIndex][5]));
				runScript();
				break;
			// Value 8 goes to setShortcut with the operands in the order 4, 2, 3; value 9 does
			// nothing; any other value creates one item and equips it.
			case 2:
				// item:0 equip:1~8 title:9
				switch (eventArray[eventIndex][2]) {
				case 9:
					break;
				case 8:
					HeroControl.getInstance().setShortcut(
							eventArray[eventIndex][4],
							eventArray[eventIndex][2],
							eventArray[eventIndex][3]);
					break;
				default:
					short[] itemInfo = Item.getNewItemInfo(
							eventArray[eventIndex][2],
							eventArray[eventIndex][3], 1);
					HeroControl.getInstance().addItem(itemInfo);
					HeroControl.getInstance().takeOnEquip(itemInfo);
					break;
				}

				runScript();
				break;
			}
			break;
		case setScreenEffect:
			switch (eventArray[eventIndex][1]) {
			// Byte 1 selects the effect: -4 hides the cover, -3 sets the screen color to opaque
			// white, 0 fades and waits, 1 shakes for a two-byte frame count, 2 starts an effect,
			// and 3 and 4 set the screen or cover color.
			case -4:
				Play.isCover = false;
				runScript();
				break;
			case -3:
				Play.getInstance().screenColor = 0xffffffff;
				runScript();
				break;
			case 0: // screen dark
				arg[1] = 0;
				GameMain.getInstance().setScreenDark(eventArray[eventIndex][2]);
				runScriptUpdate();
				break;
			case 1: // screen shake
				arg[1] = 1;
				arg[0] = Tools.getDoubleByte(eventArray[eventIndex][2],
						eventArray[eventIndex][3]);
				Play.getInstance().shakeTime = arg[0];
				runScriptUpdate();
				break;
			case 2:
				Play.getInstance().setEffect(eventArray[eventIndex][2], -1);
				runScript();
				break;
			case 3:
				// Bytes 2 to 4 are red, green and blue: 0x12, 0x34, 0x56 gives 0x123456.
				arg[1] = ((eventArray[eventIndex][2] & 0x000000ff) << 16)
						| ((eventArray[eventIndex][3] & 0x000000ff) << 8)
						| ((eventArray[eventIndex][4] & 0x000000ff));
				Play.getInstance().screenColor = arg[1];
				runScript();
				break;
			case 4:
				arg[1] = ((eventArray[eventIndex][2] & 0x000000ff) << 16)
						| ((eventArray[eventIndex][3] & 0x000000ff) << 8)
						| ((eventArray[eventIndex][4] & 0x000000ff));
				Play.getInstance().coverColor = arg[1];
				Play.isCover = true;
				runScript();
				break;
			}
			break;
		case checkInfo:
			switch (eventArray[eventIndex][1]) {
			case 0:// check task
				// Compares two task values and stores the result in the task named by bytes 2 and
				// 3: 1 when they are equal, -1 when the first is smaller, 0 when it is larger. A
				// first value of 3 and a second of 5 give -2, so -1.
				arg[2] = World.taskInfo[Tools.getDoubleByte(
						eventArray[eventIndex][4], eventArray[eventIndex][5])]
						- World.taskInfo[Tools.getDoubleByte(
								eventArray[eventIndex][6],
								eventArray[eventIndex][7])];
				arg[3] = Tools.getDoubleByte(eventArray[eventIndex][2],
						eventArray[eventIndex][3]);
				if (arg[2] < 0) {
					World.taskInfo[arg[3]] = -1;
				} else if (arg[2] > 0) {
					World.taskInfo[arg[3]] = 0;
				} else {
					World.taskInfo[arg[3]] = 1;
				}
				break;
			case 1:// check sms
				// Writes 1 when the SMS record at byte 4 is negative, else 0.
				if (Sms.smsRms[eventArray[eventIndex][4]] < 0) {
					World.taskInfo[Tools.getDoubleByte(
							eventArray[eventIndex][2], eventArray[eventIndex][3])] = 1;
				} else {
					World.taskInfo[Tools.getDoubleByte(
							eventArray[eventIndex][2], eventArray[eventIndex][3])] = 0;
				}
				break;
			case 2:
				// Writes 1 or 0 into the result task, depending on whether checkItem finds the
				// item type, index and count.
				if (HeroControl.getInstance().checkItem(
						eventArray[eventIndex][4], eventArray[eventIndex][5],
						Tools.getDoubleByte(eventArray[eventIndex][6],
								eventArray[eventIndex][7]))) {
					World.taskInfo[Tools.getDoubleByte(
							eventArray[eventIndex][2], eventArray[eventIndex][3])] = 1;

				} else {
					World.taskInfo[Tools.getDoubleByte(
							eventArray[eventIndex][2], eventArray[eventIndex][3])] = 0;
				}
				break;
			}
			runScript();
			break;
		case openMenu:
			System.out.println("eventArray[eventIndex]==="
					+ eventArray[eventIndex].length);
			// Stores the menu kind in arg[1] so scriptUpdate knows which menu to drive until it
			// closes.
			arg[1] = eventArray[eventIndex][1];
			switch (arg[1]) {
			case 0:
				// The three choice texts are consecutive dialog entries starting at the index in
				// bytes 4 and 5.
				arg[2] = Tools.getDoubleByte(eventArray[eventIndex][4],
						eventArray[eventIndex][5]);
				Play.getInstance().setChooseMenu(dialogStr[arg[2]],
						dialogStr[arg[2] + 1], dialogStr[arg[2] + 2]);
				break;
			case 1:// sms shop
				Play.isSmsShop = true;
				Sms.getInstance().setSmsShop(
						new byte[] { eventArray[eventIndex][2] }, 2);
				break;
			case 2:
				Menu_Role.getInstance().setShop(eventArray[eventIndex][2],
						eventArray[eventIndex][3]);
				break;
			case 3:
				Menu_Role.getInstance().setTitles(eventArray[eventIndex][2],
						eventArray[eventIndex][3]);
				break;
			case 4:
				Menu_Role.getInstance().updateWorldMap();
				break;
			case 5:
				Menu_Role.getInstance().setMenu();
				Menu_Role.getInstance().point0 = eventArray[eventIndex][2];
				Menu_Role.getInstance().menuUpdate(
						eventArray[eventIndex][2] + 1);
				Menu_Role.getInstance().menuStateChange(
						eventArray[eventIndex][2] + 1);
				Play.isScriptMenu = true;
				break;
			}
			runScriptUpdate();
			break;
		case multiMode:
			switch (eventArray[eventIndex][1]) {
			case 0:
				if (timeModeArg == null) {
					// Allocated once and reused while still set; its 20 slots limit how many timed
					// commands a block can hold.
					timeModeArg = new int[20][11];
					timeModeCmd = new byte[20];
				}
				int ei = -1;
				// Runs the rows after the opening multiMode row at once, one by one, until a
				// closing multiMode row (value 1 or 2) sets isMultiModeClosed through the nested call.
				for (ei = eventIndex + 1; isMultiModeClosed == false;) {
					if (eventArray[ei][0] == multiMode
							&& (eventArray[eventIndex][1] == 1 || eventArray[eventIndex][1] == 2)) {
						break;
					}
					eventIndex = ei;
					cmdHandler();
					// The nested command is timed, so its arg and opcode are copied into the first
					// free slot.
					if (runScriptUpdate == true) {
						for (byte n = 0; n < timeModeArg.length; n++) {
							if (timeModeArg[n][0] == 0) {
								timeModeCmd[n] = eventArray[eventIndex][0];
								for (byte i = 0; i < 11; i++) {
									timeModeArg[n][i] = arg[i];
								}
								break;
							}
						}
					}
					ei++;
				}
				// Finds the highest used slot by scanning from the end, so that multiUpdate scans
				// up to and including it.
				for (byte i = (byte) (timeModeArg.length - 1); i >= 0; i--) {
					if (timeModeArg[i][0] != 0) {
						timeModeIndex = i + 1;
						break;
					}
				}

				// ei is one past the closing row, so this assignment and runScript() move the main
				// script to the row after it.
				eventIndex = ei - 1;
				runScript();
				break;
			case 1:
			case 2:
				// Closing value 1 gives type 0 and value 2 gives type 1.
				multiUpdateType = (byte) (eventArray[eventIndex][1] - 1);
				isMultiModeClosed = true;
				runMultiUpdate();
				break;
			case 3:
				// Value 3 drops the saved commands and ends the replay without waiting.
				timeModeArg = null;
				timeModeCmd = null;
				runMultiUpdate = false;
				runScript();
				break;
			}
			break;
		case scriptInit:
			break;
		case scriptDelay:
			// Waits for the two-byte frame count in bytes 1 and 2.
			scriptDelay(Tools.getDoubleByte(eventArray[eventIndex][1],
					eventArray[eventIndex][2]));
			break;
		case scriptPause:
			pauseScript();
			break;
		case gotoScene:
			// Returns to scene state and moves to the sign row named by byte 1; runScriptSign
			// still sets the script running.
			Play.getInstance().stateChange(Play.STATE_SCENE);
			runScriptSign(eventArray[eventIndex][1]);
			isSceneScript = true;
			break;
		case gotoScript:
			Play.getInstance().stateChange(Play.STATE_SCRIPT);
			runScriptSign(eventArray[eventIndex][1]);
			break;
		case runSceneAI:
			Play.getInstance().stateChange(Play.STATE_SCENE);
			HeroControl.getInstance().runSceneAI(eventArray[eventIndex][1]);
			runScript();
			break;
		case changeScene: // initX,y, initAction, initScene
			// The row holds the door type, the target scene, a condition count n, then from byte 4
			// n triples of a two-byte task index and a value, then two-byte x and y and a
			// direction byte. With n = 1 the conditions are bytes 4-6, x is 7-8, y is 9-10 and the
			// direction is 11.
			short[][] taskInfo = new short[eventArray[eventIndex][3]][2];
			for (int i = 0; i < eventArray[eventIndex][3]; i++) {
				taskInfo[i][0] = (short) Tools.getDoubleByte(
						eventArray[eventIndex][i * 3 + 4],
						eventArray[eventIndex][i * 3 + 5]);
				taskInfo[i][1] = eventArray[eventIndex][i * 3 + 6];
			}
			changeScene(
					eventArray[eventIndex][1],
					eventArray[eventIndex][2],
					taskInfo,
					Tools.getDoubleByte(
							eventArray[eventIndex][eventArray[eventIndex][3] * 3 + 4],
							eventArray[eventIndex][eventArray[eventIndex][3] * 3 + 5]),
					Tools.getDoubleByte(
							eventArray[eventIndex][eventArray[eventIndex][3] * 3 + 6],
							eventArray[eventIndex][eventArray[eventIndex][3] * 3 + 7]),
					eventArray[eventIndex][eventArray[eventIndex][3] * 3 + 8]);
			break;
		case gameOver:
			GameMain.getInstance().stateChange(Menu.getInstance());
			stopScript();
			break;
		case openDialog:
			break;
		case openTrigger:
			break;
		case inputDialog:
			inputDialog(eventArray[eventIndex][1], // type
					eventArray[eventIndex][2], // id
					eventArray[eventIndex][3], // face_type
					eventArray[eventIndex][4], // position
					dialogStr[Tools.getDoubleByte(eventArray[eventIndex][5],
							eventArray[eventIndex][6])]); //  String
			break;
		case npcFaceToNpc:
			// Turns the first sprite toward the second, using the direction of their position
			// difference, then plays that direction's action once.
			arg[1] = getNpcIndex(eventArray[eventIndex][1], Tools
					.getDoubleByte(eventArray[eventIndex][2],
							eventArray[eventIndex][3]));
			arg[2] = getNpcIndex(eventArray[eventIndex][4], Tools
					.getDoubleByte(eventArray[eventIndex][5],
							eventArray[eventIndex][6]));
			Play.mySprite[arg[1]].setDegree(Tools.getSimpleDegree(
					Play.mySprite[arg[2]].px
							- Play.mySprite[arg[1]].px,
					Play.mySprite[arg[2]].py
							- Play.mySprite[arg[1]].py));
			Play.mySprite[arg[1]].checkWalkDirection();
			Play.mySprite[arg[1]]
					.setActionOnce(Play.mySprite[arg[1]].direction);
			runScript();
			break;
		case cleanBullet:
			S_BulletManager.getInstance().cleanBullet();
			runScript();
			break;
		case saveRms:
			// The save record name depends on the slot in use: s21 for slot 0, s22 otherwise.
			World.getInstance().saveRMS(
					World.curRmsIndex == 0 ? "s21" : "s22");
			runScript();
			break;
		case sign:
			runScript();
			break;
		case lookForSign:
			// Byte 2 sets the search: 0 looks forward from the next row, 1 backward from the
			// previous row, 2 from the start; the match is the sign row with the id in byte 1.
			// runScript() then steps past it, and with no match the script goes on after this row.
			switch (eventArray[eventIndex][2]) {
			case 0:
				for (int i = eventIndex + 1; i < eventArray.length; i++) {
					if (eventArray[i][0] == sign
							&& eventArray[i][1] == eventArray[eventIndex][1]) {
						eventIndex = i;
						break;
					}
				}
				break;
			case 1:
				if (eventIndex > 0) {
					for (int i = eventIndex - 1; i >= 0; i--) {
						if (eventArray[i][0] == sign
								&& eventArray[i][1] == eventArray[eventIndex][1]) {
							eventIndex = i;
							break;
						}
					}
				}
				break;
			case 2:
				for (int i = 0; i < eventArray.length; i++) {
					if (eventArray[i][0] == sign
							&& eventArray[i][1] == eventArray[eventIndex][1]) {
						eventIndex = i;
						break;
					}
				}
				break;
			}
			runScript();
			break;
		case setTaskState:
			// Bytes 1 and 2 are the task index, byte 3 the mode and byte 4 the amount.
			setTaskState(Tools.getDoubleByte(eventArray[eventIndex][1],
					eventArray[eventIndex][2]), eventArray[eventIndex][3],
					eventArray[eventIndex][4]);
			break;
		case setQQpoint:
			runScript();
			break;
		case setWorldMap:
			World.worldMapUnlocked[eventArray[eventIndex][1]] = true;
			runScript();
			break;

		case s_if:
			boolean pass = true;
			// Byte 1 is the block id and byte 2 the condition count; from byte 3, each condition
			// is a two-byte task index and a required value. All conditions must hold for the
			// following rows to run.
			for (int i = 0; i < eventArray[eventIndex][2]; i++) {
				if (World.taskInfo[Tools.getDoubleByte(
						eventArray[eventIndex][i * 3 + 3],
						eventArray[eventIndex][i * 3 + 4])] != eventArray[eventIndex][i * 3 + 5]) {
					pass = false;
					break;
				}
			}
			if (!pass) {
				// On failure it jumps to the first else or endif with the same id, searching from
				// this row, and runScript() then steps past it into the else branch or after the
				// block. Nested blocks need distinct ids to pair correctly.
				for (int i = eventIndex; i < eventArray.length; i++) {
					if (eventArray[i][0] == s_else || eventArray[i][0] == s_endif) {
						if (eventArray[i][1] == eventArray[eventIndex][1]) {
							eventIndex = i;
							break;
						}
					}
				}
			}
			runScript();
			break;
		case s_else:
			// Reached at the end of a taken branch; skips ahead to the matching endif.
			for (int i = eventIndex; i < eventArray.length; i++) {
				if (eventArray[i][0] == s_endif) {
					if (eventArray[i][1] == eventArray[eventIndex][1]) {
						eventIndex = i;
						break;
					}
				}
			}
			runScript();
			break;
		case s_endif:
			runScript();
			break;
		case s_switch:
			// arg[0] records whether a case matched; bytes 2 and 3 name the task whose value is
			// compared with byte 2 of each case row that has this id.
			arg[0] = 0;
			arg[1] = Tools.getDoubleByte(eventArray[eventIndex][2],
					eventArray[eventIndex][3]);
			for (int i = eventIndex + 1; i < eventArray.length; i++) {
				if (eventArray[i][0] == s_case) {
					if (eventArray[i][1] == eventArray[eventIndex][1]) {
						if (eventArray[i][2] == World.taskInfo[arg[1]]) {
							arg[0] = 1;
							eventIndex = i;
							break;
						}
					}
				}
			}
			// With no matching case, the default row with this id is used; with neither, the
			// script goes on after the switch row.
			if (arg[0] == 0) {
				for (int i = eventIndex + 1; i < eventArray.length; i++) {
					if (eventArray[i][0] == s_default) {
						if (eventArray[i][1] == eventArray[eventIndex][1]) {
							eventIndex = i;
							break;
						}
					}
				}
			}
			// case 进去后，直到 break，继续执行。
			runScript();
			break;
		case s_case:
			runScript();
			break;
		case s_break:
			// Jumps to the matching endSwitch; runScript() is called only when one is found.
			for (int i = eventIndex + 1; i < eventArray.length; i++) {
				if (eventArray[i][0] == s_endSwitch) {
					if (eventArray[i][1] == eventArray[eventIndex][1]) {
						eventIndex = i;
						runScript();
						break;
					}
				}
			}
			break;
		case s_endSwitch:
			runScript();
			break;
		case s_default:
			runScript();
			break;
		case setKeyFunction:
			// Byte 3 is the key slot, bytes 1 and 2 the label text index, and byte 4 the sign to
			// jump to.
			setKeyFunction(eventArray[eventIndex][3], dialogStr[Tools
					.getDoubleByte(eventArray[eventIndex][1],
							eventArray[eventIndex][2])],
					eventArray[eventIndex][4]);
			runScript();
			break;
		case closeKeyFunction:
			closeKeyFunction(eventArray[eventIndex][1]);
			runScript();
			break;
		case loadPlayerInfo:
			break;
		case setWorldMap_tip:
			Play.setWorldMapTip(eventArray[eventIndex][1],
					eventArray[eventIndex][2], eventArray[eventIndex][3],
					Tools.getDoubleByte(eventArray[eventIndex][4],
							eventArray[eventIndex][5]),
					Tools.getDoubleByte(eventArray[eventIndex][6],
							eventArray[eventIndex][7]));
			runScript();
			break;
		default:
			break;
		}
	}

	/**
	 * Jumps to the first sign row with this id and runs from the row after it; used by gotoScene,
	 * gotoScript and the soft keys. With no such row, the script advances from its current row.
	 */
	public void runScriptSign(int signIndex) {
		for (int i = 0; i < eventArray.length; i++) {
			if (eventArray[i][0] == sign && eventArray[i][1] == signIndex) {
				eventIndex = i;
				break;
			}
		}
		runScript();
	}

	/**
	 * Type 6 adds num * 100 money (5 gives 500), type 8 teaches the skill at index, and any other
	 * type adds num items. Each shows a dialog, and scriptUpdate continues once it closes; arg[1]
	 * = 0 selects that wait.
	 */
	private void getPrise(int type, int index, int num) {
		arg[1] = 0;
		if (type == 6) {
			HeroControl.getInstance().addMoney(num * 100);
			Dialog.getInstance().setDialog("获得金钱:".toCharArray(),
					("" + (num * 100)).toCharArray());
		} else if (type == 8) {
			// The skill list stores the bit number negated: a value of -3 sets bit 1 << 3 = 8.
			HeroControl.heroSkillLearnInfo |= 1 << -World.heroSkillList[index][1];
			Dialog.getInstance().setDialog("习得技能".toCharArray(),
					World.heroSkillName[index], Data.COLOR_RED);
		} else {
			HeroControl.getInstance().addItem(Item.getNewItemInfo(type, index, num));
			Dialog.getInstance().setDialog("获得".toCharArray(),
					Item.ITEM_NAME[type][index], ("x" + num).toCharArray(),
					Item.getItemColor(type, index));
		}
		runScriptUpdate();
	}

	/**
	 * scriptUpdate counts arg[0] down once per frame.
	 */
	private void scriptDelay(int time) {
		arg[0] = time;
		runScriptUpdate();
	}

	private void inputDialog(byte n_type, byte n_id, byte n_faceId,
			byte position, String dialog) {

		// The dialog type returned by checkDialog is passed to setDialog together with the
		// speaker's name.
		byte type = Dialog.getInstance().checkDialog(n_type, n_id, n_faceId,
				position);
		Dialog.getInstance().setDialog(type, dialog.toCharArray(),
				S_MySprite.getSpriteName(n_type, n_id));

		// Speakers other than the hero and the system get face action 8 on their sprite, which
		// scriptUpdate animates until the dialog closes.
		if (n_type != S_MySprite.T_HERO && n_type != S_MySprite.T_SYSTEM) {
			setMultiFace(n_type, n_id, (byte) 8);
		} else {
			runScriptUpdate();
		}

	}

	/**
	 * Returns control to the scene and stops running rows; a later run needs a check method or
	 * runScript(int).
	 */
	private void pauseScript() {
		Play.getInstance().stateChange(Play.STATE_SCENE);
		stopScript();
	}

	private void setMultiFace(byte n_type, byte n_id, byte face_type) {
		world.loadFace();
		// Frame count for the face: an action array of length 3 gives ((3 + 1) << 1) + 1 = 9.
		arg[0] = ((World.face.A[face_type].length + 1) << 1) + 1;
		arg[1] = getNpcIndex(n_type, n_id);
		Play.mySprite[arg[1]].setFace(face_type, 0, false);
		runScriptUpdate();
	}

	/**
	 * type is the target kind (see scriptUpdate); x and y are a point, or a sprite type and id for
	 * type 2; time is the frame count; action is played once, with -1 for none; arg2 is a
	 * screen-area index for type 3 and a camera flag otherwise. With time 0 the sprite is placed
	 * at once.
	 */
	private void spriteMove(int type, int spriteType, int spriteId, int x,
			int y, int time, int action, int arg2) {
		arg[10] = spriteType;
		switch (spriteType) {
		case S_MySprite.T_BUILDING:
		case S_MySprite.T_NPC:
		case S_MySprite.T_HERO:
		case S_MySprite.T_BOSS:
			arg[2] = getNpcIndex(spriteType, spriteId);
			Play.mySprite[arg[2]].setVisible(true);
			if (action != -1) {
				Play.mySprite[arg[2]].setActionOnce(action);
			}
			break;
		default:
			// Other sprite types take the first free argEnemy slot, and arg[2] then holds the slot
			// index rather than a sprite index.
			for (int i = 0; i < argEnemy.length; i++) {
				if (argEnemy[i] == null) {
					argEnemy[i] = getNpcIndexes(spriteType, spriteId, action);
					arg[2] = i;
					break;
				}
			}
			break;
		}
		if (time == 0) {
			switch (spriteType) {
			case S_MySprite.T_BUILDING:
			case S_MySprite.T_NPC:
			case S_MySprite.T_HERO:
			case S_MySprite.T_BOSS:
				switch (type) {
				case 0:
					Play.mySprite[arg[2]].setPosition(x, y);
					break;
				case 2:
					arg[3] = getNpcIndex(x, y);
					Play.mySprite[arg[2]].setPosition(
							Play.mySprite[arg[3]].px,
							Play.mySprite[arg[3]].py);
					break;
				case 3:
					// arg2 picks one of nine anchor points in the view: column arg2 % 3 and row
					// arg2 / 3, each step half a screen. arg2 = 5 gives column 2 and row 1, so x
					// lands at 2 * SCREEN_WIDTH_MID + x past viewX.
					Play.mySprite[arg[2]].setPosition(arg2 % 3 * Screen.SCREEN_WIDTH_MID + x
							+ Play.viewX, arg2 / 3 * Screen.SCREEN_HEIGHT_MID + y + Play.viewY);
					break;
				}
				break;
			default:
				switch (type) {
				case 0:
					Play.mySprite[argEnemy[arg[2]][0]].setPosition(x, y);
					break;
				case 2:
					arg[3] = getNpcIndex(x, y);
					Play.mySprite[argEnemy[arg[2]][0]].setPosition(
							Play.mySprite[arg[3]].px,
							Play.mySprite[arg[3]].py);
					break;
				case 3:
					Play.mySprite[argEnemy[arg[2]][0]].setPosition(arg2 % 3
							* Screen.SCREEN_WIDTH_MID + x + Play.viewX, arg2 / 3 * Screen.SCREEN_HEIGHT_MID + y
							+ Play.viewY);
					break;
				}
				break;
			}
			if (type != 3 && arg2 == 0) {
				switch (spriteType) {
				case S_MySprite.T_BUILDING:
				case S_MySprite.T_NPC:
				case S_MySprite.T_HERO:
				case S_MySprite.T_BOSS:
					Play.viewPointUpdate(Play.mySprite[arg[2]].px,
							Play.mySprite[arg[2]].py);
					break;
				default:
					if (argEnemy[arg[2]] != null) {
						if (argEnemy[arg[2]].length == 1) {
							Play.viewPointUpdate(
									Play.mySprite[argEnemy[arg[2]][0]].px,
									Play.mySprite[argEnemy[arg[2]][0]].py);
						}
					}
					break;
				}
			}
			runScript();
		} else {
			// Stores everything scriptUpdate needs; for type 3, the view-relative target is fixed
			// now and the current view offset is added on each frame.
			arg[0] = time;
			arg[1] = type;
			arg[3] = x;
			arg[4] = y;
			arg[5] = arg2;
			switch (type) {
			case 2:
				arg[8] = getNpcIndex(x, y);
				break;
			case 3:
				arg[8] = arg2 % 3 * Screen.SCREEN_WIDTH_MID + x;
				arg[9] = arg2 / 3 * Screen.SCREEN_HEIGHT_MID + y;
				break;
			}
			runScriptUpdate();
		}
	}

	/**
	 * spriteId -1 matches every sprite of the type. Types 4 and 5 act on fightSprite (4 sets
	 * state, 5 sets direction and its degree: right 0, down 90, left 180, up 270); the others act
	 * on mySprite: 0 action, 1 visibility, 2 face with a wait, 3 pri.
	 */
	private void setSprite(int type, int spriteType, int spriteId, int value) {
		int i = 0;
		switch (type) {
		case 4:
		case 5:
			for (i = 0; i < Play.fightSprite_len; i++) {
				if (Play.fightSprite[i].spriteType == spriteType) {
					if (spriteId == -1 || Play.fightSprite[i].spriteId == spriteId) {
						switch (type) {
						case 4:
							Play.fightSprite[i].state = (byte) value;
							break;
						case 5:
							switch (value) {
							case S_MySprite.D_UP:
								this.arg[1] = 270; // up
								break;
							case S_MySprite.D_DOWN:
								this.arg[1] = 90; // down
								break;
							case S_MySprite.D_LEFT:
								this.arg[1] = 180; // left
								break;
							case S_MySprite.D_RIGHT:
								this.arg[1] = 0; // right
								break;
							}
							Play.fightSprite[i].direction = (byte) value;
							Play.fightSprite[i].setDegree(this.arg[1]);
							break;
						}
					}
				}
			}
			break;
		default:
			for (i = 0; i < Play.mySprite_len; i++) {
				if (Play.mySprite[i].spriteType == spriteType) {
					if (spriteId == -1 || Play.mySprite[i].spriteId == spriteId) {
						switch (type) {
						case 0:
							Play.mySprite[i].setActionOnce(value);
							break;
						case 1:
							Play.mySprite[i].setVisible(value == 1);
							break;
						case 2:
							// Stops at the first match: the face is shown, its frame count is set,
							// and the script waits instead of calling runScript().
							world.loadFace();
							this.arg[0] = ((World.face.A[value].length + 1) << 1) + 1;
							this.arg[1] = getNpcIndex(spriteType,
									Play.mySprite[i].spriteId);
							Play.mySprite[i].setFace(value, 0, true);
							runScriptUpdate();
							return;
						case 3:
							Play.mySprite[i].pri = (byte) value;
							break;
						}
					}
				}
			}
			break;
		}
		runScript();
	}

	/**
	 * Type 0 centers the view on point (arg1, arg2) and type 2 on the sprite of type arg1 and id
	 * arg2, either at once when time is 0 or over time frames; type 1 moves the view by (arg1,
	 * arg2) on each frame.
	 */
	private void cameraMove(int type, int arg1, int arg2, int time) {
		switch (type) {
		case 2:
			arg[4] = getNpcIndex(arg1, arg2);
			arg1 = Play.mySprite[arg[4]].px;
			arg2 = Play.mySprite[arg[4]].py;
			// falls through to center the camera on the sprite
		case 0:
			if (time == 0) {
				Play.viewX = arg1 - Screen.SCREEN_WIDTH_MID;
				Play.viewY = arg2 - Screen.SCREEN_HEIGHT_MID;
				// Unlike the per-frame clamp in scriptUpdate, the upper bound applies only when
				// the map is at least as wide as the screen; a negative value is always pulled
				// back to 0.
				Play.viewX = Play.viewX < 0 ? 0
						: Play.viewX > Map.getInstance().mapWidth - Screen.SCREEN_WIDTH
								&& Map.getInstance().mapWidth - Screen.SCREEN_WIDTH >= 0 ? Map
								.getInstance().mapWidth - Screen.SCREEN_WIDTH : Play.viewX;
				Play.viewY = Play.viewY < 0 ? 0
						: Play.viewY > Map.getInstance().mapHeight - Screen.SCREEN_HEIGHT
								&& Map.getInstance().mapHeight - Screen.SCREEN_HEIGHT >= 0 ? Map
								.getInstance().mapHeight - Screen.SCREEN_HEIGHT : Play.viewY;
				runScript();
			} else {
				arg[1] = type;
				// The target is stored as the view's top-left corner, half a screen up and to the
				// left of the center point.
				arg[2] = arg1 - Screen.SCREEN_WIDTH_MID;
				arg[3] = arg2 - Screen.SCREEN_HEIGHT_MID;
				arg[0] = time;
				runScriptUpdate();
			}
			break;
		case 1:
			arg[1] = type;
			arg[5] = arg1;
			arg[6] = arg2;
			arg[0] = time;
			runScriptUpdate();
			break;
		}
	}

	/**
	 * Adds exp, clamped at 0, then levels up while exp reaches getExpMax, carrying the remainder:
	 * with 120 exp and a max of 100 the hero levels once and keeps 20. Each step is queued in
	 * expMessages, which has room for the change and nine levels; arg[1] = 2 and arg[0] = 0 start
	 * the display in scriptUpdate.
	 */
	private void addExp(int exp) {
		expMessages = new int[10][2];
		arg[1] = 2;
		arg[2] = 0;
		HeroControl.exp += exp;
		if (HeroControl.exp < 0) {
			HeroControl.exp = 0;
		}
		expMessages[arg[2]][0] = 0;
		expMessages[arg[2]][1] = exp;
		arg[2]++;

		int lvExp;
		while (true) {
			lvExp = HeroControl.getExpMax();
			if (HeroControl.exp >= lvExp) {
				HeroControl.exp -= lvExp;

				HeroControl.lvUp(1);

				expMessages[arg[2]][0] = 1;
				expMessages[arg[2]][1] = HeroControl.lv;
				arg[2]++;
			} else {
				break;
			}
		}
		arg[0] = 0;
		runScriptUpdate();
	}

	/**
	 * The first condition that holds decides. With a real scene it jumps i * 2 rows ahead before
	 * runScript(), so condition 0 leads to the next row and condition 1 to the row three ahead;
	 * with scene -1 the script pauses. When no condition holds and the scene is real, the spawn
	 * point is stored and a fade-out starts, which scriptUpdate waits on before loading; with
	 * scene -1 the script just continues.
	 */
	private void changeScene(byte door_type, byte world_scene, short[][] taskInfo,
			int px, int py, byte NPC_dir) {

		for (int i = 0; i < taskInfo.length; i++) {
			if (World.taskInfo[taskInfo[i][0]] == taskInfo[i][1]) {
				if (world_scene != -1) {
					eventIndex += i * 2;
					runScript();
				} else {
					pauseScript();
				}
				return;
			}
		}

		if (world_scene != -1) {
			World.initX = px;
			World.initY = py;
			World.initAction = NPC_dir;
			World.initScene = world_scene;

			Play.getInstance().setEffect((byte) -1, 0);
			screenDark(-1);
		} else {
			runScript();
		}
	}

	/**
	 * The wait in scriptUpdate runs under the current row's opcode, which for changeScene loads
	 * the scene once the fade ends.
	 */
	private void screenDark(int type) {
		GameMain.getInstance().setScreenDark(type);
		runScriptUpdate();
	}

	/**
	 * Up to ten groups of sprite indexes moved by spriteMove for types other than building, NPC,
	 * hero and boss; all slots are cleared when any timed move ends.
	 */
	private int[][] argEnemy = new int[10][];

	/**
	 * Counts matches first to size the array, so no match returns an empty array. action -1 leaves
	 * the action unchanged.
	 */
	private int[] getNpcIndexes(int type, int id, int action) {
		int n = 0;
		int count = 0;
		for (int i = 0; i < Play.mySprite_len; i++) {
			if (Play.mySprite[i].spriteType == type
					&& Play.mySprite[i].spriteId == id) {
				count++;
			}
		}
		int[] spriteList = new int[count];
		for (int i = 0; i < Play.mySprite_len; i++) {
			if (Play.mySprite[i].spriteType == type
					&& Play.mySprite[i].spriteId == id) {
				spriteList[n] = i;
				n++;
				if (action != -1) {
					Play.mySprite[i].setActionOnce(action);
				}
			}
		}
		return spriteList;
	}

	/**
	 * The hero is found by type alone; other types need both type and id. With no match it returns
	 * 0, the first sprite.
	 */
	private int getNpcIndex(int type, int id) {
		switch (type) {
		case S_MySprite.T_HERO:
			for (int i = 0; i < Play.mySprite_len; i++) {
				if (Play.mySprite[i].spriteType == type) {
					return i;
				}
			}
			break;
		default:
			for (int i = 0; i < Play.mySprite_len; i++) {
				if (Play.mySprite[i].spriteType == type
						&& Play.mySprite[i].spriteId == id) {
					return i;
				}
			}
			break;
		}
		return 0;
	}

	public int OneID = -1;
	private int spriteType1 = 0;
	private boolean enemyOk = false;

	/**
	 * Finds the first scriptInit row whose conditions all hold (count at byte 1, conditions from
	 * byte 2) and sets it up to run from the next row. The flags are set directly rather than
	 * through runScript(), so the multi-replay guard is bypassed and the Play state is left
	 * unchanged. With no match the script pauses.
	 */
	public void checkSceneInit() {
		for (int i = 0; i < eventArray.length; i++) {
			if (eventArray[i][0] == scriptInit) {
				boolean pass = true;
				for (int j = 0; j < eventArray[i][1]; j++) {
					if (World.taskInfo[Tools
							.getDoubleByte(eventArray[i][j * 3 + 2],
									eventArray[i][j * 3 + 3])] != eventArray[i][j * 3 + 4]) {
						pass = false;
						break;
					}
				}
				if (pass) {
					eventIndex = i;
					runScriptUpdate = false;
					runScript = true;
					eventIndex++;
					return;
				}
			}
		}
		pauseScript();
	}

	/**
	 * Type -1 subtracts taskState, 0 assigns it and 1 adds it; any other type changes nothing, but
	 * the script still goes on.
	 */
	private void setTaskState(int taskId, byte type, byte taskState) {
		switch (type) {
		case -1:
			World.taskInfo[taskId] -= taskState;
			break;
		case 0:
			World.taskInfo[taskId] = taskState;
			break;
		case 1:
			World.taskInfo[taskId] += taskState;
			break;
		}

		runScript();
	}
}
