/*
 * Checks an 18-character ID number in a fixed order and stops at the first failed check. The
 * message for that check goes into _codeError, which verify clears on each call.
 */
package com.obsarix.designrescollection.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位居民身份证号码校验: length, digits, birth date and the ISO 7064 MOD 11-2 check digit.
 * After verify returns false, get_codeError() says which check failed.
 */
public class IDCard {

    /**
     * Weight of each of the first 17 digits, position by position.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private String _codeError;

    public boolean verify(String idCard) {
        _codeError = "";
        if (idCard.length() != 18) {
            _codeError = "身份证号码长度应该为18位";
            return false;
        }
        // Upper-casing lets a lower-case x pass as the check character.
        String code = idCard.toUpperCase();
        for (int i = 0; i < 17; i++) {
            if (!Character.isDigit(code.charAt(i))) {
                _codeError = "身份证号码前17位应全为数字";
                return false;
            }
        }
        char last = code.charAt(17);
        if (!Character.isDigit(last) && last != 'X') {
            _codeError = "身份证号码最后一位应为数字或X";
            return false;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects a date such as 20230230 instead of rolling it over; the index
        // check below rejects text that was only partly parsed.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date birthday = format.parse(code.substring(6, 14), position);
        if (birthday == null || position.getIndex() != 8) {
            _codeError = "身份证出生日期无效";
            return false;
        }
        if (birthday.after(new Date())) {
            _codeError = "身份证出生日期不能晚于今天";
            return false;
        }

        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (code.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 189 gives 189 % 11 = 2, so the last character must be X.
        if (CHECK_CODES.charAt(sum % 11) != last) {
            _codeError = "身份证号码校验位错误";
            return false;
        }
        return true;
    }

    public String get_codeError() {
        return _codeError;
    }
}
