/*
 * Runs the in-game play screen as a state machine over the static playState: update advances one
 * step per frame and render draws to match the same state. Loading a scene is spread over eleven
 * frames, counted by loadTimeCount, and then hands control to STATE_SCRIPT. The static mySprite
 * and fightSprite lists are kept by addSprite and removeSprite, and spriteSort turns them into
 * depth-ordered visible lists that drawMain merges with bullets. The rest of the class holds
 * screen overlays: floating damage numbers, a hit combo, a boss bar, particle effects, a
 * two-option choice menu, a message queue and the world-map tip table.
 */
package cn.teldafen.nt;

import javax.microedition.lcdui.Graphics;

public final class Play implements Screen
{
	/**
	 * Current screen state. It is static so other classes can read it, and it is normally changed
	 * through stateChange, which also clears GameMain.key.
	 */
	public static byte playState=Play.STATE_LOAD_SCENE;
	public static final byte STATE_LOAD_SCENE=0;
	public static final byte STATE_SCENE=1;
	public static final byte STATE_PAUSE_MENU=2;
	public static final byte STATE_PAUSE=3;
	public static final byte STATE_GAME_OVER=4;
	public static final byte STATE_SCRIPT=6;
	public static final byte STATE_RIGHTSOFT_MENU=7;
	
	public int bgColor;
	private int drawEffectTime=0;
	
	/**
	 * When zero or more, drawMain fills the screen with this color instead of scrolling and
	 * painting the map. Load step 2 resets it to -1 so the map shows again.
	 */
	public int screenColor=-1;
	public int coverColor=0;
	/**
	 * Top-left corner of the camera in map pixels, set by viewPointUpdate and offset by the screen
	 * shake in render.
	 */
	public static int viewX;
	public static int viewY;
	/**
	 * Current shake offset added to the view. shakeTime counts the shake frames left, and load
	 * step 0 clears it.
	 */
	public int shakeX;
	public int shakeY;
	public int shakeTime=0;
	public boolean isDrawDark;
	
	private boolean isDrawHurtNum=false;
	/**
	 * Pool of floating numbers. Each row holds time left, type, value, x, y, dx and dy, and a row
	 * whose time is zero or less is free. addHurtNum grows the pool by five rows when it is full.
	 */
	private int[][] hurtNum=new int[10][7];
	/**
	 * Set by setDrawBossBlood and cleared at the end of every updateHitNum, so it only tells
	 * whether the boss bar was reported since the last scene update.
	 */
	private boolean isBossExist=false;
	/**
	 * One-shot flag: drawBossBlood clears it, so the bar stays on screen only while
	 * setDrawBossBlood is called every frame.
	 */
	private boolean isDrawBossBlood=false;
	private int bossHp;
	private int bossHpMx;
	/**
	 * Combo count. hitNum_count is the number of frames left before the combo is turned into sp.
	 */
	private int hitNum=0;
	private int hitNum_count=0;
	/**
	 * Vertical offset of the status panel; drawState slides it between -48 and 0.
	 */
	private short statePy=0;
	/**
	 * Effect loaded once in load step 8 at the fixed point (628,357). It is kept across scenes and
	 * drawn only in STATE_SCENE.
	 */
	private S_Effect s_money;byte len=0;
	private short shortcutsPy=360;
	/**
	 * isSms_box is set when the player accepts a paid box without enough money, so the next dialog
	 * confirmation opens the SMS shop. isChargedBox routes STATE_PAUSE input to keyChargedBox.
	 */
	private boolean isSms_box=false;private boolean isChargedBox=false;
	private boolean isMap=false;
	private S_Box box;private int boxCost;
	/**
	 * Number of wrapped rows in chooseIntro, which has room for five. A longer text throws inside
	 * setChooseMenu and falls back to its fixed prompt.
	 */
	private byte chooseRow=0;
	private boolean isChooseMenu=false;
	/** Set by removeSprite: the visible lists still hold the indices from before the removal. */
	private boolean isSpriteRemoved=false;
	private char[][] chooseIntro=new char[5][];private String[] chooseInfo=new String[2];
	/**
	 * messageInfo is used as a ring buffer from start to end. start equal to end means empty, and
	 * one slot is always left unused, so at most 39 messages wait.
	 */
	private byte messageIndex_start=0;
	private byte messageIndex_end=0;
	private int messageLen=0;//获得新消息时计数
	/**
	 * Countdown for the message shown first. Each draw subtracts the queue length (capped at 25),
	 * so a longer queue drains faster: one waiting message lasts 26 draws, five waiting last 6.
	 */
	private byte messageDuration=MESSAGE_DURATION_MX;private static final byte MESSAGE_DURATION_MX=25;
	private short[][] messageInfo=new short[40][];
	
	
	
	/**
	 * mySprite may be longer than mySprite_len; only the first mySprite_len entries are live.
	 * fightSprite holds the fighting subset, and each member's position is written to its
	 * fightSpriteId when it is added.
	 */
	public static int mySprite_len;
	public static S_MySprite[] mySprite;
	public static int fightSprite_len;
	public static S_FightSprite[] fightSprite=new S_FightSprite[300];
	public static int fightSprite_vs_len;
	/**
	 * Indices into fightSprite of the fight sprites found visible by the last spriteSort.
	 */
	public static short[] fightSprite_vs=new short[300];
	/**
	 * spriteSort holds indices into mySprite in depth order. spriteSort_vs is its visible subset
	 * in the same order, with spriteSort_vs_len entries.
	 */
	public short[] spriteSort;
	public static int spriteSort_vs_len;
    public short[] spriteSort_vs;
	
	
	public static boolean isFly=false;
	public static boolean isTip=false;
	
	public static boolean isScriptMenu=false;
	public static byte tipIndex;
	/**
	 * stateChange picks one of these at random through tipIndex each time it enters
	 * STATE_LOAD_SCENE.
	 */
	public static final char[][] tips=
	{
		"升级技能点数对提高自身实力有很大帮助。".toCharArray(),
		"等级不是万能的，但是没有等级是万万不能的.".toCharArray(),
		"关闭游戏声音可以大幅度提高游戏速度。".toCharArray(),
		"硬抗BOSS不是明智的选择，多跑跑更安全。".toCharArray(),
		"大宝箱中都是好装备。".toCharArray(),
		"击败金 银 铜统领能得到大量的经验值。".toCharArray(),
		"时刻保证物品栏中有大量合适自己的补给品.".toCharArray(),
		"怒气回复很重要，谁用谁知道！".toCharArray(),
		"庭天哥很威猛，游戏中的动作切勿模仿".toCharArray()
	};
	public static boolean isDrawDialog=false;
	public static boolean isOpenShop=false;
	public static boolean isOpenTask=false;
	public static boolean isSmsShop=false;
	public static boolean isSmsKey=false;
	public static boolean isDrawFace=false;
	public static boolean isWorldmap=false;
	public static boolean isCover=false;
	/**
	 * Frames left to show the hurt frame of the status panel; drawState counts it down.
	 */
	public static byte hurtFrameCount=2;
	/**
	 * Block of 49*9 pixels, each 0x99000000 (black with alpha 0x99). init builds it and free drops
	 * it.
	 */
	private int[] shortcuts_cd_cover;
	
	
	private static Play play;
	private World world;
	/**
	 * Once freshBg() sets it, nothing in this class resets it. In STATE_RIGHTSOFT_MENU it hides
	 * the key and UC overlays while the Sms menu state is nonzero.
	 */
	private static boolean freshBg=false;

