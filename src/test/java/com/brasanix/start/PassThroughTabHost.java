package com.brasanix.start;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run, so a tab starts its Intent content (the built-in shadow fakes it). */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}
