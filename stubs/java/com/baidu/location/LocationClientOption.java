// Stand-in for the com.baidu.location library (a device location service, not served by any
// registry): only the members this app calls.
package com.baidu.location;

/**
 * What a LocationClient is asked for. The stand-in client keeps it but has no positioning to
 * tune with it.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private boolean isNeedAddress;
    private boolean isNeedLocationDescribe;
    private LocationMode locationMode;
    private boolean ignoreKillProcess = true;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }
}
