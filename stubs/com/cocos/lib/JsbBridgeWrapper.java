package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos engine's bridge to the game's script; the engine is not part of this
 * project, so each event is logged with its data.
 */
public class JsbBridgeWrapper {
    private static final JsbBridgeWrapper INSTANCE = new JsbBridgeWrapper();

    public static JsbBridgeWrapper getInstance() {
        return INSTANCE;
    }

    public void dispatchEventToScript(String eventName, String arg) {
        Log.d("JsbBridgeWrapper", eventName + ": " + arg);
    }
}
