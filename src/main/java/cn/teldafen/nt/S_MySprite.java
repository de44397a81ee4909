/*
 * Base sprite that animates and draws itself from tables. M holds image modules, F lists each
 * frame's modules with a flip code and an offset, A lists the frame numbers of each action, and C
 * holds per-frame bounds. setInfo fills position, action, type, visibility and contact box from a
 * map record, then passes the record to the subclass's setState. frameUpdate steps the animation,
 * the paint methods compose the current frame through Draw, and the collision tests compare this
 * sprite's frame box with another sprite's box. A face from the shared World.face sprite can be
 * shown above it for a timed run of frames.
 */
package cn.teldafen.nt;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class S_MySprite {

	public static final byte  A_TOP=0;
	public static final byte  A_BOTTOM=1;
	public static final byte  A_LEFT=2;
	public static final byte  A_RIGHT=3;
	public static final byte C_TOP=4;
	public static final byte C_BOTTOM=5;
	public static final byte  C_LEFT=6;
	public static final byte  C_RIGHT=7;

	/**待命*/
	public static final byte ACTION_STAY=0;
	/**移动*/
	public static final byte ACTION_WALK=1;

	public static final byte D_UP=0;
	public static final byte D_DOWN=1;
	public static final byte D_LEFT=2;
	public static final byte D_RIGHT=3;
	public static final byte D_UP_LEFT=4;
	public static final byte D_UP_RIGHT=5;
	public static final byte D_DOWN_LEFT=6;
	public static final byte D_DOWN_RIGHT=7;

	/**平面*/
	public static final byte T_SYSTEM=0; 
	/**触发对象*/
	public static final byte T_TRIGGER=2;  
	/**建筑*/
	public static final byte T_BUILDING=3;
	/**宝箱*/
	public static final byte T_BOX=4;
	/**npc*/
	public static final byte T_NPC=5;
	/**英雄*/
	public static final byte T_HERO=6;//不碰撞
	/**怪物*/
	public static final byte T_ENEMY=7;
	/**BOSS*/
	public static final byte T_BOSS=8;
	/** 大型动画效果*/
	public static final byte T_EFFECT_LARGE=9;
	/** 宠物*/
	public static final byte T_PET=10;
	/**
	 * 角度,0为右,90为下
	 */
	public int degree=270;
	public byte direction;
	public boolean isFightSprite=false;

	public boolean isHide=false;
	public Image image;
        public int height=0;

	/**矩阵_对象id*/
	public short spriteId=0;

	public int px,py;
	public int curA;
	public int frameIndex;
	/**
	 * Ticks each frame stays up before nextAction moves on.
	 */
	public byte frameFq=Data.FRAME_FQ_DEFAULT;
	public byte timeCount=0;
	public byte pri=0;
	public byte spriteType;

	public byte[][] M;
	public byte[][][] F;
	public byte[][] A;
	public short[][] C;

	/**动画 接触 */
	public short vTop,vBottom,vLeft,vRight;

	public boolean isView=false;
        private byte faceAIndex=0,faceFIndex=0;
        private boolean isDrawFace=false;
        private int finishTime;
        private byte faceTimeCount=0;

	public S_MySprite()
	{
	}

	public S_MySprite(Image img,byte[][] modules,byte[][][] frameModules
			,byte[][] actionFrames,short[][] collides)
	{
		this.image=img;
		this.M=modules;
		this.F=frameModules;
		this.A=actionFrames;
		this.C=collides;
	}
        
        public S_MySprite(Image img)
        {
            image=img;
        }

	public void setDegree(int dx, int dy)
	{
		degree=Tools.getDegree(dx, dy);
	}

	public void setDegree(int degree)
	{
		this.degree=degree;
	}

	public void move_height(int add)
	{
		height+=add;
	}

	public void setHeight(int height)
	{
		this.height=height;
	}

	public int getMaxFrameIndex(int a)
	{
		return A[a].length;
	}

	public void setPosition(int x,int y)
	{
		px=x;
		py=y;
	}

	public void checkWalkDirection()
	{
		// Angles put 0 to the right and 90 down. So 45<d<=135 faces down, up to 225 faces left, up
		// to 315 faces up, and anything else faces right; 200 gives D_LEFT.
		if(degree>45&&degree<=135)
			direction=D_DOWN;
		else if(degree>135&&degree<=225)
			direction=D_LEFT;
		else if(degree<=315&&degree>45)
			direction=D_UP;
		else
			direction=D_RIGHT;
	}

	public void setDirection(byte d)
	{
		direction=d;
		// A value outside D_UP..D_DOWN_RIGHT stores the direction but leaves degree as it was.
		switch(d)
		{
		case D_DOWN:
			degree=90;
			break;
		case D_UP:
			degree=270;
			break;
		case D_LEFT:
			degree=180;
			break;
		case D_RIGHT:
			degree=0;
			break;
		case D_DOWN_LEFT:
			degree=135;
			break;
		case D_DOWN_RIGHT:
			degree=45;
			break;
		case D_UP_LEFT:
			degree=225;
			break;
		case D_UP_RIGHT:
			degree=315;
			break;
		}
	}

	public abstract void setState(byte[] info);


	/**
	 * 精灵信息:<br>
	 * 坐标x.y<br>
	 * 待机动画<br>
	 * 状态(是否隐藏,类型)<br>
	 * 接触<br>
	 * 矩阵<br>
	 * @param xy
	 * @param info
	 */
	public void setInfo(short[] xy,byte[] info)
	{
		// In the record, info[0] is the start action and info[1] holds the flags: bit 0 hides, and
		// higher bits give the type. info[2..9] hold the contact box as byte pairs for top,
		// bottom, left and right, and info[10..11] hold the sprite id.
		setPosition(xy[0], xy[1]);
		curA=info[0];
		isHide=(info[1]&1)!=0;
		spriteType=(checkSpriteType(info[1]));
		switch(spriteType)
		{
		case T_BUILDING:
		case T_BOX:
		case T_NPC:
			// Buildings, boxes and NPCs take the contact box from their current frame's A_ bounds.
			// An inverted box is cleared, so the default below applies.
			vTop=getC(A_TOP);
			vBottom=getC(A_BOTTOM);
			vLeft=getC(A_LEFT);
			vRight=getC(A_RIGHT);
			if(vTop>vBottom||vLeft>vRight)
			{
				vTop=0;
				vBottom=0;
				vLeft=0;
				vRight=0;
			}
			break;
		default:
			vTop=(short)Tools.getDoubleByte(info[2], info[3]);
			vBottom=(short)Tools.getDoubleByte(info[4], info[5]);
			vLeft=(short)Tools.getDoubleByte(info[6], info[7]);
			vRight=(short)Tools.getDoubleByte(info[8], info[9]);
			break;
		}


		//默认接触范围
		if(vTop==0&&vBottom==0&&
				vLeft==0&&vRight==0)
		{
			// An all-zero box becomes -35 to 8 vertically and -23 to 23 horizontally around the
			// position.
			vBottom=8;
			vLeft=-23;
			vRight=23;
			vTop=-35;
		}
		spriteId=(short)Tools.getDoubleByte(info[10], info[11]);
		setState(info);
	}

	public static byte checkSpriteType(byte info)
	{
		// The scan starts at bit 1 because bit 0 is the hide flag, and the lowest set bit j gives
		// type j+1. For example, 0x09 is hidden and has type 4 (T_BOX). If no bit from 1 to 7 is
		// set, the type is 0.
		int info_tmp=info&0xFF;
		byte spriteType=0;
		for(byte j=1;j<8;j++)
			if((info_tmp&(1<<j))!=0){
                            spriteType=(byte)(j+1);
                            return spriteType;
                        }
		
		return spriteType;
	}

	public void move(int x,int y)
	{
            px+=x;
            py+=y;
	}

	public void setFrameIndex(int frame)
	{
		frameIndex=frame;
		timeCount=0;
	}

	public void nextAction()
	{
		timeCount++;
                
		// After setAction switches to a shorter action, the index can sit past its end. Forcing
		// timeCount to frameFq makes this step wrap to frame 0 at once.
		if(frameIndex>=A[curA].length) timeCount=frameFq;

		if(timeCount>=frameFq)
		{
			timeCount=0;
			nextFrame();
		}
	}

	/**
	 * 一次播放 action
	 * @param action
	 */
	public void setActionOnce(int action)
	{
		curA=action;
		frameIndex=0;
		timeCount=0;
	}

	public boolean isLastFrame()
	{
		return frameIndex>=(A[curA].length-1);
	}

	/**
	 * 持续播放action
	 * @param action
	 */
	public void setAction(int action)
	{
		curA=action;
	}

	/**
	 * 按住后不重复播放 action,看起来像一个动作
	 * @param action
	 */
	public void setAction_keyHold(int action)
	{
		if(curA!=action)
			setActionOnce(action);
	}

	public int getDirection()
	{
		return direction;
	}

	public void nextFrame()
	{
		// Wraps to 0 after the last frame: with 4 frames, index 3 becomes 0.
		frameIndex=++frameIndex>=A[curA].length?0:frameIndex;
	}

	/**
	 * Scratch values shared by the drawing methods and overwritten by each call.
	 */
	private int tmp;

	public void paint(Graphics gra,int curA,int frameIndex,int xx,int yy)
	{
		// paint draws in screen space by subtracting the view offset, while paintXY uses
		// coordinates as given.
		tmp=A[curA][frameIndex]&0xFF;
		for(int i=0;i<F[tmp].length;i++)
		{
			moduleIndex=F[tmp][i][0];
			flip=F[tmp][i][1];
			x=xx+F[tmp][i][2]-Play.viewX;
			y=yy+F[tmp][i][3]-Play.viewY;

			// Codes above 3 shift x left by byte [0] unless bit 2 is set, and shift y up by byte
			// [1] if bit 1 is set. Lower codes shift x by [1] if bit 1 is set and y by [0] if bit
			// 2 is set.
			if(flip>3)
			{
				x-=M[moduleIndex][0]&0xFF;
				if((flip&2)!=0) x+=M[moduleIndex][0]&0xFF;
				if((flip&1)!=0) y-=M[moduleIndex][1]&0xFF;
			}else{
				if((flip&1)!=0) x-=M[moduleIndex][1]&0xFF;
				if((flip&2)!=0) y-=M[moduleIndex][0]&0xFF;
			}

			// Module bytes are read with &0xFF, so each runs from 0 to 255.
			Draw.drawRegion_screen(gra, image, M[moduleIndex][2]&0xFF, M[moduleIndex][3]&0xFF,
					M[moduleIndex][1]&0xFF, M[moduleIndex][0]&0xFF, flip,x,y);
		}
	}

	private int moduleIndex;
	private byte flip;
	private int x,y;
        int x1,y1;
	public void paint(Graphics gra)
	{
		tmp=A[curA][frameIndex]&0xFF;
		for(int i=0;i<F[tmp].length;i++)
		{
			moduleIndex=F[tmp][i][0];
			flip=F[tmp][i][1];
			x=px+F[tmp][i][2]-Play.viewX;
			y=py+F[tmp][i][3]-Play.viewY;
                        x1=px-Play.viewX;
			y1=py-Play.viewY;

			if(flip>3)
			{
				x-=M[moduleIndex][0]&0xFF;
				if((flip&2)!=0) x+=M[moduleIndex][0]&0xFF;
				if((flip&1)!=0) y-=M[moduleIndex][1]&0xFF;
			}else{
				if((flip&1)!=0) x-=M[moduleIndex][1]&0xFF;
				if((flip&2)!=0) y-=M[moduleIndex][0]&0xFF;
			}

			Draw.drawRegion_screen(gra, image, M[moduleIndex][2]&0xFF, M[moduleIndex][3]&0xFF,
					M[moduleIndex][1]&0xFF, M[moduleIndex][0]&0xFF, flip,x,y);
		}
                
                drawFace(gra);
	}

	public static S_MySprite copy(int spriteType, S_MySprite ms) {
		// Types other than building, box, NPC, enemy and boss return null.
		S_MySprite sprite=null;
		switch(spriteType)
		{
		case S_MySprite.T_BUILDING://建筑(带碰撞)
			sprite=new S_Building(ms.image, ms.M, ms.F, 
					ms.A, ms.C);
			break;
		case S_MySprite.T_BOX://宝箱
			sprite=new S_Box(ms.image, ms.M, ms.F, 
					ms.A, ms.C);
			break;
		case S_MySprite.T_NPC://NPC
			sprite=new S_Npc(ms.image, ms.M, ms.F, 
					ms.A, ms.C);
			break;
		case S_MySprite.T_ENEMY:
		case S_MySprite.T_BOSS:
			sprite=new S_Enemy(ms.image, ms.M, ms.F, 
					ms.A, ms.C);
			break;
		}

		return sprite;
	}

	public boolean checkVisible()
	{
            // Hidden sprites count as invisible unless they are triggers. Otherwise the positioned
            // contact box must strictly overlap the screen-sized view.
            return isHide&&spriteType!=T_TRIGGER?false:(vRight+px)>Play.viewX&&
                            (vLeft+px)<Play.viewX+Screen.SCREEN_WIDTH&&(vTop+py)<Play.viewY+Screen.SCREEN_HEIGHT&&(vBottom+py)>Play.viewY;
	}

	public void setVisible(boolean b)
	{
		isHide=!b;
	}

	public abstract void update();

	public boolean collidesWithContactBox(int x,int y,S_MySprite ts)
	{
		// This sprite's current collision box, moved to (x,y), is tested against the target's
		// contact box. The comparisons are strict, so boxes that only share an edge do not
		// collide.
		return (getC(C_TOP)+y)<(ts.vBottom+ts.py)&&(getC(C_BOTTOM)
				+y)>(ts.vTop+ts.py)&&(getC(C_LEFT)+x)<
			(ts.vRight+ts.px)&&(getC(C_RIGHT)+x)>(ts.vLeft
					+ts.px);
	}

	public boolean collidesWithSprite(int x,int y,S_MySprite ts)
	{
		// Same as collidesWithContactBox, but against the target's collision box from its current frame.
		return (getC(C_TOP)+y)<(ts.getC(C_BOTTOM)+ts.py)&&(getC(C_BOTTOM)
				+y)>(ts.getC(C_TOP)+ts.py)&&(getC(C_LEFT)+x)<
			(ts.getC(C_RIGHT)+ts.px)&&(getC(C_RIGHT)+x)>(ts.getC(C_LEFT)
					+ts.px);
	}

	/**
	 * 获取矩阵信息
	 * @param index
	 * @return
	 */
	public short getC(int index)
	{
		// Frame numbers in A are read unsigned, so up to 256 frames can be indexed. Indices 0 to 3
		// are the A_ contact bounds and 4 to 7 the C_ collision bounds.
		return C[A[curA][frameIndex]&0xFF][index];
	}

	public short getC(int a,int f, int index)
	{
		return C[A[a][f]&0xFF][index];
	}

	public void frameUpdate()
	{
		nextAction();
	}

	public void paintXY(Graphics gra)
	{
		if(!isHide)
		{
			tmp=A[curA][frameIndex]&0xFF;
			for(int i=0;i<F[tmp].length;i++)
			{
				flip=F[tmp][i][1];
				moduleIndex=F[tmp][i][0];
				x=px+F[tmp][i][2];
				y=py+F[tmp][i][3];

				if(flip>3)
				{
					x-=M[moduleIndex][0]&0xFF;
					if((flip&2)!=0)
						x+=M[moduleIndex][0]&0xFF;
					if((flip&1)!=0)
						y-=M[moduleIndex][1]&0xFF;
				}else{
					if((flip&1)!=0)
						x-=M[moduleIndex][1]&0xFF;
					if((flip&2)!=0)
						y-=M[moduleIndex][0]&0xFF;
				}

				Draw.drawRegion_screen(gra, image, M[moduleIndex][2]&0xFF, M[moduleIndex][3]&0xFF,
						M[moduleIndex][1]&0xFF, M[moduleIndex][0]&0xFF,
						flip, x,y);
			}
		}
	}

	public void free()
	{
		// After this, painting or collision tests need new tables. Enemies and bosses also call
		// freeMass.
		M=null;
		F=null;
		A=null;
		C=null;
		image=null;
		switch (spriteType) {
		case T_ENEMY:
		case T_BOSS:
			((S_Enemy)this).freeMass();
			break;
		}
	}

	public void paintXY(Graphics gr,int curA,int frameIndex)
	{
		if(!isHide)
			paintXY(gr, curA, frameIndex,px,py);
	}

	public void paintXY(Graphics gr,int curA,int frameIndex,int x,int y)
	{
		tmp=A[curA][frameIndex]&0xFF;
		for(int i=0;i<F[tmp].length;i++)
		{
			moduleIndex=F[tmp][i][0];
			this.x=x+F[tmp][i][2];
			this.y=y+F[tmp][i][3];
			flip=F[tmp][i][1];

			if(flip>3)
			{
				this.x-=M[moduleIndex][0]&0xFF;
				if((flip&2)!=0) this.x+=M[moduleIndex][0]&0xFF;
				if((flip&1)!=0) this.y-=M[moduleIndex][1]&0xFF;
			}else{
				if((flip&1)!=0) this.x-=M[moduleIndex][1]&0xFF;
				if((flip&2)!=0) this.y-=M[moduleIndex][0]&0xFF;
			}
			
			Draw.drawRegion_screen(gr, image, 
					M[moduleIndex][2]&0xFF,
					M[moduleIndex][3]&0xFF,
					M[moduleIndex][1]&0xFF, 
					M[moduleIndex][0]&0xFF, 
					flip,
					this.x,
					this.y);
		}
	}
	public void drawModule(Graphics g,int mIndex,int xx,int yy,int f)
	{
		Draw.drawRegion_screen(g, image, 
				M[mIndex][2]&0xFF,
				M[mIndex][3]&0xFF,
				M[mIndex][1]&0xFF, 
				M[mIndex][0]&0xFF, 
				f,
				xx,
				yy);
	}

	public void drawFrame(Graphics gr,int frameIndex,int fx,int fy)
	{
		// Here frameIndex indexes F directly rather than a position within an action.
		for(int i=0;i<F[frameIndex].length;i++)
		{
			x=fx+F[frameIndex][i][2];
			y=fy+F[frameIndex][i][3];
			flip=F[frameIndex][i][1];
			moduleIndex=F[frameIndex][i][0];

			if(flip>3)
			{
				x-=M[moduleIndex][0]&0xFF;
				if((flip&2)!=0) x+=M[moduleIndex][0]&0xFF;
				if((flip&1)!=0) y-=M[moduleIndex][1]&0xFF;
			}else{
				if((flip&1)!=0) x-=M[moduleIndex][1]&0xFF;
				if((flip&2)!=0) y-=M[moduleIndex][0]&0xFF;
			}
			
			Draw.drawRegion_screen(gr, image, 
					M[moduleIndex][2]&0xFF,
					M[moduleIndex][3]&0xFF,
					M[moduleIndex][1]&0xFF, 
					M[moduleIndex][0]&0xFF, 
					flip,
					x,
					y);
		}
	}

	public static String getSpriteName(byte n_type, byte id)
	{
		switch(n_type)
		{
		case S_MySprite.T_NPC://NPC
			return World.npcName[id];
		case S_MySprite.T_HERO:
			return World.heroName[id];
		case S_MySprite.T_BOSS:
		case S_MySprite.T_ENEMY:
			return World.enemyName[id];

		}
		return "";
	}
	
	public void drawFace(Graphics gra){
            if(isDrawFace){
                    // The face ends once the clock passes finishTime or its last frame has been
                    // drawn. It is drawn 63 pixels above the position.
                    if(finishTime<GameMain.timeCount){isDrawFace=false;return;}
                    if(faceFIndex<World.face.getMaxFrameIndex(faceAIndex)){
                            World.face.paint(gra,faceAIndex,faceFIndex,px,py-63);
                            // The counter wraps to 0 one tick after reaching frameFq, so frames
                            // advance every frameFq+1 ticks: with frameFq 3 it runs 1, 2, 3
                            // (advance), 0.
                            faceTimeCount=++faceTimeCount>World.face.frameFq?0:faceTimeCount;
                            if(faceTimeCount==World.face.frameFq)
                                    faceFIndex++;
                    }else isDrawFace=false;
            }
	}
        
        public void setFace(int faceAIndex,int faceFIndex,boolean IsDrawFace){
            this.faceAIndex=(byte)faceAIndex;
            this.faceFIndex=(byte)faceFIndex;
            isDrawFace=IsDrawFace;
            // World.face is shared, so this resets its action and frame for every sprite. Six
            // frames started at frame 2 with frameFq 3 give finishTime = now + 12.
            World.face.setActionOnce(faceAIndex);
            World.face.frameIndex=faceFIndex;
            finishTime=GameMain.timeCount+
            (World.face.getMaxFrameIndex(faceAIndex)-faceFIndex)*World.face.frameFq;
        }
        
        public int getActionTime(int actionId){
            // For example, 5 frames at frameFq 4 last 20 ticks.
            return getActionLen(actionId)*frameFq;
        }
        
        
        /**
         * 动作的帧数
         * @param actionId
         * @return
         */
        public int getActionLen(int actionId){
            return A[actionId].length;
        }

}
