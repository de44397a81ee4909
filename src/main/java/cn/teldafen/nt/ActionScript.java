/*
 * Interprets byte-coded action scripts that drive one fighting sprite frame by frame. Every script
 * row is loaded once into a shared static table. checkAction finds the row marking an action id
 * and starts running the rows after it. Each update runs commands until one waits, then ticks up
 * to 20 timed background tasks (moves, once-actions, pushed targets), then polls the pending delay
 * or wait. Commands act on the sprite, on Play.fightSprite targets, on bullets and on the screen,
 * and an end row stops the script and sets actionFinish.
 */
package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Util;

/**
 * Each instance holds one sprite's script position and task slots; the script rows are shared by
 * all instances.
 */
public final class ActionScript {
	
	//AI脚本数组
	private static byte[][] scriptArray;
	
	//脚本状态
	//脚本运行
	private boolean runScriptUpdate=false;
	
	//命令运行
	private boolean runScript=false;
	
	//多线程更新
	private boolean runMultiUpdate=false;
	
	//动作脚本完成
	public boolean actionFinish=false;
	
	/**
	 * The sprite the commands act on; its direction, actions and stats feed most commands.
	 */
	private S_FightSprite sprite;
	
	/**
	 * Scratch values: [0] is the frame countdown of a delay row, [1] holds temporary results such
	 * as a colour, skill level, target id or duration, and [2] holds the switch matched flag or an
	 * action id.
	 */
	private int[] scriptArg=new int[10];
	
	/**
	 * Twenty background task slots: [0] is frames left, and a slot at 0 is free and skipped by
	 * multiUpdate; [1] to [3] hold the command's own values.
	 */
	private int[][] multiModeArg=new int[20][10];
	
	/**
	 * Opcode of the task in each slot, which picks how multiUpdate ticks it.
	 */
	private byte[] multiModeCmd=new byte[20];
	
	/**
	 * Slot picked by the latest checkMultiArg and filled right after by the caller.
	 */
	private byte multiId;
	
	
	//可执行的动作列表
	private static final byte s_actionSign=20;
	private static final byte s_setAction=21;
	private static final byte s_setActionOnce=22;
	private static final byte s_delay=23;
	private static final byte s_move=24;
	private static final byte s_setHurtNum=25;
	private static final byte s_wait=26;
	private static final byte s_setScreenEffect=27;
	private static final byte s_setBullet=29;
	private static final byte s_setDefenceActor=30;
	private static final byte s_endAction=31;
	private static final byte s_setNormalBuff=32;
	private static final byte s_setSkillBuff=33;
	private static final byte s_switchSkillLv=34;
	/**
	 * s_case, s_break, s_endSwitch and s_default mark the branches of an s_switchSkillLv block and
	 * are found by scanning forward.
	 */
	private static final byte s_case=35;
	private static final byte s_break=36;
	private static final byte s_endSwitch=37;
	private static final byte s_default=38;

	
	/**
	 * Loads the shared table first so scriptArray is ready before checkAction.
	 */
	public ActionScript(S_FightSprite sprite) {
		loadActionScript();
		this.sprite=sprite;
	}
	
	/**
	 * Only the first call reads the file. The format is an int row count, then per row a length
	 * byte followed by that many bytes, the first being the opcode.
	 */
	public void loadActionScript() {
		if(scriptArray==null) {
			DataInputStream dis=new DataInputStream(Util.getInputStream("ai/ac.hy"));
			try {
				scriptArray=new byte[dis.readInt()][];
				for(int i=0;i<scriptArray.length;i++) {
					scriptArray[i]=new byte[dis.readByte()];
					for(byte j=0;j<scriptArray[i].length;j++) {
						scriptArray[i][j]=dis.readByte();
					}
				}
				dis.close();
			}catch(IOException e) {}
		}
	}
	
	/**
	 * Drops this instance's scratch and task arrays; the static script table stays loaded.
	 */
	public void free() {
		scriptArg=null;
		multiModeArg=null;
		multiModeCmd=null;
	}
	
