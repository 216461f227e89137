/*
 * Registration screen that validates username, password, contact and phone fields, asks the server
 * whether the username is free, and then submits the registration. The username check runs in
 * CheckUserName, an AsyncTask, when the username field's focus changes after an edit, or again
 * from the confirm button. Its answer is kept in isUserHeFa, and isTextChange marks text that has
 * not yet been checked. Registration runs on a checkAndRegisterUserName thread, which reports
 * progress and outcome to the UI handler through message codes 0 to 3. On success the activity
 * returns result code 1 with the entered username and closes.
 */
package com.talsatra.posonline.baidu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsatra.posonline.baidu.ObjectList;
import com.talsatra.posonline.baidu.PosOnline;
import com.talsatra.posonline.baidu.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class RegisterUserActicity extends Activity implements View.OnClickListener {
	private Button btn_qd, btn_qx;
	private EditText et_user_info, // 用户名
			et_password_info, // 密码
			et_confirmPwd_info, // 重复密码
			et_lxr, // 联系人
			et_phone_info;// 联系电话
	private TextView tv_title,tv_user_xieyi;
	private checkAndRegisterUserName cAndRegisterUserName;
	private String beforetext, str_phone;
	private ObjectList objectlist;
	/**
	 * isTextChange is true while the username has been edited, or the last check failed, and has
	 * not been checked since. isUserHeFa holds the last check's answer and is reset to false on
	 * every edit, so an edit cancels an earlier approval.
	 */
	private boolean isTextChange = false,isUserHeFa=false;
	private TextView tv_xieyi;
	private ProgressBar progressBar_user;
	private PopupWindow mPopupWindow;
	private View rl_all_content;
	private ImageView iv_return, iv_error_info1, iv_error_info2, iv_error_info3,
			iv_error_info4, iv_error_info5;
	private CheckUserName checkUserName;
	private CheckBox cb_tongyi;

	/**
	 * The check and register service paths are appended to this base to form the two request URLs.
	 */
	private static final String url = "http://api.register.example/";
	private static final String checkservice = "User/ChackUserName.aspx?";
	private static final String registerservice = "User/Register.aspx?";
	private ProgressDialog progressDialog;

	/**
	 * Runs on the main thread and turns codes from the registration thread into UI work: 0 shows a
	 * progress dialog, 1 dismisses it, 2 reports success and 3 reports failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0: {
				progressDialog = ProgressDialog.show(RegisterUserActicity.this,
						getResources().getString(R.string.qsh),
						getResources().getString(R.string.zzhqmbsj), true, true);
				break;
			}
			case 1: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;

			}
			case 2: {
				PosOnline.showToast("注册成功");
				Intent intent = new Intent(RegisterUserActicity.this,
						PosOnline.class);
				intent.putExtra("UserName", et_user_info.getText().toString().trim());
				// Result code 1 carries the trimmed username back to the caller under the UserName
				// extra before the activity finishes.
				RegisterUserActicity.this.setResult(1, intent);

				finish();
				break;
			}
			case 3: {
				PosOnline.showToast("注册失败");
				break;
			}

			default:
				break;
			}
		}

	};

	private void findViewID() {
		et_user_info = (EditText) findViewById(R.id.et_user_info);
		et_password_info = (EditText) findViewById(R.id.et_password_info);
		et_confirmPwd_info = (EditText) findViewById(R.id.et_confirmPwd_info);
		et_lxr = (EditText) findViewById(R.id.et_lxr);
		et_phone_info = (EditText) findViewById(R.id.et_phone_info);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_qd = (Button) findViewById(R.id.btn_qd);
		btn_qx = (Button) findViewById(R.id.btn_qx);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_error_info1 = (ImageView) findViewById(R.id.iv_error_info1);
		iv_error_info2 = (ImageView) findViewById(R.id.iv_error_info2);
		iv_error_info3 = (ImageView) findViewById(R.id.iv_error_info3);
		iv_error_info4 = (ImageView) findViewById(R.id.iv_error_info4);
		iv_error_info5 = (ImageView) findViewById(R.id.iv_error_info5);
		tv_user_xieyi = (TextView) findViewById(R.id.tv_user_xieyi);
		cb_tongyi = (CheckBox) findViewById(R.id.cb_tongyi);
		// Draws the agreement label blue and underlined; tapping it swaps the form for the
		// scrollable agreement text.
		tv_user_xieyi.setText(Html.fromHtml("<font color=\"blue\"><u>"
				+ getString(R.string.copyright5) + "</u></font>"));

		rl_all_content = findViewById(R.id.rl_all_content);

		progressBar_user = (ProgressBar) findViewById(R.id.progressBar_user);

		tv_title.setText("用户注册");

		// Confirm stays disabled until the agreement checkbox is ticked, as wired in setEvent.
		btn_qd.setEnabled(false);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		tv_xieyi.setMovementMethod(ScrollingMovementMethod.getInstance());

		btn_qd.setOnClickListener(this);
		btn_qx.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		iv_error_info1.setOnClickListener(this);
		iv_error_info2.setOnClickListener(this);
		iv_error_info3.setOnClickListener(this);
		iv_error_info4.setOnClickListener(this);
		iv_error_info5.setOnClickListener(this);
		tv_user_xieyi.setOnClickListener(this);
		et_user_info.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// This fires on any focus change, gained or lost, but checks only when the text
				// changed since the last check and is not blank. Clearing isTextChange first stops
				// the next focus event from starting a duplicate check.
				if (et_user_info.isFocusable()) {

					if (isTextChange) {

						if (!"".equals(et_user_info.getText().toString()
								.trim())) {

							isTextChange = false;
							
							checkUserName = new CheckUserName();

							checkUserName.execute();
						}

					}
				}
			}
		});

	}

	private class CheckUserName extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the main thread and stores the server's verdict on the trimmed username
				// for onPostExecute and the confirm button.
				isUserHeFa = objectlist
						.checkUserName(
								url + checkservice,
								et_user_info.getText().toString().trim());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				PosOnline.showToast(R.string.networkerror);
				// Setting isTextChange again lets the next focus change or confirm tap retry the
				// check.
				isTextChange = true;
			} catch (IOException e) {
				e.printStackTrace();
				PosOnline.showToast(R.string.networkerror);
				isTextChange = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar_user.setVisibility(View.GONE);
			// A taken name shows the error icon and a valid one shows the tick icon. A failed
			// request leaves isTextChange true, so the icon is hidden.
			if (!isUserHeFa) {
				iv_error_info1.setVisibility(isTextChange ? View.GONE : View.VISIBLE);
				iv_error_info1.setImageResource(R.drawable.icon_error_bg);
			} else {
				iv_error_info1.setVisibility(View.VISIBLE);
				iv_error_info1.setImageResource(R.drawable.icon_right_bg);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar_user.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Formats the current time to whole seconds and parses it back, which drops the milliseconds:
	 * 1234567890123 becomes 1234567890000. The caller keeps the first 10 digits, which are the
	 * seconds count while the value has 13 digits.
	 */
	private long getTime() throws ParseException {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sd.format(new java.util.Date(System.currentTimeMillis()));
		Date start = sd.parse(date);
		return start.getTime();
	}

	/**
	 * Returns the view's on-screen x coordinate; getYlocation reads y from the same two-element
	 * array.
	 */
	private int getXlocation(ImageView view) {
		int[] locat = new int[2];
		view.getLocationOnScreen(locat);
		return locat[0];
	}

	private int getYlocation(ImageView view) {
		int[] locat = new int[2];
		view.getLocationOnScreen(locat);
		return locat[1];
	}

	private void setEvent() {
		cb_tongyi
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							btn_qd.setEnabled(true);
						} else {
							btn_qd.setEnabled(false);
						}
					}
				});

		et_user_info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit cancels the last check and hides its icon. The username is also copied
				// into the contact field, which fires that field's watcher and hides
				// iv_error_info4.
				isUserHeFa=false;
				iv_error_info1.setVisibility(View.GONE);
				et_lxr.setText(s);
				isTextChange = true;
			}

		});

		et_password_info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				iv_error_info2.setVisibility(View.GONE);
			}

		});

		et_confirmPwd_info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing the repeat field hides the password icon too, because a mismatch sets
				// both icons.
				iv_error_info2.setVisibility(View.GONE);
				iv_error_info3.setVisibility(View.GONE);
			}

		});

		et_lxr.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				iv_error_info4.setVisibility(View.GONE);
			}

		});

		et_phone_info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				iv_error_info5.setVisibility(View.GONE);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			// The back arrow first closes the agreement text if it is showing. It finishes the
			// activity only when the form is visible.
			if (tv_xieyi.getVisibility() == View.VISIBLE) {
				rl_all_content.setVisibility(View.VISIBLE);
				tv_xieyi.setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		// Tapping an error icon clears its field.
		case R.id.iv_error_info1:
			et_user_info.setText("");
			break;
		case R.id.iv_error_info2:
			et_password_info.setText("");
			break;
		case R.id.iv_error_info3:
			et_confirmPwd_info.setText("");
			break;
		case R.id.iv_error_info4:
			et_lxr.setText("");
			break;
		case R.id.iv_error_info5:
			et_phone_info.setText("");
			break;
		case R.id.tv_user_xieyi:
			rl_all_content.setVisibility(View.GONE);
			tv_xieyi.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_qd:
			// Checks run in order and stop at the first failure: blank username, blank password,
			// blank repeat, and password length outside 4 to 16. Mismatch and the agreement box
			// are checked further down.
			if ("".equals(et_user_info.getText().toString().trim())) {
				PosOnline.showToast("用户名不能为空");// 用户名不能为空

				et_user_info.setFocusable(true);
				iv_error_info1.setVisibility(View.VISIBLE);

			} else if ("".equals(et_password_info.getText().toString())) {
				PosOnline.showToast("密码不能为空");

				et_password_info.setFocusable(true);
				iv_error_info2.setVisibility(View.VISIBLE);

			} else if ("".equals(et_confirmPwd_info.getText().toString())) {
				PosOnline.showToast("重复密码不能为空");

				et_confirmPwd_info.setFocusable(true);
				iv_error_info3.setVisibility(View.VISIBLE);

			} else if (et_password_info.getText().toString().length() < 4
					|| et_password_info.getText().toString().length() > 16) {

				PosOnline.showToast("密码长度不能少于4位大于16位");
				et_password_info.setFocusable(true);
				iv_error_info2.setVisibility(View.VISIBLE);
			} else {
				// A blank contact does not stop validation: after the toast it is filled with the
				// trimmed username.
				if ("".equals(et_lxr.getText().toString())) {
					PosOnline.showToast("联系人不能为空");
					et_lxr.setText(et_user_info.getText().toString().trim());
				}
				// A phone whose length is not exactly 11 characters is replaced by a fixed
				// default, so a 10-digit entry is not sent.
				if ("".equals(et_phone_info.getText().toString())
						|| et_phone_info.getText().toString().length() != 11) {
					str_phone = "13000000000";
				} else {
					str_phone = et_phone_info.getText().toString();
				}
				if (!et_password_info.getText().toString()
						.equals(et_confirmPwd_info.getText().toString())) {
					PosOnline.showToast("两次输入的密码不一致");

					et_password_info.setFocusable(true);
					iv_error_info2.setVisibility(View.VISIBLE);
					iv_error_info3.setVisibility(View.VISIBLE);
				} else {
					if (!cb_tongyi.isChecked()) {
						PosOnline.showToast("请选择是否同意用户协议");

					} else {

						iv_error_info2.setVisibility(View.GONE);
						iv_error_info3.setVisibility(View.GONE);
						iv_error_info4.setVisibility(View.GONE);
						iv_error_info5.setVisibility(View.GONE);
						// Registration proceeds only after a positive username check. An unchecked
						// edit starts a new check instead, and the user must tap confirm again
						// once it returns.
						if (isUserHeFa) {

							String time;
							String SignResult;
							try {
								// time is the 10-digit seconds string from getTime; the same value
								// is signed and sent.
								time = String.valueOf(getTime()).substring(0, 10);
								// The signature is the MD5 of the fields joined as a query string,
								// followed by the time and a trailing "mobileandroid". It is cut
								// to the 16 characters at indexes 6 to 21 and lowercased.
								SignResult = PosOnline
										.MD5Encode(
												"from=mobileandroid&username="
														+ et_user_info.getText()
																.toString().trim()
														+ "&contact="
														+ et_lxr.getText()
																.toString()
														+ "&phone="
														+ str_phone
														+ "&pwd="
														+ et_password_info.getText()
																.toString()
														+ "&time=" + time
														+ "mobileandroid")
										.substring(6, 22).toLowerCase();
								
								
								cAndRegisterUserName = new checkAndRegisterUserName(
										url
												+ checkservice,
										url
												+ registerservice,
										et_user_info.getText().toString(),
										et_password_info.getText().toString(),
										et_lxr.getText().toString(), str_phone,
										time, SignResult);

								cAndRegisterUserName.start();

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (isTextChange) {
							isTextChange = false;
							checkUserName = new CheckUserName();
							checkUserName.execute();
						} else {

							// Reached when the last check found the name taken and the field has
							// not been edited since.
							PosOnline.showToast("用户名已存在");

						}

					}

				}

			}

			break;
		case R.id.btn_qx:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeruser_activity);
		findViewID();
		setEvent();
		// objectlist is created after the listeners are set; it is used only once a check or
		// registration runs.
		objectlist = new ObjectList();
	}

	/** 注册用户  */
	private class checkAndRegisterUserName extends Thread {
		private String _checkedUrl, _registerurl, 
				_username, _pwd, _contacter, _phone,_time,_sign;

		public checkAndRegisterUserName(String checkedUrl, String registerurl,
				String username, String pwd, String contacter, String phone,String time,String sign) {
			this._checkedUrl=checkedUrl;
			this._registerurl = registerurl;
			this._username = username;
			this._pwd = pwd;
			this._contacter = contacter;
			this._phone = phone;
			this._time=time;
			this._sign=sign;
		}
		@Override
		public void run() {
			// Code 0 opens the dialog before the request. On every path code 1 is queued after the
			// outcome message, so the dialog is dismissed last.
			handler.sendEmptyMessage(0);
			try {
				objectlist.registerUser(_registerurl, _username, _pwd, _contacter, _phone, _time,_sign);
				// The outcome is read from the static ObjectList.registervalue, where 1 means
				// success. Resetting it to 0 afterwards keeps a later attempt from seeing this
				// result.
				if (ObjectList.registervalue == 1) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(3);
				}
				
				ObjectList.registervalue = 0;
				handler.sendEmptyMessage(1);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
				handler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
				handler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Inflates the dialog layout into a wrap-content PopupWindow and shows it centred on screen,
	 * offset by x and y.
	 */
	public void showPopupWindow(int x, int y) {
		LayoutInflater mLayoutInflater = (LayoutInflater)
				getSystemService ( Context.LAYOUT_INFLATER_SERVICE ) ;
				View view = mLayoutInflater.inflate( R.layout.my_register_dialong,
						null ) ;
				mPopupWindow = new PopupWindow (view , LayoutParams.WRAP_CONTENT ,
						LayoutParams.WRAP_CONTENT ) ;
				mPopupWindow .showAtLocation(view, Gravity.CENTER,x,y);
				mPopupWindow .setAnimationStyle( -1 );
	}
}
