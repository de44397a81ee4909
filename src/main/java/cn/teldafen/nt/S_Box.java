/*
 * Box sprite whose animation follows World.isBoxOpen for its spriteId, while setState also reads a
 * reward id and a kind flag from the sprite's byte record.
 */
package cn.teldafen.nt;

import javax.microedition.lcdui.Image;

public final class S_Box extends S_MySprite{
	public int priseId;
	public boolean isCharged = false;
	public boolean isCoin = false;
	public S_Box(Image img, byte[][] m, byte[][][] f, byte[][] a, short[][] c){
		super(img, m, f, a, c);
	}
	
	@Override
	public void setState(byte[] slm){
		if(World.isBoxOpen[spriteId]){
			curA = Data.BOX_OPEN;
		}else{
			curA = Data.BOX_CLOSE;
		}
		// Byte 12 is priseId; byte 13 is 1 for isCharged or 2 for isCoin, and any other value
		// leaves both false.
		priseId = slm[12];
		isCharged = slm[13] == 1;
		isCoin = slm[13] == 2;
	}
	
	@Override
	public void update(){
		// Re-checked on every update, so the animation switches to open as soon as World marks the
		// box open.
		if(World.isBoxOpen[spriteId]){
			setAction(Data.BOX_OPEN);
		}else{
			setAction(Data.BOX_CLOSE);
		}
	}
}
