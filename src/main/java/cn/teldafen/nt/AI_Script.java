/*
 * Runs a small per-sprite program of byte rows that drives a fighting sprite's behaviour. Each row
 * starts with an opcode byte. cmdHandler executes instant rows one after another within a single
 * update, while rows that take time (moving, delaying, playing an action script) hand over to
 * scriptUpdate, which ticks them once per update until they finish and advance the index. Two
 * flags record which phase is active, and with both false the program stays halted until
 * AI_stateChange or run restarts it. Condition rows test the sprite, hero, nearest enemy, map,
 * keys, task values or the five ai_arg slots, and on success jump to the rows after a matching
 * state-sign row.
 */
package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Util;

/**
 * Each opcode constant below is matched against column 0 of a row in cmdHandler or scriptUpdate;
 * the other columns are that opcode's operands, and two-byte operands are combined with
 * Tools.getDoubleByte.
 */
public final class AI_Script {
        // AI
        public static final byte s_move = 20;

        public static final byte s_setAction = 21;

        /**
         * Set-position row: column 1 is the anchor, columns 2 and 3 the distance from it, and
         * columns 4 and 5 the angle, where -1 picks a random angle.
         */
        public static final byte s_setPosition = 22;

        /**
         * Marks the first row of a state, with the state number in column 1; AI_stateChange
         * searches for it, and executing it only advances.
         */
        private static final byte s_stateSign = 23;

        /**
         * Condition row: column 1 is the condition type, column 2 the expected comparison result,
         * columns 3-4 and 5-6 two values, column 7 the state to switch to, and columns 8-9 an
         * optional row to jump to when the row is exactly 10 bytes long.
         */
        public static final byte s_stateChange = 24;

        public static final byte s_setDirection = 27;

        /**
         * Delay row: columns 1 and 2 give the number of update ticks to wait.
         */
        public static final byte s_delay = 28;

        /**
         * Columns 1 and 2 give the action id handed to the action script; the program waits until
         * that action finishes.
         */
        public static final byte s_runActionScript = 31;

        /**
         * Halts the program without advancing, so scriptIndex keeps pointing at this row.
         */
        public static final byte s_pause = 32;

        public static final byte s_runSceneScript = 33;


        public static final byte s_setVisible = 34;


        public static final byte s_getPrise = 35;

        /**
         * Task row: columns 1-2 are the task index, column 3 the operation (1 add, -1 subtract, 0
         * set), and column 4 the amount.
         */
        public static final byte s_setTaskInfo = 36;
        /**
         * 改变自身HP
         */
        public static final byte s_addHp = 37;

        public static final byte s_checkMap = 39;

        /**
         * Set-arg row: column 1 is the ai_arg slot, column 2 the mode, and columns 3-4 the value.
         */
        public static final byte s_setArg = 40;

        /**
         * Goal row: columns 1-2 are x and columns 3-4 are y.
         */
        public static final byte s_setGoalXY = 41;

        public static final byte s_callPet = 42;

        /**
         * Stops the program in the same way as s_pause.
         */
        public static final byte s_transformOver = 43;

        public static final byte s_remove = 44;

        /**
         * One variable-length row per instruction; the index into this array acts as the program
         * counter.
         */
        private byte[][] scriptArray;

        /**
         * Current row; only runScript() advances it, so a row that stops or waits stays current
         * until it is resumed.
         */
        private int scriptIndex =0;

        /**
         * True while cmdHandler should keep executing rows within the same update.
         */
        private boolean runScript = false;

        /**
         * True while the current row is a timed row ticked by scriptUpdate; runScript,
         * runScriptUpdate and stopScript set at most one of the two flags.
         */
        private boolean runScriptUpdate = false;

        /**
         * Scratch values for the current row: arg[0] is the tick counter for move and delay,
         * arg[1] and arg[2] hold the move type and speed, and arg[6] holds the enemy a type-1 move
         * follows. Other rows reuse slots 1 to 9 for temporaries, which works because a timed row
         * reads its values while it is still the current row.
         */
        private int[] arg ;

        private S_FightSprite ai_Sprite;

