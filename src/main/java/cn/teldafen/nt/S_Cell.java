package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Util;

/**
 * One body part of the hero: an image cut into numbered pieces.
 * <p>
 * c/&lt;name&gt;.hy: short n, then n rectangles {short x, short y, short w, short h} in the image
 * c/&lt;name&gt;.
 */
public final class S_Cell {

	private Image image;

	/** Piece rectangles {x, y, w, h}. */
	private short[][] pieces;

	private S_Cell() {
	}

	public static S_Cell loadCell(String name) {
		S_Cell cell = new S_Cell();
		DataInputStream dis = new DataInputStream(Util.getInputStream(Data.CELLPATH + name + ".hy"));
		try {
			cell.pieces = new short[dis.readShort()][4];
			for (int i = 0; i < cell.pieces.length; i++) {
				for (int k = 0; k < 4; k++) {
					cell.pieces[i][k] = dis.readShort();
				}
			}
			dis.close();
		} catch (IOException e) {
		}
		cell.image = Tools.createImage(Data.CELLPATH + name);
		return cell;
	}

	/**
	 * Draws piece index with its top-left corner at screen position (x, y).
	 */
	public void paint(Graphics gra, int index, int x, int y) {
		Draw.drawRegion_screen(gra, image, pieces[index][0], pieces[index][1],
				pieces[index][2], pieces[index][3], 0, x, y);
	}

	public void free() {
		image = null;
		pieces = null;
	}
}
