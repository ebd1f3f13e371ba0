package com.weltetia.app.pad.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Host set-up: replaces Robolectric's built-in TabHost shadow, which never hides a tab's content, so that
 * TabHost's own code runs as on a device (registered in robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