	/**
	 * Steps to the next row and keeps update's loop running, so callers move past the row they
	 * handled.
	 */
	private void runScript(){
		runScriptUpdate=false;
		runScript=true;
		scriptIndex++;
	}
	
	/**
	 * Stops all three stages, marks the action finished and frees every task slot, so background
	 * moves stop too.
	 */
	private void pauseActionScript(){
		runScript=false;
		runScriptUpdate=false;
		runMultiUpdate=false;
		actionFinish=true;
		cleanMultiArg();
	}
	
	/**
	 * 定时待命运行
	 */
	private void runScriptUpdate(){
		// Leaves scriptIndex on the current row so scriptUpdate can poll it each frame, and ends
		// update's command loop.
		runScriptUpdate=true;
		runScript=false;
	}
	
	/**
	 * 多进程更新
	 */
	private void runMultiUpdate(){
		// Marks the task slots active; while commands are running it also advances, so the script
		// goes on while tasks tick.
		runMultiUpdate=true;
		if(runScript){
			runScript();
		}else if(runScriptUpdate){
			runScriptUpdate();
		}
	}
	
	/**
	 * 检查动作
	 * @param id 动作id
	 */
	public void checkAction(int id){
		// Scans for the first marker row whose id from bytes 1 and 2 matches; if none matches
		// nothing starts and actionFinish stays false.
		actionFinish=false;
		for(int i=0;i<scriptArray.length;i++){
			if(scriptArray[i][0]==s_actionSign && Tools.getDoubleByte(scriptArray[i][1],scriptArray[i][2])==id){
				scriptIndex=i;
				// runScript steps past the marker, so execution starts at the first command after
				// it.
				runScript();
				break;
			}
		}
	}
	
	public void update(){
		// The order matters: this frame's commands run first, then task ticks, then the delay or
		// wait poll.
		while(runScript){
			cmdHandler();
		}
		multiUpdate();
		scriptUpdate();
	}
	
