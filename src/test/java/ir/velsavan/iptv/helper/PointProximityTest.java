/*
 * Checks `PointProximity.isNearby` at the edge of its 50-unit range on each axis.
 */
package ir.velsavan.iptv.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ir.jallavan.rghapp.components.TagPoint;

/** A photo tag is near another when both axes differ by 50 or less. */
public class PointProximityTest {

    private static TagPoint at(float x, float y) {
        TagPoint point = new TagPoint();
        point.x = x;
        point.y = y;
        return point;
    }

    // 50 apart on both axes is near (a square, so the corner counts); 51 on one is not.
    @Test
    public void nearWithinFiftyOnEachAxis() {
        // dx = 50 and dy = 50, both at the limit, so the points are near.
        assertTrue(PointProximity.isNearby(at(100, 100), at(150, 50)));
        // dx = 51 breaks the limit even with dy = 0.
        assertFalse(PointProximity.isNearby(at(100, 100), at(151, 100)));
        // dy = 51 going down, so the difference counts either way.
        assertFalse(PointProximity.isNearby(at(100, 100), at(100, 49)));
    }
}
