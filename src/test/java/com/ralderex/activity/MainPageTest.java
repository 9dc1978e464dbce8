/*
 * Runs the old tab screen on the platform's own TabHost, TabSpec, TabActivity and ActivityGroup
 * code, with TabActivities starting each tab's activity through Robolectric. The empty shadows
 * listed in @Config take the place of Robolectric's tab shadows. The test checks that there are
 * four tabs and that tapping the shown route tab twice hides and then shows its bar. It also
 * checks that the settings and interaction tabs each load their activity.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.renletor.kidwatchparents.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/** The old four-tab screen: route, interaction, care log and settings, as a host would start it. */
@Config(shadows = { MainPageTest.RealTabHost.class, MainPageTest.RealTabSpec.class, MainPageTest.RealTabActivity.class,
		MainPageTest.RealActivityGroup.class, MainPageTest.TabActivities.class })
public class MainPageTest extends AppTestBase {

	/** Robolectric's own tab shadows keep the tabs aside; without them the platform's tab code runs. */
	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Empty, like the TabHost shadow, so TabSpec's platform methods run.
	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Extends ShadowActivity with nothing added, so TabActivity's own methods run.
	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	// Same for ActivityGroup, which TabActivity extends.
	@Implements(android.app.ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/** The tabs' activities, started as Robolectric starts activities (the platform's way needs a device). */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		/**
		 * One activity per tab id, so going back to a tab reuses the activity built the first
		 * time.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			if (!started.containsKey(id)) {
				// The class comes from the intent's component; a tab intent without one throws
				// here.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// create, start and resume bring the activity to the resumed state before its
				// window goes to the tab host.
				started.put(id, Robolectric.buildActivity(type, intent).create().start().resume().get());
			}
			// current follows the latest tab shown, so getCurrentActivity reports the tab on
			// screen.
			current = started.get(id);
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}

	@Test
	public void theTabsSwitchAndTheRouteTabFoldsItsBar() {
		loggedIn("13800000001", "123456", 1, 1);
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		assertEquals(4, main.getTabWidget().getTabCount());
		// The bar belongs to the route tab's activity, which is current when the screen opens.
		View bar = main.getCurrentActivity().findViewById(R.id.co);
		// Tapping the route tab while it is shown hides the bar, and the second tap shows it
		// again.
		tap(main.getTabWidget().getChildAt(0));
		assertEquals(View.GONE, bar.getVisibility());
		tap(main.getTabWidget().getChildAt(0));
		assertEquals(View.VISIBLE, bar.getVisibility());
		tap(main.getTabWidget().getChildAt(3));
		assertEquals(SystemSettingActivity.class, main.getCurrentActivity().getClass());
		tap(main.getTabWidget().getChildAt(1));
		assertEquals(InteractiveBabyActivity.class, main.getCurrentActivity().getClass());
	}
}
