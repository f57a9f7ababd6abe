/*
 * A callback pair: a parsed response on success, a message on failure.
 */
package org.hm.aloha.framework.network;

public interface IResponseHandler {
  void handleSuccessResponse(BaseResponse jsonData);

  void handleFailureResponse(String err);
}
