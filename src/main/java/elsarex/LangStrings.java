/*
 * Holds every user-visible UI string as a public static field, filled from UTF-16LE resource files
 * inside the application jar. loadLanguages must run first: it reads /lang/lang.ini into the
 * parallel languageCodes and languageNames arrays and sets languageCount. loadStrings then takes a
 * language index, reads /lang/<code>/strings.lng and passes each line with its zero-based line
 * number to setString, which stores it in the matching field. openHelpStream and helpLength find
 * /lang/<code>/help.txt through the index from ElsaRex.instance.getLanguageIndex(). Fields that no
 * loaded line reaches stay null.
 */
package elsarex;

import java.io.InputStream;

public class LangStrings {
    
    public static String string177;
    
    public static String autoScroll;
    public static String lyricsDisplay;
    public static String scrollMenu;
    public static String skinDefault;
    public static String playerListMode;
    public static String managePlaylists;
    public static String lyricsNavigate;
    public static String playerPlayback;
    public static String string192;
    public static String lyricsInput;
    public static String openPlaylist;
    public static String string180;
    public static String string183;
    public static String string182;
    public static String string181;
    public static String string179;
    public static String string184;
    public static String string178;
    public static String hideAfterLabel;
    public static String unitSuffix;
    public static String autoPlayLabel;
    public static String intervalItem0;
    public static String intervalLabel;
    public static String intervalSuffix;
    
    public static String speedItem0;
    public static String autoPlayItem;
    public static String offsetLabel;
    public static String speedLabel;
    public static String menuTools;
    public static String menuSkins;
    public static String notFound;
    public static String addFolder;
    public static String string174;
    public static String string175;
    public static String cannotPlay;
    public static String string173;
    public static String string176;
    public static String changeMessage;
    public static String playlistVolume;
    public static String savePlaylist;
    public static String playlistDisplay;
    public static String openMenu;
    public static String clearPlaylist;
    public static String playlistListMode;
    public static String playlistPlayback;
    public static String menuText;
    public static String menuExit;
    public static String menuAbout;
    public static String scrollUpPage;
    public static String menuLabel8;
    public static String menuLabel2;
   
    public static String repeatAllText;
    public static String noTrackText;
    public static String endText;
  
    public static String scrollUpLine;
     
    public static String nameLabel;
    public static String back;
    public static String archiveLabel;
    public static String searchDoneText;
    public static String playlistName;
  
    public static String ok;
    public static String menuLabel4;
    public static String menuLabel3;
  
    public static String createFailed;
    public static String emptyName;
   
    public static String menuLabel1;
    public static String pauseText;
    public static String playText;
    public static String countdownPrefix;
    public static String timeLabel;
    public static String pageLabel;
    public static String secondsSuffix;
    public static String scrollDownLine;
   
    public static String menuLabel5;
    public static String menuLabel6;
    public static String softKeyRight;
   
  
    public static String alreadyExists;
    public static String renameFailed;
   
    public static String advanceOffset;
    public static String encodingUnsupported;
   
   
  
    public static String unknownText;
    public static String hintText;
    public static String titleLabel;
    public static String repeatLabel;
    public static String repeatNoneText;
    public static String repeatOneText;
    public static String progressLabel;
    public static String noFileText;
    public static String scrollDownPage;
    
    public static String colorScheme4;
    public static String colorScheme5;
    public static String colorScheme6;
    public static String fontSize0;
    public static String fontSize1;
    public static String fontSize2;
    public static String fontSize3;
    public static String fontSize4;
    public static String fontSize5;
   
    public static String color0;
    public static String color1;
    public static String color2;
    public static String color3;
    public static String color4;
  
    public static String color5;
    public static String color6;
    public static String color7;
    public static String color8;
    public static String listFontSize0;
    public static String listFontSize1;
    public static String listFontSize2;
    public static String listFontSize3;
  
    public static String inputSearch;
    public static String inputGoto;
    public static String settings;
    public static String gotoStart;
    public static String gotoEnd;
    public static String colorSchemeMenu;
    public static String fontSizeMenu;
    public static String colorScheme0;
    
    public static String colorScheme1;
    public static String colorScheme2;
    public static String colorScheme3;
    
    public static String alertTitle;
    public static String menuTitle;
    public static String softKeySelect;
    public static String menuPlaylist;
    public static String menuLyrics;
    public static String menuMedia;
    public static String menuLyricsOptions;
    public static String menuPlaylists;
    
    public static String skinPlain;
    public static String publishText;
    public static String backlightOn;
    public static String backlightOff;
    
