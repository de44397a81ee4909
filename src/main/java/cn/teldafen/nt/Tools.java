package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Util;

/**
 * Static helpers. Angles are whole degrees with 0 to the right and 90 down; sin and cos are fixed
 * point with 1024 standing for 1.0.
 * <p>
 * Array encodings of read/write (big-endian): every array starts with a short length, -1 for
 * null. String[] holds n UTF strings, byte[] n bytes, boolean[] n booleans, short[] n shorts. A
 * two-dimensional array is a short row count followed by each row in the one-dimensional form, so
 * rows may differ in length; a three-dimensional array is a short count followed by that many
 * two-dimensional arrays.
 */
public final class Tools {

	private static final Random random = new Random();

	private Tools() {
	}

	/**
	 * Loads name + ".png". Returns null when the image is missing or cannot be decoded.
	 */
	public static Image createImage(String name) {
		try {
			return Image.createImage(Util.getInputStream(name + ".png"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Random value from min to max, both included.
	 */
	public static int getRandom(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Signed big-endian 16-bit value: 0xFF,0xFF gives -1 and 0x00,0xC8 gives 200.
	 */
	public static int getDoubleByte(byte hi, byte lo) {
		return (short) ((hi << 8) | (lo & 0xFF));
	}

	/**
	 * Direction of (dx, dy) in 0..359, 0 to the right and 90 down. (0, 0) gives 0.
	 */
	public static int getDegree(int dx, int dy) {
		return ((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))) + 360) % 360;
	}

	/**
	 * getDegree snapped to the nearest of the eight directions (multiples of 45).
	 */
	public static int getSimpleDegree(int dx, int dy) {
		return (getDegree(dx, dy) + 22) / 45 * 45 % 360;
	}

	/**
	 * Sine times 1024; any degree value is accepted.
	 */
	public static int sin(int degree) {
		return (int) Math.round(Math.sin(Math.toRadians(degree % 360)) * 1024);
	}

	/**
	 * Cosine times 1024; any degree value is accepted.
	 */
	public static int cos(int degree) {
		return (int) Math.round(Math.cos(Math.toRadians(degree % 360)) * 1024);
	}

	/**
	 * -1 when a is less than b, 0 when equal, 1 when greater.
	 */
	public static int compare(int a, int b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	/**
	 * Level-scaled stat: the table value at level 1, plus a tenth of it for every further level
	 * (base 100 gives 100 at lv 1, 190 at lv 10). A positive base stays positive at every level
	 * from 0 up.
	 */
	public static int getCurState(int base, int lv) {
		return base + base * (lv - 1) / 10;
	}

	public static byte[] read(DataInputStream dis, byte[] a) throws IOException {
		int n = dis.readShort();
		if (n < 0) {
			return null;
		}
		a = new byte[n];
		dis.readFully(a);
		return a;
	}

	public static boolean[] read(DataInputStream dis, boolean[] a) throws IOException {
		int n = dis.readShort();
		if (n < 0) {
			return null;
		}
		a = new boolean[n];
		for (int i = 0; i < n; i++) {
			a[i] = dis.readBoolean();
		}
		return a;
	}

	public static String[] read(DataInputStream dis, String[] a) throws IOException {
		int n = dis.readShort();
		if (n < 0) {
			return null;
		}
		a = new String[n];
		for (int i = 0; i < n; i++) {
			a[i] = dis.readUTF();
		}
		return a;
	}

	public static byte[][] read(DataInputStream dis, byte[][] a) throws IOException {
		int n = dis.readShort();
		if (n < 0) {
			return null;
		}
		a = new byte[n][];
		for (int i = 0; i < n; i++) {
			a[i] = read(dis, a[i]);
		}
		return a;
	}

	public static short[][] read(DataInputStream dis, short[][] a) throws IOException {
		int n = dis.readShort();
		if (n < 0) {
			return null;
		}
		a = new short[n][];
		for (int i = 0; i < n; i++) {
			a[i] = readShorts(dis);
		}
		return a;
	}

	public static byte[][][] read(DataInputStream dis, byte[][][] a) throws IOException {
		int n = dis.readShort();
		if (n < 0) {
			return null;
		}
		a = new byte[n][][];
		for (int i = 0; i < n; i++) {
			a[i] = read(dis, a[i]);
		}
		return a;
	}

	public static short[][][] read(DataInputStream dis, short[][][] a) throws IOException {
		int n = dis.readShort();
		if (n < 0) {
			return null;
		}
		a = new short[n][][];
		for (int i = 0; i < n; i++) {
			a[i] = read(dis, a[i]);
		}
		return a;
	}

	private static short[] readShorts(DataInputStream dis) throws IOException {
		int n = dis.readShort();
		if (n < 0) {
			return null;
		}
		short[] a = new short[n];
		for (int i = 0; i < n; i++) {
			a[i] = dis.readShort();
		}
		return a;
	}

	public static void write(DataOutputStream dos, byte[] a) throws IOException {
		if (a == null) {
			dos.writeShort(-1);
			return;
		}
		dos.writeShort(a.length);
		dos.write(a);
	}

	public static void write(DataOutputStream dos, boolean[] a) throws IOException {
		if (a == null) {
			dos.writeShort(-1);
			return;
		}
		dos.writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			dos.writeBoolean(a[i]);
		}
	}

	public static void write(DataOutputStream dos, short[][] a) throws IOException {
		if (a == null) {
			dos.writeShort(-1);
			return;
		}
		dos.writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			writeShorts(dos, a[i]);
		}
	}

	public static void write(DataOutputStream dos, short[][][] a) throws IOException {
		if (a == null) {
			dos.writeShort(-1);
			return;
		}
		dos.writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			write(dos, a[i]);
		}
	}

	private static void writeShorts(DataOutputStream dos, short[] a) throws IOException {
		if (a == null) {
			dos.writeShort(-1);
			return;
		}
		dos.writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			dos.writeShort(a[i]);
		}
	}
}
