package org.hm.aloha.framework.util;

/**
 * Corresponding to the Utils module for configuration information
 */
public class UtilsConfig {
    /**
     * Whether to print log, pattern for release, to false during release, do not print log
     */
    public static final boolean IS_SHOW_LOG = true;
    /**
     * Whether to record log information to file
     */
    public static final boolean IS_OUTPUT_LOGINFO_TO_FILE = false;
}
