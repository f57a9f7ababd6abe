/*
 * Static helpers that write a string to a file and read a file back as one string, each opening
 * its own stream and closing it in a finally block. Failures are printed rather than thrown, so a
 * failed write just stops and a failed read returns null.
 */
package org.hm.aloha.framework.web.cache.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FileUtil {
    /**
     * 写文件
     */
    public static void fileWriter(String path, String data) {
        PrintWriter printOut = null;
        try {
            // Autoflush is on and PrintWriter keeps write errors internally instead of throwing,
            // so only a path that cannot be opened reaches the catch; the platform default charset
            // is used.
            printOut = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(path)), true);

            // println adds a line terminator, so writing "a" stores "a" plus a newline, and
            // fileReader gives back "a" because it drops the final terminator.
            printOut.println(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (printOut != null) {
                printOut.close();
            }
        }
    }

    /**
     * 读文件
     */
    public static String fileReader(String path) {
        StringBuffer content = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(path)));
            String data = null;
            // Starting with an empty separator avoids a leading newline; an empty file yields "".
            String separator = "";
            while ((data = bufferedReader.readLine()) != null) {
                // readLine drops line terminators, so lines are rejoined with "\n": "a\nb"
                // comes back as "a\nb".
                content.append(separator).append(data);
                separator = "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing file, returns null, which callers can tell apart
            // from the "" of an empty file.
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }
}
