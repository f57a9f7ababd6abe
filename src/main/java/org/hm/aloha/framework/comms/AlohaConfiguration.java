/*
 * An empty public class; it declares no fields or methods.
 */
package org.hm.aloha.framework.comms;

public class AlohaConfiguration {

}
