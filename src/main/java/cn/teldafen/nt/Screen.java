package cn.teldafen.nt;

import javax.microedition.lcdui.Graphics;

/**
 * Tiles are 16 pixels, which is 1<<4, matching TILE_BITS. The halves are shifts, so 640 gives 320
 * and 360 gives 180. The _R heights equal the plain ones.
 */
public interface Screen {
// 常量
	// T 型
	/** 地砖宽度 */
	public static final byte TILE_WIDTH=16;
	/** 地砖宽度/2 */
	public static final byte TILE_WIDTH_MID=TILE_WIDTH>>1;
	/** 地砖高度 */
	public static final byte TILE_HEIGHT=16;
	/** 地砖高度/2 */
	public static final byte TILE_HEIGHT_MID=TILE_HEIGHT>>1;
	/** 地砖倍数 */
	public static final byte TILE_BITS=4;
	
	// S 型
	/** 屏幕宽度 */
	public static final short SCREEN_WIDTH=640;
	/** 屏幕宽度/2 */
	public static final short SCREEN_WIDTH_MID=SCREEN_WIDTH>>1;
	/** 屏幕高度 */
	public static final short SCREEN_HEIGHT=360;
	/** 屏幕高度/2 */
	public static final short SCREEN_HEIGHT_MID=SCREEN_HEIGHT>>1;
	/** 屏幕高度 */
	public static final short SCREEN_HEIGHT_R=SCREEN_HEIGHT;
	/** 屏幕高度/2 */
	public static final short SCREEN_HEIGHT_MID_R=SCREEN_HEIGHT_MID;
// 常量

// 方法
	/** 初始化 */
	public void init();
	/** 更新 */
	public void update();
	/** 刷新 */
	public void render(Graphics gra);
	/** 状态切换 */
	public void stateChange(int n);
	/** 释放资源 */
	public void free();
// 方法
}
