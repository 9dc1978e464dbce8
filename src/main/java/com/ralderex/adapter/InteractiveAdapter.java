/*
 * Binds a chat timeline between the signed-in account and other members of a device's group, shown
 * in a RecyclerView. Messages whose sender equals the stored "UserI" account go on the right, and
 * all others go on the left. setList sorts messages by timestamp, and showDate relies on that
 * order for its time headers. Binding handles resend and read-state for the user's own messages,
 * and relation-based names and icons for others. For voice messages it also handles length,
 * re-download and playback. Playback state lives in currentPlayingPosition and isPlaying and is
 * shared by doRecord, releaseRecord and the delete dialog. Resend, re-download and restart
 * requests are posted to the Handler given through setHandler.
 */
package com.ralderex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratro.db.TimeLineDBManager;
import com.belratro.runnable.DownLoadFnRTask;
import com.example.push.DemoApplication;
import com.ralderex.activity.InteractiveBabyActivity;
import com.ralderex.dialog.MessageAlertDialog;
import com.ralderex.model.TimeLineBeanModel;
import com.ralderex.utils.AudioUtils;
import com.ralderex.utils.ConstantParams;
import com.ralderex.utils.ConvertUtil;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.InteractiveViewHolder;
import com.ralderex.view.MessageWindow;
import com.renletor.kidwatchparents.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

@SuppressLint({ "UseSparseArrays", "ResourceAsColor" })
public class InteractiveAdapter extends RecyclerView.Adapter<InteractiveViewHolder> {

	private Context mContext;
	private ArrayList<TimeLineBeanModel> mList;//聊天的所有消息
	private String adminAccount;//管理员account
	// -1 means nothing is playing; it is otherwise the adapter position whose row shows the
	// running play animation.
	private int currentPlayingPosition = -1;//当前播放的位置
	private boolean isPlaying = false;//是否正在播放
	private Handler mHandler;
	private String deviceId;//设备请求id
	// Colours for the read-state label: green when it matches had_read, red when it matches
	// had_reached.
	private static final int READ_COLOR = Color.parseColor("#2b9b2e");
	private static final int REACHE_COLOR = Color.parseColor("#ff5555");
	
	public static final int LEFT_SIDE = -1;//从好友过来的消息
	public static final int RIGHT_SIDE = 1;//从管理员发出的消息
	public static final int RESTART_LOOP = -10;//重新开启再次循环通信
	// Resend messages carry the list position in arg1.
	public static final int RESEND_MSG_RECORD = -11;//重新发送语音；
	public static final int RESEND_MSG_TEXT = -12;//重新发送文字；
	
