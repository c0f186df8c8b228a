// Stand-in for Android under Robolectric: replaces Robolectric's own TabActivity shadow, which hands back a
// detached TabHost, so that Android's real TabActivity and ActivityGroup code runs. It implements nothing.
package at.phk.launcher2.host;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TabActivity.class)
public class TabActivityStandIn extends ShadowActivity {
}