	/**
	 * Runs the row at scriptIndex; each case either advances through runScript or runMultiUpdate,
	 * or pauses through runScriptUpdate or pauseActionScript.
	 */
	private void cmdHandler() {
		switch(scriptArray[scriptIndex][0]) {
		case s_actionSign:
			break;
		case s_setAction:setAction(scriptArray[scriptIndex][1]);runScript();break;
		// The action is set and the script goes on at once; the slot only counts the action's
		// frames so a later wait row can hold until it ends.
		case s_setActionOnce:setActionOnce(scriptArray[scriptIndex][1]);runMultiUpdate();break;
		// Byte 1 is the delay in frames. Example: 3 drops to 2 in this same update, to 1 and 0 in
		// the next two, and the following rows run on the fourth update. A zero or negative byte
		// advances on the first poll.
		case s_delay:scriptArg[0]=scriptArray[scriptIndex][1];runScriptUpdate();break;
		case s_move:move(scriptArray[scriptIndex][1],scriptArray[scriptIndex][2],Tools.getDoubleByte(scriptArray[scriptIndex][3],scriptArray[scriptIndex][4]));break;
		case s_setHurtNum:setHurtNum(scriptArray[scriptIndex][1],scriptArray[scriptIndex][2],scriptArray[scriptIndex][3],
				Tools.getDoubleByte(scriptArray[scriptIndex][4],scriptArray[scriptIndex][5]),
				Tools.getDoubleByte(scriptArray[scriptIndex][6],scriptArray[scriptIndex][7]),
				Tools.getDoubleByte(scriptArray[scriptIndex][8],scriptArray[scriptIndex][9]),
				scriptArray[scriptIndex][10],
				Tools.getDoubleByte(scriptArray[scriptIndex][11],scriptArray[scriptIndex][12]),
				Tools.getDoubleByte(scriptArray[scriptIndex][13],scriptArray[scriptIndex][14]));runScript();break;
		// Holds until no task slot is counting, polled by scriptUpdate.
		case s_wait:runScriptUpdate();break;
		// Byte 1 picks the effect, and every sub-case then advances.
		case s_setScreenEffect:switch(scriptArray[scriptIndex][1]) {
		case 1:Play.getInstance().shakeTime=Tools.getDoubleByte(scriptArray[scriptIndex][2], scriptArray[scriptIndex][3]);break;
		case 2:Play.getInstance().setEffect(scriptArray[scriptIndex][2],-1);break;
		// Bytes 2 to 4 are packed into one RGB int; 0xFFFFFF sets screenColor to -1 instead of
		// white.
		case 3:scriptArg[1]=(scriptArray[scriptIndex][2]&0x000000ff)<<16|(scriptArray[scriptIndex][3]&0x000000ff)<<8|(scriptArray[scriptIndex][4]&0x000000ff);
			if(scriptArg[1]==0xFFFFFF){Play.getInstance().screenColor=-1;}
			else{Play.getInstance().screenColor=scriptArg[1];}
			break;
		case 4:scriptArg[1]=(scriptArray[scriptIndex][2]&0x000000ff)<<16|(scriptArray[scriptIndex][3]&0x000000ff)<<8|(scriptArray[scriptIndex][4]&0x000000ff);
			// Same packing; 0xFFFFFF turns the cover off instead of setting a colour.
			if(scriptArg[1]==0xFFFFFF){Play.isCover=false;}
			else{Play.getInstance().coverColor=scriptArg[1];Play.isCover=true;}
			break;
		case 5:S_BulletManager.getInstance().cleanBullet();break;
		}runScript();break;
		case s_setBullet:setBullet(scriptArray[scriptIndex][1],scriptArray[scriptIndex][2],scriptArray[scriptIndex][3],
				scriptArray[scriptIndex][4],scriptArray[scriptIndex][5],scriptArray[scriptIndex][6],
				Tools.getDoubleByte(scriptArray[scriptIndex][7],scriptArray[scriptIndex][8]),Tools.getDoubleByte(scriptArray[scriptIndex][9],scriptArray[scriptIndex][10]),
				Tools.getDoubleByte(scriptArray[scriptIndex][11],scriptArray[scriptIndex][12]),Tools.getDoubleByte(scriptArray[scriptIndex][13],scriptArray[scriptIndex][14]),
				scriptArray[scriptIndex][15],Tools.getDoubleByte(scriptArray[scriptIndex][16],scriptArray[scriptIndex][17]),
				Tools.getDoubleByte(scriptArray[scriptIndex][18],scriptArray[scriptIndex][19]),Tools.getDoubleByte(scriptArray[scriptIndex][20],scriptArray[scriptIndex][21]));break;
		case s_setDefenceActor:setDefenceActor(scriptArray[scriptIndex][1],scriptArray[scriptIndex][2],scriptArray[scriptIndex][3],
				Tools.getDoubleByte(scriptArray[scriptIndex][4],scriptArray[scriptIndex][5]),Tools.getDoubleByte(scriptArray[scriptIndex][6],scriptArray[scriptIndex][7]));break;
		case s_endAction:pauseActionScript();break;
		case s_setNormalBuff:setNormalBuff(scriptArray[scriptIndex][1],scriptArray[scriptIndex][2],
				Tools.getDoubleByte(scriptArray[scriptIndex][3],scriptArray[scriptIndex][4]),Tools.getDoubleByte(scriptArray[scriptIndex][5],scriptArray[scriptIndex][6]));
			runScript();
			break;
		case s_setSkillBuff:setSkillBuff(scriptArray[scriptIndex][1],scriptArray[scriptIndex][2]);runScript();break;
		// Reads the hero skill level at index byte 1, then scans forward for a case row with that
		// level, stopping at the first end row, so switches can't nest.
		case s_switchSkillLv:{
			scriptArg[1]=HeroControl.heroSkillLv[scriptArray[scriptIndex][1]];
			scriptArg[2]=0;
			int i;
			for(i=scriptIndex+1;i<scriptArray.length;i++){
				if(scriptArray[i][0]==s_case && scriptArray[i][1]==scriptArg[1]){
					scriptArg[2]=1;
					scriptIndex=i;
					runScript();
					break;
				}else if(scriptArray[i][0]==s_endSwitch){
					break;
				}
			}
			// With no matching case it jumps to the first default row, or else to the end row.
			// Example: level 2 with rows case 1, A, break, case 2, B, break, default, C, end runs
			// B, then break skips to the end.
			if(scriptArg[2]==0){
				for(i=scriptIndex+1;i<scriptArray.length;i++){
					if(scriptArray[i][0]==s_default){
						scriptArg[2]=1;
						scriptIndex=i;
						runScript();
						break;
					}else if(scriptArray[i][0]==s_endSwitch){
						scriptIndex=i;
						runScript();
						break;
					}
				}
			}
			break;
		}
		// Jumps to the next end row and past it, skipping the rest of the switch.
		case s_break:
			for(int i=scriptIndex+1;i<scriptArray.length;i++){
				if(scriptArray[i][0]==s_endSwitch){
					scriptIndex=i;
					runScript();
					break;
				}
			}
			break;
		// Labels met inside a running branch are stepped over, so without a break one branch falls
		// into the next.
		case s_case:
		case s_default:
		case s_endSwitch:
			runScript();
			break;
		}
	}
	
