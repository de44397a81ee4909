/*
 * Plays a module-based effect animation from a .hy data file and an image: modules (M) hold image
 * regions, frames (F) list module placements with a flip flag and offsets, and actions (A) list
 * one frame id per tick. loadEffect_large builds the three tables and an instance around them.
 * paintXY looks up the current action's frame and draws each placement, while nextFrame and
 * nextAction advance frameIndex with wrap-around. The drawing methods reuse the x, y, flip and
 * moduleIndex fields as scratch values, and copies share the same table arrays.
 */
package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Util;

public final class S_Effect_Large extends S_MySprite {
	public short[][] M;// 模块信息

	public short[][][] F;// 动作帧信息

	public short[][] A;// 动作

	/**
	 * Frame id for the current tick, cached by paintXY(Graphics).
	 */
	private int tmp;

	private int x;
	private int y;

	private byte flip;

	private int moduleIndex;

	public S_Effect_Large(Image pImage, short[][] pModules,
			short[][][] pFrames, short[][] pActions) {
		super(pImage);

		this.M = pModules;
		this.F = pFrames;
		this.A = pActions;
		spriteType = T_EFFECT_LARGE;

	}

	/**
	 * Shares pMS's image and table arrays; animation position such as curA and frameIndex is not
	 * carried over.
	 */
	public S_Effect_Large(S_Effect_Large pMS) {
		super(pMS.image);

		this.M = pMS.M;
		this.F = pMS.F;
		this.A = pMS.A;
		spriteType = T_EFFECT_LARGE;
	}

	/**
	 * Positions the sprite and restarts at frame 0 only when the action changes, then draws and
	 * advances one frame, so each call shows the next frame of the action.
	 */
	public void paintXY(Graphics gra, int x, int y, int pCurA) {
		px = x;
		py = y;
		if (curA != pCurA) {// 不同，那么初始为当前动作的第一帧

			curA = pCurA;
			frameIndex = 0;
		}
		paintXY(gra);
		nextFrame();
	}

	public void setState(byte[] params) {

	}

	public void update() {

	}

	public boolean checkVisible() {
		return (!isHide);
	}

	public S_Effect_Large copy_effect_large() {
		return new S_Effect_Large(image, M, F, A);
	}

	public static S_Effect_Large loadEffect_large(String url) {
		S_Effect_Large effect = null;
		try {
			int c2;
			int j;
			DataInputStream dis = new DataInputStream(
					Util.getInputStream(url + ".hy"));

			// Header is a count of modules, each read as four shorts.
			short[][] modules = new short[dis.readShort()][4];// 模块
			for (int i = 0; i < modules.length; i++) {
				for (int k = 0; k < 4; k++) {
					modules[i][k] = dis.readShort();
				}
			}

			short[][][] frames = new short[dis.readShort()][][];// 帧
			for (int i = 0; i < frames.length; i++) {
				// Each frame starts with its own part count, then four shorts per part: module
				// index, flip flag, x offset and y offset, in the order paintXY reads them.
				frames[i] = new short[dis.readShort()][4];
				for (int k = 0; k < frames[i].length; k++) {
					for (int kk = 0; kk < 4; kk++) {
						frames[i][k][kk] = dis.readShort();
					}
				}
			}

			short[][] actions = new short[dis.readShort()][];// 动作
			for (int ii = 0; ii < actions.length; ii++) {
				// Actions are run-length coded, with repeat counts in the first half of the shorts
				// and frame ids in the second half; for {2,1,5,7} the counts sum to c2 = 3 and the
				// action expands to {5,5,7}.
				short[] tmp_c1 = new short[dis.readShort()];
				for (j = 0, c2 = 0; j < tmp_c1.length; j++) {
					tmp_c1[j] = dis.readShort();
					if (j < tmp_c1.length >> 1) {
						c2 += tmp_c1[j];
					}
				}
				actions[ii] = new short[c2];
				for (j = 0, c2 = 0; j < tmp_c1.length >> 1; j++) {
					for (int k = 0; k < tmp_c1[j]; k++) {
						actions[ii][c2++] = tmp_c1[(tmp_c1.length >> 1) + j];
					}
				}
			}

			dis.close();

			// Any IOException skips this line, so callers get null on a missing or short file.
			effect = new S_Effect_Large(Tools.createImage(url), modules, frames, actions);

		} catch (IOException e) {
		}
		return effect;

	}

