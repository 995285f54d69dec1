/*
 * Shows a book in full screen, one page at a time, from a plain file, a zip entry or the built-in
 * help stream, without loading the whole source; number keys also drive the media screen's
 * playback. Text is decoded chunk by chunk into a character ring buffer, as GB2312, UTF-16 (the FF
 * FE mark) or UTF-8 chosen by fileType % 3, and the buffer's head and tail are tied to file byte
 * offsets. lineStarts marks where each laid-out line begins inside that buffer. The key handlers
 * and the auto-scroll worker move the view through scrollUpOneLine and scrollDownOneLine, which
 * pull in earlier or later chunks when a line runs off either end. Every jump (new book, bookmark,
 * page, search hit, font or rotation change) goes through resetPosition and then reloadSource,
 * which empty the buffer at one byte offset, read forward and lay out a page. Settings are kept in
 * a record store and per-book positions in small bookmark files.
 */
package elsarex;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that the worker thread made in the constructor runs run(). keyPressed,
 * keyReleased and keyRepeated are synchronized, and the worker's page turn locks this instance
 * too, because both threads change lineStarts and the ring buffer.
 */
public class EbookCanvas extends Canvas implements Runnable {
  /**
   * Length of lineStarts. A page of n lines needs n + 1 start entries, so applyLayout caps
   * linesPerScreen at one less than this.
   */
  private final int lineCapacity = 30;
  /**
   * Ring size in characters. Every buffer position is taken modulo this value, and positions
   * relative to the head are written as (bufferCapacity + pos - head) % bufferCapacity so that
   * they stay non-negative.
   */
  public final int bufferCapacity = 8192;

  /**
   * Number of chunk boundaries kept in byteOffsets and charOffsets. Slot 0 is the head and slot 6
   * the tail, so at most six chunks are held at once.
   */
  private final int historySize = 7;
  /**
   * Bytes asked for per chunk read from the file, zip entry or help stream. It is also the buffer
   * size used when openEntry counts an entry's length.
   */
  private final int bufferSize = 1024;

  /**
   * Hours added to the UTC clock by formatCurrentTime. The field is static because that method is
   * static.
   */
  private static int timezoneOffset = 0;

  private FileSystem fileAccess;
  private RecordStore recordStore;
  private InputStream textStream;
  private InputStream entryStream;

  /**
   * Turns the first three bytes into the code that becomes fileType (plus 3 for zip entries). It
   * returns 3 for the UTF-8 mark EF BB BF and 2 for FF FE. It returns 1 for any other start, which
   * is then read as GB2312. It returns 0 for a null or short buffer, or for a leading FF not
   * followed by FE, which leaves fileType at 0 so nothing is read. Later code takes the code
   * modulo 3: 1 is GB2312, 2 is UTF-16 and 0 is UTF-8.
   */
  private int detectBomLength(byte[] buf) {
    if (buf == null || buf.length < 3) {
      return 0;
    }
    if ((buf[0] & 0xFF) == 0xEF && (buf[1] & 0xFF) == 0xBB && (buf[2] & 0xFF) == 0xBF) {
      return 3;
    }
    if ((buf[0] & 0xFF) == 0xFF && (buf[1] & 0xFF) == 0xFE) {
      return 2;
    }
    if ((buf[0] & 0xFF) == 0xFF) {
      return 0;
    }
    return 1;
  }

  // Ring buffer of decoded text and the start index of each visible line in it
  private char[] textBuffer;
  /**
   * Visible line i runs from lineStarts[i] to lineStarts[i + 1]. Entries past linesPerScreen
   * repeat the last start, so every slot stays a valid buffer index.
   */
  private int[] lineStarts;
  /**
   * Bytes per page, used by the page counter, gotoPage and the scroll bar estimate.
   */
  private int pageSize;

  /**
   * Idle seconds before run calls ElsaRex.exit. A value of 0 turns off both the timeout and its
   * countdown popup.
   */
  private int timeoutSeconds;
  private Font font;
  /**
   * Image that renderText draws into with the unrotated layout. drawRotatedBuffer then copies it
   * to the screen with the rotation transform.
   */
  private Image offscreenImage;
  private Graphics offscreenGraphics;
  private Thread worker;
  /**
   * Sleep time per worker pass when neither auto-scroll nor a popup flash is active.
   */
  private long idleSleepMillis;
  /**
   * Font height plus the spacing chosen in applyLayout. It is 17 until the first layout runs.
   */
  private int lineHeight;
  private boolean autoScrolling;

  /**
   * Milliseconds between automatic page turns. A value of 0 turns off auto-scroll in run and the
   * progress line in paint.
   */
  private int scrollDelay;

  private int fontSize;

  public int getFontSize() {
    return fontSize;
  }

  public boolean getWrapWords() {
    return wrapWords;
  }

  public boolean getStripNewlines() {
    return stripNewlines;
  }

  public boolean getShowScrollbar() {
    return showScrollbar;
  }

  public int getMode() {
    return mode;
  }

  public int getTimeoutSeconds() {
    return timeoutSeconds;
  }

  public int getScrollDelay() {
    return scrollDelay;
  }

  public int getColorScheme() {
    return colorScheme;
  }

  public int getTimezoneOffset() {
    return timezoneOffset;
  }

  /**
   * Builds the same path string that the reading code, bookmarks and search build from archivePath
   * and fileName.
   */
  public String getFullPath() {
    return archivePath + "/" + fileName;
  }

  /**
   * The 32-byte settings record, stored as record 1. Bytes 0-1 hold the format version (b0 * 100 +
   * b1) and bytes 2-5 the head byte offset as base-100 digits. Byte 6 is the colour scheme, 7
   * strip newlines, 8 the auto-scroll delay, 9 the font size, 10 the word option, 11 the rotation,
   * 12 the scroll bar, 14 end reached and 15 the timezone offset.
   */
  private byte[] recordBytes;
  private int screenHeight;
  private int screenWidth;
  private int visibleHeight;
  private int visibleWidth;
  private int linesPerScreen;
  private int timeCounter;
  private int colorScheme;
  /**
   * Counter for the play/pause popup. A positive value shows the play text and counts down; a
   * negative value shows the pause text and counts up. drawMessage and run each move it one step
   * toward 0.
   */
  private int flashFrames;
  /**
   * Quarter turns 0-3 of the page. Values 1 and 3 swap the visible width and height, and each
   * value changes which keys scroll in which direction.
   */
  private int rotation;
  /**
   * The last key pressed. keyReleased reads it to tell a lone '#' press from '#' used as a
   * modifier.
   */
  private int lastKey;

  private boolean showInfo;
  private boolean stripNewlines;
  private boolean wrapWords;
  private boolean hiddenNotify;
  /**
   * Set when a press went to the navigator instead of the reader, so that the matching release is
   * routed there too.
   */
  private boolean softKeyPressed;
  /**
   * True while '#' is held. In this mode keyPressed sends the number keys to the player, and
   * keyReleased ignores every release except '#'.
   */
  private boolean mediaKeyMode;

  private boolean showScrollbar;
  private boolean reachedEnd;
  private boolean running;
  private int[] backgroundColors;
  private int[] foregroundColors;
  private String fileName;
  private String archivePath;
  private int fileType;
  private int fileLength;

  // Byte offsets in the file and matching positions in textBuffer; [0] is the buffer head, [6] its tail
  private int[] byteOffsets;
  /**
   * Slots 1-5 hold the boundaries of the chunks read in between. Equal neighbouring slots mark
   * unused history, which readNextChunk and readPreviousChunk look for before shifting the slots.
   */
  private int[] charOffsets;

  /**
   * Mode 0 shows the book and mode 1 the built-in help text (see setMode).
   */
  private int mode;
  /**
   * Book position kept while the help text is shown, as the head byte offset plus the top line's
   * index relative to the head.
   */
  private int markCharOffset;
  private int markByteOffset;
  /**
   * Help text position kept while the book is shown.
   */
  private int prevByteOffset;
  private int prevCharOffset;

  /**
   * Set once setMode has opened the book named in the settings. Until then only the help text can
   * be shown.
   */
  private boolean fileOpened;
  /**
   * Holds the UTF-8 bytes of a character cut by a chunk boundary. decodeLastChar stores the
   * unfinished end of one chunk here and completes it with the leading bytes of the next;
   * decodeCount is how many bytes are held.
   */
  private byte[] decodeBuffer;
  private int decodeCount;
  /**
   * A GB2312 byte pair across a chunk boundary: [0] is the last byte of the previous chunk and [1]
   * the first byte of the current one.
   */
  private byte[] partialBytes;
  /**
   * Set to 1 when the previous GB2312 chunk ended on a lead byte, which tells decodeFirstChar that
   * the next chunk starts with its trail byte. It is cleared on every reload and before each
   * backward read.
   */
  private int splitCharFlag;
  /**
   * Set by the worker each second of the auto-scroll wait, so that paint draws only the progress
   * line instead of the whole page.
   */
  private boolean scrollRedrawFlag;
  /**
   * Milliseconds of the current auto-scroll wait already passed, drawn as a fraction of
   * scrollDelay.
   */
  private int scrollProgress;
  /**
   * Time since the last key press or showNotify, compared with timeoutSeconds.
   */
  private int idleMillis;

  /**
   * Archive and entry of the open book when it is a zip entry. Each new forward, backward or
   * search stream is opened from these.
   */
  private ZipArchive zipArchive;
  private EntrySize zipEntry;

  /**
   * Moves the head forward by one code unit (two bytes for UTF-16, one otherwise) and keeps the
   * top line's index, then rebuilds the buffer from there, which shifts where multibyte decoding
   * starts. Nothing happens for an empty source or when the step would reach the file end.
   * keyReleased calls this when '#' is pressed and released on its own.
   */
  public void advanceOffset() {
    if (fileLength <= 0) {
      return;
    }
    int nextOffset = byteOffsets[0] + ((fileType % 3 == 2) ? 2 : 1);
    if (nextOffset >= fileLength) {
      return;
    }
    resetPosition(nextOffset, charOffsets[0], lineStarts[0]);
    reloadSource();
  }

  /**
   * Empties the ring buffer at one file position. Every history slot gets the same byte offset and
   * buffer position, so the head equals the tail, and every line starts at headLine. reloadSource
   * must follow to read text in; until it does, the scroll methods find nothing between the head
   * and the tail.
   */
  private void resetPosition(int byteOffset, int charOffset, int headLine) {
    int j;

    for (j = 0; j < historySize; j++) {
      byteOffsets[j] = byteOffset;
      charOffsets[j] = charOffset;
    }
    for (j = 0; j < lineCapacity; j++) {
      lineStarts[j] = headLine;
    }
  }

  /**
   * Only a change in either flag causes a new layout, and only while a book is open. The buffer is
   * re-read from the same head byte so that the new newline and word-break rules apply to the text
   * already shown.
   */
  public void setTextOptions(boolean stripLineBreaks, boolean wordBreak) {
    if (stripNewlines != stripLineBreaks || wrapWords != wordBreak) {
      stripNewlines = stripLineBreaks;
      wrapWords = wordBreak;
      if (fileType <= 0) {
        return;
      }
      if (fileOpened) {
        // Keeps the top line's distance from the head. For example, a head at 8000 and a top line
        // at 100 give (8192 + 100 - 8000) % 8192 = 292, so the new buffer starts at 0 and the top
        // line at 292.
        resetPosition(byteOffsets[0], 0, (bufferCapacity + lineStarts[0] - charOffsets[0]) % bufferCapacity);
        reloadSource();
      }
    }
  }

