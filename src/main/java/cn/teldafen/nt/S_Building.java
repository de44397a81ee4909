/*
 * Sprite with no state of its own: setState ignores its record and update does nothing, so all
 * behavior comes from S_MySprite.
 */
package cn.teldafen.nt;

import javax.microedition.lcdui.Image;

public final class S_Building extends S_MySprite{
	public S_Building(Image img, byte[][] m, byte[][][] f, byte[][] a, short[][] c){
		super(img, m, f, a, c);
	}
	
	@Override
	public void setState(byte[] slm){
		
	}
	
	@Override
	public void update(){
		
	}
}
