/*
 * Hosts two Home subclasses as tabs: Activity2 always shows the favourites and Activity3 always
 * shows all apps. Each child stores itself in a static field on creation so the other can refresh
 * it. Their switch_update overrides select the other tab through the parent and update it instead
 * of flipping modes.
 */
package at.phk.launcher2;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;

public class Tabs extends TabActivity {
	
	/**
	 * These stay null until that tab's activity has been created, hence the null checks before
	 * use.
	 */
	static Tabs.Activity2 a2 =null;
	static Tabs.Activity3 a3 =null;
			
	TabHost tabHost=null;
	
	public void setCurrentTab(int t) { tabHost.setCurrentTab(t); }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);

		 tabHost = getTabHost();

		// Tab for shortcuts
		Intent intent = new Intent().setClass(this, Activity2.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("shortcuts")
			.setIndicator("Shortcuts")
			.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, Activity3.class);
		spec = tabHost.newTabSpec("all")
			.setIndicator("All")
			.setContent(intent);
		tabHost.addTab(spec);

		ViewGroup.LayoutParams lp;
		
		// Must run after both addTab calls so that the indicator children exist; indices 0 and 1
		// follow the order tabs were added. The height is in pixels.
		lp=tabHost.getTabWidget().getChildAt(0).getLayoutParams();
		lp.height=33;

		lp=tabHost.getTabWidget().getChildAt(1).getLayoutParams();
		lp.height=33;



		tabHost.setCurrentTab(0);
	}
	
	
	/**
	 * Hides the back button because the tab replaces it, and enables the sort toggle. show_apps
	 * sets favmode to false, so long presses offer add and uninstall.
	 */
	public static class Activity3 extends Home {
		@Override
		public void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			include_back_button=false;
			include_recentmode_button=true;
			update();
			a3=this;
		}
		@Override
		public void update() {
			Log.d("phkat","update 3");
			super.show_apps();
		}
		/**
		 * Called after adding a shortcut: shows the shortcuts tab and refreshes it so the new
		 * entry appears.
		 */
		@Override
		public void switch_update() {
			((Tabs)getParent()).setCurrentTab(0);
			if(a2!=null) a2.update();
		}

	}

	/**
	 * Hides the "all" button because the second tab provides that list.
	 */
	public static class Activity2 extends Home {
		@Override
		public void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			include_all_button=false;
			update();
			a2=this;
		}

		@Override
		public void update() { super.show_fav(); }

		@Override
		public void switch_update() {
			((Tabs)getParent()).setCurrentTab(1);
			if(a3!=null) a3.update();
		}
	}
}
