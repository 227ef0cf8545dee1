/*
 * Drives the ElementalGIF MIDlet in a headless MicroEmulator through its lists, forms, alerts and
 * file browser, against a file system built under a temporary home folder. Each test starts the
 * MIDlet anew and then works its screens only through press and select. Both helpers fire commands
 * the way the emulator's display would, then call settle so that the next assertion sees the new
 * screen. The gif helper builds byte-exact files that are both opened by the MIDlet and compared
 * with the frames it saves.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.microemu.log.Logger;

/** Runs the MIDlet in MicroEmulator Headless and works it through its screens. */
public class ElementalGIFTest {
	static File root;

	@BeforeClass
	public static void fileSystem() throws IOException {
		// MicroEmulator keeps its file system under user.home, so a fresh temporary home gives
		// each run an empty root1 to fill.
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.awt.headless", "true");
		root = new File(home, ".microemulator/filesystem/root1");
		// The folder gone exists only so that tellsWhenSavingOrOpeningFails can browse into it and
		// then delete it.
		new File(root, "pics/out/gone").mkdirs();
		// The upper-case extension checks that the browser matches extensions with case ignored,
		// while notes.txt must stay unlisted.
		FileOutputStream out = new FileOutputStream(new File(root, "pics/anim.GIF"));
		out.write(gif(true, true, 2));
		out.close();
		new File(root, "pics/notes.txt").createNewFile();
		out = new FileOutputStream(new File(root, "pics/out/cut.gif"));
		// Only 40 of the 85 bytes are written: 13 of header and screen, 6 of colour table, 19 of
		// loop extension, then 2 of the first graphic control extension, so reading runs out of
		// bytes.
		out.write(gif(true, true, 2), 0, 40);
		out.close();
	}

