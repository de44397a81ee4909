/*
 * Draws an effect built from S_Cell tiles: each frame in F lists parts as cell index, flip, x and
 * y, and A maps each action tick to a frame id. loadData reads F, the run-length decoded A and the
 * C rows from a .hy file, while cells are filled separately through setCell. paint subtracts
 * Play.viewX and Play.viewY, whereas paintXY uses the given coordinates as they are. freeData
 * releases the cells and tables.
 */
package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Util;

public abstract class S_Effect_Union extends S_FightSprite{

		//动作帧信息，帧关键图片序号(1B)+图片翻转(1B)+x坐标(1B)+y坐标(1B)
		public byte[][][] F;
		//动作信息
		public short[][] A;
		// 图块
		public S_Cell[] cells;
		/**
		 * Frees any cell already in the slot before replacing it; cellId must be within cells.
		 */
		public void setCell(int cellId,S_Cell cell){
			if(cells[cellId] != null){
				cells[cellId].free();
			}
			cells[cellId] = cell;
		}
		private int tmp;
		
		private int x;
		private int y;
		public void paint(Graphics gra){
				tmp = A[curA][frameIndex];	
				for (int i = 0; i < F[tmp].length; i++) {
					x = px + F[tmp][i][2] - Play.viewX;
					y = py + F[tmp][i][3] - Play.viewY;
					// The flip byte is masked with 0xff, so stored values above 127 reach paint as
					// 128 to 255 rather than as negatives.
					cells[F[tmp][i][0]].paint(gra, F[tmp][i][1]&0xff, x, y);
				}					
				
		}
		
		public void paint(Graphics gra, int curA, int frameIndex, int px, int py){
			
			tmp = A[curA][frameIndex];	
			for (int i = 0; i < F[tmp].length; i++) {
				x = F[tmp][i][2] + px - Play.viewX;
				y = F[tmp][i][3] + py - Play.viewY;
				cells[F[tmp][i][0]].paint(gra, F[tmp][i][1]&0xff, x, y);
			}		
			
		}
		
		public void paintXY(Graphics gra, int curA, int frameIndex, int px, int py){
			tmp = A[curA][frameIndex];	
			for (int i = 0; i < F[tmp].length; i++) {
				x = F[tmp][i][2] + px;
				y = F[tmp][i][3] + py;
				cells[F[tmp][i][0]].paint(gra, F[tmp][i][1]&0xff, x, y);
			}		
						
		}

		public void loadData(String url){
			DataInputStream dis = new DataInputStream(Util.getInputStream("n/"+url+".hy"));			
			try {
				F = new byte[dis.readShort()][][];
				
				for (int i = 0; i < F.length; i++) {
					// The part count per frame is a single signed byte, followed by four bytes per
					// part.
					F[i] = new byte[dis.readByte()][4];
					for (int j = 0; j < F[i].length; j++) {
						for (byte k = 0; k < 4; k++) {
							F[i][j][k] = dis.readByte();
						}
					}
				}
				A = new short[dis.readShort()][];
				for (int i = 0; i < A.length; i++) {
					
					// Counts fill the first half and frame ids the second half, so {3,4} expands
					// to {4,4,4}.
					short[] tmp_a = new short[dis.readShort()];
					int len = 0;
					for (int j = 0; j < tmp_a.length; j++) {
						tmp_a[j] = dis.readShort();
						if(j < tmp_a.length >> 1){
							len += tmp_a[j];
						}
					}
					A[i] = new short[len];
					len = 0;
					for (int j = 0; j < tmp_a.length >> 1; j++) {
						for (int k = 0; k < tmp_a[j]; k++) {
							A[i][len++] = tmp_a[(tmp_a.length>>1)+j];
						}
					}
				}
				// C rows are indexed by frame id, since getC reads them through
				// A[curA][frameIndex]; each row has its own length.
				C = new short[dis.readShort()][];
				for (int i = 0; i < C.length; i++) {
					C[i] = new short[dis.readShort()];
					for (int j = 0; j < C[i].length; j++) {
						C[i][j] = dis.readShort();
					}
				}				
				dis.close();
			} catch (IOException e) {
				// Failures are only printed, and tables assigned before the failure keep what was
				// read.
				e.printStackTrace();
			}
		}
		
		public void free(){
			
		}
		
		/**
		 * Frees each non-null cell before dropping the array; free() does nothing, so this is the
		 * call that releases the data.
		 */
		public void freeData(){
			for(int i = 0;i < cells.length;i++){
				if(cells[i] != null){
					cells[i].free();
				}
			}
			cells = null;
			F = null;
			A = null;
			C = null;			
		}
		
	    public int getActionLen(int actionId){
	    	return A[actionId].length;
	    }
	    
		public short getC(int curA, int frameIndex, int index) {
			return C[A[curA][frameIndex]][index];
		}
		public short getC(int index) {
			return C[A[curA][frameIndex]][index];
		}
		
		@Override
		public void nextAction() {
			timeCount++;
			// An out-of-range frameIndex forces an immediate wrap instead of waiting frameFq
			// ticks.
			if(frameIndex >= A[curA].length){
				timeCount = frameFq;
			}
			if(timeCount >= frameFq){
				timeCount = 0;
				nextFrame();
			}
			
		}

		@Override
		public void nextFrame() {
			frameIndex = (++frameIndex >= A[curA].length ? 0 : frameIndex);
		}

}
