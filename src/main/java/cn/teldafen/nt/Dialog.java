/*
 * Draws and advances a single shared dialog box, and sets Play.isDrawDialog while one is open. A
 * caller chooses a layout through one of the setDialog overloads, which store the text and reset
 * the paging state. Each frame, render calls update to reveal one more character; keyUpdate either
 * reveals the rest of the page or turns to the next page, and it clears isDrawDialog after the
 * last page. Text may hold backslash colour escapes, which are decoded through Data.getFontColor.
 * checkDialog loads a speaker's face effect from the table read from nh.hy, and setTip and drawTip
 * run a separate timed tip line.
 */
package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Util;

public final class Dialog {
    private static Dialog dialog;
    private char[] dialogChar;
    private char[] dialogChar1;
    private char[] dialogCharN;
    private short[] dialogFont;
    private int uiHeight;
    private int dx;
    /**
     * Counts revealed units since the last setDialog, across page turns; a page is full when this
     * reaches a multiple of charMaxOnPage.
     */
    private int length;
    private int pageIndex;
    /**
     * Exclusive end of the revealed text in dialogChar; offsetIndex is the start of the current
     * page, and layout 9 reuses offsetIndex to hold a prize list index.
     */
    private int charIndex;
    private int offsetIndex;
    /**
     * 0 while characters are still being revealed, 1 once the page is complete and waiting for a
     * key.
     */
    private int state=0;
    private int timeCount=0;
    private int colMax;
    private int charMaxOnPage;
    /**
     * fontColor is the colour in force at the start of the current page. fontColor_set is the
     * colour chosen by the latest escape, and it is carried into the next page when the page
     * turns.
     */
    private int fontColor = Data.COLOR_WHITE;
    private int fontColor1 = Data.COLOR_WHITE;
    private int fontColor_set = Data.COLOR_WHITE;
    private int tipColor;
    /**
     * Rows read from nh.hy, each laid out as [speaker type, speaker id, face sprite id, face
     * direction].
     */
    public static byte npcN_H[][];
    private byte type = 0;
    private String tipStr;
    
    /**
     * Speaker name shown above the box in layouts -1 and 0 when it is not empty; only the
     * three-argument setDialog changes it, so it carries over to later dialogs.
     */
    private String name = "";
    
