/*
 * Passes 16 to ShadowSectionCell, which then measures the gap as 16dp high instead of its default
 * 12dp.
 */
package cells;

import android.content.Context;

/**
 * The gap under the info section of a profile: a section gap that the profile screen gives a
 * grey background with a shadow, like ShadowSectionCell, but taller.
 */
public class InfoShadowCell extends ShadowSectionCell {

    public InfoShadowCell(Context context) {
        super(context, 16);
    }
}
