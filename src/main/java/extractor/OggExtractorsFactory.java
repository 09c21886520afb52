package extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;

import java.util.Map;

public final class OggExtractorsFactory implements ExtractorsFactory {
    public static final OggExtractorsFactory INSTANCE = new OggExtractorsFactory();

    private OggExtractorsFactory() {
    }

    /**
     * Returns the Ogg extractors only, so any stream handed to this factory is treated as Ogg.
     */
    @Override
    public final Extractor[] createExtractors() {
        return OggExtractor.FACTORY.createExtractors();
    }

    /**
     * This variant also receives the URI and headers; it passes them together with this factory to
     * the plain createExtractors(), as the library's default does.
     */
    @Override
    public Extractor[] createExtractors(Uri uri, Map headers) {
        return createExtractors();
    }
}
