/*
 * Builds one complete mobile-sized HTML page for a message by appending, in order, to a single
 * StringBuffer: a fixed head, an escaped title block, a right-aligned formatted time, a thin
 * divider, the body, then closing tags.
 */
package org.hm.aloha.framework.util;

import android.text.TextUtils;

import java.util.Date;

public class HtmlMaker {

    /**
     * 制作每条数据的html源码
     */
    public static String makerMessageDetail(String title, Date createTime, String content) {
        StringBuffer re = new StringBuffer();
        addHead(re);
        re.append("<div style='color: #000000;  font-size: 18px; text-align: left; margin-top: 20px; margin-left: 10px; margin-right: 10px;'> ");
        // The title is HTML-escaped and null becomes empty, so it always renders as plain text.
        re.append(title == null ? "" : TextUtils.htmlEncode(title));//消息标题
        re.append("	</div>");
        String creatTimeString = TimeUtil.format(createTime, "yy/MM/dd HH:mm");
        re.append("<div style='text-align: right;font-size: 12px; color: #999999; margin-top: 10px; margin-bottom: 10px; margin-right: 10px;'> ");
        re.append(creatTimeString);//时间
        re.append("	</div>");
        re.append("<div style=' height: 1px;    background: #ededed; '> </div>");
        // Null or empty content gets a fixed placeholder message, so the body block is never
        // blank.
        if (TextUtils.isEmpty(content)) {
            content = "小编忘记写内容了！";
        }
        re.append("<div style=' margin-top: 10px; color: #333333;  margin-left: 10px; margin-right: 10px; font-size: 16px;'> ");
        // Content is appended without escaping, so any markup it holds renders as HTML.
        re.append(content);//内容
        re.append("	</div>");
        // Closes the body and html tags opened by addHead, so the two must stay paired.
        addFoot(re);
        return re.toString();
    }


    private static void addFoot(StringBuffer re) {
        re.append("</body></html>");
    }

    private static void addHead(StringBuffer re) {
        // The viewport fixes scale at 1 and disables user zoom, so the page renders at device
        // width.
        re.append(
                "<!doctype html><html lang=\'en\'> <head><meta name=\'viewport\' content=\'width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\'><title>公告</title></head><body>");
    }
}
