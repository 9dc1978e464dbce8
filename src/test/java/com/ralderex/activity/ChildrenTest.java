/*
 * Covers following, listing, editing and unfollowing children as parent 1. The follow helper
 * chooses a relation, returns a picked school by hand, types a student number and presses follow.
 * The calling test then waits for the server's toast. The school picker's search and area wheels
 * re-query the list, and it is empty until each answer arrives. The profile screen edits height
 * and head image, and each change is read back from the server by reopening or fetching it. The
 * children list is rebuilt from a fresh screen each time, so it shows the server's current state.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.view.WheelView;
import com.renletor.kidwatchparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Follow a child, list the children, edit a child's profile, unfollow. */
public class ChildrenTest extends AppTestBase {

	/** Follows the child with the student number at the first school the picker lists. */
	private static FollowBabyActivity follow(String relation, String number) {
		FollowBabyActivity follow = Robolectric.buildActivity(FollowBabyActivity.class).setup().get();
		tap(follow.findViewById(R.id.select_relationShip_withBaby));
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		WheelView wheel = (WheelView) popup.findViewById(R.id.wheel_select);
		// Selects indexes 0, 1, 2 in turn and stops once the selected item equals the relation, so
		// the relation must be among the wheel's items.
		for (int i = 0; !relation.equals(wheel.getSeletedItem()); i++) {
			wheel.setSeletion(i);
		}
		tap(popup.findViewById(R.id.txt_ok));

		tap(follow.findViewById(R.id.select_babys_school));
		SelectSchoolActivity select = next(follow, SelectSchoolActivity.class);
		ListView schools = (ListView) select.findViewById(R.id.lv_school);
		waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() > 0);
		// Picks the first school; its result is handed back to the follow screen by hand, since
		// Robolectric does not deliver it.
		shadowOf(schools).performItemClick(0);
		shadowOf(follow).receiveResult(new Intent(follow, SelectSchoolActivity.class), shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
		((EditText) follow.findViewById(R.id.babys_num)).setText(number);
		// The follow request is asynchronous; callers wait for its toast rather than for this
		// return.
		tap(follow.findViewById(R.id.follow_baby_btn));
		return follow;
	}

	/** Turns the area picker's wheels to the province, city and district rows, and confirms. */
	private static void area(SelectSchoolActivity select, int province, int city, int district) {
		tap(select.findViewById(R.id.select_city));
		View wheels = shadowOf(app()).getLatestPopupWindow().getContentView();
		((com.byl.datepicker.wheelview.WheelView) wheels.findViewById(R.id.province)).setCurrentItem(province);
		((com.byl.datepicker.wheelview.WheelView) wheels.findViewById(R.id.city)).setCurrentItem(city);
		((com.byl.datepicker.wheelview.WheelView) wheels.findViewById(R.id.county)).setCurrentItem(district);
		tap(wheels.findViewById(R.id.sure));
	}

	@Test
	public void aNoLimitAreaListsEverySchoolAgain() {
		loggedIn("13800000001", "123456", 1, 1);
		SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
		ListView schools = (ListView) select.findViewById(R.id.lv_school);
		waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() == 4);
		// A new search or area empties the rows the list shows until its answer comes.
		((EditText) select.findViewById(R.id.edt_name)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		assertEquals(0, schools.getCount());
		waitFor(() -> schools.getAdapter().getCount() == 4);
		// Province 1, city 1, district 2 narrows four schools to two and titles the bar with the
		// district.
		area(select, 1, 1, 2);
		assertEquals(0, schools.getCount());
		waitFor(() -> schools.getAdapter().getCount() == 2);
		assertEquals("蜀山区", ((TextView) select.findViewById(R.id.tvBarTitle)).getText().toString());
		// Going back to 0, 0, 0 lists all four again under the no-limit title.
		area(select, 0, 0, 0);
		waitFor(() -> schools.getAdapter().getCount() == 4);
		assertEquals("不限", ((TextView) select.findViewById(R.id.tvBarTitle)).getText().toString());
	}

	private static String childrenShown() {
		// Returns the empty string when no child is listed.
		ManagebabysActivity list = Robolectric.buildActivity(ManagebabysActivity.class).setup().get();
		ListView babys = (ListView) list.findViewById(R.id.lv_babys);
		waitFor(() -> babys.getAdapter() != null);
		shadowOf(babys).populateItems();
		return texts(babys);
	}

