/*
 * Builds a settings form of choice groups and translates between their indexes and the media
 * screen and e-book canvas settings. loadSettings copies the current values into the groups. OK
 * writes them back through setters, then resumes and applies the language. The index mappings in
 * commandAction and loadSettings mirror each other, so adding or reordering items in the
 * constructor means changing both.
 */
package elsarex;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class LyricSettingsForm extends Form implements CommandListener {
	private ChoiceGroup languageGroup;
	private ChoiceGroup repeatGroup;
	private ChoiceGroup fontSizeGroup;
	private ChoiceGroup displayGroup;
	private ChoiceGroup speedGroup;
	private ChoiceGroup hideAfterGroup;
	private ChoiceGroup intervalGroup;
	private ChoiceGroup offsetGroup;
	private ChoiceGroup autoPlayGroup;
	private ChoiceGroup hideGroup;

	public LyricSettingsForm() {
		super(LangStrings.settingsTitle);
		this.setCommandListener(this);
		this.addCommand(new Command(LangStrings.okLabel, Command.OK, 1));
		this.addCommand(new Command(LangStrings.cancelLabel, Command.BACK, 98));
		this.languageGroup = new ChoiceGroup(LangStrings.languageLabel, Choice.POPUP);

		int i;
		try {
			// Any exception while appending names is swallowed, so the group holds only the names
			// appended before the failure.
			for(i = 0; i < LangStrings.languageCount; ++i) {
				this.languageGroup.append(LangStrings.languageNames[i], null);
			}
		} catch (Exception e) {
		}

		this.append(this.languageGroup);
		// Checking this item means the info is hidden; both directions invert it.
		this.hideGroup = new ChoiceGroup(LangStrings.hideLabel, Choice.MULTIPLE);
		this.hideGroup.append(LangStrings.hideItem, null);
		this.append(this.hideGroup);
		this.repeatGroup = new ChoiceGroup(LangStrings.repeatLabel, Choice.MULTIPLE);
		this.repeatGroup.append(LangStrings.repeatItem, null);
		this.append(this.repeatGroup);
		this.fontSizeGroup = new ChoiceGroup(LangStrings.fontSizeLabel, Choice.POPUP);
		this.fontSizeGroup.append("4" + LangStrings.pixelSuffix, null);
		this.fontSizeGroup.append("8" + LangStrings.pixelSuffix, null);
		this.fontSizeGroup.append("12" + LangStrings.pixelSuffix, null);
		this.fontSizeGroup.append("16" + LangStrings.pixelSuffix, null);
		this.append(this.fontSizeGroup);
		this.displayGroup = new ChoiceGroup(LangStrings.displayLabel, Choice.MULTIPLE);
		this.displayGroup.append(LangStrings.displayItem0, null);
		this.displayGroup.append(LangStrings.displayItem1, null);
		this.displayGroup.append(LangStrings.displayItem2, null);
		this.append(this.displayGroup);
		this.speedGroup = new ChoiceGroup(LangStrings.speedLabel, Choice.POPUP);
		// Index 0 is speedItem0 and indexes 1 to 10 are 2 to 20 in steps of 2; the delay stored is
		// index times 2000.
		this.speedGroup.append(LangStrings.speedItem0, null);

		for(i = 2; i <= 20; i += 2) {
			this.speedGroup.append(i + LangStrings.unitSuffix, null);
		}

		this.append(this.speedGroup);
		this.hideAfterGroup = new ChoiceGroup(LangStrings.hideAfterLabel, Choice.POPUP);
		this.hideAfterGroup.append("10" + LangStrings.unitSuffix, null);
		this.hideAfterGroup.append("15" + LangStrings.unitSuffix, null);
		this.hideAfterGroup.append("30" + LangStrings.unitSuffix, null);
		this.hideAfterGroup.append("60" + LangStrings.unitSuffix, null);
		this.append(this.hideAfterGroup);
		this.intervalGroup = new ChoiceGroup(LangStrings.intervalLabel, Choice.POPUP);
		this.intervalGroup.append(LangStrings.intervalItem0, null);
		this.intervalGroup.append("1" + LangStrings.intervalSuffix, null);
		this.intervalGroup.append("2" + LangStrings.intervalSuffix, null);
		this.intervalGroup.append("5" + LangStrings.intervalSuffix, null);
		this.intervalGroup.append("10" + LangStrings.intervalSuffix, null);
		this.intervalGroup.append("20" + LangStrings.intervalSuffix, null);
		this.intervalGroup.append("30" + LangStrings.intervalSuffix, null);
		this.intervalGroup.append("60" + LangStrings.intervalSuffix, null);
		this.append(this.intervalGroup);
		this.offsetGroup = new ChoiceGroup(LangStrings.offsetLabel, Choice.POPUP);
		// Index 0 is 0, indexes 1 to 12 are +1 to +12, and indexes 13 to 24 are -12 to -1.
		this.offsetGroup.append("0", null);

		for(i = 1; i <= 12; ++i) {
			this.offsetGroup.append("+" + i, null);
		}

		for(i = 12; i >= 1; --i) {
			this.offsetGroup.append("-" + i, null);
		}

		this.append(this.offsetGroup);
		this.autoPlayGroup = new ChoiceGroup(LangStrings.autoPlayLabel, Choice.MULTIPLE);
		this.autoPlayGroup.append(LangStrings.autoPlayItem, null);
		this.append(this.autoPlayGroup);
	}

	public void commandAction(Command command, Displayable displayable) {
		int index;
		if(command.getCommandType() == Command.OK) {
			boolean repeat = this.repeatGroup.isSelected(0);
			ElsaRex.instance.mediaScreen.setRepeat(repeat);
			boolean showInfo = !this.hideGroup.isSelected(0);
			ElsaRex.instance.mediaScreen.setShowInfo(showInfo);
			int fontSizeIndex = this.fontSizeGroup.getSelectedIndex();
			ElsaRex.instance.mediaScreen.setFontSizeIndex(fontSizeIndex);
			boolean stripNewlines = this.displayGroup.isSelected(0);
			boolean wrapWords = this.displayGroup.isSelected(1);
			ElsaRex.instance.ebookCanvas.setTextOptions(stripNewlines, wrapWords);
			boolean showScrollbar = this.displayGroup.isSelected(2);
			ElsaRex.instance.ebookCanvas.setShowScrollbar(showScrollbar);
			int speedIndex = this.speedGroup.getSelectedIndex();
			ElsaRex.instance.ebookCanvas.setScrollDelay(speedIndex * 2000);
			index = this.hideAfterGroup.getSelectedIndex();
			// Indexes 0 to 3 map to 10, 15, 30 and 60 seconds; any other index falls back to 10.
			int hideAfterSeconds = index == 3?60:(index == 2?30:(index == 1?15:10));
			ElsaRex.instance.mediaScreen.setHideAfterSeconds(hideAfterSeconds);
			index = this.intervalGroup.getSelectedIndex();
			// Indexes 0 to 7 map to 0, 60, 120, 300, 600, 1200, 1800 and 3600 seconds. The same
			// value goes to both screens.
			int intervalSeconds = index == 7?3600:(index == 6?1800:(index == 5?1200:(index == 4?600:(index == 3?300:(index == 2?120:(index == 1?60:0))))));
			ElsaRex.instance.mediaScreen.setIntervalSeconds(intervalSeconds);
			ElsaRex.instance.ebookCanvas.setTimeoutSeconds(intervalSeconds);
			boolean autoPlay = this.autoPlayGroup.isSelected(0);
			ElsaRex.instance.mediaScreen.setAutoPlay(autoPlay);
			int offsetIndex = this.offsetGroup.getSelectedIndex();
			// Index 13 gives 13 - 25 = -12 and index 24 gives -1; indexes up to 12 are the offset
			// itself.
			int offset = offsetIndex <= 12?offsetIndex:offsetIndex - 25;
			ElsaRex.instance.ebookCanvas.setTimezoneOffset(offset);
			index = this.languageGroup.getSelectedIndex();
			// Resumes before the alert, so the alert returns to the current screen; selectLanguage
			// runs whether or not the index changed.
			ElsaRex.instance.resume();
			if(index != ElsaRex.instance.getLanguageIndex()) {
				ElsaRex.instance.showAlert(LangStrings.changeMessage, ElsaRex.instance.currentScreen);
			}

			ElsaRex.instance.selectLanguage(index);
		} else if(command.getCommandType() == Command.BACK) {
			ElsaRex.instance.resume();
		}

	}

	public void loadSettings() {
		int value;
		// The stored language index is applied only when it fits the group size.
		if((value = ElsaRex.instance.getLanguageIndex()) >= 0 && value < this.languageGroup.size()) {
			this.languageGroup.setSelectedIndex(value, true);
		}

		this.repeatGroup.setSelectedIndex(0, ElsaRex.instance.mediaScreen.isRepeat());
		this.hideGroup.setSelectedIndex(0, !ElsaRex.instance.mediaScreen.isShowInfo());
		value = ElsaRex.instance.mediaScreen.getFontSizeIndex();
		if(value >= 0 && value <= 3) {
			this.fontSizeGroup.setSelectedIndex(value, true);
		}

		this.displayGroup.setSelectedIndex(0, ElsaRex.instance.ebookCanvas.getStripNewlines());
		this.displayGroup.setSelectedIndex(1, ElsaRex.instance.ebookCanvas.getWrapWords());
		this.displayGroup.setSelectedIndex(2, ElsaRex.instance.ebookCanvas.getShowScrollbar());
		// Inverse of the save step: a delay of 6000 selects index 3; out-of-range results leave
		// the selection unchanged.
		value = ElsaRex.instance.ebookCanvas.getScrollDelay() / 2000;
		if(value >= 0 && value <= 10) {
			this.speedGroup.setSelectedIndex(value, true);
		}

		value = ElsaRex.instance.mediaScreen.getHideAfterSeconds();
		// Any value other than 15, 30 or 60 selects index 0, the 10-second item.
		int index = value == 60?3:(value == 30?2:(value == 15?1:0));
		this.hideAfterGroup.setSelectedIndex(index, true);
		value = ElsaRex.instance.mediaScreen.getIntervalSeconds();
		// Unknown interval values select index 0, the zero-interval item.
		int intervalIndex = value == 3600?7:(value == 1800?6:(value == 1200?5:(value == 600?4:(value == 300?3:(value == 120?2:(value == 60?1:0))))));
		this.intervalGroup.setSelectedIndex(intervalIndex, true);
		value = ElsaRex.instance.ebookCanvas.getTimezoneOffset();
		// Negative offsets map back to 25 + value, so -1 selects index 24 and -12 selects index
		// 13.
		index = value >= 0?value:25 + value;
		this.offsetGroup.setSelectedIndex(index, true);
		this.autoPlayGroup.setSelectedIndex(0, ElsaRex.instance.mediaScreen.isAutoPlay());
	}
}