        // 动作脚本
        private ActionScript actionScript;

        /**
         * Target point set by s_setGoalXY and read by set-position anchor 4, move type 5 and
         * condition 11; it is 0,0 until set.
         */
        private int goalX, goalY;

        /**
         * Five script variables written by s_setArg and read by condition 9; they are public, so
         * they can also be set from outside the script.
         */
        public short [] ai_arg=new short[5];

        /**
         * Loads the program before the sprite and action script are assigned; loadAI does not use
         * either of them.
         */
        public AI_Script(S_FightSprite sprite, int AI_id) {
                arg = new int[10];
                loadAI(AI_id);
                ai_Sprite = sprite;
                actionScript = new ActionScript(ai_Sprite);
        }

        /**
         * Uses the given rows directly, so the caller's array becomes this script's program.
         */
        public AI_Script(S_FightSprite sprite, byte[][] data) {
                arg = new int[10];
                scriptArray = data;
                ai_Sprite = sprite;
                actionScript = new ActionScript(ai_Sprite);
        }

        /**
         * Resource layout: a four-byte row count, then for each row a length byte followed by that
         * many bytes.
         */
        private void loadAI(int AI_id){
                DataInputStream dis = new DataInputStream(Util
                                .getInputStream("ai/" + AI_id + ".hy"));
                try {
                        scriptArray = new byte[dis.readInt()][];
                        for (int i = 0; i < scriptArray.length; i++) {
                                scriptArray[i] = new byte [dis.readByte()];
                                for (byte j = 0; j < scriptArray[i].length; j++) {
                                        scriptArray[i][j] = dis.readByte();
                                }
                        }
                        dis.close();
                } catch (IOException e) {
                }
        }

        /**
         * With scriptId -1 the target is the sign row of the given state; otherwise scriptIndex is
         * set straight to scriptId and the state byte is ignored. In both cases runScript() then
         * steps one row further, so execution starts on the row after the sign row, or at scriptId
         * + 1: a jump to 12 runs row 13 first.
         */
        public void AI_stateChange(byte state, int scriptId) {
                if (scriptId == -1) {
                        for (int i = 0; i < scriptArray.length; i++) {
                                if (scriptArray[i][0] == s_stateSign
                                                && scriptArray[i][1] == state) {
                                        scriptIndex = i;
                                        runScript();
                                        break;
                                }
                        }
                        // When no sign row matches, the index and flags stay as they were.
                        return;
                }
                scriptIndex = scriptId;
                runScript();
        }


        /**
         * Same search as the -1 case above; when a state appears twice, the first matching sign
         * row wins.
         */
        public void AI_stateChange(byte state) {
                for (int i = 0; i < scriptArray.length; i++) {
                        if (scriptArray[i][0] == s_stateSign
                                        && scriptArray[i][1] == state) {
                                scriptIndex = i;
                                runScript();
                                break;
                        }
                }
        }

        /**
         * False only before the first start or after a row has stopped the program.
         */
        public boolean getRunScript() {
                return runScript || runScriptUpdate;
        }

        public byte[][] getScriptArray() {
                return scriptArray;
        }

        /**
         * Instant rows run first, so a timed row reached in this call starts ticking in the same
         * call; the result tells the caller whether the AI is still active.
         */
        public boolean update() {
                cmdHandler();
                scriptUpdate();
                return runScript || runScriptUpdate;
        }

