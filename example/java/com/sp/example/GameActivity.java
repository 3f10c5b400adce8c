/*
 * Example host activity that wires its lifecycle into the SDK and exposes the calls a game makes.
 * onCreate must run first: it initialises MainSDK with an empty IChannelAPI, then MasterAPI with
 * MainSDK's game config. It also registers a receiver that shows the msg extra of each ACTION_TIP
 * broadcast as a long toast. onResume and onPause are forwarded to MasterAPI, and the receiver is
 * unregistered in onDestroy.
 */
package com.sp.example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.utils.XCommUtil;

/** 示例游戏: 按游戏的方式接入SDK (初始化, 登录, 进入游戏, 支付, 退出) */
public class GameActivity extends Activity {
	/** SDK的提示广播 */
	private final BroadcastReceiver mTipReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, intent.getStringExtra("msg"), Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainSDK.init(this, new IChannelAPI() {
		}, false);
		MasterAPI.getInstance().init(this, MainSDK.getGameConfig(), 0, true);
		registerReceiver(mTipReceiver, new IntentFilter(XCommUtil.ACTION_TIP));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MasterAPI.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		MasterAPI.getInstance().onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mTipReceiver);
		super.onDestroy();
	}

	/** 登录, 结果回调给游戏 */
	public void login(SPCallback<LoginResponse> callback) {
		MasterAPI.getInstance().login(this, callback);
	}

	/** 进入游戏: 上报角色 */
	public void enterGame(String serverId, String roleName, String level) {
		GameData data = new GameData();
		// dataType 2 marks this report as entering the game, as documented on GameData.
		data.setDataType(2);
		data.setServerid(serverId);
		data.setRoleName(roleName);
		data.setLevel(level);
		MasterAPI.getInstance().setGameData(data);
	}

	/** 支付: 打开支付页 */
	public void pay(String price, String extra) {
		MasterAPI.getInstance().thirdPay(price, extra);
	}

	/** 退出: 玩家选择"休息一下"时关闭游戏 */
	public void exit() {
		MasterAPI.getInstance().exit((code, msg) -> {
			// ExitListener documents code 1 as leaving the game. Any other code, such as 404 for
			// keep playing, leaves the activity open.
			if (code == 1) {
				finish();
			}
		});
	}
}
