/*
 * Runs the game as a single full-screen Canvas. getInstance builds the one instance and loads the
 * menus, saved state and SMS settings. run drives gameLoop, which paints, updates the current
 * Screen and paces frames to RUN_TIME until quit clears isGame. Physical keys and touches both end
 * up as bits in the static key mask, which scenes read through isKeyHold, isKeyPressed and
 * keyFireDelay. Scene changes requested with stateChange take effect at the start of the next
 * update, after the old scene is freed, and setScreenDark starts a grid-of-squares transition
 * drawn over the scene.
 */
package cn.teldafen.nt;

import android.view.KeyEvent;

import com.PayInfo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏类
 */
public final class GameMain extends Canvas implements Runnable {
    /**
     * Number of keyFireDelay calls for which the delayed-fire bit stays set after FIRE is let go.
     */
    private static final byte KEY_FIRE_DELAY_MX = 4;   // 按住FIRF键时，发射的延迟
    public static final int RUN_TIME = 80;             // 表示>=80毫秒调用一次main的run（）方法
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;// 左软键的键值，右软键的键值
    /**
     * Advanced once per update that gets past the pause screen.
     */
    public static int timeCount;         // 时间
    /**
     * Bit mask of the Data.KEY_* flags now held; keys and touches set it, and releases, pausing
     * and scene changes clear it.
     */
    public static int key;                // 键Attribute
    public static boolean isPauseGame = false;// 游戏是否被暂停
    private static boolean isPauseMenu = false;// 对话框是否被打开
    public static boolean musicOn = false;   // 音乐是否打开
    private boolean isGame = true;         // 游戏是否运行的标记
    private static boolean superMode = false; // 是否开启SUPER模式
    private static GameMain gm;           // GMGame实例
    public Screen curS;                 // 当前运行的场景
    public Screen nextS;                // 下一个运行场景
    public static boolean isSmsReal = true;// 短信代码是否正确
    public static boolean isDYDSms = false;// 短信是否是短代的
    public boolean isScreenDark = false;// 场景动画开关
    /**
     * Transition parameters set by setScreenDark: [0] cell size, [1] rows of cells, [2] direction
     * (-1 or 1), [3] pattern, [4] step counter advanced each drawn frame.
     */
    private int[] screenDarkArg = new int[5]; // 图片的变换形状
    static boolean isDrawDark = false;
    private int curKeyAction = -1;
    private static int curPointerX = -1, curPointerY = -1;
    /**
     * Sum of frame times, each counted as at least RUN_TIME; gc resets it.
     */
    private long runtime;                 // 游戏运行的时间
    private byte keyFireDelayCount;       // 控制按住FIRE键
    private S_Effect_Large ui;

    // 开始场景的按键图片信息
    private static final short[][] P_LOGO_KEY = {
            {Data.KEY_LEFT_SOFT, 0, 300, 151, 60},
            {Data.KEY_RIGHT_SOFT, 0, 0, Screen.SCREEN_WIDTH, Screen.SCREEN_HEIGHT}
    };
    // 按键图片信息
    private static final short[][] P_KEY = {
            {Data.KEY_NUM1, 411, 301, 77, 85},
            {Data.KEY_NUM3, 419, 233, 67, 63},
            {Data.KEY_NUM7, 476, 163, 68, 52},
            {Data.KEY_NUM9, 556, 133, 71, 65},
            {Data.KEY_LEFT_SOFT, 0, 0, 158, 45},
            {Data.KEY_RIGHT_SOFT, 482, 0, 158, 45},
            {Data.KEY_UP, 65, 150, 76, 64},
            {Data.KEY_DOWN, 65, 296, 76, 64},
            {Data.KEY_LEFT, 0, 214, 64, 79},
            {Data.KEY_RIGHT, 143, 214, 64, 79},
            {Data.KEY_FIRE, 489, 205, 144, 149}
    };
    // The table the last touch was checked in, which its release clears.
    private short[][] pressedKeys = P_KEY;
    // 菜单信息
    private static final short[][] P_KEY1 = {
            {Data.KEY_LEFT_SOFT, 0, 315, 45, 45},
            {Data.KEY_RIGHT_SOFT, 440, 315, 200, 45}

    };
    /**
     * Flag of the last touched button, or -1 after clean_key; the pause screen passes it to
     * drawkey.
     */
    public static int keystate = -1;// 表参选中的菜单项
    /**
     * Flag of the previous first tap in menu state 1, so a second tap on the same button turns
     * into FIRE.
     */
    public static int doublekey = -1000;
    PayInfo payInfo;
    String lastMessage;

