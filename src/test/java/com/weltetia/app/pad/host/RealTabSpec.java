package com.weltetia.app.pad.host;

import org.robolectric.annotation.Implements;

import android.widget.TabHost;

/** Host set-up: replaces Robolectric's built-in TabSpec shadow, so that TabSpec's own code runs (see RealTabHost). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