    public static String rotate;
    public static String repeatOff;
    public static String repeatOne;
    public static String repeatAll;
 
    public static String trackInfo;
    public static String listMode0;
    public static String listMode1;
    public static String listMode2;
    
    public static String listMode3;
    public static String play;
    public static String pause;
    public static String resume;
 
    public static String stop;
    public static String next;
    public static String previous;
    public static String volumeUp;
  
    public static String volumeDown;
    public static String mute;
    public static String textColor;
    public static String highlightColor;
    public static String listFontSize;
    
    public static String softKeyLeft;
    public static String softKeyEditLeft;
    public static String softKeyRightEdit;
    public static String softKeyRightLong;
    public static String emptyListText;
    public static String managerLabel0;
    public static String managerLabel1;
    public static String managerLabel2;
    public static String managerLabel3;
    public static String managerLabel4;
    public static String managerLabel5;
    public static String backLabel;
    public static String selectLabel;
    public static String openMenuLabel;
    public static String closeLabel;
    public static String noFilesLabel;
    public static String settingsTitle;
    public static String languageLabel;
    public static String hideLabel;
    public static String hideItem;
    public static String repeatItem;
    public static String fontSizeLabel;
    public static String pixelSuffix;
    public static String displayLabel;
    public static String displayItem0;
    public static String displayItem1;
    public static String displayItem2;
    
    public static String string185;
    public static String string186;
    public static String string187;
    public static String string188;
    public static String string189;
    public static String string190;
    public static String string191;
    
