/*
 * Holds the game's shared data tables and the state of the current scene, loaded from binary
 * resource files and saved to RMS record stores. Every file is read through the one dis field:
 * createDis opens it and closeDis closes it, so loaders must run one after another. A scene is
 * built in steps: createWorld records the scene id, createWorld1 parses the map and sprite list
 * into Play's arrays, and createWorld2 loads the script; freeWorld releases them. loadMainData
 * fills any table that is still null. Two slot stores hold game progress, and a third store keeps
 * a summary of both slots that is rewritten after each slot save.
 */
package cn.teldafen.nt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Util;
import javax.microedition.rms.RecordStore;

public final class World {
	/**
	 * rmsLoad1 and rmsLoad2 name the two save slots; saveRMS maps them to rows 0 and 1 of
	 * rmsLoaderInfo.
	 */
	public static final String rmsLoad1 = "s21";

	public static final String rmsLoad2 = "s22";

	/**
	 * Store that holds rmsLoaderInfo. It is written after every slot save, and loadRMS decodes it
	 * with the loader format instead of the slot format.
	 */
	public static final String rmsLoadLv = "sl";

	public static final String rmsSms = "s2s";

	/**
	 * Shared by every save and load method. Each one opens the store and closes it in finally, so
	 * these calls must not overlap.
	 */
	private static RecordStore rs;

	public static S_Effect face,effect ;

	public static S_Effect_Large ui,uc;

	/**
	 * Set by createWorld and by loadRMS_data. It picks the d/s<id>.hy fight data file and is
	 * written into both the slot record and the summary.
	 */
	public static short worldIndex ;				//当前场景id

	public static byte musicId;
	
	private static World world;
	
	public static int rmsId = 0;

	public static String sceneName;		//当前场景名称

	public static Image[] numImg=new Image[7];

	public static short[][] buffList;

	public static byte[][] enemyActionInfo;

	public static String[] heroName ;

	public static short[][] heroList;

	public static short[][] heroActionInfo;

	public static short[][] petName ;

	public static short[][] petList;

	public static byte[][] petActionInfo;

	public static short[][] heroSkillName;

	public static short[][] heroSkillInfo;

	public static short[][] heroSkillList;

	public static short[][] taskName;

	public static short[][] taskMsg;

	public static byte[] taskInfo; //任务信息

	public static short enemyMinLv,enemyMaxLv; //当前场景敌人最大最小等级

	public static short[][][] priseList; //奖励信息

	public static String[] npcName;

	public static String[] enemyName;

	public static byte[][][] shopList;

	public static boolean[] worldMapUnlocked = new boolean[10];

	public static boolean[] isBoxOpen ; //场景物插信息(箱子),true是已经打开,false,未打开

	public static short[][] worldMapInfo;  //大地图信息

	public static short[][] worldName;  //大地图地名

	public static short[][] enemyList;
	/**
	 * Start scene, position and action restored from a save slot. init also reads initScene from
	 * s/arg.hy, and loadSprite places the hero at initX and initY.
	 */
	public static int initScene;
	public static int initX;
	public static int initY;
	public static int initAction;

	public static byte  curRmsIndex=-1;

	/**
	 * One row per save slot, each holding {1 when used, scene id, hero level}. setRMS_loader fills
	 * a row, and saveRMS_loader writes both rows as six shorts.
	 */
	public static short[][] rmsLoaderInfo = {new short[3],new short[3]};

	/**
	 * The single reader reused by every loader; createDis replaces it, so the previous file must
	 * be closed first.
	 */
	private DataInputStream dis;

	/**
	 * Scene sprite tables built by loadWorld and indexed by sprite position: path id, x and y, and
	 * property bytes. property[i][1] holds the type flag bits, and copyEnemyAI compares
	 * property[i][12].
	 */
	private short[] pathName;

	private short[][] xy;

	private byte[][] property;
	
	/**
	 * Slot index, 0 or 1, chosen in saveRMS and passed to setRMS_loader.
	 */
	private byte saveId=0;

	private void createDis(String path){dis = new DataInputStream(Util.getInputStream(path));}
	private void closeDis() throws IOException{
		dis.close();
		dis = null;
	}
	
	/**
	 * 单例模式
	 */
	private World(){
		init();
	}
	
	/**
	 * Always builds a new instance, so init runs again and the task and box tables are reset;
	 * getInstance reuses the existing one.
	 */
	public static World newWorld(){
		world = new World();
		return world;
	}

