import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * File browser: in mode 0 it opens a file with one of the given extensions, in mode 1 it picks,
 * or makes, the folder that the frames are saved in.
 */
public class FileBrowser extends List implements CommandListener {
	/** 0 opens a file, 1 saves into a folder. */
	public int mode;
	
	private ElementalGIF listener;
	private Display display;
	private String[] extensions;
	private Image[] icons;
	
	/** The current folder without "file://", starting and ending with '/'; null at the roots. */
	private String path;
	
	public FileBrowser(ElementalGIF listener, int mode, String folder, Display display, String[] extensions, Image[] icons) {
		super("", Choice.IMPLICIT);
		this.listener = listener;
		this.mode = mode;
		this.path = folder;
		this.display = display;
		this.extensions = extensions;
		this.icons = icons;
		addCommand(listener.backCommand);
		if (mode == 1) {
			addCommand(listener.saveCommand);
			addCommand(listener.createCommand);
		}
		setCommandListener(this);
		show();
	}
	
	/** Lists ".." (not at the roots), the sub-folders and, in mode 0, the files to open. */
	private void show() {
		deleteAll();
		setTitle(path == null ? "/" : path);
		FileConnection fc = null;
		try {
			Enumeration names;
			int folders = 0;
			if (path == null) {
				names = FileSystemRegistry.listRoots();
			} else {
				append("..", null);
				folders++;
				fc = (FileConnection) Connector.open("file://" + path, Connector.READ);
				names = fc.list();
			}
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				if (name.endsWith("/"))
					insert(folders++, name, null);
				else if (mode == 0 && opens(name))
					append(name, icons == null ? null : icons[0]);
			}
			if (fc != null)
				fc.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			listener.handleSecurityStop();
		}
	}
	
	/** @return Whether the file's extension is one of the extensions, case ignored. */
	private boolean opens(String name) {
		String lower = name.toLowerCase();
		for (int i = 0; i < extensions.length; i++)
			if (lower.endsWith("." + extensions[i].toLowerCase()))
				return true;
		return false;
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == listener.backCommand) {
			listener.resume();
		} else if (c == List.SELECT_COMMAND) {
			String name = getString(getSelectedIndex());
			if (name.equals("..")) {
				int up = path.lastIndexOf('/', path.length() - 2);
				path = up == 0 ? null : path.substring(0, up + 1);
			} else if (name.endsWith("/")) {
				path = (path == null ? "/" : path) + name;
			} else {
				listener.consumeFilePath("file://" + path + name);
				return;
			}
			show();
		} else if (path == null) {
			// At the roots no folder can be saved into or made.
		} else if (c == listener.saveCommand) {
			listener.consumeFolderPath(path);
		} else if (c == listener.createCommand) {
			display.setCurrent(new NewFolderBox(this));
		} else {
			if (c == NewFolderBox.okCommand) {
				try {
					FileConnection fc = (FileConnection) Connector.open("file://" + path + NewFolderBox.sanitize(((NewFolderBox) d).getString()) + "/");
					fc.mkdir();
					fc.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					listener.handleSecurityStop();
				}
				show();
			}
			display.setCurrent(this);
		}
	}
}
