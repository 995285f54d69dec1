/*
 * Starts a background loader thread and a splash screen at construction, then waits for
 * selectLanguage to record a choice. The loader polls every 300 ms, builds the navigator, reader
 * canvas and media screen, shows the first screen on two passes, then stops and releases the
 * splash. After that, each show method creates its screen on first use and makes it current on the
 * Display. showLyrics, showLyricsAt and showMedia also record the screen in currentScreen and in
 * the navigator, so startApp can restore it after pauseApp. destroyApp stops the loader and
 * releases the screens, and exit runs it through the static instance.
 */
package elsarex;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet，负责屏幕切换，控制应用程序执行的入口点
 */
public class ElsaRex extends MIDlet{
    /**
     * 提示当前用户注意某一消息的屏幕
     */
    Alert alert;
    /**
     * 应用暂停状态
     */
    private boolean paused = false;
    /**
     * 设置界面
     */
    LyricSettingsForm settingsScreen;
    /**
     * 播放列表名输入框
     */
    PlaylistNameBox nameBox;
    /**
     * 文本框
     */
    InputScreen textBox;
    /**
     * 收集文本的列表
     */
    ListScreen listScreen;
    /**
     * 播放列表管理界面
     */
    LyricCanvas playlistManager;
    /**
     * 播放列表编辑界面
     */
    PlaylistScreen playlistEditor;
    /**
     * 导航屏幕
     * 将多个Screen串连起来
     */
    LyricMenu navigator;
    /**
     * 关于项目的说明界面
     */
    LyricSettingsForm aboutScreen;
    /**
     * 查找与跳页输入框
     */
    OptionsScreen optionsScreen;
    /**
     * 启动界面
     */
    SplashScreen splashScreen;
    /**
     * 指定指定目录下的文件
     */
    FileBrowser chooserScreen;
    /**
     * 阅读器画布
     */
    EbookCanvas ebookCanvas;
    /**
     * Volatile because the loader thread polls these flags while another thread calls
     * selectLanguage.
     */
    private volatile boolean screensReady = false;
    /**
     * Set by the constructor and cleared by exit; showChooser, showSongChooser and exit reach the
     * Display through it.
     */
    static ElsaRex instance;
    private volatile boolean languageSelected = false;
    /**
     * Stays -1 until selectLanguage is called.
     */
    private int languageIndex = -1;
    /**
     * 主界面
     */
    MediaScreen mediaScreen;
    /**
     * 为播放列表选歌的界面
     */
    ConfirmScreen songChooser;
    /**
     * Last screen shown through showLyrics, showLyricsAt or showMedia; resume shows it again.
     */
    Displayable currentScreen;
    /**
     * 等待选择后初始化界面的线程
     */
    private LoaderThread loader;

    /**
     * 启动加载线程并显示启动界面
     */
    public ElsaRex() {
        // Assigned before the loader starts so the static field is set before any screen code
        // runs.
        instance = this;
        loader = new LoaderThread(this);
        // Must be true before start(), because run() leaves its loop at the first check if it is
        // false.
        loader.running = true;
        loader.start();
        LangStrings.loadLanguages();
        showSplash();
    }

