// Stand-in for Android under Robolectric: replaces Robolectric's own TabHost.TabSpec shadow so that Android's
// real TabSpec code (indicator views, intent content) runs. It implements nothing.
package at.phk.launcher2.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class TabSpecStandIn {
}
