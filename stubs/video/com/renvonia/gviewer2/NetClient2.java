// Stand-in for the older DVR vendor SDK's NetClient2 (the real native library can't be had here):
// its VideoView2 plays the stand-in device of com.renvonia.gviewer, so there is nothing to set up.
package com.renvonia.gviewer2;

public class NetClient2 {
    public static void Initialize() {
    }

    /** The stand-in device answers whatever directory server is named. */
    public static void SetDirSvr(String ip, String lanIp, int port, int type) {
    }
}
