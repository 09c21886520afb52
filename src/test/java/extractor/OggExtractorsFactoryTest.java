/*
 * Robolectric check that OggExtractorsFactory.INSTANCE offers exactly one extractor, an
 * OggExtractor, from both createExtractors overloads.
 */
package extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;

/** The factory offers the Ogg extractor alone, whatever the stream's address. */
@RunWith(RobolectricTestRunner.class)
public class OggExtractorsFactoryTest {

    // With and without the address and headers, only the Ogg extractor is offered.
    @Test
    public void onlyTheOggExtractorIsOffered() {
        // Both overloads' results go into one array, so the same two asserts run on each. The
        // address ends in .mp4 and the header map is empty, yet the offer stays the same.
        for (Extractor[] extractors : new Extractor[][]{
                OggExtractorsFactory.INSTANCE.createExtractors(),
                OggExtractorsFactory.INSTANCE.createExtractors(Uri.parse("https://host.invalid/a.mp4"), Collections.emptyMap())}) {
            assertEquals(1, extractors.length);
            assertTrue(extractors[0] instanceof OggExtractor);
        }
    }
}
