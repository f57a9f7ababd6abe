/*
 * Defines the string keys used for Intent extras and one request code, so that the sending and
 * receiving screens use the same extra names.
 */
package app.bellatro.cn.android.ui.utils;

import android.content.Intent;

public class IntentBuilder {

    /**
     * A receiver must read with the same constant: with a mismatched key the Intent getters return
     * the supplied default rather than failing.
     */
    public static final String INTENT_KEY_TAB_INDEX = "tab_index";
    public static final String INTENT_KEY_SUBTAB_INDEX = "subtab_index";
    public static final String INTENT_KEY_FILTER_CONFIG = "filter_config";
    public static final String INTENT_KEY_SEARCH_KEYWORDS = "search_keywords";
    public static final String INTENT_KEY_SEARCH_TYPE = "search_type";
    public static final String INTENT_KEY_CATEGORY_ENTITY = "category_entity";

    public static final String INTENT_KEY_CATEGORY_ID = "category_id";
    public static final String INTENT_KEY_SECOND_CATEGORY_ID = "second_category_id";
    public static final String INTENT_KEY_SUPPLIER_ID = "supplier_id";
    public static final String INTENT_KEY_PURCH_ID = "purch_id";
    public static final String INTENT_KEY_PURCHASE_ID = "purchase_id";
    public static final String INTENT_KEY_CHAT_SUBJECT_ID = "chat_subject_id";

    public static final String INTENT_KEY_GOOD_ID = "good_id";
    public static final String INTENT_KEY_VIP_TYPE = "vip_type";
    public static final String INTENT_KEY_TITLE = "title";

    public static final String INTENT_KEY_USER_NAME = "user_name";

    /**
     * Pass this when starting an activity for a result, then match it again in the result callback
     * to tell which request returned.
     */
    public static final int REQUEST_CODE_FILTER = 100;

    public static Intent build() {
        return null;
    }
}