	/**
	 * 多进程更新
	 */
	private void multiUpdate(){
		// The flag is cleared and set again by any slot still counting, so it turns false on the
		// first frame after every slot reaches 0, which releases a wait row.
		if(runMultiUpdate){
			runMultiUpdate=false;
			for(byte i=0;i<multiModeArg.length;i++){
				if(multiModeArg[i][0]!=0){
					runMultiUpdate=true;
					switch(multiModeCmd[i]){
					case s_setActionOnce:
						multiModeArg[i][0]--;
						break;
					case s_move:
						// A type above 0 is a fixed direction plus 1; type 0 walks in the sprite's
						// current direction, at the stored speed.
						if(multiModeArg[i][1]>0){
							sprite.walk(0, (byte)(multiModeArg[i][1]-1), multiModeArg[i][2]);
						}else{
							sprite.walk(0, sprite.direction, multiModeArg[i][2]);
						}
						--multiModeArg[i][0];
						break;
					case s_setDefenceActor:
						// Only type 0 moves the target: it walks in mode 1 along the attacker's
						// facing, with arg as the speed.
						switch(multiModeArg[i][2]){
						case 0:Play.fightSprite[multiModeArg[i][1]].walk(1, sprite.direction, multiModeArg[i][3]);break;
						}
						--multiModeArg[i][0];
						break;
					}
				}
			}
		}
	}
	
	private int scriptIndex;
	
	/**
	 * 脚本更新
	 */
	private void scriptUpdate(){
		if(runScriptUpdate){
			switch(scriptArray[scriptIndex][0]){
			case s_wait:
				// Once no task is counting the script advances, and update is re-entered so the
				// following commands run in this same frame.
				if(!runMultiUpdate){
					runScript();
					update();
				}
				break;
			case s_delay:
				// When the countdown reaches 0 the script advances, but the following rows wait
				// for the next update.
				--scriptArg[0];
				if(scriptArg[0]<=0){
					scriptArg[0]=0;
					runScript();
				}
				break;
			}
		}
	}
	
