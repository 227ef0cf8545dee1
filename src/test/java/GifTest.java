/*
 * Reads GIFs built by ElementalGIFTest.gif straight from memory, to check what GifFile records and
 * when it rejects the input.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** The rules by which GifFile reads a GIF. */
public class GifTest {

	static GifFile read(byte[] gif) throws IOException {
		return new GifFile(new DataInputStream(new ByteArrayInputStream(gif)));
	}

	@Test
	public void readsAGifWithoutLoopOrGlobalColourTable() throws IOException {
		GifFile gif = read(ElementalGIFTest.gif(false, false, 2));
		assertEquals(-1, gif.loopCount);
		assertEquals(0, ColorTable.colors(gif.packed));
		assertEquals(2, gif.frameCount());
	}

	@Test
	public void notAGifOrOneCutShortThrows() {
		byte[] whole = ElementalGIFTest.gif(true, true, 1);
		byte[] notGif = whole.clone();
		notGif[0] = 'J';
		// A changed first byte fails the GIF signature check; dropping the last 3 bytes cuts into
		// the data sub-block, so readFully runs short.
		for (byte[] bad : new byte[][] {notGif, Arrays.copyOf(whole, whole.length - 3)}) {
			try {
				read(bad);
				fail("read " + bad.length + " bytes");
			} catch (IOException expected) {
			}
		}
	}
}