    // 构造函数
    private GameMain() {
        setFullScreenMode(true);
    }

    public static GameMain getInstance() {
        // Lazy singleton: gm is stored before init runs, so a getInstance call made during init
        // gets this same object instead of building another.
        if (gm == null) {
            gm = new GameMain();
            gm.init();
        }
        return gm;
    }

    public static void setSuperMode(boolean isSuperMode) {
        superMode = isSuperMode;
    }

    /**
     * 初始化游戏内容
     */
    private void init() {
        Sms.config();
        // Logo is switched to and initialised at once through setCurS, not deferred the way
        // stateChange is.
        setCurS(Logo.getInstance()); // 设置当前的场景

        Menu_Role.getInstance().init();
        World.loadStateUC();
        Menu.getInstance().init();
        if (Sms.smsCode())
            isSmsReal = false;
        World.loadRMS_sms();
    }

    /**
     * 当切换程序时，暂停游戏
     */
    @Override
    protected void hideNotify() {
        // Only acts while the loop is still running. During an SMS send the game is not paused,
        // but sound is still muted and keys are cleared so none stays stuck down.
        if (isGame) {
            if (!Sms.isSendMessage) {
                isPauseGame = true;   // 游戏被暂停
                isPauseMenu = true;   // 对话被打开
            }
            Sound.hideSoundNotify(); // 游戏音效被暂停(即静音）
            key = 0;             // 所有键Attribute被清除(即键不被按)
        }
    }

    /**
     * 取消游戏暂停
     */
    @Override
    protected void showNotify() {
        // isPauseMenu stays set, so the loop resumes but update keeps showing the pause screen
        // until a key arrives.
        isPauseGame = false;
        key = 0;
    }

