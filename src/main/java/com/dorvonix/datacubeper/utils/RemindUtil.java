/*
 * Keeps one app-wide progress HUD in a static field so any screen can show, relabel or close it.
 * remindHUD reuses the HUD while it is showing and changes only its label, unless close asks for a
 * fresh one; in every other case it builds and shows a new HUD from the given context. dismiss
 * hides the current HUD, and the other utilities call the two around each network request.
 */
package com.dorvonix.datacubeper.utils;

import android.content.Context;
import android.graphics.Color;

import com.kaopiz.kprogresshud.KProgressHUD;

public class RemindUtil {
    /**
     * Holds the last HUD built; it stays set after dismiss, so isShowing decides whether it is
     * reused.
     */
    public static KProgressHUD kProgressHUD;

    /**
     * 全局提醒
     * @param context
     * @param title 标题
     * @param close 是否关闭重启
     * @return
     */
    public static KProgressHUD remindHUD(Context context,String title,boolean close)
    {
        // A null title gives the default label; any other title is padded with three spaces on
        // each side.
        String ktitle;

        if (null == title)
            ktitle = "   加载中   ";
        else
            ktitle = "   "+title+"   ";

        if (null != kProgressHUD)
        {
            if (kProgressHUD.isShowing())
            {
                // With close, the visible HUD is replaced by one built from the new context;
                // without it only the label changes and the old context stays.
                if (close)
                {
                    kProgressHUD.dismiss();

                    // Every new HUD spins, can be cancelled by the user, does not dim the screen
                    // and sits on a translucent black box.
                    kProgressHUD = KProgressHUD.create(context).
                            setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).
                            setLabel(ktitle).
                            setCancellable(true).
                            setAnimationSpeed(2).
                            setDimAmount(0f).
                            setBackgroundColor(Color.parseColor("#66000000")).
                            show();
                }
                else
                    kProgressHUD.setLabel(ktitle);
            }
            else
            {
                kProgressHUD = KProgressHUD.create(context).
                        setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).
                        setLabel(ktitle).
                        setCancellable(true).
                        setAnimationSpeed(2).
                        setDimAmount(0f).
                        setBackgroundColor(Color.parseColor("#66000000")).
                        show();
            }
        }
        else
        {
            kProgressHUD = KProgressHUD.create(context).
                    setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).
                    setLabel(ktitle).
                    setCancellable(true).
                    setAnimationSpeed(2).
                    setDimAmount(0f).
                    setBackgroundColor(Color.parseColor("#66000000")).
                    show();
        }

        return kProgressHUD;
    }

    /**
     * 全局提醒
     * @param context
     * @param title 标题
     * @return
     */
    public static KProgressHUD remindHUD(Context context,String title)
    {
        return remindHUD(context,title,false);
    }

    /**
     * 全局提醒
     * @param context
     * @return
     */
    public static KProgressHUD remindHUD(Context context)
    {
        return remindHUD(context,null);
    }

    /**
     * 取消提醒
     */
    public static void dismiss()
    {
        // Does nothing when no HUD was built or it is already hidden, so it can be called after
        // every request outcome.
        if (null!=kProgressHUD)
        {
            if (kProgressHUD.isShowing())
            {
                kProgressHUD.dismiss();
            }
        }
    }
}
