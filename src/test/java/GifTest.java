import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** The rules by which b reads a GIF. */
public class GifTest {

	static b read(byte[] gif) throws IOException {
		return new b(new DataInputStream(new ByteArrayInputStream(gif)));
	}

	@Test
	public void readsAGifWithoutLoopOrGlobalColourTable() throws IOException {
		b gif = read(ElementalGIFTest.gif(false, false, 2));
		assertEquals(-1, gif.c);
		assertEquals(0, e.a(gif.a_3));
		assertEquals(2, gif.a());
	}

	@Test
	public void notAGifOrOneCutShortThrows() {
		byte[] whole = ElementalGIFTest.gif(true, true, 1);
		byte[] notGif = whole.clone();
		notGif[0] = 'J';
		for (byte[] bad : new byte[][] {notGif, Arrays.copyOf(whole, whole.length - 3)}) {
			try {
				read(bad);
				fail("read " + bad.length + " bytes");
			} catch (IOException expected) {
			}
		}
	}
}
