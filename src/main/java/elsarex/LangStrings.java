package elsarex;

import java.io.InputStream;

public class LangStrings {
    
    public static String string177;
    
    public static String string24;
    public static String string22;
    public static String string23;
    public static String string29;
    public static String string25;
    public static String string28;
    public static String string21;
    public static String string26;
    public static String string192;
    public static String string20;
    public static String string27;
    public static String string180;
    public static String string183;
    public static String string182;
    public static String string181;
    public static String string179;
    public static String string184;
    public static String string178;
    public static String string159;
    public static String string158;
    public static String string164;
    public static String string161;
    public static String string160;
    public static String string162;
    
    public static String string157;
    public static String string165;
    public static String string163;
    public static String string156;
    public static String string9;
    public static String string8;
    public static String string171;
    public static String string172;
    public static String string174;
    public static String string175;
    public static String string170;
    public static String string173;
    public static String string176;
    public static String string169;
    public static String string15;
    public static String string18;
    public static String string16;
    public static String string19;
    public static String string17;
    public static String string13;
    public static String string14;
    public static String string11;
    public static String string12;
    public static String string10;
    public static String string89;
    public static String string128;
    public static String string122;
   
    public static String string108;
    public static String string110;
    public static String string111;
  
    public static String string91;
     
    public static String string101;
    public static String string116;
    public static String string100;
    public static String string113;
    public static String string114;
  
    public static String string115;
    public static String string124;
    public static String string123;
  
    public static String string119;
    public static String string117;
   
    public static String string121;
    public static String string95;
    public static String string94;
    public static String string96;
    public static String string98;
    public static String string99;
    public static String string97;
    public static String string90;
   
    public static String string125;
    public static String string126;
    public static String string127;
   
  
    public static String string118;
    public static String string120;
   
    public static String string92;
    public static String string93;
   
   
  
    public static String string102;
    public static String string103;
    public static String string104;
    public static String string105;
    public static String string106;
    public static String string107;
    public static String string109;
    public static String string112;
    public static String string88;
    
    public static String string79;
    public static String string80;
    public static String string81;
    public static String string82;
    public static String string83;
    public static String string84;
    public static String string85;
    public static String string86;
    public static String string87;
   
    public static String string55;
    public static String string56;
    public static String string57;
    public static String string58;
    public static String string59;
  
    public static String string60;
    public static String string61;
    public static String string62;
    public static String string63;
    public static String string64;
    public static String string65;
    public static String string66;
    public static String string67;
  
    public static String string68;
    public static String string69;
    public static String string70;
    public static String string71;
    public static String string72;
    public static String string73;
    public static String string74;
    public static String string75;
    
    public static String string76;
    public static String string77;
    public static String string78;
    
    public static String string0;
    public static String string1;
    public static String string2;
    public static String string3;
    public static String string4;
    public static String string5;
    public static String string6;
    public static String string7;
    
    public static String string30;
    public static String string31;
    public static String string32;
    public static String string33;
    
    public static String string34;
    public static String string35;
    public static String string36;
    public static String string37;
 
    public static String string38;
    public static String string39;
    public static String string40;
    public static String string41;
    
    public static String string42;
    public static String string43;
    public static String string44;
    public static String string45;
 
    public static String string46;
    public static String string47;
    public static String string48;
    public static String string49;
  
    public static String string50;
    public static String string51;
    public static String string52;
    public static String string53;
    public static String string54;
    
