/*
 * Initializes the OpenInstall SDK when the application starts, but only in the app's main process.
 * A process counts as main when its name in the running-process list equals the package name.
 */
package com.calvomex.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.fm.openinstall.OpenInstall;

public class JZApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if(isMainProcess()){
            OpenInstall.init(this);
        }
    }

    /**
     * 判断app当前进程是否是主进程
     *
     * @return yes or no
     */
    private boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        // Also reached when this pid is not in the running-process list.
        return false;
    }
}