    /**
     * 系统方法，系统销毁MIDlet时，销毁空间
     * @param unconditional
     */
    public void destroyApp(boolean unconditional) {
        // Copied to a local because finishLoading on the loader thread can null the field at any
        // moment; the null check and the flag write then act on the same object.
        LoaderThread waiting = loader;
        if (waiting != null) {
            waiting.running = false;
        }
        // Each released screen is also nulled, so its field is null once destroyApp returns.
        if(ebookCanvas != null){
            ebookCanvas.pauseAndSave();
            ebookCanvas = null;
        }
        if (mediaScreen != null) {
            mediaScreen.close();
            mediaScreen = null;
        }
        if (navigator != null) {
            navigator.releaseScreens();
            navigator = null;
        }
        if (splashScreen != null) {
            splashScreen.stopAndSave();
            splashScreen = null;
        }
        if (songChooser != null) {
            songChooser.release();
            songChooser = null;
        }
        if (chooserScreen != null) {
            chooserScreen.release();
            chooserScreen = null;
        }
        settingsScreen = null;
        optionsScreen = null;
        aboutScreen = null;
        playlistEditor = null;
        playlistManager = null;
        listScreen = null;
        textBox = null;
        navigator = null;
        nameBox = null;
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    /**
     * Runs on the loader thread after its second ready pass; nulling loader makes destroyApp skip
     * it.
     */
    private void finishLoading() {
        loader = null;
        splashScreen.release();
    }

    /**
     * Runs on the loader thread once a language is chosen. The reader's timeout is copied from the
     * media screen's interval, and screensReady is set last so the loop only proceeds once all
     * three screens exist.
     */
    private void initScreens() {
        navigator = new LyricMenu();
        ebookCanvas = new EbookCanvas();
        mediaScreen = new MediaScreen();
        ebookCanvas.setTimeoutSeconds(mediaScreen.getIntervalSeconds());
        navigator.setScreens(mediaScreen, ebookCanvas);
        screensReady = true;
    }

    /**
     * 暂停应用
     */
    public void pauseApp() {
        // The paused flag makes the next startApp call resume instead of doing nothing.
        System.out.println("pauseApp...");
        if (mediaScreen != null) {
            mediaScreen.stop();
            System.out.println("media stop...");
        }
        paused = true;
    }

    /**
     * Creates and then deletes "_ly_.txt" in the first root; any exception, including one from an
     * empty roots array, is swallowed.
     */
    private void cleanLyricFiles() {
        try {
            FileStore fileStore = new FileStore();
            String[] roots = fileStore.listRoots();
            fileStore.createFile(roots[0] + "_ly_.txt");
            fileStore.deleteFile(roots[0] + "_ly_.txt");
        } catch (Exception e) {
        }
    }

    public static void exit() {
        // destroyApp runs before notifyDestroyed so screens are saved and released while the
        // MIDlet is still live.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void selectLanguage(int index) {
        // Only records the choice; the loader thread acts on it within about 300 ms.
        languageIndex = index;
        languageSelected = true;
    }

    /**
     * 在当前Screen显示一个特定信息，然后再切换为nextScreen
     * @param str 特定信息
     * @param nextDisplay 提示消失后的屏幕
     */
    public void showAlert(String str, Displayable nextDisplay) {
        // One Alert is created and reused; only its text changes. setCurrent with two arguments
        // shows nextDisplay when the alert is dismissed.
        if (alert == null) {
            alert = new Alert(LangStrings.alertTitle, "",
                              null, AlertType.CONFIRMATION);
        }
        alert.setString(str);
        Display.getDisplay(this).setCurrent(alert, nextDisplay);
    }

    public void showSettings() {
        if (settingsScreen == null) {
            settingsScreen = new LyricSettingsForm();
        }
        Display.getDisplay(this).setCurrent(settingsScreen);
        // Settings are loaded after the form is made current. ebookCanvas is dereferenced, so this
        // needs initScreens to have run.
        settingsScreen.loadSettings();
        ebookCanvas.resetKeyState();
    }

    public void showNameBox() {
        if (nameBox == null) {
            nameBox = new PlaylistNameBox();
        }
        Display.getDisplay(this).setCurrent(nameBox);
    }

    /**
     * 选择列表
     *
     */
    public void showChooser() {
        if (chooserScreen == null) {
            chooserScreen = new FileBrowser(ebookCanvas);
        }
        Display.getDisplay(instance).setCurrent(chooserScreen);
    }

    public void showLyrics() {
        if (ebookCanvas == null) {
            ebookCanvas = new EbookCanvas();
        }
        // The mode is read before the switch and set again after the navigator update, so the
        // canvas keeps the mode it had.
        int mode = ebookCanvas.getMode();
        Display.getDisplay(this).setCurrent(ebookCanvas);
        navigator.setCurrentScreen(ebookCanvas);
        ebookCanvas.setMode(mode);
        currentScreen = ebookCanvas;
        mediaScreen.deactivate();
        ebookCanvas.resetTimeCounter();
    }

    /**
     * Forces a mode instead: updateScreen passes 0 and showText passes 1.
     */
    public void showLyricsAt(int id) {
        if (ebookCanvas == null) {
            ebookCanvas = new EbookCanvas();
        }
        Display.getDisplay(this).setCurrent(ebookCanvas);
        navigator.setCurrentScreen(ebookCanvas);
        ebookCanvas.setMode(id);
        currentScreen = ebookCanvas;
        mediaScreen.deactivate();
        ebookCanvas.resetTimeCounter();
    }

    public void showTextBox() {
        if (textBox== null) {
            textBox= new InputScreen();
        }
        Display.getDisplay(this).setCurrent(textBox);
        mediaScreen.deactivate();
        ebookCanvas.resetKeyState();
    }

    /**
     * 以模式1显示歌词画布，并清除导航的当前屏幕
     */
    public void showText() {
        showLyricsAt(1);
        // Clears the navigator entry that showLyricsAt has just set.
        navigator.setCurrentScreen(null);
    }

    public void showList() {
        if (listScreen == null) {
            listScreen = new ListScreen();
        }
        Display.getDisplay(this).setCurrent(listScreen);
    }

    public void showMedia() {
        if (mediaScreen == null) {
            mediaScreen= new MediaScreen();
        }
        // Activates media playback state here. The text box, playlist manager and about screens
        // deactivate it.
        Display.getDisplay(this).setCurrent(mediaScreen);
        navigator.setCurrentScreen(mediaScreen);
        currentScreen = mediaScreen;
        mediaScreen.activate();
        ebookCanvas.resetKeyState();
    }

    /**
     * 编辑指定播放列表
     * @param path 播放列表文件名
     */
    public void showPlaylistEditor(String path) {
        if (playlistEditor == null) {
            playlistEditor = new PlaylistScreen();
        }
        // The list is opened before the screen is shown, so its first paint shows the requested
        // file.
        playlistEditor.openList(path);
        Display.getDisplay(this).setCurrent(playlistEditor);
    }

    /**
     * 显示播放列表管理界面
     * @param flag 是否重新加载文件列表
     */
    public void showPlaylistManager(boolean flag) {
        if (playlistManager == null) {
            playlistManager= new LyricCanvas();
        }
        // With false, the manager keeps whatever file list it loaded before.
        if (flag) {
            playlistManager.loadFileList();
        }
        Display.getDisplay(this).setCurrent(playlistManager);
        mediaScreen.deactivate();
        ebookCanvas.resetKeyState();
    }


    public void showAbout() {
        if (aboutScreen == null) {
            aboutScreen = new LyricSettingsForm();
        }
        Display.getDisplay(this).setCurrent(aboutScreen);
        aboutScreen.loadSettings();
        mediaScreen.deactivate();
        ebookCanvas.resetKeyState();
    }

    /**
     * 显示为播放列表选歌的界面
     * @param nextScreen 选歌后返回的界面
     */
    public void showSongChooser(Displayable nextScreen) {
        if (songChooser == null) {
            // The constructor argument only matters on first creation; setReturnScreen applies
            // each caller's nextScreen.
            songChooser= new ConfirmScreen(nextScreen);
        }
        songChooser.setReturnScreen(nextScreen);
        Display.getDisplay(instance).setCurrent(songChooser);
    }

    /**
     * 恢复当前内容
     */
    public void resume() {
        // Before any main screen has been recorded, nothing is redisplayed. Otherwise the recorded
        // screen is re-shown, the media screen is reactivated, or the reader's time counter is
        // reset.
        if (currentScreen != null) {
            Display.getDisplay(this).setCurrent(currentScreen);
        }
        if (currentScreen == mediaScreen) {
            mediaScreen.activate();
        }
        if (currentScreen == ebookCanvas) {
            ebookCanvas.resetTimeCounter();
        }
    }

    /**
     * 显示选项界面
     */
    public void showOptions() {
        if (optionsScreen == null) {
            optionsScreen = new OptionsScreen();
        }
        Display.getDisplay(this).setCurrent(optionsScreen);
    }

    private void updateScreen() {
        // Chooses the reader in mode 0 when MenuEntries.isSpecialRoot() is true, otherwise the
        // media screen.
        if (MenuEntries.isSpecialRoot()) {
            showLyricsAt(0);
        } else {
            showMedia();
        }
    }


    private void showSplash() {
        if (splashScreen == null) {
            splashScreen= new SplashScreen();
        }
        Display.getDisplay(this).setCurrent(splashScreen);
    }


    public void startApp() {
        System.out.println("startApp...");
        // On the first start, paused is false, so nothing happens here; the splash was already
        // shown by the constructor and the loader picks the next screen.
        if (paused) {
            System.out.println("resume...");
            resume();
            paused = false;
        }
    }

    /**
     * 等待选择后初始化界面的线程
     */
    private static class LoaderThread extends Thread{
        public volatile boolean running;
        private final ElsaRex elsaRex;

        private LoaderThread(ElsaRex midlet)
        {
            elsaRex = midlet;
        }

        public void run()
        {
            // Counts passes made after the screens are ready. With i = 0, updateScreen runs and i
            // becomes 1; about 300 ms later updateScreen runs again, then the loop stops and calls
            // finishLoading.
            int i = 0;
            do
            {
                // destroyApp clearing running ends the loop at this check.
                if(!running)
                    break;
                try
                {
                    if(elsaRex.languageSelected && !elsaRex.screensReady)
                        elsaRex.initScreens();
                    if(elsaRex.languageSelected && elsaRex.screensReady)
                    {
                        elsaRex.updateScreen();
                        if(i >= 1)
                        {
                            running = false;
                            elsaRex.finishLoading();
                        }
                        i++;
                    }
                    // An interrupt during the sleep is ignored and polling continues.
                    Thread.sleep(300L);
                }
                catch(InterruptedException ignored) { }
            } while(true);
        }

    }

}