	private HashMap<String, Bitmap> headIconMap = new HashMap<String, Bitmap>();//头像
	private OnGetRecyclerPosition mOnGetRecyclerPosition;

	
	public InteractiveAdapter(Context context) {
		this.mContext = context;
		// Compared with each message's getBy to decide the side, the layout and the header text.
		adminAccount = new SharedConfigUtil(context).GetConfig().getString("UserI", "");
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	@Override
	public int getItemCount() {
		return (mList == null) ? 0: mList.size();
	}

	/**
	 * 获取当前消息
	 */
	private TimeLineBeanModel getitem(int position) {
		// Returns null on an empty list. RecyclerView only asks for positions below getItemCount,
		// which is 0 then.
		return (mList == null || mList.size() == 0) ? null : mList.get(position);
	}
	
	/**
	 * 返回布局类型， 左右
	 */
	@Override
	public int getItemViewType(int position) {
		String by = getitem(position).getBy();
		// RIGHT_SIDE and LEFT_SIDE are also the viewType values onCreateViewHolder uses to choose
		// the layout.
		return (by.equals(adminAccount)) ? RIGHT_SIDE : LEFT_SIDE;
	}

	@Override
	public InteractiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout = 0;
		if(viewType == LEFT_SIDE) {
			layout = R.layout.item_interactive_follow;
		} else if(viewType == RIGHT_SIDE){
			layout = R.layout.item_interactive_admin;
		}
		final View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
		final InteractiveViewHolder viewHolder = new InteractiveViewHolder(view, viewType, null, null);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final InteractiveViewHolder vh, final int position) {
		// setOnGetRecyclerPosition must be called before the first bind, because this runs on
		// every bind without a check.
		mOnGetRecyclerPosition.currentNewShowPosition(position);
		TimeLineBeanModel bean = mList.get(position);
		String by = bean.getBy();// 谁上传的
		final String cmd = bean.getCmd();// 指令内容 //hello, hello_record, voice, record, hello_lt, sos_record
		//显示时间戳
		showDate(vh.tvDate, bean.getTs(), position);
		boolean needProgress = bean.isNeedProgress();
		if(needProgress) {
			vh.progress.setVisibility(View.VISIBLE);
		} else {
			vh.progress.setVisibility(View.GONE);
		}
		// The user's own message shows "我" as the name. The relation text picks the dad icon if it
		// contains 爸 or 爹, the mom icon if it contains 妈 or 娘, and the default icon otherwise.
		if(by.equals(adminAccount)){//admin
			String relation = DemoApplication.getInstance().getRelation(deviceId, by);
			vh.tvNickName.setText("我");
			if (relation.contains("爸") || relation.contains("爹")) {
				vh.ivHead.setImageResource(R.drawable.icon_dad);
			} else if(relation.contains("妈") || relation.contains("娘")){
				vh.ivHead.setImageResource(R.drawable.icon_mon);
			} else {
				vh.ivHead.setImageResource(R.drawable.icon_default_relation);
			}
			if(needProgress) {
				vh.ibResend.setVisibility(View.GONE);
			} else {
				vh.progress.setVisibility(View.GONE);
				boolean sendFailer = bean.isSendFailer();
				if(sendFailer) {
					// Clicking resend sets the row back to sending (spinner on, failure flag off)
					// and rebinds it before asking the handler to send again. A "voice" command is
					// resent as a recording and everything else as text.
					final int failerPos = position;
					vh.ibResend.setVisibility(View.VISIBLE);
					vh.ibResend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TimeLineBeanModel lineBean = mList.get(failerPos);
							lineBean.setSendFailer(false);
							lineBean.setNeedProgress(true);//开始刷新
							notifyItemChanged(failerPos);
							Message msg = new Message();
							msg.arg1 = failerPos;
							if("voice".equals(cmd)) {
								msg.what = RESEND_MSG_RECORD;
							} else {
								msg.what = RESEND_MSG_TEXT;
							}
							mHandler.sendMessage(msg);
						}
					});
				} else {
					vh.ibResend.setVisibility(View.GONE);
				}
			}
			if(cmd.equals("hello_lt")) {//拍拍消息的已读或者已到消息
				String isRead = bean.getIsRead();//是否已到或者已读
				// A null or empty state hides the label with INVISIBLE, which keeps its space in
				// the bubble. Commands other than hello_lt use GONE and take no space.
				if(!"".equals(isRead) && isRead != null) {
					vh.tvIsRead.setVisibility(View.VISIBLE);
					vh.tvIsRead.setText(isRead);
					if(isRead.equals(mContext.getString(R.string.had_read))) {
						vh.tvIsRead.setTextColor(READ_COLOR);
					} else if(isRead.equals(mContext.getString(R.string.had_reached))) {
						vh.tvIsRead.setTextColor(REACHE_COLOR);
					}
				} else {
					vh.tvIsRead.setVisibility(View.INVISIBLE);
				}
			} else {
				vh.tvIsRead.setVisibility(View.GONE);
			}
		} else {//follow
			vh.ivHead.setVisibility(View.VISIBLE);
			String nameOfKid = null;
			// A sender with a relation shows that relation, falling back to the elder string, and
			// gets the same icon rules as the user's own messages. A message with an empty sender
			// is treated as coming from the device: it shows the kid's name and the head image
			// stored under the device id.
			if(!"".equals(by) && by != null) {
				String relation = DemoApplication.getInstance().getRelation(deviceId, by);
				if("".equals(relation)) {
					relation = mContext.getString(R.string.elder);
				}
				vh.tvNickName.setText(relation);
				if (relation.contains("爸") || relation.contains("爹")) {
					vh.ivHead.setImageResource(R.drawable.icon_dad);
				} else if(relation.contains("妈")|| relation.contains("娘")){
					vh.ivHead.setImageResource(R.drawable.icon_mon);
				} else {
					vh.ivHead.setImageResource(R.drawable.icon_default_relation);
				}
			} else {
				nameOfKid = DemoApplication.getInstance().getNameOfkid(deviceId);
				if("".equals(nameOfKid)) {
					nameOfKid = "宝贝";
				}
				vh.tvNickName.setText(nameOfKid);
				showHeadIcon(vh.ivHead, deviceId, position);
			}
			if("sos_record".equals(cmd)) {//SOS语音消息
				vh.tvSos.setVisibility(View.VISIBLE);
			} else {
				vh.tvSos.setVisibility(View.GONE);
			}
		}
		
		vh.tvMsg.setText(bean.getText());
		vh.tvReload.setVisibility(View.GONE);
		// These four commands are voice messages; all other commands are treated as text.
		if("hello_record".equals(cmd) || "sos_record".equals(cmd) ||"voice".equals(cmd) || "record".equals(cmd)) {//聊天语音
			
			if(!"voice".equals(cmd)) {
				if(by.equals(adminAccount)) {
					vh.ibResend.setVisibility(View.GONE);
				}
			}
			if(by.equals(adminAccount)) {
				vh.ivRecord.setVisibility(View.VISIBLE);
			} else {
				vh.llLayoutReord.setVisibility(View.VISIBLE);
			}
			vh.tvLen.setVisibility(View.VISIBLE);
			String len = bean.getLen();
			if(!by.equals(adminAccount)) {
				// For other people's messages the send-failure flag doubles as a "played" flag,
				// which doRecord sets on first play. Unplayed recordings show a dot above their
				// length.
				boolean isPlayed = bean.isSendFailer();
				if(isPlayed) {
					vh.tvLen.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					vh.tvLen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shape_oval, 0, 0);
				}
			} else {
				vh.tvLen.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			final String path = ConstantParams.recordPath + bean.getFn();
			final File file = new File(path);
			final boolean isFileExist = file.exists();
			if(!bean.isNeedProgress()) {
				// If the audio file is missing, the length is hidden and a reload button starts a
				// DownLoadFnRTask for this message, which reports to the same handler.
				if(!isFileExist) {
					vh.tvLen.setText("");
					vh.tvLen.setVisibility(View.GONE);
					vh.tvReload.setVisibility(View.VISIBLE);
					vh.tvReload.setOnClickListener(new View.OnClickListener() {//点击重新下载语音文件
						@Override
						public void onClick(View v) {
							DownLoadFnRTask task = new DownLoadFnRTask(mContext, deviceId, mList.get(position));
							task.setHandler(mHandler);
							task.execute();
						}
					});
				} else {
					vh.tvLen.setVisibility(View.VISIBLE);
					// A missing or zero length is measured from the file, then saved on the bean
					// and in the database so later binds can skip this. For example, a measured
					// "12" shows as "12s", and an empty result stays empty.
					if(len == null || "".equals(len) || "0".equals(len)) {
						len = InteractiveBabyActivity.getRecordLen(mContext, ConstantParams.recordPath + bean.getFn());
						bean.setLen(len);
						TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(deviceId, bean);
						if (!"".equals(len)) {
							len +="s";
						}
					} else {
						len += "s";
					}
					vh.tvLen.setText(len);
				}
			} else {
				vh.tvLen.setVisibility(View.GONE);
			}
			doRecord(by, vh.llMsg, vh.ivRecord, position, path, isFileExist, needProgress);
			
		} else {
			if(by.equals(adminAccount)) {
				vh.ivRecord.setVisibility(View.GONE);
			} else {
				vh.llLayoutReord.setVisibility(View.GONE);
			}
			vh.tvLen.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			vh.tvLen.setText("");
			// Text rows drop the click listener, so a row reused from a voice message cannot start
			// playback.
			vh.llMsg.setOnClickListener(null);
		}
		deleItme(vh.llMsg, position);
	}
	
	private void showDate(TextView tv, long ts, int position) {
		boolean showDate = false;
		if(position == 0) {
			showDate = true;
		} else if(position > 0) {
			long lastTs = mList.get(position - 1).getTs();
			// Shows a header when the gap to the previous message is at least 300 in timestamp
			// units. For example, previous 1000 and current 1299 hides it, while 1300 shows it.
			// The first row always has a header.
			if(ts - lastTs < 5*60) {
				showDate = false;
			} else {
				showDate = true;
			}
		}
		if(showDate) {
			tv.setVisibility(View.VISIBLE);
			String date = ConvertUtil.converToTimeLineDate(ts);
			tv.setText(date);
		} else {
			tv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示被关注人的头像
	 */
	private void showHeadIcon(ImageView ivHeadFollow, String byWho, int position) {
		//头像文件是imagePath/byWho
		File file = new File(ConstantParams.imagePath + byWho);
		if(file.exists()) {
			Bitmap decodeFile = BitmapFactory.decodeFile(file.getAbsolutePath());
			ivHeadFollow.setImageBitmap(decodeFile);
		} else {
			Bitmap defualtIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_head);
			ivHeadFollow.setImageBitmap(defualtIcon);
		}
	}
	
	/**
	 * 长按删除消息
	 */
	private void deleItme(LinearLayout msgLayout, final int position) {
		// The position is captured at bind time. After a deletion, notifyDataSetChanged rebinds
		// the rows, so the captured values are refreshed.
		final int intemPos = position;
		msgLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageDialog(intemPos);
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}
	
	/**
	 * 弹窗提醒删除
	 */
	private void showMessageDialog(final int position) {
		final int deletePos = position;
		final MessageAlertDialog dialog = new MessageAlertDialog(mContext);
		dialog.setTitle(mContext.getString(R.string.comment));
		dialog.setMessage(mContext.getString(R.string.comment_detail));
		dialog.setPositiveButton(mContext.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback is stopped before removal, so the playing index does not point at a row
				// that has moved or been deleted.
				if(isPlaying) {
					releaseRecord(true, true);
				}
				TimeLineBeanModel lineBean = mList.get(deletePos);
				// Removes the message from memory, then refreshes every row because later
				// positions shift down by one, then deletes the stored copy for this device.
				mList.remove(lineBean);
				notifyDataSetChanged();
				TimeLineDBManager.getInstance(mContext).delete(deviceId, lineBean);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(mContext.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 播放录音
	 */
	private void doRecord(final String by, LinearLayout layoutMsg, final ImageView imageRecord, final int position, final String path,
			final boolean isFileExist, final boolean needProgress) {
		final AnimationDrawable adRecord = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_play);
		// Only the row at currentPlayingPosition gets the running animation; every other voice row
		// shows the still frame.
		if(position == currentPlayingPosition) {
			imageRecord.setImageDrawable(adRecord);
			adRecord.start();
		} else {
			imageRecord.setImageResource(R.drawable.anim_play_2);
		}
		layoutMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: a message still loading, a missing file, a tap on the
				// row that is already playing (which stops it), and otherwise starting playback.
				if(needProgress) {
					ToastUtil.show(mContext, "正在获取语音...");
				} else {
					if(!isFileExist) {
						ToastUtil.show(mContext, "找不到语音文件,请尝试点击侧边按钮获取");
					} else {
						if(!by.equals(adminAccount)) {
							TimeLineBeanModel bean = mList.get(position);
							bean.setSendFailer(true);
							TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(deviceId, bean);
						}
						if(position == currentPlayingPosition && isPlaying) {
							releaseRecord(true, true);
						} else {
							isPlaying = true;
							MessageWindow.stopRecordAnim();
							AudioUtils.newIntance().playAudio(mContext, path);
							// Rebinds the previously playing row before the index moves, so it
							// switches back to the still frame. The new row is then rebound with
							// the running animation.
							notifyItemChanged(currentPlayingPosition);
							currentPlayingPosition = position;
							notifyItemChanged(currentPlayingPosition);
							// When the clip ends, playback is released and the handler is told to
							// restart its loop.
							AudioUtils.mediaplayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									releaseRecord(true, true);
								}
							});
						}
					}
				}
			}
		});
	}

	public void setList(ArrayList<TimeLineBeanModel> list) {
		// Sorts the caller's list in place, oldest first, which showDate relies on when it
		// compares each row with the previous one.
		Collections.sort(list, new TimeComparator());
		this.mList = list;
		notifyDataSetChanged();
	}
	
	class TimeComparator implements Comparator<TimeLineBeanModel> {
		@Override
		public int compare(TimeLineBeanModel lhs, TimeLineBeanModel rhs) {
			long lts = lhs.getTs();
			long rts = rhs.getTs();
			long longts = lts - rts;
			// Returns the sign of the difference instead of narrowing the long to an int.
			// Narrowing could lose the sign; for example, a difference of 4294967296 would become
			// 0.
			return longts > 0 ? 1 : longts < 0 ? -1 : 0;
		}
		
	}
	
	// Shifts the playing index by an offset, such as rows inserted above it. For example, playing
	// row 3 plus 2 gives 5. Nothing changes when no clip is playing (-1).
	public void setcurrentPosition(int position) {
		if(currentPlayingPosition != -1) {
			currentPlayingPosition += position;
		}
	}
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	// Turns off the row's spinner and rebinds it, so its resend, length or reload state is shown
	// again.
	public void notifyItemChangeState(int position) {
		mList.get(position).setNeedProgress(false);
		notifyItemChanged(position);
	}
	
	public boolean isPlaying() {
		return isPlaying;
	}
	
	/**
	 * 停止播放并复位
	 */
	public void releaseRecord(boolean loop, boolean release) {
		// Does nothing when no clip is playing. release frees the shared media player, and loop
		// posts RESTART_LOOP, which needs setHandler to have been called. Every row is rebound so
		// any running animation stops.
		if(isPlaying) {
			if(release) {
				AudioUtils.mediaplayer().release();
			}
			isPlaying = false;
			currentPlayingPosition = -1;
			notifyDataSetChanged();
			if(loop) {
				mHandler.sendEmptyMessage(RESTART_LOOP);
			}
		}
	}
	
	public void cleanHeadIconMap() {
		headIconMap.clear();
	}
	
	public void setOnGetRecyclerPosition(OnGetRecyclerPosition onGetRecyclerPosition) {
		this.mOnGetRecyclerPosition = onGetRecyclerPosition;
	}
	
	// Told the adapter position of each row as it is bound.
	public interface OnGetRecyclerPosition {
		void currentNewShowPosition(int newPosition);
	}

}
