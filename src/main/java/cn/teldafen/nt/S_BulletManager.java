package cn.teldafen.nt;

/**
 * Pool of bullets. bulletSort[0..len) lists the live bullets in drawing order, ascending by py +
 * pri, which Play merges with its sorted sprites.
 */
public final class S_BulletManager {

	private static S_BulletManager bm;

	public int len;

	public S_Bullet[] bullets;

	public short[] bulletSort;

	private S_BulletManager() {
		bullets = new S_Bullet[20];
		for (int i = 0; i < bullets.length; i++) {
			bullets[i] = new S_Bullet();
		}
		bulletSort = new short[bullets.length];
	}

	public static S_BulletManager getInstance() {
		if (bm == null) {
			bm = new S_BulletManager();
		}
		return bm;
	}

	/**
	 * A bullet that is not live, with no target. It becomes live only through init; a bullet
	 * taken and never initialised is simply taken again later. When all are live the pool grows
	 * by 10.
	 */
	public S_Bullet getFreeBullet() {
		int i;
		for (i = 0; i < bullets.length; i++) {
			if (!bullets[i].isLive) {
				break;
			}
		}
		if (i == bullets.length) {
			S_Bullet[] bullets_new = new S_Bullet[bullets.length + 10];
			System.arraycopy(bullets, 0, bullets_new, 0, bullets.length);
			for (int j = bullets.length; j < bullets_new.length; j++) {
				bullets_new[j] = new S_Bullet();
			}
			short[] sort_new = new short[bullets_new.length];
			System.arraycopy(bulletSort, 0, sort_new, 0, bulletSort.length);
			bullets = bullets_new;
			bulletSort = sort_new;
		}
		bullets[i].defSprite = null;
		return bullets[i];
	}

	/**
	 * Plays action effectAction of World.effect once on target.
	 */
	public void addEffectBullet(S_MySprite target, int effectAction) {
		addEffectBullet(target, effectAction, World.effect.getActionTime(effectAction));
	}

	/**
	 * Plays action effectAction of World.effect on target for time updates.
	 */
	public void addEffectBullet(S_MySprite target, int effectAction, int time) {
		getFreeBullet().initEffect(target, effectAction, time);
	}

	public void cleanBullet() {
		for (int i = 0; i < bullets.length; i++) {
			bullets[i].isLive = false;
		}
		len = 0;
	}

	/**
	 * Moves the fighters' bullets, counts down their lifetime and applies hits.
	 */
	public void update() {
		for (int i = 0; i < bullets.length; i++) {
			if (bullets[i].isLive && !bullets[i].isEffect()) {
				bullets[i].update();
			}
		}
	}

	/**
	 * Keeps glued bullets on their targets, plays the effect bullets, and rebuilds bulletSort.
	 */
	public void update_bulletXY() {
		len = 0;
		for (short i = 0; i < bullets.length; i++) {
			if (bullets[i].isLive) {
				bullets[i].updateXY();
			}
			if (bullets[i].isLive) {
				// Insertion into the sorted part; equal keys keep pool order.
				int j = len - 1;
				while (j >= 0 && bullets[bulletSort[j]].py + bullets[bulletSort[j]].pri
						> bullets[i].py + bullets[i].pri) {
					bulletSort[j + 1] = bulletSort[j];
					j--;
				}
				bulletSort[j + 1] = i;
				len++;
			}
		}
	}
}