	/**
	 * 设置防御对象
	 * @param actorType
	 * @param type
	 * @param probability
	 * @param arg
	 * @param time
	 */
	private void setDefenceActor(byte actorType,byte type,byte probability,int arg,int time){
	//设置防御造成的影响
		boolean isWork=false;
		// Each of the first fightSprite_vs_len entries of fightSprite_vs indexes a candidate in
		// fightSprite; checkHurt with actorType decides whether it is affected.
		S_FightSprite[] fightSprites=Play.fightSprite;
		short[] vsIndexes=Play.fightSprite_vs;
		for(int i=0;i<Play.fightSprite_vs_len;i++){
			if(fightSprites[vsIndexes[i]].checkHurt(actorType,sprite)){
				// One roll per target; probability is compared with a roll from 0 to 99.
				if(Tools.getRandom(0, 99)<probability){
					// Type 0 turns the target to face the attacker unless it is magic-immune;
					// other types count as working whenever the roll passes.
					switch(type){
					case 0:{
						if(!fightSprites[vsIndexes[i]].checkMagicImmune()){
							fightSprites[vsIndexes[i]].setDirection(S_FightSprite.getOppositeDirection(sprite.direction));
							isWork=true;
						}
					};break;
					default:isWork=true;break;
					}
				// Type 0 also books a push task for time frames and then falls into type 1, so
				// pushed targets are stunned as well.
				switch(type){
				case 0:{
					if(!fightSprites[vsIndexes[i]].checkMagicImmune()){
						checkMultiArg(s_setDefenceActor);
						multiModeArg[multiId][0]=time;
						multiModeArg[multiId][1]=vsIndexes[i];
						multiModeArg[multiId][2]=type;
						multiModeArg[multiId][3]=arg;
					}
				}
				//继续执行case 1
				case 1:/*boom*/
					if(!fightSprites[vsIndexes[i]].checkMagicImmune()){
						// Stun: the target stands, gets a faint buff for time, and its AI
						// restarts.
						fightSprites[vsIndexes[i]].setActionByActionId(S_MySprite.ACTION_STAY);
						fightSprites[vsIndexes[i]].setBuff(Data.BUFF_FAINT, 0, time);
						fightSprites[vsIndexes[i]].initAI();
					}
					break;
				case 2:/*restrict*/
					if(!fightSprites[vsIndexes[i]].checkMagicImmune()){
						// Faint buff whose strength is arg percent of the attacker's getInfo(6),
						// the value getHurtNum uses as atk.
						fightSprites[vsIndexes[i]].setBuff(Data.BUFF_FAINT, sprite.getInfo((byte)6)*arg/100, time);
					};break;
				case 3:{
					scriptArg[2]=sprite.getActionId(arg);
					// Lifetime = action length * frameFq * time, so 6 frames, frameFq 2 and time 3
					// give 36. The bullet plays the attacker's action on the target.
					scriptArg[1]=sprite.getActionLen(scriptArg[2])*sprite.frameFq*time;
					S_Bullet bullet=S_BulletManager.getInstance().getFreeBullet();
					bullet.init(sprite, sprite.getActionId(arg), -1, 0, 0, 0, 0, scriptArg[1], 0);
					bullet.setHurtInfo(0, -1, 3, 0, 0);
					bullet.setDefSprite(fightSprites[vsIndexes[i]]);
				}break;
				case 4:{
					// Same rule, using the frame count of effect arg.
					scriptArg[1]=World.effect.A[arg].length*World.effect.frameFq*time;
					S_BulletManager.getInstance().addEffectBullet(fightSprites[vsIndexes[i]],arg,scriptArg[1]);
				};break;
				}
				}
			}
		}
		// Type 0 with at least one affected target advances through runMultiUpdate so the push
		// slots tick; every other outcome just advances.
		if(isWork){
			switch(type){
			case 0:runMultiUpdate();break;
			default:runScript();break;
			}
		}else runScript();
	}
	
