/*
 * Walks the class-life features for parent 1, whose child is student 1 at school 1 in class 11. A
 * banner and themes open practices, which are commented on, collected and posted with a picked
 * picture. The class phone book dials a parent. The class station is liked, browsed, filtered and
 * posted to, and it ignores taps while offline. The helpers share the work: loaded waits for an
 * exact row count, with a pull-to-refresh list's header left out. pick answers a screen's file
 * request with the PICTURE bytes. classLife hosts the tab fragment in a plain activity.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralderex.model.GetStudentInfoModel;
import com.ralderex.model.ThemeListModel;
import com.ralderex.view.MyAdGallery;
import com.renletor.kidwatchparents.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Class life, activity practices, the class phone book and the class TV station. */
public class ClassLifeTest extends AppTestBase {

	/**
	 * The bytes the content resolver returns for the picked file.
	 */
	private static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	@Before
	public void child() {
		loggedIn("13800000001", "123456", 1, 1);
		// School 1 and class 11 match the student model built below.
		app().getSharedPreferences("schoolId", 0).edit().putInt("tbsmpid", 1).commit();
		app().getSharedPreferences("classId", 0).edit().putInt("classId", 11).commit();
	}

	/**
	 * Passed as the studentInfo extra to screens that need the child's school and class.
	 */
	private static GetStudentInfoModel student() {
		GetStudentInfoModel student = new GetStudentInfoModel();
		student.setStudentId(1);
		student.setStudentSchoolId(1);
		student.setStudentClassId(11);
		student.setStudentName("王小明");
		student.setStudentClassName("三年级一班");
		return student;
	}