    private int tipTime = 0;
    private Dialog(){
    	if(npcN_H==null){
    		DataInputStream dis= new DataInputStream(Util.getInputStream(Data.SCRIPTPATH+"nh.hy"));
    		try {
    			npcN_H=Tools.read(dis, npcN_H);
    			dis.close();
			} catch (IOException e) {
			}
    	}
    	
    }
    public static Dialog getInstance(){
    	if(dialog == null){
    		dialog = new Dialog();
    	}
    	return dialog;
    }
    /**
     * Calls update first, so every drawn frame reveals one more character. Cases -1 and 0 fall
     * through: layout -1 draws the face, then the name plate of layout 0, and both go on to the
     * paged text box of layouts 2 and 3.
     */
    public void render(Graphics g){
    	update();
    	switch (type) {
		case -1:
			// Face direction 0 places the face at x 0 and direction 1 at x 488; each frame
			// advances its animation by one step.
			if(Menu_Role.effect_head != null){
				switch (Menu_Role.effect_head.direction) {
				case 0:
					Menu_Role.effect_head.setPosition(0, 300);
					break;
				case 1:
					Menu_Role.effect_head.setPosition(488, 300);
					break;
				}
				Menu_Role.effect_head.paintXY(g);
				Menu_Role.effect_head.nextAction();
			}
		case 0:
			if(!name.equals("")){
				if(Menu_Role.effect_head != null){
					switch (Menu_Role.effect_head.direction) {
					case 0:
						Menu_Role.getInstance().drawUI(g, 15, Screen.SCREEN_WIDTH-name.length()*Data.FONT_SIZE_W-10, 262, name.length()*Data.FONT_SIZE_W+30, 34);
						Draw.drawString(g, name, 635-(name.length()*Data.FONT_SIZE_W+30>>1), 280-Data.FONT_SIZE_H_MID, 17, Data.COLOR_WHITE);
						break;
					case 1:
						Menu_Role.getInstance().drawUI(g, 15, 144, 262, name.length()*Data.FONT_SIZE_W+20+10, 34);
						Draw.drawString(g, name, 149+(name.length()*Data.FONT_SIZE_W+20>>1), 280-Data.FONT_SIZE_H_MID, 17, Data.COLOR_WHITE);
						break;
					}
				}else{
					Menu_Role.getInstance().drawUI(g, 15, 144, 262, name.length()*Data.FONT_SIZE_W+20+10, 34);
					Draw.drawString(g, name, 149+(name.length()*Data.FONT_SIZE_W+20>>1), 280-Data.FONT_SIZE_H_MID, 17, Data.COLOR_WHITE);
				}
			}
		case 2:
		case 3:
    			Menu_Role.getInstance().drawUI(g, 15, 144, 295, 344, 65);
    			// This local length shadows the field. It starts at offsetIndex, so length -
    			// offsetIndex is the slot on the page: slot % colMax is the column and slot /
    			// colMax the row, 25 px apart. With colMax 26, slot 30 is column 4 of row 1. An
    			// escape skips the backslash and its code, so a colour change takes no slot.
    			int length=offsetIndex;
    			g.setColor(fontColor);
    			for(int i=offsetIndex;i<charIndex;i++){
					if(dialogChar[i]=='\\')
					{
						fontColor_set=Data.getFontColor(dialogChar[i+1], fontColor);		
						g.setColor(fontColor_set);
						i+=2;
					}
					g.drawChar(dialogChar[i], dx+159+(length-offsetIndex)%colMax*Data.FONT_SIZE_W, 317-(Data.FONT_SIZE_H_MID)+(length-offsetIndex)/colMax*(25), 20);
					length++;
    			}
    			// timeCount cycles through 0..10, so the green "more" arrow shows on values 6 to
    			// 10, which makes it blink.
    			if(state==1&&timeCount>5){
    				g.setColor(Data.COLOR_GREEN);
    				g.fillTriangle(320, 355, 315, 352, 325, 352);
    			}
    			break;
    		case 1:
    			// One centred line: the start x is 320 minus half the width of the whole array.
    			Menu_Role.getInstance().drawUI(g, 15, 32, 158, 576, 52);
    			g.setColor(fontColor);
    			for(int i=0;i<dialogChar.length;i++){
		    			if(dialogChar[i]=='\\'){
	    					fontColor_set=Data.getFontColor(dialogChar[i+1], fontColor);		
							g.setColor(fontColor_set);
							i+=2;
		    			}
		    			g.drawChar(dialogChar[i], 320-(Data.FONT_SIZE_W*dialogChar.length>>1)+Data.FONT_SIZE_W*i, 182-Data.FONT_SIZE_H_MID, 20);
    				}
    			break;
    		case 4:
    			// Anchor 17 is HCENTER|TOP, so both lines are centred on x 320, 24 px apart.
    			Menu_Role.getInstance().drawUI(g, 15, 0, 143, Screen.SCREEN_WIDTH, 72);
				g.setColor(fontColor);
				g.drawChars(dialogChar, 0, dialogChar.length, 320, 168-Data.FONT_SIZE_H_MID, 17);
    			g.drawChars(dialogChar1, 0, dialogChar1.length, 320, 168-Data.FONT_SIZE_H_MID+24, 17);
    			
    			break;
    		case 5:
    			Menu_Role.getInstance().drawUI(g, 15, 233, 151, 174, 56);
    			g.setColor(fontColor);
    			g.drawChars(dialogChar, 0, dialogChar.length, 320, 168-Data.FONT_SIZE_H_MID+12, 17);
    			break;
    		case 6:
    			Menu_Role.getInstance().drawUI(g, 15, 233, 126, 174, 101);
    			g.setColor(fontColor);
				// Draws every character at once in a grid that is 160 px wide.
				for(short i=0;i<dialogChar.length;i++){
	    		g.drawChar(dialogChar[i], dx+240+i%colMax*Data.FONT_SIZE_W, (i/colMax)*Data.FONT_SIZE_H+140, 20);	
				}   			
    			break;
    		case 7:
    			Menu_Role.getInstance().drawUI(g, 15, 0, 143, Screen.SCREEN_WIDTH, 72);
				g.setColor(fontColor);
				g.drawChars(dialogChar, 0, dialogChar.length, 320, 168-Data.FONT_SIZE_H_MID, 17);
				g.setColor(fontColor1);
				Draw.drawFonts(g, dialogFont, -1, 320, 192, 2);
    			break;
    		case 9:
    			// Prizes are listed two per row: (i&1)*88 selects the column and i>>1 the row.
    			Menu_Role.getInstance().drawUI(g, 15, 232, 180-(uiHeight>>1)-10, 176, uiHeight+12);
    			g.setColor(Data.COLOR_WHITE);
    			g.drawString("真可惜,未能获得:", 320, 180-(uiHeight>>1)+4, 17);
        		for(byte i=0;i <World.priseList[offsetIndex].length; i++){
        			Menu_Role.getInstance().drawItemName_num(g, World.priseList[offsetIndex][i][0], World.priseList[offsetIndex][i][1], 285+((i&1)*88), 180-(uiHeight>>1)+6+(i>>1)*13+Data.FONT_SIZE_H, World.priseList[offsetIndex][i][2], 0);
        		}
        		break;
    		case 10:
    			Menu_Role.getInstance().drawUI(g, 15, 0, 143, Screen.SCREEN_WIDTH, 72);
				g.setColor(fontColor);
				g.drawChars(dialogChar, 0, dialogChar.length, 320, 168-Data.FONT_SIZE_H_MID, 17);
				g.setColor(fontColor1);
				Draw.drawFonts(g, dialogFont, -1, 320, 192, 2);
				g.setColor(fontColor);
				g.drawChars(dialogCharN, 0, dialogCharN.length, 368, 183, 17);
				break;
    		default:
    			break;
    		}
    }

