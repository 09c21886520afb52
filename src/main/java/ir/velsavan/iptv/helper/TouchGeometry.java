/*
 * Holds geometry helpers for the story editor's touch handling. BrushPoint stores a touch position
 * with an optional pointer id. segmentIntersectsRect decides whether the move between two points
 * touched a rectangle, first by testing the two ends and then by testing the segment against the
 * four edges using the signs of cross products.
 */
package ir.velsavan.iptv.helper;

import android.graphics.RectF;

/**
 * Small geometry helpers for the story editor's touch handling: a touch point (optionally tied to
 * a pointer id) and a test whether a finger's path crossed a rectangle.
 */
public final class TouchGeometry {

    private TouchGeometry() {
    }

    /** A point of a touch path or brush stroke, with the pointer that made it (-1 when unknown). */
    public static class BrushPoint {
        public final int pointerId;
        public float x;
        public float y;

        public BrushPoint(float x, float y) {
            // A point with no pointer gets id -1.
            this(-1, x, y);
        }

        public BrushPoint(int pointerId, float x, float y) {
            this.pointerId = pointerId;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Whether the segment from a to b touches the rectangle: either end lies inside it, or the
     * segment crosses one of its four edges.
     */
    public static boolean segmentIntersectsRect(RectF rect, BrushPoint a, BrushPoint b) {
        // An end inside the rectangle counts at once, which also covers a segment lying wholly
        // inside, since such a segment crosses no edge.
        if (rect.contains(a.x, a.y) || rect.contains(b.x, b.y)) {
            return true;
        }
        // Edges in order: top, right, bottom, left. Example: a=(0,5), b=(10,5) and rect (2,0,8,10)
        // have both ends outside, but the segment crosses the left edge at (2,5).
        return segmentsIntersect(a.x, a.y, b.x, b.y, rect.left, rect.top, rect.right, rect.top)
                || segmentsIntersect(a.x, a.y, b.x, b.y, rect.right, rect.top, rect.right, rect.bottom)
                || segmentsIntersect(a.x, a.y, b.x, b.y, rect.right, rect.bottom, rect.left, rect.bottom)
                || segmentsIntersect(a.x, a.y, b.x, b.y, rect.left, rect.bottom, rect.left, rect.top);
    }

    private static boolean segmentsIntersect(float x1, float y1, float x2, float y2,
                                             float x3, float y3, float x4, float y4) {
        // d1 and d2 give the side of the edge line each end of the moving segment lies on; d3 and
        // d4 give the side of the moving segment each edge end lies on. For the left edge above,
        // d1=-20 and d2=80, while d3=50 and d4=-50.
        float d1 = cross(x3, y3, x4, y4, x1, y1);
        float d2 = cross(x3, y3, x4, y4, x2, y2);
        float d3 = cross(x1, y1, x2, y2, x3, y3);
        float d4 = cross(x1, y1, x2, y2, x4, y4);
        // Strictly opposite signs on both pairs mean a proper crossing. In the example both pairs
        // differ in sign, so the result is true.
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return true;
        }
        // A zero cross product means three points are collinear. The point then counts only if it
        // falls within the other segment's bounding box, which catches touching and overlapping
        // cases.
        return (d1 == 0 && onSegment(x3, y3, x4, y4, x1, y1))
                || (d2 == 0 && onSegment(x3, y3, x4, y4, x2, y2))
                || (d3 == 0 && onSegment(x1, y1, x2, y2, x3, y3))
                || (d4 == 0 && onSegment(x1, y1, x2, y2, x4, y4));
    }

    /** Cross product of (b - a) and (p - a): its sign tells on which side of a-b the point p is. */
    private static float cross(float ax, float ay, float bx, float by, float px, float py) {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    private static boolean onSegment(float ax, float ay, float bx, float by, float px, float py) {
        // A bounding-box test only; it is meaningful here because every caller has already found
        // the three points collinear.
        return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
    }
}
