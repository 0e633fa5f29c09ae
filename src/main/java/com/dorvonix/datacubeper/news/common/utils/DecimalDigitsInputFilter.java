/*
 * InputFilter that rebuilds the text as it would look after the edit and keeps the edit only if
 * the whole result is digits with at most the given number of decimals.
 */
package com.dorvonix.datacubeper.news.common.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 金额输入：只能是数字，小数点后最多 digits 位
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final Pattern mPattern;

    public DecimalDigitsInputFilter(int digits) {
        // With digits 2, "12.34" and "12." match, but "12.345" and "1.2.3" do not.
        mPattern = Pattern.compile("\\d*(\\.\\d{0," + digits + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // 改动后的内容不合规则就不接受这次输入
        return mPattern.matcher(result).matches() ? null : "";
    }
}
