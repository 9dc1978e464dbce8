/*
 * Loads the current watch's words with LearningNetTask into the static beanList and shows them
 * through LearningAdapter. Each load result and push outcome comes back as a message to one
 * handler. In edit mode a tap does not open a word; pushWordsToWatch sends the ticked ids with
 * PushWordsTask. On success, each pushed word is recorded in preferences before the activity
 * leaves push mode. onCreateView replaces beanList each time, so readers of the static field see
 * the latest view's list.
 */
package com.ralderex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.ralderex.activity.LearningActivity;
import com.ralderex.activity.WordsActivity;
import com.ralderex.adapter.LearningAdapter;
import com.ralderex.model.LearningBeanModel;
import com.ralderex.task.LearningNetTask;
import com.ralderex.task.PushWordsTask;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.BaseViewHolder;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * The English words of the current watch: fetched from the file service (and kept locally), one
 * row each. A row opens the word cards; in push mode the ticked words go to the watch.
 */
public class LearninglFragment extends Fragment implements BaseViewHolder.RecyclerItemClickListener {

	/** The words shown, shared with WordsActivity. */
	public static ArrayList<LearningBeanModel> beanList = new ArrayList<LearningBeanModel>();
	private LearningAdapter adapter;
	/**
	 * Made visible only when a load succeeds with no words.
	 */
	private TextView empty;
	/**
	 * Select-all flag, stored here for callers and reset by hideEdit; nothing in this class reads
	 * it.
	 */
	private boolean allChoice;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LearningNetTask.STATE_OK:
				adapter.setList(beanList, true);
				empty.setVisibility(beanList.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case LearningNetTask.STATE_FAILER:
				ToastUtil.show(getActivity(), "获取单词失败");
				break;
			case PushWordsTask.PUSH_SUCCESS:
				ToastUtil.show(getActivity(), "推送成功");
				// Marks each pushed word, as LearningAdapter reads it, before the choices are cleared.
				android.content.SharedPreferences.Editor pushed = getActivity().getSharedPreferences(
						"wordsInfo_" + DemoApplication.deviceId, android.content.Context.MODE_PRIVATE).edit();
				for (LearningBeanModel b : beanList) {
					if (b.isChoice()) {
						pushed.putBoolean("pushed_" + b.getId(), true);
					}
				}
				// commit writes synchronously, so the marks are stored before cancelPush runs.
				pushed.commit();
				((LearningActivity) getActivity()).cancelPush();
				break;
			case PushWordsTask.PUSH_FAILER:
				ToastUtil.show(getActivity(), "推送失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_learning, container, false);
		empty = (TextView) view.findViewById(R.id.tv_empty_prompt);
		RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_words);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new LearningAdapter(this);
		adapter.setOnItemClickListener(this);
		list.setAdapter(adapter);
		// A fresh list each time the view is created, so a load started for an earlier view fills
		// its own list, not this one.
		beanList = new ArrayList<LearningBeanModel>();
		new LearningNetTask(getActivity(), beanList, handler).execute();
		return view;
	}

	@Override
	public void onItemClick(View view, int position) {
		// While editing, a tap does not open WordsActivity; otherwise the row position goes along
		// as the "position" extra.
		if (!adapter.isEdit()) {
			startActivity(new Intent(getActivity(), WordsActivity.class).putExtra("position", position));
		}
	}

	/** Pushes the ticked words to the watch. */
	public void pushWordsToWatch() {
		StringBuilder ids = new StringBuilder();
		for (LearningBeanModel b : beanList) {
			if (b.isChoice()) {
				// Ids are joined with commas, so ticked words 3 and 7 give "3,7".
				ids.append(ids.length() > 0 ? "," : "").append(b.getId());
			}
		}
		// With nothing ticked, no task starts; a toast asks for a choice instead.
		if (ids.length() == 0) {
			ToastUtil.show(getActivity(), "请选择要推送的单词");
			return;
		}
		PushWordsTask task = new PushWordsTask(getActivity(), handler);
		task.setIds(ids.toString());
		task.execute();
	}

	public void showEdit() {
		adapter.editStatus(true);
	}

	public void hideEdit() {
		// Clears the select-all flag and every tick before the adapter leaves edit mode, so the
		// next edit starts with nothing chosen.
		setAllChoice(false);
		for (LearningBeanModel b : beanList) {
			b.setChoice(false);
		}
		adapter.editStatus(false);
	}

	public boolean isAllChoice() {
		return allChoice;
	}

	public void setAllChoice(boolean allChoice) {
		this.allChoice = allChoice;
	}

	@Override
	public void onDestroyView() {
		// Stops the adapter's playback and clears its bitmap map before the view is torn down.
		adapter.stopPlaying(true);
		adapter.cleanBimapMap();
		super.onDestroyView();
	}
}
