/*
 * NPC sprite that keeps the base animation and drawing, with empty setState and update.
 */
package cn.teldafen.nt;

import javax.microedition.lcdui.Image;

public final class S_Npc extends S_MySprite
{

	public S_Npc(Image img,byte[][] modules,byte[][][] frameModules
			,byte[][] actionFrames,short[][] collides)
	{
		super(img,modules,frameModules,actionFrames,collides);
	}

	public void setState(byte[] info)
	{
		
	}

	public void update()
	{

	}
}
