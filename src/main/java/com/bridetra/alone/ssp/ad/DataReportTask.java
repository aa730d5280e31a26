package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Posts the report result to the handler as a message with what 17. Both url and postData must be
 * set, or run does nothing and sends no message.
 */
public class DataReportTask implements Runnable {
	private String url = "";
	private String postData = null;
	private Handler handler = null;
	private String result = "";
	private Context context = null;
	private int type = 0;

	public DataReportTask() {
	}

	public DataReportTask(Context context, String url,
			String postData, Handler handler, int type) {
		DeviceInfo2.getInstance(context).init(context);
		this.context = context;
		this.url = url;
		this.postData = postData;
		this.handler = handler;
		this.type = type;
	}

	public void run() {
		if ((!"".equals(this.url)) && (this.postData != null)) {
			if (NetworkUtils.isNetworkAvailable(this.context)) {
				int timeout = AdHostConfig.loadTimeout;
				// Type 2 uses the retry interval as the request timeout; any other type uses the
				// load timeout.
				if (this.type == 2)
					timeout = AdHostConfig.retryInterval;
				this.result = ApiRequester.postBase64Data(this.url, this.postData, timeout);
			}
			// With no network, result keeps its previous value, which starts as "", and that value
			// is still posted.
			Logger.log(DataReportTask.class, "数据上报接口返回：" + this.result);
			sendResult(this.handler, this.result);
		}
	}

	private static void sendResult(Handler handler, String result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = 17;
		// The handler must be non-null; run passes the one given to the constructor.
		handler.sendMessage(msg);
	}
}
