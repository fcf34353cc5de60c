package com.calletro.google.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The full-screen controls of the media being cast (opened by CastManager and the cast
 * notification).
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