	@Before
	public void start() throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds, for the first screen to appear.
		Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "ElementalGIF"});
		for (int i = 0; i < 100 && current() == null; i++)
			Thread.sleep(50);
	}

	/** Waits until the screens set so far are shown. */
	static void settle() throws InterruptedException {
		CountDownLatch shown = new CountDownLatch(1);
		// callSerially runs the countdown after the display events queued before it, so the
		// screens they set are in place; waiting longer than five seconds fails the test.
		display().getDisplay().callSerially(shown::countDown);
		assertTrue(shown.await(5, TimeUnit.SECONDS));
	}

	/** A GIF of 3x2 pixels whose frames are one pixel each, with a local colour table when there is no global one. */
	static byte[] gif(boolean loop, boolean global, int frames) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] table = {0, 0, 0, -1, -1, -1};
		// The logical screen is 3 x 2, little-endian; packed 0x80 announces a global table of 2 <<
		// 0 = 2 colours, which is the 6 bytes of table.
		out.write(new byte[] {'G', 'I', 'F', '8', '9', 'a', 3, 0, 2, 0, (byte) (global ? 0x80 : 0), 0, 0}, 0, 13);
		if (global)
			out.write(table, 0, 6);
		if (loop)
			out.write(new byte[] {0x21, -1, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0}, 0, 19);
		for (int i = 0; i < frames; i++) {
			// A graphic control extension with a delay of 10, then an image descriptor of 1 x 1 at
			// 0,0 whose packed byte announces a local table only when there is no global one.
			out.write(new byte[] {0x21, -7, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, (byte) (global ? 0 : 0x80)}, 0, 18);
			if (!global)
				out.write(table, 0, 6);
			// The minimum code size, one sub-block of 2 bytes, and the block terminator.
			out.write(new byte[] {2, 2, 0x44, 1, 0}, 0, 5);
		}
		out.write(0x3B);
		return out.toByteArray();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Presses the command of the current screen that has this label. */
	static void press(String label) throws InterruptedException {
		// Commands are scanned in the emulator's order and the first one with the label fires.
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, current());
				settle();
				return;
			}
		}
		fail("no command " + label + " on " + current().getTitle());
	}

	/** Selects the entry of the current list that reads so. */
	static void select(String entry) throws InterruptedException {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(entry)) {
				list.setSelectedIndex(i, true);
				display().commandAction(List.SELECT_COMMAND, list);
				settle();
				return;
			}
		fail("no entry " + entry + " in " + entries());
	}

	static String entries() {
		List list = (List) current();
		String s = "";
		for (int i = 0; i < list.size(); i++)
			s += list.getString(i) + ";";
		return s;
	}

	static String form() {
		Form f = (Form) current();
		String s = f.getTitle() + ";";
		for (int i = 0; i < f.size(); i++)
			if (f.get(i) instanceof StringItem)
				s += f.get(i).getLabel() + ((StringItem) f.get(i)).getText() + ";";
		return s;
	}

	/** Opens anim.GIF, then goes into root1/ in the folder browser. */
	static void openAnimAndBrowseRoot1() throws InterruptedException {
		select("Ochish");
		press("Ochish");
		select("root1/");
		select("pics/");
		select("anim.GIF");
		press("Ochish");
		select("root1/");
	}

	@Test
	public void mainListOpensTheFormAndExits() throws Exception {
		assertEquals("Elemental GIF", current().getTitle());
		assertEquals("Ochish;Chiqish;", entries());
		select("Ochish");
		assertEquals("Faqat GIF faylni ochadi!", current().getTitle());
		press("Orqaga");
		assertEquals("Elemental GIF", current().getTitle());
		Object midlet = MIDletBridge.getCurrentMIDlet();
		select("Chiqish");
		// After exit the emulator no longer reports the same MIDlet.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void opensAGifAndSavesItsFrames() throws Exception {
		select("Ochish");
		press("Ochish");
		// At the roots only root1/ is listed, with no ".." entry.
		assertEquals("root1/;", entries());
		select("root1/");
		select("pics/");
		// Folders are inserted after ".." and ahead of files; notes.txt has no accepted extension
		// and is left out.
		assertEquals("..;out/;anim.GIF;", entries());
		select("anim.GIF");
		assertEquals("Faqat GIF faylni ochadi!;Shu fayl haqida ma'lumot anim.GIFnull;Ranglar soni: 2;"
				+ "Ekrani: 3 x 2;Kadrlar soni: 2;Rasm qimirlashi: Tuganmas;", form());

		// The info form's reopenCommand, of the higher priority, is the "Ochish" found first.
		press("Ochish");
		// The folder browser starts at the roots, whose title is "/".
		assertEquals("/", current().getTitle());
		select("root1/");
		select("pics/");
		// In this mode only folders are listed, so anim.GIF is gone.
		assertEquals("..;out/;", entries());
		select("out/");
		press("Saql.");
		assertTrue(current() instanceof Form);
		// Both frames are alike: each is saved with the screen, colour table and its own delay.
		for (int i = 1; i <= 2; i++)
			assertArrayEquals(gif(false, true, 1), Files.readAllBytes(new File(root, "pics/out/anim-" + i + ".gif").toPath()));
	}

	@Test
	public void makesANewFolder() throws Exception {
		openAnimAndBrowseRoot1();
		press("Qo'shish");
		// Going back from the name box returns to the browser without making a folder.
		press("Qaytarish");
		assertEquals("..;pics/;", entries());
		press("Qo'shish");
		((TextBox) current()).setString("a/b:");
		press("Ok");
		// "a/b:" is sanitized to "a-b-" and its trailing dash is dropped, giving a-b inside root1.
		assertTrue(entries().contains(";a-b/;"));
		assertTrue(new File(root, "a-b").isDirectory());
		select("..");
		// In "/root1/" the slash before root1 is at index 0, so ".." leads back to the roots.
		assertEquals("root1/;", entries());
	}

	@Test
	public void tellsWhenSavingOrOpeningFails() throws Exception {
		StringBuffer log = new StringBuffer();
		// Collects the emulator's log messages so they can be checked after exit.
		Logger.addAppender(event -> log.append(event.getMessage()));
		openAnimAndBrowseRoot1();
		select("pics/");
		select("out/");
		select("gone/");
		// The folder is deleted after it has been browsed into, so saving into it fails and an
		// alert shows.
		new File(root, "pics/out/gone").delete();
		press("Saql.");
		assertTrue(current() instanceof Alert);
		press("OK");
		// The open command, of the lower priority, opens another file.
		for (Object ui : display().getCurrentUI().getCommandsUI())
			if (((CommandUI) ui).getCommand().getPriority() == 4)
				display().commandAction(((CommandUI) ui).getCommand(), current());
		settle();
		select("root1/");
		select("pics/");
		select("out/");
		// cut.gif is the 40-byte file, so reading it fails and an alert shows.
		select("cut.gif");
		assertTrue(current() instanceof Alert);
		press("OK");
		// Only the open and back commands stay: with no file read there is nothing to save.
		assertEquals(2, display().getCurrentUI().getCommandsUI().size());
		press("Orqaga");
		select("Chiqish");
		// Fails if the log mentions open file connections once the MIDlet has exited.
		assertFalse(log.toString(), log.toString().contains("open file connections"));
	}
}
