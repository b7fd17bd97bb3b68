package com.brasanix.start;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Lets the real TabActivity run (the built-in shadow fakes it). */
@Implements(TabActivity.class)
public class PassThroughTabActivity extends PassThroughActivityGroup {
}