    public static String inputTitle;
    public static String okLabel;
    public static String cancelLabel;
    
    
    /**
     * Parallel arrays filled by loadLanguages: languageCodes[i] names the folder under /lang/ that
     * holds that language's files, and languageNames[i] is the text shown for it.
     */
    public static String[] languageNames;
    public static String[] languageCodes;
    /**
     * Number of non-blank lines in lang.ini; loadStrings treats any index at or above it as
     * invalid.
     */
    public static int languageCount;

    
    private static void setString( int num, String value ){
    	// An empty or null line becomes a single space, so any field that loadStrings reaches is
    	// non-empty.
    	if( value == null || value.equals("") ) value = " ";
    	switch( num ){
    		case 0: alertTitle = value; break;
			case 1: menuTitle = value; break;
			case 2: softKeySelect = value; break;
			case 3: menuPlaylist = value; break;
			case 4: menuLyrics = value; break;
			case 5: menuMedia = value; break;
			case 6: menuLyricsOptions = value; break;
			case 7: menuPlaylists = value; break;
			case 8: menuSkins = value; break;
			case 9: menuTools = value; break;
			case 10: menuAbout = value; break;
			case 11: menuText = value; break;
			case 12: menuExit = value; break;
			case 13: playlistListMode = value; break;
			case 14: playlistPlayback = value; break;
			case 15: playlistVolume = value; break;
			case 16: playlistDisplay = value; break;
			case 17: clearPlaylist = value; break;
			case 18: savePlaylist = value; break;
			case 19: openMenu = value; break;
			case 20: lyricsInput = value; break;
			case 21: lyricsNavigate = value; break;
			case 22: lyricsDisplay = value; break;
			case 23: scrollMenu = value; break;
			case 24: autoScroll = value; break;
			case 25: playerListMode = value; break;
			case 26: playerPlayback = value; break;
			case 27: openPlaylist = value; break;
			case 28: managePlaylists = value; break;
			case 29: skinDefault = value; break;
			case 30: skinPlain = value; break;
			case 31: publishText = value; break;
			case 32: backlightOn = value; break;
			case 33: backlightOff = value; break;
			case 34: rotate = value; break;
			case 35: repeatOff = value; break;
			case 36: repeatOne = value; break;
			case 37: repeatAll = value; break;
			case 38: trackInfo = value; break;
			case 39: listMode0 = value; break;
			case 40: listMode1 = value; break;
			case 41: listMode2 = value; break;
			case 42: listMode3 = value; break;
			case 43: play = value; break;
			case 44: pause = value; break;
			case 45: resume = value; break;
			case 46: stop = value; break;
			case 47: next = value; break;
			case 48: previous = value; break;
			case 49: volumeUp = value; break;
			case 50: volumeDown = value; break;
			case 51: mute = value; break;
			case 52: textColor = value; break;
			case 53: highlightColor = value; break;
			case 54: listFontSize = value; break;
			case 55: color0 = value; break;
			case 56: color1 = value; break;
			case 57: color2 = value; break;
			case 58: color3 = value; break;
			case 59: color4 = value; break;
			case 60: color5 = value; break;
			case 61: color6 = value; break;
			case 62: color7 = value; break;
			case 63: color8 = value; break;
			case 64: listFontSize0 = value; break;
			case 65: listFontSize1 = value; break;
			case 66: listFontSize2 = value; break;
			case 67: listFontSize3 = value; break;
			case 68: inputSearch = value; break;
			case 69: inputGoto = value; break;
			case 70: settings = value; break;
			case 71: gotoStart = value; break;
			case 72: gotoEnd = value; break;
			case 73: colorSchemeMenu = value; break;
			case 74: fontSizeMenu = value; break;
			case 75: colorScheme0 = value; break;
			case 76: colorScheme1 = value; break;
			case 77: colorScheme2 = value; break;
			case 78: colorScheme3 = value; break;
			case 79: colorScheme4 = value; break;
			case 80: colorScheme5 = value; break;
			case 81: colorScheme6 = value; break;
			case 82: fontSize0 = value; break;
			case 83: fontSize1 = value; break;
			case 84: fontSize2 = value; break;
			case 85: fontSize3 = value; break;
			case 86: fontSize4 = value; break;
			case 87: fontSize5 = value; break;
			case 88: scrollDownPage = value; break;
			case 89: scrollUpPage = value; break;
			case 90: scrollDownLine = value; break;
			case 91: scrollUpLine = value; break;
			case 92: advanceOffset = value; break;
			case 93: encodingUnsupported = value; break;
			case 94: playText = value; break;
			case 95: pauseText = value; break;
			case 96: countdownPrefix = value; break;
			case 97: secondsSuffix = value; break;
			case 98: timeLabel = value; break;
			case 99: pageLabel = value; break;
			case 100: archiveLabel = value; break;
			case 101: nameLabel = value; break;
			case 102: unknownText = value; break;
			case 103: hintText = value; break;
			case 104: titleLabel = value; break;
			case 105: repeatLabel = value; break;
			case 106: repeatNoneText = value; break;
			case 107: repeatOneText = value; break;
			case 108: repeatAllText = value; break;
			case 109: progressLabel = value; break;
			case 110: noTrackText = value; break;
			case 111: endText = value; break;
			case 112: noFileText = value; break;
			case 113: searchDoneText = value; break;
			case 114: playlistName = value; break;
			case 115: ok = value; break;
			case 116: back = value; break;
			case 117: emptyName = value; break;
			case 118: alreadyExists = value; break;
			case 119: createFailed = value; break;
			case 120: renameFailed = value; break;
			case 121: menuLabel1 = value; break;
			case 122: menuLabel2 = value; break;
			case 123: menuLabel3 = value; break;
			case 124: menuLabel4 = value; break;
			case 125: menuLabel5 = value; break;
			case 126: menuLabel6 = value; break;
			case 127: softKeyRight = value; break;
			case 128: menuLabel8 = value; break;
			case 129: softKeyLeft = value; break;
			case 130: softKeyEditLeft = value; break;
			case 131: softKeyRightEdit = value; break;
			case 132: softKeyRightLong = value; break;
			case 133: emptyListText = value; break;
			case 134: managerLabel0 = value; break;
			case 135: managerLabel1 = value; break;
			case 136: managerLabel2 = value; break;
			case 137: managerLabel3 = value; break;
			case 138: managerLabel4 = value; break;
			case 139: managerLabel5 = value; break;
			case 140: backLabel = value; break;
			case 141: selectLabel = value; break;
			case 142: openMenuLabel = value; break;
			case 143: closeLabel = value; break;
			case 144: noFilesLabel = value; break;
			case 145: settingsTitle = value; break;
			case 146: languageLabel = value; break;
			case 147: hideLabel = value; break;
			case 148: hideItem = value; break;
			case 149: repeatItem = value; break;
			case 150: fontSizeLabel = value; break;
			case 151: pixelSuffix = value; break;
			case 152: displayLabel = value; break;
			case 153: displayItem0 = value; break;
			case 154: displayItem1 = value; break;
			case 155: displayItem2 = value; break;
			case 156: speedLabel = value; break;
			case 157: speedItem0 = value; break;
			case 158: unitSuffix = value; break;
			case 159: hideAfterLabel = value; break;
			case 160: intervalLabel = value; break;
			case 161: intervalItem0 = value; break;
			case 162: intervalSuffix = value; break;
			case 163: offsetLabel = value; break;
			case 164: autoPlayLabel = value; break;
			case 165: autoPlayItem = value; break;
			case 166: inputTitle = value; break;
			case 167: okLabel = value; break;
			case 168: cancelLabel = value; break;
			
			case 169: changeMessage = value; break;
			case 170: cannotPlay = value; break;
			case 171: notFound = value; break;
			case 172: addFolder = value; break;
			case 173: string173 = value; break;
			case 174: string174 = value; break;
			case 175: string175 = value; break;
			case 176: string176 = value; break;
		
			case 177: string177 = value; break;
		
			case 178: string178 = value; break;
		
			case 179: string179 = value; break;
			case 180: string180 = value; break;
			case 181: string181 = value; break;
			case 182: string182 = value; break;
			case 183: string183 = value; break;
			case 184: string184 = value; break;
			case 185: string185 = value; break;

			case 186: string186 = value; break;
			case 187: string187 = value; break;
			case 188: string188 = value; break;
			case 189: string189 = value; break;
			case 190: string190 = value; break;
			case 191: string191 = value; break;
			case 192: string192 = value; break;
			
    	}
    }

