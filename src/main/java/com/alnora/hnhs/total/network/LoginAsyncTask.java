/*
 * Logs a user in off the UI thread and reports the outcome to an optional LoginInterface.
 * doInBackground calls ConnectServerObject.login, and when the reply parses with status 130 and
 * all required fields, it builds a UserObject holding the given password and user type.
 * onPostExecute then picks one callback from whether that object exists and the final status.
 */
package com.alnora.hnhs.total.network;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.hnhs.total.model.UserObject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<Void, Integer, Integer> {

	private LoginInterface loginInterface;

	private int status;// 返回的状态码
	
	private UserObject userObject;
	
	/**
	 * Must be set before the task finishes; with no listener the result is dropped.
	 */
	public void setLoginInterface(LoginInterface loginInterface) {
		this.loginInterface = loginInterface;
	}

	private String name, pw, device;
	private int u_type;

	public LoginAsyncTask(int uType, String name, String pw, String device) {
		this.u_type = uType;
		this.name = name;
		this.pw = pw;
		this.device = device;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		if (!isCancelled()) {
			IOStatusObject ioStatusObject = new ConnectServerObject().login(
					u_type, name, pw, device);
			// status is replaced by the reply's own status field once the reply parses. A JSON
			// error or an unreadable number leaves it at the last status read, with no user.
			status = ioStatusObject.getStatus();
			if (status == IOStatusObject.STATUS_OK) {
				String raw = ioStatusObject.getRaw();
				Log.e("zhouxi", status + "," + raw);
				try {
					JSONObject jsonObject = new JSONObject(raw);
					status = Integer
							.parseInt(jsonObject.getString("status"));
					// 130 is the only reply status that leads to a user object.
					if (status == 130) {
						String user_name = nullToEmpty(jsonObject
								.getString("user_name"));
						String user_address = nullToEmpty(jsonObject
								.getString("user_address"));
						String user_email = nullToEmpty(jsonObject
								.getString("user_email"));
						// A non-numeric country_code or user_id throws NumberFormatException,
						// caught below, leaving status at 130 with no user.
						int country_code = Integer.parseInt(jsonObject
								.getString("country_code"));
						String user_phone = nullToEmpty(jsonObject
								.getString("user_phone"));
						String head = nullToEmpty(jsonObject.getString("head"));
						int user_id = Integer.parseInt(jsonObject
								.getString("user_id"));
						if (user_name != null && user_address != null&& user_email != null && country_code != -1&& user_phone != null && head != null && user_id != -1) {
							userObject = new UserObject(user_name,user_address, user_email, country_code, user_phone, head, user_id, pw);
							userObject.setU_type(u_type);
						}

					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// With no user, STATUS_NO_CONNECTION and STATUS_ERROR go to netWorkError; any other
		// status, including 130 after a failed field parse, goes to loginFailed.
		if(loginInterface!=null){
			if(userObject!=null){
				loginInterface.loginSuccess(userObject);
			}else{
				if(status==IOStatusObject.STATUS_NO_CONNECTION||status==IOStatusObject.STATUS_ERROR){
					loginInterface.netWorkError(status);
				}else{
					loginInterface.loginFailed(status);
				}
			}
		}
	}

	/**
	 * When a listener is set, exactly one of these runs per completed task, on the UI thread.
	 */
	public interface LoginInterface {
		public void loginSuccess(UserObject userObject);
		public void loginFailed(int status);
		public void netWorkError(int status);
	}
	
	/**
	 * A field holding just "null" becomes an empty string; other text is kept as it is.
	 */
	private String nullToEmpty(String text){
		return text.equals("null") ? "" : text;
	}
}