	/**
	 * 设置子弹
	 * @param actionId
	 * @param hitActionId
	 * @param moveType
	 * @param aimType
	 * @param hurtType
	 * @param attributeType
	 * @param hurtArg1
	 * @param hurtArg2
	 * @param initX
	 * @param initY
	 * @param speed
	 * @param degree
	 * @param ttl
	 * @param pri
	 */
	private void setBullet(byte actionId,byte hitActionId,byte moveType,byte aimType,byte hurtType,byte attributeType,int hurtArg1,int hurtArg2,int initX,int initY,byte speed,int degree,int ttl,int pri){
		S_Bullet bullet=S_BulletManager.getInstance().getFreeBullet();
		// Moves 0 to 2 are relative to the sprite: its degree is added and the offset turned to
		// its facing. Example: initX 20, initY 5 facing up becomes 0 and -15; facing left mirrors
		// X; other directions keep it.
		switch(moveType){
		case 0:
		case 1:
		case 2:
			degree+=sprite.degree;
			switch(sprite.direction){
			case S_MySprite.D_UP:initY-=initX;initX=0;break;
			case S_MySprite.D_DOWN:initY+=initX;initX=0;break;
			case S_MySprite.D_LEFT:initX=-initX;break;
			}
			break;
		}
		// Moves 1 to 3 need a target: aim 1 is the nearest enemy, 2 the sprite itself, 3 the hero.
		// With no enemy the script advances and the bullet is never initialised.
		switch(moveType){
		case 1:case 2:case 3:
			switch(aimType){
			case 1:
				scriptArg[1]=Play.getNearbyEnemyId(sprite);
				if(scriptArg[1]!=-1)bullet.setDefSprite(Play.fightSprite[scriptArg[1]]);else{runScript();return;};
				break;
			case 2:bullet.setDefSprite(sprite);break;
			case 3:bullet.setDefSprite(HeroControl.hero);break;
			}
			switch(moveType){
			// Move 1 aims by adding the angle toward the target.
			case 1:degree+=Tools.getDegree(bullet.defSprite.px-sprite.px, bullet.defSprite.py-sprite.py);break;
			}
			break;
		// Move 4 places the bullet at the nearest enemy, the hero or the screen centre, plus the
		// offset, then treats it as a move 0 bullet.
		case 4:
			switch(aimType){
			case 1:
				scriptArg[1]=Play.getNearbyEnemyId(sprite);
				if(scriptArg[1]!=-1){
					initX+=Play.fightSprite[scriptArg[1]].px-sprite.px;
					initY+=Play.fightSprite[scriptArg[1]].py-sprite.py;
				}else{runScript();return;};
				break;
			case 3:initX+=HeroControl.hero.px-sprite.px;initY+=HeroControl.hero.py-sprite.py;break;
			case 4:initX+=Play.viewX+Screen.SCREEN_WIDTH_MID-sprite.px;initY+=Play.viewY+Screen.SCREEN_HEIGHT_MID-sprite.py;break;
			}
			moveType=0;
			break;
		}
		// Brings degree into 0..359 for values from -360 upward; for example -30 becomes 330.
		degree+=360;
		degree%=360;
		// Hurt type 6 passes the raw ids and position 0,0; other types map ids through the
		// sprite's action table and start at its position plus the offset.
		switch(hurtType){
		case 6:
			bullet.init(sprite, actionId, hitActionId, speed, degree, 0, 0, ttl, pri);
			break;
		default:
			bullet.init(sprite,sprite.getActionId(actionId), sprite.getActionId(hitActionId), speed, degree, sprite.px+initX, sprite.py+initY, ttl, pri);
			break;
		}
		bullet.setHurtInfo(hurtType, attributeType, moveType, hurtArg1, hurtArg2);
		runScript();
	}
	
