package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Util;

/**
 * Animation in the byte format of the scene sprites (n/&lt;id&gt;.hy), used for faces, effects,
 * item icons and the money sign. It has no behaviour of its own; users drive it through the
 * S_MySprite members.
 */
public final class S_Effect extends S_MySprite {

	public S_Effect(Image img, byte[][] modules, byte[][][] frames, byte[][] actions, short[][] collides) {
		super(img, modules, frames, actions, collides);
	}

	public void setState(byte[] info) {
	}

	public void update() {
	}

	/**
	 * Reads url + ".hy" laid out like World.loadSprite reads a sprite, then the image url. Any
	 * IOException leaves the result null.
	 */
	public static S_Effect loadEffect(String url) {
		S_Effect effect = null;
		try {
			DataInputStream dis = new DataInputStream(Util.getInputStream(url + ".hy"));
			// Modules {h, w, x, y} and frames of {module, flip, dx, dy} entries, 4 bytes each.
			byte[][] modules = new byte[dis.readUnsignedByte()][4];
			for (int j = 0; j < modules.length; j++) {
				dis.readFully(modules[j]);
			}
			byte[][][] frames = new byte[dis.readUnsignedByte()][][];
			for (int j = 0; j < frames.length; j++) {
				frames[j] = new byte[dis.readUnsignedByte()][4];
				for (int k = 0; k < frames[j].length; k++) {
					dis.readFully(frames[j][k]);
				}
			}
			// Run-length coded actions: {2, 3, 5, 7} expands to {5, 5, 7, 7, 7}.
			byte[][] actions = new byte[dis.readUnsignedByte()][];
			for (int j = 0; j < actions.length; j++) {
				byte[] tem = new byte[dis.readUnsignedByte()];
				int sum = 0;
				for (int k = 0; k < tem.length; k++) {
					tem[k] = dis.readByte();
					if (k < tem.length >> 1) {
						sum += tem[k];
					}
				}
				actions[j] = new byte[sum];
				for (int k = 0, t = 0; k < tem.length >> 1; k++) {
					for (int m = 0; m < tem[k]; m++) {
						actions[j][t++] = tem[(tem.length >> 1) + k];
					}
				}
			}
			short[][] rect = new short[dis.readShort()][];
			for (int j = 0; j < rect.length; j++) {
				rect[j] = new short[dis.readShort()];
				for (int k = 0; k < rect[j].length; k++) {
					rect[j][k] = dis.readShort();
				}
			}
			dis.close();

			effect = new S_Effect(Tools.createImage(url), modules, frames, actions, rect);
		} catch (IOException e) {
		}
		return effect;
	}
}
