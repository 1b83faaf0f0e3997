package com.zenvolio.core.activity;

import android.app.Activity;
import android.view.View;

/** A screen that takes the clicks and long presses of its views, bound to one identity. */
public abstract class SuperActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
    public static final String EXTRA_BIND_IID = "bindIid";

    /** The identity this screen is bound to, from its Intent. */
    public int getBindIid() {
        return getIntent().getIntExtra(EXTRA_BIND_IID, 0);
    }
}
