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
     * 帮助文本框
     */
    PlaylistNameBox helpScreen;
    /**
     * 搜索界面
     */
    InputScreen searchScreen;
    /**
     * 播放列表
     */
    ListScreen listScreen;
    /**
     * 进度显示屏幕
     */
    LyricCanvas progressScreen;
    /**
     * 歌词滚动界面
     */
    PlaylistScreen textScreen;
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
     * 设置界面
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
     * 多媒体画布
     */
    EbookCanvas lyricCanvas;
    private volatile boolean screensReady = false;
    static ElsaRex instance;
    private volatile boolean trackSelected = false;
    private int trackIndex = -1;
    /**
     * 主界面
     */
    MediaScreen mediaScreen;
    /**
     * 删除确认提示屏幕
     */
    ConfirmScreen confirmScreen;
    Displayable currentScreen;
    /**
     * 等待选择后初始化界面的线程
     */
    private LoaderThread loader;

    /**
     * 启动加载线程并显示启动界面
     */
    public ElsaRex() {
        instance = this;
        loader = new LoaderThread(this);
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
        LoaderThread waiting = loader;
        if (waiting != null) {
            waiting.running = false;
        }
        if(lyricCanvas != null){
            lyricCanvas.pauseAndSave();
            lyricCanvas = null;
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
        if (confirmScreen != null) {
            confirmScreen.release();
            confirmScreen = null;
        }
        if (chooserScreen != null) {
            chooserScreen.release();
            chooserScreen = null;
        }
        settingsScreen = null;
        optionsScreen = null;
        aboutScreen = null;
        textScreen = null;
        progressScreen = null;
        listScreen = null;
        searchScreen = null;
        navigator = null;
        helpScreen = null;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    private void finishLoading() {
        loader = null;
        splashScreen.release();
    }

    private void initScreens() {
        navigator = new LyricMenu();
        lyricCanvas = new EbookCanvas();
        mediaScreen = new MediaScreen();
        lyricCanvas.setTimeoutSeconds(mediaScreen.getIntervalSeconds());
        navigator.setScreens(mediaScreen, lyricCanvas);
        screensReady = true;
    }

    /**
     * 暂停应用
     */
    public void pauseApp() {
        System.out.println("pauseApp...");
        if (mediaScreen != null) {
            mediaScreen.stop();
            System.out.println("media stop...");
        }
        paused = true;
    }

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
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void selectTrack(int index) {
        trackIndex = index;
        trackSelected = true;
    }

    /**
     * 在当前Screen显示一个特定信息，然后再切换为nextScreen
     * @param str 特定信息
     * @param nextDisplay 提示消失后的屏幕
     */
    public void showAlert(String str, Displayable nextDisplay) {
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
        settingsScreen.loadSettings();
        lyricCanvas.resetKeyState();
    }

    public void showHelp() {
        if (helpScreen == null) {
            helpScreen = new PlaylistNameBox();
        }
        Display.getDisplay(this).setCurrent(helpScreen);
    }

    /**
     * 选择列表
     *
     */
    public void showChooser() {
        if (chooserScreen == null) {
            chooserScreen = new FileBrowser(lyricCanvas);
        }
        Display.getDisplay(instance).setCurrent(chooserScreen);
    }

    public void showLyrics() {
        if (lyricCanvas == null) {
            lyricCanvas = new EbookCanvas();
        }
        int mode = lyricCanvas.getMode();
        Display.getDisplay(this).setCurrent(lyricCanvas);
        navigator.setCurrentScreen(lyricCanvas);
        lyricCanvas.skipTo(mode);
        currentScreen = lyricCanvas;
        mediaScreen.deactivate();
        lyricCanvas.resetTimeCounter();
    }

    public void showLyricsAt(int id) {
        if (lyricCanvas == null) {
            lyricCanvas = new EbookCanvas();
        }
        Display.getDisplay(this).setCurrent(lyricCanvas);
        navigator.setCurrentScreen(lyricCanvas);
        lyricCanvas.skipTo(id);
        currentScreen = lyricCanvas;
        mediaScreen.deactivate();
        lyricCanvas.resetTimeCounter();
    }

    public void showSearch() {
        if (searchScreen== null) {
            searchScreen= new InputScreen();
        }
        Display.getDisplay(this).setCurrent(searchScreen);
        mediaScreen.deactivate();
        lyricCanvas.resetKeyState();
    }

    /**
     * 以模式1显示歌词画布，并清除导航的当前屏幕
     */
    public void showText() {
        showLyricsAt(1);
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
        Display.getDisplay(this).setCurrent(mediaScreen);
        navigator.setCurrentScreen(mediaScreen);
        currentScreen = mediaScreen;
        mediaScreen.activate();
        lyricCanvas.resetKeyState();
    }

    /**
     * 显示制定歌词文件
     * @param path 歌词文件绝对路径
     */
    public void showTextContent(String path) {
        if (textScreen == null) {
            textScreen = new PlaylistScreen();
        }
        textScreen.setInputName(path);
        Display.getDisplay(this).setCurrent(textScreen);
    }

    /**
     * 显示解析进度界面
     * @param flag 是否重新加载文件列表
     */
    public void showProgress(boolean flag) {
        if (progressScreen == null) {
            progressScreen= new LyricCanvas();
        }
        if (flag) {
            progressScreen.loadFileList();
        }
        Display.getDisplay(this).setCurrent(progressScreen);
        mediaScreen.deactivate();
        lyricCanvas.resetKeyState();
    }


    public void showAbout() {
        if (aboutScreen == null) {
            aboutScreen = new LyricSettingsForm();
        }
        Display.getDisplay(this).setCurrent(aboutScreen);
        aboutScreen.loadSettings();
        mediaScreen.deactivate();
        lyricCanvas.resetKeyState();
    }

    /**
     * 显示确认删除界面
     * @param nextScreen 进入确认删除界面前的界面
     */
    public void showConfirm(Displayable nextScreen) {
        if (confirmScreen == null) {
            confirmScreen= new ConfirmScreen(nextScreen);
        }
        confirmScreen.setReturnScreen(nextScreen);
        Display.getDisplay(instance).setCurrent(confirmScreen);
    }

    /**
     * 恢复当前内容
     */
    public void resume() {
        if (currentScreen != null) {
            Display.getDisplay(this).setCurrent(currentScreen);
        }
        if (currentScreen == mediaScreen) {
            mediaScreen.activate();
        }
        if (currentScreen == lyricCanvas) {
            lyricCanvas.resetTimeCounter();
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

        private LoaderThread(ElsaRex show)
        {
            elsaRex = show;
        }

        public void run()
        {
            int i = 0;
            do
            {
                if(!running)
                    break;
                try
                {
                    if(elsaRex.trackSelected && !elsaRex.screensReady)
                        elsaRex.initScreens();
                    if(elsaRex.trackSelected && elsaRex.screensReady)
                    {
                        elsaRex.updateScreen();
                        if(i >= 1)
                        {
                            running = false;
                            elsaRex.finishLoading();
                        }
                        i++;
                    }
                    Thread.sleep(300L);
                }
                catch(InterruptedException ignored) { }
            } while(true);
        }

    }

}
