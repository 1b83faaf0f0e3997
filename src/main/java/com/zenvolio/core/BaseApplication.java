package com.zenvolio.core;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.zenvolio.core.bean.UserRole;
import com.zenvolio.core.util.SharedPreferencesUtils;

/**
 * The module's application. Sign-in is not part of this module: it leaves the signed-in user's uid
 * under "uid" and the current role of each identity under "role_id_" + bindIid in the app's
 * preferences, and these methods read them from there.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    static {
        // The chat rows keep their own objects in view tags, so Glide keeps its request under an
        // id. Glide takes it once per process.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static int getCurrentUid() {
        return SharedPreferencesUtils.getInt("uid", 0);
    }

    public static UserRole getCurrentUserRole(int bindIid) {
        return new UserRole(SharedPreferencesUtils.getInt("role_id_" + bindIid, 0));
    }
}
