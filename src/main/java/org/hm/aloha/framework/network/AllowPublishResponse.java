/*
 * A response whose data field carries one integer beside the base fields.
 */
package org.hm.aloha.framework.network;

public class AllowPublishResponse extends BaseResponse {
    public int data;
}
