/*
 * Holds one touch sample: the pointer id and its x and y position.
 */
package paint;

public class StrokePoint {

	public int pointerId;
	public float posX;
	public float posY;

	public StrokePoint(int pointerId, float posX, float posY) {
		this.pointerId = pointerId;
		this.posX = posX;
		this.posY = posY;
	}
}