        /**
         * Executes rows until one clears runScript: a timed row switches to runScriptUpdate, a
         * stopping row clears both flags, and a scene-script row returns at once with runScript
         * still set, so the rows after it continue on the next update.
         */
        private void cmdHandler() {
                while (runScript) {
                        switch (scriptArray[scriptIndex][0]) {
                        case s_stateChange:
                                // The optional jump target is read only from 10-byte rows; shorter
                                // rows pass -1, which makes AI_stateChange search by the state in
                                // column 7.
                                checkStateChange(scriptArray[scriptIndex][1],
                                                scriptArray[scriptIndex][2],
                                                Tools.getDoubleByte(
                                                                scriptArray[scriptIndex][3],
                                                                scriptArray[scriptIndex][4]),
                                                Tools.getDoubleByte(
                                                                scriptArray[scriptIndex][5],
                                                                scriptArray[scriptIndex][6]),
                                                scriptArray[scriptIndex][7],
                                                scriptArray[scriptIndex].length != 10 ? -1 :
                                                Tools.getDoubleByte(
                                                        scriptArray[scriptIndex][8], scriptArray[scriptIndex][9])
                                );
                                break;
                        case s_setPosition:
                                // 设置坐标
                                arg[6] = Tools.getDoubleByte(
                                                scriptArray[scriptIndex][4],
                                                scriptArray[scriptIndex][5]);
                                // A value of -1 in columns 4 and 5 asks for a random angle from 0
                                // to 359.
                                if (arg[6]==-1) {
                                        arg[6] = Tools.getRandom(0, 359);
                                }
                                arg[7] = Tools.getDoubleByte(
                                                scriptArray[scriptIndex][2],
                                                scriptArray[scriptIndex][3]);
                                // arg[8] and arg[9] are the offset from the anchor: the distance
                                // times the cosine and sine of the angle, each shifted right by
                                // 10.
                                arg[8] = arg[7] * Tools.cos(arg[6]) >> 10;
                                arg[9] = arg[7] * Tools.sin(arg[6]) >> 10;
                                // Anchor values outside 0..5, or anchor 5 with no enemy near,
                                // leave the position unchanged, but the row still advances. Anchor
                                // 2 needs an S_Enemy sprite.
                                switch (scriptArray[scriptIndex][1]) {
                                case 1:
                                        // 视野中心
                                        ai_Sprite.setPosition(Play.viewX
                                                        + Screen.SCREEN_WIDTH_MID
                                                        + arg[8], Play.viewY
                                                        + Screen.SCREEN_HEIGHT_MID
                                                        + arg[9]);
                                        break;
                                case 0:
                                        // 主角
                                        ai_Sprite.setPosition(HeroControl.hero.px + arg[8],
                                                        HeroControl.hero.py + arg[9]);
                                        break;
                                case 2:
                                        // 初始位置
                                        ai_Sprite.setPosition(((S_Enemy) ai_Sprite).resetX
                                                        + arg[8],
                                                        ((S_Enemy) ai_Sprite).resetY + arg[9]);
                                        break;
                                case 3:
                                        // 自身坐标
                                        ai_Sprite.setPosition(ai_Sprite.px + arg[8],
                                                        ai_Sprite.py + arg[9]);
                                        break;
                                case 4:
                                        // 目标坐标
                                        ai_Sprite.setPosition(goalX + arg[8], goalY + arg[9]);
                                        break;

                                case 5:
                                        // 附近敌人
                                        arg[1]=Play.getNearbyEnemyId(ai_Sprite);
                                        if (arg[1]>=0)
                                        ai_Sprite.setPosition(Play.fightSprite[arg[1]].px + arg[8],
                                                        Play.fightSprite[arg[1]].py + arg[9]);
                                        break;
                                }
                                runScript();
                                break;

                        // 改变方向
                        case s_setDirection:
                                ai_Sprite.setDirection(scriptArray[scriptIndex][1]);
                                runScript();
                                break;
                        // 改变动作
                        case s_setAction:
                                ai_Sprite.setActionByActionId(scriptArray[scriptIndex][1]);
                                runScript();
                                break;
                        // 运行场景脚本
                        case s_runSceneScript:
                                runSceneScript(scriptArray[scriptIndex][1]);
                                return;
                        case s_setVisible:
                                // Only 1 shows the sprite; any other value hides it.
                                ai_Sprite.setVisible(scriptArray[scriptIndex][1]==1);
                                runScript();
                                break;
                        case s_getPrise:
                                //得到掉落
                                int exp=((S_Enemy) ai_Sprite).lv*5/2;
                                HeroControl.addExp(exp*((S_Enemy) ai_Sprite).expTimes
                                                * (Sms.smsRms[1]<0? 2:1));
                                Item.getPrise(((S_Enemy) ai_Sprite).priseId, ai_Sprite);
                                runScript();
                                break;
                        case s_setTaskInfo:
                                // Column 3 selects the operation; any other value changes nothing,
                                // but the row still advances.
                                switch(scriptArray[scriptIndex][3]){
                                case 1:
                                        World.taskInfo[Tools.getDoubleByte(scriptArray[scriptIndex][1], scriptArray[scriptIndex][2])]+=scriptArray[scriptIndex][4];
                                        break;
                                case -1:
                                        World.taskInfo[Tools.getDoubleByte(scriptArray[scriptIndex][1], scriptArray[scriptIndex][2])]-=scriptArray[scriptIndex][4];
                                        break;
                                case 0:
                                        World.taskInfo[Tools.getDoubleByte(scriptArray[scriptIndex][1], scriptArray[scriptIndex][2])]=scriptArray[scriptIndex][4];
                                        break;
                                }       
                                runScript();
                                break;
                        case s_addHp:
                                // Heals or hurts by a percentage of getInfo(5): with 200 there and
                                // 25 in column 1 the sprite gains 50, and a negative column value
                                // lowers HP. Multiplying before dividing keeps small percentages
                                // from truncating to 0.
                                ai_Sprite.addHp(ai_Sprite.getInfo((byte) 5)
                                                * scriptArray[scriptIndex][1]/ 100);
                                 runScript();
                                 break;
                        case s_checkMap:
                                ai_Sprite.collidesWithMap(ai_Sprite.px, ai_Sprite.py);
                                runScript();
                                break;
                        case s_setArg:
                                setArg(scriptArray[scriptIndex][1], scriptArray[scriptIndex][2],Tools.getDoubleByte(scriptArray[scriptIndex][3],scriptArray[scriptIndex][4]));
                                runScript();
                                break;
                        case s_setGoalXY:
                                setGoalXY(Tools.getDoubleByte(scriptArray[scriptIndex][1],scriptArray[scriptIndex][2]),
                                        Tools.getDoubleByte(scriptArray[scriptIndex][3],scriptArray[scriptIndex][4]));
                                runScript();
                                break;
                        case s_callPet:
                                callPet(scriptArray[scriptIndex][1]);
                                runScript();
                                break;
                        case s_transformOver:
                                 stopScript();
                                break;
                        case s_remove:
                                // removeSprite frees the sprite, so nothing after this point may
                                // use ai_Sprite.
                                Play.getInstance().removeSprite(ai_Sprite);
                                stopScript();
                                break;
                        // Reaching another state's sign row while executing simply steps over it,
                        // so a state's rows fall through into the next state unless a pause, jump
                        // or timed row intervenes.
                        case s_stateSign:
                                runScript();
                                break;
                        case s_move:
                                        // move() decides for itself whether to wait or skip the
                                        // row, so no index change happens here.
                                        move(scriptArray[scriptIndex][1],scriptArray[scriptIndex][2],Tools.getDoubleByte(scriptArray[scriptIndex][3],scriptArray[scriptIndex][4]));
                                 break;
                        case s_runActionScript:
                                // Starts the action; scriptUpdate then ticks it and moves on once
                                // actionFinish is set.
                                actionScript.checkAction(Tools.getDoubleByte(
                                                scriptArray[scriptIndex][1],
                                                scriptArray[scriptIndex][2]));
                                actionScript.cleanMultiArg();
                                // 设置状态
                                runScriptUpdate();
                                break;
                        case s_pause:
                                // ai停止
                                stopScript();
                                break;

                        case s_delay:
                                // scriptUpdate counts arg[0] down; a delay of 0 or 1 ends on the
                                // first tick.
                                arg[0] = Tools.getDoubleByte(scriptArray[scriptIndex][1],scriptArray[scriptIndex][2]);
                                runScriptUpdate();
                                break;
                        }
                }
        }

