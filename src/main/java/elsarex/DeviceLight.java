/*
 * Switches the backlight through whichever vendor API the phone has. Each method first tries the
 * Siemens Light class; if the lookup or call throws, it tries the Nokia DeviceControl class, and
 * when both fail nothing happens.
 */
package elsarex;

import com.nokia.mid.ui.DeviceControl;
import com.siemens.mp.game.Light;

public class DeviceLight {

    public static void lightOff(){
        try {
            Class.forName("com.siemens.mp.game.Light");
            Light.setLightOff();
        }catch (Exception ex){
             try{   
                    Class.forName("com.nokia.mid.ui.DeviceControl");
                 DeviceControl.setLights(0,0);
             }catch(Exception ex1){}
        }
    }
    public static void lightOn(){
        try {
            Class.forName("com.siemens.mp.game.Light");
            Light.setLightOn();
        }catch (Exception ex){
            try{
                    Class.forName("com.nokia.mid.ui.DeviceControl");
                    DeviceControl.setLights(0,100);
            }catch(Exception ex1){
            }
        }

    }
}
