package com.custom.util;

import android.content.Context;

import com.example.push.DemoApplication;
import com.ralderex.utils.ToastUtil;

public class DoublePressExist {

    private static long firstTime = 0;

    /**
     * True means only the prompt was shown; a second press within 2000 ms finishes the activities
     * and returns false.
     */
    public static boolean execute(Context context) {

        long secondTime = System.currentTimeMillis();
        boolean isFirst = true;
        if (secondTime - firstTime > 2000) {
            ToastUtil.show(context, "再按一次退出程序");
            isFirst = true;
            firstTime = secondTime;
        } else {
            DemoApplication.getInstance().finishActivities();
            isFirst = false;
        }
        return isFirst;
    }
}