        /**
         * With -1, rebuilds the hero's current pet from its HeroControl.petInfo row (column 0
         * passed to init, column 1 level, column 2 experience), reusing an existing pet object;
         * nothing happens when the hero has no pet. Any other id creates a new pet on this
         * sprite's team.
         */
        private void callPet(int petId) {
                if (petId==-1) {
                        if (HeroControl.petId!=-1) {
                                if (HeroControl.pet==null) {
                                        HeroControl.pet=new S_Pet();
                                }
                                HeroControl.pet.lv=HeroControl.petInfo[HeroControl.petId][1];
                                HeroControl.pet.exp=HeroControl.petInfo[HeroControl.petId][2];
                                HeroControl.pet.init(HeroControl.petInfo[HeroControl.petId][0], HeroControl.hero.team);
                        }
                }else {
                        new S_Pet().init(petId, ai_Sprite.team);
                }        
        }

        /**
         * index is the ai_arg slot (0..4). Mode 0 sets, 1 adds, -1 subtracts, and 2 stores the distance
         * to the nearest enemy. Results wrap to short range. Other modes leave the slot alone.
         */
        private void setArg(int index, int type,int value) {
                switch (type) {
                case 0:
                        ai_arg[index]=(short) value;
                        break;
                case 1:
                        ai_arg[index]+=value;
                        break;
                case -1:
                        ai_arg[index]-=value;
                        break;
                case 2:
                        // Mode 2: arg[4] and arg[5] hold the absolute x and y gaps, arg[2] their
                        // angle and arg[3] its sine. The slot gets dy shifted left by 10 divided
                        // by that sine, and falls back to the x gap when the sine is 0 or less, as
                        // it is when dy is 0. With no enemy the slot gets 30000.
                        arg[1]=Play.getNearbyEnemyId(ai_Sprite);
                        if (arg[1]>=0) {
                                arg[4]=Math.abs(ai_Sprite.px- Play.fightSprite[arg[1]].px);
                                arg[5]=Math.abs(ai_Sprite.py- Play.fightSprite[arg[1]].py);
                                arg[2]=Tools.getDegree(arg[4],arg[5]);
                                arg[3]=Tools.sin(arg[2]);
                                if (arg[3]>0) {
                                        ai_arg[index]=(short) ((arg[5]<<10)/arg[3]);
                                } else {
                                        ai_arg[index]=(short) arg[4];
                                }
                        }else {
                                ai_arg[index]=30000;
                        }       
                        break;
                }               
        }

