import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet with a two-entry main list; the file shown is read through a viewer screen, and its
 * frames can be saved as separate GIF files.
 */
public class ElementalGIF extends MIDlet implements CommandListener {
	/** Object required for accessing the application resources. */
	private Display display;
	
	/** This string contains the available file extensions to open.*/
	private String[] extensions = {"gif"}; 
	
	/**
	 * Filled in startApp and handed to the viewer only in mode 0; if the icon fails to load, the
	 * entry stays null.
	 */
	private Image images[] = new Image[1];
		
	private FileBrowser viewer;
	
	private static String [] labels = {"Ochish","Chiqish"};
	private static Image[] listIcons = null;
	/** Splash screen containing the main list of operations.*/
	private List mainList = new List("Elemental GIF", Choice.IMPLICIT, labels, listIcons);
	
	/** This command is associated to the file opener button*/
	private Command openCommand = new Command("Ochish",Command.SCREEN,4);
	Command createCommand = new Command("Qo'shish",Command.SCREEN,0);
	Command saveCommand = new Command("Saql.","Saqlash",Command.SCREEN,3);
	private Command reopenCommand = new Command("Ochish",Command.SCREEN,1);
	Command backCommand = new Command("Orqaga",Command.BACK,5);
	
	/** This form is used to show information about the opened file.*/
	private Form infoForm;
		
	/** The state variable is used with the button command events, in order to choose 
	 * two different task according to the application flow*/
	private int state = -1;
	
	/** The object holding gif images and their descriptions. */
	private GifFile gifInfo;
	
	/** Name of the opened file.*/
	private String fileName;
	
	/** Creates the needed Widgets */
	public ElementalGIF() {
	}

