/*
 * Runs account calls on background threads: checking whether a user is registered, registering
 * with a code, requesting a password reset and setting a new password. A singleton keeps the
 * Context from newInstance in a static field, which every task uses to reach
 * FilePreferenceStoreUtil for the host number, so newInstance must come first. Each task POSTs a
 * body built by RegisterInteface with DemoApplication's appKey and appSecret, then takes the
 * reply's state field. It sends the handler a Message whose obj joins HTTP code and state with "l"
 * ("200l1"), and whose what (0, 10, 11 or 20) tells the calls apart.
 */
package com.zendatro.secrets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.custom.util.FilePreferenceStoreUtil;
import com.example.push.DemoApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class APP2SVSrgister {
	/**
	 * Shared by every task and replaced on each newInstance call, so the most recent caller's
	 * Context is the one used.
	 */
	private static Context c;
	private static APP2SVSrgister srgister = new APP2SVSrgister();

	private APP2SVSrgister() {
	}

	/**
	 * Returns the one eagerly built instance; the argument only updates the static Context.
	 */
	public static APP2SVSrgister newInstance(Context c) {
		APP2SVSrgister.c = c;
		return srgister;
	}

	/**
	 * Appends the given path to the address chosen by the stored host number 1, 2 or 3; any other
	 * number leaves the result null.
	 */
	private URL getBestHost(String test) {
		FilePreferenceStoreUtil filePreferenceStoreUtil = FilePreferenceStoreUtil
				.getInstance(c);
		int hostNumber = filePreferenceStoreUtil.getHostNumber();
		URL url = null;
		try {
			if (hostNumber == 1) {
				url = new URL("https://account-service.example:8102/" + test);
			} else if (hostNumber == 2) {
				url = new URL("https://account-service.example:8102/" + test);
			} else if (hostNumber == 3) {
				url = new URL("https://account-service.example:8102/" + test);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 用户是否注册
	 * 
	 * @param user
	 */
	public IsRegisterTask isRegister(String user, Handler handler) {
		// The outcome reaches the caller only through handler as a message with what 0; the
		// returned task lets the caller stop it with finishTask.
		IsRegisterTask task = new IsRegisterTask(user, handler);
		task.execute("https://account-service.example:8102/3rd_reg");
		return task;
	}

	public void finishTask(IsRegisterTask register) {
		// cancel(true) also interrupts the worker thread if a request is in progress.
		register.cancel(true);
	}

	public void finishRegister2SVSTask(Register2SVSTask register) {
		// Unlike finishTask, this checks isCancelled first, so a repeated call does nothing.
		if (!register.isCancelled()) {
			register.cancel(true);
		}
	}

	/**
	 * 向服务器申请注册
	 * 
	 * @param user
	 *            账户
	 * @param psw
	 *            密码
	 */
	public Register2SVSTask register(String user, String psw, String numCode,
			Handler handler) {
		// The outcome arrives as a message with what 10 and obj such as "200l1".
		Register2SVSTask register2svsTask = new Register2SVSTask(user, psw,
				numCode, handler);
		register2svsTask.execute();
		return register2svsTask;
	}

	/**
	 * 重置密码申请
	 * 
	 * @param user
	 */
	public ReLoseTask reLosePsw(String user, Handler handler) {
		Log.e("user:" + user, "pwd_lost_2");
		// The outcome arrives as a message with what 20.
		ReLoseTask reSetTask = new ReLoseTask(user, handler);
		reSetTask.execute();
		return reSetTask;
	}

	/**
	 * 重置密码
	 * 
	 * @param user
	 *            账号
	 * @param psw
	 *            新密码
	 * @param num
	 *            数字码
	 */
	public ReSetTask reSetPsw(String user, String psw, String num,
			Handler handler) {
		// The outcome arrives as a message with what 11.
		ReSetTask reSetTask = new ReSetTask(user, psw, num, handler);
		reSetTask.execute();
		return reSetTask;
	}

	/**
	 * Unlike the other tasks, this one retries across hosts. It posts its result from
	 * doInBackground itself, so the message is sent from the worker thread and not from
	 * onPostExecute.
	 */
	public class IsRegisterTask extends AsyncTask<String, Void, String> {
		private String user;
		private Handler handler;
		/**
		 * Counts failed attempts; the loop gives up after four and the counter is set back to zero
		 * before the result is posted.
		 */
		private int switchHost = 0;

		public IsRegisterTask(String user, Handler handler) {
			this.user = user;
			this.handler = handler;
		}

		@Override
		protected String doInBackground(String... s) {
			HttpURLConnection httpURLConnection;
			URL url = null;
			// Starts at -1, so a run in which no attempt reads a status code yields "-1l-1".
			int response = -1;
			String json = null;
			int state = -1;
			OutputStream os = null;
			InputStream is = null;
			FilePreferenceStoreUtil filePreferenceStoreUtil = FilePreferenceStoreUtil
					.getInstance(c);
			int hostNumber = filePreferenceStoreUtil.getHostNumber();
			// Up to four attempts. Each non-200 outcome moves the host on from 1 to 2, 2 to 3, or
			// 3 to 1, so starting at host 2 the order tried is 2, 3, 1, 2.
			while (switchHost < 4) {
				try {
					if (hostNumber == 1) {
						url = new URL("https://account-service.example:8102/3rd_reg");
					} else if (hostNumber == 2) {
						url = new URL("https://account-service.example:8102/3rd_reg");
					} else if (hostNumber == 3) {
						url = new URL("https://account-service.example:8102/3rd_reg");
					}
					Log.e(hostNumber + "", url + "");

					httpURLConnection = (HttpURLConnection) url
							.openConnection();
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setConnectTimeout(8000);// 超时设置
					httpURLConnection.setReadTimeout(8000);
					httpURLConnection.setDoInput(true);// 允许输入
					httpURLConnection.setDoOutput(true);// 允许输出
					httpURLConnection.connect();
					os = httpURLConnection.getOutputStream();
					os.write(RegisterInteface.charToByteArray(RegisterInteface
							.checkRegister(DemoApplication.getInstance().appKey,
									DemoApplication.getInstance().appSecret,
									user, user, "*").toCharArray()));
					// 关闭数据流
					os.close();
					// 初始化输入流
					is = httpURLConnection.getInputStream();
					// getInputStream throws for error statuses, so a failed attempt usually lands
					// in a catch with response unchanged from before. That value is still non-200,
					// so the host switch below still runs.
					response = httpURLConnection.getResponseCode();
					// 存放获取的数据
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					int n;// 接收数据长度
					byte[] b = new byte[4096];// 接收数据存放在这里面
					// 循环读取数据
					while ((n = is.read(b)) != -1) {
						out.write(b, 0, n);
					}
					// The collected bytes are decoded with the platform default charset.
					json = new String(out.toByteArray());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (os != null)
							os.close();
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Any failure, thrown or not, arrives here with a non-200 code. The next host is
				// picked and the loop retries without storing the host or parsing json.
				if (200 != response) {
					switchHost++;
					if (hostNumber == 1) {
						hostNumber = 2;
					} else if (hostNumber == 2) {
						hostNumber = 3;
					} else if (hostNumber == 3) {
						hostNumber = 1;
					}
					continue;
				}
				// 记录最新的host
				filePreferenceStoreUtil.setWhichHost(hostNumber);
				if (json != null) {
					try {
						org.json.JSONObject object = new org.json.JSONObject(json);
						// optString returns the state as text, which is then parsed to an int; a
						// body that is not valid JSON leaves state at -1.
						String st = object.optString("state");
						state = Integer.parseInt(st);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			Log.e("response:" + response, "state:" + state);
			switchHost = 0;
			// For example, a 200 reply with state 1 gives "200l1", while four failed attempts give
			// the last code read (or -1) followed by "l-1".
			String result = response + "l" + state;
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
			return null;
		}
	}

	/**
	 * Sends one password-reset request for the user to the pwd_lost_2 path on the stored host,
	 * with no retry. onPostExecute hands the result to the handler as what 20.
	 */
	class ReLoseTask extends AsyncTask<String, Void, String> {
		private String user;
		private Handler handler;

		public ReLoseTask(String user, Handler handler) {
			this.user = user;
			this.handler = handler;
		}

		@Override
		protected String doInBackground(String... s) {
			HttpURLConnection httpURLConnection = null;
			URL url = null;
			// Starts at 0, so a request that fails before a status code is read, such as a
			// timeout, reports "0l-1".
			int response = 0;
			String json = null;
			InputStream is = null;
			try {
				url = getBestHost("pwd_lost_2");
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setConnectTimeout(8000);// 超时设置
				httpURLConnection.setReadTimeout(8000);
				httpURLConnection.setDoInput(true);// 允许输入
				httpURLConnection.setDoOutput(true);// 允许输出
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setUseCaches(false);
				OutputStream os = httpURLConnection.getOutputStream();
				// This body is encoded with getBytes in the default charset, while the two
				// register calls use charToByteArray.
				os.write(RegisterInteface.requestNewPsw(
						DemoApplication.getInstance().appKey,
						DemoApplication.getInstance().appSecret, user)
						.getBytes());
				// 关闭数据流
				os.close();
				// 初始化输入流
				is = httpURLConnection.getInputStream();

				response = httpURLConnection.getResponseCode();
				Log.e("response", "response:" + response);
				// 存放获取的数据
				StringBuffer out = new StringBuffer();
				int n;// 接收数据长度
				byte[] b = new byte[4096];// 接收数据存放在这里面
				// 循环读取数据
				while ((n = is.read(b)) != -1) {
					out.append(new String(b, 0, n));
				}
				json = new String(out);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The connection is released on every path, after the input stream is closed.
				if (httpURLConnection != null)
					httpURLConnection.disconnect();
			}
			int state = -1;
			// state is parsed only when the status is 200 and a body was read; otherwise it stays
			// -1 and the result ends in "l-1".
			if (200 == response && json != null) {
				try {
					org.json.JSONObject object = new org.json.JSONObject(json);
					String st = object.optString("state");
					state = Integer.parseInt(st);
					Log.e("st", "1:" + st);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response + "l" + state;
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = 20;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends user, new password and num to the pwd_new_2 path on the stored host, with no retry. It
	 * reports code and state joined by "l" to the handler as what 11 from onPostExecute.
	 */
	class ReSetTask extends AsyncTask<String, Void, String> {
		private String user;
		private String psw;
		private String num;
		private Handler handler;

		public ReSetTask(String user, String psw, String num, Handler handler) {
			this.user = user;
			this.psw = psw;
			this.num = num;
			this.handler = handler;
		}

		@Override
		protected String doInBackground(String... s) {
			HttpURLConnection httpURLConnection = null;
			URL url = null;
			int response = 0;
			String json = null;
			InputStream is = null;
			try {
				url = getBestHost("pwd_new_2");
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setConnectTimeout(8000);// 超时设置
				httpURLConnection.setReadTimeout(8000);
				httpURLConnection.setDoInput(true);// 允许输入
				httpURLConnection.setDoOutput(true);// 允许输出
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setUseCaches(false); // Don't use a cached
														// copy.
				OutputStream os = httpURLConnection.getOutputStream();
				os.write(RegisterInteface.setNewPsw(
						DemoApplication.getInstance().appKey,
						DemoApplication.getInstance().appSecret, user, psw, num)
						.getBytes());
				// 关闭数据流
				os.close();
				// 初始化输入流
				is = httpURLConnection.getInputStream();
				response = httpURLConnection.getResponseCode();
				Log.e("response", "response:" + response);
				// 存放获取的数据
				StringBuffer out = new StringBuffer();
				int n;// 接收数据长度
				byte[] b = new byte[4096];// 接收数据存放在这里面
				// 循环读取数据
				while ((n = is.read(b)) != -1) {
					out.append(new String(b, 0, n));
				}
				json = new String(out);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (httpURLConnection != null)
					httpURLConnection.disconnect();
			}
			int state = -1;
			// Same rule as the reset request: state is read only from a 200 reply that has a body.
			if (200 == response && json != null) {
				try {
					Log.e("json\t", "j:" + json);
					org.json.JSONObject object = new org.json.JSONObject(json);
					String st = object.optString("state");
					state = Integer.parseInt(st);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response + "l" + state;
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = 11;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Registers a user with password and numeric code at the active/sms path on the stored host,
	 * without retry. It reports to the handler as what 10 once doInBackground has returned.
	 */
	public class Register2SVSTask extends AsyncTask<String, Void, String> {
		private String user;
		private String psw;
		private String numCode;
		private Handler handler;

		public Register2SVSTask(String user, String psw, String numCode,
				Handler handler) {
			this.user = user;
			this.psw = psw;
			this.numCode = numCode;
			this.handler = handler;
		}

		@Override
		protected String doInBackground(String... s) {
			HttpURLConnection httpURLConnection = null;
			URL url = null;
			int response = 0;
			String json = null;
			InputStream is = null;
			try {
				url = getBestHost("active/sms");
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setConnectTimeout(8000);// 超时设置
				httpURLConnection.setReadTimeout(8000);
				httpURLConnection.setDoInput(true);// 允许输入
				httpURLConnection.setDoOutput(true);// 允许输出
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setUseCaches(false); // Don't use a cached
														// copy.
				OutputStream os = httpURLConnection.getOutputStream();
				// Encoded with charToByteArray like the registration check, not with getBytes like
				// the two password tasks.
				os.write(RegisterInteface.charToByteArray(RegisterInteface
						.register(DemoApplication.getInstance().appKey,
								DemoApplication.getInstance().appSecret, user,
								psw, numCode).toCharArray()));
				// 关闭数据流
				os.close();
				// 初始化输入流
				is = httpURLConnection.getInputStream();
				response = httpURLConnection.getResponseCode();
				Log.e("response", "response:" + response);
				// 存放获取的数据
				StringBuffer out = new StringBuffer();
				int n;// 接收数据长度
				byte[] b = new byte[4096];// 接收数据存放在这里面
				// 循环读取数据
				while ((n = is.read(b)) != -1) {
					out.append(new String(b, 0, n));
				}
				json = new String(out);
				Log.e("j", "json:" + json);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (httpURLConnection != null)
					httpURLConnection.disconnect();
			}
			// Stays -1 unless a 200 reply carries valid JSON, so "200l-1" means the server
			// answered with a body that was not valid JSON.
			int state = -1;
			if (200 == response && json != null) {
				try {
					org.json.JSONObject object = new org.json.JSONObject(json);
					String st = object.optString("state");
					int parseInt = Integer.parseInt(st);

					state = parseInt;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response + "l" + state;
		}

		@Override
		protected void onPostExecute(String result) {
			// Sent from onPostExecute, which runs only for a task that was not cancelled, so
			// finishRegister2SVSTask suppresses this message.
			Message msg = new Message();
			msg.what = 10;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