    /**
     * Returns a new stream over the current language's help text, or null if the resource is
     * absent or the lookup throws. The caller owns the stream and must close it.
     */
    public static InputStream openHelpStream( ){
    	 InputStream input = null;
    	 int strIndex = ElsaRex.instance.getLanguageIndex( );
    	 try {
 			// Any class would do here, because getResourceAsStream with a leading '/' resolves the
 			// path from the root of the jar, not from the class's package.
 			Class cl = "AAA".getClass();
 			input = cl.getResourceAsStream("/lang/"+LangStrings.languageCodes[strIndex]+"/help.txt");
 		} catch (Exception e) {
 		}	
    	
         return input;   	 
     }
    
    public static int helpLength( ){ // byte size of the help file, -1 on failure
   	 int length = 0;
   	 InputStream input = null;
   	 int strIndex = ElsaRex.instance.getLanguageIndex( );
   	 try {
			Class cl = "AAA".getClass();
			input = cl.getResourceAsStream("/lang/"+LangStrings.languageCodes[strIndex]+"/help.txt");
			// The value from available() is taken as the whole length of the resource, and the
			// stream is closed right after.
			length = input.available();
			if( input != null )
				input.close( );
		} catch (Exception e) {
			return -1;
		}	
	
        return length;   	 
    }
   
  
    
