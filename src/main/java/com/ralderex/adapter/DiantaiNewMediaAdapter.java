/*
 * Binds a list of weekly recommendation entries to rows that show a media thumbnail, theme name,
 * uploader, upload time and thumbs-up count. Callers must pass the list with setData and the
 * Activity with setContent before the list view asks for rows, since getCount and getView use
 * both. getView reuses rows through a ViewHolder kept in the view's tag. Picture entries go to the
 * shared image loader, while other entries get a frame from createVideoThumbnail on a new
 * background thread, and that frame is posted back to the ImageView.
 */
package com.ralderex.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.model.TvIndexModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DiantaiNewMediaAdapter extends BaseAdapter {

	/**
	 * Backing list read by index in every adapter callback; it is held by reference, so later
	 * edits to it show once the adapter is notified.
	 */
	private ArrayList<TvIndexModel.WeekRecommendFlags> diantaiRecommendModel;
	/**
	 * Used only to get the layout inflater for new rows.
	 */
	private Activity context;

	public DiantaiNewMediaAdapter() {
		super();
	}

	public void setData(
			ArrayList<TvIndexModel.WeekRecommendFlags> diantaiRecommendModel) {
		this.diantaiRecommendModel = diantaiRecommendModel;

	}

	public void setContent(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return diantaiRecommendModel.size();
	}

	@Override
	public Object getItem(int position) {
		return diantaiRecommendModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		View view = convertview;
		// With no row to reuse, a layout is inflated and its child views are looked up once and
		// cached in the holder.
		if (view == null) {
			holder = new ViewHolder();
			view = context.getLayoutInflater().inflate(
					R.layout.adapter_diantainewmedia, null);
			holder.txt_mediatitle = (TextView) view
					.findViewById(R.id.txt_mediatitle);
			holder.tv_daoyanname = (TextView) view
					.findViewById(R.id.tv_daoyanname);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_dianzannum = (TextView) view
					.findViewById(R.id.tv_dianzannum);
			holder.iv_mediapng = (ImageView) view
					.findViewById(R.id.iv_mediapng);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Only a media type of exactly "PIC" is loaded as an image URL. Any other type is treated
		// as a video, and a frame is grabbed from its URL off the main thread; the tag keeps a
		// frame that arrives after the row was reused from landing on another item. A null media
		// type throws here.
		final ImageView image = holder.iv_mediapng;
		final String url = diantaiRecommendModel.get(position).getBase().getMediaUrl();
		image.setTag(url);
		if (diantaiRecommendModel.get(position).getBase().getMediaType()
				.equals("PIC")) {

			ImageLoader.getInstance().displayImage(
					diantaiRecommendModel.get(position).getBase()
							.getMediaUrl(), holder.iv_mediapng);
		} else {
			image.setImageBitmap(null);
			new Thread(new Runnable() {
				public void run() {
					// Runs on the background thread; a null result means the source could not be
					// read, and posting it clears the image.
					final Bitmap bitmap = createVideoThumbnail(url, 60, 60);
					// post hands the bitmap to the UI thread, the only thread allowed to change
					// the view.
					image.post(new Runnable() {
						public void run() {
							if (image.getTag() == url) {
								image.setImageBitmap(bitmap);
							}
						}
					});
				}
			}).start();
		}

		holder.txt_mediatitle.setText(diantaiRecommendModel.get(position)
				.getBase().getThemeName());
		// Joining with "" makes a String of the value, so a null uploader name or thumbs-up count
		// shows as the text null.
		holder.tv_daoyanname.setText(""
				+ diantaiRecommendModel.get(position).getBase()
						.getUploaderName());
		holder.tv_dianzannum.setText(""
				+ diantaiRecommendModel.get(position).getThumbInfo()
						.getThumbUpNum());
		holder.tv_date.setText(diantaiRecommendModel.get(position)
				.getBase().getUploadTime());

		return view;
	}

	class ViewHolder {
		private TextView txt_mediatitle, tv_daoyanname, tv_dianzannum, tv_date;
		private ImageView iv_mediapng;
	}

	// 获取网络视频的缩略图

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		// Each call builds its own retriever and releases it in finally, whether or not a frame
		// was read.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		try {
			// API 14 and above accept a header map; the empty map sends no extra headers.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {// 14以上调用的系统函数
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			// With no time argument the retriever picks a representative frame; a runtime failure
			// while setting the source or reading the frame is swallowed and leaves bitmap null.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		} finally {
			try {
				retriever.release();
			} catch (RuntimeException | java.io.IOException ex) {
			}
		}
		if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}
}
