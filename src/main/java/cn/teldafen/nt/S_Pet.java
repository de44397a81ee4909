/*
 * Runs a pet as a fighting sprite whose stats, picture and AI id come from its row in
 * World.petList and whose animation tables come from its own binary resource. init sets the sprite
 * up with getInfo() before building the AI script and loading graphics, then resets AI and buffs
 * and registers with Play. Each update runs the AI unless fainted, then ticks buffs. Experience
 * rolls over into level-ups, and the level and exp are written back to HeroControl.petInfo for the
 * current HeroControl.petId.
 */
package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Util;

public final class S_Pet extends S_FightSprite {
	private short aiId;
	private int picId;
	private AI_Script aiScript;
	public int exp;
	
	public S_Pet() {
		picId=-1;		
		aiId=-1;
	}
		
	/**
	 * Hero-team pets keep their image and tables here; freeData releases them regardless of team.
	 */
	public void free() {
		if(team==TEAM_HERO) {
		}
		else super.free();
	}
	
	public void freeData() {
		super.free();
	}

	public void init(int id,byte team) {
		spriteType=T_PET;
		this.team=TEAM_HERO;
		state=1;
		curA=0;
		frameIndex=0;

		spriteId=(byte)id;
		this.team=team;
		
		// Must precede AI_Script creation and loadPet, since it replaces the -1 picId and aiId set
		// by the constructor.
		getInfo();
		addHp(getInfo((byte)5));
		aiScript=new AI_Script(this,aiId);
		loadPet();
		
		initAI();
		cleanBuff();
		Play.getInstance().addSprite(this);
	}
	
	/**
	 * Shares another pet's image and table references instead of reading the resource again.
	 */
	public void copy(S_Pet sprite) {
		image=sprite.image;
		M=sprite.M;
		F=sprite.F;
		A=sprite.A;
		C=sprite.C;
	}
	
	/**
	 * A read failure is swallowed, leaving later tables unset.
	 */
	public void loadPet() {
		image=Tools.createImage("n/p"+picId);
		DataInputStream di=new DataInputStream(Util.getInputStream("n/p"+spriteId+".hy"));
		
		try {
			int i, j, m, n;
			m = di.readUnsignedByte();
			M = new byte[m][4];
			for(i=0;i<m;i++) di.readFully(M[i]);
			
			F = new byte[di.readUnsignedByte()][][];
			for(i=0;i<F.length;++i) {
				n = di.readUnsignedByte();
				F[i] = new byte[n][4];
				for(j=0;j<n;++j) di.readFully(F[i][j]);
			}
			
			// actions are stored as run lengths (first half) followed by frame values (second half)
			A = new byte[di.readUnsignedByte()][];
			byte b[] = null;
			for (j=0,i=0;j<A.length;++j) {
				n = di.readUnsignedByte();
				b = new byte[n];
				m = 0;
				for (i=0;i<n;++i) { 
					b[i] = di.readByte();
					// Sums the run lengths to size the expanded action.
					if (i < (n >> 1)) m += b[i];
				}
				A[j] = new byte[m];
				// Example: n=4, b={2,1,5,7} gives m=3 and A[j]={5,5,7}.
				for (n = 0, m = 0;m < (b.length >> 1);++m) for (i = 0;i < b[m];++i) A[j][n++] = b[(b.length >> 1) + m];
			}
			
			C = new short[di.readShort()][];
			for(j=0;j<C.length;++j) {
				C[j] = new short[di.readShort()];
				for(i=0;i<C[j].length;++i) C[j][i] = di.readShort();
			}
			
			di.close();
		} catch(IOException e) {}

	}

	public void setState(byte[] info) {
	}

	public void update() {
		if(state!=0) {
			// The AI pauses while the faint buff counter is nonzero, but buffs still update.
			if(buffState[Data.BUFF_FAINT][0]==0) {
				aiScript.update();
			}
			buffUpdate();
		}
	}

	public void die() {
		initAI();
		cleanBuff();
	}
	
	/**
	 * The columns of getInfo(): types 5–8 and 12 are scaled to the level through
	 * Tools.getCurState; other types are read raw.
	 */
	public static int getInfo(int petId,int lv,int type) {
		switch (type) {
		case 5:
		case 6:
		case 7:
			// Types 5 to 7 read columns 13 to 15, matching the instance getInfo().
			return Tools.getCurState(World.petList[petId][8+type],lv);
		case 8:
			return Tools.getCurState(World.petList[petId][17],lv);
		case 12:
			return Tools.getCurState(World.petList[petId][16],lv);
		case 9:
		case 10:
		case 11:
			return World.petList[petId][1+type];
		case 13:
		case 14:
		case 15:
		case 16:
			return World.petList[petId][5+type];
		default:
			// Example: type 1 reads column 7, type 3 reads column 9.
			return World.petList[petId][6+type];
		}
	}
	
	public void getInfo() {
		
		picId=World.petList[spriteId][0];
		aiId=World.petList[spriteId][3];
		// A level of 0 means unset, so the starting level is taken from column 6.
		if(lv==0) {
			lv=World.petList[spriteId][6];
		}
		statusInfo[1]=World.petList[spriteId][7];
		statusInfo[2]=World.petList[spriteId][8];
		statusInfo[3]=World.petList[spriteId][9];
		statusInfo[9]=World.petList[spriteId][10];
		statusInfo[10]=World.petList[spriteId][11];
		statusInfo[11]=World.petList[spriteId][12];
		statusInfo[5]=Tools.getCurState(World.petList[spriteId][13],lv);
		statusInfo[6]=Tools.getCurState(World.petList[spriteId][14],lv);
		statusInfo[7]=Tools.getCurState(World.petList[spriteId][15],lv);
		statusInfo[12]=Tools.getCurState(World.petList[spriteId][16],lv);
		statusInfo[8]=Tools.getCurState(World.petList[spriteId][17],lv);
		statusInfo[13]=World.petList[spriteId][18];
		statusInfo[14]=World.petList[spriteId][19];
		statusInfo[15]=World.petList[spriteId][20];
		statusInfo[16]=World.petList[spriteId][21];
		addHp(0);
	}
	
	public void addExp(int e) {
		exp+=e;
		// Only one level is gained per call, so leftover exp can still exceed the new threshold.
		if(exp>=getExpMax()) {
			exp-=getExpMax();
			lvUp(1);
		}
		HeroControl.petInfo[HeroControl.petId][1]=lv;
		HeroControl.petInfo[HeroControl.petId][2]=exp;
	}
	
	public void lvUp(int lvUp) {
		lv+=lvUp;
		getInfo();
		// hp is reset to the type-5 value; a negative step also clears exp.
		hp=getInfo((byte)5);
		if(lvUp>0) S_BulletManager.getInstance().addEffectBullet(this,4);
		else if(lvUp<0) exp=0;
	}
	
	private int getExpMax() {
		// 6·lv²+10·lv; level 2 needs 24+20=44.
		return lv*6*lv+lv*10;
	}
	
	public void initAI() {
		aiScript.AI_stateChange(AI_INIT);
	}

	public void paint(Graphics gra) {
		if(state!=0&&Play.playState!=Play.STATE_SCRIPT) {
			super.paint(gra);
			if(hp>0) {
				Draw.drawHpBar(gra,hp,getInfo((byte)5),px,py);
			}
		}
	}
	
	public int getActionId(int id) {
		if(id<0) return id;
		// Example: id 3 passes entries 6 and 7 of this pet's row.
		return getActionId(World.petActionInfo[spriteId][(id<<1)],World.petActionInfo[spriteId][(id<<1)+1]);
	}
}
