// Stand-in for Android under Robolectric: replaces Robolectric's own TabHost shadow, which only keeps a list
// of tabs, so that Android's real TabHost code runs. ShadowView's constructor would replace TabHost's own, so
// the constructor of that form runs TabHost's.
package at.phk.launcher2.host;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(TabHost.class)
public class TabHostStandIn extends ShadowViewGroup {
  @RealObject TabHost realTabHost;

  @Implementation
  protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    Shadow.invokeConstructor(TabHost.class, realTabHost,
        ClassParameter.from(Context.class, context),
        ClassParameter.from(AttributeSet.class, attrs),
        ClassParameter.from(int.class, defStyleAttr),
        ClassParameter.from(int.class, defStyleRes));
  }
}