	@Test
	public void followingASecondChildListsBoth() {
		loggedIn("13800000001", "123456", 1, 1);
		// Student number 2016002 at the first school listed.
		FollowBabyActivity follow = follow("妈妈", "2016002");
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(follow.isFinishing());
		// The school field keeps the picked school's name even while the screen finishes.
		assertEquals("合肥市阳光小学", ((TextView) follow.findViewById(R.id.babys_school)).getText().toString());

		String shown = childrenShown();
		assertTrue(shown, shown.contains("王小明") && shown.contains("李小红"));
	}

	@Test
	public void aNumberTheSchoolDoesNotHaveIsRefused() {
		loggedIn("13800000001", "123456", 1, 1);
		follow("爸爸", "9999999");
		waitFor(() -> "该学校没有此学号的学生".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void followNeedsARelationshipFirst() {
		loggedIn("13800000001", "123456", 1, 1);
		FollowBabyActivity follow = Robolectric.buildActivity(FollowBabyActivity.class).setup().get();
		tap(follow.findViewById(R.id.follow_baby_btn));
		assertEquals("请选择宝贝的关系", ShadowToast.getTextOfLatestToast());
	}

	private static ManageBabyActivity profile(int studentId) {
		return Robolectric.buildActivity(ManageBabyActivity.class,
				new Intent().putExtra("studentId", studentId).putExtra("relation", "爸爸")).setup().get();
	}

	@Test
	public void anEditedHeightShowsAgainAfterReopening() {
		loggedIn("13800000001", "123456", 1, 1);
		ManageBabyActivity baby = profile(1);
		TextView height = (TextView) baby.findViewById(R.id.txt_baby_height);
		// The loaded height of 130 must show before the wheel is opened.
		waitFor(() -> "130".equals(height.getText().toString()));
		tap(baby.findViewById(R.id.baby_height_layout));
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		((WheelView) popup.findViewById(R.id.wheel_class1)).setSeletion(65);
		tap(popup.findViewById(R.id.txt_ok));
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		TextView again = (TextView) profile(1).findViewById(R.id.txt_baby_height);
		// Matches exactly, including the trailing space the reopened screen shows after 135.
		waitFor(() -> "135 ".equals(again.getText().toString()));
	}

	@Test
	public void aPhotoFromTheGalleryIsCroppedAndBecomesTheChildsHeadImage() throws Exception {
		loggedIn("13800000001", "123456", 1, 1);
		ManageBabyActivity baby = profile(1);
		waitFor(() -> "130".equals(((TextView) baby.findViewById(R.id.txt_baby_height)).getText().toString()));
		tap(baby.findViewById(R.id.babyinfo_headimagelayout));
		// The camera gets a content:// address that it may write.
		tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera));
		Intent shot = shadowOf(baby).getNextStartedActivityForResult().intent;
		// The camera intent's output address must use the content scheme and grant write
		// permission.
		assertEquals("content", ((android.net.Uri) shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
		assertTrue((shot.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		tap(baby.findViewById(R.id.babyinfo_headimagelayout));
		android.app.Dialog choose = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		tap(choose.findViewById(R.id.tv_gallery));
		Intent pick = shadowOf(baby).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(baby).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
		Intent crop = shadowOf(baby).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
		// The crop hands back a 100 by 100 bitmap in its data extra.
		shadowOf(baby).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		try (java.io.InputStream in = new java.net.URL(server.url() + "/img/heading1").openStream()) {
			// The PNG the app sent, 100 pixels wide (the stand-in's own placeholders are 64).
			assertEquals(100, java.nio.ByteBuffer.wrap(in.readAllBytes(), 16, 4).getInt());
		}
	}

	@Test
	public void unfollowingAChildTakesItOffTheList() {
		loggedIn("13800000001", "123456", 1, 1);
		ManageBabyActivity baby = profile(1);
		// Waiting for the bind status text ensures the profile has loaded before unbinding.
		waitFor(() -> ((TextView) baby.findViewById(R.id.isDind)).getText().length() > 0);
		tap(baby.findViewById(R.id.managebaby_btn_unbind));
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(baby.isFinishing());
		// The only child was unfollowed, so the list's texts come back empty.
		assertEquals("", childrenShown());
	}
}
