// The start: runs the launcher under Robolectric, which stands in for Android, as a phone starts it, and prints
// the tab labels, the buttons of the Shortcuts screen and, after switching to the All tab, those of All.
// Run it with the README's start command; its name keeps `mvn test` from running it.
package at.phk.launcher2.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import at.phk.launcher2.Tabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
  @Test
  public void start() {
    TabHost tabHost = Robolectric.buildActivity(Tabs.class).setup().get().getTabHost();
    for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
      View indicator = tabHost.getTabWidget().getChildTabViewAt(i);
      System.out.println("tab: " + ((TextView) indicator.findViewById(android.R.id.title)).getText());
    }
    System.out.println("Shortcuts screen:");
    printButtons(tabHost.getCurrentView());
    tabHost.setCurrentTab(1);
    System.out.println("All screen:");
    printButtons(tabHost.getCurrentView());
  }

  private static void printButtons(View view) {
    if (view instanceof Button) {
      System.out.println("  [" + ((Button) view).getText() + "]");
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printButtons(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
