/*
 * Adds a single integer data field to the base response fields.
 */
package org.hm.aloha.framework.network;

public class AllowQuoteResponse extends BaseResponse {
    public int data;
}
