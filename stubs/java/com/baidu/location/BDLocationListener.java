// Stand-in for the com.baidu.location library (a device location service, not served by any
// registry): only the members this app calls.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
