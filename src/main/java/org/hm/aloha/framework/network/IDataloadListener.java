/*
 * Two callbacks, one taking a flag for showing loading.
 */
package org.hm.aloha.framework.network;

public interface IDataloadListener {
    void onDataLoadStart(boolean showLoading);
    void onDataLoadFinished();
}
