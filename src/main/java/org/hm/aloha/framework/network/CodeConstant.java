/*
 * Maps the code field of a JSON reply to a small integer status. Code 0000 gives 0, 6001 gives 2
 * and 9014 gives 4. A missing code gives 3. Anything else gives 1, including 9999, null input and
 * unparsable JSON.
 */
package org.hm.aloha.framework.network;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CodeConstant {
  public static final String CODE_SUCCESS = "0000";

  public static final String CODE_FAIL = "9999";

  public static final String CODE_TOKEN_FAIL = "6001";

  public static final String CODE_REORDER_FAIL = "9014";

  /**
   * Example: {"code":6001} gives 2, because the numeric value's toString is "6001"; {"code":1}
   * gives 1.
   */
  public static int RetrunStatus(String jsondata) {

    int state = 1;
    if (jsondata != null) {
      try {
        JSONTokener jsonParser = new JSONTokener(jsondata);
        JSONObject person = new JSONObject(jsonParser);
        String isSuccess = "";
        boolean noStatus = true;
        try {
          if (person.has("code")) {
            isSuccess = person.get("code").toString();
            noStatus = false;
          }
        } catch (Exception e) {
          return 3;
        }

        if (noStatus) {
          return 3;
        }
        if (isSuccess.equals("0000")) {
          state = 0;
        } else if (!isSuccess.equals("9999")) {
          if (isSuccess.equals(CODE_TOKEN_FAIL)) {
            state = 2;
          } else if (isSuccess.equals(CODE_REORDER_FAIL)) {
            state = 4;
          }
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return state;
  }

}
