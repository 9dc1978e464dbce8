/*
 * Binds word cards into a RecyclerView and tracks three kinds of row state: an edit mode with
 * selection checkboxes and a pushed marker, a single row whose sound is playing, and a bitmap
 * cache keyed by position. Each bind reads the bean at the position and fills the text fields,
 * then doShowImage and doClickRecord restore the image and the play icon from the shared fields.
 * Changes to that shared state reach the rows through notifyItemChanged, so the next bind draws
 * them. Selection clicks write the bean's choice flag and keep the fragment's all-selected flag in
 * step.
 */
package com.ralderex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.example.push.DemoApplication;
import com.ralderex.fragment.LearninglFragment;
import com.ralderex.model.LearningBeanModel;
import com.ralderex.utils.AudioUtils;
import com.ralderex.utils.ConstantParams;
import com.ralderex.view.BaseViewHolder;
import com.ralderex.view.LearningViewHolder;
import com.ralderex.view.MessageWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renletor.kidwatchparents.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class LearningAdapter extends RecyclerView.Adapter<LearningViewHolder> {

	private ArrayList<LearningBeanModel> list;
	private Context mContext;
	private int listSize;
	private SharedPreferences sp;
	/**
	 * Keys are adapter positions, so entries stay tied to rows, not to words, until cleanBimapMap
	 * clears them.
	 */
	private HashMap<Integer, Bitmap> bmMap = new HashMap<>();
	private boolean isRecordPlaying;
	/**
	 * Row whose sound is playing, or -1 when none. Bind uses it to choose the animated or the
	 * still play icon.
	 */
	private int currentPlayingPosition = -1;
	private BaseViewHolder.RecyclerItemClickListener mItemClickListener;
	private boolean isEdit;
	/**
	 * True only for 200 ms after editStatus, so only binds in that window play the checkbox
	 * slide-in.
	 */
	private boolean needAnim;
	private TranslateAnimation ta;
	private LearninglFragment fragment;

	public LearningAdapter(LearninglFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void editStatus(boolean isEdit) {
		this.isEdit = isEdit;
		needAnim = true;
		if (ta == null) {
			// Slides in from one own width to the left over 300 ms. It is created once and reused
			// for every row.
			ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1f,
					android.view.animation.Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			ta.setDuration(300);
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				needAnim = false;
			}
		}, 200);

		notifyDataSetChanged();
	}

	public void setList(ArrayList<LearningBeanModel> list, boolean rangeChanged) {
		this.list = list;
		if (rangeChanged) {
			// listSize still holds the count from the last getItemCount call, so the range covers
			// the old list's size.
			notifyItemRangeChanged(0, listSize);
		} else {
			notifyDataSetChanged();
		}

	}

	@Override
	public int getItemCount() {
		if (list != null) {
			listSize = list.size();
		}
		return listSize;
	}

	@Override
	public void onBindViewHolder(LearningViewHolder vh, final int position) {

		final LearningBeanModel bean = list.get(position);
		if (isEdit) {
			showAnimation(vh);
			setSelectItem(vh, bean, position);
			// The preferences file is named per device id and is opened once, on the first bind in
			// edit mode.
			if (sp == null) {
				sp = mContext.getSharedPreferences("wordsInfo_" + DemoApplication.getInstance().deviceId,
						Context.MODE_PRIVATE);
			}
			// The pushed marker overrides the VISIBLE that showAnimation has just set.
			boolean isPushed = sp.getBoolean("pushed_" + bean.getId(), false);
			if (isPushed) {
				vh.tvPushed.setVisibility(View.VISIBLE);
			} else {
				vh.tvPushed.setVisibility(View.INVISIBLE);
			}

		} else {
			vh.checkView.setVisibility(View.GONE);
			vh.tvPushed.setVisibility(View.GONE);
		}
		vh.tvWord.setText(bean.getEngWord());
		vh.tvSymbol.setText(bean.getSymbol());
		vh.tvMeans.setText(bean.getChsMeans());
		doShowImage(vh, position, bean.getThumb_fn());
		doClickRecord(vh, position, bean.getSound_fn());

	}

	@Override
	public LearningViewHolder onCreateViewHolder(ViewGroup vg, int position) {
		// The context is taken from the first parent and reused for inflation, preferences and
		// audio.
		if (mContext == null) {
			mContext = vg.getContext();
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_learning, vg, false);
		LearningViewHolder viewHolder = new LearningViewHolder(view, mItemClickListener, null);
		return viewHolder;
	}

	private void doClickRecord(final LearningViewHolder vh, final int position, final String fn) {
		if (currentPlayingPosition == position) {
			AnimationDrawable animRcord = (AnimationDrawable) mContext.getResources()
					.getDrawable(R.drawable.anim_record_play);
			vh.ivRecord.setImageDrawable(animRcord);
			animRcord.start();
		} else {
			vh.ivRecord.setImageResource(R.drawable.record_play_3);
		}

		vh.ivRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clicks do nothing when the sound file is not on disk.
				final String path = ConstantParams.WORDS_SOUND_PATH + fn;
				File file = new File(path);
				if (file.exists()) {
					// Only one sound plays at a time. The current player is released and its row
					// is rebound with the still icon before the new sound starts.
					if (isRecordPlaying) {
						AudioUtils.mediaplayer().release();
						int stopPosition = currentPlayingPosition;
						currentPlayingPosition = -1;
						notifyItemChanged(stopPosition);
					}
					isRecordPlaying = true;
					MessageWindow.stopRecordAnim();
					AudioUtils.newIntance().playAudio(mContext, path);
					currentPlayingPosition = position;
					notifyItemChanged(position);
					// Completion clears the playing state and rebinds this row back to the still
					// icon.
					AudioUtils.mediaplayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {

							mp.release();
							isRecordPlaying = false;
							currentPlayingPosition = -1;
							notifyItemChanged(position);
						}
					});
				}
			}
		});
	}

	private void doShowImage(final LearningViewHolder vh, final int position, final String thnmb_fn) {
		final File file = new File(ConstantParams.WORDS_IMAGE_PATH + thnmb_fn);
		// Cleared first so a recycled holder does not show the previous row's picture while
		// loading.
		vh.ivLearnImage.setImageDrawable(null);
		if (file.exists()) {
			Bitmap bitmap = bmMap.get(position);
			if (bitmap == null) {
				ImageLoader.getInstance().loadImage("file://" + file.getAbsolutePath(), new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

								super.onLoadingComplete(imageUri, view, loadedImage);
								// The holder may have been rebound to another row by the time
								// loading ends. The bitmap is cached either way.
								if (vh.getAdapterPosition() == position) {
									vh.ivLearnImage.setImageBitmap(loadedImage);
								}
								bmMap.put(position, loadedImage);
							};

						});
			} else {
				vh.ivLearnImage.setImageBitmap(bitmap);
			}
			// The progress bar is hidden as soon as the file exists, before the async load
			// finishes.
			vh.pbImgLoading.setVisibility(View.GONE);
		}

	}

	private void showAnimation(LearningViewHolder vh) {
		if (needAnim) {

			vh.checkView.startAnimation(ta);
			vh.checkView.setVisibility(View.VISIBLE);
		}
		vh.tvPushed.setVisibility(View.VISIBLE);
	}

	private void setSelectItem(final LearningViewHolder vh, LearningBeanModel bean, final int position) {

		boolean isChoice = bean.isChoice();
		vh.cbChoice.setChecked(isChoice);
		vh.cbChoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// position is the one captured when this row was bound.
				boolean isChecked = vh.cbChoice.isChecked();
				LearningBeanModel learningBean = list.get(position);
				learningBean.setChoice(isChecked);
				// 如果选中的状态比之前少1个
				boolean isAllChoice = fragment.isAllChoice();
				// Checked items are counted only when the fragment is not in all-selected state.
				// For example, with 3 rows and two checked, checking the third gives 3 ==
				// listSize, which sets all-selected.
				int itemChoiceIndex = 0;
				for (int i = 0; i < listSize; i++) {
					boolean itemChoice = list.get(i).isChoice();
					// In all-selected state, the first unchecked item clears that flag and ends
					// the loop.
					if (isAllChoice) {
						if (!itemChoice) {
							fragment.setAllChoice(itemChoice);
							return;
						}
					} else {
						if (itemChoice) {
							itemChoiceIndex++;
						}
					}
				}
				if (itemChoiceIndex == listSize) {
					fragment.setAllChoice(true);
				}
			}
		});

	}

	public void setOnItemClickListener(BaseViewHolder.RecyclerItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void cleanBimapMap() {
		bmMap.clear();
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Passing false only resets the playing row and its icon and leaves the player itself alone.
	 */
	public void stopPlaying(boolean release) {
		if (currentPlayingPosition != -1) {
			if (release) {
				AudioUtils.newIntance().MediaplayerRelease();
			}
			int playingposition = currentPlayingPosition;
			currentPlayingPosition = -1;
			notifyItemChanged(playingposition);
		}

	}
}