	public void free(){
		taskInfo = null;
		isBoxOpen = null;
	}
	public void init(){
		// Fresh tables with 500 task bytes and 250 box flags; a loaded save replaces both in
		// loadRMS_data.
		taskInfo =new byte[500];
		isBoxOpen = new boolean[250];
		// The first byte of s/arg.hy is the default start scene. On a read error initScene keeps
		// its old value.
		createDis("s/arg.hy");
		try {
			initScene = dis.readByte();
			this.closeDis();
		} catch (IOException e) {
		}
	}

	public static World getInstance(){
		if(world == null){
			world = new World();
		}
		return world;
	}
	
	/**
	 * Like the other effect loaders, it loads only on first use and keeps the result in a static
	 * field.
	 */
	public void loadFace(){
		if(face == null){
			face = S_Effect.loadEffect("n/face");
		}
	}
	
	public void loadStateUI(){
		if(ui == null){
			ui = S_Effect_Large.loadEffect_large("u/ui");
		}
	}

	public static void loadStateUC(){
		if(uc == null){
			uc = S_Effect_Large.loadEffect_large("u/uc");
		}
	}
	
	public void loadEffect(){
		if(effect == null){
			effect = S_Effect.loadEffect("n/effect");
		}
	}
	
	/**
	 * Only records the id. Loading is left to createWorld1 and createWorld2, so callers can split
	 * the work across calls.
	 */
	public void createWorld(int sceneID){
		this.worldIndex = (short)sceneID;
	}
	
	public void createWorld1(int sceneID){
		//加载地图和NPC等信息
		loadWorld(sceneID);
	}

	public void createWorld2(int sceneID){
		//加载场景脚本信息
		Script.getInstance().loadScript(sceneID);
	}

	/**
	 * Loads u/n0 through u/n6 and skips entries that are already present.
	 */
	public void loadNumImg(){
		for (byte i = 0; i < numImg.length; i++) {
			if (numImg[i] == null) {
				numImg[i] = Tools.createImage("u/n" + i);
			}
		}
	}