	private static ListView loaded(View list, int count) {
		// Unwraps a pull-to-refresh list to the ListView it holds; a plain ListView is used as is.
		ListView view = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
		// A pull-to-refresh list's first row is its pull indicator.
		int headers = list instanceof PullToRefreshListView ? 1 : 0;
		// The count must match exactly, so a screen still loading, or holding extra rows, keeps
		// the wait going.
		waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() - headers == count);
		return view;
	}

	/** Hands the screen the picked file, as a picker would. */
	private static void pick(Activity screen, String type) {
		// Registering the stream makes the resolver return PICTURE for this address when the
		// screen reads it.
		Uri uri = Uri.parse("content://com.renletor.picker/1");
		shadowOf(app().getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(PICTURE));
		// The picker launch the screen just made is answered with OK and the address and MIME
		// type.
		Intent picker = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setDataAndType(uri, type));
	}

	/** The class-life tab, hosted as a host app would. */
	private static android.support.v4.app.FragmentActivity classLife() {
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its views can be found right after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EducationFragment()).commitNow();
		return host;
	}

	@Test
	public void theClassSpaceShowsItsBannerAndOpensAThemesPractices() {
		// With student id 0, the tab refuses to open with the not-following toast; it is then set
		// to 1.
		app().getSharedPreferences("studentId", 0).edit().putInt("studentId", 0).commit();
		tap(classLife().findViewById(R.id.lv_hd));
		assertEquals("您尚未关注宝贝", ShadowToast.getTextOfLatestToast());
		app().getSharedPreferences("studentId", 0).edit().putInt("studentId", 1).commit();
		ClassRoomActivity room = Robolectric.buildActivity(ClassRoomActivity.class, new Intent().putExtra("studentInfo", student())).setup().get();
		MyAdGallery banner = (MyAdGallery) room.findViewById(R.id.pager_head);
		// The banner must hold five items before the theme list is opened.
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 5);
		tap(room.findViewById(R.id.lv_hd));
		ThemeListActivity themes = next(room, ThemeListActivity.class);
		// Two themes; the first opens the practices of the tree-planting theme.
		ListView list = loaded(themes.findViewById(R.id.month_lv), 2);
		tap(row(list, 0));
		PracticeListActivity practices = next(themes, PracticeListActivity.class);
		assertEquals("春季植树", ((TextView) practices.findViewById(R.id.txt_name)).getText().toString());
		loaded(practices.findViewById(R.id.listview), 1);
	}

	@Test
	public void aPracticeIsCommentedCollectedAndPosted() throws Exception {
		ThemeListModel theme = new ThemeListModel();
		theme.setThemeId(1);
		theme.setThemeName("春季植树");
		theme.setBeginDate("2020-03-10");
		theme.setEndDate("2020-03-31");
		org.robolectric.android.controller.ActivityController<PracticeListActivity> screen = Robolectric.buildActivity(PracticeListActivity.class,
				new Intent().putExtra("themeListInfo", theme).putExtra("studentInfo", student()).putExtra("type", 1)).setup();
		PracticeListActivity practices = screen.get();
		ListView list = loaded(practices.findViewById(R.id.listview), 1);
		View row = row(list, 0);
		// The comment button opens a popup, and confirming it empty only raises a toast.
		tap(row.findViewById(R.id.imgButton2));
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		tap(popup.findViewById(R.id.tv_confirm));
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.et_discuss)).setText("好样的！");
		tap(popup.findViewById(R.id.tv_confirm));
		// Waits on the toast and on the first practice carrying two comments, so the rows read
		// below are current.
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& ((com.ralderex.model.PracticeListModel) list.getAdapter().getItem(0)).getCommentsDtos().size() == 2);
		ListView said = (ListView) row(list, 0).findViewById(R.id.commentary);
		// Tapping the user name on comment row 1 refuses a reply to one's own comment.
		tap(row(said, 1).findViewById(R.id.txt_user));
		assertEquals("您不能自己回复自己", ShadowToast.getTextOfLatestToast());

		tap(row(list, 0).findViewById(R.id.imgButton));
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Type 2 lists the parent's collection, which must hold the practice just collected.
		ThemeListActivity mine = Robolectric.buildActivity(ThemeListActivity.class, new Intent().putExtra("type", 2)).setup().get();
		ListView collection = loaded(mine.findViewById(R.id.month_lv), 1);
		tap(row(collection, 0));
		PracticeListActivity kept = next(mine, PracticeListActivity.class);
		assertEquals("收藏详情", ((TextView) kept.findViewById(R.id.tvBarTitle)).getText().toString());
		loaded(kept.findViewById(R.id.listview), 1);

		tap(practices.findViewById(R.id.ivAdd));
		CreatePracticeActivity create = next(practices, CreatePracticeActivity.class);
		tap(create.findViewById(R.id.txt_meupdate));
		// An empty description is refused before anything is uploaded.
		assertEquals("请输入实践内容", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.edt_description)).setText("我们也种了一棵树。");
		tap(create.findViewById(R.id.txt_add_pic));
		pick(create, "image/png");
		tap(create.findViewById(R.id.txt_meupdate));
		waitFor(() -> create.isFinishing() && "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// Pausing and resuming makes the practice list reload, now with the new post in row 1.
		screen.pause().resume();
		ListView again = loaded(practices.findViewById(R.id.listview), 2);
		android.widget.GridView pictures = (android.widget.GridView) row(again, 1).findViewById(R.id.gridView);
		// The address handed out serves the picture the parent uploaded.
		try (java.io.InputStream in = new java.net.URL(pictures.getAdapter().getItem(0).toString()).openStream()) {
			assertTrue(android.graphics.BitmapFactory.decodeStream(in) != null);
		}
	}

	@Test
	public void thePhoneBookListsTheClassParents() {
		ClassRoomActivity room = Robolectric.buildActivity(ClassRoomActivity.class, new Intent().putExtra("studentInfo", student())).setup().get();
		tap(room.findViewById(R.id.lv_bjq));
		PhonesActivity phones = next(room, PhonesActivity.class);
		ListView list = loaded(phones.findViewById(R.id.lv_phones), 1);
		View row = row(list, 0);
		assertEquals("王小明爸爸", ((TextView) row.findViewById(R.id.txt_parents_name)).getText().toString());
		tap(row.findViewById(R.id.iv_parents));
		// The parent's icon starts a dial intent with a tel address.
		assertEquals("tel:13800000001", shadowOf(phones).getNextStartedActivity().getData().toString());
	}

	@Test
	public void theClassStationIsLikedAndTakesAPost() {
		android.support.v4.app.FragmentActivity tab = classLife();
		tap(tab.findViewById(R.id.lt_diantainew));
		ClassMediaPlayersActivity station = next(tab, ClassMediaPlayersActivity.class);
		waitFor(() -> "本周主题：我爱读书".equals(((TextView) station.findViewById(R.id.tv_weekzhuti)).getText().toString()));
		assertTrue(texts(station.getWindow().getDecorView()).contains("全部作品"));
		ListView week = loaded(station.findViewById(R.id.lv_recomlist), 1);
		// Position 0 is clicked with a null view, since this list has no header.
		week.performItemClick(null, 0, 0);
		DiantaiMediaDetailInfoActivity post = next(station, DiantaiMediaDetailInfoActivity.class);
		tap(post.findViewById(R.id.iv_dianzannums));
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));

		tap(station.findViewById(R.id.tv_info));
		DiantaiNewActivity all = next(station, DiantaiNewActivity.class);
		ListView posts = loaded(all.findViewById(R.id.lv_recomlist), 2);
		assertEquals("输入作品名称搜索", ((EditText) all.findViewById(R.id.tv_main_fragment_search)).getHint().toString());
		// Posts sit after the pull indicator, so row 2 is the second post; it shows the single
		// like just given.
		assertEquals("1", ((TextView) row(posts, 2).findViewById(R.id.tv_dianzannum)).getText().toString());
		// Each post opens the post tapped, the first one too.
		String firstTitle = ((TextView) row(posts, 1).findViewById(R.id.txt_mediatitle)).getText().toString();
		// Row 1, the first post, must open its own detail with its title.
		posts.performItemClick(row(posts, 1), 1, 0);
		assertTrue(texts(next(all, DiantaiMediaDetailInfoActivity.class).getWindow().getDecorView()).contains(firstTitle));
		tap(all.findViewById(R.id.pop_choose));
		// The first option sets the chooser's label to the recommended filter.
		tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_optionvalue1));
		assertEquals("推荐", ((TextView) all.findViewById(R.id.pop_choose)).getText().toString());

		tap(station.findViewById(R.id.iv_edit));
		DiantaiPublishMediaActivity publish = next(station, DiantaiPublishMediaActivity.class);
		Spinner themes = (Spinner) publish.findViewById(R.id.sp_theme);
		// The theme spinner must hold two themes before the post is filled in.
		waitFor(() -> themes.getAdapter() != null && themes.getAdapter().getCount() == 2);
		((EditText) publish.findViewById(R.id.edt_description)).setText("我画的春天");
		tap(publish.findViewById(R.id.txt_add_pic));
		pick(publish, "image/png");
		tap(publish.findViewById(R.id.txt_meupdate));
		waitFor(() -> publish.isFinishing() && "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(station.findViewById(R.id.iv_my));
		DiantaiPublishMeActivity mine = next(station, DiantaiPublishMeActivity.class);
		ListView myPosts = loaded(mine.findViewById(R.id.listView), 1);
		// Row 1 is the parent's own post, after the pull indicator.
		assertEquals("王小明爸爸", ((TextView) row(myPosts, 1).findViewById(R.id.tv_daoyanname)).getText().toString());
		myPosts.performItemClick(row(myPosts, 1), 1, 0);
		assertTrue(texts(next(mine, DiantaiMediaDetailInfoActivity.class).getWindow().getDecorView()).contains("我画的春天"));
		// The tip screen has nothing to do yet; it opens.
		Robolectric.buildActivity(DiantaiDashangActivity.class).setup();
	}

	@Test
	public void theStationIgnoresTapsWhileItCannotReload() {
		org.robolectric.android.controller.ActivityController<ClassMediaPlayersActivity> open = Robolectric.buildActivity(ClassMediaPlayersActivity.class).setup();
		ClassMediaPlayersActivity station = open.get();
		loaded(station.findViewById(R.id.lv_recomlist), 1);
		// Going offline and then pausing and resuming leaves the station unable to reload; taps on
		// home and on a row must start nothing.
		offline();
		open.pause().resume();
		tap(station.findViewById(R.id.ig_home));
		((ListView) station.findViewById(R.id.lv_recomlist)).performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(station).getNextStartedActivity());
	}
}
