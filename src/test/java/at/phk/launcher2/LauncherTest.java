/*
 * Robolectric tests that drive the launcher's Tabs activity the way a user would: they install
 * fake launchable apps, seed saved shortcuts in shared preferences, start the activity, then tap
 * or long-press buttons found by their text. install and saveFavourites build the app and shortcut
 * state before start() runs. The buttons and texts helpers walk the view tree, and choose picks an
 * action from the dialog that a long press opens. Assertions read back button texts, toasts,
 * started intents and the stored shortcut data, so each test checks both what is shown and what is
 * kept.
 */
package at.phk.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
  /**
   * Holds the fake APK files; a new folder is made for each test, so modification times never leak
   * between tests.
   */
  @Rule public TemporaryFolder apks = new TemporaryFolder();
  private final Context context = RuntimeEnvironment.getApplication();
  private final ShadowPackageManager packages = shadowOf(context.getPackageManager());

  /** Installs a launchable app whose APK was modified at the given time; time 0 leaves no APK file. */
  private void install(String pkg, String label, long time) throws Exception {
    // The path is set as sourceDir even when no file is created, so a time-0 app points at a file
    // that does not exist.
    File apk = new File(apks.getRoot(), pkg + ".apk");
    if (time > 0) {
      apk.createNewFile();
      apk.setLastModified(time);
    }
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    info.applicationInfo.sourceDir = apk.getPath();
    packages.installPackage(info);
    ComponentName component = new ComponentName(pkg, pkg + ".Main");
    // The label becomes the app's button text in the All tab.
    packages.addActivityIfNotPresent(component).nonLocalizedLabel = label;
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    // MAIN plus LAUNCHER is what makes the activity show up as launchable.
    packages.addIntentFilterForActivity(component, filter);
  }

  /**
   * Writes the same keys the launcher reads: fav_count, then fav_titleN, fav_pkgN and fav_actN for
   * each N from 0. The package is the lowercased title and the activity is that package plus
   * ".Main", matching install's naming, so "Beta" launches beta/beta.Main.
   */
  private void saveFavourites(String... titles) {
    SharedPreferences.Editor editor = context.getSharedPreferences("phk.at", Context.MODE_PRIVATE).edit();
    editor.putInt("fav_count", titles.length);
    for (int i = 0; i < titles.length; i++) {
      editor.putString("fav_title" + i, titles[i]).putString("fav_pkg" + i, titles[i].toLowerCase())
          .putString("fav_act" + i, titles[i].toLowerCase() + ".Main");
    }
    // commit writes at once, so the activity started next sees the shortcuts.
    editor.commit();
  }

  /**
   * setup runs the activity through create, start, postCreate, resume and visible, which builds
   * both tabs.
   */
  private static Tabs start() {
    return Robolectric.buildActivity(Tabs.class).setup().get();
  }

  private static Tabs startOnAll() {
    Tabs tabs = start();
    tabs.getTabHost().setCurrentTab(1);
    return tabs;
  }

  /**
   * Depth-first in child order, so the list follows screen order top to bottom.
   */
  private static List<Button> buttons(View view, List<Button> found) {
    if (view instanceof Button) {
      found.add((Button) view);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        buttons(((ViewGroup) view).getChildAt(i), found);
      }
    }
    return found;
  }

  private static List<String> texts(Activity screen) {
    List<String> texts = new ArrayList<>();
    for (Button b : buttons(screen.getWindow().getDecorView(), new ArrayList<>())) {
      texts.add(b.getText().toString());
    }
    return texts;
  }

  private static Button button(View view, String text) {
    for (Button b : buttons(view, new ArrayList<>())) {
      if (b.getText().toString().equals(text)) return b;
    }
    // Failing here stops a test that would otherwise tap a button that is missing.
    throw new AssertionError("no button " + text);
  }

  private static void tap(Activity screen, String text) {
    button(screen.getWindow().getDecorView(), text).performClick();
  }

  /** Long-presses a button of the screen, then chooses an action in the dialog that opens. */
  private static AlertDialog choose(Activity screen, String text, String action) {
    button(screen.getWindow().getDecorView(), text).performLongClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The action buttons live in the dialog's own view, not the activity's window.
    button(shadowOf(dialog).getView(), action).performClick();
    return dialog;
  }

  private static void assertStarted(String pkg) {
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_MAIN, started.getAction());
    assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    assertEquals(new ComponentName(pkg, pkg + ".Main"), started.getComponent());
    // The flags must match exactly; any extra flag fails the test.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
  }

  @Test
  public void startShowsBothTabsWithShortcutsCurrent() {
    TabHost tabHost = start().getTabHost();
    for (int i = 0; i < 2; i++) {
      View indicator = tabHost.getTabWidget().getChildTabViewAt(i);
      assertEquals(i == 0 ? "Shortcuts" : "All",
          ((TextView) indicator.findViewById(android.R.id.title)).getText().toString());
      // Each tab indicator is expected to be laid out 33 pixels tall.
      assertEquals(33, indicator.getLayoutParams().height);
    }
    assertEquals(0, tabHost.getCurrentTab());
    // The Shortcuts tab shows the window of Tabs.a2.
    assertSame(Tabs.a2.getWindow().getDecorView(), tabHost.getCurrentView());
  }

  @Test
  public void allTabListsLaunchableAppsByName() throws Exception {
    install("first", "Zeta", 1);
    install("second", "Alpha", 1);
    TabHost tabHost = startOnAll().getTabHost();
    assertSame(Tabs.a3.getWindow().getDecorView(), tabHost.getCurrentView());
    // Name order: "Alpha" sorts before "Zeta" even though "Zeta" was installed first. The sort
    // button leads the list.
    assertEquals(Arrays.asList("Sort: name", "Alpha", "Launcher", "Zeta"), texts(Tabs.a3));
  }

  @Test
  public void sortButtonTogglesNewestInstallFirstWithUnreadableLast() throws Exception {
    install("gone", "Gone", 0);
    // The times give 2001 for Old and 2017 for New, so newest-first puts New ahead of Old.
    install("old", "Old", 1_000_000_000_000L);
    install("new", "New", 1_500_000_000_000L);
    startOnAll();
    tap(Tabs.a3, "Sort: name");
    List<String> byTime = texts(Tabs.a3);
    // The Launcher entry's place in time order is not fixed by this test, so it is dropped before
    // comparing.
    byTime.remove("Launcher");
    // Gone has no APK file, so it has no readable time and is expected last.
    assertEquals(Arrays.asList("Sort: time", "New", "Old", "Gone"), byTime);
    tap(Tabs.a3, "Sort: time");
    // Tapping again goes back to name order, where Gone sorts first.
    assertEquals(Arrays.asList("Sort: name", "Gone", "Launcher", "New", "Old"), texts(Tabs.a3));
  }

  @Test
  public void tappingAnAppInEitherTabLaunchesIt() throws Exception {
    install("alpha", "Alpha", 1);
    saveFavourites("Beta");
    startOnAll();
    tap(Tabs.a3, "Alpha");
    assertStarted("alpha");
    // Switches to the Shortcuts screen's button without changing tab; the click works anyway.
    tap(Tabs.a2, "Beta");
    assertStarted("beta");
  }

  @Test
  public void buttonWithBadTagShowsError() {
    startOnAll();
    Button bad = new Button(Tabs.a3);
    bad.setTag("not a pair");
    // The tag is a plain string, not the pair that app buttons carry, so the click is expected to
    // end in an "error" toast.
    Tabs.a3.onClick(bad);
    assertEquals("error", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void addShortcutSavesItAndShowsShortcuts() throws Exception {
    install("alpha", "Alpha", 1);
    Tabs tabs = startOnAll();
    AlertDialog dialog = choose(Tabs.a3, "Alpha", "Add shortcut");
    assertEquals("Alpha", shadowOf(dialog).getTitle().toString());
    assertEquals("added shortcut: Alpha", ShadowToast.getTextOfLatestToast());
    // Adding a shortcut is expected to switch to tab 0.
    assertEquals(0, tabs.getTabHost().getCurrentTab());
    assertEquals(Arrays.asList("Alpha"), texts(Tabs.a2));
  }

  @Test
  public void uninstallRequestsDeleteAndRelistsAppsOnResult() throws Exception {
    install("alpha", "Alpha", 1);
    Tabs tabs = startOnAll();
    choose(Tabs.a3, "Alpha", "Uninstall app");
    ShadowActivity.IntentForResult request = shadowOf((Activity) tabs).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
    assertEquals("package:alpha", request.intent.getDataString());
    // The delete is started for result with code 111, which the launcher answers by listing apps
    // again.
    assertEquals(111, request.requestCode);

    // The app is removed before the result arrives, as the system would do after a real uninstall.
    packages.removeActivity(new ComponentName("alpha", "alpha.Main"));
    packages.removePackage("alpha");
    // A non-null who routes the result through the local activity manager to the child kept under
    // id "all".
    ReflectionHelpers.callInstanceMethod(Activity.class, tabs, "dispatchActivityResult",
        ClassParameter.from(String.class, "all"), ClassParameter.from(int.class, 111),
        ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null),
        ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
    // Only the sort button and Launcher are left once alpha is gone.
    assertEquals(Arrays.asList("Sort: name", "Launcher"), texts(Tabs.a3));
  }

  @Test
  public void shortcutsKeepTheirSavedOrderAfterRestart() {
    saveFavourites("Beta", "Alpha");
    start();
    assertEquals(Arrays.asList("Beta", "Alpha"), texts(Tabs.a2));
  }

  @Test
  public void removeShortcutMovesLaterOnesUp() {
    saveFavourites("A", "B", "C");
    start();
    choose(Tabs.a2, "B", "Remove shortcut");
    assertEquals("removed B", ShadowToast.getTextOfLatestToast());
    assertEquals(Arrays.asList("A", "C"), texts(Tabs.a2));
    // The stored package at index 1 is now "c", so the saved data moved up too, not just the
    // buttons.
    assertEquals("c", Tabs.a2.fav_pkg(1));
  }

  @Test
  public void moveShortcutSwapsWithNeighbour() {
    saveFavourites("A", "B", "C");
    start();
    choose(Tabs.a2, "B", "Move up");
    assertEquals("moved B", ShadowToast.getTextOfLatestToast());
    assertEquals(Arrays.asList("B", "A", "C"), texts(Tabs.a2));
    choose(Tabs.a2, "B", "Move down");
    assertEquals(Arrays.asList("A", "B", "C"), texts(Tabs.a2));
  }

  @Test
  public void moveAtTheEdgesOrOutOfRangeChangesNothing() {
    saveFavourites("A", "B", "C");
    start();
    choose(Tabs.a2, "A", "Move up");
    choose(Tabs.a2, "C", "Move down");
    // Index 3 is past the end and -1 is before the start; both must be ignored without throwing.
    Tabs.a2.move_fav(3, -1);
    Tabs.a2.move_fav(-1, 1);
    // The list is redrawn so the check reads the current stored order.
    Tabs.a2.update();
    assertEquals(Arrays.asList("A", "B", "C"), texts(Tabs.a2));
  }
}
