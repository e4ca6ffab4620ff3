/*
 * Application subclass that holds the app's global state in static fields: flags, the current user
 * and car beans, their lists, and the application context. onCreate must run before any code reads
 * context, because context is set there and then used by preferences, dialogs, sounds and
 * broadcasts. getSoundManager creates the SoundManager on first use and returns the same one
 * afterwards.
 */
package com.rendania.app;

import android.app.Application;
import android.content.Context;

import com.rendania.api.SoundManager;
import com.mh.library.LibraryInitializer;
import com.mh.library.bean.AppConfigureBean;
import com.mh.library.bean.BespokeFiring;
import com.mh.library.bean.CarStatusMessage;
import com.mh.library.bean.TerminalStatus;
import com.mh.library.bean.UserCarsMessage;
import com.mh.library.bean.UserMessage;
import com.mh.library.bean.VoiceStatus;

import java.util.ArrayList;
import java.util.List;

public class AppContext extends Application {

    public static boolean gestureVerifying = false;
    public static boolean userLoaded = false;
    public static boolean networkReady = false;
    public static boolean updateChecking = false;
    public static boolean firstLaunch;
    public static boolean online;
    public static String deviceId;
    public static boolean foreground = false;
    public static String gestureCode;
    public static String channelCode;
    /**
     * Step counter for VoltageAlarmNotifier's repeat cycle; 0 means no cycle is active.
     */
    public static int voltageAlertCount = 0;
    public static boolean backgroundSaved = false;
    /**
     * Car readiness code read by DialogHelper: 0 is normal, and each value from 1 to 5 selects a
     * different prompt.
     */
    public static int carState=0;
    public static String ownerName;
    public static boolean isEditMode = false;
    public static boolean bindFlag = false;
    public static boolean hasNewInfo = false;
    public static String gpsFlag = "";
    public static Context context;
    private static SoundManager soundManager;


    /**
     * These start as empty beans and lists rather than null, so readers such as OrgCodeHelper can
     * call getters before any data arrives.
     */
    public static UserCarsMessage userCarsMessage = new UserCarsMessage();
    public static UserMessage userMessage = new UserMessage();
    public static CarStatusMessage carStatusMessage = new CarStatusMessage();
    public static List<VoiceStatus> voiceStatusList = new ArrayList<>();
    public static List<UserCarsMessage> userCarsList = new ArrayList<>();
    public static List<TerminalStatus> terminalStatusList=new ArrayList<>();
    public  static List<BespokeFiring> bespokeFiringList=new ArrayList<>();
    public  static AppConfigureBean appConfigure=new AppConfigureBean();



    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
        LibraryInitializer.init(this);
    }
    public static SoundManager getSoundManager(){
        if (soundManager==null){
            soundManager=new SoundManager(context);
        }
        return soundManager;
    }
}