	public void paintXY(Graphics gra) {
		if (!isHide) {
			// frameIndex must be below the action's length here; nextFrame keeps it in range.
			tmp = A[curA][frameIndex];

			for (int i = 0; i < F[tmp].length; i++) {

				moduleIndex = F[tmp][i][0];

				x = px + F[tmp][i][2];
				y = py + F[tmp][i][3];

				// ************镜像绘制************
				if (F[tmp][i][1] > 3) {
					// For flags above 3, x moves left by M column 0 unless bit 2 is set, which
					// cancels it, and y moves up by M column 1 when bit 1 is set; flag 5 shifts by
					// (-M0, -M1), and flag 6 leaves the position unchanged.
					x -= M[moduleIndex][0];
					if ((F[tmp][i][1] & 2) != 0) {
						x += M[moduleIndex][0];
					}
					if ((F[tmp][i][1] & 1) != 0) {
						y -= M[moduleIndex][1];
					}
				} else {
					// Flags 0 to 3 use the other dimensions: bit 1 moves x by M column 1, and bit
					// 2 moves y by M column 0.
					if ((F[tmp][i][1] & 1) != 0) {
						x -= M[moduleIndex][1];
					}
					if ((F[tmp][i][1] & 2) != 0) {
						y -= M[moduleIndex][0];
					}
				}

				// Module columns 2 and 3 and then 1 and 0 are passed in that order, together with
				// the frame's raw flip flag.
				Draw.drawRegion(gra, image, M[moduleIndex][2],
						M[moduleIndex][3], M[moduleIndex][1],
						M[moduleIndex][0], F[tmp][i][1], x, y);

			}
		}
	}

	public int getMaxFrameIndex(int curA) {
		return A[curA].length;
	}

	public void nextAction() {
		timeCount++;
		// A frameIndex already past the end forces an immediate advance, which wraps it to 0.
		if (frameIndex >= A[curA].length) {
			timeCount = frameFq;
		}
		// Otherwise the frame advances once every frameFq calls.
		if (timeCount >= frameFq) {
			timeCount = 0;
			nextFrame();
		}
	}

	public boolean isLastFrame() {
		return (frameIndex >= A[curA].length - 1);
	}

	public void nextFrame() {
		// Wraps to 0 after the last entry: with length 3, index 2 becomes 0.
		frameIndex = (++frameIndex >= A[curA].length ? 0 : frameIndex);
	}

	/**
	 * Nulls only this instance's references; copies sharing the tables keep theirs.
	 */
	public void free() {
		M = null;
		F = null;
		A = null;
		image = null;
	}

	/**
	 * Draws one module with a caller-given flip and no position adjustment, through
	 * drawRegion_screen.
	 */
	public void drawModule(Graphics gra, int mIndex, int x, int y, int flip) {
		Draw.drawRegion_screen(gra, image, M[mIndex][2],
				M[mIndex][3], M[mIndex][1], M[mIndex][0],
				flip, x, y);
	}

	/**
	 * Takes a frame id directly rather than an action position and applies the same flip shifts as
	 * paintXY, then draws through drawRegion_screen; isHide is not checked.
	 */
	public void drawFrame(Graphics gra, int frameIndex, int px, int py) {

		for (int i = 0; i < F[frameIndex].length; i++) {
			x = F[frameIndex][i][2] + px;
			y = F[frameIndex][i][3] + py;
			flip = (byte) F[frameIndex][i][1];

			moduleIndex = F[frameIndex][i][0];
			// ************镜像绘制************
			if (flip > 3) {
				x -= M[moduleIndex][0];
				if ((flip & 2) != 0) {
					x += M[moduleIndex][0];
				}
				if ((flip & 1) != 0) {
					y -= M[moduleIndex][1];
				}
			} else {
				if ((flip & 1) != 0) {
					x -= M[moduleIndex][1];
				}
				if ((flip & 2) != 0) {
					y -= M[moduleIndex][0];
				}
			}

			Draw.drawRegion_screen(gra, image, M[moduleIndex][2],
					M[moduleIndex][3], M[moduleIndex][1],
					M[moduleIndex][0], flip, x, y);

		}

	}

	// 部分帧绘制时要加偏移
	public void drawDirectionPadFrame(Graphics gra, int frameIndex, int px, int py) {

		for (int i = 0; i < F[frameIndex].length; i++) {
			x = F[frameIndex][i][2] + px;
			y = F[frameIndex][i][3] + py;
			flip = (byte) F[frameIndex][i][1];

			moduleIndex = F[frameIndex][i][0];
			// ************镜像绘制************
			if (flip > 3) {
				x -= M[moduleIndex][0];
				if ((flip & 2) != 0) {
					x += M[moduleIndex][0];
				}
				if ((flip & 1) != 0) {
					y -= M[moduleIndex][1];
				}
			} else {
				if ((flip & 1) != 0) {
					x -= M[moduleIndex][1];
				}
				if ((flip & 2) != 0) {
					y -= M[moduleIndex][0];
				}
			}

			// Frame ids 2 to 9 get a fixed extra shift per pair after the flip shift, so frames 2
			// and 3 move 69 right and 37 up; other ids get no extra shift.
			if (frameIndex == 2 || frameIndex == 3) {
				x += 69;
				y -= 37;
			} else if (frameIndex == 4 || frameIndex == 5) {
				x -= 12;
				y -= 47;
			} else if (frameIndex == 8 || frameIndex == 9) {
				x += 35;
				y -= 76;
			} else if (frameIndex == 6 || frameIndex == 7) {
				x += 35;
				y += 7;
			}

			Draw.drawRegion_screen(gra, image, M[moduleIndex][2],
					M[moduleIndex][3], M[moduleIndex][1],
					M[moduleIndex][0], flip, x, y);

		}

	}
}