        /**
         * Clears the sprite's buffs, calls Play's stateChange(6), starts the scene script at the
         * given sign, then advances past this row. cmdHandler returns right after this, so the
         * following rows run on the next update.
         */
        public void runSceneScript(int signIndex) {
                ai_Sprite.cleanBuff();
                Play.getInstance().stateChange(6);
                Script.getInstance().runScriptSign(signIndex);
                runScript();
        }

        /**
         * Stores the move parameters in arg and turns the sprite: type 1 toward the nearest enemy,
         * 0 to a random direction from 0 to 3, 2 toward the enemy's reset point, 4 toward the
         * hero, and 5 toward the goal point. Other types keep the current heading. Then the walk
         * action is set and the row becomes a timed row.
         */
        private void move(byte moveType,byte speed,int time) {
                // 运动
                arg[0] = time;
                arg[1] = moveType;
                arg[2] = speed;
                switch (arg[1]) {
                case 1:
                       arg[6] = Play.getNearbyEnemyId(ai_Sprite);
                        if (arg[6]!=-1) {
                                // 面向
                                ai_Sprite.setDegree(Play.fightSprite[arg[6]].px
                                                - ai_Sprite.px,
                                                Play.fightSprite[arg[6]].py
                                                - ai_Sprite.py);
                        } else {
                                // With no enemy to follow, the move row is skipped instead of
                                // walking.
                                runScript();
                                return;
                        }
                        break;
                case 0:
                        // 方向随机
                        ai_Sprite.setDirection((byte) Tools.getRandom(0, 3));
                        break;

                // Type 2 requires the sprite to be an S_Enemy.
                case 2:
                        // 初始位置
                        // 面向
                        ai_Sprite.setDegree(((S_Enemy) ai_Sprite).resetX - ai_Sprite.px,
                                        ((S_Enemy) ai_Sprite).resetY - ai_Sprite.py);
                        break;
                case 4:
                        // 面向
                        ai_Sprite.setDegree(HeroControl.hero.px - ai_Sprite.px,
                                        HeroControl.hero.py - ai_Sprite.py);
                        break;
                case 5:
                        //目标坐标
                        ai_Sprite.setDegree(goalX- ai_Sprite.px,
                                        goalY- ai_Sprite.py);
                        break;
                }
                //移动动作
                ai_Sprite.setActionByActionId(S_MySprite.ACTION_WALK);
                ai_Sprite.checkWalkDirection();
                runScriptUpdate();
        }

