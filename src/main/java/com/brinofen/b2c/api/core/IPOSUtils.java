/*
 * Runs two background flows for a payment component reached through IPOSBinder: a payment flow and
 * a single sign-on flow. iPay stores the order, handler and message id in fields and calls init,
 * which finds the companion package or copies a bundled APK into the cache directory.
 * checkVersionRunnable then asks the update server, posts an install request, or hands the order
 * to the binder. ssoLogin stores the target app's version and certificate hash; ssoLoginRunnable
 * posts device identifiers and these as XML, parses the reply, and sends an XML result to the
 * caller's handler. The constructor registers a package receiver, which retries the pending order
 * after an install; onDestroy unregisters it.
 */
package com.brinofen.b2c.api.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brinofen.b2c.api.util.IPOSHelper;
import com.brinofen.b2c.api.util.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements InstallReceiverListener itself so the receiver created in the constructor can call
 * notifyInstallState on this instance.
 */
public class IPOSUtils extends IPOSBase implements InstallReceiverListener{

    private static final String TAG = IPOSUtils.class.getSimpleName();

    /**
     * Codes placed in the RESULT_CODE node by getSSOResultStr: 8000 when a session id came back,
     * 8002 for the CLI99980 reply, 8001 for every other outcome.
     */
    public static final String RESULT_SSOLOGIN_SUCCESS = "8000";
    public static final String RESULT_SSOLOGIN_ERROR = "8001";
    public static final String RESULT_SSOLOGIN_NOTAUTH = "8002";//未认证
    
	private IPOSBinder binder;
    private Handler handler;
    /**
     * Holds the order between iPay and the binder call; iPay() clears it after handing it over, so
     * a later install broadcast cannot send the same order twice.
     */
    private String orderForPay;
    private String pkgName;
    private File cacheDir;
    private String cachePath;
    private String version;
    private String appSign;
    private String installedVersion;
    private InstallReceiver receiver;
    private boolean iposIsInstalled = false;
    /**
     * Set by the dialog's cancel listener and checked only at the start of each worker runnable,
     * so a cancel after that point acts through networkManager.cancel() instead.
     */
    private boolean isCanceled = false;
    private boolean retrieveApkSuccessFlag = false;
    /**
     * Created lazily by checkNewUpdate or dealSSOLogin, so it stays null until the first
     * background request; the cancel listeners check for that.
     */
    private NetworkManager networkManager;
    private int whatForPay;
    /**
     * Filled by getWifiMacAddress and read by dealSSOLogin; each stays null when its lookup yields
     * nothing.
     */
    private String encodedMacAddress = null;
    private String encodedIMSI = null;
    private String encodedIMEI = null;

    public IPOSUtils(Context context) {
        super(context);
        // Sets fields inherited from IPOSBase to this class's name and this instance.
        tagName = IPOSUtils.class.getName();
        iposUtils = this;
        binder = new IPOSBinder(context);

        // The "package" data scheme is needed because these broadcasts carry a package URI;
        // without it the filter would match none of them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        receiver = new InstallReceiver();
        receiver.setIPOSUtilsListener(this);
        // The context keeps this receiver until onDestroy unregisters it.
        context.registerReceiver(receiver, filter);
    }
    
    @Override
	protected String getTag() {
		return tagName;
	}
    
