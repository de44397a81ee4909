/*
 * Invisible sprite: setting its state hides it, and it never updates, animates or draws.
 */
package cn.teldafen.nt;

import javax.microedition.lcdui.Graphics;

public final class S_Trigger extends S_MySprite {
	
	public void setState(byte[] info) {
		isHide=true;
	}
	
	public void update() {
	}
	
	public void frameUpdate() {
	}
	
	public void paint(Graphics gra) {
	}
}
