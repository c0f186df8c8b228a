// Stand-in for Android under Robolectric: Android's LocalActivityManager starts a tab's activity through
// ActivityThread, which fails here. This one builds the tab's activity with Robolectric, with the tab host's
// activity as its parent, runs it up to resumed, and keeps it under the tab's id.
package at.phk.launcher2.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class LocalActivityManagerStandIn {
  @RealObject LocalActivityManager realManager;
  private final Map<String, Activity> activities = new HashMap<>();

  @Implementation
  protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
    Activity activity = activities.get(id);
    if (activity == null) {
      Class<? extends Activity> cls =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
      activity = controller.get();
      Shadows.shadowOf(activity).setParent(ReflectionHelpers.getField(realManager, "mParent"));
      controller.create().start().postCreate(null).resume();
      activities.put(id, activity);
    }
    return activity.getWindow();
  }

  @Implementation
  protected Activity getActivity(String id) {
    return activities.get(id);
  }
}
