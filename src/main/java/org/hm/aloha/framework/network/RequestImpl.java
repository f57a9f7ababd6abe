/*
 * An empty public class with no fields or methods.
 */
package org.hm.aloha.framework.network;

public class RequestImpl {



}