    public static String string129;
    public static String string130;
    public static String string131;
    public static String string132;
    public static String string133;
    public static String string134;
    public static String string135;
    public static String string136;
    public static String string137;
    public static String string138;
    public static String string139;
    public static String string140;
    public static String string141;
    public static String string142;
    public static String string143;
    public static String string144;
    public static String string145;
    public static String string146;
    public static String string147;
    public static String string148;
    public static String string149;
    public static String string150;
    public static String string151;
    public static String string152;
    public static String string153;
    public static String string154;
    public static String string155;
    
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
    
    
    public static String[] languageNames;
    public static String[] languageCodes;
    public static int languageCount;

    
    private static void setString( int num, String value ){
    	if( value == null || value.equals("") ) value = " ";
    	switch( num ){
    		case 0: string0 = value; break;
			case 1: string1 = value; break;
			case 2: string2 = value; break;
			case 3: string3 = value; break;
			case 4: string4 = value; break;
			case 5: string5 = value; break;
			case 6: string6 = value; break;
			case 7: string7 = value; break;
			case 8: string8 = value; break;
			case 9: string9 = value; break;
			case 10: string10 = value; break;
			case 11: string11 = value; break;
			case 12: string12 = value; break;
			case 13: string13 = value; break;
			case 14: string14 = value; break;
			case 15: string15 = value; break;
			case 16: string16 = value; break;
			case 17: string17 = value; break;
			case 18: string18 = value; break;
			case 19: string19 = value; break;
			case 20: string20 = value; break;
			case 21: string21 = value; break;
			case 22: string22 = value; break;
			case 23: string23 = value; break;
			case 24: string24 = value; break;
			case 25: string25 = value; break;
			case 26: string26 = value; break;
			case 27: string27 = value; break;
			case 28: string28 = value; break;
			case 29: string29 = value; break;
			case 30: string30 = value; break;
			case 31: string31 = value; break;
			case 32: string32 = value; break;
			case 33: string33 = value; break;
			case 34: string34 = value; break;
			case 35: string35 = value; break;
			case 36: string36 = value; break;
			case 37: string37 = value; break;
			case 38: string38 = value; break;
			case 39: string39 = value; break;
			case 40: string40 = value; break;
			case 41: string41 = value; break;
			case 42: string42 = value; break;
			case 43: string43 = value; break;
			case 44: string44 = value; break;
			case 45: string45 = value; break;
			case 46: string46 = value; break;
			case 47: string47 = value; break;
			case 48: string48 = value; break;
			case 49: string49 = value; break;
			case 50: string50 = value; break;
			case 51: string51 = value; break;
			case 52: string52 = value; break;
			case 53: string53 = value; break;
			case 54: string54 = value; break;
			case 55: string55 = value; break;
			case 56: string56 = value; break;
			case 57: string57 = value; break;
			case 58: string58 = value; break;
			case 59: string59 = value; break;
			case 60: string60 = value; break;
			case 61: string61 = value; break;
			case 62: string62 = value; break;
			case 63: string63 = value; break;
			case 64: string64 = value; break;
			case 65: string65 = value; break;
			case 66: string66 = value; break;
			case 67: string67 = value; break;
			case 68: string68 = value; break;
			case 69: string69 = value; break;
			case 70: string70 = value; break;
			case 71: string71 = value; break;
			case 72: string72 = value; break;
			case 73: string73 = value; break;
			case 74: string74 = value; break;
			case 75: string75 = value; break;
			case 76: string76 = value; break;
			case 77: string77 = value; break;
			case 78: string78 = value; break;
			case 79: string79 = value; break;
			case 80: string80 = value; break;
			case 81: string81 = value; break;
			case 82: string82 = value; break;
			case 83: string83 = value; break;
			case 84: string84 = value; break;
			case 85: string85 = value; break;
			case 86: string86 = value; break;
			case 87: string87 = value; break;
			case 88: string88 = value; break;
			case 89: string89 = value; break;
			case 90: string90 = value; break;
			case 91: string91 = value; break;
			case 92: string92 = value; break;
			case 93: string93 = value; break;
			case 94: string94 = value; break;
			case 95: string95 = value; break;
			case 96: string96 = value; break;
			case 97: string97 = value; break;
			case 98: string98 = value; break;
			case 99: string99 = value; break;
			case 100: string100 = value; break;
			case 101: string101 = value; break;
			case 102: string102 = value; break;
			case 103: string103 = value; break;
			case 104: string104 = value; break;
			case 105: string105 = value; break;
			case 106: string106 = value; break;
			case 107: string107 = value; break;
			case 108: string108 = value; break;
			case 109: string109 = value; break;
			case 110: string110 = value; break;
			case 111: string111 = value; break;
			case 112: string112 = value; break;
			case 113: string113 = value; break;
			case 114: string114 = value; break;
			case 115: string115 = value; break;
			case 116: string116 = value; break;
			case 117: string117 = value; break;
			case 118: string118 = value; break;
			case 119: string119 = value; break;
			case 120: string120 = value; break;
			case 121: string121 = value; break;
			case 122: string122 = value; break;
			case 123: string123 = value; break;
			case 124: string124 = value; break;
			case 125: string125 = value; break;
			case 126: string126 = value; break;
			case 127: string127 = value; break;
			case 128: string128 = value; break;
			case 129: string129 = value; break;
			case 130: string130 = value; break;
			case 131: string131 = value; break;
			case 132: string132 = value; break;
			case 133: string133 = value; break;
			case 134: string134 = value; break;
			case 135: string135 = value; break;
			case 136: string136 = value; break;
			case 137: string137 = value; break;
			case 138: string138 = value; break;
			case 139: string139 = value; break;
			case 140: string140 = value; break;
			case 141: string141 = value; break;
			case 142: string142 = value; break;
			case 143: string143 = value; break;
			case 144: string144 = value; break;
			case 145: string145 = value; break;
			case 146: string146 = value; break;
			case 147: string147 = value; break;
			case 148: string148 = value; break;
			case 149: string149 = value; break;
			case 150: string150 = value; break;
			case 151: string151 = value; break;
			case 152: string152 = value; break;
			case 153: string153 = value; break;
			case 154: string154 = value; break;
			case 155: string155 = value; break;
			case 156: string156 = value; break;
			case 157: string157 = value; break;
			case 158: string158 = value; break;
			case 159: string159 = value; break;
			case 160: string160 = value; break;
			case 161: string161 = value; break;
			case 162: string162 = value; break;
			case 163: string163 = value; break;
			case 164: string164 = value; break;
			case 165: string165 = value; break;
			case 166: inputTitle = value; break;
			case 167: okLabel = value; break;
			case 168: cancelLabel = value; break;
			
			case 169: string169 = value; break;
			case 170: string170 = value; break;
			case 171: string171 = value; break;
			case 172: string172 = value; break;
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

    public static InputStream openHelpStream( ){
    	 InputStream input = null;
    	 int strIndex = ElsaRex.instance.getTrackIndex( );
    	 try {
 			Class cl = "AAA".getClass();
 			input = cl.getResourceAsStream("/lang/"+LangStrings.languageCodes[strIndex]+"/help.txt");
 		} catch (Exception e) {
 		}	
    	
         return input;   	 
     }
    
    public static int helpLength( ){ // byte size of the help file, -1 on failure
   	 int length = 0;
   	 InputStream input = null;
   	 int strIndex = ElsaRex.instance.getTrackIndex( );
   	 try {
			Class cl = "AAA".getClass();
			input = cl.getResourceAsStream("/lang/"+LangStrings.languageCodes[strIndex]+"/help.txt");
			length = input.available();
			if( input != null )
				input.close( );
		} catch (Exception e) {
			return -1;
		}	
	
        return length;   	 
    }
   
  
    
    public static void loadLanguages( ){
    	 int charPos = 0;
    	 int datalen = 0;

    	 try {
 			byte[] data = null;// read array storage
 			char chars[] =null; // 2 times smaller array for UNICODE
 			InputStream input = null;
 			Class cl = "AAA".getClass();
 			input = cl.getResourceAsStream("/lang/lang.ini");
 				   			
 			data = new byte[ (datalen = input.available()) + 2 ];
 			chars = new char[datalen/2 + 1 ];
 			datalen = input.read(data); // number of bytes read
 			
 			if( input != null )
 				input.close( );
 			    			
 			data[datalen+1] = 0;
 			data[datalen] = '\n';
 			datalen += 2;
 			languageCount = 0;
 			// UTF-16LE, skipping the 2-byte BOM
 			for (int i = 2; i < datalen; i += 2) {
 				int iup = data[i+1] & 0xff ;
 				int ilow = data[i]  & 0xff ;
 				int it =  (  iup<<8 ) + ilow ;
 				
 				char c = (char)it ;
 				if( c == '\n' )
 					languageCount++;
 				
 				if( c == 0x0d ) continue;
 				chars[charPos] =  c;
 				charPos++;
 			}
 			languageCodes = new String[languageCount];
 			languageNames = new String[languageCount];
 			int lastStartIndx = 0;	
 			int strIndex =0;
 			int endIndx=lastStartIndx;
 			// each line: code,name
 			while( endIndx < charPos){
 				if( chars[endIndx] == '\n' ){
 					if( endIndx - lastStartIndx == 0 ){
 						languageCount--;
 					}
 					else
 					{
 						for(int i = lastStartIndx; i < endIndx; i++ ){
 							if( chars[i] == ',' ){
 								languageCodes[strIndex] = String.valueOf(chars, lastStartIndx, i-lastStartIndx);
 								languageNames[strIndex] = String.valueOf(chars, i+1, endIndx-i-1);
 								System.out.println( languageCodes[strIndex]+":"+ languageNames[strIndex] );
 								strIndex++;
 								break;
 							}
 						}
 					}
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
				   			
			data = new byte[ (datalen = input.available()) + 2 ];
			chars = new char[datalen/2 + 1 ];
			datalen = input.read(data); // number of bytes read
			
			if( input != null )
				input.close( );
			    			
			data[datalen+1] = 0;
			data[datalen] = '\n';
			datalen += 2;
			// UTF-16LE, skipping the 2-byte BOM
			for (int i = 2; i < datalen; i += 2) {
				int iup = data[i+1] & 0xff ;
				int ilow = data[i]  & 0xff ;
				int it =  (  iup<<8 ) + ilow ;
				
				char c = (char)it ;
								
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
			e.printStackTrace();
		}
    	 
        return strIndex;   	 
    }
 
}
