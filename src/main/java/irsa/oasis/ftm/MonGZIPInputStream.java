/*
 * Replaces GZIPInputStream's inflater with the caller's, so the caller can watch progress through
 * getTotalIn.
 */
package irsa.oasis.ftm;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * A GZIPInputStream that inflates with the caller's Inflater (raw deflate), so that
 * inflater.getTotalIn() reports the compressed bytes read so far.
 */
public class MonGZIPInputStream extends GZIPInputStream {

    public MonGZIPInputStream(InputStream in, Inflater inflater, int size) throws IOException {
	super(in, size);
	// The default inflater made by the superclass is ended to release its native memory before the
	// caller's takes its place.
	inf.end();
	inf = inflater;
    }
}
