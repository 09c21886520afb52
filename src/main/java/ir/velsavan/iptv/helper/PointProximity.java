/*
 * Reports whether two tag points lie within 50 units of each other on both axes; a difference of
 * exactly 50 still counts.
 */
package ir.velsavan.iptv.helper;

import ir.jallavan.rghapp.components.TagPoint;

public class PointProximity {
    public static boolean isNearby(TagPoint tagPoint1, TagPoint tagPoint2) {
        float xDifference = Math.abs(tagPoint1.x - tagPoint2.x);
        float yDifference = Math.abs(tagPoint1.y - tagPoint2.y);

        final float maxDifference = 50;

        return !(xDifference > maxDifference) && !(yDifference > maxDifference);
    }
}
