/*
 * Hero sprite on the map. loadHero loads its data and animation cells. getInfo rebuilds its stats
 * from the per-hero table, its level, its equipment and its learned skills, and update advances
 * buffs and adds SP. Movement code calls checkCollides for a proposed position and then reads the
 * sprite it hit from triggerSprite or checkSprite. The constructor stores itself in sh, so sh
 * refers to the hero created last.
 */
package cn.teldafen.nt;

import javax.microedition.lcdui.Graphics;

/**
1.根据角色职业,等级,状态给角色附上相应状态
 */
public final class S_Hero extends S_Effect_Union{

	public static  S_Hero sh;
	/**
	 * Results of checkCollides: the trigger, or the box or NPC, hit by the last check. Both are
	 * reset to null at the start of each check.
	 */
	public S_MySprite  checkSprite,triggerSprite;
	/**角色数据在World数组中的index*/
	public  byte heroIndex=0;

	public  boolean isLoad=false;// 角色数据是否载入
	
	/**
	 * Cached ids from Item.WEAPON_EFFECT. At -1, the first checkWeaponEffect loads slots 2 and 3
	 * unless the table itself holds -1.
	 */
	private byte curWeaponCellId=-1;
	private byte curEffectCellId=-1;
	
	public S_Hero()
	{
                sh=this;
		state=1;
	}

	public void setState(byte[] info) {
		team=TEAM_HERO;
	}

	public void paint(Graphics gra)
	{
		super.paint(gra);
                
                drawFace(gra);
	}

	public void update()
	{
		buffUpdate();
		// Buffs advance on every call, but SP is added only when GameMain.timeCount is a multiple
		// of 25, such as ticks 0, 25 and 50.
		if(GameMain.timeCount%25==0)
			HeroControl.addSp(getInfo((byte)0));
	}

	/**
	 * 碰撞检测
	 * @param x 目标x
	 * @param y 目标y
	 * @return
	 */
	public boolean checkCollides(int x,int y)
	{
		Play play=Play.getInstance();
		checkSprite=null;
		triggerSprite=null;
		boolean b=false;
		// Sprites are tested in spriteSort_vs order, and the first trigger, box or NPC whose
		// contact box overlaps this hero's collision box at (x,y) wins. Buildings, enemies and the
		// other types are skipped.
		for(int i=0;i<Play.spriteSort_vs_len;i++)
		{
			b=false;
			switch(Play.mySprite[play.spriteSort_vs[i]].spriteType)
			{
			case S_MySprite.T_TRIGGER://触发检测
				b=collidesWithContactBox(x, y, Play.mySprite[play.spriteSort_vs[i]]);
				if(b)
				{
					triggerSprite=Play.mySprite[play.spriteSort_vs[i]];
					return true;
				}
				break;
			case S_MySprite.T_BOX:
			case S_MySprite.T_NPC://NPC碰撞检测
				b=collidesWithContactBox(x, y, Play.mySprite[play.spriteSort_vs[i]]);
				if(b)
				{
					checkSprite=Play.mySprite[play.spriteSort_vs[i]];
					return true;
				}
				break;
			}
		}

		return false;
	}


	public static void loadHero(S_Hero hero,String mapName)
	{
		hero.loadData(mapName);
		// Slots 0 and 1 hold the h and s cells, slots 2 and 3 the weapon cells and slot 4 the
		// return-to-town cell. isLoad turns true only after they load.
		hero.cells=new S_Cell[5];
		hero.loadHeroCell();
		hero.isLoad=true;
	}
	
	/**回城*/
	public void loadTurnBack()
	{
		if(cells[4]!=null) cells[4].free();
	}
	
	public void loadHeroCell()
	{
		setCell(0, S_Cell.loadCell("h"));
		setCell(1, S_Cell.loadCell("s"));
                
		checkWeaponEffect();
	}
        
        public void checkWeaponEffect()
        {
                // Runs only when equipment slot 1 is not empty. Each cell reloads only when its id
                // in the weapon's WEAPON_EFFECT row differs from the cached one, so re-equipping
                // the same weapon loads nothing.
                if(HeroControl.heroEquip[1][0]!=0)
                {
                        if(Item.WEAPON_EFFECT[HeroControl.heroEquip[1][1]][0]!=curWeaponCellId)
                        {
                                curWeaponCellId=Item.WEAPON_EFFECT[HeroControl.heroEquip[1][1]][0];
                                setCell(2, S_Cell.loadCell("w"));
                        }

                        if(Item.WEAPON_EFFECT[HeroControl.heroEquip[1][1]][1]!=curEffectCellId)
                        {
                                curEffectCellId=Item.WEAPON_EFFECT[HeroControl.heroEquip[1][1]][1];
                                setCell(3, S_Cell.loadCell("e"));
                        }
                }
        }