	/**
	 * 设置伤害计算
	 * @param atkType
	 * @param hurtType
	 * @param numType
	 * @param arg 基础攻击参数，以arg/100计算
	 * @param initX
	 * @param initY
	 * @param speed
	 * @param degree
	 * @param time
	 */
	private void setHurtNum(byte atkType,byte hurtType,int numType,int arg,int initX,int initY,byte speed,int degree,int time){
		//伤害计算
		S_FightSprite[] fightSprites=Play.fightSprite;
		short[] vsIndexes=Play.fightSprite_vs;
		int[] hurtNums;
		int hurtKind;
		// The damage shown and applied is amount * arg / 100; amount 40 with arg 150 gives 60.
		for(int i=0;i<Play.fightSprite_vs_len;i++){
			if(fightSprites[vsIndexes[i]].checkHurt(atkType,sprite)){
				hurtNums=getHurtNum(hurtType,fightSprites[vsIndexes[i]]);
				// A positive numType replaces kinds 0 to 2 with numType-1; a dodge (kind 3) keeps
				// its kind.
				if(numType>0 && hurtNums[0]<=2)
					hurtKind=numType-1;
				else
					hurtKind=hurtNums[0];
				switch(hurtKind){
				// Kinds other than 0 and 1 only show a number and leave HP unchanged.
				default:Play.getInstance().addHurtNum(time, hurtKind, hurtNums[1]*arg/100, fightSprites[vsIndexes[i]].px+initX,fightSprites[vsIndexes[i]].py+initY,0,0);break;
				case 0:
				case 1:
					// Numbers on hero-team targets show as kind 2. Kind 0 numbers also get a
					// velocity: cos and sin of degree times speed, shifted right by 10.
					if(hurtKind==1){
						Play.getInstance().addHurtNum(time, fightSprites[vsIndexes[i]].team==S_FightSprite.TEAM_HERO?2:hurtKind, hurtNums[1]*arg/100, fightSprites[vsIndexes[i]].px+initX,fightSprites[vsIndexes[i]].py+initY,0,0);
					}else if(hurtKind==0){
						Play.getInstance().addHurtNum(time, fightSprites[vsIndexes[i]].team==S_FightSprite.TEAM_HERO?2:hurtKind,hurtNums[1]*arg/100,fightSprites[vsIndexes[i]].px+initX, fightSprites[vsIndexes[i]].py+initY,Tools.cos(degree)*speed>>10, Tools.sin(degree)*speed>>10);
					}
					// Only kinds 0 and 1 take away HP.
					fightSprites[vsIndexes[i]].addHp(-hurtNums[1]*arg/100);
					switch(fightSprites[vsIndexes[i]].team){
					case S_FightSprite.TEAM_ENEMY:
						// Hits on enemies add to the hit counter only while HeroControl is in
						// STATE_AI.
						switch(HeroControl.controlState){
						case HeroControl.STATE_AI:
							Play.getInstance().addHitNum();
							break;
						}
					}
					break;
				}
			}
		}
	}

	
	/**
	 * 加入技能的效果
	 * @param atkType
	 * @param buffId
	 */
	private void setSkillBuff(int atkType,int buffId){
		S_FightSprite[] fightSprites=Play.fightSprite;
		short[] vsIndexes=Play.fightSprite_vs;
		// Every affected target gets buffId from its buff list, with no roll.
		for(int i=0;i<Play.fightSprite_vs_len;i++){
			if(fightSprites[vsIndexes[i]].checkHurt(atkType,sprite)){
				fightSprites[vsIndexes[i]].setBuffFromBuffList(buffId);
			}
		}
	}
	
	/**
	 * 加入技能效果
	 * @param buffId
	 * @param probability
	 * @param buffArg
	 * @param time
	 */
	private void setNormalBuff(int buffId,int probability,int buffArg,int time){
		// Applies only to this sprite, with probability compared against a roll from 0 to 99.
		if(Tools.getRandom(0, 99)<probability){
			sprite.setBuff(buffId, buffArg, time);
		}
	}
	
	/**
	 * 移动
	 * @param type
	 * @param speed
	 * @param time
	 */
	private void move(byte type,byte speed,int time){
		// Books a move task for time frames; runMultiUpdate then advances, so the script goes on
		// while the sprite walks.
		checkMultiArg(s_move);
		multiModeArg[multiId][0]=time;
		multiModeArg[multiId][1]=type;
		multiModeArg[multiId][2]=speed;
		runMultiUpdate();
	}
	/**
	 * 设置动作
	 * @param actionId
	 */
	private void setAction(byte actionId){
		sprite.setActionByActionId(actionId);
	}
	
