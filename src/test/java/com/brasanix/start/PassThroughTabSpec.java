package com.brasanix.start;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Lets the real TabHost.TabSpec run (the built-in shadow fakes it). */
@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}
