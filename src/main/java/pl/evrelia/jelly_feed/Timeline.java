/*
 * Keeps a path of key frames ordered by progress, each holding a point, a one-shot bounce-sound
 * flag and an index. Frames sit in a TreeMap keyed by progress, so adding at an existing progress
 * replaces that frame. getPointAt clamps progress to [0,1], finds the two frames around it and
 * interpolates linearly between them.
 */
package pl.evrelia.jelly_feed;

import java.util.Map;
import java.util.TreeMap;

public class Timeline {

	public class KeyFrame {

		private float progress;

		public KeyFrame(float progress, Vector2D point, boolean sound, int index) {
			this.progress = progress;
			this.point = point;
			this.boinkSound = sound;
			this.index = index;
		}

		public float getProgress() {
			return progress;
		}

		private Vector2D point;

		public Vector2D getPoint() {
			return point;
		}

		private boolean boinkSound;

		public boolean hasBoinkSound() {
			return boinkSound;
		}

		public void setBoinkSound(boolean val) {
			this.boinkSound = val;
		}

		private int index;

		public int getIndex() {
			return index;
		}

	}

	private Map<Float, KeyFrame> mapEvents;

	public Timeline() {
		mapEvents = new TreeMap<Float, KeyFrame>();
	}

	public void add(float prog, Vector2D p, boolean sound, int index) {
		mapEvents.put(prog, new KeyFrame(prog, p, sound, index));
	}

	public int size() {
		return mapEvents.size();
	}

	public KeyFrame getEventAtIndex(int index) {
		// Copies the values in key order on every call.
		KeyFrame[] keyFrames = mapEvents.values().toArray(new KeyFrame[mapEvents.size()]);
		return keyFrames[index];
	}

	public Vector2D getPointAt(float progress) {
		if (progress < 0)
			progress = 0;
		else if (progress > 1)
			progress = 1;
		KeyFrame[] keyFrames = getKeyFramesBetween(progress);
		float max = (keyFrames[1].progress - keyFrames[0].progress);
		float value = progress - keyFrames[0].progress;
		float weight = value / max;
		// Frames at 0.2 (A) and 0.4 (B) with progress 0.25 give a weight of 0.25 and a point of
		// 0.75A + 0.25B.
		Vector2D ret = blend(keyFrames[0].getPoint(), keyFrames[1].getPoint(), 1.0f - weight);
		// the bounce sound is reported only once per key frame
		if (keyFrames[0].boinkSound) {
			keyFrames[0].boinkSound = false;
			ret.flag = true;
		}
		ret.index = keyFrames[0].index;
		return ret;
	}

	public KeyFrame[] getKeyFramesBetween(float progress) {
		KeyFrame[] ret = new KeyFrame[2];
		Float[] keyFrames = mapEvents.keySet().toArray(new Float[mapEvents.size()]);
		int startAt = 0;
		for (; startAt < keyFrames.length; startAt++) {
			// Stops at the first key above progress; this needs at least two frames and a progress
			// at or past the first key, since startAt - 1 is read.
			if (!(keyFrames[startAt] <= progress)) {
				break;
			}
		}
		if (startAt >= keyFrames.length)
			startAt = keyFrames.length - 1;
		ret[0] = mapEvents.get(keyFrames[startAt - 1]);
		ret[1] = mapEvents.get(keyFrames[startAt]);
		return ret;
	}

	protected Vector2D blend(Vector2D start, Vector2D end, float ratio) {
		Vector2D blend = new Vector2D();
		double ir = 1.0 - ratio;
		blend.x = start.x * ratio + end.x * ir;
		blend.y = start.y * ratio + end.y * ir;
		return blend;
	}
}