    /**
     * In state 0, each call reveals one unit. At a backslash, charIndex jumps by 3, so the code
     * and the glyph after it appear together. The page ends when length reaches a multiple of
     * charMaxOnPage or the text ends; with charMaxOnPage 52, the 52nd unit sets state 1. State 0
     * requires charIndex < dialogChar.length, and layout 6 starts in state 1 for that reason.
     */
    public void update(){
    	switch(state){
    		case 0:
    			if(dialogChar[charIndex]=='\\')
    			{
    				charIndex+=2;
    			}
    			charIndex++;
    			length++;
    			if(length%charMaxOnPage!=0&&charIndex!=dialogChar.length){
    			}else
    				state=1;
    			break;
    		case 1:
    			timeCount=++timeCount>10?0:timeCount;
    			break;
    	}
    }       
    /**
     * Listens for left soft key or fire. In state 0 it runs the same stepping loop to finish the
     * page at once. In state 1 it turns the page: render restarts at offsetIndex = charIndex, the
     * escape colour carries over, and the dialog closes if the text is used up.
     */
    public void keyUpdate(){
   
    		if(GameMain.isKeyPressed(Data.KEY_LEFT_SOFT+Data.KEY_FIRE)){
    			switch(state){
    				case 0:
    					do {
							if(dialogChar[charIndex]=='\\')
							{
								charIndex+=2;
							}
							charIndex++;
							length++;
						}
				    	while(length%charMaxOnPage!=0&&charIndex!=dialogChar.length);
    					state=1;
    				break;
	    			case 1:
	    				if(charIndex==dialogChar.length) Play.isDrawDialog=false;
	    				offsetIndex=charIndex;
	    				pageIndex++;
	    				fontColor = fontColor_set;
	    				state=0;
	    				break;
    			}  
    		}
    }
  
    /**
     * Returns a layout code for render. Speaker type 0 maps id 0 to 2, id 1 to 3 and id 2 to 1;
     * any other id of type 0 gives 0. Other types search npcN_H for a row matching type and id. On
     * a match, the face effect is reloaded only when its sprite id differs from the cached one;
     * then the faceId action and the face direction are set and -1 is returned. With no match, it
     * returns 0.
     */
    public byte checkDialog(byte n_type,byte n_id,byte faceId,byte position){
   	switch (n_type) {
		case 0:
			switch (n_id) {
			case 0:
				return 2;
			case 1:
				return 3;
			case 2:
				return 1;
			default:
				break;
			}
			break;
		default:
			for(int i=0;i<npcN_H.length;i++){
				if(npcN_H[i][0]==n_type&&npcN_H[i][1]==n_id){
					if(Menu_Role.effect_head == null || Menu_Role.effect_head.spriteId != npcN_H[i][2]){
						Menu_Role.effect_head=S_Effect_Large.loadEffect_large(Data.FACEPATH+npcN_H[i][2]);
						Menu_Role.effect_head.spriteId = npcN_H[i][2];
					}
					Menu_Role.effect_head.setActionOnce(faceId);
					Menu_Role.effect_head.direction = npcN_H[i][3];
					return -1;
				}
			}
			break;
		}
    	return 0;
    }
    /**
     * Layout 2 uses red text and layout 3 yellow; both then fall into the common reset. Layout 6
     * shows all of its text at once in a 160 px box and returns early. For the others, colMax is
     * taken from a 314 px width, and dx centres the leftover pixels: with a 12 px glyph, colMax =
     * 26, dx = (314 - 312) >> 1 = 1 and charMaxOnPage = 52.
     */
    public void setDialog(int type,char[] dialogChar){ 
    	this.type = (byte) type;
    	switch (type) {
			case 2: fontColor = Data.COLOR_RED;
					break;
			case 3: fontColor = Data.COLOR_YELLOW;
					break;
    		case 6: fontColor = Data.COLOR_WHITE;
    			this.dialogChar = dialogChar;
    			state=1;
    			pageIndex=0;
    			charIndex=dialogChar.length;
    			timeCount=0;
    			length = 0;
    			colMax = 160/Data.FONT_SIZE_W;
    			dx = (160 - (colMax * Data.FONT_SIZE_W))>>1;
    			charMaxOnPage=(colMax<<1);
    			Play.isDrawDialog=true;
    			return;
    		default:
    			fontColor = Data.COLOR_WHITE;
    			break;
    	}
    	this.dialogChar=dialogChar;
    	this.fontColor_set = fontColor;
    	length = 0;
    	pageIndex=0;
    	charIndex=0;
	   	offsetIndex=0;
	    state=0;
		timeCount=0;
		colMax = 314/Data.FONT_SIZE_W;
		dx = (314 - (colMax * Data.FONT_SIZE_W))>>1;
		charMaxOnPage=(colMax<<1);
    	Play.isDrawDialog=true;
    }
    
