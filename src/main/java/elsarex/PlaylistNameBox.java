/*
 * Text box for naming a playlist, used to create a new one or, once setOldName has given a name,
 * to rename it. OK turns the text into a '.pl' file under the playlists folder. An empty or taken
 * name shows an alert over this screen, success returns to the playlist manager with true, and
 * Back returns with false.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class PlaylistNameBox extends TextBox implements CommandListener {
    private String playlistDir;
    private String oldName = null;



    public PlaylistNameBox() {
        // Names are limited to 60 characters.
        super(LangStrings.playlistName,"",60,TextField.ANY);
        setCommandListener(this);
        addCommand(new Command(LangStrings.ok,Command.OK,1));
        addCommand(new Command(LangStrings.back,Command.BACK,99));
        playlistDir=FileUtil.getPlaylistsDir();
    }


    /**
     * Null or empty keeps the box in create mode; null also leaves any earlier text in place.
     */
    public void setOldName(String name){
        oldName=name;
        if(oldName!=null){
            setString(oldName);
        }
    }

    public void commandAction(Command cmd, Displayable disp) {
        if(cmd.getCommandType()==Command.BACK){
            ElsaRex.instance.showPlaylistManager(false);
        }
        if(cmd.getCommandType()==Command.OK){
            String name=getString();
            if(name==null||name.equals("")){
                ElsaRex.instance.showAlert(LangStrings.emptyName,this);
            } else {
                // The check runs in both modes, so renaming a playlist to its current name is
                // rejected as already existing.
                if(FileUtil.fileExists(playlistDir+name+".pl")){
                    ElsaRex.instance.showAlert(LangStrings.alreadyExists, this);
                }else{
                    String fullName=playlistDir+name+".pl";
                    if(oldName==null||oldName.equals("")){
                        if(FileUtil.createFile(playlistDir+name+".pl")){
                            ElsaRex.instance.showPlaylistManager(true);
                        }else{
                            ElsaRex.instance.showAlert(LangStrings.createFailed,this);
                        }



                    } else {
                        // The old and new names both get the folder and '.pl' added before
                        // renaming.
                        if(FileUtil.renameFile(playlistDir+oldName+".pl",fullName)){
                            // keep the open playlist pointing at the renamed file
                            if((playlistDir+oldName+".pl").equals(ElsaRex.instance.mediaScreen.getPlaylistPath())){

                                ElsaRex.instance.mediaScreen.setPlaylistPath(fullName);
                            }
                            ElsaRex.instance.showPlaylistManager(true);
                        }else{
                            ElsaRex.instance.showAlert(LangStrings.renameFailed,this);
                        }
                    }
                }
            }
        }
    }
}