    /**
     * Reads /lang/lang.ini and rebuilds languageCodes, languageNames and languageCount. Any
     * exception ends it quietly, keeping whatever had been assigned by then.
     */
    public static void loadLanguages( ){
    	 int charPos = 0;
    	 int datalen = 0;

    	 try {
 			byte[] data = null;// read array storage
 			char chars[] =null; // 2 times smaller array for UNICODE
 			InputStream input = null;
 			Class cl = "AAA".getClass();
 			input = cl.getResourceAsStream("/lang/lang.ini");
 				   			
 			// The byte array is two bytes longer than the reported size to hold the newline
 			// appended below. chars holds one char for every two bytes, plus one spare.
 			data = new byte[ (datalen = input.available()) + 2 ];
 			chars = new char[datalen/2 + 1 ];
 			// From here datalen is the number of bytes actually read, so the appended bytes land
 			// right after the real data.
 			datalen = input.read(data); // number of bytes read
 			
 			if( input != null )
 				input.close( );
 			    			
 			// Appends the UTF-16LE code for a newline (low byte '\n', high byte 0), so the last
 			// line is terminated even when the file has no final newline.
 			data[datalen+1] = 0;
 			data[datalen] = '\n';
 			// Worked example: a 10-byte file (2-byte BOM plus 4 chars) gives datalen 12. The loop
 			// then visits i = 2, 4, 6, 8, 10 and decodes 5 chars, which fits the 6-slot chars
 			// array.
 			datalen += 2;
 			languageCount = 0;
 			// UTF-16LE, skipping the 2-byte BOM
 			for (int i = 2; i < datalen; i += 2) {
 				// Rebuilds each char from a little-endian byte pair, so bytes 0x41 then 0x00 give
 				// (0x00<<8)+0x41, the letter A. The & 0xff keeps bytes of 0x80 and above from
 				// sign-extending.
 				int iup = data[i+1] & 0xff ;
 				int ilow = data[i]  & 0xff ;
 				int it =  (  iup<<8 ) + ilow ;
 				
 				char c = (char)it ;
 				// Every newline is counted, the appended one included, so languageCount starts as
 				// the number of lines; blank lines are taken off later.
 				if( c == '\n' )
 					languageCount++;
 				
 				// Carriage returns are dropped so that CRLF and LF files split the same way; they
 				// take no slot in chars.
 				if( c == 0x0d ) continue;
 				chars[charPos] =  c;
 				charPos++;
 			}
 			// Both arrays are sized before blank lines are discounted, so they can be longer than
 			// the final languageCount.
 			languageCodes = new String[languageCount];
 			languageNames = new String[languageCount];
 			int lastStartIndx = 0;	
 			int strIndex =0;
 			int endIndx=lastStartIndx;
 			// each line: code,name
 			while( endIndx < charPos){
 				// lastStartIndx marks where the current line began. Example: a file holding
 				// en,English and a final newline decodes, with the appended newline, to two lines,
 				// the second one empty. languageCount starts at 2, the empty line lowers it to 1,
 				// and only index 0 is filled, with code en and name English.
 				if( chars[endIndx] == '\n' ){
 					if( endIndx - lastStartIndx == 0 ){
 						languageCount--;
 					}
 					else
 					{
 						for(int i = lastStartIndx; i < endIndx; i++ ){
 							// Splits at the first comma only, so a name may itself contain commas;
 							// a non-blank line without a comma fills no slot.
 							if( chars[i] == ',' ){
 								languageCodes[strIndex] = String.valueOf(chars, lastStartIndx, i-lastStartIndx);
 								languageNames[strIndex] = String.valueOf(chars, i+1, endIndx-i-1);
 								System.out.println( languageCodes[strIndex]+":"+ languageNames[strIndex] );
 								strIndex++;
 								break;
 							}
 						}
 					}
 					// Steps past the newline so the next line starts just after it.
 					endIndx++;
 					lastStartIndx = endIndx;
 					continue;
 				}
 				endIndx++;
 			}
 			System.out.println(languageCount+" Languages.");
 				
 
 		} catch (Exception e) {
 		}
    }

      
    /**
     * Loads language strIndex from /lang/<code>/strings.lng and returns the index actually used.
     * An index outside 0..languageCount-1 falls back to 0, so with three languages both -1 and 5
     * load language 0.
     */
    public static int loadStrings( int strIndex ){
    	 int charPos = 0;
    	 int datalen = 0;
    	 // LOAD LANGUAGE STRING 
    	 if( strIndex < 0 || strIndex >= languageCount )  strIndex = 0; 
   
   	     try {
			byte[] data = null;// read array storage
			char chars[] =null; // 2 times smaller array for UNICODE
			InputStream input = null;
			Class cl = "AAA".getClass();
			input = cl.getResourceAsStream("/lang/"+LangStrings.languageCodes[strIndex]+"/strings.lng");
				   			
			// Same buffer layout as in loadLanguages: two spare bytes for the appended newline,
			// and one char for each byte pair.
			data = new byte[ (datalen = input.available()) + 2 ];
			chars = new char[datalen/2 + 1 ];
			datalen = input.read(data); // number of bytes read
			
			if( input != null )
				input.close( );
			    			
			// Terminates the last line the same way loadLanguages does. If the file already ends
			// with a newline, this adds one empty final line, which setString stores as a single
			// space.
			data[datalen+1] = 0;
			data[datalen] = '\n';
			datalen += 2;
			// UTF-16LE, skipping the 2-byte BOM
			for (int i = 2; i < datalen; i += 2) {
				// Decodes little-endian pairs as in loadLanguages, starting after the 2-byte BOM.
				int iup = data[i+1] & 0xff ;
				int ilow = data[i]  & 0xff ;
				int it =  (  iup<<8 ) + ilow ;
				
				char c = (char)it ;
								
				// Only carriage returns are dropped. No lines are counted here, because the line
				// index itself is the string number.
				if( c == 0x0d ) continue;
				chars[charPos] =  c;
				charPos++;
			}
			int lastStartIndx=0;		
			int strcount =0;
			int endIndx=lastStartIndx;
			// one string per line, stored by line number
			while( endIndx < charPos){
				if( chars[endIndx] == '\n' ){
					// Every line, blank or not, takes one number, so a blank line stores a single
					// space in its own slot and shifts every later string by one. The first three
					// lines map to alertTitle, menuTitle and softKeySelect.
					setString(strcount,  String.valueOf(chars, lastStartIndx, endIndx-lastStartIndx) );
					endIndx++;
					lastStartIndx = endIndx;
					strcount++;
					continue;
				}
				endIndx++;
			}
			
			System.out.println(strcount+" Strings.");
				
		} catch (Exception e) {
			// After a failure the stack trace is printed and the chosen index is still returned.
			// Fields set before the failure hold the new language, and the rest keep their earlier
			// values.
			e.printStackTrace();
		}
    	 
        return strIndex;   	 
    }
 
}
