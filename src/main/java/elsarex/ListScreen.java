/*
 * Collects lines of text, each optionally followed by a name, as items of an implicit list. Its
 * back command hands control back through ElsaRex.resume.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 收集从文本框发布的文字的列表
 */
public class ListScreen extends List implements CommandListener {
	public ListScreen() {
		super(LangStrings.inputTitle, List.IMPLICIT);
		setCommandListener(this);
		addCommand(new Command(LangStrings.back, Command.BACK, 99));
	}

	public void addText(String text, String name) {
		// The name is appended after a space only when it is non-null and non-empty; for example
		// "hi" and "x" become "hi x".
		if (name != null && !name.equals("")) {
			text = text + " " + name;
		}
		append(text, null);
	}

	public void commandAction(Command command, Displayable display) {
		// Matched by type because the back command is created inline and not kept in a field.
		if (command.getCommandType() == Command.BACK) {
			ElsaRex.instance.resume();
		}
	}
}
