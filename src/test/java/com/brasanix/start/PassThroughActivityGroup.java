package com.brasanix.start;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the real ActivityGroup run its LocalActivityManager (the built-in shadow fakes it). */
@Implements(ActivityGroup.class)
public class PassThroughActivityGroup extends ShadowActivity {
}
