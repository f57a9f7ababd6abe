/*
 * Common reply fields; the defaults read as failure, an empty message and code zero.
 */
package org.hm.aloha.framework.network;

import java.io.Serializable;

public class BaseResponse implements Serializable{
    public boolean success = false;
    public String message = "";
    public int errorCode = 0;
}
