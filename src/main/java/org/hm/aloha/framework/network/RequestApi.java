/*
 * Holds the base service address and the relative endpoint paths, plus two integer constants.
 */
package org.hm.aloha.framework.network;

public class RequestApi {
    
    /**
     * Read only once, when the class initialises; changing it later does not change BASE_URL.
     */
    public static int networkEnv = 1;
    public static String BASE_URL = "";
    
    static {
        // Environment 0 leaves BASE_URL empty, and so does any value other than 1.
        if(networkEnv == 0) {
            BASE_URL = "";
        }else if(networkEnv == 1) {
            BASE_URL = "https://203.0.113.10:8080/service/";
        }
    }
    
    /**
     * Relative paths, each ending in a slash.
     */
    public static final String ADDR_LOGIN = "rest/user/login/";
    public static final String ADDR_REGISTER = "rest/user/regist/";
    public static final String ADDR_GET_VERIF_CODE = "rest/user/getverifycode/";
    public static final String ADDR_MODIFY_PW = "rest/user/alteruserinfo/";
    public static final String ADDR_INFO_LIST = "rest/info/infolist/";
    public static final String ADDR_REPORT_PEST = "rest/core/reportpestinfo/";
    public static final String ADDR_UNDIAGNOSED_LIST = "rest/core/rptdiaginglist/";
    public static final String ADDR_DIAGNOSED_LIST = "rest/core/rptdiagedlist/";
    public static final String ADDR_MY_REPORT = "rest/core/myrptlist/";
    public static final String ADDR_PUBLIC_REPORT = "rest/core/rptalllist/";
    public static final String ADDR_OFFICE = "rest/base/officemgr/";
    public static final String ADDR_DIAGNOSE_ANSWER = "rest/core/diag/";
    public static final String ADDR_DIAGNOSE_REPORT = "rest/core/expose/";
    public static final String ADDR_SCORE = "rest/core/score/";
    public static final String ADDR_CASE_DETAIL = "rest/core/caseinfo/";
    public static final String ADDR_FORWARD = "rest/core/forward/";
    public static final String ADDR_AREA_LIST = "rest/base/arealist/";
    public static final String ADDR_SEARCH_CASE = "rest/search/case/";
    
    public static final int DEFALT_PAGE_COUNT = 20;
    
    public static final int SOURCE_ANDROID = 4;
}
