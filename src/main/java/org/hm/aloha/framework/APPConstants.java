/*
 * Public string constants: one names a global store, two name keys.
 */
package org.hm.aloha.framework;

public class APPConstants {
	 public static final String SP_NAME_GLOBAL = "Bellatro_global";
	 public static final String SP_KEY_GLOBEL_FIRSTENTER = "firstenter";
	 public static final String SP_KEY_GLOBEL_GUIDE_VERSION = "guideversion";
}