	/** Gets a reference to the Display object, loads the icon
	 * and shows the main list with its command listener.*/
	public void startApp() {
		
		/* Gets a reference to the device display*/
		display = Display.getDisplay(this);
		// A missing icon is only logged, so the main list still appears.
		try{
			images[0] = Image.createImage("/gif.png");
		}catch(IOException e){
			e.printStackTrace();
		}
		mainList.setCommandListener(this);
		display.setCurrent(mainList);
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {
		
		return;
	}
	
	
	public void commandAction(Command c, Displayable d) {
		// SELECT_COMMAND comes only from the implicit main list: index 0 opens the warning form,
		// index 1 exits.
		if(d == mainList && c == List.SELECT_COMMAND){
			switch(mainList.getSelectedIndex()){
				case 0: // Ochish
					showFileWarning();
					return;
				case 1: // Chiqish
					notifyDestroyed();
					return;
			}
		}
		
		if(d == infoForm){
			// Back is checked before the state switch so it returns to the main list in any state.
			if(c == backCommand){
				 display.setCurrent(mainList);
				 return;
			}
			// Only state 0 is handled; any other state ignores the form's commands.
			switch(state) {
				case 0: // Ochish
					if (c == openCommand) {
						if((viewer != null)&&(viewer.mode != 0)){
							viewer = null;
						}
						// Mode 0 gets the GIF extension filter and icons; mode 1 below gets
						// neither.
						viewer = new FileBrowser(this, 0, null, display, extensions, images);
						display.setCurrent(viewer);
					} else if(c == reopenCommand){ // Ochish
						if((viewer != null)&&(viewer.mode != 1)){
							viewer = null;
						}
						viewer = new FileBrowser(this, 1, null, display, null, null);
						display.setCurrent(viewer);
					}
					break;
			}
		}
	}
	
	private void showFileWarning(){
		// The form is rebuilt so info items and reopenCommand from an earlier file are dropped;
		// state 0 is what both consume methods require.
		gifInfo = null;
		infoForm = null;
		infoForm = new Form("Faqat GIF faylni ochadi!");
		infoForm.addCommand(openCommand);
		infoForm.addCommand(backCommand);
		infoForm.setCommandListener(this);
		state = 0;
		display.setCurrent(infoForm);
	}
	
	/**
	 * Adds information about an opened gif file.
	 * @param f 	The form the information is added to.
	 * @param gifInfo The GIF information.
	 * @param fName The name of the opened file.
	 */
	private void addInfo(Form f, GifFile gifInfo, String fName) {
		//Formats the information as a table
		StringItem title1 = new StringItem("Shu fayl haqida ma'lumot " + fName, null);
		Spacer s = new Spacer(120, Font.getFont(Font.FACE_SYSTEM).getHeight());
		StringItem numColor = new StringItem("Ranglar soni: ", Integer.toString(ColorTable.colors(gifInfo.packed)));
		StringItem screenSize = new StringItem("Ekrani: ", gifInfo.width + " x " + gifInfo.height);
		StringItem nImages = new StringItem("Kadrlar soni: ", Integer.toString(gifInfo.frameCount()));
		// A count of 0 is shown as a word instead of a number; -1 leaves this row out.
		StringItem nIteration = new StringItem("Rasm qimirlashi: ", gifInfo.loopCount == 0 ? "Tuganmas" : Integer.toString(gifInfo.loopCount));
		
		title1.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		s.setLayout(StringItem.LAYOUT_EXPAND | StringItem.LAYOUT_NEWLINE_AFTER);
		numColor.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		screenSize.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		nImages.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		nIteration.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		
		//appending to the form
		f.append(title1);
		f.append(s);
		f.append(numColor);
		f.append(screenSize);
		f.append(nImages);
		if(gifInfo.loopCount != -1)
			f.append(nIteration);
		f.addCommand(reopenCommand);
	}
	
	// Ochish
	/**
	 * Opens a GIF file and updates information form.
	 */
	public void consumeFilePath(String filePath) {
		try {
			if (state == 0) {
				// Clears the form and drops reopenCommand until a file is read
				infoForm.deleteAll();
				infoForm.removeCommand(reopenCommand);
				gifInfo = null;
				
				//gets a reference to the selected file
				FileConnection fc = (FileConnection) Connector.open(filePath, Connector.READ);
				DataInputStream dis = null;
				try {
					//gets an input stream to read the bytes from the file
					dis = fc.openDataInputStream();
				
					//Reads the gif image
					gifInfo = new GifFile(dis);
					// Read before fc is closed.
					fileName = fc.getName();
				} finally {
					//Closes both the data input stream and the file connection
					if (dis != null)
						dis.close();
					fc.close();
				}
				
				// If reading throws, the form stays empty, gifInfo is null and the catch shows the form with an alert over it.
				addInfo(infoForm, gifInfo, fileName);
			}
			resume();
		} catch(IOException e) {
			e.printStackTrace();
			resume();
			display.setCurrent(new Alert("Xato", e.getMessage(), null, AlertType.ERROR));
			return;
		}
 	
	}
	
	/**
	 * Saves each frame of the opened GIF as a separate gif file.
	 * @param folderPath The path where the images are saved.
	 */
	public void consumeFolderPath(String folderPath) {
		try {
			if (state == 0) {				
				//gets a reference to the target file of each frame
				for(int i=0; i<gifInfo.frameCount(); i++){
					FileConnection fc = (FileConnection) Connector.open("file://" + folderPath + fileName.substring(0, fileName.lastIndexOf('.')) + "-" + (i+1) + ".gif", Connector.READ_WRITE);
					OutputStream out = null;
					try {
						// Deleting and recreating the file means it holds only the new frame's bytes.
						if (fc.exists())
							fc.delete();
						fc.create();
						//gets an output stream to write the bytes to the file
						out = fc.openOutputStream();
						new GifFile(gifInfo, i).write(out);
					} finally {
						//Closes both the output stream and the file connection
						if (out != null)
							out.close();
						fc.close();
					}
				}
			}
			// Returns to the info form; after a failed write the catch does, with an alert over it.
			resume();			
		} catch(IOException e) {
			e.printStackTrace();
			resume();
			display.setCurrent(new Alert("Xato", e.getMessage(), null, AlertType.ERROR));
			return;
		}
	}
	
	public void consumeFilePack(String[] filePaths) {
		
	}

	public void resume() {
		display.setCurrent(infoForm);
	}

	public void handleSecurityStop() {
		notifyDestroyed();
	}
}
