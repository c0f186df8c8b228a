/*
 * Shows either a saved list of favourite shortcuts or every launchable app as a scrolling column
 * of buttons, where each list button's tag is a {package, activity} pair used to build its launch
 * intent. Favourites live in the "phk.at" shared preferences as a count plus indexed title,
 * package and activity entries, which the add, remove and move methods rewrite in place. A long
 * click opens a dialog whose action buttons carry the negative ids below, and onClick dispatches
 * on the clicked view's id: those actions work on the remembered shortcut_button, and any other id
 * is launched from its tag. favmode decides which list update() rebuilds.
 */
package at.phk.launcher2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Home extends Activity implements View.OnClickListener,View.OnLongClickListener
{
  	/**
  	 * Action ids are negative so they never collide with list buttons, whose ids are their
  	 * non-negative position in the favourite or app list.
  	 */
  	static final int CANCEL =-400;
  	static final int REMOVE = -100;
  	static final int UP = -200;
  	static final int DOWN = -300;
  	static final int ADD = -700;
  	static final int APPS = -500;
  	static final int FAVS = -600;
  	static final int UNINSTALL = -800;
  	static final int SETTINGS = -900;
  	static final int RECENT = -1000;
  	
  	boolean include_back_button=true;
  	boolean include_all_button=true;
  	boolean include_recentmode_button=false;
  	boolean recentmode=false;
  	
  	/**
  	 * Also read by onLongClick to choose which dialog to offer.
  	 */
  	boolean favmode = true; // otherwise apps mode
  	AlertDialog alert =null; // current alert dialog
  	/**
  	 * Set by onLongClick and read by the dialog cases in onClick without a null check, so those
  	 * cases rely on a long click having happened first.
  	 */
  	Button shortcut_button=null; // current long clicked button
  	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
     	requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    
    
    
    /**
     * Static variants take an explicit Context so code outside this Activity can read the same
     * preferences; absent entries read as 0 or an empty string.
     */
    static int fav_count(Context c) { return c.getSharedPreferences("phk.at",
    		Context.MODE_PRIVATE).getInt("fav_count",0); }
    static String fav_title(Context c,int i) { return c.getSharedPreferences("phk.at", 
    		Context.MODE_PRIVATE).getString("fav_title"+i,""); }
    static String fav_pkg(Context c,int i) { return c.getSharedPreferences("phk.at", 
    		Context.MODE_PRIVATE).getString("fav_pkg"+i,""); }
    static String fav_act(Context c,int i) { return c.getSharedPreferences("phk.at",
    		Context.MODE_PRIVATE).getString("fav_act"+i,""); }
    int fav_count() { return getSharedPreferences("phk.at",
    		Context.MODE_PRIVATE).getInt("fav_count",0); }
    String fav_title(int i) { return getSharedPreferences("phk.at", 
    		Context.MODE_PRIVATE).getString("fav_title"+i,""); }
    String fav_pkg(int i) { return getSharedPreferences("phk.at", 
    		Context.MODE_PRIVATE).getString("fav_pkg"+i,""); }
    String fav_act(int i) { return getSharedPreferences("phk.at",
    		Context.MODE_PRIVATE).getString("fav_act"+i,""); }
    /**
     * Writes the three keys of slot i in one commit but leaves fav_count alone, so callers must
     * keep the count in step.
     */
    void set_fav(int i,String t,String pkg,String act) { 
    	getSharedPreferences("phk.at",Context.MODE_PRIVATE).edit()
    	.putString("fav_title"+i,t)
    	.putString("fav_pkg"+i,pkg)
    	.putString("fav_act"+i,act)
    	.commit(); 
    }
    /**
     * Appends at index fav_count() and then raises the count in a second commit; nothing checks
     * for duplicates, so adding the same app twice gives two slots.
     */
    void add_fav(String t,String p,String a) {
    	int i = fav_count();
    	set_fav(i,t,p,a);
    	getSharedPreferences("phk.at", 
    			Context.MODE_PRIVATE).edit()
    			.putInt("fav_count",i+1).commit();
    	Log.d("phkat","add_fav "+i);
    }
    /**
     * Shifts every later entry down one slot and then shrinks the count. For example, with count 3
     * and id 0: slot 0 takes slot 1, slot 1 takes slot 2, and the count becomes 2. The old last
     * slot's keys remain stored but lie beyond the count, so they are never read.
     */
    void remove_fav(int id) {
    	int c = fav_count();
    	for(int i=id;i<c-1;i++) {
    		set_fav(i,fav_title(i+1),fav_pkg(i+1),fav_act(i+1));
    	}
    	getSharedPreferences("phk.at", 
    			Context.MODE_PRIVATE).edit()
    			.putInt("fav_count",c-1).commit();
    	Log.d("phkat","remove_fav "+id+"  "+c);
    }
    /**
     * Swaps slot i with its neighbour, and only the sign of dir matters. An out-of-range i, a dir
     * of 0, moving the top entry up or moving the bottom entry down all return without change. The
     * moving entry is copied into locals first because the first set_fav overwrites it.
     */
    void move_fav(int i,int dir) {
    	int c = fav_count();
    	if(i<0 || i>=c) return;
    	if(dir==0) return;
    	String t,p,a;
    	if(dir<0) { // up
    		if(i<1) return;
    		t=fav_title(i);
    		p=fav_pkg(i);
    		a=fav_act(i);
    		set_fav(i,fav_title(i-1),fav_pkg(i-1),fav_act(i-1));
    		set_fav(i-1,t,p,a);
    	} else { // down
    		if(i>=c-1) return;
    		t=fav_title(i);
    		p=fav_pkg(i);
    		a=fav_act(i);
    		set_fav(i,fav_title(i+1),fav_pkg(i+1),fav_act(i+1));    		
    		set_fav(i+1,t,p,a);
    	}
    }
    
    /**
     * Builds a fresh view tree on every call and replaces the content view. Button ids equal
     * favourite indices, which is what remove_fav and move_fav later receive through getId.
     */
    protected void show_fav() {
    	favmode=true;
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.FILL_PARENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight=0.1f;
        ll.setLayoutParams(lp );  
        ll.setOrientation(LinearLayout.VERTICAL);
        int c=fav_count();
        for(int i=0;i<c;i++) {
        	// Tag order {package, activity} is what onClick reads as tag[0] and tag[1].
        	add_button(ll,i,fav_title(i),new String[]{fav_pkg(i),fav_act(i)});
        }
        if(include_all_button) {
	    	Button b=new Button(this);
	        b.setText("all");
	        b.setId(APPS);
	        b.setOnClickListener(this);
	        ll.addView(b);
        }
        ScrollView sv=new ScrollView(this);
        sv.addView(ll);
        setContentView(sv);
    }
    /**
     * Lists activities matching MAIN plus LAUNCHER. Here button ids are positions in the sorted
     * list, not favourite indices; the apps-mode dialog uses only the tag.
     */
    protected void show_apps() {
    	favmode=false;
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.FILL_PARENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight=0.1f;
        ll.setLayoutParams(lp );  
        ll.setOrientation(LinearLayout.VERTICAL);
        if(include_back_button) {
	    	Button b=new Button(this);
	        b.setText("back");
	        b.setId(FAVS);
	        b.setOnClickListener(this);
	        ll.addView(b);
        }
        if(include_recentmode_button) {
	    	Button b=new Button(this);
	    	if(recentmode) 
	    		b.setText("Sort: time");
	    	else
	    		b.setText("Sort: name");
	        b.setId(RECENT);
	        b.setOnClickListener(this);
	        ll.addView(b);
        }
    	
        PackageManager manager = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
        // The shared comparator's pm field must be set before sorting, because compare looks up
        // every app through it.
        if(recentmode) {
            InstallTimeComparator.instance.pm=manager;
            Collections.sort(apps,InstallTimeComparator.instance);        	
        } else {
        	Collections.sort(apps,new ResolveInfo.DisplayNameComparator(manager));
        }
        if (apps != null) {
            final int count = apps.size();
            for (int i = 0; i < count; i++) {
    	            ResolveInfo info = apps.get(i);
    	            add_button(ll,i,info.loadLabel(manager),
    	            		new String[] {info.activityInfo.applicationInfo.packageName,
    	            		info.activityInfo.name});
            }
        }
        ScrollView sv=new ScrollView(this);
        sv.addView(ll);
        setContentView(sv);    	
    }
    
    /**
     * Orders apps newest first by the last-modified time of each app's source file, which it
     * treats as the install time.
     */
    static class InstallTimeComparator implements Comparator<ResolveInfo> {
        static InstallTimeComparator instance=new InstallTimeComparator();
        PackageManager pm=null;
        /**
         * Any failure during lookup returns 0, as does File.lastModified for a missing file, so
         * such apps sort last in newest-first order.
         */
        static long get_install_time(PackageManager pm,String pkgname) {
            long installed = 0; 
            try {
            	ApplicationInfo appInfo=pm.getApplicationInfo(pkgname, 0);
            	String appFile=appInfo.sourceDir;
            	installed=new File(appFile).lastModified();
            } catch(Exception e) {
            	
            }
            return installed;
        }
    	@Override
    	public final int compare(ResolveInfo a, ResolveInfo b) {
    		// newest first
	        long la=get_install_time(pm,a.activityInfo.applicationInfo.packageName);
	        long lb=get_install_time(pm,b.activityInfo.applicationInfo.packageName);
    	    // Returns 1 when a is older, so larger timestamps come first. For example, la=100 and
    	    // lb=200 give 1, placing b before a. Comparing the longs directly avoids the overflow
    	    // that subtracting and casting to int could cause.
    	    return (la < lb) ? 1 : ((la == lb) ? 0 : -1);
    	}
    }
    
    /**
     * Differs from the String overload only in the title type: app labels from loadLabel arrive
     * here, while favourite titles bind to the more specific String version.
     */
    public void add_button(LinearLayout ll,int i,CharSequence title,Object data) {
    	Button b=new Button(this);
    	b.setId(i);
        b.setText(title);
        b.setTag(data);
        b.setOnClickListener(this);
        b.setOnLongClickListener(this);
        ll.addView(b);    	
    }	
    public void add_button(LinearLayout ll,int i,String title,Object data) {
    	Button b=new Button(this);
    	b.setId(i);
        b.setText(title);
        b.setTag(data);
        b.setOnClickListener(this);
        b.setOnLongClickListener(this);
        ll.addView(b);    	
    }	
    public void toast(String q) {
    	Toast.makeText(this, q, Toast.LENGTH_SHORT).show();    	
    }	    
    
	/**
	 * Only list buttons get this listener, so v always carries a String[] tag. v is kept in
	 * shortcut_button so the dialog's buttons can act on it later. Returning true consumes the
	 * long press, so no plain click launches the app as well.
	 */
	@Override
	public boolean onLongClick(View v) {
		Log.i("phkat","long buttonclick "+v.getTag());
		// Favourites offer remove, move up and move down; apps, in the else branch, offer add and
		// uninstall.
		if(favmode) {
			String title = ((Button)v).getText().toString();
			LinearLayout ll = new LinearLayout(this);
	        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
		        		LinearLayout.LayoutParams.FILL_PARENT,
		        		LinearLayout.LayoutParams.WRAP_CONTENT);
	        lp.weight=0.1f;
	        ll.setLayoutParams(lp );  
	        ll.setOrientation(LinearLayout.VERTICAL);
	    	Button b=new Button(this);
	        b.setText("Remove shortcut");
	        b.setId(REMOVE);
	        b.setOnClickListener(this);
	        ll.addView(b);
	    	Button b1=new Button(this);
	        b1.setText("Move up");
	        b1.setOnClickListener(this);
	        b1.setId(UP);
	        ll.addView(b1);
	    	Button b2=new Button(this);
	        b2.setText("Move down");
	        b2.setOnClickListener(this);
	        b2.setId(DOWN);
	        ll.addView(b2);
	        ScrollView sv=new ScrollView(this);
	        sv.addView(ll);
	        shortcut_button = (Button)v; // current long pressed button
	        alert=new AlertDialog.Builder(this)
	    		.setView(sv)
	    		.setTitle(title)
	    		.setNegativeButton("Cancel",null)
	    		.show();
	        
		} else {
			String title = ((Button)v).getText().toString();
			LinearLayout ll = new LinearLayout(this);
	        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
		        		LinearLayout.LayoutParams.FILL_PARENT,
		        		LinearLayout.LayoutParams.WRAP_CONTENT);
	        lp.weight=0.1f;
	        ll.setLayoutParams(lp );  
	        ll.setOrientation(LinearLayout.VERTICAL);
	    	Button b=new Button(this);
	        b.setText("Add shortcut");
	        b.setId(ADD);
	        b.setOnClickListener(this);
	        ll.addView(b);
	    	Button b1=new Button(this);
	        b1.setText("Uninstall app");
	        b1.setId(UNINSTALL);
	        b1.setOnClickListener(this);
	        ll.addView(b1);
	        ScrollView sv=new ScrollView(this);
	        sv.addView(ll);
	        shortcut_button = (Button)v; // current long pressed button
	        alert=new AlertDialog.Builder(this)
	    		.setView(sv)
	    		.setTitle(title)
	    		.setNegativeButton("Cancel",null)
	    		.show();
		}		
		return true;
	}
	
	/**
	 * Subclasses override this to pin a single mode.
	 */
	public void update() {
		if(favmode) 
			show_fav();
		else
			show_apps();
	}
	
	/**
	 * Flips between favourites and apps and rebuilds. Subclasses override this to change tabs
	 * instead.
	 */
	public void switch_update() {
		favmode=!favmode;
		update();
	}
	
    /**
     * The only activity started for a result is the uninstall request (code 111). Its result is
     * ignored and the list is rebuilt regardless, so a removed app disappears.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	Log.d("phk.at","onActivityResult "+requestCode+" "+resultCode);
    	update();  
    }
    
	@Override
	public void onClick(View v) {
		if(v==null) return;
		Log.i("phkat","buttonclick "+v.getTag()+"  "+v.getId());
		switch(v.getId()) {
		// Appends the long-pressed app as a favourite, then calls switch_update, which in plain
		// Home shows the favourites because favmode was false.
		case ADD: { // add shortcut
			String title=shortcut_button.getText().toString();
			String[] tag = (String[])shortcut_button.getTag();
			Log.i("phkat","long apps "+title+" "+tag[0]+" "+tag[1]);
			add_fav(title,tag[0],tag[1]);
			toast("added shortcut: "+title);
			switch_update();
			if(alert!=null)
				alert.dismiss();
			alert=null;
			shortcut_button=null;
			break; }
		case UNINSTALL: { //uninstall
			String[] tag = (String[])shortcut_button.getTag();
			Intent intent = new Intent(Intent.ACTION_DELETE);
			// ACTION_DELETE with a "package:" URI asks the system to uninstall the package in
			// tag[0].
			intent.setData(Uri.parse("package:"+tag[0]));
			startActivityForResult(intent,111);
			if(alert!=null)
				alert.dismiss();
			alert=null;
			shortcut_button=null;
			break; }
		case REMOVE:{ // remove shortcut
			String title=shortcut_button.getText().toString();
			// The button id is a valid favourite index because show_fav assigned ids as indices
			// and the list has not been rebuilt since the long press.
			remove_fav(shortcut_button.getId());
			update();
			if(alert!=null)
				alert.dismiss();
			alert=null;
			shortcut_button=null;
			toast("removed "+title);
			break; }
		case UP:{ //move up
			String title=shortcut_button.getText().toString();
			move_fav(shortcut_button.getId(),-1);
			update();
			if(alert!=null)
				alert.dismiss();
			alert=null;
			shortcut_button=null;
			toast("moved "+title);
			break; }
		case DOWN:{ //move down
			String title=shortcut_button.getText().toString();
			move_fav(shortcut_button.getId(),+1);
			update();
			if(alert!=null)
				alert.dismiss();
			alert=null;
			shortcut_button=null;
			toast("moved "+title);
			break; }
		// Reached from the "all" button (APPS) and the "back" button (FAVS).
		case APPS:{
			switch_update();
			alert=null;
			shortcut_button=null;
			break;
			}
		case FAVS:{
			switch_update();
			alert=null;
			shortcut_button=null;
			break;
			}
		// Toggles between name and newest-first order and rebuilds; the sort button's label shows
		// the current mode.
		case RECENT: {
			recentmode=!recentmode;
			update();
			alert=null;
			shortcut_button=null;
			break;
			}
		default:{
			// launch the app stored in the button tag
			try {
				// Any failure, such as a favourite whose app is no longer installed, is caught and
				// reported as a toast.
				String[] tag=(String[])v.getTag();
				startActivity(get_start_intent(tag[0],tag[1]));
			} catch (Exception e) {
				toast("error");
			}
			alert=null;
			shortcut_button=null;
			break;
			}
		}
	}
	
	/**
	 * Targets the exact component with the launcher action and category. NEW_TASK starts the app
	 * in its own task, and RESET_TASK_IF_NEEDED brings an existing task back to its launch state,
	 * as a home screen does.
	 */
	static Intent get_start_intent(String pkg,String act) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(new ComponentName(pkg,act));
        i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;		
	}
}