    /**
     * Box height is the number of prize rows, rounded up, times 14, plus the font height and 22:
     * three prizes give (4 >> 1) * 14 = 28 + FONT_SIZE_H + 22.
     */
    public void setDialog_noOpenChargedBox(int priseId){
    	type = 9;
    	state=1;
    	uiHeight = (((World.priseList[priseId].length+1)>>1)*14)+Data.FONT_SIZE_H+22;
    	offsetIndex=priseId;
    	Play.isDrawDialog=true;
    }
    public void setDialog(int type,char[] dialogChar,String name){
    	this.name = name;
    	setDialog( type, dialogChar);
    }
    /**
     * Layout 7: a white first line, then a second line drawn from font codes through
     * Draw.drawFonts in the given colour.
     */
    public void setDialog(char[] chars,short[] font,int color){
    	type = 7;
    	pageIndex=0;
		charIndex=0;
		length=0;
		state=0;
		timeCount=0;
		this.dialogChar=chars;
		this.dialogFont = font;
		fontColor = Data.COLOR_WHITE;
		fontColor_set = Data.COLOR_WHITE;
		fontColor1 = color;
		colMax = 314/Data.FONT_SIZE_W;
		charMaxOnPage=(colMax<<1);
		Play.isDrawDialog=true;
    }
    /**
     * Layout 10 adds dialogCharN, drawn at x 368 under the first line.
     */
    public void setDialog(char[] chars,short[] font,char[] chars1,int color){
    	type = 10;
    	pageIndex=0;
		charIndex=0;
		length=0;
		state=0;
		timeCount=0;
		this.dialogChar=chars;
		this.dialogFont = font;
		this.dialogCharN = chars1;
		fontColor = Data.COLOR_WHITE;
		fontColor_set = Data.COLOR_WHITE;
		fontColor1 = color;
		colMax = 314/Data.FONT_SIZE_W;
		charMaxOnPage=(colMax<<1);
		Play.isDrawDialog=true;
    }
    public void setDialog(char[] chars,char[] chars1){
    	type = 4;
    	pageIndex=0;
		charIndex=0;
		length=0;
		state=0;
		timeCount=0;
		this.dialogChar=chars;
		this.dialogChar1=chars1;
		fontColor = Data.COLOR_WHITE;
		colMax = 314/Data.FONT_SIZE_W;
		charMaxOnPage=(colMax<<1);
		Play.isDrawDialog=true;
    }
    public void setTip(String tip,int time){
		tipColor = Data.COLOR_WHITE;
    	this.tipStr=tip;
    	this.tipTime=time;
    	Play.isTip=true;
    }
    /**
     * Draws the tip centred on x 320 in a box 8 glyphs wide. Each call uses up one unit of
     * tipTime, so setTip(text, 30) shows the tip for 30 calls before Play.isTip is cleared.
     */
    public void drawTip(Graphics g){
    	Menu_Role.getInstance().drawUI(g, 15, 320-(Data.FONT_SIZE_W<<2), 11, Data.FONT_SIZE_W<<3, 30);
    	g.setColor(tipColor);
    	g.drawString(tipStr, 320, 26-Data.FONT_SIZE_H_MID, 17);
    	tipTime--;
    	if(tipTime<=0){
    		tipTime=0;
    		Play.isTip=false;
    	}
    }
}
