/*
 * Records a drawn path as points, turns it into segment lengths and relative turns, then replays
 * those turns from the path's end to build a Timeline. add collects points, and finishProgram
 * smooths them, builds the turn list and sets the replay state (prevPosition, currentAngle,
 * currentAngleDistIndex). getTimeLine then steps through the list, reflecting the heading off a
 * bumper it would hit, and can append a straight run to an exit. finishProgram must run before
 * getTimeLine.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.math.Circle;

import java.util.List;
import java.util.Vector;

public class Program {

	List<Vector2D> points = new Vector<Vector2D>();
	List<AngleDist> angleDists;
	int currentAngleDistIndex;
	Vector2D prevPosition;
	double currentAngle;

	public Program(Vector2D startPoint) {
	}

	public boolean isEmpty() {
		// finishProgram and smoothPoints read the last three points and the first segment, so at
		// least four points are needed.
		return points == null || points.size() < 4;
	}

	public void finishProgram() {
		smoothPoints();

		double currentAngle = 0;
		angleDists = new Vector<>();
		for (int i = 1; i < points.size(); i++) {
			Vector2D a = points.get(i - 1);
			Vector2D b = points.get(i);
			currentAngle = getAngle(a, b);
			angleDists.add(new AngleDist(currentAngle, b.distance(a)));
		}
		// store relative angle changes between consecutive segments
		for (int i = angleDists.size() - 1; i > 0; i--) {
			AngleDist a = angleDists.get(i - 1);
			AngleDist b = angleDists.get(i);
			// Walking backwards lets each step read its predecessor's still-absolute angle:
			// headings 0 and 90 become turns 0 and -90.
			b.setAngle(a.getAngle() - b.getAngle());
		}
		// The first segment has no predecessor, so replay starts along the last recorded heading.
		angleDists.get(0).setAngle(0);

		System.out.println("current last angle " + currentAngle);
		prevPosition = new Vector2D(points.get(points.size() - 1).x, points.get(points.size() - 1).y);
		currentAngleDistIndex = 0;
		this.currentAngle = currentAngle;
		for (AngleDist ad : angleDists)
			System.out.println(ad);
	}

	// Once the path has left the start area, lays the preceding points along their mean direction.
	private void straightenEnds() {
		double currentDist;
		Vector2D startPoint = points.get(0);
		for (int i = 1; i < points.size() - 1; i++) {
			Vector2D a = points.get(i);
			currentDist = a.distance(startPoint);
			// Fires at the first point past index 3 that lies more than 0.06 from the start; the
			// method returns after that, so later points are not examined.
			if (currentDist > 0.08f - 0.08f / 4 && i > 3) {
				System.out.println("currentdist " + currentDist + "  min " + 0.08f);
				Vector2D originalA = points.get(i);
				Vector2D b;
				// -1023 marks that no mean angle has been taken yet.
				double angle = -1023;
				for (int j = i - 1; j > -1; j--) {
					b = points.get(j);
					if (angle == -1023) {
						angle = getAngle(a, b);
						System.out.println("calculating  angle " + angle);
					} else {
						double nextJellyAngle = getAngle(a, b);
						double d = nextJellyAngle - angle;
						// Shifting by 360 lets the two angles average across the 0/360 seam: 350
						// and 10 become 350 and 370, with a mean of 360.
						if (d > 180)
							nextJellyAngle -= 360;
						else if (d < -180)
							nextJellyAngle += 360;
						angle = (angle + nextJellyAngle) / 2;
						System.out.println("calculating mean angle " + angle);
					}
					a = b;
					if (originalA.distance(a) > 0.08f / 2f && j > 0) {
						// Each earlier point is rotated onto the mean direction from a and keeps
						// its distance from a; the point at j itself has radius 0 and stays put.
						for (int x = j; x > -1; x--) {
							b = points.get(x);
							double radius = a.distance(b);
							double centerX = a.x;
							double centerY = a.y;
							b.x = centerX + Math.cos(Math.toRadians(angle)) * radius;
							b.y = centerY + Math.sin(Math.toRadians(angle)) * radius;
							System.out.println("fixing point " + x);
						}
						break;
					}

				}
				return;
			}
		}
	}

	private void smoothPoints() {
		straightenEnds();
		Vector2D a = points.get(points.size() - 3);
		Vector2D b = points.get(points.size() - 2);
		Vector2D c = points.get(points.size() - 1);

		// Mirrors the second-to-last point to continue the final segment: a (0,0) and b (1,0) give
		// c (2,0).
		c.x = b.x + b.x - a.x;
		c.y = b.y + b.y - a.y;
	}

	public void add(Vector2D point) {
		System.out.println("addingPoint " + point.x + "  " + point.y);
		points.add(point);
	}

	public static double getAngle(Vector2D src, Vector2D target) {
		double angle = Math.toDegrees(Math.atan2(target.y - src.y, target.x - src.x));
		// constrain the interval to [0,360]
		if (angle < 0) { angle += 360; }

		return angle;
	}

	public Timeline getTimeLine(int iterations, Vector2D exitLocation, List<Bumper> bumpers) {
		Circle c = new Circle();
		c.setRadius(0.025f);
		Timeline timeline = new Timeline();
		timeline.add(0, prevPosition, false, 0);
		int position = 0;
		for (int i = 0; i < iterations; i++) {
			for (AngleDist dist : angleDists) {
				position++;
				double centerX = prevPosition.x;
				double centerY = prevPosition.y;
				// Applies the turn to the running heading: starting at 90 with turns 0 and -90,
				// the headings go 90, then 180.
				currentAngle -= angleDists.get(currentAngleDistIndex).getAngle();
				double optimalDist = angleDists.get(currentAngleDistIndex).getDist();

				double newX = centerX + Math.cos(Math.toRadians(currentAngle)) * optimalDist;
				double newY = centerY + Math.sin(Math.toRadians(currentAngle)) * optimalDist;
				boolean bumped = false;
				for (Bumper b : bumpers) {
					c.setPosition((float) newX, (float) newY);
					float bAngle = b.angle;
					// Only the first overlapping bumper counts, and the bounced position is not
					// tested again.
					if (b.overlapsBump(c)) {
						System.out.println("overlapsxx!! " + currentAngle + "   bangle " + bAngle);
						// reflect the direction off the bumper surface
						double newBounceAngle = 180 - currentAngle + 2 * bAngle;
						currentAngle = newBounceAngle;
						System.out.println("overlapsxx new angle!! " + currentAngle);
						newX = centerX + Math.cos(Math.toRadians(currentAngle)) * optimalDist;
						newY = centerY + Math.sin(Math.toRadians(currentAngle)) * optimalDist;
						bumped = true;
						break;
					}
				}
				currentAngleDistIndex++;
				// The index keeps its place between calls, so a later call continues the cycle.
				currentAngleDistIndex %= angleDists.size();
				prevPosition = new Vector2D((float) newX, (float) newY);
				timeline.add((float) position / (angleDists.size() * iterations), prevPosition, bumped, i + 1);
			}
		}
		if (exitLocation != null) {
			// Counts whole 0.02 steps to the exit, so the test below passes once this reaches 1; a
			// distance of 0.05 gives 2.
			float distanceInStepsToExit = (int) (prevPosition.distance(exitLocation) / 0.02f);
			System.out.println("distanceInStepsToExit " + distanceInStepsToExit);
			if (Math.abs(distanceInStepsToExit) > 0.02f) {
				float distanceToExit = (float) prevPosition.distance(exitLocation);
				System.out.println("distanceToExit " + distanceToExit);
				for (float p = 0; p < distanceToExit; p += 0.02f) {
					Vector2D pointToExit = prevPosition.add(new Vector2D(exitLocation.x - prevPosition.x, exitLocation.y - prevPosition.y).normalize().mul(p));
					// Position keeps rising, so these progress values run past 1 until the rebuild
					// below; the first exit point lies at prevPosition and shares progress 1 with
					// the last loop frame, so it replaces that frame in the map.
					timeline.add((float) position / (angleDists.size() * iterations), pointToExit, false, 0);
					System.out.println("ADDED " + position + "   " + pointToExit);
					position++;
				}
			}
			// rebuild the timeline with evenly spread progress values
			Timeline t = new Timeline();
			for (int i = 0; i < timeline.size(); i++) {
				// i / size keeps every frame in [0,1) and keeps the map's order.
				t.add((float) i / timeline.size(), timeline.getEventAtIndex(i).getPoint(), timeline.getEventAtIndex(i).hasBoinkSound(), timeline.getEventAtIndex(i).getIndex());
				System.out.println("index " + timeline.getEventAtIndex(i).getIndex());
			}
			timeline = t;

		}
		return timeline;
	}
}
