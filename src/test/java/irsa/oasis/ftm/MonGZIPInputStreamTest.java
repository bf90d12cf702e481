package irsa.oasis.ftm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import org.junit.Test;

public class MonGZIPInputStreamTest {

    @Test
    public void inflatesByteForByteAndCountsCompressedInput() throws Exception {
        byte[] data = new byte[200000];
        Random r = new Random(7);
        for (int i = 0; i < data.length; i++) data[i] = (byte) (r.nextInt(16) + 'a');
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) { out.write(data); }
        byte[] compressed = gz.toByteArray();

        Inflater inflater = new Inflater(true);
        MonGZIPInputStream in = new MonGZIPInputStream(new ByteArrayInputStream(compressed), inflater, 1024);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0) got.write(buf, 0, n);
        assertEquals(compressed.length - 18, inflater.getTotalIn());
        in.close();
        assertArrayEquals(data, got.toByteArray());
    }
}