	/**
	 * 设置一次性动作,锁死！
	 * @param actionId
	 */
	private void setActionOnce(byte actionId){
		setAction(actionId);
		checkMultiArg(s_setActionOnce);
		// Counts the action's frames minus one; a one-frame action leaves the slot at 0, free and
		// never ticked.
		multiModeArg[multiId][0]=sprite.getActionTime(sprite.curA)-1;
	}

	/**
	 * 清除多进程函数
	 */
	public void cleanMultiArg(){
		// Only the counters are reset, because a counter of 0 already marks a slot free.
		for(int i=0;i<multiModeArg.length;i++){
			multiModeArg[i][0]=0;
		}
	}
	
	/**
	 *  查找空闲的多进程位置
	 */
	private void checkMultiArg(byte cmd){
		// Takes the lowest free slot. If all 20 are busy, multiId keeps its previous value and
		// that slot is overwritten.
		for(byte i=0;i<multiModeArg.length;i++){
			if(multiModeArg[i][0]==0){
				multiModeCmd[i]=cmd;
				multiId=i;
				break;
			}
		}
	}

	
	/**
	 * 计算伤害值
	 * @param hurtType
	 * @param defSprite
	 * @return 伤害类型与伤害值
	 */
	private int[] getHurtNum(int hurtType,S_FightSprite defSprite){
		// Returns {kind, amount}: kind 0 normal, 1 critical, 3 dodged, as read by setHurtNum.
		int[] hurtNum=new int[2];
		int atk=sprite.getInfo((byte)6);
		int crit=sprite.getInfo((byte)2);
		int def=defSprite.getInfo((byte)8);
		int jouk=defSprite.getInfo((byte)1);
		int s_atk=sprite.getInfo((byte)7);
		// Base damage is atk*atk/(def+atk); atk 100 and def 60 give 10000/160 = 62.
		hurtNum[1]=atk*atk/(def+atk);
		if(hurtNum[1]<0){
			hurtNum[1]=Math.abs(hurtNum[1]);
		}
		switch(hurtType){
		case 0:
			// A first roll against the defender's getInfo(1) dodges; only if it fails does a
			// second roll against the attacker's getInfo(2) decide a critical.
			if(Tools.getRandom(0,99)<jouk){
				hurtNum[0]=3;
				hurtNum[1]=0;
			}else if(Tools.getRandom(0,99)<crit){
				hurtNum[0]=1;
				// Dividing by 50 instead of 100 doubles the hit: 62 with a roll of 100 gives 124,
				// while a normal hit gives 62.
				hurtNum[1]=hurtNum[1]*Tools.getRandom(85, 115)/50;
			}else{
				hurtNum[0]=0;
				hurtNum[1]=hurtNum[1]*Tools.getRandom(85, 115)/100;
			}
			if(hurtNum[1]>0){
				// A positive getInfo(4) heals the attacker by that value * amount / 200.
				if(sprite.getInfo((byte)4)>0){
					sprite.addHp(sprite.getInfo((byte)4)*hurtNum[1]/200);
				}
				// A roll from 0 to 150 below the attacker's getInfo(3), minus half the defender's
				// getInfo(13), gives the ice buff for 70.
				if(sprite.getInfo((byte)3)>0 && Tools.getRandom(0, 150)<sprite.getInfo((byte)3)-(defSprite.getInfo((byte)13)>>1))defSprite.setBuff(Data.BUFF_EFFECT_ICE, 0, 70);
			}
			break;
		// Other hurt types use getInfo(7) in place of atk, with no dodge, critical, side effect or
		// sign correction.
		default:hurtNum[0]=0;hurtNum[1]=s_atk*s_atk/(s_atk+def)*Tools.getRandom(85, 115)/100;break;
		}
		return hurtNum;
	}
}
