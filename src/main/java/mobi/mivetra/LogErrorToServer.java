/*
 * Reports a client error to the server in the background. run collects the message, class name,
 * build string and device platform, then requests j2meError.mobi with them through GetData,
 * ignoring any failure.
 */
package mobi.mivetra;

import java.util.Hashtable;

import mobi.calrero.MobiStatic;
import mobi.calnovan.GetData;

public class LogErrorToServer implements Runnable {
    private String message;
    private String theClass;

    public LogErrorToServer(String message, String theClass) {
        this.message = message;
        this.theClass = theClass;
    }

    /**
     * Substitutes "null" because a Hashtable cannot hold a null value.
     */
    private String getPlatform() {
        String platform = System.getProperty("microedition.platform");
        if (platform == null) {
            platform = "null";
        }
        return platform;
    }

    public void run() {
        Hashtable hashtable = new Hashtable();
        hashtable.put("message", message);
        hashtable.put("class", theClass);
        hashtable.put("build", MobiStatic.getVersion());
        hashtable.put("platform", getPlatform());

        try {
            GetData getData = new GetData();
            getData.getData(MobiStatic.makeUrl("j2meError.mobi", hashtable));
        } catch (Exception e) {
        }
    }
}
