/*
 * One-method listener handed an int progress value; no range is enforced.
 */
package org.hm.aloha.framework.web.webinterface;

public interface WebProgressChanged {
	void progressChanged(int progress);
}
