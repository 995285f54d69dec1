/*
 * Shows a text box of up to 760 characters. Its OK command passes the typed text to the list
 * screen, and its back command calls ElsaRex.instance.resume().
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class InputScreen extends TextBox implements CommandListener{
	public InputScreen() {
		super(LangStrings.inputTitle, "", 760, TextField.ANY);
		setCommandListener(this);
		addCommand(new Command( LangStrings.okLabel, Command.OK, 1));
		addCommand(new Command( LangStrings.cancelLabel, Command.BACK, 98));
		
		
	}
	
	public void commandAction( Command command, Displayable display ){
		// Commands are matched by type rather than by object, so both commands added in the
		// constructor reach these branches.
		if( command.getCommandType() == Command.OK ){
			ElsaRex.instance.showList( );
			// The text is added after showList has switched to the list screen.
			ElsaRex.instance.listScreen.addText(getString( ), "" );
			
		}
		else if( command.getCommandType() == Command.BACK ){
			ElsaRex.instance.resume( );
		}
	}

	
}
