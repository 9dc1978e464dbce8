/*
 * Runs one evaluation round as parent 1 and checks its score in both reports. Before evaluating,
 * the report entry refuses the final report and the round report. The parent's entry then rates
 * the first visible item 3 and submits it. After that, the round report shows the parent's score
 * beside the self and teacher scores, and the final remark shows the total and level. laidOut
 * gives the screen a tall exact size, so every row exists for firstRating and texts to search.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The parent evaluates a round, and the round and final reports count it. */
public class EvaluationTest extends AppTestBase {

	private static View laidOut(android.app.Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// An exact 480 by 8000 size lays out long lists in full, so rows below a normal screen
		// height are built and searchable.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 8000);
		return decor;
	}

	private static RatingBar firstRating(View v) {
		// Searches depth first and returns the first visible RatingBar; returns null when none is
		// found.
		if (v instanceof RatingBar && v.getVisibility() == View.VISIBLE) {
			return (RatingBar) v;
		}
		// A child view that is not a ViewGroup ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			RatingBar found = firstRating(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static EvaluationStatementActivity rows(EvaluationIndexActivity index, int row) {
		tap(index.findViewById(row));
		EvaluationStatementActivity statement = next(index, EvaluationStatementActivity.class);
		ListView list = (ListView) statement.findViewById(R.id.lv_radarcharview);
		// Both report lists must settle at exactly two rows before a row button is used.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return statement;
	}

	private static View rowButton(EvaluationStatementActivity statement, int position) {
		ListView list = (ListView) statement.findViewById(R.id.lv_radarcharview);
		return row(list, position).findViewById(R.id.adapter_pingjia);
	}

	@Test
	public void aParentEvaluationCountsInTheRoundAndFinalReports() {
		loggedIn("13800000001", "123456", 1, 1);
		app().getSharedPreferences("schoolId", 0).edit().putInt("tbsmpid", 1).commit();
		app().getSharedPreferences("classId", 0).edit().putInt("classId", 11).commit();
		EvaluationIndexActivity index = Robolectric.buildActivity(EvaluationIndexActivity.class).setup().get();

		EvaluationStatementActivity reports = rows(index, R.id.bg_info);
		tap(reports.findViewById(R.id.txt_meupdate));
		// Confirming while a task is still unevaluated is refused with a toast.
		assertEquals("您还有未评价的任务哦！", ShadowToast.getTextOfLatestToast());
		tap(rowButton(reports, 1));
		assertEquals("你尚未去评价！", ShadowToast.getTextOfLatestToast());

		EvaluationStatementActivity parent = rows(index, R.id.teacher_py);
		tap(rowButton(parent, 0));
		EvaluationAddActivity done = next(parent, EvaluationAddActivity.class);
		// Row 0 lies outside the evaluation window, so its button text says it cannot be changed.
		assertEquals("不在评价区间内，无法修改", ((TextView) done.findViewById(R.id.txt_meupdate)).getText().toString());
		tap(rowButton(parent, 1));
		EvaluationAddActivity add = next(parent, EvaluationAddActivity.class);
		ExpandableListView tree = (ExpandableListView) add.findViewById(R.id.expand_list);
		waitFor(() -> tree.getExpandableListAdapter() != null);
		// A rating of 3 on the first visible bar becomes the parent's score in the report below.
		firstRating(laidOut(add)).setRating(3);
		tap(add.findViewById(R.id.txt_meupdate));
		waitFor(() -> add.isFinishing() && "评价成功".equals(ShadowToast.getTextOfLatestToast()));

		reports = rows(index, R.id.bg_info);
		tap(rowButton(reports, 1));
		EvaluationReportActivity round = next(reports, EvaluationReportActivity.class);
		// The item reads self 0, parent 3, teacher 5, so the parent's 3 has reached the round
		// report.
		waitFor(() -> texts(laidOut(round)).contains("遵守纪律\n自评0 家长3 老师5"));
		tap(reports.findViewById(R.id.txt_meupdate));
		EvaluationRemarkActivity remark = next(reports, EvaluationRemarkActivity.class);
		// The remark shows a total of 64 and a pass level.
		waitFor(() -> "要素合计：64".equals(((TextView) remark.findViewById(R.id.totalNum)).getText().toString()));
		assertEquals("等级：合格", ((TextView) remark.findViewById(R.id.level)).getText().toString());
		assertTrue(texts(laidOut(remark)).contains("按时完成作业\n满分5"));
	}
}
