/*
 * Tests the reward-heart goal and the English words pushed to the watch, checking both the screens
 * and what the test server recorded. The reward fragment is attached to a bare FragmentActivity.
 * Its single button moves from setting a goal to awarding a heart as the server's reward record
 * changes. The words test switches the static device id between two watches: one refuses the push,
 * and the other runs a full choose, push and mark cycle. It then checks that the word cards
 * survive recreation.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.ralderex.fragment.AwardNormalFragment;
import com.renletor.kidwatchparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reward goal and the English words pushed to the watch. */
public class RewardWordsTest extends AppTestBase {

	@Test
	public void aGoalIsSetAndAHeartAwarded() throws Exception {
		loggedIn("13800000001", "123456", 1, 1);
		// The static device id decides which watch's reward record the fragment reads and writes.
		DemoApplication.deviceId = "30001234";
		// Nothing in the app hosts the reward screen: the test does.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AwardNormalFragment award = new AwardNormalFragment();
		// commitNow attaches the fragment at once, so getView is ready on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, award).commitNow();
		Button button = (Button) award.getView().findViewById(R.id.addheart);
		waitFor(() -> "设置奖励目标".equals(button.getText().toString()));
		tap(button);
		android.app.Dialog goal = ShadowDialog.getLatestDialog();
		((EditText) goal.findViewById(R.id.edt_award_num)).setText("3");
		((EditText) goal.findViewById(R.id.edt_award)).setText("去游乐园");
		tap(goal.findViewById(R.id.tv_pos));
		// The server's reward record for this watch takes top 3 and the award text from the
		// dialog. The button then switches to awarding, and one tap raises cur to 1.
		waitFor(() -> server.reward("30001234").optInt("top") == 3);
		assertEquals("去游乐园", server.reward("30001234").getString("award"));
		waitFor(() -> "奖励爱心".equals(button.getText().toString()));
		tap(button);
		waitFor(() -> server.reward("30001234").optInt("cur") == 1);

		// On a new phone the goal comes back from the server.
		app().getSharedPreferences("heart30001234", 0).edit().clear().commit();
		FragmentActivity phone = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AwardNormalFragment again = new AwardNormalFragment();
		phone.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
		waitFor(() -> "去游乐园".equals(((TextView) again.getView().findViewById(R.id.text_award)).getText().toString()));
	}

	@Test
	public void wordsArePushedToAWatchThatLearns() {
		loggedIn("13800000002", "123456", 2, 3);
		DemoApplication.deviceId = "30001234";
		LearningActivity learning = Robolectric.buildActivity(LearningActivity.class).setup().get();
		// This watch does not support pushed words, so the titlebar button only shows a toast.
		tap(learning.findViewById(R.id.titlebar_push));
		assertEquals("当前手表不支持该功能", ShadowToast.getTextOfLatestToast());

		DemoApplication.deviceId = "33005678";
		LearningActivity words = Robolectric.buildActivity(LearningActivity.class).setup().get();
		RecyclerView list = (RecyclerView) words.findViewById(R.id.recycler_words);
		waitFor(() -> list.getAdapter().getItemCount() == 3);
		// The first push tap enters choosing mode, in which the label becomes confirm and rows
		// show checkboxes. The next tap sends the checked words.
		tap(words.findViewById(R.id.titlebar_push));
		assertEquals("确定", ((TextView) words.findViewById(R.id.titlebar_push)).getText().toString());
		waitFor(() -> {
			// layOut runs inside the wait so the RecyclerView lays out its new rows before they
			// are checked.
			layOut();
			return list.getChildAt(0) != null && list.getChildAt(0).findViewById(R.id.cb_choice).isShown();
		});
		tap(list.getChildAt(0).findViewById(R.id.cb_choice));
		tap(words.findViewById(R.id.titlebar_push));
		waitFor(() -> "推送成功".equals(ShadowToast.getTextOfLatestToast()));
		// After only the first row was checked, the server's pushed-words record for this watch
		// must be "1".
		assertEquals("1", server.pushedWords("33005678"));
		// The pushed word says so the next time words are chosen.
		tap(words.findViewById(R.id.titlebar_push));
		waitFor(() -> {
			layOut();
			return list.getChildAt(0).findViewById(R.id.tv_pushed).isShown();
		});
		assertFalse(list.getChildAt(1).findViewById(R.id.tv_pushed).isShown());

		org.robolectric.android.controller.ActivityController<WordsActivity> cards = Robolectric.buildActivity(WordsActivity.class,
				new Intent().putExtra("position", 1)).setup();
		// Recreated, as after a rotation, the cards still hold their words.
		for (int shown = 0; shown < 2; shown++, cards.recreate()) {
			android.view.View decor = cards.get().getWindow().getDecorView();
			// The decor is sized to 480 by 800 and the looper is run one second ahead, so the
			// cards' posted work finishes before their texts are read.
			decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
					android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			assertTrue(texts(decor), texts(decor).contains("book"));
		}
	}
}