	/**
	 * 根据角色等级,穿上的装备获取角色属性
	 */
	public void getInfo()
	{
		
		// In the heroList row, column 0 is max SP, column 2 is speed and the rest fill statusInfo
		// 0 to 16. Columns 7 to 10 and 14 are scaled to the level. Slots 0 to 16 are all assigned
		// before equipment and skills add to them, so calling getInfo again does not count those
		// bonuses twice.
		HeroControl.SP_MX=World.heroList[heroIndex][0];
		statusInfo[0]=World.heroList[heroIndex][1];
		speed=World.heroList[heroIndex][2];
		statusInfo[1]=World.heroList[heroIndex][3];
		statusInfo[2]=World.heroList[heroIndex][4];
		statusInfo[3]=World.heroList[heroIndex][5];
		statusInfo[4]=World.heroList[heroIndex][6];
		statusInfo[5]=Tools.getCurState(World.heroList[heroIndex][7],HeroControl.lv);
		statusInfo[6]=Tools.getCurState(World.heroList[heroIndex][8],HeroControl.lv);
		statusInfo[7]=Tools.getCurState(World.heroList[heroIndex][9],HeroControl.lv);
		statusInfo[8]=Tools.getCurState(World.heroList[heroIndex][10],HeroControl.lv);
		statusInfo[9]=World.heroList[heroIndex][11];
		statusInfo[10]=World.heroList[heroIndex][12];
		statusInfo[11]=World.heroList[heroIndex][13];
		statusInfo[12]=Tools.getCurState(World.heroList[heroIndex][14],HeroControl.lv);
		statusInfo[13]=World.heroList[heroIndex][15];
		statusInfo[14]=World.heroList[heroIndex][16];
		statusInfo[15]=World.heroList[heroIndex][17];
		statusInfo[16]=World.heroList[heroIndex][18];
		
		//整理装备属性
		for(int i=0;i<HeroControl.heroEquip.length;i++)
			takeOnEquip(HeroControl.heroEquip[i]);
		addSkillEffect();
                addHp(0);
	}

	/**变身时,属性变化(暂空置)*/
	public void transformEffect(){
            boolean isTransform=HeroControl.isTransform;
	}

	/**穿上装备<br>
	equipInfo : 装备信息
		equip[0]装备type
		equip[1]装备id
		equip[3]装备等级
		equip[4]装备宝石孔数
		equip[5+i]装备宝石(i<宝石孔数)
	*/
	public void takeOnEquip(short[] equipInfo)
	{
		// Type 0 marks an empty slot. The item row holds the attribute count at [5], then pairs
		// starting at [6]: the stat index at 6+2i and the value at 7+2i, scaled by the equipment
		// level. With a count of 2, it reads [6],[7] and [8],[9].
		if(equipInfo[0]!=0)
		{
			//属性
			for(int i=0;i<Item.ITEM_LIST[equipInfo[0]][equipInfo[1]][5];i++)
			{
				statusInfo[Item.ITEM_LIST[equipInfo[0]][equipInfo[1]][(i*2+6)]]
						+=Item.getItemIncrease(Item.ITEM_LIST[equipInfo[0]][equipInfo[1]][i*2+6],
								Item.ITEM_LIST[equipInfo[0]][equipInfo[1]][i*2+7],equipInfo[3]);
			}
			//宝石
			for(int i=0;i<equipInfo[4];i++)
			{
				// Gem ids sit one per hole from equipInfo[5]. A positive id selects the row
				// ITEM_LIST[5][id], where [6] names the stat and [7] is a flat bonus.
				if(equipInfo[(i+5)]>0)//如果已经镶嵌宝石
					statusInfo[Item.ITEM_LIST[5][equipInfo[(i+5)]][6]]+=
					Item.ITEM_LIST[5][equipInfo[(i+5)]][7];
			}
		}
	}


	/**
	 * 整理已學技能
	 */
	public void addSkillEffect()
	{
		for(int i=0;i<World.heroSkillList.length;i++)
		{
			// Only learned skills whose row starts with -1 add stats. Row [2] is the stat, [3] the
			// base and [4] the step per level, so base 10 and step 5 at level 3 add 10+5*2=20.
			if(HeroControl.heroSkillLv[i]>0&&World.heroSkillList[i][0]==-1)
			{
                                statusInfo[(World.heroSkillList[i][2])]+=(World.heroSkillList[i][3]+World.heroSkillList[i][4]
						*(HeroControl.heroSkillLv[i]-1));
			}
		}
	}


	public int getBasicInfo(int index)
	{
		// Index 17 reads the live hp rather than statusInfo.
		return  index==17?hp:statusInfo[index];
	}

	public void die() {

                    if( HeroControl.getInstance().skill_ai!=null)
                    HeroControl.getInstance().skill_ai.AI_stateChange((byte)18);
		
		// Outside the paid-message scene, a failure dialog shows and play enters state 4. Inside
		// it, the revive shop opens, play enters state 3 and isSmsShop is set.
		if(!Sms.isPaySmsScene()) {
			
			Dialog.getInstance().setDialog(1, "挑战失败!".toCharArray());
			Play.getInstance().stateChange(4);
		}else{
			Sms.getInstance().setSmsShop(Sms.smsArrayRelive, 2);		
			Play.getInstance().stateChange(3);
			Play.isSmsShop=true;
		}
	}

        
        /**
         * 附加技能AI...
         */
         public void initAI()
         {
             HeroControl.getInstance().initAI();
         }
         
    
    /**
     * @param actionId   
     * @return
     */
    public int getActionId(int actionId)
    {
        // Negative ids pass through unchanged. Otherwise the pair at 2*actionId and 2*actionId+1
        // of the hero's heroActionInfo row is resolved by the two-argument getActionId, so id 3
        // reads entries 6 and 7.
        return actionId<0?actionId:getActionId(World.heroActionInfo[heroIndex][actionId<<1], World.heroActionInfo[heroIndex][(actionId<<1)+1]);
    }

}
