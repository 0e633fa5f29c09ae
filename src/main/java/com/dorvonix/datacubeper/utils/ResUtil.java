/*
 * Builds rounded-rectangle GradientDrawables with a separate radius per corner, with or without a
 * border, and SpannableStringBuilders that colour either a whole string or the first occurrence of
 * each listed substring. Every method is an independent static helper with no shared state, and
 * each call returns a newly created object.
 */
package com.dorvonix.datacubeper.utils;

import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class ResUtil {
    public static GradientDrawable createColorShapeStroke(int color, int strokeWidth, int strokeColor,
                                          float leftTopR, float rightTopR, float rightBottomR, float leftBottomR){

        GradientDrawable gradientDrawable= new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so each radius is repeated to give circular corners. For example, radii (8,
        // 8, 0, 0) round only the two top corners.
        gradientDrawable.setCornerRadii(new float[]{leftTopR, leftTopR, rightTopR, rightTopR, rightBottomR,
                rightBottomR, leftBottomR, leftBottomR});
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke(strokeWidth,strokeColor);

        return gradientDrawable;
    }

    public static GradientDrawable createColorShape(int color, float leftTopR, float rightTopR, float rightBottomR, float leftBottomR){
        GradientDrawable gradientDrawable= new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{leftTopR, leftTopR, rightTopR, rightTopR, rightBottomR,
                rightBottomR, leftBottomR, leftBottomR});
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    public static SpannableStringBuilder foregroundColor(String string, Integer color){
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // SPAN_EXCLUSIVE_INCLUSIVE means text later inserted at the end of the span takes the
        // colour, while text inserted at its start does not.
        builder.setSpan(colorSpan,0,string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * color[i] is paired with subString[i], so color needs an entry for every index whose
     * substring is found.
     */
    public static SpannableStringBuilder foregroundColor(String string,Integer[] color,String[] subString){
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        for (int i = 0;i<subString.length;i++){
            // The contains check keeps indexOf from returning -1, which would give an invalid span
            // start.
            if (string.contains(subString[i])){
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color[i]);
                // Only the first occurrence is coloured. For example, "a-b-a" with "a" colours
                // just the range 0 to 1.
                int start = string.indexOf(subString[i]);
                builder.setSpan(colorSpan,start,start + subString[i].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return builder;
    }

    /**
     * The same colour is applied to every listed substring that occurs.
     */
    public static SpannableStringBuilder foregroundColor(String string, Integer color, String[] subString){
        SpannableStringBuilder builder = new SpannableStringBuilder(string);

        for (int i = 0;i<subString.length;i++){
            if (string.contains(subString[i])){
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                int start = string.indexOf(subString[i]);
                builder.setSpan(colorSpan,start,start + subString[i].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return builder;
    }
}