        private void setGoalXY(int x, int y) {
                goalX=x;
                goalY=y;
        }


        // 状态改变
        private void checkStateChange(byte conditionType,byte type,int value1,int value2,byte sign, int scriptId) {
                // 参数一:判断类型 参数二:符号 参数三、四:数值
                boolean checkResult = false;
                // Most conditions check that a comparison result equals the expected type from the
                // row. Key hold (3), map collision (6 and 12) and direction (8) are plain
                // true/false tests that ignore type. Condition 0 with no enemy, and any unknown
                // condition type, count as false.
                switch (conditionType) {
                // 0:与最近敌方精灵的距离
                case 0:
                        arg[1] = Play.getNearbyEnemyId(ai_Sprite);
                        if (arg[1]>=0) {
                                checkResult = (compareDistanceWithFightSprite(Play.fightSprite[arg[1]], value1) == type);
                        }
                        break;
                // 1:离原地距离
                case 1:
                        checkResult = (compareDistanceWithInit(value1) == type);
                        break;
                // 2:剩余hp百分比
                case 2:
                        checkResult = (compareHp(value1) == type);
                        break;
                case 3:
                        // 当前按键
                        checkResult = GameMain.isKeyHold(value1);
                        break;
                case 4:
                        // Compares task entry value1 with value2; condition 9 below does the same
                        // for ai_arg slot value1.
                        checkResult= (Tools.compare(World.taskInfo[value1], value2)==type);
                        break;
                // 5:与主角夹角
                case 5:
                        checkResult = (compareDegreeWithHero(value1) == type);
                        break;
                case 6:
                        checkResult = (ai_Sprite.collidesWithMap(ai_Sprite.px, ai_Sprite.py));
                        break;
                case 7:
                        checkResult = compareDistanceWithScreen(value1) == type;
                        break;
                case 8:
                        checkResult = (ai_Sprite.direction == value1);
                        break;
                case 9:
                        checkResult = (Tools.compare(ai_arg[value1], value2)==type);
                        break;
                case 10:
                        checkResult= compareDistanceWithFightSprite(HeroControl.hero, value1)==type;
                        break;
                case 11:
                        checkResult= compareDistanceWithXY(goalX,goalY, value1)==type;
                break;
                case 12:
                        if (ai_Sprite.collidesWithMap(ai_Sprite.px, ai_Sprite.py)
                                || ai_Sprite.collidesWithMapItem(ai_Sprite.px, ai_Sprite.py)) {
                                checkResult = true;
                        }
                        break;
                // Jumps without testing and without the advance below.
                case -1:
                        //直接跳转
                        AI_stateChange(sign, scriptId);
                        return;
                }
                // A failed test steps to the next row, so consecutive condition rows act as an
                // ordered list of checks.
                if (checkResult) {
                        // 改变状态
                        AI_stateChange(sign, scriptId);
                } else {
                        runScript();
                }
        }

        /**
         * Angle between the sprite's heading and the direction to the hero, wrapped into 0..359: a
         * hero direction of 30 with heading 350 gives (30 + 360 - 350) % 360 = 40.
         */
        private int compareDegreeWithHero(int value1) {
                return Tools.compare(Math.abs((Tools.getDegree(HeroControl.hero.px - ai_Sprite.px,
                                HeroControl.hero.py - ai_Sprite.py)+360-ai_Sprite.degree)%360), value1);
        }

