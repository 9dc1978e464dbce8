/*
 * Shows one vocabulary card from a LearningBeanModel: the English word, its Chinese meaning, a
 * symbol, an optional picture and a button that plays a pronunciation file. Picture and sound are
 * read from local files whose paths join ConstantParams directories with file names from the
 * model. A missing image file leaves the layout as inflated, and a missing sound file shows a
 * toast. When the fragment is built with showAnimation true, the first onStart hides the texts and
 * button and scales them in one after another, and stopAnim lets callers halt the playback
 * animation.
 */
package com.ralderex.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.model.LearningBeanModel;
import com.ralderex.utils.AudioUtils;
import com.ralderex.utils.ConstantParams;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.DeviceSize;
import com.ralderex.view.MessageWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renletor.kidwatchparents.R;

import java.io.File;

@SuppressLint({ "ValidFragment", "HandlerLeak" })
@SuppressWarnings("deprecation")
public class WordsFragment extends Fragment implements View.OnClickListener {

	// Reassigned from the arguments in onCreateView, so the copy set by the constructor is
	// replaced there.
	private LearningBeanModel bean;
	private LinearLayout llImageLaout;
	private ImageView wordImage;
	private TextView tvWord, tvMean, tvSymbol;
	private ImageButton ibRecord;
	// True only until the first onStart uses it, so the reveal plays once per instance.
	private boolean showAnim;

	// Used when the framework recreates the fragment; the model then comes from the arguments.
	public WordsFragment() {
	}

	// The model is also kept in the arguments so that a recreated fragment still has it; the
	// animation flag is not, as it has played by then.
	public WordsFragment(LearningBeanModel bean, boolean showAnimation) {
		this.bean = bean;
		this.showAnim = showAnimation;
		Bundle args = new Bundle();
		args.putSerializable("bean", bean);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires arguments holding bean, which the two-argument constructor supplies.
		bean = (LearningBeanModel) getArguments().getSerializable("bean");
		View inflate = inflater.inflate(R.layout.fragment_words, container,
				false);
		llImageLaout = (LinearLayout) inflate
				.findViewById(R.id.ll_word_image);
		// Created here but added to llImageLaout only once the image has loaded.
		wordImage = new ImageView(getActivity());
		tvWord = (TextView) inflate.findViewById(R.id.tv_word);
		tvMean = (TextView) inflate.findViewById(R.id.tv_mean);
		tvSymbol = (TextView) inflate.findViewById(R.id.tv_symbol);
		ibRecord = (ImageButton) inflate.findViewById(R.id.ib_word_record);
		ibRecord.setOnClickListener(this);
		llImageLaout.setOnClickListener(this);
		// Image loading starts now and completes asynchronously.
		showImage();
		return inflate;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Texts are set on every start, so they are filled even when no animation runs.
		tvWord.setText(bean.getEngWord());
		tvMean.setText(bean.getChsMeans());
		tvSymbol.setText(bean.getSymbol());
		if (showAnim) {
			showAnim = false;
			tvWord.setVisibility(View.GONE);
			tvMean.setVisibility(View.GONE);
			tvSymbol.setVisibility(View.GONE);
			ibRecord.setVisibility(View.GONE);
			// Each run reveals one view and reschedules itself, stepping i from 0 to 3. Trace:
			// tvWord at 120 ms, tvMean at 320, tvSymbol at 520 and ibRecord at 720; a fifth run at
			// 920 reaches default, resets i to 0 and stops.
			tvWord.postDelayed(new Runnable() {
				public void run() {
					switch (i) {
					case 0:
						showScaleAnim(tvWord);
						break;
					case 1:
						showScaleAnim(tvMean);
						break;
					case 2:
						showScaleAnim(tvSymbol);
						break;
					case 3:
						showScaleAnim(ibRecord);
						break;
					default:
						i = 0;
						return;
					}
					i++;
					tvWord.postDelayed(this, 200);
				}
			}, 120);
		}
	}

	private void showScaleAnim(View view) {
		// Grows from zero to full size around the view's centre over 200 ms; the overshoot
		// interpolator briefly passes full size before settling.
		ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(200);
		sa.setInterpolator(new OvershootInterpolator());
		view.startAnimation(sa);
		// Made visible as the animation starts, because onStart set these views to GONE.
		view.setVisibility(View.VISIBLE);
	}

	// Step counter for the reveal in onStart; it is reset to 0 after the last step, so a later
	// reveal starts again from tvWord.
	int i = 0;

	public void showImage() {
		File file = new File(ConstantParams.WORDS_IMAGE_PATH
				+ bean.getOrg_fn());
		// With no file, nothing is loaded and llImageLaout keeps its inflated content.
		if (file.exists()) {
			ImageLoader.getInstance().loadImage(
					"file://" + file.getAbsolutePath(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							float bmWidth = loadedImage.getWidth();
							float bmHeight = loadedImage.getHeight();
							// The load finishes asynchronously, so the fragment may already be
							// detached; without an activity the device size cannot be read.
							if (getActivity() != null) {
								DeviceSize ds = new DeviceSize(getActivity());
								int width = ds.getDeviceWidth();
								// Keeps the bitmap's aspect ratio at full device width; a 400 by
								// 300 bitmap on a 1080-wide device gives 300 / 400 * 1080 = 810.
								int height = (int) (bmHeight / bmWidth * width);
								LayoutParams params = new LayoutParams(width,
										height);
								wordImage.setImageBitmap(loadedImage);
								llImageLaout.setGravity(Gravity.CENTER_HORIZONTAL);
								// Replaces whatever the layout held with the scaled image.
								llImageLaout.removeAllViews();
								llImageLaout.addView(wordImage, params);
							}
						}
					});
		}
	}

	private AnimationDrawable mAnimRecord;

	// Handles both the record button and the image area, so a tap on either plays the word's
	// sound.
	public void onClick(View v) {
		final String path = ConstantParams.WORDS_SOUND_PATH
				+ bean.getSound_fn();
		File file = new File(path);
		if (file.exists()) {
			// Switching to anim_record_play makes the button's drawable the frame animation that
			// is then started.
			ibRecord.setImageResource(R.drawable.anim_record_play);
			mAnimRecord = (AnimationDrawable) ibRecord.getDrawable();
			mAnimRecord.start();

			MessageWindow.stopRecordAnim();
			AudioUtils.newIntance().playAudio(getActivity(), path);
			// When playback completes, the player is released, the animation is stopped and the
			// button goes back to its static record_play_3 icon.
			AudioUtils.mediaplayer().setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							if (mAnimRecord != null)
								mAnimRecord.stop();
							ibRecord.setImageResource(R.drawable.record_play_3);
						}
					});
		} else {
			ToastUtil.show(getActivity(), "找不到声音文件");
		}

	}

	// Does nothing when the fragment is detached; otherwise it stops any running playback
	// animation, drops it and restores the static icon.
	public void stopAnim() {
		if (getActivity() != null) {
			if (mAnimRecord != null) {
				if (mAnimRecord.isRunning())
					mAnimRecord.stop();
				mAnimRecord = null;
			}
			ibRecord.setImageResource(R.drawable.record_play_3);
		}
	}

}
