/*
 * Connects a web page to a band device manager through one protocol name. The constructor gets the
 * LakalaBandManager for the activity and hands it bandCallback. Field initializers run before the
 * constructor body, so bandCallback already exists at that point. Page requests enter
 * handleProtocol, are parsed as JSON into ExecutorData and are routed by command number. Manager
 * results return through bandCallback, which triggers them to the page under
 * CLINE_WIDH_LAKALA_BAND and also passes them to an optional BandListener.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.elnoren.mobile.webapp.ExecutorData;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.LakalaBandManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLINE_WIDH_LAKALA_BAND")
@NBSInstrumented
public class LakalaBandProtocolExecutor extends BaseJsProtocol {
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so posted runnables
	 * run on that thread.
	 */
	private Handler handler = new Handler();
	private final LakalaBandManager bandManager;
	private BandListener listener;

	public LakalaBandProtocolExecutor(Activity activity, WebClient client) {
		super(activity, client);
		bandManager = LakalaBandManager.getInstance(activity);
		bandManager.setCallback(bandCallback);
	}

	private LakalaBandManager.BandCallback bandCallback = new LakalaBandManager.BandCallback() {
		@Override
		public void onJsonResult(final String data) {
			if (StringUtils.isEmpty(data) || activity == null || activity.isFinishing()) {
				return;
			}
			// trigger is posted to handler, but the listener below is called at once on the
			// callback's own thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					trigger("CLINE_WIDH_LAKALA_BAND", data);
				}
			});
			if (listener != null) {
				listener.onData(data);
			}
		}

		@Override
		public void onCommandResult(final int cmd, final int result) {
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// The page event and the listener call both run inside the posted runnable, in that
			// order. For example, cmd 3 with result 0 sends {"cmd":3,"result":0}.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject ret = new JSONObject();
						ret.put("cmd", cmd);
						ret.put("result", result);
						trigger("CLINE_WIDH_LAKALA_BAND", ret.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (listener != null) {
						listener.onCommandResult(cmd, result);
					}
				}
			});
		}

		@Override
		public void onDeviceFound(BluetoothDevice device) {
			if (device == null || activity == null || activity.isFinishing()) {
				return;
			}
			// Unlike the other callbacks, this one calls trigger directly on the delivering
			// thread.
			try {
				JSONObject ret = new JSONObject();
				ret.put("cmd", 0xff01);
				ret.put("name", device.getName());
				ret.put("address", device.getAddress());
				trigger("CLINE_WIDH_LAKALA_BAND", ret.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (listener != null) {
				listener.onDeviceFound(device);
			}
		}
	};

	@Override
	public void handleProtocol(String url) {
		if (StringUtils.isEmpty(url)) {
			return;
		}
		ExecutorData data = parseData(url);
		if (data == null) {
			return;
		}
		int cmd = data.getCmd();
		// The url argument is parsed as JSON. Any command other than these two goes to
		// handleCommand.
		if (cmd == 0xff03) {
			bandManager.enableBluetooth(activity, cmd);
		} else if (cmd == 0xff04) {
			getActivity().finish();
		} else {
			bandManager.handleCommand(data);
		}
	}

	private ExecutorData parseData(String data) {
		Gson gson = GsonProvider.getGson();
		return gson.fromJson(data, ExecutorData.class);
	}

	public void setListener(BandListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public interface BandListener {
		void onData(String data);

		void onCommandResult(int cmd, int result);

		void onDeviceFound(BluetoothDevice device);
	}
}