        /**
         * Returns -1 when both the x and y offsets of the sprite from the view centre are below
         * value1 + 320, else 1.
         */
        private int compareDistanceWithScreen(int value1) {
                return Math.abs(ai_Sprite.px - Play.viewX - Screen.SCREEN_WIDTH_MID) < value1+320
                                && Math.abs(ai_Sprite.py- Play.viewY - Screen.SCREEN_HEIGHT_MID) < value1+320 ? -1 : 1;
        }

        private int compareDistanceWithFightSprite(S_FightSprite fightSprite,
                        int value1) {
                return compareDistanceWithXY(fightSprite.px, fightSprite.py,value1);
        }

        /**
         * Returns -1 when the point is near: each axis gap must be below value1, and their sum
         * must be below one and a half times value1. With value1 10 the sum limit is 15, so gaps
         * of 6 and 8 (sum 14) count as near, while 9 and 9 (sum 18) do not.
         */
        private int compareDistanceWithXY( int x ,int y,
                        int value1) {
                int dx=Math.abs(ai_Sprite.px - x);
                int dy=Math.abs(ai_Sprite.py - y);
                return dx + dy < (value1>>1) + value1 && dx < value1
                                && dy < value1 ? -1 : 1;
        }

        /**
         * Requires the sprite to be an S_Enemy, since the reset point is stored there.
         */
        private int compareDistanceWithInit(int value1) {
                return compareDistanceWithXY( ((S_Enemy) ai_Sprite).resetX,((S_Enemy) ai_Sprite).resetY,value1);
        }
        //hp百分比
        private int compareHp(int value1) {
                // HP as a whole, truncated percentage of getInfo(5): 45 out of 150 gives 30.
                return Tools.compare(ai_Sprite.hp * 100
                                        / ai_Sprite.getInfo((byte) 5), value1);
        }
        
