/*
 * Screen for sending files over Wi-Fi. When Wi-Fi is connected it starts a local web server,
 * handing it the shelf and book DAOs, the injected id and itself as listener. It then shows an
 * address built from the device IP and the port the server reports. Each WifiServerListener
 * callback except onIdle and stopServer posts a numbered message to messageHandler, which updates
 * the texts, the progress bar and the circle animation and counts successes and failures. A
 * connectivity receiver, registered in onCreate and unregistered in onDestroy, restarts the server
 * when Wi-Fi returns and stops it when Wi-Fi drops.
 */
package com.elnoren.bookshelf.wifi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.wifi.util.LogicUtils;
import com.elnoren.core.BaseFragment2;
import com.elnoren.core.ResourceUtil;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.library.widget.Toaster;
import com.gartetor.R;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.IOException;

@NBSInstrumented
public class WifiSendFragment extends BaseFragment2 implements View.OnClickListener, WifiServerListener {
	/**
	 * The three injected fields below are used only in startServer, where they are passed to the
	 * server constructor.
	 */
	@Inject
	@Named(value = "uniqueId")
	private String uniqueId;

	@Inject
	private BookDao bookDao;
	@Inject
	private ShelfDao bookShlefDao;

	private ImageView backButton;
	private TextView pcInputText;
	private TextView serverAddressText;
	private TextView wifiStateText;
	private TextView wifiNameText;
	private TextView sendStateText;
	private TextView sendTipText;
	private ProgressBar uploadProgressBar;
	private IntentFilter connectivityFilter;

	private LinearLayout wifiConnectLayout;
	/**
	 * Holds at most one server. It is null until started, and it is reset to null when start
	 * fails, when Wi-Fi drops or when the fragment is destroyed, so startServer can build a fresh
	 * one.
	 */
	private SimpleWebServer webServer;
	private CirceScaleView circleView;
	private Context activityContext;

	/**
	 * Both counters last for the fragment's lifetime; their sum is the total attempted shown in
	 * the summary text.
	 */
	private int successCount = 0;// 成功发送
	private int failCount = 0;// 发送失败

	private WebNetBroadcastReceiver netReceiver = new WebNetBroadcastReceiver();

	public WifiSendFragment() {
		super();
	}

	private RxPermissions permissions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissions = new RxPermissions(this);
		// Saved once here for all resource lookups; registering the receiver in onCreate pairs
		// with unregistering it in onDestroy.
		activityContext = getActivity();
		connectivityFilter = new IntentFilter();
		connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		activityContext.registerReceiver(netReceiver, connectivityFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutId(activityContext, "wifi_send_fragment"), null);
		bindViews(view);

		// Views must be bound first, because refreshState writes to the text views and may start
		// the server whose callbacks also touch them.
		refreshState();
		setClickListeners();

