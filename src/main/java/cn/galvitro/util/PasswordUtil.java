/*
 * Checks that a string holds only printable non-space ASCII.
 */
package cn.galvitro.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordUtil {

    // 半角英数字 + 記号
    private static final String ASCII_MATCHE = "^[\\x21-\\x7e]+$";


    /**
     * 半角英数字 + 記号
     *
     * @param pass
     * @return true：ASCII文字だけを含む。false：ASCII文字だけを含まない。
     */
    public static boolean checkAscii(String pass) {
        Pattern p = Pattern.compile(ASCII_MATCHE);
        Matcher m = p.matcher(pass);
        // The anchors make find require a whole-string match, so empty input or any space gives
        // false.
        return  m.find();
    }
}