        /**
         * Ticks the current timed row. A move row first re-aims according to its type, then walks
         * one step while arg[0] is positive. Coming within 10 of the target sets arg[0] to 0,
         * which ends the row in the same tick through the else branch below.
         */
        private void scriptUpdate() {
                if (runScriptUpdate) {
                        switch (scriptArray[scriptIndex][0]) {
                        case s_move:
                                switch (arg[1]) {
                                case 1:
                                        if (arg[6]!=-1) {
                                                if (compareDistanceWithFightSprite(Play.fightSprite[arg[6]],10)==-1) {
                                                                arg[0] = 0;
                                                        // 面向
                                                        ai_Sprite.setDegree(Play.fightSprite[arg[6]].px
                                                                        - ai_Sprite.px,
                                                                        Play.fightSprite[arg[6]].py- ai_Sprite.py);
                                                        ai_Sprite.setActionByActionId(S_MySprite.ACTION_WALK);
                                                        ai_Sprite.checkWalkDirection();
                                                } else {
                                                        // Further away, the sprite turns only when the
                                                        // target is at least 90 degrees off its heading. The
                                                        // gap is folded into 0..180, so target 350 with
                                                        // heading 10 gives 340, which folds to 20, and the
                                                        // sprite does not turn.
                                                        arg[3]=Tools.getSimpleDegree(Play.fightSprite[arg[6]].px
                                                                        - ai_Sprite.px,
                                                                        Play.fightSprite[arg[6]].py- ai_Sprite.py);
                                                        arg[4] = Math
                                                        .abs(arg[3]
                                                                        - ai_Sprite.degree);
                                                        arg[4] = arg[4] > 180 ? 360 - arg[4]
                                                                        : arg[4];
                                                        if (arg[4] >= 90) {
                                                                ai_Sprite.setDegree(arg[3]);
                                                                // 移动
                                                                ai_Sprite.setActionByActionId(S_MySprite.ACTION_WALK);
                                                                ai_Sprite.checkWalkDirection();
                                                        }
                                                }
                                        }
                                        break;
                                case 2:
                                        // 初始位置
                                        if (compareDistanceWithInit(10)==-1) {
                                                        arg[0] = 0;
                                        }
                                        break;
                                case 4:
                                        if (compareDistanceWithFightSprite(HeroControl.hero,10)==-1) {
                                                        arg[0] = 0;
                                                        // 面向
                                                        ai_Sprite.setDegree(HeroControl.hero.px
                                                                        - ai_Sprite.px,
                                                                        HeroControl.hero.py
                                                                                        - ai_Sprite.py);
                                                        ai_Sprite.setActionByActionId(S_MySprite.ACTION_WALK);
                                                        ai_Sprite.checkWalkDirection();
                                        } else {
                                                arg[3]=Tools.getSimpleDegree(HeroControl.hero.px
                                                                - ai_Sprite.px,
                                                                HeroControl.hero.py
                                                                                - ai_Sprite.py);
                                                arg[4] = Math.abs(arg[3]- ai_Sprite.degree);
                                                arg[4] = arg[4] > 180 ? 360 - arg[4]
                                                                : arg[4];
                                                if (arg[4] >= 90) {
                                                        ai_Sprite.setDegree(arg[3]);
                                                        ai_Sprite.setActionByActionId(S_MySprite.ACTION_WALK);
                                                        ai_Sprite.checkWalkDirection();
                                                }
                                        }
                                        break;
                                case 5:
                                        // 目标坐标
                                        if (compareDistanceWithXY(goalX, goalY,10)==-1) {
                                                        arg[0] = 0;
                                        }
                                        break;
                                }
                                //移动
                                if (arg[0] > 0) {
                                        // When walk returns true, the move type is reset to 0,
                                        // which stops the re-aiming above for the rest of this
                                        // row. The sprite then turns a right angle to either side:
                                        // heading 90 becomes 0 or 180.
                                        if (ai_Sprite.walk(0, ai_Sprite.direction,arg[2])) {
                                                        arg[1]=0;
                                                        //改变方向
                                                        arg[4]=(ai_Sprite.degree+270+Tools.getRandom(0, 1)*180)%360;
                                                        ai_Sprite.setDegree(arg[4]);
                                                        // 设置动作和状态
                                                        ai_Sprite.setActionByActionId(S_MySprite.ACTION_WALK);
                                                        ai_Sprite.checkWalkDirection();
                                        }
                                        arg[0]--;
                                }else {
                                        runScript();
                                }
                                break;
                                case s_delay:
                                arg[0]--;
                                if (arg[0] <= 0) {
                                        runScript();
                                }
                                break;
                        case s_runActionScript:
                                actionScript.update();
                                // On finish the program advances and update() runs again at once,
                                // so the rows after the action start in this same call rather than
                                // one update later.
                                if (actionScript.actionFinish) {
                                        runScript();
                                        update();
                                }
                                break;
                        }
                }
        }

        /**
         * Restarts execution at the current row without advancing, so that row executes again; any
         * timed row in progress is abandoned.
         */
        public void run() {
                runScriptUpdate = false;
                runScript = true;
        }

        /**
         * Advances to the next row and switches to instant execution; every row that completes
         * goes through here.
         */
        private void runScript() {
                runScriptUpdate = false;
                runScript = true;
                scriptIndex++;
        }

        /**
         * Keeps the index on the current row so that scriptUpdate can keep reading its operands.
         */
        private void runScriptUpdate() {
                runScriptUpdate = true;
                runScript = false;
        }

        /**
         * Halts without advancing, leaving scriptIndex on the stopping row.
         */
        private void stopScript() {
                runScript = false;
                runScriptUpdate = false;
        }

        /**
         * Releases the program, the scratch arrays and the action script; the update and
         * state-change paths read these fields, so they must not be called afterwards.
         */
        public void free() {
                scriptArray = null;
                arg = null;
                ai_arg=null;
                actionScript.free();
                actionScript = null;
        }

        /**
         * Starts an action on the same action script directly, outside the row program.
         */
        public void setRunActionScript(int action) {
                actionScript.checkAction(action);
        }

        /**
         * Ticks that action script and returns true while the action has not finished.
         */
        public boolean updateActionScript() {
                actionScript.update();
                return !actionScript.actionFinish;
        }

}
