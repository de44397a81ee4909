package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Util;

/**
 * Tile map of the current scene.
 * <p>
 * m/&lt;mapIndex&gt;.hy: short cols, short rows, then cols*rows unsigned ground tile ids, cols*rows
 * unsigned cover tile ids (255 = no tile) and cols*rows signed physics codes, all row by row. The
 * tiles are 16x16 pieces of m/&lt;pngIndex&gt; and m/&lt;coverPngIndex&gt;, numbered left to right,
 * top to bottom.
 * <p>
 * There is no off-screen buffer: scroll and drawFullMap only record the view, and paint draws the
 * visible tiles, the cover layer over the ground.
 */
public final class Map {

	public static int tileWidth = 16;

	private static Map map;

	public byte mapIndex;

	public String pngIndex;

	public String coverPngIndex;

	public int mapWidth, mapHeight;

	private int cols, rows;

	private byte[] ground, cover, phy;

	private Image groundImg, coverImg;

	/** World position drawn at the top-left corner by paint. */
	private int viewX, viewY;

	private Map() {
	}

	public static Map getInstance() {
		if (map == null) {
			map = new Map();
		}
		return map;
	}

	/**
	 * Reads the map mapIndex and its two tile sheets; mapWidth and mapHeight are in pixels.
	 */
	public void loadMap() {
		DataInputStream dis = new DataInputStream(Util.getInputStream(Data.MAPPATH + mapIndex + ".hy"));
		try {
			cols = dis.readShort();
			rows = dis.readShort();
			ground = new byte[cols * rows];
			dis.readFully(ground);
			cover = new byte[cols * rows];
			dis.readFully(cover);
			phy = new byte[cols * rows];
			dis.readFully(phy);
			dis.close();
		} catch (IOException e) {
		}
		mapWidth = cols * tileWidth;
		mapHeight = rows * tileWidth;
		groundImg = Tools.createImage(Data.MAPPATH + pngIndex);
		coverImg = Tools.createImage(Data.MAPPATH + coverPngIndex);
	}

	/**
	 * Drops the tables and images. Until the next loadMap every tile reads as outside the map.
	 */
	public void free() {
		cols = 0;
		rows = 0;
		ground = null;
		cover = null;
		phy = null;
		groundImg = null;
		coverImg = null;
	}

	/**
	 * Nothing to clear: without a buffer, paint always draws from the tables.
	 */
	public void blackAll() {
	}

	public void drawFullMap(int viewX, int viewY) {
		scroll(viewX, viewY);
	}

	public void scroll(int viewX, int viewY) {
		this.viewX = viewX;
		this.viewY = viewY;
	}

	/**
	 * Draws the tiles seen from the recorded view, putting world pixel (viewX, viewY) at (x, y).
	 */
	public void paint(Graphics gra, int x, int y) {
		gra.setClip(0, 0, Screen.SCREEN_WIDTH, Screen.SCREEN_HEIGHT);
		int sc = viewX < 0 ? 0 : viewX >> Screen.TILE_BITS;
		int sr = viewY < 0 ? 0 : viewY >> Screen.TILE_BITS;
		int ec = (viewX + Screen.SCREEN_WIDTH - 1) >> Screen.TILE_BITS;
		int er = (viewY + Screen.SCREEN_HEIGHT - 1) >> Screen.TILE_BITS;
		if (ec >= cols) {
			ec = cols - 1;
		}
		if (er >= rows) {
			er = rows - 1;
		}
		drawLayer(gra, ground, groundImg, sc, sr, ec, er, x - viewX, y - viewY);
		drawLayer(gra, cover, coverImg, sc, sr, ec, er, x - viewX, y - viewY);
	}

	private void drawLayer(Graphics gra, byte[] layer, Image img, int sc, int sr, int ec, int er, int ox, int oy) {
		int t;
		int perRow = img == null ? 1 : img.getWidth() >> Screen.TILE_BITS;
		for (int r = sr; r <= er; r++) {
			for (int c = sc; c <= ec; c++) {
				t = layer[r * cols + c] & 0xFF;
				if (t != 255) {
					gra.drawRegion(img, t % perRow << Screen.TILE_BITS, t / perRow << Screen.TILE_BITS, Screen.TILE_WIDTH, Screen.TILE_HEIGHT, 0,
							ox + (c << Screen.TILE_BITS), oy + (r << Screen.TILE_BITS), 0);
				}
			}
		}
	}

	/**
	 * Physics code of a tile; -2 outside the map.
	 */
	public byte getPhyInfo(int col, int row) {
		if (col < 0 || row < 0 || col >= cols || row >= rows) {
			return Data.PHYSICAL_LEVEL_OUT;
		}
		return phy[row * cols + col];
	}
}
