package elsarex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class LyricSettingsForm extends Form implements CommandListener {
	private ChoiceGroup lyricFileGroup;
	private ChoiceGroup repeatGroup;
	private ChoiceGroup fontSizeGroup;
	private ChoiceGroup displayGroup;
	private ChoiceGroup speedGroup;
	private ChoiceGroup hideAfterGroup;
	private ChoiceGroup intervalGroup;
	private ChoiceGroup offsetGroup;
	private ChoiceGroup extraGroup;
	private ChoiceGroup hideGroup;

	public LyricSettingsForm() {
		super(LangStrings.settingsTitle);
		this.setCommandListener(this);
		this.addCommand(new Command(LangStrings.okLabel, 4, 1));
		this.addCommand(new Command(LangStrings.cancelLabel, 2, 98));
		this.lyricFileGroup = new ChoiceGroup(LangStrings.lyricFileLabel, 4);

		int i;
		try {
			for(i = 0; i < LangStrings.languageCount; ++i) {
				this.lyricFileGroup.append(LangStrings.languageNames[i], null);
			}
		} catch (Exception e) {
		}

		this.append(this.lyricFileGroup);
		this.hideGroup = new ChoiceGroup(LangStrings.hideLabel, 2);
		this.hideGroup.append(LangStrings.hideItem, null);
		this.append(this.hideGroup);
		this.repeatGroup = new ChoiceGroup(LangStrings.repeatLabel, 2);
		this.repeatGroup.append(LangStrings.repeatItem, null);
		this.append(this.repeatGroup);
		this.fontSizeGroup = new ChoiceGroup(LangStrings.fontSizeLabel, 4);
		this.fontSizeGroup.append(new StringBuffer().append("4").append(LangStrings.pixelSuffix).toString(), null);
		this.fontSizeGroup.append(new StringBuffer().append("8").append(LangStrings.pixelSuffix).toString(), null);
		this.fontSizeGroup.append(new StringBuffer().append("12").append(LangStrings.pixelSuffix).toString(), null);
		this.fontSizeGroup.append(new StringBuffer().append("16").append(LangStrings.pixelSuffix).toString(), null);
		this.append(this.fontSizeGroup);
		this.displayGroup = new ChoiceGroup(LangStrings.displayLabel, 2);
		this.displayGroup.append(LangStrings.displayItem0, null);
		this.displayGroup.append(LangStrings.displayItem1, null);
		this.displayGroup.append(LangStrings.displayItem2, null);
		this.append(this.displayGroup);
		this.speedGroup = new ChoiceGroup(LangStrings.speedLabel, 4);
		this.speedGroup.append(LangStrings.speedItem0, null);

		for(i = 2; i <= 20; i += 2) {
			this.speedGroup.append(new StringBuffer().append(i).append(LangStrings.unitSuffix).toString(), null);
		}

		this.append(this.speedGroup);
		this.hideAfterGroup = new ChoiceGroup(LangStrings.hideAfterLabel, 4);
		this.hideAfterGroup.append(new StringBuffer().append("10").append(LangStrings.unitSuffix).toString(), null);
		this.hideAfterGroup.append(new StringBuffer().append("15").append(LangStrings.unitSuffix).toString(), null);
		this.hideAfterGroup.append(new StringBuffer().append("30").append(LangStrings.unitSuffix).toString(), null);
		this.hideAfterGroup.append(new StringBuffer().append("60").append(LangStrings.unitSuffix).toString(), null);
		this.append(this.hideAfterGroup);
		this.intervalGroup = new ChoiceGroup(LangStrings.intervalLabel, 4);
		this.intervalGroup.append(LangStrings.intervalItem0, null);
		this.intervalGroup.append(new StringBuffer().append("1").append(LangStrings.intervalSuffix).toString(), null);
		this.intervalGroup.append(new StringBuffer().append("2").append(LangStrings.intervalSuffix).toString(), null);
		this.intervalGroup.append(new StringBuffer().append("5").append(LangStrings.intervalSuffix).toString(), null);
		this.intervalGroup.append(new StringBuffer().append("10").append(LangStrings.intervalSuffix).toString(), null);
		this.intervalGroup.append(new StringBuffer().append("20").append(LangStrings.intervalSuffix).toString(), null);
		this.intervalGroup.append(new StringBuffer().append("30").append(LangStrings.intervalSuffix).toString(), null);
		this.intervalGroup.append(new StringBuffer().append("60").append(LangStrings.intervalSuffix).toString(), null);
		this.append(this.intervalGroup);
		this.offsetGroup = new ChoiceGroup(LangStrings.offsetLabel, 4);
		this.offsetGroup.append("0", null);

		for(i = 1; i <= 12; ++i) {
			this.offsetGroup.append(new StringBuffer().append("+").append(i).toString(), null);
		}

		for(i = 12; i >= 1; --i) {
			this.offsetGroup.append(new StringBuffer().append("-").append(i).toString(), null);
		}

		this.append(this.offsetGroup);
		this.extraGroup = new ChoiceGroup(LangStrings.extraLabel, 2);
		this.extraGroup.append(LangStrings.extraItem, null);
		this.append(this.extraGroup);
	}

	public void commandAction(Command command, Displayable displayable) {
		int index;
		if(command.getCommandType() == 4) {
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
			int hideAfterSeconds = index == 3?60:(index == 2?30:(index == 1?15:10));
			ElsaRex.instance.mediaScreen.setHideAfterSeconds(hideAfterSeconds);
			index = this.intervalGroup.getSelectedIndex();
			int intervalSeconds = index == 7?3600:(index == 6?1800:(index == 5?1200:(index == 4?600:(index == 3?300:(index == 2?120:(index == 1?60:0))))));
			ElsaRex.instance.mediaScreen.setIntervalSeconds(intervalSeconds);
			ElsaRex.instance.ebookCanvas.setTimeoutSeconds(intervalSeconds);
			boolean extraEnabled = this.extraGroup.isSelected(0);
			ElsaRex.instance.mediaScreen.setExtraEnabled(extraEnabled);
			int offsetIndex = this.offsetGroup.getSelectedIndex();
			int offset = offsetIndex <= 12?offsetIndex:offsetIndex - 25;
			ElsaRex.instance.ebookCanvas.setTimezoneOffset(offset);
			index = this.lyricFileGroup.getSelectedIndex();
			ElsaRex.instance.resume();
			if(index != ElsaRex.instance.getLanguageIndex()) {
				ElsaRex.instance.showAlert(LangStrings.changeMessage, ElsaRex.instance.currentScreen);
			}

			ElsaRex.instance.selectLanguage(index);
		} else if(command.getCommandType() == 2) {
			ElsaRex.instance.resume();
		}

	}

	public void loadSettings() {
		int value;
		if((value = ElsaRex.instance.getLanguageIndex()) >= 0 && value < this.lyricFileGroup.size()) {
			this.lyricFileGroup.setSelectedIndex(value, true);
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
		value = ElsaRex.instance.ebookCanvas.getScrollDelay() / 2000;
		if(value >= 0 && value <= 10) {
			this.speedGroup.setSelectedIndex(value, true);
		}

		value = ElsaRex.instance.mediaScreen.getHideAfterSeconds();
		int index = value == 60?3:(value == 30?2:(value == 15?1:0));
		this.hideAfterGroup.setSelectedIndex(index, true);
		value = ElsaRex.instance.mediaScreen.getIntervalSeconds();
		int intervalIndex = value == 3600?7:(value == 1800?6:(value == 1200?5:(value == 600?4:(value == 300?3:(value == 120?2:(value == 60?1:0))))));
		this.intervalGroup.setSelectedIndex(intervalIndex, true);
		value = ElsaRex.instance.ebookCanvas.getTimezoneOffset();
		index = value >= 0?value:25 + value;
		this.offsetGroup.setSelectedIndex(index, true);
		this.extraGroup.setSelectedIndex(0, ElsaRex.instance.mediaScreen.isExtraEnabled());
	}
}
