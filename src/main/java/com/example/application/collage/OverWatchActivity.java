/*
 * Base activity that calls the empty onFirstInit hook once, on the first window focus change after
 * onCreate has set firstInit to true, for subclasses to override.
 */
package com.example.application.collage;

import android.app.Activity;
import android.os.Bundle;

public class OverWatchActivity extends Activity {

    boolean firstInit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.firstInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(this.firstInit) {
            onFirstInit();
            this.firstInit = false;
        }
    }

    protected void onFirstInit() {

    }

}
