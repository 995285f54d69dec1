/*
 * Text box for searching lyrics or jumping to a page, switched by setMode, which also clears the
 * text and sets constraints and title. OK acts on the text in the current mode. Any other command,
 * a found search, or empty search text resumes the app. A failed search keeps the box open behind
 * an alert.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * 歌词的查找与跳页输入框
 */
public class OptionsScreen extends TextBox implements CommandListener {
	public static final int MODE_SEARCH = 0;
	public static final int MODE_GOTO = 1;
	private int mode = MODE_SEARCH;

	public OptionsScreen() {
		super(LangStrings.inputSearch, "", 60, TextField.ANY);
		setCommandListener(this);
		addCommand(new Command(LangStrings.okLabel, Command.OK, 1));
		addCommand(new Command(LangStrings.cancelLabel, Command.BACK, 98));
	}

	public void setMode(int mode) {
		this.mode = mode;
		setString("");
		setConstraints(mode == MODE_GOTO ? TextField.NUMERIC : TextField.ANY);
		setTitle(mode == MODE_GOTO ? LangStrings.inputGoto : LangStrings.inputSearch);
	}

	public void commandAction(Command command, Displayable display) {
		EbookCanvas ebookCanvas = ElsaRex.instance.ebookCanvas;
		String text = getString();
		if (command.getCommandType() == Command.OK && mode == MODE_GOTO) {
			try {
				// The entered page counts from 1 and gotoPage from 0, so "3" goes to index 2. An
				// empty or unparseable entry is ignored and the app still resumes.
				ebookCanvas.gotoPage(Integer.parseInt(text) - 1);
			} catch (NumberFormatException e) {
			}
		} else if (command.getCommandType() == Command.OK && !text.equals("")
				&& !ebookCanvas.search(this, text, 1)) {
			// Returns without resuming, so the alert goes back to this box with the text kept for
			// another try.
			setTitle(LangStrings.inputSearch);
			ElsaRex.instance.showAlert(LangStrings.notFound, this);
			return;
		}
		ElsaRex.instance.resume();
	}
}
