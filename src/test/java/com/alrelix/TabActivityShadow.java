package com.alrelix;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Replaces Robolectric's TabActivity shadow, whose getTabHost() gives a new empty TabHost, so that
 * the framework's own TabActivity code runs.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
}