    /**
     * Fills the three identifier fields. When Wi-Fi is off and no MAC is reported, it turns Wi-Fi
     * on, polls up to 20 times at 500 ms intervals (about 10 seconds at most), then turns Wi-Fi
     * off again. It returns early, leaving IMSI and IMEI null, when a system service is missing.
     * It runs only on the SSO worker thread, so the waiting never blocks the caller.
     */
    private void getWifiMacAddress()
    {
        WifiManager wfManager = (WifiManager)getContext().getSystemService(Context.WIFI_SERVICE);
        if(wfManager == null)
        	return;
        
        //强制在Android程序中打开wifi，并获取MAC地址
        WifiInfo wifiInfo = wfManager.getConnectionInfo();
        String wifiMac = wifiInfo.getMacAddress();
        // A reported MAC or an already enabled radio leaves Wi-Fi untouched; if Wi-Fi is on but
        // the MAC is null, nothing is stored.
        if (wifiMac != null || wfManager.isWifiEnabled()) {
            if (wifiMac != null)
            {
            	try
            	{
            		encodedMacAddress = wifiMac;
            	}
            	catch(Exception ex)
            	{
            		ex.printStackTrace();
            	}
            }
        } else {
        	wfManager.setWifiEnabled(true);
        	for (int i = 0; i < 20; i++) {
        		wifiMac = wfManager.getConnectionInfo().getMacAddress();
        		if (wifiMac == null) {
        			try {
        				Thread.sleep(500);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
        			continue;
        		} else {
        			Log.d(TAG, "bpascal MAC:" + wifiMac);
        			try
                	{
                		encodedMacAddress = wifiMac;
                	}
                	catch(Exception ex)
                	{
                		ex.printStackTrace();
                	}
        			break;
        		}
        	}
        	// Switched off after the loop whether or not an address was found, restoring the off
        	// state seen on entry.
        	wfManager.setWifiEnabled(false);
        }
        
        TelephonyManager telManager = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if(telManager == null)
        	return;
        String imsi = telManager.getSubscriberId();
        if(imsi != null)
        {
        	try
        	{
        		// Only the IMSI goes through MD5Util.sha1; the MAC and IMEI are stored as the
        		// system returned them.
        		encodedIMSI = MD5Util.sha1(imsi);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
        
        String imei = telManager.getDeviceId();
        if(imei != null)
        {
        	try
        	{
        		encodedIMEI = imei;
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
    }

    /**
     * Deletes any earlier temp.apk first, so a file at cachePath afterwards can only come from
     * this call's asset copy or a later download. Synchronized like iPay, its only caller.
     */
    private synchronized void init() {
        PackageInfo packageInfo = getPackageInfo();
        cacheDir = getContext().getCacheDir();
        cachePath = cacheDir.getAbsolutePath() + "/temp.apk";
        if (cachePath != null) {
            File file = new File(cachePath);
            if (file.exists()) {
                file.delete();
            }
        }

        if (packageInfo == null) {
            iposIsInstalled = false;
            // The companion is absent, so the bundled APK is copied to cachePath for a later
            // install request.
            retrieveApkSuccessFlag = retrieveApkFromAssets(getIPosReleaseName(), cachePath);

            if (!retrieveApkSuccessFlag) {
                installedVersion = "0.0.0.1";
            } else {
                PackageInfo newInfo = getApkInfo(getContext(),cachePath);
                installedVersion = newInfo.versionName + ".1";
            }

        } else {
            iposIsInstalled = true;
            installedVersion = packageInfo.versionName + ".0";
        }
    }

    /**
     * 进入支付流程
     * 
     * @param order
     *            订单信息和商户信息密文结果
     * @param what
     *            消息ID
     * @param mHandler
     *            消息回调处理
     * @throws Exception
     */
    public synchronized void iPay(String order, int what, Handler mHandler) throws Exception {
        // init runs first so that cachePath, installedVersion and iposIsInstalled are current
        // before the worker thread reads them.
        init();
        isCanceled = false;
        handler = mHandler;
        whatForPay = what;
        orderForPay = order;
        // Message 404 carries a title, text and cancel listener for the base class; cancelling
        // sets isCanceled, stops any running request and posts 619068 to the caller's handler.
        sendMessage(404, new Object[] { "提示", "正在初始化安全支付组件, 如果是第一次使用,该过程可能比较长,请耐心等待...",
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCanceled = true;
                        if (networkManager != null) {
                            networkManager.cancel();
                        }
                        if (handler != null) {
							handler.sendEmptyMessage(619068);
						}
                    }
                } });

        Thread thread = new Thread(checkVersionRunnable);
        // A daemon thread does not keep the process alive if the app exits during the network
        // wait.
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    /**
     * 进行单点登录
     */
    private synchronized void ssoLogin(String packageName, int what, Handler mHandler) {
        // Unlike iPay it skips init; it reads the target package's version code and certificate
        // hash, which dealSSOLogin sends as APPVER and APPHASH.
        isCanceled = false;
        whatForPay = what;
        handler = mHandler;
        AppInfo signInfo = getSignInfo(packageName);
        pkgName = packageName;
        version = signInfo.getVersion();
        appSign = signInfo.getAppSign();
        sendMessage(404, new Object[] { "提示", "正在进行单点登录,请耐心等待...",
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCanceled = true;
                        if (networkManager != null) {
                            networkManager.cancel();
                        }
                        if (handler != null) {
							handler.sendEmptyMessage(619068);
						}
                    }
                } });

        Thread thread = new Thread(ssoLoginRunnable);
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    /**
     * Has three outcomes. A reply beginning "NEWVERURL=" starts a download to cachePath and then a
     * 403 with the path. A missing companion gives 403 if the bundled APK exists, else 402. An
     * installed companion gets the order. The finally block posts 402 on every path, including
     * early returns and exceptions.
     */
    private Runnable checkVersionRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                
                if (isCanceled)
                    return;

                String newUrl = checkNewUpdate();

                // 如果有新版本，先把新版本文件下载下来，然后重新安装,改用界面向导方式
                if (newUrl != null && newUrl.startsWith("NEWVERURL=")) {
                    // Drops the 10-character prefix "NEWVERURL="; for example "NEWVERURL=abc"
                    // yields "abc".
                    String download = newUrl.subSequence(10, newUrl.length()).toString();
                    
                    // networkManager is set here, because checkNewUpdate creates it before any
                    // request can return a non-null reply.
                    boolean downSuccess = networkManager.urlDownloadToFile(getContext(), download,
                            cachePath);
                    if(downSuccess && new File(cachePath).exists()){                    	
                    	sendMessage(403, cachePath);
                    }
                    // Returns even when the download failed; only the finally block's 402 is then
                    // posted.
                    return;
                }

                if (!iposIsInstalled) {
					if (new File(cachePath).exists()) {
						sendMessage(403, cachePath);
					} else {
						sendMessage(402);
					}

				} else {
					Log.i("IPOSBinder", "bpascal iposIsInstalled go to pay");
                    iPay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sendMessage(402);
            }
        }

    };
    
    /**
     * Collects identifiers first, which can block for about 10 seconds, then maps RSPCD. "000000"
     * gives 8000 with the session id, "CLI99980" gives 8002 with ERRORINFO, any other code gives
     * 8001 with ERRORINFO, and a null map (request or parse failure) gives 8001 with a busy
     * message. Every result goes to the stored handler as whatForPay; 402 follows in finally.
     */
    private Runnable ssoLoginRunnable = new Runnable() {
    	@Override
        public void run() {
    		try{
    		    getWifiMacAddress();
                if (isCanceled)
                    return;
                
                Map<String, String> respMap = dealSSOLogin();
                if(respMap != null)
                {
                	String result;
                	if("000000".equals(respMap.get("RSPCD")))
                	{
                		String sessionId = respMap.get("SESSIONID");
                		result = getSSOResultStr(null, sessionId, "登录成功");
                		if(handler != null)
                		{
                        	sendMessage(whatForPay, result, handler);
                		}
                	}
                	else if("CLI99980".equals(respMap.get("RSPCD")))
                	{
                		String errorInfo = respMap.get("ERRORINFO");
                		result = getSSOResultStr(RESULT_SSOLOGIN_NOTAUTH, null, errorInfo);//未认证
                		if(handler != null)
                		{
                        	sendMessage(whatForPay, result, handler);
                		}
                	}
                	else
                	{
                		String errorInfo = respMap.get("ERRORINFO");
                		result = getSSOResultStr(null, null, errorInfo);
                		if(handler != null)
                		{
                        	sendMessage(whatForPay, result, handler);
                		}
                	}
                }
                else
                {
                	String result = getSSOResultStr(null, null, "服务忙，请稍后重试");
                	if(handler != null)
                	{
                		sendMessage(whatForPay, result, handler);
                	}
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sendMessage(402);
            }
    	}
    };

    /**
     * 启动支付
     * 
     * @throws Exception
     */
    private void iPay() throws Exception {
        // Needs both a pending order and an installed companion. It is called from the worker and
        // from notifyInstallState, so whichever call finds both true sends the order.
        if (orderForPay != null && iposIsInstalled) {
        	Log.i("IPOSBinder", "bpascal goto bindpay");
            binder.bindAndPay(orderForPay,whatForPay,handler);
            orderForPay = null;
        }
    }

    /**
     * Called by InstallReceiver when the companion is added (true) or removed (false); an install
     * that finishes after the worker posted 403 completes the payment here.
     */
    @Override
    public void notifyInstallState(boolean isInstalled) {
        iposIsInstalled = isInstalled;
        if (isInstalled) {
            try {
                iPay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {
        try {
            // Throws if the receiver is already unregistered, for example on a second call; that
            // is only logged.
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e(getTag(),e.toString());
        }

        if (binder != null) {
            binder.onDestroy();
            // Nulled so a repeated onDestroy skips the binder.
            binder = null;
        }
    }

    /**
     * Only posts the cancellation message; unlike the dialog listener it neither sets isCanceled
     * nor stops networkManager.
     */
    public void cancel() {
        if (handler != null) {
			handler.sendEmptyMessage(619068);
        }
    }

    /**
     * 检查应用是否下载
     * 
     * @return
     */
    public boolean isAPKFileExist() {
        // False before the first iPay, since init is what sets cachePath.
        return cachePath != null && new File(cachePath).exists();
    }
 
    /**
     * 检查更新
     * 
     * @return
     */
    private String checkNewUpdate() {
        // Returns the raw GET reply, or null on any exception; the worker treats anything not
        // starting with "NEWVERURL=" as no update.
        String ret = null;
        try {
            if (networkManager == null) {
            	networkManager = new NetworkManager(getContext());
            }
            String requestUrl = IPOSHelper.getNewVerRequestUrl(installedVersion);
            System.out.println("update requestUrl=" + requestUrl);
            ret = networkManager.sendAndWaitResponseByGet(requestUrl, installedVersion, "3", "TEMP_UA01");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
	 * 进行SSO登录
	 * 
	 * @return
	 */
    private Map<String, String> dealSSOLogin() {
    	Map<String, String> respMap = null;
		try {
			if (networkManager == null) {
				networkManager = new NetworkManager(getContext());
			}
			String requestUrl = IPOSHelper.getSSOLoginRequestUrl();
			Log.d(TAG, "bpascal ssoLogin url is:" + requestUrl);
			// Builds transaction 801201 from the identifier fields and positional arrays, each
			// name paired with the value at the same index, e.g. APPVER with version.
			String requestBody = XmlBuildHelper.buildMessage(encodedMacAddress, encodedIMSI, encodedIMEI, "801201",new String[]{"APPNAME", "APPVER","APPHASH"},new String[]{pkgName,version,appSign});
			String response = networkManager.sendAndWaitResponseByPost(requestBody, requestUrl);
			// A null or malformed reply makes paserSSOResp return null, which the worker reports
			// as busy.
			respMap = paserSSOResp(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respMap;
	}

    /**
     * 通过包名检索本地应用列表
     * 
     * @return
     */
    private PackageInfo getPackageInfo() {
        try {
            // Walks the full installed list and matches the fixed package name case-insensitively;
            // null when absent or when listing fails.
            List<PackageInfo> packages = getContext().getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo2 = packages.get(i);
                if (packageInfo2.packageName.equalsIgnoreCase("com.brinofen.ipos2")) {
                    return packageInfo2;
                }
            }
        } catch (Exception e) {
        	Log.e(getTag(),e.toString());
        }
        return null;
    }

    /**
     * 从本地安装包中获取版本相关信息
     * 
     * @param ctx
     * @param apkPath
     * @return
     */
    private PackageInfo getApkInfo(Context ctx, String apkPath) {
        PackageManager pm = ctx.getPackageManager();
        // Only versionName of the result is used, by init.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        return info;
    }

    /**
     * 从assets中复制安装包到本地
     * 
     * @param fileName
     * @param toPath
     * @return
     */
    private boolean retrieveApkFromAssets(String fileName, String toPath) {
        // Copies the asset in 1 KB chunks and returns false when an IOException occurs, for
        // example a missing asset; other exceptions propagate to init.
        InputStream is = null;
        FileOutputStream fos = null;
        boolean bool = true;
        try {
            is = getContext().getAssets().open(fileName);
            File file = new File(toPath);
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;

            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }

            // Closing again in the finally block has no further effect on these streams.
            fos.close();
            is.close();

        } catch (IOException e) {
            bool = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return bool;
    }

    /**
	 * 获取应用的签名信息
	 * @param packageName
	 * @return
	 */
	private AppInfo getSignInfo(String packageName) {
		// version is the versionCode as a decimal string and appSign the hash of the first signing
		// certificate; if lookup fails, only appName is set and the other fields stay null.
		AppInfo appInfo = new AppInfo();
		appInfo.setAppName(packageName);
		try {
			PackageInfo packageInfo = getContext().getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			appInfo.setVersion(packageInfo.versionCode + "");
			Signature signArray[] = packageInfo.signatures;
			if (signArray != null && signArray[0] != null) {
				byte certBytes[] = signArray[0].toByteArray();
				appInfo.setAppSign(MD5Util.sha1(certBytes));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return appInfo;
	}

    private String parseSignature(byte[] signature) {
        try {

            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
            cert.getPublicKey().toString();
            return cert.getSerialNumber().toString();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }
    
	/**
	 * Expects exactly ROOT holding HEAD then BODY, each with flat text elements; RSPCD, ERRORINFO
	 * and SESSIONID are kept and others skipped. Because next() also reports text events,
	 * whitespace between tags or any nested element makes a require call throw, and the method
	 * returns null.
	 */
	private Map<String, String> paserSSOResp(String response) {
		XmlPullParser xmlPullParser = getXmlPullParser(response);
		if (xmlPullParser == null) {
			return null;
		}
		try {
			Map<String, String> respMap = new HashMap<String, String>();
			// The first next() moves from the document start onto ROOT.
			xmlPullParser.next();
			xmlPullParser.require(XmlPullParser.START_TAG, null, "ROOT");
			xmlPullParser.next();
			xmlPullParser.require(XmlPullParser.START_TAG, null, "HEAD");
			// Stops at the first event that is not a start tag, which must be HEAD's end tag.
			while (xmlPullParser.next() == XmlPullParser.START_TAG) {
				String tag = xmlPullParser.getName();
				if (tag != null && tag.equals("RSPCD")) {
					String txt = xmlPullParser.nextText();
					respMap.put("RSPCD", txt);
				} else
					xmlPullParser.nextText();
				// nextText leaves the parser on the element's end tag, which this confirms.
				xmlPullParser.require(XmlPullParser.END_TAG, null, tag);
			}

			xmlPullParser.require(XmlPullParser.END_TAG, null, "HEAD");
			xmlPullParser.next();
			xmlPullParser.require(XmlPullParser.START_TAG, null, "BODY");

			while (xmlPullParser.next() == XmlPullParser.START_TAG) {
				String tag = xmlPullParser.getName();
				if (tag != null && tag.equals("ERRORINFO")) {
					String txt = xmlPullParser.nextText();
					respMap.put("ERRORINFO", txt);
				} else if (tag != null && tag.equals("SESSIONID")) {
					String txt = xmlPullParser.nextText();
					respMap.put("SESSIONID", txt);
				}
				else 
					xmlPullParser.nextText();

				xmlPullParser.require(XmlPullParser.END_TAG, null, tag);

			}

			xmlPullParser.require(XmlPullParser.END_TAG, null, "BODY");
			xmlPullParser.next();
			xmlPullParser.require(XmlPullParser.END_TAG, null, "ROOT");
			xmlPullParser.next();
			// Anything after ROOT's end fails here and yields null.
			xmlPullParser.require(XmlPullParser.END_DOCUMENT, null, null);
			return respMap;

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}
    
    /**
     * Returns a parser with no input when xml is null, and returns null only if the factory fails.
     */
    public XmlPullParser getXmlPullParser(String xml) {
  		XmlPullParser xmlParser = null;
  		try {
  			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
  			xmlParser = factory.newPullParser();
  			if (xml != null)
  				xmlParser.setInput(new StringReader(xml));
  		} catch (Exception ex) {
  			Log.e(TAG, "错误：解析xml错误，Exception=" + ex.getMessage());
  			ex.printStackTrace();
  		}
  		return xmlParser;
  	}
    
    /**
     * A session id takes priority and gives 8000 plus SESSIONID; otherwise resultCode is used if
     * given, else 8001. For example ("8002", null, "x") gives
     * <RESULT><RESULT_CODE>8002</RESULT_CODE><RESULT_MESSAGE>x</RESULT_MESSAGE></RESULT>.
     */
    private String getSSOResultStr(String resultCode, String sessionID, String info)
	{
		StringBuffer out = new StringBuffer();
		out.append("<RESULT>");
		if(sessionID != null)
		{
			out.append(buildNode("RESULT_CODE", RESULT_SSOLOGIN_SUCCESS));
			out.append(buildNode("SESSIONID", sessionID));//已认证
		}
		else
		{
			if(resultCode != null){
				out.append(buildNode("RESULT_CODE", resultCode));//服务忙,未认证
			}
			else out.append(buildNode("RESULT_CODE", RESULT_SSOLOGIN_ERROR));//服务忙
		}
		// buildNode returns "" for a null value, so a reply without ERRORINFO yields no
		// RESULT_MESSAGE node.
		out.append(buildNode("RESULT_MESSAGE", info));
		out.append("</RESULT>");
		return out.toString();
	}
	
	private static String buildNode(String element, String value)
	{
		if (value != null && element != null)
		{
			return "<" + element + ">" + value + "</" + element + ">";
		}
		else return "";
	}

    
	/**
	 * Filled by getSignInfo; ssoLogin reads only version and appSign.
	 */
	private class AppInfo {
		private String appName;
		private String appSign;
		private String version;

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getAppSign() {
			return appSign;
		}

		public void setAppSign(String appSign) {
			this.appSign = appSign;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

	}
}
