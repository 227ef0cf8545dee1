import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text box for a new folder name of at most 32 characters.
 */
public final class NewFolderBox extends TextBox{

	/** Define the invalid file characters */
	private final static char[] INVALID_CHARS = new char[]{'\\','/',':','*','?','"','<','>','|'};
	
		/** Ok Button . */
		public static Command okCommand = new Command("Ok", Command.OK, 1);
		/**
		 * Static, so every instance shares these commands and the listener can tell them apart by
		 * identity.
		 */
		public static Command backCommand = new Command("Qaytarish", Command.BACK, 2);
		
	/**
	 * Creates the dialog for inputting the name of the new folder
	 * @param c Command listener
	 */
	public NewFolderBox(CommandListener c){
		
		//Creates a the dialog using the super constructor
		super("Yangi papka", "", 32, TextField.ANY);
		this.addCommand(okCommand);
		this.addCommand(backCommand);
		this.setCommandListener(c);
	}
	
	/**
	 * Take an original file name and make it legal by replacing all illegal
	 * characters with "-".
	 * 
	 * @param name the original file name
	 * @return the file name having replaced all illegal characters.
	 */
	public static String sanitize(String name) {
		// For example, "a/b:" becomes "a-b-" and then "a-b". An empty name gives an empty result.
		// A trailing '-' that was already in the name is dropped too.
		char[] text = name.toCharArray();
		
		for (int i=0; i<text.length; i++)
			for (int j=0; j<INVALID_CHARS.length; j++)
				if (text[i] == INVALID_CHARS[j])
					text[i] = '-';
		
		/* Drops a trailing replaced character */
		if (text.length > 0 && text[text.length - 1] == '-')
			return new String(text, 0, text.length - 1);
		
		return new String(text);
	}
	
}