	private Play()
	{
		world=World.getInstance();
	}
	public static Play getInstance()
	{
		if(play==null)
		play=new Play();
		return play;
	}
	/**
	 * Unlike getInstance, this always builds a new instance, first freeing the old one's world and
	 * map data.
	 */
	public static Play newPlay()
	{
		if(play!=null)
		{
			play.free();
			play=null;
		}
		play=new Play();
		return play;
	}
	/**
	 * Releases the cover buffer and the world and map data. Used by newPlay before a new instance
	 * is made.
	 */
	@Override
	public void free()
	{
		shortcuts_cd_cover=null;
		World.getInstance().freeWorld();
		Map.getInstance().free();
	}
	@Override
	public void init()
	{
		// Fills the cover buffer, then enters scene loading, which resets loadTimeCount and picks
		// a tip.
		shortcuts_cd_cover=new int[49*9];
		for(int i=0;i<shortcuts_cd_cover.length;i++)
		shortcuts_cd_cover[i]=0x99000000;
		stateChange(STATE_LOAD_SCENE);
	}
	/**
	 * Clears the screen to black and paints the map scrolled to the view, unless screenColor is
	 * set. Then it paints sprites and bullets in one back-to-front pass.
	 */
	private void drawMain(Graphics gra)
	{
		 if(screenColor>=0)
	     {
	    	 Draw.fillRect(gra,screenColor,0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
	     }
	     else
	     {
	    	 Draw.fillRect(gra,0,0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
	    	 Map.getInstance().scroll(viewX,viewY);
	    	 Map.getInstance().paint(gra,0,0);
	     }
		 int len=S_BulletManager.getInstance().len;
		 // merge the sorted sprites and bullets so both are painted back to front
		 for(int i=0,k=0;i<spriteSort_vs_len||k<len;)
		 {
			 S_BulletManager sbm=S_BulletManager.getInstance();
			 // A sprite is painted before the bullet only while its key (py plus pri*1024) is
			 // lower than the bullet's py plus pri, so on equal keys the bullet goes first.
			 if(i<spriteSort_vs_len&&k<len&&(mySprite[spriteSort_vs[i]].py+(mySprite[spriteSort_vs[i]].pri<<10))<(sbm.bullets[sbm.bulletSort[k]].py+sbm.bullets[sbm.bulletSort[k]].pri))
			 {
				 mySprite[spriteSort_vs[i]].paint(gra);
				 i++;
			 }
			 else
			 {
				 // Once one list runs out, the rest of the other is painted in order.
				 if(i==spriteSort_vs_len)
				 {
					 while(k<len)
					 {
						 sbm.bullets[sbm.bulletSort[k]].paint(gra);
						 k++;
					 }
				 }
				 else if(k==len)
				 {
					 while(i<spriteSort_vs_len)
					 {
						 mySprite[spriteSort_vs[i]].paint(gra);
						 i++;
					 }
				 }
				 else
				 {
					 sbm.bullets[sbm.bulletSort[k]].paint(gra);
					 k++;
				 }
			 }
		 }
		    
		    
	}
	public static void freshBg()
	{
		freshBg=true;
	}
	@Override
	public void render(Graphics gra)
	{
		switch(playState)
		{
			case STATE_LOAD_SCENE:
			Menu_Role.getInstance().drawLoading(gra,loadTimeCount);
			break;
			case STATE_SCENE:case STATE_SCRIPT:
	         // The script menu or the world map replaces the whole scene view.
	         if(isScriptMenu)
	         Menu_Role.getInstance().render(gra);
	         else
	         if(isWorldmap)
	         Menu_Role.getInstance().drawWorldMap(gra);
	         else
	         {
	        	 // The old offset is removed before a new one is applied, so the view swings
	        	 // around its base. On even frames a new random offset is taken, and on odd frames
	        	 // it is mirrored: x +2 is followed by x -2.
	        	 if(shakeTime>0)
	        	 {
				     viewX-=shakeX;
				     viewY-=shakeY;
	        	     if((GameMain.timeCount&1)==0)
	        	     {
	        	        shakeX=Tools.getRandom(-2,2);
	        	        shakeY=Tools.getRandom(-5,5);
	        	     }
	        	     else
	        	     {
	        		    shakeX=-shakeX;
	        		    shakeY=-shakeY;
	        	     }
				     viewX+=shakeX;
				     viewY+=shakeY;
				     shakeTime--;
	        	 }
		         if(Menu_Role.isDrawTitles)
			     Menu_Role.getInstance().drawTitles(gra);
		         else
		         {
				     if(!isOpenShop)
				     {
				     Draw.fillRect(gra,0,0,640,360,0);
		             drawMain(gra);
		             drawHurtNum(gra);
		             // drawEffectTime of -1 keeps the effect running with no end; a positive value
		             // is counted down inside drawEffect.
		             if(drawEffectTime>0||drawEffectTime==-1)
		             drawEffect(gra);
		             if(playState == STATE_SCENE)
		             {
		            	 if(s_money!=null)
		            	 {
		            	     s_money.paintXY(gra);
		            	     s_money.frameUpdate();
		            	 }
		                 Menu_Role.getInstance().drawkey(gra,GameMain.keystate,false);
		            	 Menu_Role.getInstance().drawUC(gra,false,0,GameMain.keystate,0,0);
		             }
		             else
		            	 if(World.initScene!=70)
		            	 {
		            	     Menu_Role.getInstance().drawkey(gra,GameMain.keystate,false);
		            	 	 Menu_Role.getInstance().drawUC(gra,false,0,GameMain.keystate,0,0);
		            	 }
				     }
				     else
				     {
				    	 Menu_Role.getInstance().drawShop(gra);
	                     Menu_Role.getInstance().drawkey(gra,GameMain.keystate,false);
	                     Menu_Role.getInstance().drawUC(gra,false,0,GameMain.keystate,0,0);
				     }
				     // Boss bar, combo, status panel and shortcut countdown run only in scene
				     // state; script state draws the script's key hints.
				     switch(playState)
				     {
					     case STATE_SCENE:
					     drawBossBlood(gra);
					     drawHitNum(gra);
		                 drawState(gra);
		                 drawShortcuts(gra);
					     break;
			             case STATE_SCRIPT:
			               Script.getInstance().drawKeyFunction(gra);
			               break;
				     }
				     // Tip, cover, choice menu and message are drawn after the scene, so they sit
				     // on top of it.
				     if(isTip)
				     Dialog.getInstance().drawTip(gra);
				     if(isCover)
				     {
				    	 Draw.fillRect(gra,coverColor,0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
				     }
				     if(isChooseMenu)
				     drawChooseMenu(gra);
				     drawMessage(gra);
		         }
	         }
	         break;
			case STATE_PAUSE_MENU:
			drawMain(gra);Menu_Role.getInstance().drawkey(gra,GameMain.keystate,false);
			Menu_Role.getInstance().drawUC(gra,false,0,GameMain.keystate,0,0);
            Menu_Role.getInstance().render(gra);
            break;
			case STATE_PAUSE:
			drawMain(gra);
			if(isChooseMenu)
			{drawChooseMenu(gra);
			Menu_Role.getInstance().drawkey(gra,GameMain.keystate,false);
			Menu_Role.getInstance().drawUC(gra,false,0,GameMain.keystate,0,0);}
			else
			if(isOpenTask)
			{
				Menu_Role.getInstance().drawPlayTask(gra);
			}
			break;
			case STATE_GAME_OVER:
			drawMain(gra);
			break;
			case STATE_RIGHTSOFT_MENU:
			drawMain(gra);Menu_Role.getInstance().drawRightsoftMenu(gra);
			if(!(freshBg&&Sms.getInstance().menuState!=0))
			{
				Menu_Role.getInstance().drawkey(gra,GameMain.keystate,false);
				Menu_Role.getInstance().drawUC(gra,false,0,GameMain.keystate,0,0);
			}
			break;
		}
		// Dialog and SMS shop are drawn last, on top of every state.
		if(isDrawDialog)
		Dialog.getInstance().render(gra);
		if(isSmsShop)
		{
			Sms.getInstance().drawSmsShop(gra);
			Menu_Role.getInstance().drawkey(gra,GameMain.keystate,true);
		}
	}
	/**
	 * Step counter for the loading sequence, also passed to drawLoading to show progress.
	 */
	private byte loadTimeCount;
	@Override
	public void update()
	{
		switch(playState)
		{
			case STATE_LOAD_SCENE:
					// One step runs per frame, so render draws the loading screen between the
					// heavy steps. Step 10 resets the counter and returns before the increment
					// below.
					switch(loadTimeCount)
					{
						// Step 0 drops the previous scene's data and clears keys, hero buffs, the
						// effect and the shake.
						case 0:
                        GameMain.setSuperMode(true);
						setEffect((byte)-1,0);
		        	    Sound.hideSoundNotify();
						world.freeSceneFightData();
						world.freeWorld();
						GameMain.key=0;
						HeroControl.hero.cleanBuff();
						shakeTime=0;
						break;
						case 1:
						GameMain.getInstance().gc();
						break;
				        case 2:
					    // Step 2 builds the world and sets screenColor back to -1 so the map is
					    // painted.
					    world.createWorld(World.initScene);
					    world.loadMainData();
					    screenColor=-1;
					    break;
						case 3:
						world.createWorld1(World.initScene);
						break;
					    case 4:
					    world.createWorld2(World.initScene);
					    // Step 4 runs after createWorld2 has filled mySprite. The sort arrays are
					    // sized to mySprite.length and start in identity order.
					    spriteSort_vs_len=mySprite_len;
					    spriteSort=new short[mySprite.length];
					    spriteSort_vs=new short[mySprite.length];
					    for(short i=0;i<mySprite_len;i++)
					    spriteSort[i]=i;
					    world.loadEffect();
					    world.loadStateUI();
					    break;
					    case 5:
					    // Step 5 places the hero and the camera at the scene entry point, except
					    // in scene 70.
					    if(World.initScene!=70)
					    {
					    HeroControl.hero.setPosition(World.initX,World.initY);HeroControl.hero.setDirection((byte)World.initAction);
						HeroControl.hero.setActionOnce(HeroControl.hero.getActionId(S_MySprite.ACTION_STAY));
	            	    viewPointUpdate(World.initX,World.initY);
	            	    HeroControl.hero.getInfo();
					    }
						break;
					    case 6:
						Script.getInstance().checkSceneInit();
					    break;
					    case 7:
					    Map.getInstance().blackAll();
					    Map.getInstance().drawFullMap(viewX,viewY);
					    break;
					    case 8:
					    if(HeroControl.getInstance().ai==null)
					    HeroControl.getInstance().loadAI();
					    S_BulletManager.getInstance().cleanBullet();
					    if(s_money==null)
					    {
					    	s_money=S_Effect.loadEffect("u/mon");
					        s_money.setPosition(628,357);
					    }
					    break;
					    case 9:
						cleanHurtNum();hitNum=0;
						GameMain.getInstance().gc();
						HeroControl.controlState=HeroControl.STATE_PLAYER;
						break;
					    // Step 10 ends loading: music starts, the scene name tip is shown (not for
					    // scene 70) and control passes to the scene script.
					    case 10:
					    GameMain.setSuperMode(false);
						Sound.setSound(World.musicId);
						loadTimeCount=0;
						if(World.initScene!=70)
						Dialog.getInstance().setTip(new StringBuilder().append(World.sceneName).toString(),40);
						stateChange(STATE_SCRIPT);
						Script.getInstance().update();
						spriteSort();
						loadTimeCount=0;
						return;
					}
					loadTimeCount++;
			break;
			case STATE_SCENE:
				// Scene frame order: sprites, then the hero, the camera following the hero, the
				// scene script, the combo timer, bullets, and finally the depth sort.
				for(int i=0;i<mySprite_len;i++)
				{
					mySprite[i].update();
					mySprite[i].frameUpdate();
				}
			    HeroControl.getInstance().update();
			    viewPointUpdate(HeroControl.hero.px,HeroControl.hero.py);
		        if(Script.isSceneScript)
			    Script.getInstance().update();
			    updateHitNum();
			    S_BulletManager.getInstance().update();
			    S_BulletManager.getInstance().update_bulletXY();
		        spriteSort();
			break;
			case STATE_PAUSE_MENU:
		       Menu_Role.getInstance().update();
			   break;
			case STATE_PAUSE:
				// Input goes to the first active overlay in this order: SMS shop, paid box, task
				// view, then dialog.
				if(isSmsShop)
				{
					if(!Sms.getInstance().keySmsShop())
					{
						isSmsShop=false;
						// After SMS item 3 with the hero dead, hp is refilled to getInfo 5, the
						// value drawState uses as the bar maximum. The save slot chosen by
						// curRmsIndex is then reloaded and the scene loaded again.
						switch(Sms.getInstance().getCurSmsInfo())
						{
							case 3:
							if(HeroControl.hero.hp<=0)
							{
								freshBg();
								HeroControl.hero.hp=HeroControl.hero.getInfo((byte)5);
			                    switch(World.curRmsIndex)
			                    {
			                       case 0:
			                       World.getInstance().loadRMS("s21");
			                       break;
			                       case 1:
			                       World.getInstance().loadRMS("s22");
							       break;
			                    }
			                    getInstance().stateChange(STATE_LOAD_SCENE);
							}
							else
							stateChange(STATE_SCENE);
							break;
							default:
							stateChange(STATE_SCENE);
							break;
						}
					}
				}
				else
			    if(isChargedBox)
			    keyChargedBox();
			    else
			    if(isOpenTask)
				{
					if(GameMain.isKeyPressed(Data.KEY_NUM0)||GameMain.isKeyPressed(Data.KEY_FIRE))
					{
					  isOpenTask=false;
					  stateChange(STATE_SCENE);
					}
				}
			    else
				if(isDrawDialog)
				{
			    Dialog.getInstance().keyUpdate();
			    if(!isDrawDialog)
			    stateChange(STATE_SCENE);
				}
				break;
			case STATE_RIGHTSOFT_MENU:
			    Menu_Role.getInstance().keyRightsoftMenu();
			    break;
			case STATE_SCRIPT:
			  Script.getInstance().update();
			  // While Menu_Role.isSmsMoney is set, only Script.update runs; input, bullets,
			  // sorting and animation are paused.
			  if(!Menu_Role.getInstance().isSmsMoney)
			  {
		            if(isDrawDialog)
					Dialog.getInstance().keyUpdate();
				   Script.getInstance().keyKeyFunction();
				   S_BulletManager.getInstance().update_bulletXY();
				   spriteSort();
			       for(int i=0;i<mySprite_len;i++)
				   {
					   mySprite[i].frameUpdate();
				   }
			  }
			break;
			case STATE_GAME_OVER:
		       // The first key press of right soft, left soft or fire closes the dialog. On the
		       // next frame hp is refilled and the save slot is reloaded through scene loading.
		       if(isDrawDialog)
			   {
		    	   if(GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT+Data.KEY_LEFT_SOFT+Data.KEY_FIRE))
		    	   isDrawDialog=false;
			   }
		       else
		       {
		    	   HeroControl.hero.hp=HeroControl.hero.getInfo((byte)5);
	               switch(World.curRmsIndex)
	               {
	                  case 0:
	                  World.getInstance().loadRMS("s21");
	                  break;
	                  case 1:
	                  World.getInstance().loadRMS("s22");
					  break;
	               }
	               getInstance().stateChange(STATE_LOAD_SCENE);
			   }
			break;
	}
	}
	/**
	 * Moves the camera only when the target leaves a band. In x the band is 312 to 328 pixels from
	 * viewX. Leaving it puts the target 8 pixels from SCREEN_WIDTH_MID, on the side it came from.
	 * In y the band is the single value 172, so the camera snaps on almost every call. Example:
	 * with y-viewY at 100, viewY becomes y+8-SCREEN_HEIGHT_MID. The view is then clamped to the
	 * map, and pinned to 0 when the map is smaller than the screen.
	 */
	public static void viewPointUpdate(int x,int y)
	{
		 if(x-viewX<312)
	     viewX=x+8-SCREEN_WIDTH_MID;
	     else
	     if(x-viewX>328)
		 viewX=x-8-SCREEN_WIDTH_MID;
		 if(y-viewY<172)
		 viewY=y+8-SCREEN_HEIGHT_MID;
		 else
		 if(y-viewY>172)
		 viewY=y-8-SCREEN_HEIGHT_MID;
		 viewX=(viewX<0)?0:viewX;
		 viewX=(viewX>Map.getInstance().mapWidth-SCREEN_WIDTH)?((Map.getInstance().mapWidth-SCREEN_WIDTH>0)?Map.getInstance().mapWidth-SCREEN_WIDTH:0):viewX;
		 viewY=(viewY<0)?0:viewY;
		 viewY=(viewY>Map.getInstance().mapHeight-SCREEN_HEIGHT)?((Map.getInstance().mapHeight-SCREEN_HEIGHT>0)?Map.getInstance().mapHeight-SCREEN_HEIGHT:0):viewY;
	}
	/**
	 * Entering script state while the hero is under skill or AI control first gives control back
	 * to the player. Every path clears GameMain.key before storing the new state.
	 */
	@Override
	public void stateChange(int playState)
	{
		switch(playState)
		{
		    case STATE_RIGHTSOFT_MENU:
		    break;
		    case STATE_LOAD_SCENE:
		    loadTimeCount=0;
		    tipIndex=(byte)Tools.getRandom(0,tips.length-1);
		    break;
		    case STATE_SCENE:
		    isOpenTask=false;
		    break;
		    case STATE_SCRIPT:
		    switch(HeroControl.controlState)
	        {
		       case HeroControl.STATE_SKILL:case HeroControl.STATE_AI:
		       HeroControl.getInstance().stateChange(HeroControl.STATE_PLAYER);
		       GameMain.key=0;
		       Play.playState=(byte)playState;
		       return;
	        }
		    break;
		    case STATE_PAUSE_MENU:
		    Menu_Role.getInstance().setMenu();
		}
        GameMain.key=0;
		Play.playState=(byte)playState;
	}
	private void spriteSort()
	{
		// Sorting runs only on odd frames or right after a removal, so the draw order and the
		// visible lists can trail sprite movement by one frame. The sort key is py plus pri times
		// 1024, so a higher pri always draws later while py stays under 1024. For example, pri 1
		// at py 10 gives 1034 and still draws after pri 0 at py 500.
		if((GameMain.timeCount&1)==0&&!isSpriteRemoved)return;
		isSpriteRemoved=false;
		short i;
		// Insertion step: when a neighbour pair is out of order, the later index moves back to
		// just after the last entry whose key is not greater, and the others shift right. Equal
		// keys keep their order. Example with keys 5,9,3: at i=1 the 3 is compared with 9 and then
		// 5, and is placed first, giving 3,5,9.
		for(i=0;i<mySprite_len-1;i++)
	    {
			if(mySprite[spriteSort[i]].py+(mySprite[spriteSort[i]].pri<<10)>mySprite[spriteSort[i+1]].py+(mySprite[spriteSort[i+1]].pri<<10))
			{
				short moving=spriteSort[i+1];
				for(int j=i;j>=0;j--)
				{
					if(mySprite[moving].py+(mySprite[moving].pri<<10)>=mySprite[spriteSort[j]].py+(mySprite[spriteSort[j]].pri<<10))
					{
						System.arraycopy(spriteSort,j+1,
					             spriteSort,j+2,
					             i-j);
					    spriteSort[j+1]=moving;
					    break;
					}
					else
					if(j==0)
					{
						System.arraycopy(spriteSort,j,
						        spriteSort,j+1,
						        i-j+1);
						   spriteSort[j]=moving;
					}
				}
			}
	    }
		// Rebuilds both visible lists from the sorted order. fightSprite_vs keeps fightSprite
		// order, not depth order.
		spriteSort_vs_len=0;
		for(i=0;i<mySprite_len;i++)
		{
			if(mySprite[spriteSort[i]].checkVisible())
			{
				byte spriteType=mySprite[spriteSort[i]].spriteType;
				spriteSort_vs[spriteSort_vs_len]=spriteSort[i];spriteSort_vs_len++;
			}	
		}
		fightSprite_vs_len=0;
		for(i=0;i<fightSprite_len;i++)
		{
			if(fightSprite[i].checkVisible())
			{
				fightSprite_vs[fightSprite_vs_len]=i;
				fightSprite_vs_len++;
			}	
		}
	}
	/**
	 * Type -1 stops the effect. Types 0 and 1 start with zeroed rows, so every particle spawns on
	 * its first draw; type 1 leaves effectArg1 unchanged. Type 2 spawns all rows now. A random 0
	 * to 1000 places a particle on the top edge when it is below SCREEN_WIDTH, otherwise down the
	 * right edge: SCREEN_WIDTH+160 gives x=SCREEN_WIDTH, y=160, each then jittered by ±30.
	 */
	public void setEffect(byte effectType,int effectTime)
	{
		if(effectType==-1)
		{
			drawEffectTime=0;
			effectArg=null;
		}
		else
		{
	    	drawEffectTime=effectTime;
            this.effectType=effectType;
            switch(effectType)
            {
	        case 0:
	        effectArg=new short[160][4];
	        effectArg1=6;
	        break;
	        case 1:
	        effectArg=new short[160][5];
	        
			break;
	        case 2:
	        effectArg=new short[160][5];
	        effectArg1=6;
		    for(int i=0;i<effectArg.length;i++)
		    {
		    	effectArg[i][0]=(short)Tools.getRandom(300,500);
		    	effectArg[i][1]=(short)Tools.getRandom(1,5);
		    	effectArg[i][2]=(short)Tools.getRandom(0,1000);
				effectArg[i][3]=(short)((effectArg[i][2]<SCREEN_WIDTH)?0:effectArg[i][2]-SCREEN_WIDTH);
				effectArg[i][2]=(short)((effectArg[i][2]>SCREEN_WIDTH)?SCREEN_WIDTH:effectArg[i][2]);
				effectArg[i][3]+=Tools.getRandom(-30,30);
				effectArg[i][2]+=Tools.getRandom(-30,30);
		    	effectArg[i][4]=effectArg[i][1];
		    }
		    break;
		    }
	    }
	}
	private short[][] effectArg;
	private int effectArg1;
	private byte effectType;
	/**
	 * Each row is one particle whose first field is the frames it has left. A row at 0 is
	 * respawned instead of drawn that frame, and leaving the screen sets it to 0.
	 */
	private void drawEffect(Graphics gra)
	{
		      switch(effectType)
		      {
			      // Type 0 rows are life 13 to 17, x, y and length 4 to 20. At life 5 or more it
			      // draws a slanted line and moves left by length*6/8 and down by twice the
			      // length. Below 5 it draws an ellipse of width 2*(length>>life), which grows as
			      // life falls: a length of 16 gives 2x1 at life 4 and 16x8 at life 1.
			      case 0:
			      gra.setColor(0xffffff);
			      for(int i=0;i<effectArg.length;i++)
				  {
				    if(effectArg[i][0]==0)
				    {
					 effectArg[i][0]=(short)Tools.getRandom(13,17);
				     effectArg[i][1]=(short)Tools.getRandom(0,1000);
				     effectArg[i][2]=(effectArg[i][2]=(short)(effectArg[i][1]-SCREEN_WIDTH))<0?0:effectArg[i][2];
				     effectArg[i][1]-=effectArg[i][2];
				     effectArg[i][3]=(short)Tools.getRandom(4,20);
				    }
				    else
				    {
					 if(effectArg[i][2]>SCREEN_HEIGHT||effectArg[i][1]<0)
				  	 effectArg[i][0]=0;
				     else
				     {
				    	 if(effectArg[i][0]<5){
				    	 gra.drawArc(effectArg[i][1]-(effectArg[i][3]>>effectArg[i][0]),effectArg[i][2]-((effectArg[i][3]>>effectArg[i][0])>>1),(effectArg[i][3]>>effectArg[i][0])<<1,(effectArg[i][3]>>effectArg[i][0]),0,360);
				    	 }
				    	 else
						 {
						     gra.drawLine(effectArg[i][1],effectArg[i][2],effectArg[i][1]+((effectArg[i][3]*effectArg1)>>4),effectArg[i][2]-effectArg[i][3]);
					         effectArg[i][1]-=(effectArg[i][3]*effectArg1)>>3;
					         effectArg[i][2]+=effectArg[i][3]<<1;
					     }
				    	 effectArg[i][0]--;
				     }
				    }
				  }
				  break;
				  // Type 1 rows are life 45, size 4 to 8, x, y and a jitter counter. The particle
				  // falls by its size each frame and jitters sideways every fourth frame. It is
				  // drawn as a blue disc with a white core of size-2-size/8, so size 8 gives a
				  // core of 5. effectArg1 is only scratch here.
				  case 1:
				  for(int i=0;i<effectArg.length;i++)
				  {
				    if(effectArg[i][0]==0)
				    {
				    	effectArg[i][0]=45;
					    effectArg[i][1]=(short)Tools.getRandom(4,8);
					    effectArg[i][2]=(short)Tools.getRandom(-80,720);
					    effectArg[i][3]=(short)Tools.getRandom(-90,0);
						effectArg[i][4]=effectArg[i][1];
						continue;
				    }
				    effectArg[i][3]+=effectArg[i][1];
				    if(effectArg[i][4]>2)
				    {
				    effectArg[i][2]+=Tools.getRandom(-(effectArg[i][1]<<1),effectArg[i][1]<<1);
				    effectArg[i][4]=0;
				    }
				    else
				    effectArg[i][4]++;
				    gra.setColor(0x5555ff);
				    gra.fillArc(effectArg[i][2]-(effectArg[i][1]>>1),effectArg[i][3]-(effectArg[i][1]>>1),effectArg[i][1],effectArg[i][1],0,360);
				    gra.setColor(0xffffff);
				    effectArg1=(byte)(effectArg[i][1]-2-(effectArg[i][1]>>3));
				    gra.fillArc(effectArg[i][2]-(effectArg1>>1),effectArg[i][3]-(effectArg1>>1),effectArg1,effectArg1,0,360);
				    effectArg[i][0]--;
					if(effectArg[i][3]>SCREEN_HEIGHT||effectArg[i][2]<0||effectArg[i][2]>SCREEN_WIDTH)
				    effectArg[i][0]=0;

				  }
				  break;
				  // Type 2 rows are life 300 to 500, size 1 to 5, x, y and a counter. Each frame
				  // it drifts left by size*3/8 and down by size/2. Once the counter passes 2 it
				  // jitters every frame, because this type never resets it. Each particle is drawn
				  // as a small cross in one of three random colors.
				  case 2:
				  for(int i=0;i<effectArg.length;i++)
				  {
				    if(effectArg[i][0]==0)
				    {
					 effectArg[i][0]=(short)Tools.getRandom(300,500);
					 effectArg[i][1]=(short)Tools.getRandom(1,5);
					 effectArg[i][2]=(short)Tools.getRandom(0,1000);
					 effectArg[i][3]=(short)((effectArg[i][2]<SCREEN_WIDTH)?0:effectArg[i][2]-SCREEN_WIDTH);
					 effectArg[i][2]=(short)((effectArg[i][2]>SCREEN_WIDTH)?SCREEN_WIDTH:effectArg[i][2]);
				     effectArg[i][4]=effectArg[i][1];
				    }
				    else
				    {
						if(effectArg[i][4]>2)
					    {
					    effectArg[i][2]+=Tools.getRandom(-(effectArg[i][1]*6>>3),(effectArg[i][1]*6>>3));
					    }
					    else
					    effectArg[i][4]++;
					    effectArg[i][2]-=(effectArg[i][1]*3>>3);
					    effectArg[i][3]+=(effectArg[i][1]>>1);

				    	effectArg[i][0]--;
		                switch(Tools.getRandom(0,2))
				    	{
				    	   case 0:
				    	   gra.setColor(0xc178c5);
				    	   break;
				    	   case 1:
				    	   gra.setColor(0x6b5895);
				    	   break;
				    	   case 2:
				    	   gra.setColor(0x8965b7);
				    	   break;
				    	}
				    	gra.fillRect(effectArg[i][2]+(effectArg[i][1]>>2),effectArg[i][3],effectArg[i][1]>>1,effectArg[i][1]);
				    	gra.fillRect(effectArg[i][2],effectArg[i][3]+(effectArg[i][1]>>2),effectArg[i][1],effectArg[i][1]>>1);
				    	if(effectArg[i][2]<-20||effectArg[i][3]>375)
				    	effectArg[i][0]=0;
				    }
				  }
				  break;
		      }
		      // A positive timer drops the particle data when it reaches zero, and render then
		      // stops calling this method.
		      if(drawEffectTime>0)
	  	      if(--drawEffectTime==0)
	  	      effectArg=null;
	}
	/**
	 * Uses the first free row. If none is free, the pool grows by five rows and the first new row
	 * is used: ten full rows become fifteen, with the entry at index 10.
	 */
	public void addHurtNum(int time,int type,int num,int x,int y,int dx,int dy)
	{
		isDrawHurtNum=true;
	    for(int i=0;i<hurtNum.length;i++)
		{
			if(hurtNum[i][0]<=0)
			{
				hurtNum[i][0]=time;
			    hurtNum[i][1]=type;
			    hurtNum[i][2]=num;
			    hurtNum[i][3]=x;
			    hurtNum[i][4]=y;
			    hurtNum[i][5]=dx;
			    hurtNum[i][6]=dy;
				break;
			}
			else
				if(i==hurtNum.length-1)
				{
					int[][] hurtNum_new=new int[hurtNum.length+5][7];
					for(int j=0;j<hurtNum.length;j++)
					hurtNum_new[j]=hurtNum[j];
					hurtNum=hurtNum_new;
				    hurtNum[++i][0]=time;
				    hurtNum[i][1]=type;
				    hurtNum[i][2]=num;
				    hurtNum[i][3]=x;
				    hurtNum[i][4]=y;
				    hurtNum[i][5]=dx;
				    hurtNum[i][6]=dy;
				    break;
				}
		}
	}
	/**
	 * Positions are map coordinates, shifted by the view when drawn. The flag stays set while any
	 * row is still counting down, so an idle pool costs one check per frame.
	 */
	private void drawHurtNum(Graphics gra)
	{
		if(isDrawHurtNum)
	    {
		    isDrawHurtNum=false;
		    for(int i=0;i<hurtNum.length;i++)
		    {
		    	if(hurtNum[i][0]>0)
			    {
					Draw.drawHurtNum(gra,hurtNum[i][1],hurtNum[i][2],(hurtNum[i][3]-viewX),hurtNum[i][4]-viewY);
                    hurtNum[i][3]+=hurtNum[i][5];
		            hurtNum[i][4]+=hurtNum[i][6];
		            hurtNum[i][0]--;
		            isDrawHurtNum=true;
			    }
		    }
	    }
	}
	private void cleanHurtNum()
	{
		isDrawHurtNum=false;
		for(int i=0;i<hurtNum.length;i++)
		hurtNum[i][0]=0;
	}
	public void setDrawBossBlood(int hp,int hp_mx)
	{
		this.bossHp=hp;
		this.bossHpMx=hp_mx;
		isDrawBossBlood=true;
		isBossExist=true;
	}
	/**
	 * The bar fill is 606*hp/max pixels, so hp 50 of 200 gives 151 pixels.
	 */
	private void drawBossBlood(Graphics gra)
	{
		if(isDrawBossBlood)
		{
	        isDrawBossBlood=false;
            gra.setColor(0x000000);gra.drawRect(16,312,607,4);
            gra.setColor(0x444444);gra.fillRect(17,313,606,3);
            gra.setColor(0xf23a1f);gra.fillRect(17,313,606*bossHp/bossHpMx,1);
            gra.setColor(0x9d2719);gra.fillRect(17,314,606*bossHp/bossHpMx,2);
		}
	}
	/**
	 * Each hit restarts the 38-frame window in which further hits add to the combo.
	 */
	public void addHitNum()
	{
		hitNum++;hitNum_count=hitNum_ttl;
	}
	/**
	 * When the window runs out, the combo becomes sp: three per hit if a boss bar was reported
	 * this frame, otherwise two thirds of the hit count rounded down, so 7 hits give 21 or 4. This
	 * runs every scene frame, so with no combo it adds 0.
	 */
	private void updateHitNum()
	{
		if(hitNum_count>0)
		hitNum_count--;
		else
		{
			HeroControl.addSp((isBossExist?hitNum*3:hitNum*2/3));
			hitNum=0;
		}
		isBossExist=false;
	}
	private static final byte hitNum_ttl=38;
	/**
	 * Shows the highlighted frame for the first five frames after a hit, while the counter is
	 * above 33.
	 */
	private void drawHitNum(Graphics gra)
	{
		if(hitNum>=1)
		{
			World.ui.drawFrame(gra,(hitNum_count>33)?2:1,612,90);
            Draw.drawNum(gra,hitNum,-30+612,74,6,24);
		}
	}
	/**
	 * The bar is number*1240/expMax/10 pixels, up to 124 at full experience; half the maximum
	 * gives 62.
	 */
	private void drawExp(Graphics gra,short y,int number)
	{
		gra.setColor(0x000000);
		gra.fillRect(-35+285+8,y-1,124,3);
		Menu_Role.getInstance().drawUI(gra,19,-35+285+8,y-1,(number)*1240/(HeroControl.getExpMax())/10,3);
	}
	private void drawState(Graphics gra)
	{
			// The panel slides up 6 pixels per frame, to at most -48, while the hero is within 80
			// pixels of the view top and 110 of its left edge; otherwise it slides back down to 0.
			if(HeroControl.hero.py-viewY<80&&HeroControl.hero.px-viewX<110)
			   statePy=(statePy-=6)<-48?-48:statePy;
			else
			   statePy=(statePy+=6)>0?0:statePy;
			if(hurtFrameCount>0)
			{World.ui.drawFrame(gra,6,117,statePy);hurtFrameCount--;}
			else
			World.ui.drawFrame(gra,0,117,statePy);
			Draw.setClipRect(true);
			// Clip widths scale the hp and sp layers: hp 30 of a maximum of 60 shows 42 of 85
			// pixels.
			Draw.setClipRect(157,statePy,HeroControl.hero.getHp()*85/HeroControl.hero.getInfo((byte)5),32);
            World.ui.drawFrame(gra,4,117,statePy);
            Draw.setClipRect(174,statePy,HeroControl.sp*46/HeroControl.SP_MX,32);
			World.ui.drawFrame(gra,5,117,statePy);
            Draw.setClipRect(false);
	}
	private void drawShortcuts(Graphics gra)
	{
		// Counts down each of the four shortcut timers in shortcutInfo[i][2] once per drawn scene
		// frame.
		for(int i=0;i<4;i++)
		{
		    switch(HeroControl.shortcutInfo[i][0])
		    {
		       case 8:
		       short skillCd=World.heroSkillList[HeroControl.shortcutInfo[i][1]][6];
		       break;
		       default:
		       break;
		    }
            if(HeroControl.shortcutInfo[i][2]>0)
            {
               HeroControl.shortcutInfo[i][2]--;
            }
		}
	}
	/**
	 * The price adds field 2 of each prize item times 20 times its count: one entry with value 15
	 * and count 2 costs 600. Then it opens the yes/no menu and pauses play.
	 */
	public void setOpenChargedBox(S_Box box)
	{
		isChargedBox=true;this.box=box;
		boxCost=0;
		for(int i=0;i<World.priseList[box.priseId].length;i++)
		boxCost+=Item.ITEM_LIST[World.priseList[box.priseId][i][0]][World.priseList[box.priseId][i][1]][2]*20*World.priseList[box.priseId][i][2];
		setChooseMenu(new StringBuilder().append("是否花费").append(boxCost).append("金钱开启神秘宝箱，获取强力隐藏装备").toString(),"是","否");
        stateChange(STATE_PAUSE);
	}
	/**
	 * Two phases. While a dialog is up, after a shortfall or a refusal, key 12304 closes the
	 * prompt; after a shortfall the SMS shop then opens. Without a dialog, key 8192 cancels.
	 * Otherwise choice 0 pays, grants the prize and marks the box open, or shows the shortfall
	 * dialog; choice 1 shows the refusal dialog.
	 */
	private void keyChargedBox()
	{
			if(isDrawDialog)
	        {
		       if(GameMain.isKeyPressed(12304))
		       {
		    	isChargedBox=false;
				 isDrawDialog=false;
				 isChooseMenu=false;
		               if(HeroControl.money<boxCost)
		               {
		            	   if(isSms_box)
		            	   {
		            		   Sms.getInstance().setSmsShop(Sms.smsArrayMoney,2);
                                isSmsShop=true;
		            	   }
		            	   else
		            	   stateChange(STATE_SCENE);
		               }
		               else
		            	   stateChange(STATE_SCENE);
		       }
		     }
			 else
			 {
			      if(GameMain.isKeyPressed(8192))
			      {
			    	  stateChange(STATE_SCENE);
			    	  isChargedBox=false;
			    	  isChooseMenu=false;
			      }
			      else
			      switch(keyChooseMenu())
			      {
			          case 0:
			          if(HeroControl.money>=boxCost)
			          {
			        	  HeroControl.getInstance().addMoney(-boxCost);
				          Item.getPrise(box.priseId, box);
				          S_BulletManager.getInstance().addEffectBullet(box,7);
				          World.isBoxOpen[box.spriteId]=true;
				          stateChange(STATE_SCENE);
				          isChargedBox=false;
			          }
			          else
			          {Dialog.getInstance().setDialog(5,"金钱不足!".toCharArray());
			          isSms_box=true;
			          }
			          break;
			          case 1:
			          Dialog.getInstance().setDialog_noOpenChargedBox(box.priseId);
			          isSms_box=false;
			          break;
			      }
			 }
	}
	private byte choosePoint=0;
	public int keyChooseMenu()
	{
	     // Up selects the first option and down the second. Left soft or fire confirms and closes
	     // the menu, returning the chosen index; -1 means no choice yet.
	     if(GameMain.isKeyPressed(Data.KEY_UP))
	      choosePoint=0;
	      else if(GameMain.isKeyPressed(Data.KEY_DOWN))
	      choosePoint=1;
	      else if(GameMain.isKeyPressed(Data.KEY_LEFT_SOFT+Data.KEY_FIRE))
	      {isChooseMenu=false;
	    	return choosePoint;
	      }
	    return -1;
    }
	public void setChooseMenu(String intro,String chooseInfo1,String chooseInfo2)
	{
		try
		{
			char[] c=intro.toCharArray();
			int len=0;
			int index=0;
			chooseRow=0;
			// wrap the text into rows of at most 152 pixels
			for(int i=0;i<c.length;i++)
			{
				len+=Data.FONT_SMALL.charWidth(c[i]);
				// A character that pushes the width past 152 ends the row before it and starts the
				// next one. The last character flushes what is left. With 12-pixel characters a
				// row holds 12, since the 13th would reach 156. An empty text gives zero rows, so
				// only the options show.
				if(len>152)
				{
					chooseIntro[chooseRow]=new char[i-index];
					for(int j=0;j<chooseIntro[chooseRow].length;j++)
					chooseIntro[chooseRow][j]=c[index+j];
					len=Data.FONT_SMALL.charWidth(c[i]);index=i;
					chooseRow++;
				}
				if(i==c.length-1)
				{
					chooseIntro[chooseRow]=new char[i-index+1];
					for(int j=0;j<chooseIntro[chooseRow].length;j++)
					chooseIntro[chooseRow][j]=c[index+j];
					chooseRow++;
				}
			}
			chooseInfo[0]=chooseInfo1;chooseInfo[1]=chooseInfo2;
			choosePoint=0;isChooseMenu=true;
		}
		catch(Exception e)
		{
			// Any failure, such as more than five rows, retries with a fixed prompt and a fixed
			// pair of options.
			setChooseMenu("支付三千银两,我就可以替你易容","同意","不同意");
		}
	}
	private void drawChooseMenu(Graphics gra)
	{
		Menu_Role.getInstance().drawUI(gra,14,SCREEN_WIDTH_MID-88,SCREEN_HEIGHT_MID-102,176,204);
		Menu_Role.getInstance().drawUI(gra,15,SCREEN_WIDTH_MID-80,SCREEN_HEIGHT_MID-86,160,110);
		gra.setColor(0xffffff);
		byte i;
		for(i=0;i<chooseRow;i++)
		gra.drawChars(chooseIntro[i],0,chooseIntro[i].length,SCREEN_WIDTH_MID,100+(Data.FONT_SIZE_H+2)*i,Graphics.HCENTER|Graphics.TOP);
		for(i=0;i<2;i++)
		{
		Menu_Role.getInstance().drawUI(gra,i==choosePoint?11:15,SCREEN_WIDTH_MID-80,210+34*i,160,24);
		gra.setColor(0xffffff);
		gra.drawString(chooseInfo[i],SCREEN_WIDTH_MID,222-Data.FONT_SIZE_H_MID+34*i,Graphics.HCENTER|Graphics.TOP);
		}
	}
	public void addMessage(short[] message)
	{
	 // The queue length here counts an empty queue as 40, which is still accepted. Only a length
	 // of 39 rejects the message, so a full queue drops new messages.
	 if(messageIndex_end>messageIndex_start)
	 messageLen=messageIndex_end-messageIndex_start;
	 else
	 messageLen=messageIndex_end+messageInfo.length-messageIndex_start;
	 if(messageLen!=messageInfo.length-1)
	 {
		 messageInfo[messageIndex_end]=message;
		 messageIndex_end=++messageIndex_end>=messageInfo.length?0:messageIndex_end;
	 }
	}
    private void drawMessage(Graphics gra)
    {
    	if(messageIndex_start!=messageIndex_end)
    	{
			Menu_Role.getInstance().drawUI(gra,4,260,304,120,20);
    		// Only the oldest message is shown. Its first field picks the WORD_INFO row; types 4
    		// and 5 add an item name with a count, or a number. The item name takes 12 pixels per
    		// character, which places the symbol and the count after it.
    		switch(messageInfo[messageIndex_start][0])
    		{
    			case 0:case 1:case 2:case 3:
    			case 6:case 7:
    			Draw.drawFonts(gra,WORD_INFO[messageInfo[messageIndex_start][0]],0,320,314,2);
    			break;
    			case 4:
    			Draw.drawFonts(gra,WORD_INFO[4],0,270,314,1);
    			Menu_Role.getInstance().drawItemName(gra,messageInfo[messageIndex_start][1], messageInfo[messageIndex_start][2], 306, 314,1);
    			Draw.drawMathSymbol(gra,3,306+Item.ITEM_NAME[messageInfo[messageIndex_start][1]][messageInfo[messageIndex_start][2]].length*12,314,1,6);
    			Draw.drawNum(gra,messageInfo[messageIndex_start][3],306+7+Item.ITEM_NAME[messageInfo[messageIndex_start][1]][messageInfo[messageIndex_start][2]].length*12,314,1,6);
    			break;
    			case 5:
    			Draw.drawFonts(gra,WORD_INFO[5],0,270,314,1);
    			Draw.drawNum(gra,messageInfo[messageIndex_start][1],330,314,1,6);
    			break;
    		}
    		if(messageIndex_end>messageIndex_start)
    		 messageLen=messageIndex_end-messageIndex_start;
    		 else
    		 messageLen=messageIndex_end+messageInfo.length-messageIndex_start;
    		 messageDuration-=messageLen>MESSAGE_DURATION_MX?MESSAGE_DURATION_MX:messageLen;
    		 if(messageDuration<0)
    		{
    			 messageIndex_start=++messageIndex_start>=messageInfo.length?0:messageIndex_start;
    			 messageDuration=MESSAGE_DURATION_MX;
    	    }
    	}
    }
	public void addSprite(S_MySprite ms)
	{
		// A sprite already in the list is ignored. Growth adds five slots to mySprite and
		// spriteSort and resizes spriteSort_vs to match. The new sprite goes to the end of the
		// sort order, and the next sort moves it into place.
		for(short i=0;i<mySprite_len;i++)
		if(ms==mySprite[i])
		return;
		mySprite_len++;
		if(mySprite_len>mySprite.length)
		{
			S_MySprite[] mySprite_n=new S_MySprite[mySprite.length+5];
			System.arraycopy(mySprite,0,mySprite_n,0,mySprite.length);
			mySprite=mySprite_n;
			short[] spriteSort_n=new short[spriteSort.length+5];
			System.arraycopy(spriteSort,0,spriteSort_n,0,spriteSort.length);
			spriteSort=spriteSort_n;
			short[] spriteSort_vs_n=new short[mySprite.length];
			System.arraycopy(spriteSort_vs,0,spriteSort_vs_n,0,spriteSort_vs.length);
			spriteSort_vs=spriteSort_vs_n;
		}
		mySprite[mySprite_len-1]=ms;
		spriteSort[mySprite_len-1]=(short)(mySprite_len-1);
		if(ms.isFightSprite)
		{
			fightSprite_len++;
			if(fightSprite_len>fightSprite.length)
			{
				S_FightSprite[] fightSprite_n=new S_FightSprite[fightSprite.length+5];
				System.arraycopy(fightSprite,0,fightSprite_n,0,fightSprite.length);
				fightSprite=fightSprite_n;
			}
			fightSprite[fightSprite_len-1]=(S_FightSprite)ms;
			fightSprite[fightSprite_len-1].fightSpriteId=fightSprite_len-1;
			fightSprite_vs[fightSprite_len-1]=(short)(fightSprite_len-1);
		}
	}
	public void removeSprite(S_MySprite ms)
	{
		short i;
		// Fight sprites are removed from their list first by shifting the tail down. The sprite is
		// freed only if it is found in mySprite.
		if(ms.isFightSprite)
		{
			for(i=0;i<fightSprite_len;i++)
			if(fightSprite[i]==ms)
			{
				System.arraycopy(fightSprite,i+1,fightSprite,i,fightSprite_len-i-1);
				fightSprite_len--;
				fightSprite[fightSprite_len]=null;
				break;
			}
		}
		for(i=0;i<mySprite_len;i++)
		if(ms==mySprite[i])
		{
			ms.free();
			System.arraycopy(mySprite,i+1,mySprite,i,mySprite_len-i-1);
			mySprite_len--;
			mySprite[mySprite_len]=null;
			// Removal shifts the mySprite indices, so the sort order is reset to identity and
			// sorted again at once, even on an even frame.
			for(short k=0;k<mySprite_len;k++)
			spriteSort[k]=k;
			isSpriteRemoved=true;
			spriteSort();
			return;
		}
	}
	/**
	 * A hero-team sprite gets the index of the nearest hostile hurtable fight sprite. An enemy
	 * gets the pet's fightSpriteId when the pet is alive and hurtable, unless the hero is closer;
	 * with no pet, the hero is chosen if closer than 30000. Other teams and no target give -1.
	 */
	public static int getNearbyEnemyId(S_FightSprite fs)
	{
		int distance_min=30000;
		int id=-1;
		switch(fs.team)
		{
			case S_FightSprite.TEAM_HERO:
			for(int i=0;i<fightSprite_len;i++)
			if(S_FightSprite.checkHostile(S_FightSprite.TEAM_HERO,fightSprite[i].team)&&fightSprite[i].checkHurtable())
			{
				int distance=fs.getDistance(fightSprite[i]);
				if(distance<distance_min)
				{
					distance_min=distance;
					id=i;
				}
			}
			break;
			case S_FightSprite.TEAM_ENEMY:
			if(HeroControl.pet!=null&&HeroControl.pet.checkHurtable()&&HeroControl.pet.state>0)
			{
				distance_min=fs.getDistance(HeroControl.pet);
				id=HeroControl.pet.fightSpriteId;
			}
			if(fs.getDistance(HeroControl.hero)<distance_min)
			id=HeroControl.hero.fightSpriteId;
			break;
		}
		return id;
	}
	/**
	 * Rows are glyph lists for Draw.drawFonts, indexed by message type.
	 */
	private static final short[][] WORD_INFO=
	{
		{17,18,152,153,165},
		{4,5,154,155,156,165},
		{157,158,159,160},
		{66,14},
		{161,77},
		{161,77,162,163}
		,{164,89,152,153,165}
		,{166,167,168,152,5,96,38,4,5}
	    ,new short[]{}
	};
	/**
	 * Rows are map index, tip type, x and y, and a tip type of 0 marks a free row. State 0 clears
	 * every matching row. State 1 fills the first free row, or grows the table by five rows and
	 * uses the first new one. Other states do nothing.
	 */
	public static short[][] worldMapTip=new short[5][4];public static void setWorldMapTip(int worldMapIndex,int tipType,int state,int x,int y)
	{
		switch(state)
		{
			case 0:
			for(int i=0;i<worldMapTip.length;i++)
			if(worldMapTip[i][0]==worldMapIndex&&worldMapTip[i][1]==tipType&&worldMapTip[i][2]==x&&worldMapTip[i][3]==y)
			{
				worldMapTip[i][0]=0;
				worldMapTip[i][1]=0;
				worldMapTip[i][2]=0;
				worldMapTip[i][3]=0;
			}
			break;
			case 1:
			for(int i=0;i<worldMapTip.length;i++)
			{
				if(worldMapTip[i][1]==0)
				{
					worldMapTip[i][0]=(short)worldMapIndex;
					worldMapTip[i][1]=(short)tipType;
					worldMapTip[i][2]=(short)x;
				    worldMapTip[i][3]=(short)y;
				    return;
				}
				else
				if(i==worldMapTip.length-1)
				{
					short[][] wmt=new short[worldMapTip.length+5][4];
					wmt[worldMapTip.length][0]=(short)worldMapIndex;
					wmt[worldMapTip.length][1]=(short)tipType;
					wmt[worldMapTip.length][2]=(short)x;
				    wmt[worldMapTip.length][3]=(short)y;
				    System.arraycopy(worldMapTip,0,wmt,0,worldMapTip.length);
				    worldMapTip=wmt;
				    return;
				}
			}
			break;
		}
	}
}