  /**
   * Reads record 1 into the fields, creating it from the default recordBytes on first use. It then
   * applies the font and rotation and, when the format version is 3 or more, takes archivePath and
   * fileName from records 2 and 3. It must run after screenWidth and screenHeight are set, because
   * applyLayout derives the line count from them. Every failure is swallowed and leaves the
   * defaults, and finally closes the store.
   */
  private void loadSettings() {
    String savedPath = "";
    String savedFileName = "";

    int formatVersion;

    try {
      recordStore = RecordStore.openRecordStore("RS_EBOOKV075", true);
      if (recordStore.getNumRecords() <= 0) {
        recordStore.addRecord(recordBytes, 0, recordBytes.length);
      }
      else {
        recordBytes = recordStore.getRecord(1);
      }
      // The version is stored as two base-100 digits; saveSettings writes version 4 as the bytes 0
      // and 4.
      formatVersion = recordBytes[0] * 100 + recordBytes[1];
      colorScheme = recordBytes[6];
      stripNewlines = recordBytes[7] != 0;
      // Inverse of saveSettings' (delay / 1000) - 10. A stored 5 gives 15000 ms, and a stored -10
      // gives 0, which turns auto-scroll off.
      scrollDelay = (recordBytes[8] + 10) * 1000;
      fontSize = recordBytes[9];
      wrapWords = recordBytes[10] != 0;
      rotation = recordBytes[11];
      showScrollbar = recordBytes[12] != 0;
      reachedEnd = recordBytes[14] != 0;

      timezoneOffset = recordBytes[15];

      applyLayout(fontSize, rotation);

      fileName = "";
      archivePath = "";
      if (formatVersion >= 3) {
        savedPath = MediaScreen.decodeString(recordStore.getRecord(2));
        savedFileName = MediaScreen.decodeString(recordStore.getRecord(3));
      }

      // A special root from MenuEntries overrides the saved book. When it names a different book,
      // the stored byte offset digits in recordBytes and markCharOffset are cleared.
      if (MenuEntries.isSpecialRoot()) {
        String rootDir = MenuEntries.getRootPath();
        String suffix = MenuEntries.getPathPrefix();
        if (!rootDir.equals(savedPath) || !suffix.equals(savedFileName)) {
          recordBytes[2] = recordBytes[3] = recordBytes[4] = recordBytes[5] = 0;
          markCharOffset = 0;
        }
        savedPath = rootDir;
        savedFileName = suffix;
      }

      if (FileUtil.getFileType(savedPath) == FileUtil.TYPE_ZIP) {
        System.out.println("ZIP = " + savedPath);
        System.out.println("fname = " + savedFileName);

        archivePath = savedPath;
        fileName = savedFileName;
      }
      else {
        try {
          archivePath = savedPath;
          fileName = savedFileName;
        }
        catch (Exception fce) {
        }
      }
    }
    catch (Exception e) {
    }
    finally {
      try {
        recordStore.closeRecordStore();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Writes the settings and position back. Record 1 is always replaced. Records 2 and 3 (archive
   * path and file name) are replaced when present and otherwise appended, and record 4 receives
   * the line starts. Appending assumes the store held only record 1 before, so the new records get
   * IDs 2, 3 and 4. Errors are swallowed, and finally closes the store.
   */
  private void saveSettings() {
    int formatVersion;

    try {
      recordStore = RecordStore.openRecordStore("RS_EBOOKV075", true);
      int recordCount = recordStore.getNumRecords();
      formatVersion = 4;
      recordBytes[0] = (byte)(formatVersion / 100);
      recordBytes[1] = (byte)(formatVersion % 100);
      // Stores the head byte offset as four base-100 digits, e.g. 1234567 becomes 1, 23, 45, 67.
      // Offsets of 128,000,000 or more overflow the first byte.
      recordBytes[2] = (byte)(byteOffsets[0] / 1000000);
      recordBytes[3] = (byte)((byteOffsets[0] / 10000) % 100);
      recordBytes[4] = (byte)((byteOffsets[0] / 100) % 100);
      recordBytes[5] = (byte)(byteOffsets[0] % 100);
      recordBytes[6] = (byte)colorScheme;
      recordBytes[7] = (byte)(stripNewlines ? 1 : 0);
      recordBytes[8] = (byte)((scrollDelay / 1000) - 10);
      recordBytes[9] = (byte)fontSize;
      recordBytes[10] = (byte)(wrapWords ? 1 : 0);
      recordBytes[11] = (byte)rotation;
      recordBytes[12] = (byte)(showScrollbar ? 1 : 0);
      recordBytes[14] = (byte)(reachedEnd ? 1 : 0);
      recordBytes[15] = (byte)timezoneOffset;

      recordStore.setRecord(1, recordBytes, 0, recordBytes.length);

      byte[] pathBytes;
      if (recordCount >= 3) {
        pathBytes = MediaScreen.encodeString(archivePath);
        recordStore.setRecord(2, pathBytes, 0, pathBytes.length);
        pathBytes = MediaScreen.encodeString(fileName);
        recordStore.setRecord(3, pathBytes, 0, pathBytes.length);
      }
      else {
        pathBytes = MediaScreen.encodeString(archivePath);
        recordStore.addRecord(pathBytes, 0, pathBytes.length);
        pathBytes = MediaScreen.encodeString(fileName);
        recordStore.addRecord(pathBytes, 0, pathBytes.length);
      }

      // Stores each of the 30 line starts relative to the head as two base-100 digits, e.g. 4321
      // becomes 43 and 21. Relative values stay below 8192, so both digits fit in a byte.
      byte[] offsetBytes = new byte[2 * lineCapacity];
      for (int j = 0; j < lineCapacity; j++) {
        offsetBytes[2 * j] = (byte)(((bufferCapacity + lineStarts[j] - charOffsets[0]) % bufferCapacity) / 100);
        offsetBytes[2 * j + 1] = (byte)(((bufferCapacity + lineStarts[j] - charOffsets[0]) % bufferCapacity) % 100);
      }
      if (recordCount >= 4) {
        recordStore.setRecord(4, offsetBytes, 0, offsetBytes.length);
      }
      else {
        recordStore.addRecord(offsetBytes, 0, offsetBytes.length);
      }
    }
    catch (Exception e) {
    }
    finally {
      try {
        recordStore.closeRecordStore();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Switches the media screen between playing and paused and starts a three-step popup (positive
   * for play, negative for pause). drawMessage and run count it back to 0.
   */
  private void togglePlayback() {
    if (ElsaRex.instance.mediaScreen.isPlaying()) {
      ElsaRex.instance.mediaScreen.setPlaying(false);
      flashFrames = -3;
    }
    else {
      ElsaRex.instance.mediaScreen.setPlaying(true);
      flashFrames = 3;
    }
  }

  public void toggleAutoScroll() {
    autoScrolling = !autoScrolling;
  }

  /**
   * Picks the font and line spacing for size code 0-5 and the visible area for rotation 0-3, then
   * rebuilds the page from the same top line. Even codes are plain and odd codes bold; 0-1 are
   * medium, 2-3 small and 4-5 large. An unknown code leaves the previous font or area in place.
   * The rebuild goes through resetPosition and reloadSource, so the current chunks are read again.
   */
  private void applyLayout(int fontSize, int orient) {
    switch (fontSize) {
      case 0:
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight() + 1;
        break;
      case 1:
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight() + 2;
        break;
      case 2:
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight() + 1;
        break;
      case 3:
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        lineHeight = font.getHeight() + 2;
        break;
      case 4:
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        lineHeight = font.getHeight() + 0;
        break;
      case 5:
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        lineHeight = font.getHeight() + 1;
        break;
      default:
        break;
    }

    switch (orient) {
      case 0:
        visibleHeight = screenHeight;
        visibleWidth = screenWidth;
        break;
      case 1:
        visibleHeight = screenWidth;
        visibleWidth = screenHeight;
        break;
      case 2:
        visibleHeight = screenHeight;
        visibleWidth = screenWidth;
        break;
      case 3:
        visibleHeight = screenWidth;
        visibleWidth = screenHeight;
        break;
      default:
        break;
    }

    // For example, a 320-pixel height with lineHeight 17 gives 18 lines. The cap at lineCapacity -
    // 1 keeps lineStarts[linesPerScreen] inside the array.
    linesPerScreen = visibleHeight / lineHeight;
    if (linesPerScreen >= lineCapacity) {
      linesPerScreen = lineCapacity - 1;
    }

    resetPosition(byteOffsets[0], 0, (bufferCapacity + lineStarts[0] - charOffsets[0]) % bufferCapacity);
    reloadSource();
  }

  /**
   * Jumps to a page of pageSize bytes and reloads with the top line at the buffer start. A value
   * of -2, or a page at or past the end, goes to the last pageSize bytes; page 0 or below goes to
   * the start. For example, with fileLength 10000, page 10 starts at byte 2560 and page 40 at byte
   * 9744.
   */
  public void gotoPage(int pageNum) {
    int targetOffset;
    if (pageNum == -2 || (pageNum * pageSize >= fileLength)) {
      targetOffset = (fileLength > pageSize) ? (fileLength - pageSize) : 0;
    }
    else {
      targetOffset = (pageNum <= 0) ? 0 : (pageNum * pageSize);
    }
    resetPosition(targetOffset, 0, 0);
    reloadSource();

    System.out.println("page " + pageNum);
  }

  /**
   * Switches the source to the built-in help stream, read as UTF-16 (fileType 8), or marks it
   * missing with -7 when the help length is 0. As with the file openers, a positive result means
   * the source is readable.
   */
  private int openBuiltin() {
    closeStreams();
    fileType = 0;
    fileLength = 0;
    int helpLen = LangStrings.helpLength();
    if (helpLen > 0) {
      fileType = 8;
      fileLength = helpLen;
    }
    else {
      fileType = -7;
    }
    resetPosition(0, 0, 0);
    return fileType;
  }

  /**
   * These three codes are the fileType % 3 == 2 case, one each for a file, a zip entry and the
   * help stream.
   */
  public boolean isUtf16Encoding() {
    return fileType == 2 || fileType == 5 || fileType == 8;
  }

  /**
   * Opens a plain file and sets fileType from its first three bytes. The type is -1 when the file
   * system reports the file missing, and -3 when opening or reading fails, after which the file is
   * closed again. Otherwise it is the detectBomLength code, or stays 0 when that code is 0.
   * fileLength comes from the open call. In every case the position is emptied at byte 0; the
   * caller sets the real position and reloads.
   */
  private int openCachedFile(String filePath) {
    closeStreams();
    fileType = 0;
    fileLength = 0;
    byte[] buf = new byte[3];
    try {
      if (fileAccess.isOpen() && !fileAccess.exists(filePath)) {
        fileType = -1;
      }
    }
    catch (Exception e) {
    }
    try {
      if (fileType >= 0) {
        fileLength = (int)fileAccess.open(filePath);
        fileAccess.readFile(filePath, buf, 0, 3);
        int bomLen = detectBomLength(buf);
        if (bomLen > 0) {
          fileType = bomLen;
        }
        System.out.println("File Type === " + fileType);
      }
    }
    catch (Exception e) {
      fileType = -3;
      try {
        fileAccess.close();
      }
      catch (Exception closeError) {
      }
    }
    resetPosition(0, 0, 0);

    return fileType;
  }

  /**
   * Opens an entry of a zip archive. fileType becomes 4, 5 or 6 (3 plus the detectBomLength code,
   * so % 3 still selects the encoding), stays 0 when no code is found, or becomes -5 on any
   * failure. openEntry inflates the entry once to count its bytes for fileLength. The archive is
   * closed again whenever the type is not positive.
   */
  private int openZipEntry(String zip, String fname) {
    closeStreams();
    fileType = 0;
    try {
      zipArchive = new ZipArchive("file:///" + zip);
      zipEntry = zipArchive.openEntry(fname);
      entryStream = zipArchive.openStream(zipEntry);
      byte[] buf = new byte[3];
      entryStream.read(buf, 0, 3);
      int bomLen = detectBomLength(buf);
      if (bomLen > 0) {
        fileType = 3 + bomLen;
      }
      System.out.println("Zip File Type === " + fileType);
    }
    catch (Exception e) {
      fileType = -5;
    }
    fileLength = 0;
    try {
      fileLength = zipEntry.getSize();
      System.out.println("fileLenght ===" + fileLength);
    }
    catch (Exception e1) {
    }
    resetPosition(0, 0, 0);
    try {
      if ( (fileType <= 0) && (zipArchive != null)) {
        zipArchive.close();
      }
    }
    catch (Exception e) {
    }
    return fileType;
  }

  /**
   * Releases every source before another is opened. Each close has its own try, so one failure
   * does not leave the others open. The stream fields are set to null, which makes readNextChunk
   * open a new stream at the tail.
   */
  private void closeStreams() {
    try {
      fileAccess.close();
    }
    catch (Exception e) {
    }

    try {
      if (zipArchive != null) {
        zipArchive.close();
      }
    }
    catch (Exception e) {
    }
    try {
      if (entryStream != null) {
        entryStream.close();
      }
      entryStream = null;
    }
    catch (Exception e) {
    }
    try {
      if (textStream != null) {
        textStream.close();
      }
      textStream = null;
    }
    catch (Exception e) {
    }
  }

  // Reads the chunk before the buffer head and prepends its text to the ring buffer
  private int readPreviousChunk() {
    int bytesRead = 0;
    byte[] chunk = new byte[bufferSize];
    char[] decoded = null;
    // UTF-16 sources never read their first two bytes, which hold the FF FE mark, so backward
    // reads stop at byte 2.
    int overlap = 0;
    if ((fileType % 3) == 2) {
      overlap = 2;
    }
    String path = archivePath + "/" + fileName;
    try {
      // The forward streams are closed because the backward read opens its own stream at an
      // earlier position.
      if (entryStream != null) {
        entryStream.close();
      }
      entryStream = null;
    }
    catch (Exception e) {
    }
    try {
      if (textStream != null) {
        textStream.close();
      }
      textStream = null;
    }
    catch (Exception e) {
    }
    try {
      int endPos = 0;
      if (fileType > 0) {
        // At byte 0 there is nothing before the head. Returning 0 tells scrollUpOneLine that it
        // has reached the file start.
        if (byteOffsets[0] <= 0) {
          return 0;
        }

        int start;
        int chunkSize;
        // Reads the bufferSize bytes just before the head, or everything from byte 0 (byte 2 for
        // UTF-16) when less is left. For example, a head at 5000 reads bytes 3976-4999, and a
        // UTF-16 head at 600 reads 598 bytes from byte 2.
        if (byteOffsets[0] < bufferSize + overlap) {
          start = overlap;
          chunkSize = byteOffsets[0] - overlap;
        }
        else {
          start = byteOffsets[0] - bufferSize;
          chunkSize = bufferSize;
        }
        if (fileType == 1 || fileType == 2 || fileType == 3) {
          fileAccess.openAt(path, start);
          bytesRead = fileAccess.readFile(path, chunk, 0, chunkSize);
        }
        else if (fileType == 4 || fileType == 5 || fileType == 6) {
          entryStream = zipArchive.openStream(zipEntry);
          entryStream.skip(start);
          bytesRead = entryStream.read(chunk, 0, chunkSize);
        }
        else {
          textStream = LangStrings.openHelpStream();
          textStream.skip(start);
          bytesRead = textStream.read(chunk, 0, chunkSize);
        }

        int[] flags = {
            0, 0};

        if ( (fileType % 3) == 1) {
          // Clearing the flag makes decodeFirstChar judge this chunk's first byte on its own
          // value.
          splitCharFlag = 0;
          decodeFirstChar(chunk, bytesRead, flags);
          decoded = GB2312Decoder.decodeGB2312(chunk, flags[0],
                                               (bytesRead - flags[1] - flags[0])).toCharArray();
        }
        else if ( (fileType % 3) == 0) {
          decodeLastChar(chunk, bytesRead, flags);
          decoded = new String(chunk, flags[0],
                               (bytesRead - flags[1] - flags[0]),
                               "UTF-8").toCharArray();
        }
        else if ( (fileType % 3) == 2) {
          decoded = GB2312Decoder.bytesToChars(chunk, 0, bytesRead);
        }

        // Characters are written backward from just before the head, skipping NUL and '\r' (and
        // '\n' when stripNewlines is set), so endPos counts only the characters actually stored.
        if (decoded != null) {
          for (int j = decoded.length - 1; j >= 0; j--) {
            if ( (decoded[j] == 0) || (decoded[j] == '\r') ||
                (stripNewlines && (decoded[j] == '\n'))) {
              continue;
            }

            endPos++;

            int index = (bufferCapacity - endPos + charOffsets[0]) % bufferCapacity;
            textBuffer[index] = decoded[j];
          }
        }
      }
      int nextSlot;

      // Finds the first pair of equal neighbouring slots, i.e. unused history. If there is none,
      // nextSlot 0 is used.
      for (nextSlot = 0; nextSlot < historySize - 1; nextSlot++) {
        if ( (byteOffsets[nextSlot] == byteOffsets[nextSlot + 1]) &&
            (charOffsets[nextSlot] == charOffsets[nextSlot + 1])) {
          break;
        }
      }
      if (nextSlot == historySize - 1) {
        nextSlot = 0;
      }

      // Each slot above nextSlot takes its lower neighbour's value, so slot 6 always ends up with
      // what slot 5 held and the tail moves back one boundary. Slot 0 is then moved back by the
      // bytes and characters just read.
      for (int j = historySize - 1; j > nextSlot; j--) {
        byteOffsets[j] = byteOffsets[j - 1];
        charOffsets[j] = charOffsets[j - 1];
      }

      byteOffsets[0] = byteOffsets[0] - bytesRead;

      charOffsets[0] = (charOffsets[0] + bufferCapacity - endPos) % bufferCapacity;

      // forward reads go on from the tail, not from the end of the chunk just read
      if (fileType == 1 || fileType == 2 || fileType == 3) {
        // The plain file is reopened at the new tail. Zip and help streams are only closed;
        // readNextChunk reopens them at the tail when it next runs.
        fileAccess.openAt(path, byteOffsets[historySize - 1]);
      }
      else if (entryStream != null) {
        entryStream.close();
        entryStream = null;
      }
      else if (textStream != null) {
        textStream.close();
        textStream = null;
      }
      return bytesRead;
    }
    catch (Exception e) {
      // On failure, the buffer and offsets keep any changes already made, and the count of bytes
      // read so far is returned.
      e.printStackTrace();
    }
    return bytesRead;
  }

  /**
   * Moves the view up one line. The visible starts shift down one slot, and a new top line is
   * measured backward from the old one, one character at a time, until the next character would no
   * longer fit the width. Returns 0 normally and -2 with no source. It returns -1 after reaching
   * the file start, where it resets to byte 0 and reloads.
   */
  public int scrollUpOneLine() {
    int i;
    int stop = 0;
    boolean isWordBreak = false;
    reachedEnd = false;
    if (fileType <= 0) {
      return -2;
    }

    for (i = linesPerScreen - 1; i >= 0; i--) {
      lineStarts[i + 1] = lineStarts[i];
    }
    int pos = lineStarts[0];

    int widthSoFar = 0;
    int wordBreakLoc = 0;

    while (widthSoFar < visibleWidth) {
      int head = charOffsets[0];
      int tail = charOffsets[historySize - 1];

      // When pos is at the head (with head and tail compared around the ring), the previous
      // character is not in the buffer yet. An earlier chunk is read and the step is tried again;
      // when nothing is left to read, the loop ends.
      if ( (tail > head && pos < tail && pos <= head) ||
          (tail < head && pos > tail && pos <= head)) {
        if (readPreviousChunk() > 0) {
          continue;
        }
      }
      else if ( (tail > head && pos <= tail && pos > head) ||
               (tail < head && ( (pos >= tail && pos > head) ||
                                    (pos <= tail && pos < head)))) {
        pos = (bufferCapacity + pos - 1) % bufferCapacity;
        char ch = textBuffer[pos];
        if (ch == ' ') {
          wordBreakLoc = pos;
        }
        // A '\n' directly before the old top line belongs to the new line. Any earlier '\n' ends
        // the previous paragraph, so the new line starts just after it.
        if ( (ch == '\n') && ( (pos + 1) % bufferCapacity != lineStarts[1])) {
          pos = (pos + 1) % bufferCapacity;
        }
        else {
          // The line is closed once the next earlier character would pass the width minus 2 pixels
          // for the scroll bar.
          widthSoFar += font.charWidth(ch);
          if (widthSoFar <= visibleWidth - (showScrollbar ? 2 : 0) -
              font.charWidth(textBuffer[(bufferCapacity + pos - 1) % bufferCapacity])) {
            continue;
          }
          isWordBreak = true;
        }
      }
      else {
        // pos lies outside the filled range, which also happens when the head equals the tail.
        // This is handled the same way as the file start.
        stop = 1;
      }
      break;
    }

    // With wrapWords false and the width reached, the line starts at the last space met while
    // walking backward, which is the one nearest its start. A space at buffer index 0 is ignored
    // because 0 means no space was seen.
    if (!wrapWords && wordBreakLoc != 0 && isWordBreak) {
      lineStarts[0] = wordBreakLoc % bufferCapacity;
    }
    else {
      lineStarts[0] = pos;
    }
    for (i = linesPerScreen + 1; i < lineCapacity; i++) {
      lineStarts[i] = lineStarts[linesPerScreen];
    }

    // When neither the buffer edge nor the file head was reached, the step is normal. Otherwise
    // the view is reset to byte 0, and -1 stops scrollUpPage.
    if (stop == 0 && (lineStarts[0] != charOffsets[0] || byteOffsets[0] != 0)) {
      return 0;
    }
    System.out.println("getLastLine,isFileHead...." + charOffsets[0]);
    resetPosition(0, 0, 0);
    reloadSource();
    return -1;
  }

  /**
   * Repeats scrollUpOneLine linesPerScreen times and stops early at the file start. It always
   * returns 0.
   */
  public int scrollUpPage() {
    int result = 0;
    for (int i = 0; i < linesPerScreen; i++) {
      if (scrollUpOneLine() < 0) {
        break;
      }
    }
    return result;
  }

  // Reads the chunk after the buffer tail and appends its text to the ring buffer
  private int readNextChunk() {
    int bytesRead = 0;
    byte[] chunk = new byte[bufferSize];
    char[] decoded = null;
    int numDecoded = 0;
    char firstCharacter = 0;
    char lastCharacter = 0;
    String path = archivePath + "/" + fileName;

    try {
      // Plain files continue from the FileSystem's current read position, which reloadSource and
      // readPreviousChunk set to the tail. Zip and help streams are reopened and skipped forward
      // to the tail byte when they were closed.
      if (fileType == 1 || fileType == 2 || fileType == 3) {
        bytesRead = fileAccess.readFile(path, chunk, 0, bufferSize);
      }
      else if (fileType == 4 || fileType == 5 || fileType == 6) {
        if (entryStream == null) {
          entryStream = zipArchive.openStream(zipEntry);
          entryStream.skip(byteOffsets[historySize - 1]);
        }
        bytesRead = entryStream.read(chunk, 0, bufferSize);
      }
      else if (fileType == 7 || fileType == 8 || fileType == 9) {
        if (textStream == null) {
          textStream = LangStrings.openHelpStream();
          textStream.skip(byteOffsets[historySize - 1]);
        }
        bytesRead = textStream.read(chunk, 0, bufferSize);
      }
      // At the end of the source nothing is stored, and 0 tells scrollDownOneLine to stop.
      if (bytesRead <= 0) {
        return 0;
      }
      int[] flags = {
          0, 0};
      if (fileType > 0) {
        if ( (fileType % 3) == 1) {
          firstCharacter = decodeFirstChar(chunk, bytesRead, flags);
          decoded = GB2312Decoder.decodeGB2312(chunk, flags[0],
                                               (bytesRead - flags[1] - flags[0])).toCharArray();
        }
        else if ( (fileType % 3) == 0) {
          lastCharacter = decodeLastChar(chunk, bytesRead, flags);
          decoded = new String(chunk, flags[0],
                               (bytesRead - flags[1] - flags[0]),
                               "UTF-8").toCharArray();
        }
        else if ( (fileType % 3) == 2) {
          decoded = GB2312Decoder.bytesToChars(chunk, 0, bytesRead);
        }
      }

      if (decoded != null) {
        int index;

        numDecoded = 0;

        // character split across the previous chunk boundary
        if ( (fileType % 3) == 1 && firstCharacter != 0) {
          index = (numDecoded + charOffsets[historySize - 1]) % bufferCapacity;
          textBuffer[index] = firstCharacter;
          numDecoded++;
        }
        if ( (fileType % 3) == 0 && lastCharacter != 0) {
          index = (numDecoded + charOffsets[historySize - 1]) % bufferCapacity;
          textBuffer[index] = lastCharacter;
          numDecoded++;
        }

        // NUL and '\r' are always dropped, and '\n' too when stripNewlines is set. numDecoded
        // counts only the stored characters, so the tail moves by exactly that many.
        for (int j = 0; j < decoded.length; j++) {
          if ( (decoded[j] == 0) || (decoded[j] == '\r')) {
            continue;
          }
          if ( (!stripNewlines) || (stripNewlines && (decoded[j] != '\n'))) {
            index = (numDecoded + charOffsets[historySize - 1]) % bufferCapacity;
            textBuffer[index] = decoded[j];
            numDecoded++;
          }
        }
        // In a GB2312 chunk, a last stored character that is a space but was not produced by a raw
        // space byte is treated as a cut character. The space is taken back and the tail byte
        // count leaves out the last byte. splitCharFlag then makes decodeFirstChar join that byte,
        // kept in partialBytes[0], with the next chunk's first byte.
        if ( ( (fileType % 3) == 1) &&
            (textBuffer[ (numDecoded + charOffsets[historySize - 1] - 1) % bufferCapacity] ==
             ' ') &&
            ( (int)chunk[bytesRead - 1] != 32)) {
          numDecoded--;
          bytesRead--;
          this.splitCharFlag = 1;
        }
      }

      int nextSlot;

      // Uses the same slot search as readPreviousChunk. The first equal neighbouring pair is free
      // history; if there is none, the oldest chunk (slot 0) is given up.
      for (nextSlot = 0; nextSlot < historySize - 1; nextSlot++) {
        if ( (byteOffsets[nextSlot] == byteOffsets[nextSlot + 1]) &&
            (charOffsets[nextSlot] == charOffsets[nextSlot + 1])) {
          break;
        }
      }
      if (nextSlot == historySize - 1) {
        nextSlot = 0;
      }

      // The slots from nextSlot on move one step toward the head, then the tail advances. For
      // example, starting from seven slots at 0, six 1024-byte reads give 0, 1024, ..., 6144, and
      // a seventh read moves the head to 1024 and the tail to 7168.
      for (int j = nextSlot; j < historySize - 1; j++) {
        byteOffsets[j] = byteOffsets[j + 1];
        charOffsets[j] = charOffsets[j + 1];
      }
      byteOffsets[historySize - 1] = byteOffsets[historySize - 1] + bytesRead;

      charOffsets[historySize - 1] = (charOffsets[historySize - 1] + numDecoded) % bufferCapacity;

      return bytesRead;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return bytesRead;
  }

  // GB2312: finds the byte range of whole characters and decodes the character carried over from the previous chunk
  private char decodeFirstChar(byte[] chunk, int bytesRead, int[] flags) {
    char result = 0;
    String decoded = null;
    if (bytesRead < 2) {
      return 0;
    }

    int prefix;
    // The first byte is a trail byte when the previous chunk ended on a lead byte, or when it is
    // neither ASCII nor the start of a pair in the GB2312 ranges (0xA0-0xF7 lead, 0xA0-0xFE trail,
    // written here as negative Java bytes). In that case flags[0] = 1 skips it in the main decode.
    if (this.splitCharFlag == 1) {
      prefix = 1;
    }
    else {
      if ( (chunk[0] >= 0 && chunk[0] < 127) ||
          ( (chunk[0] >= -0x60 && chunk[0] <= -0x9) &&
           (chunk[1] >= -0x60 && chunk[1] <= -0x2))) {
        prefix = 0;
      }
      else {
        prefix = 1;
      }
    }
    flags[0] = prefix;

    // partialBytes[0] still holds the previous chunk's last byte, so decoding the pair gives the
    // character split across the boundary.
    partialBytes[1] = chunk[0];
    if (prefix == 1) {
      try {
        decoded = GB2312Decoder.decodeGB2312(partialBytes, 0, 2);
      }
      catch (Exception e) {}
    }
    int suffix;

    splitCharFlag = 0;
    // A last byte that is ASCII, or that completes a pair with the byte before it, ends the chunk
    // cleanly. Otherwise it is a lead byte: flags[1] = 1 drops it from this decode, and
    // splitCharFlag with partialBytes[0] carries it into the next call.
    if ( (chunk[bytesRead - 1] >= 0 && chunk[bytesRead - 1] < 127) ||
        ( (chunk[bytesRead - 2] >= -0x60 && chunk[bytesRead - 2] <= -0x9) &&
         (chunk[bytesRead - 1] >= -0x60 && chunk[bytesRead - 1] <= -0x2))) {
      suffix = bytesRead - 1;
    }
    else {
      splitCharFlag = 1;
      suffix = bytesRead - 2;
    }
    partialBytes[0] = chunk[bytesRead - 1];
    if (suffix < flags[0]) {
      flags[1] = flags[0];
    }
    else {
      flags[1] = bytesRead - 1 - suffix;
    }
    if (decoded != null && decoded.length() > 0) {
      result = decoded.toCharArray()[0];
    }
    return result;
  }

  // UTF-8: finds the byte range of whole characters and decodes the character carried over from the previous chunk
  private char decodeLastChar(byte[] chunk, int bytesRead, int[] flags) {
    char result = 0;
    int validStart = 0;
    // Skips leading bytes until one starts a whole 1-, 2- or 3-byte sequence. The skipped
    // continuation bytes (flags[0]) finish the character begun at the end of the previous chunk.
    while (validStart < bytesRead) {
      if ( (chunk[validStart] >= 0 && chunk[validStart] <= 0x7F) ||
          (validStart + 1 < bytesRead &&
           (chunk[validStart] & 0xFF) >= 0xC0 && ( (chunk[validStart] & 0xFF) <= 0xDF) &&
           (chunk[validStart + 1] & 0xFF) >= 0x80 && ( (chunk[validStart + 1] & 0xFF) <= 0xBF)) ||
          (validStart + 2 < bytesRead &&
           (chunk[validStart] & 0xFF) >= 0xE0 && ( (chunk[validStart] & 0xFF) <= 0xEF) &&
           (chunk[validStart + 1] & 0xFF) >= 0x80 && ( (chunk[validStart + 1] & 0xFF) <= 0xBF) &&
           (chunk[validStart + 2] & 0xFF) >= 0x80 && ( (chunk[validStart + 2] & 0xFF) <= 0xBF))) {
        break;
      }
      validStart++;
    }
    flags[0] = validStart;

    // For example, 'é' (C3 A9) cut after C3: the previous call left C3 in decodeBuffer, this chunk
    // starts with A9, so flags[0] = 1 and decodeBuffer becomes C3 A9.
    if (flags[0] == 2) {
      decodeBuffer[decodeCount++] = chunk[validStart - 2];
      decodeBuffer[decodeCount++] = chunk[validStart - 1];
    }
    if (flags[0] == 1) {
      decodeBuffer[decodeCount++] = chunk[validStart - 1];
    }

    String decoded = null;
    try {
      // Only a complete, well-formed 1-3 byte sequence is decoded; anything else yields no joined
      // character and returns 0.
      if ( (decodeCount == 1 && decodeBuffer[0] >= 0 && decodeBuffer[0] <= 0x7F) ||
          (decodeCount == 2 &&
           (decodeBuffer[0] & 0xFF) >= 0xC0 && ( (decodeBuffer[0] & 0xFF) <= 0xDF) &&
           (decodeBuffer[1] & 0xFF) >= 0x80 && ( (decodeBuffer[1] & 0xFF) <= 0xBF)) ||
          (decodeCount == 3 &&
           (decodeBuffer[0] & 0xFF) >= 0xE0 && ( (decodeBuffer[0] & 0xFF) <= 0xEF) &&
           (decodeBuffer[1] & 0xFF) >= 0x80 && ( (decodeBuffer[1] & 0xFF) <= 0xBF) &&
           (decodeBuffer[2] & 0xFF) >= 0x80 && ( (decodeBuffer[2] & 0xFF) <= 0xBF))) {
        decoded = new String(decodeBuffer, 0, decodeCount, "UTF-8");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Scans backward for the last byte that ends a whole sequence. The 1 or 2 bytes after it
    // (flags[1]) form an unfinished character, which is left out of this decode and saved in
    // decodeBuffer for the next chunk.
    decodeCount = 0;
    int validEnd = bytesRead - 1;
    while (validEnd >= 0) {
      if ( (chunk[validEnd] >= 0 && chunk[validEnd] <= 0x7F) ||
          (validEnd >= 1 &&
           (chunk[validEnd] & 0xFF) >= 0x80 && ( (chunk[validEnd] & 0xFF) <= 0xBF) &&
           (chunk[validEnd - 1] & 0xFF) >= 0xC0 && ( (chunk[validEnd - 1] & 0xFF) <= 0xDF)) ||
          (validEnd >= 2 &&
           (chunk[validEnd] & 0xFF) >= 0x80 && ( (chunk[validEnd] & 0xFF) <= 0xBF) &&
           (chunk[validEnd - 1] & 0xFF) >= 0x80 && ( (chunk[validEnd - 1] & 0xFF) <= 0xBF) &&
           (chunk[validEnd - 2] & 0xFF) >= 0xE0 && ( (chunk[validEnd - 2] & 0xFF) <= 0xEF))) {
        break;
      }
      validEnd--;
    }
    if (validEnd < flags[0]) {
      flags[1] = flags[0];
    }
    else {
      flags[1] = bytesRead - 1 - validEnd;
    }
    if (flags[1] == 2) {
      decodeBuffer[decodeCount++] = chunk[validEnd + 1];
      decodeBuffer[decodeCount++] = chunk[validEnd + 2];
    }
    if (flags[1] == 1) {
      decodeBuffer[decodeCount++] = chunk[validEnd + 1];
    }
    if (decoded != null && decoded.length() > 0) {
      result = decoded.toCharArray()[0];
    }
    return result;
  }

  /**
   * Moves the view down one line. The starts shift up one slot, and the end of the new bottom line
   * is measured forward from the old bottom start, reading the next chunk whenever the walk
   * reaches the tail. A '\n' ends the line and stays in it. Returns -2 with no source and 0
   * otherwise, so scrollDownPage never stops early; the end of the book is reported through
   * reachedEnd.
   */
  public int scrollDownOneLine() {
    int i;
    int pos;
    boolean isWordBreak = false;

    if (fileType <= 0) {
      return -2;
    }

    for (i = 0; i < linesPerScreen; i++) {
      lineStarts[i] = lineStarts[i + 1];
    }
    pos = lineStarts[linesPerScreen];

    int widthSoFar = 0;
    int wordBreakLoc = 0;

    while (widthSoFar < visibleWidth) {
      int head = charOffsets[0];
      int tail = charOffsets[historySize - 1];
      // When pos is at the tail, the next character is not loaded yet: a chunk is read and the
      // step is tried again, or the walk stops when the source is used up. A head equal to the
      // tail matches neither branch, so an empty buffer ends the walk at once; reloadSource reads
      // chunks before its first scroll.
      if ( (tail > head && pos >= tail && pos > head) ||
          (tail < head && pos >= tail && pos < head)) {
        if (readNextChunk() > 0) {
          continue;
        }
      }
      else if ( (tail > head && pos <= tail && pos >= head) ||
               (tail < head && ( (pos >= tail && pos >= head) ||
                                 (pos <= tail && pos <= head)))) {
        char ch = textBuffer[pos];
        if (ch == ' ') {
          wordBreakLoc = pos;
        }
        pos = (pos + 1) % bufferCapacity;
        if (ch != '\n') {
          widthSoFar += font.charWidth(ch);
          // The line closes once the next character would pass the width minus the scroll bar's 2
          // pixels.
          if (widthSoFar <= visibleWidth - (showScrollbar ? 2 : 0) -
              font.charWidth(textBuffer[pos])) {
            continue;
          }
          isWordBreak = true;
        }
      }
      break;
    }
    // With wrapWords false, the break moves to just after the last space seen, so the word that
    // did not fit goes to the next line.
    if (!wrapWords && wordBreakLoc != 0 && isWordBreak) {
      lineStarts[linesPerScreen] = (wordBreakLoc + 1) % bufferCapacity;
    }
    else {
      lineStarts[linesPerScreen] = pos;
    }
    for (i = linesPerScreen + 1; i < lineCapacity; i++) {
      lineStarts[i] = lineStarts[linesPerScreen];
    }
    // reachedEnd makes renderText draw the end marker once the bottom line stops at the tail and
    // the tail byte is at or past fileLength.
    if (lineStarts[linesPerScreen] == charOffsets[historySize - 1] &&
        byteOffsets[historySize - 1] >= fileLength) {
      reachedEnd = true;
      return 0;
    }
    return 0;
  }

  /**
   * Runs scrollDownOneLine linesPerScreen times. reloadSource also uses it to lay out a fresh
   * page, and the worker uses it for each auto-scroll step.
   */
  public int scrollDownPage() {
    int result = 0;
    for (int i = 0; i < linesPerScreen; i++) {
      if (scrollDownOneLine() < 0) {
        break;
      }
    }
    return result;
  }

  /**
   * Builds HH:MM from the seconds of the current UTC day plus timezoneOffset hours. Adding 24
   * before % 24 keeps the hour non-negative for offsets down to -24; for example, 03:10 UTC with
   * offset -5 gives (3 - 5 + 24) % 24 = 22, shown as 22:10.
   */
  public static String formatCurrentTime() {
    StringBuffer sb = new StringBuffer("");
    long seconds = (System.currentTimeMillis() / 1000) % (3600 * 24);
    int hours = (int) ( (seconds / 3600) +timezoneOffset + 24) % 24;
    int minutes = (int) ( (seconds % 3600) / 60);
    sb.append(hours / 10).append(hours % 10).append(":").append(minutes / 10).append(minutes % 10);
    return sb.toString();
  }

  /**
   * Each visibility change restarts the idle count; run adds to that count only while the canvas
   * is shown.
   */
  public void hideNotify() {
    idleMillis = 0;
  }

  public void showNotify() {
    idleMillis = 0;
    hiddenNotify = false;
  }

  /**
   * Switches between the book (any mode except 1) and the built-in help (mode 1), keeping each
   * one's position. The first call for the book only opens the saved book at its bookmark.
   * Entering help stores the book position in the mark and resumes help at
   * prevByteOffset/prevCharOffset; leaving help does the reverse. A position is the head byte
   * offset plus the top line's index relative to the head, which resetPosition and reloadSource
   * turn back into a page.
   */
  public void setMode(int newMode) {
    if (newMode != 1 && !fileOpened) {
      openCurrentFile();
      fileOpened = true;
      mode = 0;
      return;
    }
    if (mode == newMode) {
      return;
    }
    mode = newMode;
    int prevByte = byteOffsets[0];
    int prevChar = (bufferCapacity + lineStarts[0] - charOffsets[0]) % bufferCapacity;
    int newByte;
    int newChar;
    if (newMode == 1) {
      markByteOffset = prevByte;
      markCharOffset = prevChar;
      openBuiltin();
      newByte = prevByteOffset;
      newChar = prevCharOffset;
    }
    else {
      prevByteOffset = prevByte;
      prevCharOffset = prevChar;
      if (FileUtil.getFileType(archivePath) == FileUtil.TYPE_ZIP) {
        openZipEntry(archivePath, fileName);
      }
      else
        openCachedFile(archivePath + "/" + fileName);
      newByte = markByteOffset;
      newChar = markCharOffset;
    }
    resetPosition(newByte, 0, newChar);
    reloadSource();
  }

  /**
   * Handles reader keys unless the key is the menu or select key or the navigator is active; those
   * presses only set softKeyPressed, so the release goes to the navigator. '#' starts media key
   * mode, where the direction keys (turned with the rotation) change volume and track, 3 cycles
   * the font size and '*' toggles playback with a popup. Outside that mode, keys control
   * auto-scroll, the player, the info page (1, while held), the colour scheme (0), rotation and
   * copying, before handleKeyAction scrolls. Each press restarts the idle count.
   */
  protected synchronized void keyPressed(int keyCode) {
    idleMillis = 0;
    if (keyCode != LyricMenu.menuKey && keyCode != LyricMenu.selectKey &&
        !ElsaRex.instance.navigator.isActive()) {
      this.lastKey = keyCode;
      if (keyCode == Canvas.KEY_POUND) {
        mediaKeyMode = true;
      }
      // while '#' is held the keys control the player
      if (mediaKeyMode) {
        if (lastKey == Canvas.KEY_NUM3) {
          applyLayout(fontSize = (fontSize + 1) % 6, rotation);
        }
        // Each group matches the same direction on the rotated page: 2 at rotation 0, 6 at 1, 8 at
        // 2 and 4 at 3 all raise the volume.
        if (keyCode == Canvas.KEY_NUM2 && rotation == 0 || keyCode == Canvas.KEY_NUM6 && rotation == 1 ||
            keyCode == Canvas.KEY_NUM8 && rotation == 2 || keyCode == Canvas.KEY_NUM4 && rotation == 3) {
          ElsaRex.instance.mediaScreen.volumeUp();
        }
        if (keyCode == Canvas.KEY_NUM8 && rotation == 0 || keyCode == Canvas.KEY_NUM4 && rotation == 1 ||
            keyCode == Canvas.KEY_NUM2 && rotation == 2 || keyCode == Canvas.KEY_NUM6 && rotation == 3) {
          ElsaRex.instance.mediaScreen.volumeDown();
        }
        if (keyCode == Canvas.KEY_NUM4 && rotation == 0 || keyCode == Canvas.KEY_NUM2 && rotation == 1 ||
            keyCode == Canvas.KEY_NUM6 && rotation == 2 || keyCode == Canvas.KEY_NUM8 && rotation == 3) {
          ElsaRex.instance.mediaScreen.playPrevious();
        }
        if (keyCode == Canvas.KEY_NUM6 && rotation == 0 || keyCode == Canvas.KEY_NUM8 && rotation == 1 ||
            keyCode == Canvas.KEY_NUM4 && rotation == 2 || keyCode == Canvas.KEY_NUM2 && rotation == 3) {
          ElsaRex.instance.mediaScreen.playNext();
        }
        if (keyCode == Canvas.KEY_STAR) {
          togglePlayback();
          repaint();
        }
        return;
      }
      if (keyCode == LyricMenu.rightSoftKey) {
        hiddenNotify = true;
        ElsaRex.instance.showMedia();
      }
      if (keyCode == Canvas.KEY_NUM3) {
        toggleAutoScroll();
      }
      if (keyCode == Canvas.KEY_NUM9) {
        openPlayer();
      }
      if (keyCode == Canvas.KEY_NUM5 || keyCode == -39) {
        ElsaRex.instance.mediaScreen.togglePlay();
      }
      if (keyCode == Canvas.KEY_NUM7) {
        ElsaRex.instance.mediaScreen.stop();
      }
      if (keyCode == Canvas.KEY_STAR) {
        ElsaRex.instance.mediaScreen.cycleRepeatMode();
      }
      if (keyCode == Canvas.KEY_NUM1) {
        showInfo = true;
      }
      if (keyCode == Canvas.KEY_NUM0) {
        colorScheme = (colorScheme + 1) % backgroundColors.length;
      }
      if (keyCode == LyricMenu.rotateKey) {
        cycleOrientation();
      }
      if (keyCode == LyricMenu.copyKey) {
        copyVisibleText();
      }
      handleKeyAction(keyCode);
      repaint();
      return;
    }
    softKeyPressed = true;
  }

  /**
   * Finishes the gestures started in keyPressed. In media key mode every release except '#' is
   * ignored. Releasing '#' leaves that mode and calls advanceOffset when no other key was pressed
   * while it was held, because lastKey is then still '#'. Releasing 1 hides the info page.
   * Releases of presses that went to the navigator are passed to it with the rotation.
   */
  protected synchronized void keyReleased(int keyCode) {
    // the host hands on the release of a key that was pressed on the screen before
    if (!softKeyPressed && (keyCode == LyricMenu.menuKey || keyCode == LyricMenu.selectKey)) {
      return;
    }
    if (!softKeyPressed && keyCode != LyricMenu.menuKey &&
        keyCode != LyricMenu.selectKey && !ElsaRex.instance.navigator.isActive()) {
      if (mediaKeyMode) {
        if (keyCode != Canvas.KEY_POUND) {
          return;
        }
        mediaKeyMode = false;
      }
      if (lastKey == Canvas.KEY_POUND) {
        advanceOffset();
      }
      if (keyCode == Canvas.KEY_NUM1) {
        showInfo = false;
      }
      this.lastKey = 0;
      repaint();
      return;
    }
    ElsaRex.instance.navigator.onKeyPressed(rotation, keyCode);
    repaint();
    softKeyPressed = false;
  }

  /**
   * Held keys repeat the scroll actions of handleKeyAction. Navigator keys are passed on with the
   * rotation, and the next release is marked for the navigator.
   */
  protected synchronized void keyRepeated(int keyCode) {
    if (keyCode != LyricMenu.menuKey && keyCode != LyricMenu.selectKey &&
        !ElsaRex.instance.navigator.isActive()) {
      handleKeyAction(keyCode);
      repaint();
      return;
    }
    ElsaRex.instance.navigator.onKeyRepeated(rotation, keyCode);
    repaint();
    softKeyPressed = true;
  }

  /**
   * Maps keys to line and page scrolling for the current rotation. Rotation 2 reverses rotation 0
   * and rotation 3 reverses rotation 1; in the sideways rotations, 4 and 6 move by single lines.
   * Key codes -30 and -31 share the page actions with the menu's direction keys.
   */
  private void handleKeyAction(int keyCode) {
    if (rotation == 0) {
      if (keyCode == Canvas.KEY_NUM2) {
        scrollUpOneLine();
      }
      if (keyCode == Canvas.KEY_NUM8) {
        scrollDownOneLine();
      }
      if (keyCode == Canvas.KEY_NUM4 ||
          keyCode == LyricMenu.leftKey ||
          keyCode == LyricMenu.upKey ||
          keyCode == -30) {
        scrollUpPage();
      }
      if (keyCode == Canvas.KEY_NUM6 ||
          keyCode == LyricMenu.rightKey ||
          keyCode == LyricMenu.downKey ||
          keyCode == -31) {
        scrollDownPage();
      }
    }

    if (rotation == 1) {
      if (keyCode == Canvas.KEY_NUM2 ||
          keyCode == LyricMenu.rightKey ||
          keyCode == LyricMenu.upKey ||
          keyCode == -30) {
        scrollUpPage();
      }
      if (keyCode == Canvas.KEY_NUM8 ||
          keyCode == LyricMenu.leftKey ||
          keyCode == LyricMenu.downKey ||
          keyCode == -31) {
        scrollDownPage();
      }
      if (keyCode == Canvas.KEY_NUM4) {
        scrollDownOneLine();
      }
      if (keyCode == Canvas.KEY_NUM6) {
        scrollUpOneLine();
      }
    }

    if (rotation == 2) {
      if (keyCode == Canvas.KEY_NUM2) {
        scrollDownOneLine();
      }
      if (keyCode == Canvas.KEY_NUM8) {
        scrollUpOneLine();
      }
      if (keyCode == Canvas.KEY_NUM4 ||
          keyCode == LyricMenu.leftKey ||
          keyCode == LyricMenu.upKey ||
          keyCode == -30) {
        scrollDownPage();
      }
      if (keyCode == Canvas.KEY_NUM6 ||
          keyCode == LyricMenu.rightKey ||
          keyCode == LyricMenu.downKey ||
          keyCode == -31) {
        scrollUpPage();
      }
    }

    if (rotation == 3) {
      if (keyCode == Canvas.KEY_NUM2 ||
          keyCode == LyricMenu.rightKey ||
          keyCode == LyricMenu.upKey ||
          keyCode == -30) {
        scrollDownPage();
      }
      if (keyCode == Canvas.KEY_NUM8 ||
          keyCode == LyricMenu.leftKey ||
          keyCode == LyricMenu.downKey ||
          keyCode == -31) {
        scrollUpPage();
      }
      if (keyCode == Canvas.KEY_NUM4) {
        scrollUpOneLine();
      }
      if (keyCode == Canvas.KEY_NUM6) {
        scrollDownOneLine();
      }
    }
  }

  /**
   * Draws the auto-scroll wait straight onto the screen as a red line along one edge, whose length
   * is scrollProgress / scrollDelay of that edge. For example, 3000 of 10000 ms on a 320-pixel
   * height at rotation 0 draws from y 0 to y 96 on the right edge. scrollDelay must be non-zero,
   * which paint checks.
   */
  private void drawScrollIndicator(Graphics g) {
    g.setColor(0xff0000);
    switch (rotation) {
      case 1:
        g.drawLine(screenWidth - screenWidth * scrollProgress / scrollDelay, screenHeight - 1,
                   screenWidth, screenHeight - 1);
        break;
      case 2:
        g.drawLine(screenWidth - 1, screenHeight - screenHeight * scrollProgress / scrollDelay,
                   screenWidth - 1, screenHeight);
        break;
      case 3:
        g.drawLine(0, screenHeight - 1, screenWidth * scrollProgress / scrollDelay,
                   screenHeight - 1);
        break;
      default:
        g.drawLine(screenWidth - 1, 0, screenWidth - 1, screenHeight * scrollProgress / scrollDelay);
        break;
    }
  }

  /**
   * Draws a centred popup over the page. While flashFrames is non-zero it shows the play or pause
   * text and steps flashFrames toward 0. Otherwise it shows the seconds left when fewer than 10
   * remain before the idle timeout; for example, a timeout of 60 with 52000 idle ms shows 8.
   * Afterwards the page font is set again.
   */
  private void drawMessage() {
    int messageWidth = 0;
    int messageOffsetX = 0;
    int messageOffsetY = 0;
    String prefix = "";
    if (flashFrames != 0) {
      prefix = (flashFrames > 0) ? LangStrings.playText : LangStrings.pauseText;
      flashFrames += (flashFrames > 0) ? -1 : 1;
    }
    else if (timeoutSeconds != 0 && (timeoutSeconds - idleMillis / 1000) < 10) {
      prefix = LangStrings.countdownPrefix +
          (timeoutSeconds - idleMillis / 1000) + LangStrings.secondsSuffix;
    }
    if (flashFrames != 0 || (timeoutSeconds != 0 && (timeoutSeconds - idleMillis / 1000) < 10)) {
      Font popupFont = Font.getFont(Font.FACE_SYSTEM,
                                    Font.STYLE_PLAIN, Font.SIZE_SMALL);
      messageWidth = popupFont.stringWidth(prefix);
      messageOffsetX = (visibleWidth - messageWidth) / 2;
      messageOffsetY = (visibleHeight - popupFont.getHeight()) / 2;
      offscreenGraphics.setColor(0xddcc66);
      offscreenGraphics.
          drawRoundRect(messageOffsetX - 1, messageOffsetY, messageWidth + 4,
                        popupFont.getHeight() + 4, 4, 4);
      offscreenGraphics.setColor(0xbbbbbb);
      offscreenGraphics.
          fillRect(messageOffsetX, messageOffsetY + 1, messageWidth + 3,
                   popupFont.getHeight() + 3);
      offscreenGraphics.setColor(0x333333);
      offscreenGraphics.setFont(popupFont);
      offscreenGraphics.
          drawString(prefix, messageOffsetX + 1, messageOffsetY + 3, 0);
      offscreenGraphics.setFont(font);
    }
  }

  /**
   * Lets the navigator paint into the same off-screen image after the text and popup, so anything
   * it draws covers them before the image is copied to the screen.
   */
  private void drawBackground() {
    if (ElsaRex.instance != null && ElsaRex.instance.navigator != null) {
      ElsaRex.instance.navigator.paint(0, 0, visibleWidth, visibleHeight, offscreenGraphics);
    }
  }

  /**
   * Copies the visible area of the off-screen page to the top left of the screen, turned 90, 180
   * or 270 degrees for rotations 1-3. For rotations 1 and 3 the visible width and height are the
   * screen's sides swapped.
   */
  private void drawRotatedBuffer(Graphics target) {
    int transform;
    switch (rotation) {
      case 1:
        transform = Sprite.TRANS_ROT90;
        break;
      case 2:
        transform = Sprite.TRANS_ROT180;
        break;
      case 3:
        transform = Sprite.TRANS_ROT270;
        break;
      default:
        transform = Sprite.TRANS_NONE;
        break;
    }
    target.drawRegion(offscreenImage, 0, 0, visibleWidth, visibleHeight, transform, 0, 0, 0);
  }

  /**
   * A repaint asked for only to advance the auto-scroll line draws just that line on the current
   * screen and returns, unless a popup is due. Every other repaint renders the text, popup and
   * navigator off screen and then copies the result rotated.
   */
  protected void paint(Graphics g) {
    if (scrollRedrawFlag && scrollDelay != 0) {
      drawScrollIndicator(g);
      scrollRedrawFlag = false;
      if (flashFrames == 0 && (timeoutSeconds == 0 || (timeoutSeconds - idleMillis / 1000) >= 10)) {
        return;
      }
    }
    renderText();
    drawMessage();
    drawBackground();
    drawRotatedBuffer(g);
  }

  /**
   * Stops the worker loop, closes the sources, and saves the settings and, once a book has been
   * opened with a path, its bookmark.
   */
  public void pauseAndSave() {
    running = false;
    try {
      fileAccess.close();
    }
    catch (Exception e) {
    }
    try {
      if (zipArchive != null) {
        zipArchive.close();
      }
    }
    catch (Exception e) {
    }
    saveSettings();
    if (fileOpened && (!archivePath.equals("") && !archivePath.equals(""))) {
      saveBookmark(archivePath + "/" + fileName);
    }
  }

  /**
   * run lowers timeCounter by one per pass and never below 0.
   */
  public void resetTimeCounter() {
    timeCounter = 2;
  }

  /**
   * Fills the buffer after resetPosition has emptied it. It clears the split-character state of
   * both decoders, points the source at the tail byte offset, reads six chunks forward and lays
   * out one page from lineStarts. Nothing happens for a non-positive fileType, a zero fileLength
   * leaves the buffer empty, and open errors are swallowed.
   */
  private void reloadSource() {
    System.out.println("Reload..." + fileType);
    splitCharFlag = 0;
    decodeCount = 0;
    if (fileType <= 0) {
      return;
    }
    // A plain file is repositioned by opening it at the offset. Zip and help streams are reopened
    // from their start and skipped forward instead.
    if (fileType == 1 || fileType == 2 || fileType == 3) {
      try {
        fileAccess.openAt(archivePath + "/" + fileName, byteOffsets[historySize - 1]);
      }
      catch (Exception e) {
      }
    }
    if (fileType == 4 || fileType == 5 || fileType == 6) {
      try {
        if (entryStream != null) {
          entryStream.close();
        }
        entryStream = zipArchive.openStream(zipEntry);
        entryStream.skip(byteOffsets[historySize - 1]);
      }
      catch (Exception e) {
      }
    }
    if (fileType == 7 || fileType == 8 || fileType == 9) {
      try {
        if (textStream != null) {
          textStream.close();
        }
        textStream = LangStrings.openHelpStream();
        textStream.skip(byteOffsets[historySize - 1]);
      }
      catch (Exception e) {
      }
    }
    if (fileLength > 0) {
      // Six reads fill the six chunk slots; for example, starting from byte 0 the slots end as 0,
      // 1024, ..., 6144.
      for (int i = 0; i < 6; i++) {
        readNextChunk();
      }
    }
    if (fileLength > 0) {
      scrollDownPage();
    }
    System.out.println("Reload OK.");
    System.gc();
  }

  /**
   * Turns the page a further quarter turn and lays it out again for the new width and height.
   */
  public void cycleOrientation() {
    applyLayout(fontSize, rotation = (rotation + 1) % 4);
  }

  /**
   * Writes the book position to an 8-byte .bm file in the bookmarks directory. The file name is
   * the full path with ':', '\\', '/' and '.' turned into '_', so root/books/a.txt becomes
   * root_books_a_txt.bm. While the help text is shown, the stored mark is written, so the book
   * position is what gets saved. An error from createFile is ignored and the write is still tried;
   * all errors are swallowed.
   */
  private void saveBookmark(String fileName) {
    String bookmarkPath;
    byte[] buf = new byte[8];
    bookmarkPath = FileUtil.getBookmarksDir() +
        fileName.replace(':', '_').replace('\\', '_').replace('/', '_').replace('.', '_') +
        ".bm";
    int bookmarkByteOffset = (mode == 1) ? markByteOffset : byteOffsets[0];
    // Bytes 0-3 hold the byte offset as base-100 digits. Bytes 4-5 hold the character index's two
    // low digits and bytes 6-7 its high digits, an order that loadBookmark mirrors.
    buf[0] = (byte)(bookmarkByteOffset / 1000000);
    buf[1] = (byte)((bookmarkByteOffset / 10000) % 100);
    buf[2] = (byte)((bookmarkByteOffset / 100) % 100);
    buf[3] = (byte)(bookmarkByteOffset % 100);
    int bookmarkCharOffset;
    if (mode == 1) {
      bookmarkCharOffset = markCharOffset;
    }
    else
      bookmarkCharOffset = (bufferCapacity + lineStarts[0] - charOffsets[0]) % bufferCapacity;
    buf[4] = (byte)((bookmarkCharOffset / 100) % 100);
    buf[5] = (byte)(bookmarkCharOffset % 100);
    buf[6] = (byte)(bookmarkCharOffset / 1000000);
    buf[7] = (byte)( (bookmarkCharOffset / 10000) % 100);
    try {
      fileAccess.close();
    }
    catch (Exception e) {
    }
    try {
      fileAccess.createFile(bookmarkPath);
    }
    catch (Exception e) {
    }
    try {
      fileAccess.open(bookmarkPath);
      fileAccess.writeFile(bookmarkPath, buf, 0, buf.length);
    }
    catch (Exception e) {
    }
    finally {
      try {
        fileAccess.close();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Reads the .bm file named as in saveBookmark and empties the buffer at its byte offset with the
   * saved top line; reloadSource must follow. A missing file leaves every byte 0, which gives the
   * file start. The offset is clamped to 0..fileLength and the index to 0..8191; for example,
   * bytes 0,1,2,3,0,50,0,0 give byte 10203 and index 50.
   */
  private void loadBookmark(String fileName) {
    byte[] buf = new byte[8];
    int bookmarkCharOffset = 0;
    String bookmarkPath = FileUtil.getBookmarksDir() +
        fileName.replace(':', '_').replace('\\', '_').replace('/', '_').replace('.', '_') +
        ".bm";
    try {
      fileAccess.close();
    }
    catch (Exception e) {
    }
    try {
      fileAccess.open(bookmarkPath);
      fileAccess.readFile(bookmarkPath, buf, 0, buf.length);
    }
    catch (Exception e) {
    }
    finally {
      try {
        fileAccess.close();
      }
      catch (Exception e) {
      }
    }
    int bookmarkByteOffset = buf[0] * 1000000 + buf[1] * 10000 + buf[2] * 100 + buf[3];
    if (bookmarkByteOffset < 0) {
      bookmarkByteOffset = 0;
    }
    if (bookmarkByteOffset > fileLength) {
      bookmarkByteOffset = fileLength;
    }

    bookmarkCharOffset = buf[4] * 100 + buf[5] + buf[6] * 1000000 + buf[7] * 10000;

    if (bookmarkCharOffset < 0) {
      bookmarkCharOffset = 0;
    }
    if (bookmarkCharOffset >= bufferCapacity) {
      bookmarkCharOffset = bufferCapacity - 1;
    }
    resetPosition(bookmarkByteOffset, 0, bookmarkCharOffset);
  }

  /**
   * Opens the book named in the settings and restores its bookmark. A zip path counts as ready
   * even when the entry fails to open, and reloadSource then does nothing for its non-positive
   * fileType. A plain file counts as ready only when it opens with a positive type. Otherwise the
   * path is cleared and fileType set to -1, and renderText shows the no-file page.
   */
  private void openCurrentFile() {
    boolean fileReady = false;
    if (!archivePath.equals("") && !archivePath.equals("")) {
      if (FileUtil.getFileType(archivePath) == FileUtil.TYPE_ZIP) {
        openZipEntry(archivePath, fileName);
        fileReady = true;
      }
      else {
        try {
          int type = openCachedFile(archivePath + "/" + fileName);
          if (type > 0) {
            fileReady = true;
          }
        }
        catch (Exception e) {}
      }
    }

    if (fileReady) {
      loadBookmark(archivePath + "/" + fileName);
      reloadSource();
    }
    else {
      fileType = -1;
      archivePath = "";
      fileName = "";
      resetPosition(0, 0, 0);
    }
  }

  /**
   * Opens another book. It first saves the current book's bookmark under the old path, then opens
   * the source as a zip entry or a plain file depending on zipPath. It restores the new book's
   * bookmark, lays out its page and returns to mode 0.
   */
  public void openFile(String zipPath, String entryPath) {
    saveBookmark(archivePath + "/" + fileName);
    if (FileUtil.getFileType(zipPath) == FileUtil.TYPE_ZIP) {
      System.out.println("ZIP = " + zipPath);
      System.out.println("fname = " + entryPath);

      archivePath = zipPath;
      fileName = entryPath;
      openZipEntry(archivePath, fileName);
    }
    else {
      archivePath = zipPath;
      fileName = entryPath;
      openCachedFile(archivePath + "/" + fileName);
    }
    loadBookmark(archivePath + "/" + fileName);
    reloadSource();

    if (mode != 0) {
      mode = 0;
    }
    System.gc();
  }

  /**
   * Draws into the off-screen image one of three things. While 1 is held it draws the info page
   * (time, page, source, track, repeat mode, progress). Otherwise it draws the visible lines, end
   * marker and scroll bar, or a no-file hint when no source is open.
   */
  private void renderText() {
    int rowOffset = 0;
    int columnOffset = 1;
    int extraOffset = 0;

    int bookmarkPos = 0;

    // estimated byte position of the first visible line
    if (showInfo || showScrollbar) {
      if (charOffsets[historySize - 1] == charOffsets[0]) {
        bookmarkPos = byteOffsets[0];
      }
      else {
        bookmarkPos = byteOffsets[0] +
            ( (bufferCapacity + lineStarts[0] - charOffsets[0]) % bufferCapacity) *
            (byteOffsets[historySize - 1] - byteOffsets[0]) /
            ( (bufferCapacity + charOffsets[historySize - 1] - charOffsets[0]) % bufferCapacity);
      }
    }
    // The clip and fill cover the whole square image, so both the upright and the sideways layouts
    // are cleared.
    offscreenGraphics.setClip(0, 0, screenHeight, screenHeight);
    offscreenGraphics.setFont(font);
    offscreenGraphics.setColor(backgroundColors[colorScheme]);
    offscreenGraphics.fillRect(0, 0, screenHeight, screenHeight);
    offscreenGraphics.setColor(foregroundColors[colorScheme]);
    if (showInfo) {
      offscreenGraphics.
          drawString(LangStrings.timeLabel + formatCurrentTime(), columnOffset,
                     1 + rowOffset, 0);
      if (fileType > 0) {
        if (fileType != 7 && fileType != 8 && fileType != 9) {
          offscreenGraphics.
              drawString(LangStrings.pageLabel +
                         (bookmarkPos / pageSize + 1) + "/" +
                         (fileLength / pageSize + 1), columnOffset,
                         1 + rowOffset + lineHeight * 1, 0);
          offscreenGraphics.
              drawString(LangStrings.archiveLabel +
                         archivePath, columnOffset,
                         1 + rowOffset + lineHeight * 2, 0);
          offscreenGraphics.
              drawString(LangStrings.nameLabel + fileName,
                         columnOffset, 1 + rowOffset + lineHeight * 3, 0);
        }
        else {
          offscreenGraphics.
              drawString(LangStrings.pageLabel +
                         (bookmarkPos / pageSize + 1) + "/" +
                         (fileLength / pageSize + 1), columnOffset,
                         1 + rowOffset + lineHeight * 1, 0);
          offscreenGraphics.
              drawString(LangStrings.nameLabel +
                         LangStrings.unknownText,
                         columnOffset, 1 + rowOffset + lineHeight * 2, 0);
          offscreenGraphics.
              drawString(LangStrings.hintText, columnOffset,
                         1 + rowOffset + lineHeight * 3, 0);
        }
      }
      else {
        offscreenGraphics.
            drawString(LangStrings.hintText, columnOffset, 1 + rowOffset + lineHeight * 2, 0);
      }

      String title = ElsaRex.instance.mediaScreen.getTrackName();
      if (title != null && !title.equals("")) {
        int repeatMode = ElsaRex.instance.mediaScreen.getRepeatMode();
        offscreenGraphics.
            drawString(LangStrings.titleLabel + title, columnOffset,
                       1 + rowOffset + lineHeight * 4, 0);
        offscreenGraphics.
            drawString(LangStrings.repeatLabel +
                       (repeatMode == 0 ? LangStrings.repeatNoneText :
                        (repeatMode == 1 ? LangStrings.repeatOneText :
                         LangStrings.repeatAllText)),
                       columnOffset, 1 + rowOffset + lineHeight * 5, 0);

        offscreenGraphics.
            drawString(LangStrings.progressLabel +
                       ElsaRex.instance.mediaScreen.getProgressPercent() + "%", columnOffset,
                       1 + rowOffset + lineHeight * 6, 0);
      }
      else {
        offscreenGraphics.
            drawString(LangStrings.noTrackText, columnOffset, 1 + rowOffset + lineHeight * 4, 0);
      }
      System.gc();
    }
    else {
      if (fileType > 0) {
        for (int i = 0; i < linesPerScreen; i++) {
          // drawChars can only be used when the line's range does not wrap past the end of the
          // ring.
          if (lineStarts[i + 1] >= lineStarts[i]) {
            offscreenGraphics.
                drawChars(textBuffer, lineStarts[i],
                          lineStarts[i + 1] - lineStarts[i], columnOffset,
                          1 + extraOffset + lineHeight * i, 0);
          }
          else {
            // line wraps around the end of the ring buffer
            offscreenGraphics.
                drawString(new StringBuffer().append(textBuffer, lineStarts[i],
                bufferCapacity - lineStarts[i]).append(textBuffer, 0,
                lineStarts[i + 1]).toString(), columnOffset,
                1 + extraOffset + lineHeight * i, 0);
          }
        }
        // The end marker appears only when the last visible line is empty, i.e. the text stopped
        // above the bottom row.
        if (reachedEnd && lineStarts[linesPerScreen] == lineStarts[linesPerScreen - 1]) {
          String endMessage = LangStrings.endText;
          offscreenGraphics.
              drawString(endMessage,
                         visibleWidth - 3 -
                         font.stringWidth(endMessage),
                         1 + lineHeight * (linesPerScreen - 1), 0);
        }
        if (showScrollbar) {
          offscreenGraphics.setColor(foregroundColors[colorScheme]);
          offscreenGraphics.setStrokeStyle(Graphics.DOTTED);
          offscreenGraphics.drawLine(visibleWidth - 2, 0, visibleWidth - 2, screenHeight);
          offscreenGraphics.setStrokeStyle(Graphics.SOLID);
          // The thumb's y is the estimated byte position scaled to the visible height; dividing by
          // fileLength + 1 avoids a division by zero.
          offscreenGraphics.
              fillRect(visibleWidth - 3,
                       bookmarkPos * (visibleHeight - 2) / (fileLength + 1),
                       3, 5);
        }
        return;
      }
      offscreenGraphics.
          drawString(LangStrings.noFileText, columnOffset, 1, 0);
      offscreenGraphics.
          drawString(LangStrings.hintText, columnOffset, 1 + lineHeight * 1, 0);
    }
  }

  /**
   * Worker loop that runs until pauseAndSave clears running. With auto-scroll on, it waits
   * scrollDelay in one-second steps, asking paint for the progress line at each step, then turns a
   * page. Otherwise it steps the play/pause popup every 200 ms or sleeps idleSleepMillis. After
   * each pass the idle time grows by the sleep, the countdown popup is repainted in the last 10
   * seconds, and the app exits once the timeout passes. An exception ends only the current pass.
   */
  public void run() {
    while (running) {
      try {
        long sleepTime;
        if ( (fileType > 0) && isShown() && autoScrolling && (scrollDelay > 0)) {
          int elapsed = 0;
          while (elapsed < scrollDelay) {
            Thread.sleep(1000);
            scrollRedrawFlag = true;
            scrollProgress = elapsed + 1000;
            repaint();
            serviceRepaints();
            // Idle time also grows during the wait, so auto-scrolling without key presses still
            // reaches the timeout.
            if ( (isShown()) && (timeoutSeconds != 0)) {
              idleMillis += 1000;
              if ( (idleMillis / 1000) > timeoutSeconds) {
                ElsaRex.exit();
              }
            }
            if (!isShown() || !autoScrolling) {
              break;
            }
            elapsed += 1000;
          }
          sleepTime = 200;
          Thread.sleep(200);
          scrollRedrawFlag = false;
          if ( (isShown()) && (autoScrolling)) {
            // the keys scroll the same buffer on the event thread
            synchronized (this) {
              scrollDownPage();
            }
            repaint();
          }
        }
        else if (flashFrames != 0) {
          flashFrames += (flashFrames > 0) ? -1 : 1;
          repaint();
          sleepTime = 200;
          Thread.sleep(200);
        }
        else {
          sleepTime = idleSleepMillis;
          Thread.sleep(idleSleepMillis);
        }

        timeCounter--;
        if (timeCounter < 0) {
          timeCounter = 0;
        }
        if ( (isShown()) && (timeoutSeconds != 0)) {
          idleMillis = (int)(idleMillis + sleepTime);
          if ( (timeoutSeconds - idleMillis / 1000) < 10) {
            repaint();
          }
          if ( (idleMillis / 1000) > timeoutSeconds) {
            ElsaRex.exit();
          }
        }
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Searches the source for text and, on a hit, reloads with the head at the hit's byte offset; it
   * returns whether the view moved. The start comes from readSearchStart, and the source is then
   * read in 16384-byte windows. When box is given, its title shows the progress as a percentage.
   * Only a non-negative searchMode records matches, so a negative mode reads to the end and
   * returns false.
   */
  public boolean search(TextBox box, String text, int searchMode) {
    if (text != null && !text.equals("")) {
      if (fileType <= 0) {
        return false;
      }
      int windowSize = 16384;
      // The last 2 × text-length bytes of each window are carried into the front of the next
      // window.
      int carrySize = 2 * text.length();
      byte[] chunk = new byte[windowSize];
      byte[] carry = new byte[carrySize];
      int bytesRead = 0;
      int carried = 0;
      int found = 0;
      System.out.println("Searching..." + text);
      int position = readSearchStart(searchMode, chunk, windowSize);
      if (position < 0) {
        return false;
      }
      String path = archivePath + "/" + fileName;
      try {
        if (fileType == 1 || fileType == 2 || fileType == 3) {
          fileAccess.openAt(path, position);
          bytesRead = fileAccess.readFile(path, chunk, 0, windowSize);
        }
        if (fileType == 4 || fileType == 5 || fileType == 6) {
          if (entryStream != null) {
            entryStream.close();
          }
          entryStream = zipArchive.openStream(zipEntry);
          entryStream.skip(position);
          bytesRead = entryStream.read(chunk, 0, windowSize);
        }
        if (fileType == 7 || fileType == 8 || fileType == 9) {
          if (textStream != null) {
            textStream.close();
          }
          textStream = LangStrings.openHelpStream();
          textStream.skip(position);
          bytesRead = textStream.read(chunk, 0, windowSize);
        }
      }
      catch (Exception e) {
      }
      // the tail of each window is kept at the front of the next so matches across windows are found
      for (; bytesRead > carried; bytesRead += carried) {
        // After the first pass, bytesRead counts the carried bytes plus the new ones, so the loop
        // continues while the last read added at least one byte. For example, with a text length
        // of 4, each later read fills 16376 bytes after the 8 carried ones.
        int matchOffset = findInChunk(text, chunk, bytesRead);
        if (searchMode >= 0) {
          if (matchOffset != -1) {
            // position is the file offset just past the previous window, and the new window starts
            // carried bytes earlier, so a hit at matchOffset lies at position + matchOffset -
            // carried.
            position += matchOffset - (fileType % 3 == 1 ? carried : fileType % 3 == 2 ? carried : carried);
            found = 1;
            break;
          }
          // Moves position past this window by the bytes it added beyond the carry.
          position += bytesRead - carried;
        }
        if (box != null) {
          box.setTitle(position * 100 / fileLength + "%");
        }
        carried = bytesRead > carrySize ? carrySize : bytesRead;
        for (int j = 0; j < carried; j++) {
          carry[j] = chunk[bytesRead - (carried - j)];
        }
        try {
          if (fileType == 1 || fileType == 2 || fileType == 3) {
            bytesRead = fileAccess.readFile(path, chunk, carried, windowSize - carried);
          }
          if (fileType == 4 || fileType == 5 || fileType == 6) {
            bytesRead = entryStream.read(chunk, carried, windowSize - carried);
          }
          if (fileType == 7 || fileType == 8 || fileType == 9) {
            bytesRead = textStream.read(chunk, carried, windowSize - carried);
          }
        }
        catch (Exception e) {
        }
        for (int j = 0; j < carried; j++) {
          chunk[j] = carry[j];
        }
      }
      System.out.println("Search finished, " + position);
      if (found != 0 && position >= 0 && position < fileLength) {
        if (box != null) {
          box.setTitle(LangStrings.searchDoneText);
        }
        resetPosition(position, 0, 0);
        reloadSource();
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Decodes a window in the source's encoding and turns the index of text's first occurrence into
   * a byte offset within the window, or returns -1. GB2312 uses the platform's GB2312 charset.
   * UTF-8 decodes between the whole-character bounds found by decodeLastChar, which also updates
   * decodeBuffer and decodeCount. UTF-16 pairs the bytes little-endian and doubles the index. A
   * hit at index 0 is returned as 0 without conversion.
   */
  private int findInChunk(String text, byte[] chunk, int length) {
    int index = -1;
    String decoded = "";
    char[] chars = new char[length / 2];
    if (fileType <= 0) {
      return -1;
    }
    if (fileType % 3 == 1) {
      try {
        decoded = new String(chunk, 0, length, "GB2312");
      }
      catch (Exception e) {
      }
      if (decoded != null && !decoded.equals("")) {
        index = decoded.indexOf(text);
      }
      if (index > 0) {
        index = charIndexToByteOffset(chunk, length, 0, index);
      }
    }
    else if (fileType % 3 == 0) {
      int[] flags = {
          0, 0};
      decodeLastChar(chunk, length, flags);
      try {
        decoded = new String(chunk, flags[0], length - flags[1] - flags[0], "UTF-8");
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      if (decoded != null && !decoded.equals("")) {
        index = decoded.indexOf(text);
      }
      if (index > 0) {
        index = charIndexToByteOffset(chunk, length, 0, index);
      }
    }
    else if (fileType % 3 == 2) {
      int count = 0;
      for (int j = 0; j < length; j += 2) {
        char ch = (char)((chunk[j] & 0xff) + ((chunk[j + 1] & 0xff) << 8));
        chars[count++] = ch;
      }
      String utf16Text = String.valueOf(chars, 0, count);
      if (utf16Text != null && !utf16Text.equals("")) {
        index = utf16Text.indexOf(text);
      }
      if (index > 0) {
        index *= 2;
      }
      return index;
    }
    return index;
  }

  /**
   * Gives the byte offset where search starts. It is 0 for searchMode 0 or below, and -1 with no
   * source. For a positive mode it reads from the head and counts the bytes up to the top line's
   * relative index, starting from the head byte plus a step. That step (one or two bytes for
   * GB2312, two otherwise) begins the search past the top line's first character.
   */
  private int readSearchStart(int searchMode, byte[] chunk, int length) {
    int bytesRead = 0;
    String decoded = "";
    if (fileType <= 0) {
      return -1;
    }
    if (searchMode < 0) {
      return 0;
    }
    if (searchMode == 0) {
      return 0;
    }
    String path = archivePath + "/" + fileName;
    try {
      if (fileType == 1 || fileType == 2 || fileType == 3) {
        fileAccess.openAt(path, byteOffsets[0]);
        bytesRead = fileAccess.readFile(path, chunk, 0, length);
      }
      if (fileType == 4 || fileType == 5 || fileType == 6) {
        if (entryStream != null) {
          entryStream.close();
        }
        entryStream = zipArchive.openStream(zipEntry);
        entryStream.skip(byteOffsets[0]);
        bytesRead = entryStream.read(chunk, 0, length);
      }
      if (fileType == 7 || fileType == 8 || fileType == 9) {
        if (textStream != null) {
          textStream.close();
        }
        textStream = LangStrings.openHelpStream();
        textStream.skip(byteOffsets[0]);
        bytesRead = textStream.read(chunk, 0, length);
      }
    }
    catch (Exception e) {
    }
    int start = byteOffsets[0];
    if (fileType % 3 == 1) {
      try {
        decoded = new String(chunk, 0, 3, "GB2312");
      }
      catch (Exception e) {
      }
      if (decoded != null && decoded.length() > 1 && decoded.toCharArray()[1] == '\0') {
        start++;
      }
      else {
        start += 2;
      }
    }
    else if (fileType % 3 == 0) {
      start += 2;
    }
    else {
      start += 2;
    }
    return charIndexToByteOffset(chunk, bytesRead, start,
                                 (bufferCapacity + lineStarts[0] - charOffsets[0]) % bufferCapacity);
  }

  /**
   * Counts how many bytes of chunk encode its first charIndex characters, then adds baseOffset.
   * GB2312 walks the decoded text and the bytes together: one byte for a character equal to the
   * byte value, two when the byte pair decodes to it, and one otherwise. UTF-8 steps over 1-, 2-
   * and 3-byte sequences and skips stray bytes without counting a character. UTF-16 uses two bytes
   * per character.
   */
  private int charIndexToByteOffset(byte[] chunk, int length, int baseOffset, int charIndex) {
    String decoded = "";
    String pair = "";
    char[] chars = new char[length / 2];
    if (fileType % 3 == 1) {
      try {
        decoded = new String(chunk, 0, length, "GB2312");
      }
      catch (Exception e) {
      }
      int consumed = 0;
      if (decoded != null && !decoded.equals("")) {
        char[] decodedChars = decoded.toCharArray();
        int bytePos = 0;
        int charPos = 0;
        while (bytePos + 1 < length && charPos < decodedChars.length && charPos < charIndex) {
          if (decodedChars[charPos] == (chunk[bytePos] & 0xff)) {
            bytePos++;
            charPos++;
            continue;
          }
          try {
            pair = new String(chunk, bytePos, 2, "GB2312");
          }
          catch (Exception e) {
          }
          if (pair != null && !pair.equals("")) {
            char ch = pair.toCharArray()[0];
            if (decodedChars[charPos] == ch) {
              bytePos += 2;
              charPos++;
              continue;
            }
            bytePos++;
            charPos++;
            continue;
          }
          bytePos++;
          charPos++;
        }
        consumed = bytePos;
      }
      return baseOffset + consumed;
    }
    if (fileType % 3 == 0) {
      int skipped = 0;
      int charPos = 0;
      int bytePos = 0;
      while (bytePos < length && charPos < charIndex) {
        if (chunk[bytePos] >= 0 && chunk[0] <= 127) {
          bytePos++;
          charPos++;
          continue;
        }
        if (bytePos + 1 < length && chunk[bytePos] + 256 >= 192 && chunk[bytePos] + 256 <= 223 &&
            chunk[bytePos + 1] + 256 >= 128 && chunk[bytePos + 1] + 256 <= 191) {
          bytePos += 2;
          charPos++;
          continue;
        }
        if (bytePos + 2 < length && chunk[bytePos] + 256 >= 224 && chunk[bytePos] + 256 <= 239 &&
            chunk[bytePos + 1] + 256 >= 128 && chunk[bytePos + 1] + 256 <= 191 &&
            chunk[bytePos + 2] + 256 >= 128 && chunk[bytePos + 2] + 256 <= 191) {
          bytePos += 3;
          charPos++;
          continue;
        }
        bytePos++;
      }
      return baseOffset + (skipped + bytePos);
    }
    int carriageReturns = 0;
    // '\r' is dropped from the buffer, so each one shifts the byte offset by one more character
    for (int j = 0; j < length && j < 2 * charIndex; j += 2) {
      // For example, the bytes for 'a', '\r', '\n', 'b' are held in the buffer as a, \n, b. Index
      // 2 meets the '\r' at bytes 2-3, becomes 3, and gives byte 6, where 'b' starts.
      if ((chunk[j] & 0xff) + ((chunk[j + 1] & 0xff) << 8) == 13) {
        carriageReturns++;
        charIndex++;
      }
    }
    return baseOffset + charIndex * 2;
  }

  /**
   * Copies the text from the top line to the last line start, which marks the end of the page
   * because entries past linesPerScreen repeat it. When the page wraps around the ring, the two
   * pieces are joined. The result is shown in the app's text box.
   */
  public void copyVisibleText() {
    StringBuffer buffer = new StringBuffer("");
    if (lineStarts[0] <= lineStarts[lineCapacity - 1]) {
      buffer.append(textBuffer, lineStarts[0], lineStarts[lineCapacity - 1] - lineStarts[0]);
    }
    else {
      buffer.append(textBuffer, lineStarts[0], bufferCapacity - lineStarts[0]);
      buffer.append(textBuffer, 0, lineStarts[lineCapacity - 1]);
    }
    ElsaRex.instance.showTextBox();
    ElsaRex.instance.textBox.setString(buffer.toString());
  }

  public void setScrollDelay(int scrollDelay) {
    // Accepts delays whose quotient by 2000 is 0-10, which with integer division means -1999
    // through 21999 ms. Any other value leaves the delay unchanged.
    if (scrollDelay / 2000 >= 0 && scrollDelay / 2000 <= 10) {
      this.scrollDelay = scrollDelay;
    }
  }

  public void setColorScheme(int colorScheme) {
    // The range 0-6 matches the seven entries of backgroundColors and foregroundColors.
    if (colorScheme >= 0 && colorScheme <= 6) {
      this.colorScheme = colorScheme;
    }
  }

  public void setFontSize(int fontSize) {
    if (fontSize >= 0 && fontSize <= 5 && this.fontSize != fontSize) {
      // applyLayout reads the new size from its argument, so the field can be updated after the
      // page is rebuilt.
      applyLayout(fontSize, rotation);
      this.fontSize = fontSize;
    }
  }

  public void setTimeoutSeconds(int timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
  }

  public void setShowScrollbar(boolean showScrollbar) {
    this.showScrollbar = showScrollbar;
  }

  public void setTimezoneOffset(int offset) {
    timezoneOffset = offset;
  }

  public void openPlayer() {
    hiddenNotify = true;
    ElsaRex.instance.showMedia();
  }

  public void resetKeyState() {
    lastKey = 0;
    hiddenNotify = true;
  }

  /**
   * The order matters: the screen size must be known before loadSettings runs applyLayout, and
   * running must be true before the worker starts, or run would return at once.
   */
  private void initialize() throws Exception {
    setFullScreenMode(true);
    screenHeight = getHeight();
    screenWidth = getWidth();
    visibleHeight = screenHeight;
    visibleWidth = screenWidth;
    offscreenImage = Image.createImage(screenHeight, screenHeight);
    offscreenGraphics = offscreenImage.getGraphics();
    loadSettings();

    this.running = true;
    worker.start();
  }

  /**
   * Sets every default before initialize reads the settings and starts the worker. The offset and
   * line arrays must exist first, because applyLayout, called from loadSettings, resets and reads
   * them.
   */
  public EbookCanvas() {
    pageSize = 256;
    archivePath = "";
    fileName = "";
    fileType = 0;
    fileLength = 0;
    byteOffsets = new int[historySize];
    charOffsets = new int[historySize];
    textBuffer = new char[bufferCapacity];
    lineStarts = new int[lineCapacity];
    linesPerScreen = 6;
    mode = 0;
    markByteOffset = 0;
    markCharOffset = 0;
    prevByteOffset = 0;
    prevCharOffset = 0;
    reachedEnd = false;

    lineHeight = 17;
    // Background and text colours by scheme index, seven pairs, cycled with key 0 or chosen
    // through setColorScheme.
    backgroundColors = new int[] {
        0xffffff, 0, 0x000066, 0xffff00, 0xccccff, 0x77ff77, 0xffff66};

    foregroundColors = new int[] {
        0, 0xffffff, 0xffffff, 0, 0, 0, 0};

    colorScheme = 0;
    showInfo = false;
    showScrollbar = false;
    stripNewlines = false;
    wrapWords = false;

    scrollRedrawFlag = false;
    scrollProgress = 0;

    autoScrolling = false;
    scrollDelay = 0;

    flashFrames = 0;

    softKeyPressed = false;
    lastKey = 0x0;
    mediaKeyMode = false;
    timeoutSeconds = 0;
    idleMillis = 0;

    hiddenNotify = true;
    timeCounter = 2;
    running = false;

    worker = new Thread(this);
    idleSleepMillis = 1000L;

    fontSize = 0;
    rotation = 0;
    fileOpened = false;

    decodeBuffer = new byte[100];
    decodeCount = 0;
    partialBytes = new byte[100];
    splitCharFlag = 0;

    fileAccess = FileUtil.createFileAccess();

    recordBytes = new byte[32];
    zipArchive = null;
    zipEntry = null;
    entryStream = null;
    textStream = null;
    try {
      initialize();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens a zip file by URL and finds an entry by streaming through the archive from its start, so
   * every new stream scans the archive again up to the entry. close has nothing to release,
   * because each stream holds its own input.
   */
  private class ZipArchive {
    private String url;

    ZipArchive(String s) {
      url = s;
    }

    public void close() {
    }

    // the size is counted by inflating the entry, as a streamed zip may not record it
    public EntrySize openEntry(String s) throws IOException {
      // Reads the entry to its end once, adding up the bytes, then closes that stream; readers
      // open new streams later.
      EntrySize entry = new EntrySize(s);
      InputStream in = openStream(entry);
      byte[] buf = new byte[bufferSize];
      for (int n = in.read(buf); n > 0; n = in.read(buf)) {
        entry.size += n;
      }
      in.close();
      return entry;
    }

    /**
     * Returns a ZipInputStream positioned at the start of the named entry's data, or throws
     * IOException when no entry has that name. Its read keeps reading until len bytes are filled
     * or the entry ends, and returns -1 only when nothing was read for a non-zero len.
     */
    public InputStream openStream(EntrySize wanted) throws IOException {
      FileConnection fc = (FileConnection)Connector.open(url);
      // fills the whole window as the phone's archive stream did; the inflater alone hands out what it has
      ZipInputStream in = new ZipInputStream(fc.openInputStream()) {
        public int read(byte[] b, int off, int len) throws IOException {
          int n = 0;
          int k;
          while (n < len && (k = super.read(b, off + n, len - n)) > 0) {
            n += k;
          }
          return n > 0 || len == 0 ? n : -1;
        }
      };
      fc.close();
      for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
        if (entry.getName().equals(wanted.name)) {
          return in;
        }
      }
      in.close();
      throw new IOException("No entry " + wanted.name);
    }
  }

  /**
   * Pairs an entry name with its uncompressed length as counted by openEntry; getSize returns 0
   * until the count is made.
   */
  private class EntrySize {
    private String name;
    private int size;

    EntrySize(String name) {
      this.name = name;
    }

    public int getSize() {
      return size;
    }
  }
}
