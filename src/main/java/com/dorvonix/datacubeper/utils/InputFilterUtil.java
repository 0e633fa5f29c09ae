/*
 * Builds an InputFilter that strips everything except ASCII letters and digits from each edit.
 */
package com.dorvonix.datacubeper.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤
 */
public class InputFilterUtil {

    /**
     * 只允许输入字母和数字（网银密码等），其它字符输入时被丢掉
     */
    public static InputFilter numberCase() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder builder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Only ASCII ranges count, so full-width digits and accented letters are also
                    // dropped.
                    if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                        builder.append(c);
                    }
                }
                // null keeps the input as it is
                return builder.length() == end - start ? null : builder.toString();
            }
        };
    }
}