		return view;
	}

	/**
	 * 初始化
	 */
	private void bindViews(View root) {
		backButton = (ImageView) findChildView(root, ResourceUtil.getResId(activityContext, "id", "btnBack"));

		pcInputText = (TextView) findChildView(root, ResourceUtil.getResId(activityContext, "id", "tv_pc_input"));
		serverAddressText = (TextView) findChildView(root, ResourceUtil.getResId(activityContext, "id", "tv_severAddress"));
		wifiStateText = (TextView) findChildView(root, ResourceUtil.getResId(activityContext, "id", "tv_wifi_open_state"));
		wifiNameText = (TextView) findChildView(root, ResourceUtil.getResId(activityContext, "id", "tv_wifi_name"));
		sendStateText = (TextView) findChildView(root, ResourceUtil.getResId(activityContext, "id", "tvSendState"));
		sendTipText = (TextView) findChildView(root, ResourceUtil.getResId(activityContext, "id", "tvSendTip"));

		uploadProgressBar = (ProgressBar) findChildView(root, ResourceUtil.getResId(activityContext, "id", "upload_proBar"));

		wifiConnectLayout = (LinearLayout) findChildView(root, ResourceUtil.getResId(activityContext, "id", "llWifi_connnect"));
		circleView = (CirceScaleView) findChildView(root, ResourceUtil.getResId(activityContext, "id", "circeView"));

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Requests storage write permission once the activity exists; a refusal shows a notice and
		// finishes the activity.
		permissions
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (!granted) {
							Toaster.showText(getContext(), R.string.fz_permission_write_external_storage);
							getActivity().finish();
						}
					}
				});
	}
	/**
	 * 设置事件监听器
	 */
	private void setClickListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// The back button id is resolved by name at click time and compared, matching how
		// bindViews found the view.
		if(v.getId() == ResourceUtil.getResId(activityContext,"id","btnBack")){
			getActivity().finish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * 刷新WIFI状态
	 * 已连接WIFI时开启服务，否则提示服务未开启
	 */
	public void refreshState() {
		//已连接
		if (LogicUtils.isWifiConnected(activityContext)) {
			pcInputText.setText("正在获取地址..");
			// The placeholder text stays until onPortReady delivers the port and message 0
			// replaces it.
			startServer();
		} else {
			pcInputText.setText("");
			wifiStateText.setText("WIFI服务未开启");
		}
	}

	/**
	 * 开启服务
	 */
	public void startServer() {
		// The early return means repeated calls from refreshState and the receiver leave an
		// existing server alone.
		if (webServer != null) {
			return;
		}

		if (webServer == null) {
			webServer = new SimpleWebServer(LogicUtils.getIpAddress(activityContext), bookShlefDao,bookDao,this,uniqueId,activityContext);
		}

		//如果没有开启服务
		if (!webServer.isRunning()) {
			try {
				webServer.start();
			} catch (IOException e) {
				e.printStackTrace();
				pcInputText.setText("创建服务失败");
				// Dropping the failed server lets a later connectivity broadcast retry with a new
				// instance.
				webServer = null;
			} catch (Exception e) {

				Log.e("server", e.toString());
				e.printStackTrace();
				webServer = null;
			}
		}

	}

	/**
	 * 消息接收
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 port ready, 1 Wi-Fi connected, 2 upload started, 3 status text, 4
			// progress, 5 failure, 6 success, 7 Wi-Fi lost. Each code is posted by the matching
			// listener method below.
			switch (msg.what) {
				case 0:
					int port = (Integer) msg.obj;
					StringBuilder wifiNameSb = new StringBuilder();
					wifiNameSb.append("已连接WI-FI名称为").append(LogicUtils.getWifiName(activityContext));
					wifiNameText.setText(wifiNameSb);
					pcInputText.setText(ResourceUtil.getResId(activityContext, "string", "pc_input"));
					serverAddressText.setText("http://" + LogicUtils.getIpAddress(activityContext) + ":" + port);
					break;

				case 1:
					wifiConnectLayout.setVisibility(View.VISIBLE);
					sendTipText.setText(getString(ResourceUtil.getResId(activityContext, "string", "noclose")));
					sendStateText.setText(ResourceUtil.getResId(activityContext, "string", "wifi_connected"));
					break;
				case 2:
					circleView.startLoop();
					uploadProgressBar.setVisibility(View.VISIBLE);
					uploadProgressBar.setMax(100);
					break;
				case 3:
					String text = (String) msg.obj;
					sendStateText.setText(text);
					break;
				case 4:
					double appl = msg.arg1;
					double totalL = msg.arg2;
					// The division is done in doubles: 512 and 2048 as ints would give 0, while
					// 0.25 here gives a bar value of 25 out of the max of 100 set when the upload
					// starts.
					double res = appl/totalL;
					uploadProgressBar.setProgress((int)(res*100));
					break;
				case 5:
					String currentPath = (String) msg.obj;
					uploadProgressBar.setVisibility(View.INVISIBLE);
					// A failure ends the animation and hides the bar as a success does, but it
					// does not reset the progress value.
					circleView.stopAnimations();
					sendStateText.setText("传输失败" + currentPath);
					failCount++;
					// The summary receives the total attempted and the failures; after 3 successes
					// and 1 failure it gets 4 and 1.
					sendTipText.setText(getString(ResourceUtil.getResId(activityContext,"string","wifi_send_over"),(successCount+failCount),failCount));
					break;
				case 6:
					circleView.stopAnimations();
					uploadProgressBar.setVisibility(View.INVISIBLE);
					uploadProgressBar.setProgress(0);
					String path = (String) msg.obj;
					sendStateText.setText("传输完成" + path);
					successCount++;
					// On success the first argument is the total attempted, as in the failure
					// branch.
					sendTipText.setText(getString(ResourceUtil.getResId(activityContext,"string","wifi_send_over"),(successCount+failCount),failCount));
					break;
				case 7:
					wifiStateText.setText("WIFI服务已关闭");
					serverAddressText.setText("网络连接异常");
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The server is stopped before the receiver is removed, so no server outlives the
		// fragment.
		if (webServer != null) {
			webServer.stop();
			webServer = null;
		}
		activityContext.unregisterReceiver(netReceiver);
	}

	@Override
	public void onPortReady(int port) {
		// The port is boxed into msg.obj, and case 0 casts it back to Integer.
		messageHandler.obtainMessage(0, port).sendToTarget();
	}

	@Override
	public void stopServer() {
		webServer.shutdown();
		webServer = null;
	}

	@Override
	public void onIdle() {
		// 空闲状态
	}

	@Override
	public void onWifiConnected() {
		messageHandler.sendEmptyMessage(1);
	}

	@Override
	public void onUploadProgress(long loaded, long total) {
		// Both lengths are cast to int to fit arg1 and arg2; case 4 rebuilds the ratio from them.
		messageHandler.obtainMessage(4, (int) loaded, (int) total).sendToTarget();
	}

	// 文件上传失败，提示
	@Override
	public void onUploadFailed(Throwable e, String tag) {
		// The tag travels as msg.obj and is appended to the failure text in case 5.
		messageHandler.obtainMessage(5, tag).sendToTarget();
	}

	//开始上传
	@Override
	public void onUploadStart(long fileSize) {
		messageHandler.sendEmptyMessage(2);
	}

	//文件状态
	@Override
	public void onFileStatus(String text) {
		messageHandler.obtainMessage(3, text).sendToTarget();
	}

	//上传成功
	@Override
	public void onUploadSuccess(String fileName) {
		// The file name travels as msg.obj and is appended to the completion text in case 6.
		messageHandler.obtainMessage(6, fileName).sendToTarget();
	}

	public class WebNetBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				if (LogicUtils.isWifiConnected(activityContext)) {

					// A running server is left as is; otherwise startServer builds one or retries
					// the start.
					if (webServer != null && webServer.isRunning()) {
						// connected
					} else {
						//重新开启服务
						startServer();
					}
				} else {
					//断开wifi
					if (webServer != null) {
						// The stopped server is dropped, so on reconnect startServer builds a
						// new one.
						webServer.stop();
						webServer = null;
					}
					// This is posted even when no server was running, so the screen always reports
					// the lost connection.
					messageHandler.sendEmptyMessage(7);
				}
			}
		}
	}

}