    // 连接网络
    public void platformRequest(String url) {
        // Pauses and mutes first, then ends the MIDlet, hands the URL to the platform and finally
        // kills this process, so the game does not resume after the request.
        hideNotify();

        Midlet.s_midlet.finish();
        Midlet.s_midlet.platformRequest(url);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 退出游戏
    public void quit() {
        Sound.hideSoundNotify(); // 游戏音效被暂停
        // gameLoop sees this on its next check and returns, after which run destroys the MIDlet.
        isGame = false;         // 游戏结束
    }

    // 游戏循环
    public void gameLoop() {
        long time, time_old = System.currentTimeMillis();
        while (isGame) {
            // 如果游戏被暂停，休眠一聚时间
            if (isPauseGame) {
                // While paused the loop only sleeps in one-second steps, drawing and updating
                // nothing.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // 绘画
            time_old = System.currentTimeMillis();
            // serviceRepaints waits for the pending paint to finish, so drawing and update do not
            // overlap within a frame.
            repaint();
            serviceRepaints();
            // 刷新游戏
            update();
            // In super mode frames run back to back with no sleep, and runtime is not advanced.
            if (!superMode) {
                // 计算刷新游戏所用的时间
                time = System.currentTimeMillis() - time_old;
                // 返回实际的时间
                runtime += time > RUN_TIME ? time : RUN_TIME;
                // Example: a 30 ms frame sleeps 50 ms and adds 80 to runtime; a 120 ms frame
                // sleeps nothing and adds 120.
                if (time < RUN_TIME) {
                    try {
                        Thread.sleep(RUN_TIME - time);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    // 刷新游戏
    private void update() {
        // The pause screen swallows frames until any key arrives. That key closes it, redraws the
        // background, restores sound and is then cleared, so the scene never sees it.
        if (isPauseMenu) {
            // 打开对话退出
            if (key == 0) {
                return;
            }
            // 关闭对话
            isPauseMenu = false;
            Menu_Role.isDraw = true;
            Play.freshBg();
            Sound.setSound(Sound.nCurrentSoundIndex);
            key = 0;
        }
        timeCount++;
        // 切换场景
        if (nextS != null) {
            if (curS != null) {
                curS.free();
                curS = null;
            }
            curS = nextS;
            nextS = null;
            // 初始场景
            curS.init();
        }
        // 刷新场景
        curS.update();
    }

    // 按住FIRE键时的延迟处理
    public void keyFireDelay() {
        // Holding FIRE keeps the counter at 4. After release the KEY_FIRE_DELAY_R bit stays on for
        // the next 4 calls (counter 4, 3, 2, 1) and is cleared on the fifth.
        if (isKeyHold(Data.KEY_FIRE)) {
            keyFireDelayCount = KEY_FIRE_DELAY_MX;
        } else if (keyFireDelayCount > 0) {
            keyFireDelayCount--;
            key |= Data.KEY_FIRE_DELAY_R;
        } else
            key &= ~Data.KEY_FIRE_DELAY_R;
    }

    // 绘画游戏画面
    private void render(Graphics graphics) {
        // While the pause screen is open the scene is not drawn at all, and once isGame is false
        // nothing is drawn.
        if (isPauseMenu) {
            if (isGame) {
                Draw.fillRect(graphics, 0, 0, 0, Screen.SCREEN_WIDTH, Screen.SCREEN_HEIGHT);
                Draw.drawString(graphics, "游戏暂停", Screen.SCREEN_WIDTH_MID, Screen.SCREEN_HEIGHT_MID-Data.FONT_SIZE_H, 17, Data.COLOR_WHITE);
                Draw.drawString(graphics, "按杀键继续", Screen.SCREEN_WIDTH_MID, Screen.SCREEN_HEIGHT_MID, 17, Data.COLOR_WHITE);
                Menu_Role.getInstance().drawkey(graphics, keystate, false);
                Menu_Role.getInstance().drawUC(graphics, false, 0, keystate, 0, 0);
            }
        } else {
            curS.render(graphics);    // 刷新场景
            // isDrawDark keeps the overlay drawn after isScreenDark turns off; setScreenDark sets
            // it only for type -1.
            if (isScreenDark || isDrawDark)
                drawScreenDark(graphics);
        }
    }

    // 绘画场景效果
    private void drawScreenDark(Graphics g) {
        // 设置裁剪区域
        g.setClip(0, 0, Screen.SCREEN_WIDTH, Screen.SCREEN_HEIGHT);
        // Covers a grid of 16 columns by screenDarkArg[1] rows of square cells, each
        // screenDarkArg[0] pixels wide, drawing a black square of the computed width in each cell.
        g.setColor(0);
        int width = 0;
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < screenDarkArg[1]; j += 1) {
                // Base size: 0 when fading in (-1), a full cell when fading out (1).
                switch (screenDarkArg[2]) {
                    case -1: //black in
                    {
                        width = 0;
                        break;
                    }
                    case 1: {
                        // black out
                        width = screenDarkArg[0];
                        break;
                    }
                }
                // The pattern adds (ramp value - step) * direction, where the ramp grows along
                // rows, columns or diagonals, so cells change size in a wave. Example: with
                // direction 1, pattern 0 and step 4, row 0 gets 40 + (0 - 4) = 36, while rows 4
                // and later stay clamped at 40.
                switch (screenDarkArg[3]) {
                    case 0: {
                        // With direction -1 at step 10, row 3 gets 0 + (3 - 10) * -1 = 7.
                        width += (j - screenDarkArg[4]) * screenDarkArg[2];
                        if (width < 0)
                            width = 0;
                        else if (width > screenDarkArg[0])
                            width = screenDarkArg[0];
                        break;
                    }
                    case 1: {
                        width += ((screenDarkArg[1] - j) - screenDarkArg[4]) * screenDarkArg[2];
                        if (width < 0)
                            width = 0;
                        else if (width > screenDarkArg[0])
                            width = screenDarkArg[0];
                        break;
                    }
                    case 2: {
                        width += (i - screenDarkArg[4]) * screenDarkArg[2];
                        if (width < 0)
                            width = 0;
                        else if (width > screenDarkArg[0])
                            width = screenDarkArg[0];
                        break;
                    }
                    case 3: {
                        width += ((8 - i) - screenDarkArg[4]) * screenDarkArg[2];
                        if (width < 0)
                            width = 0;
                        else if (width > screenDarkArg[0])
                            width = screenDarkArg[0];
                        break;
                    }
                    case 4: {
                        width += (((i + j) >> 1) - screenDarkArg[4]) * screenDarkArg[2];
                        if (width < 0)
                            width = 0;
                        else if (width > screenDarkArg[0])
                            width = screenDarkArg[0];
                        break;
                    }
                    case 5: {
                        width += (((8 - i + j) >> 1) - screenDarkArg[4]) * screenDarkArg[2];
                        if (width < 0)
                            width = 0;
                        else if (width > screenDarkArg[0])
                            width = screenDarkArg[0];
                        break;
                    }
                    case 6: {
                        width += (((screenDarkArg[1] + i - j) >> 1) - screenDarkArg[4]) * screenDarkArg[2];
                        if (width < 0)
                            width = 0;
                        else if (width > screenDarkArg[0])
                            width = screenDarkArg[0];
                        break;
                    }
                    case 7: {
                        width += (((8 - i + screenDarkArg[1] - j) >> 1) - screenDarkArg[4]) * screenDarkArg[2];
                        if (width < 0)
                            width = 0;
                        else if (width > screenDarkArg[0])
                            width = screenDarkArg[0];
                        break;
                    }
                }
                {
                    // The offset (size - width) >> 1 centres the square in its cell; for width 10
                    // in a 40-pixel cell at column 2, row 1, the square starts at x 95, y 55.
                    g.fillRect(screenDarkArg[0] * i
                                    + ((screenDarkArg[0] - width) >> 1)
                                    ,
                            screenDarkArg[0] * j
                                    + ((screenDarkArg[0] - width) >> 1), width,
                            width);
                }
            }
        }
        // Each drawn frame advances the step by 2, and isScreenDark clears once the step passes
        // 40, after 21 frames. isDrawDark keeps drawing with the step still rising, so a fade-in
        // ends with every cell clamped full.
        screenDarkArg[4] += 2;
        if (screenDarkArg[4] > 40)
            isScreenDark = false;
        // Resets the clip to a large area so later drawing is not limited to the screen rectangle.
        g.setClip(0, 0, 30000, 30000);
    }

    /**
     * 转换按键
     *
     * @param keyCode
     * @return
     */
    private int convertKey(int keyCode) {
        // Digits, either sign of the soft-key codes, '#' and '*' pass through as raw codes; every
        // other code is turned into a game action with getGameAction.
        return (keyCode >= '0' && keyCode <= '9') || ((Math.abs(keyCode) == Math.abs(LEFT_SOFT))) || ((Math.abs(keyCode) == Math.abs(RIGHT_SOFT))) || (keyCode == '#') || (keyCode == Canvas.KEY_STAR) ? keyCode : getGameAction(keyCode);
    }

    /**
     * 设置当前场景
     *
     * @param screen
     */
    public void setCurS(Screen screen) {
        // Unlike stateChange, this switches and initialises the scene at once and does not free
        // the old one.
        curS = screen;
        curS.init();
    }

    /**
     * 更新场景
     *
     * @param screen
     */
    public void stateChange(Screen screen) {
        // Only records the request; on its next pass update frees the current scene and
        // initialises this one. Clearing key stops a held input from carrying over into the new
        // scene.
        nextS = screen;
        key = 0;
    }

    /**
     * 清理游戏所用过的存储空间
     */
    public void gc() {
        System.gc();
        // Also restarts the runtime sum.
        runtime = 0;
    }

    /**
     * 场景变换
     *
     * @param type
     */
    public void setScreenDark(int type) {
        screenDarkArg[0] = 40;
        // Rounds up so the rows cover the whole height; for a screen 350 pixels high, 349 / 40 + 1
        // = 9 rows.
        screenDarkArg[1] = (Screen.SCREEN_HEIGHT - 1) / screenDarkArg[0] + 1;
        screenDarkArg[2] = type;
        // The pattern chosen here picks the wave shape used in drawScreenDark.
        screenDarkArg[3] = Tools.getRandom(0, 7);
        screenDarkArg[4] = 0;
        isScreenDark = true;
        if (type == -1) {
            isDrawDark = true;
        } else {
            isDrawDark = false;
        }

    }

    /**
     * 按键转换
     *
     * @param key
     * @return
     */
    private static int keyTrans(int key) {
        // Maps game actions and keypad digits to Data flags, with 2, 4, 6, 8 and 5 doubling as the
        // directions and FIRE. Unknown codes give 0, which leaves the mask unchanged.
        switch (key) {
            case RIGHT_SOFT:
                return Data.KEY_RIGHT_SOFT;
            case LEFT_SOFT:
                return Data.KEY_LEFT_SOFT;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                return Data.KEY_UP;
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                return Data.KEY_LEFT;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                return Data.KEY_RIGHT;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                return Data.KEY_DOWN;
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                return Data.KEY_FIRE;
            case Canvas.KEY_POUND:
                return Data.KEY_POUND;
            case Canvas.KEY_STAR:
                return Data.KEY_STAR;
            case Canvas.KEY_NUM0:
                return Data.KEY_NUM0;
            case Canvas.KEY_NUM1:
                return Data.KEY_NUM1;
            case Canvas.KEY_NUM3:
                return Data.KEY_NUM3;
            case Canvas.KEY_NUM7:
                return Data.KEY_NUM7;
            case Canvas.KEY_NUM9:
                return Data.KEY_NUM9;
            default:
                // Catches positive soft-key codes that no case matches, so a raw 7 still becomes
                // KEY_RIGHT_SOFT.
                return (Math.abs(key) == Math.abs(LEFT_SOFT)) ? Data.KEY_LEFT_SOFT
                        : (Math.abs(key) == Math.abs(RIGHT_SOFT)) ? Data.KEY_RIGHT_SOFT
                        : 0;
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        // Releases any button held by touch first, so a key press replaces a touch.
        clean_key();
        key |= keyTrans(convertKey(keyCode));
    }

    @Override
    public void keyReleased(int keyCode) {
        // Clears only the bit this key maps to; other held keys and touches stay set.
        key &= ~keyTrans(convertKey(keyCode));
    }

    public static boolean isKeyHold(int keyCode) {
        // True while any bit of keyCode is set; the bit stays until it is released or consumed.
        return (key & keyCode) != 0;
    }

    /**
     * 按住虚拟键，虚拟键重新被置为0
     *
     * @param keyCode
     * @return
     */
    public static boolean isKeyPressed(int keyCode) {
        // Consumes the press by clearing the bit, so later calls return false until a key or touch
        // sets it again.
        if (isKeyHold(keyCode)) {
            key &= ~keyCode;
            return true;
        } else {
            return false;
        }
    }

    // 游戏的主线程
    @Override
    public void run() {
        // gameLoop returns only after quit clears isGame.
        gameLoop();
        Midlet.s_midlet.destroyApp(true);
        Midlet.s_midlet = null;
    }

    /**
     * 短信结果处理
     *
     * @param payResult
     */
    public void updateSmsPay(int payResult) {
        // Result 1 completes the send and 3 moves the SMS menu to state 4. Result 0 either returns
        // the SMS menu to state 0 or, when the Sms type is not 0, flags a return to the game by
        // right soft key. Any other result only reaches the two lines after.
        if (payResult == 1) {
            Sms.getInstance().send_done_freewap();
        } else if (payResult == 3) {
            Sms.getInstance().menuStateChange(4);
        } else if (payResult == 0) {
            if (Sms.getInstance().type == 0)
                Sms.getInstance().menuStateChange(0);
            else
                Sms.getInstance().smsReturnGameByRightSoftKey = true;
        }
        // The sending flag is cleared for every result, so the next hideNotify pauses the game
        // again, and the current sound is restored.
        Sms.isSendMessage = false;
        Sound.setSound(Sound.nCurrentSoundIndex);
    }

    @Override
    protected void paint(Graphics graphics) {
        // Sets the small font before each render.
        graphics.setFont(Data.FONT_SMALL);
        render(graphics);
    }

    public void drawOther(Graphics g) {

    }

    private void initUi_5800() {
        ui.setPosition(Screen.SCREEN_WIDTH_MID, Screen.SCREEN_HEIGHT);
    }

    private void clean_key() {
        // Releases the button under the recorded touch point in the table its press was checked in.
        if (curPointerX != -1 && curPointerY != -1)
            pointerReleased_check(pressedKeys);
        // Clearing the point and keystate leaves no touch active, so a later clean_key releases
        // nothing.
        curPointerX = -1;
        curPointerY = -1;
        keystate = -1;
    }

    public void drawPointerCmd(Graphics g) {


    }

    private static boolean inRect(int px, int py, int kx, int ky, int kw, int kh) {
        // Edges count as inside: the FIRE button {489, 205, 144, 149} covers x from 489 to 633 and
        // y from 205 to 354.
        return ((px - kx) >= 0) && ((px - kx) <= kw) && ((py - ky) >= 0) && ((py - ky) <= kh);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键弹出退出对话框
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back pauses the game and opens the exit dialog; returning true for every key marks
            // each event as handled.
            Midlet.s_midlet.pauseApp();
            Midlet.s_midlet.exitDialog();
        } else {
            super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void pointerPressed(int x, int y) {
        curPointerX = x;
        curPointerY = y;
        keyPointer();
    }

    @Override
    public void pointerReleased(int x, int y) {
        // Releases the button the touch started on, as recorded at press time, not the one under
        // the release point.
        clean_key();
    }

    private void keyPointer() {
        if (curPointerX == -1 || curPointerY == -1)
            return;
        // Logo, the SMS shop and some play states use only the two-entry table. Its second entry
        // covers the whole screen, so any touch outside the left soft button acts as right soft.
        if (Play.playState == 6 && World.initScene == 70 || curS == Logo.getInstance() || Play.isSmsShop || (Menu_Role.getInstance().menuState == 5 && Play.playState == 7 && Sms.getInstance().menuState > 0))
            pointerPressed_check(P_LOGO_KEY);
        else if (curS == Menu.getInstance()) {
            // In the main menu a touch is checked against the menu's buttons and then also against
            // the on-screen pad.
            pointerPressed_checkMenu(Menu.getInstance().menuState, Menu.MENU_KEY);
            pointerPressed_check(P_KEY);
        } else
            pointerPressed_check(P_KEY);

    }

    public void keyPointerOther() {

    }

    private boolean pointerPressed_check(short[][] kpos) {
        // Records the table so the release clears the bit from the same table;
        // pointerPressed_checkMenu does not record its table.
        pressedKeys = kpos;
        // The first matching rectangle wins, and its flag is ORed into key and kept in keystate.
        // Rows are {flag, x, y, width, height}.
        for (byte i = 0; i < kpos.length; i++) {
            if (inRect(curPointerX, curPointerY, kpos[i][1], kpos[i][2], kpos[i][3], kpos[i][4])) {
                key |= kpos[i][0];
                keystate = kpos[i][0];
                return true;
            }
        }
        return false;
    }

    private boolean pointerPressed_checkMenu(int menuState_c, short kpos[][]) {
        for (byte i = 0; i < kpos.length; i++) {
            if (inRect(curPointerX, curPointerY, kpos[i][1], kpos[i][2], kpos[i][3], kpos[i][4])) {
                // What a hit does depends on the menu state: in state 0 it switches the menu
                // directly, and in states 2 to 5 it sets the button's flag.
                switch (menuState_c) {
                    case 0:
                        Menu.getInstance().stateChange(kpos[i][0]);
                        break;
                    case 1:
                        // In state 1 only sub-states 0 to 2 react to touches.
                        switch (Menu.getInstance().menuState1) {
                            case 0:
                            case 1:
                            case 2:
                                break;
                            default:
                                return true;
                        }
                        // Double tap: a second tap on the same button, or any tap on a row whose
                        // sixth value is 0, becomes FIRE. doublekey then goes to -100, so the next
                        // tap counts as a first tap again.
                        if (doublekey == kpos[i][0] || kpos[i][5] == 0) {
                            key |= Data.KEY_FIRE;
                            doublekey = -100;
                            return true;
                        }
                        // A first tap sets the button's own flag and remembers which button it
                        // was.
                        key |= kpos[i][0];
                        doublekey = kpos[i][0];
                        return true;
                    case 2:
                        key |= kpos[i][0];
                        break;
                    case 3:
                    case 4:
                        key |= kpos[i][0];
                        break;
                    case 5:
                        key |= kpos[i][0];
                        break;
                    default:
                        break;
                }
                // Any hit returns true, even when the state does nothing with it.
                return true;
            }
        }
        return false;
    }

    private boolean pointerReleased_check(short[][] kpos) {
        for (byte i = 0; i < kpos.length; i++) {
            // Uses the point stored at press time.
            if (inRect(curPointerX, curPointerY, kpos[i][1], kpos[i][2], kpos[i][3], kpos[i][4])) {
                key &= ~kpos[i][0];
                return true;
            }
        }
        return false;
    }
}