	/**
	 * 读取场景地图信息和精灵的属性和名称
	 * @param sceneID
	 */
	private void loadWorld(int sceneID){
		// Scene file layout: UTF name, music byte, map index, tile image index, cover image index,
		// then a sprite count and the sprite records.
		createDis("w/"+ sceneID +".hy");
		try {

			sceneName = dis.readUTF(); //场景名称

			musicId =  dis.readByte();

			Map.getInstance().mapIndex = dis.readByte();

			// The index byte becomes a file name, so 3 gives "3m"; the cover image gets the suffix
			// "c" instead.
			Map.getInstance().pngIndex = dis.readByte()+ "m"; //地图元素图片 的 名称索引

			Map.getInstance().coverPngIndex = dis.readByte()+"c"; //遮罩层 图片名称

			Map.getInstance().loadMap(); //加载地图元素

			//精灵类加载开始
			int path_num = dis.readUnsignedByte(); //该地图所有精灵总数
			pathName = new short[path_num];         //这张地图所有精灵属性加载
			xy = new short[path_num][2];
			property = new byte[path_num][];
			for(int i = 0; i < path_num; i++){
				pathName[i] = dis.readShort();
				xy[i][0] = dis.readShort();
				xy[i][1] = dis.readShort();
				byte property_num = dis.readByte();
				property[i] = new byte[property_num];
				for(int j = 0; j < property_num; j++){
					property[i][j] = dis.readByte();
				}
			}
			closeDis();
		} catch (Exception e) {
		}
		// The array gets five spare entries beyond the sprite count; mySprite_len counts only the
		// sprites read from the file.
		Play.mySprite = new S_MySprite[pathName.length + 5];
		Play.mySprite_len = pathName.length;
		Play.fightSprite_len = 0;
		Play.fightSprite_vs_len = 0;

		// The first pass builds every sprite and counts the fighting ones, so the fight arrays can
		// be sized.
		for( int i = 0; i < property.length; i++ ){
			loadSprite(i);
			if(Play.mySprite[i].isFightSprite ==true){
				Play.fightSprite_len += 1;
			}
		}

		Play.fightSprite = new S_FightSprite[Play.fightSprite_len + 5];
		Play.fightSprite_vs = new short[Play.fightSprite_len + 5];

		// The second pass packs fighting sprites in scene order. If sprites 0, 2 and 5 fight, they
		// get fightSpriteId 0, 1 and 2.
		int len = 0;
		for(short i = 0; i < Play.mySprite_len; i++){
			if(Play.mySprite[i].isFightSprite){
				Play.fightSprite[len] = (S_FightSprite) Play.mySprite[i];
				Play.fightSprite[len].fightSpriteId = len;
				len++;
			}
		}
	}
	/**
	 * Type flags in property[i][1] are tested in order: trigger, then hero, then everything else.
	 * For other sprites, an earlier sprite with the same path id is copied. Otherwise n/<id>.hy is
	 * parsed, reusing the image of the nearest earlier sprite whose id has the same value of
	 * id/10: ids 41 and 47 both use image n/4. Because sprites load in index order, only lower
	 * indexes can be reused.
	 */
	private void loadSprite(int i){
		if( (property[i][1] & Data.IS_TRIGGER) != 0){
			Play.mySprite[i] = new S_Trigger();
			Play.mySprite[i].setInfo(xy[i] , property[i]);
			return ;
		}
		if((property[i][1] & Data.IS_HERO)!=0){
			Play.mySprite[i] = HeroControl.getInstance().loadHeroSprite();
			Play.mySprite[i].setInfo(xy[i] , property[i]);
			// The saved start position replaces the scene file's coordinates, because it is set
			// after setInfo.
			Play.mySprite[i].setPosition(initX, initY);
			return ;
		}else{
			Image img =null;
			for(int j = i-1; j >= 0; j--){
				if(pathName[i] == pathName[j]){
					//同名精灵已加载，直接复制
					Play.mySprite[i] = S_MySprite.copy(S_MySprite.checkSpriteType(property[i][1]), Play.mySprite[j]);
					if( (property[i][1] & Data.IS_ENEMY) != 0 || (property[i][1] & Data.IS_BOSS) != 0){
						copyEnemyAI(i);
					}
					Play.mySprite[i].setInfo(xy[i] , property[i]);
					return;
				}
			}
			for(int j = i-1; j >= 0; j--){
				if(pathName[i]/10==pathName[j]/10){
					//同一图片的精灵，复用已加载的图片
					img = Play.mySprite[j].image;
					break;
				}
			}

			createDis("n/"+pathName[i]+".hy");
			try {
				// Modules: a count, then 4 bytes each.
				byte[][] modules = new byte[dis.readUnsignedByte()][4];
				for(int j = 0; j < modules.length; j++){
					dis.readFully(modules[j]);
				}
				// Frames: a count, then for each frame a count of 4-byte entries.
				byte[][][] frames = new byte[dis.readUnsignedByte()][][];
				for(int j = 0; j < frames.length; j++){
					frames[j] = new byte[dis.readUnsignedByte()][4];
					for(int k = 0; k < frames[j].length; k++){
						dis.readFully(frames[j][k]);
					}
				}

				// Actions are run-length coded. Each record has n bytes: the first half are repeat
				// counts and the second half are values. For example, {2,1,7,9} expands to
				// {7,7,9}.
				byte[][] actions = new byte[dis.readUnsignedByte()][];
				for(int j = 0; j < actions.length; j++){
					byte[] tem = new byte[dis.readUnsignedByte()];
					int sum = 0;
					for(int k = 0; k < tem.length; k++){
						tem[k] = dis.readByte();
						// Only the count half is summed, giving the expanded length.
						if(k<tem.length>>1){
							sum += tem[k];
						}
					}
					actions[j] = new byte[sum];
					for(int k = 0, t=0; k < tem.length>>1; k++){
						for(int m = 0; m < tem[k]; m++){
							actions[j][t++] =tem[ (tem.length>>1) + k ];
						}
					}
				}
				// Rectangles: a short row count, then for each row a short length and that many
				// shorts.
				short[][] rect = new short[dis.readShort()][];
				for(int j = 0; j < rect.length; j++){
					rect[j] = new short[dis.readShort()];
					for(int k = 0; k < rect[j].length; k++){
						rect[j][k] = dis.readShort();
					}
				}
				closeDis();

				// The image file is read only when no earlier sprite shares the same id/10.
				if(img==null){
					img = Tools.createImage("n/"+pathName[i]/10);
				}

				// The first matching flag wins: box, then building, then enemy or boss, then NPC.
				if( (property[i][1] & Data.IS_BOX) != 0 ){
					Play.mySprite[i] = new S_Box(img, modules, frames, actions, rect);
				}
				else if( (property[i][1] & Data.IS_BUILD) != 0){
					Play.mySprite[i] = new S_Building(img, modules, frames, actions, rect);
				}
				else if((property[i][1] & Data.IS_ENEMY) != 0 || (property[i][1] & Data.IS_BOSS) != 0){
					Play.mySprite[i] = new S_Enemy(img, modules, frames, actions, rect);
					copyEnemyAI(i);
				}
				else if((property[i][1] & Data.IS_NPC) != 0){
					Play.mySprite[i] = new S_Npc(img, modules, frames, actions, rect);
				}
				Play.mySprite[i].setInfo(xy[i] , property[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 同类型的怪物复制其脚本
	 * @param i	当前怪物id
	 */
	private void copyEnemyAI(int i){
		for(int j = i -1; j >= 0; j--){
			if(( ( property[j][1] & Data.IS_ENEMY) != 0 || (property[j][1] & Data.IS_BOSS) != 0 ) && property[i][12] == property[j][12]){
				((S_Enemy)Play.mySprite[i]).loadAIscript
				( ((S_Enemy)Play.mySprite[j]).getAIid() ,((S_Enemy)Play.mySprite[j]).getAIarray());
				break;
			}
		}
	}

	/**
	 * 释放场景内存（包括脚本数据）
	 */
	public void freeWorld(){
		// Each sprite is freed before its slot is cleared; then the Play arrays, the scene tables
		// and the script data are dropped.
		if(Play.mySprite != null){
			for(int i = 0; i < Play.mySprite_len; i++){
				if(Play.mySprite[i] != null){
					Play.mySprite[i].free();
					Play.mySprite[i] = null;
				}
			}
		}
		Play.mySprite = null;
		Play.fightSprite = null;
		Play.getInstance().spriteSort = null;
		Play.getInstance().spriteSort_vs = null;
		Play.fightSprite_vs = null;
		pathName = null;
		xy = null;
		property = null;
		Script.getInstance().free();
	}

	public void freeSceneFightData(){
		priseList = null;
	}

	public void loadSceneFightData(){
		// Reads the minimum and maximum enemy level as shorts, then the reward table. It uses the
		// current worldIndex, so createWorld must run first.
		createDis("d/s"+this.worldIndex+".hy");
		try {
			enemyMinLv = dis.readShort();
			enemyMaxLv = dis.readShort();
			priseList = Tools.read(dis , priseList);
			closeDis();
		} catch (Exception e) {}
	}

	public void loadWorldName(){
		createDis("w/wn.hy");
		try {
			worldName = Tools.read(dis, worldName);
			closeDis();
		} catch (Exception e) {}
	}
	private void loadBuffList(){
		createDis("d/bf.hy");
		try {
			buffList = Tools.read(dis, buffList);
			this.closeDis();
		} catch (IOException e) {
		}
	}

	private void loadHero(){
		createDis("d/hero.hy");
		try {

			heroName = Tools.read(dis, heroName);
			heroList = Tools.read(dis, heroList);
			heroActionInfo = Tools.read(dis, heroActionInfo);
			this.closeDis();
		} catch (IOException e) {
		}
	}
	private void loadPet(){
		createDis("d/pet.hy");
		try {
			petName = Tools.read(dis, petName);
			petList = Tools.read(dis, petList);
			petActionInfo = Tools.read(dis, petActionInfo);
			this.closeDis();
		} catch (IOException e) {
		}
	}
	private void loadEnemy(){
		createDis("d/enemy.hy");
		try {
			enemyName = Tools.read(dis, enemyName);
			enemyList = Tools.read(dis, enemyList);
			enemyActionInfo = Tools.read(dis, enemyActionInfo);
			this.closeDis();
		} catch (IOException e) {
		}
	}

	private void loadShopList(){
		createDis("d/shop.hy");
		try {

			shopList = Tools.read(dis, shopList);
			this.closeDis();
		} catch (IOException e) {
		}
	}
	public void loadHeroSkill(){
		// The file is read only if one of the three tables is null, but heroSkillLv is always
		// rebuilt. Skill i gets level 1 when its required level heroSkillList[i][1] is at most
		// HeroControl.lv, and 0 otherwise; at level 5, skills needing levels 1 to 5 are unlocked.
		if(heroSkillName == null || heroSkillInfo == null || heroSkillList == null){
			createDis("d/hs.hy");
			try {
				heroSkillName = Tools.read(dis, heroSkillName);
				heroSkillInfo = Tools.read(dis, heroSkillInfo);
				heroSkillList = Tools.read(dis, heroSkillList);
				this.closeDis();
			} catch (IOException e) {
			}
		}
		HeroControl.heroSkillLv = new byte[heroSkillList.length];
		for(byte i = 0; i < heroSkillList.length; i++){
			if(heroSkillList[i][1] <= HeroControl.lv){
				HeroControl.heroSkillLv[i] = 1;
			}
		}
	}

	private void loadTaskMsg(){
		createDis("s/t.hy");
		try {

			taskName = Tools.read(dis, taskName);
			taskMsg = Tools.read(dis, taskMsg);
			this.closeDis();
		} catch (IOException e) {
		}
	}
	private void loadNpcName(String url){
		createDis("s/"+url+".hy");
		try {
			npcName = Tools.read(dis , npcName);
			closeDis();
		} catch (Exception e) {}
	}

	private void loadWorldMapInfo(){
		createDis("s/wm.hy");
		try {
			worldMapInfo = Tools.read(dis,worldMapInfo);
			closeDis();
		} catch (Exception e) {}
	}

	/**
	 * 加载尚未加载的主要数据表
	 */
	public void loadMainData(){
		// Each table is loaded only while null, so repeated calls are cheap. Scene fight data is
		// always reloaded because it depends on worldIndex.
		if(Item.WEAPON_EFFECT == null){
			Item.loadWeaponEffect();
		}
		if(worldMapInfo == null){
			loadWorldMapInfo();
		}
		if(buffList == null){
			loadBuffList();
		}
		if(heroList == null){
			loadHero();
		}
		if(enemyList == null){
			loadEnemy();
		}
		if(Item.ITEM_LIST == null){
			Item.loadItemInfo();
		}
		if(taskMsg == null){
			loadTaskMsg();
		}
		if(npcName == null){
			loadNpcName("n");
		}
		if(shopList == null){
			loadShopList();
		}
		loadSceneFightData();
	}

	public boolean saveRMS_sms() {

		try {
			// Record 1 holds Sms.smsRms. The first save adds it, and later saves overwrite it.
			rs = RecordStore.openRecordStore(rmsSms, true);
			boolean isSaveFirst = false;
			int n = rs.getNumRecords();
			if (n < 1) {
				isSaveFirst = true;
			}
			if (isSaveFirst == true) {
				rs.addRecord(Sms.smsRms, 0, Sms.smsRms.length);
			} else {
				rs.setRecord(1, Sms.smsRms, 0, Sms.smsRms.length);

			}
			return true;

		} catch (Exception e) {

		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return false;

	}

	public static boolean loadRMS_sms() {
		try {
			rs = RecordStore.openRecordStore(rmsSms, true);
			// Returns false for an empty store or an empty record 1; otherwise Sms.smsRms is
			// replaced.
			if (rs.getNumRecords() < 1) {
				return false;
			}
			int recordBytes = rs.getRecordSize(1);
			if (recordBytes == 0) {
				return false;
			}
			Sms.smsRms = rs.getRecord(1);
            return true;
		} catch (Exception e) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return false;

	}

	public boolean saveRMS(String rms){
		try{
			// A slot save serializes progress, updates that slot's summary row, then calls itself
			// to rewrite the summary store; saving the summary ends the recursion. It returns true
			// only if both writes succeed.
			rs = RecordStore.openRecordStore(rms, true);
			/*判断是否需要初次存档*/
			boolean isSaveFirst = false;
			if(rs.getNumRecords() < 1){
				isSaveFirst = true;
			}
			byte[] data;
			if(rms.equals(World.rmsLoad1)){
				saveId=0;
				data = saveRMS_data();
				setRMS_loader(saveId);
			}
			else if(rms.equals(World.rmsLoad2)){
				saveId=1;
				data = saveRMS_data();
				setRMS_loader(saveId);
			}
			else{
				// Any other store name writes the two-slot summary.
				data = saveRMS_loader();
			}
			if(isSaveFirst == true){
				rs.addRecord(data, 0, data.length);
			}else{
				rs.setRecord(1, data, 0, data.length);
			}
		}catch(Exception e){
			return false;
		}
		finally{
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return rms.equals(rmsLoadLv) ? true : saveRMS(rmsLoadLv);
	}

	public boolean loadRMS(String rms) {

		try {
			rs = RecordStore.openRecordStore(rms, true);
			if (rs.getNumRecords() < 1) {
				return false;
			}
			int recordBytes = rs.getRecordSize(1);
			if (recordBytes == 0) {
				return false;
			}
			byte[] record = new byte[recordBytes];
			record = rs.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
			// The summary store uses the loader format; any other name is decoded as a slot
			// record.
			if(rms.equals(rmsLoadLv)){
				loadRMS_loader(dis);
			}else{
				loadRMS_data(dis);
			}
			dis.close();
			return true;
		} catch (Exception e) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return false;

	}

	/**
	 * Writes six shorts, row 0 and then row 1.
	 */
	private byte[] saveRMS_loader(){
		byte[] info = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(out);
		try {
			for(byte i = 0; i < rmsLoaderInfo.length; i ++){
				for(byte j = 0; j < rmsLoaderInfo[i].length; j++){
					dos.writeShort(rmsLoaderInfo[i][j]);
				}
			}
			info = out.toByteArray();
			dos.close();
			out.close();
		} catch (IOException e) {
		}
		return info;
	}
	private void setRMS_loader(int saveId){
		rmsLoaderInfo[saveId][0] = 1;
		rmsLoaderInfo[saveId][1] = this.worldIndex;
		rmsLoaderInfo[saveId][2] = (short)HeroControl.lv;


	}

	/**
	 * The stream has no tags, so the field order here must match loadRMS_data exactly.
	 */
	private byte[] saveRMS_data(){
		byte[] info = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(out);
		try {
			dos.writeShort(this.worldIndex);
			dos.writeShort(HeroControl.hero.px);
			dos.writeShort(HeroControl.hero.py);
			dos.writeShort(HeroControl.hero.curA);
			Tools.write(dos , World.taskInfo);
			Tools.write(dos , World.isBoxOpen);
			dos.writeInt(HeroControl.exp);
			dos.writeShort(HeroControl.lv);
			dos.writeInt(HeroControl.hero.hp);
			dos.writeInt(HeroControl.sp);
			Tools.write(dos , HeroControl.shortcutInfo);
			dos.writeInt(HeroControl.heroSkillLearnInfo);
			Tools.write(dos , HeroControl.heroSkillLv);
			dos.writeInt(HeroControl.money);
			Tools.write(dos , HeroControl.heroEquip);
			Tools.write(dos , HeroControl.itemBag);
			info = out.toByteArray();
			dos.close();
			out.close();
		} catch (IOException e) {
		}
		return info;
	}
	/**
	 * Reads six shorts back. If the record is shorter, the remaining entries keep their old
	 * values.
	 */
	public void loadRMS_loader(DataInputStream dis){
		try {
			for(byte i = 0; i < rmsLoaderInfo.length; i ++){
				for(byte j = 0; j < rmsLoaderInfo[i].length; j++){
					rmsLoaderInfo[i][j] = dis.readShort();
				}
			}
		} catch (IOException e) {
		}
	}

	public void loadRMS_data(DataInputStream dis){
		HeroControl.getInstance();
		try {
			// The saved scene id becomes both the start scene and the current worldIndex.
			initScene = this.worldIndex = dis.readShort();
			initX = dis.readShort();
			initY = dis.readShort();
			initAction = dis.readShort();
			taskInfo = Tools.read(dis , taskInfo);
			isBoxOpen = Tools.read(dis , isBoxOpen);
			HeroControl.exp = dis.readInt();
			HeroControl.lv = dis.readShort();
			HeroControl.hero.hp = dis.readInt();
			HeroControl.sp = dis.readInt();
			HeroControl.shortcutInfo = Tools.read(dis , HeroControl.shortcutInfo);
			HeroControl.heroSkillLearnInfo = dis.readInt();
			HeroControl.heroSkillLv = Tools.read(dis , HeroControl.heroSkillLv);
			HeroControl.money = dis.readInt();
			HeroControl.heroEquip = Tools.read(dis, HeroControl.heroEquip);
			HeroControl.itemBag = Tools.read(dis, HeroControl.itemBag);
		} catch (IOException e) {
		}
		// After equipment is restored, the hero's weapon effect is checked again.
		if(HeroControl.hero!=null){
			HeroControl.hero.checkWeaponEffect();
		}
	}
}
