/*
 * Handles a broadcast by downloading a comma-separated list of app ids. If "6" is among them, it
 * downloads a second comma-separated list and posts a notification for each entry whose first '#'
 * field is not 6. The work runs on a new thread, and goAsync keeps the broadcast pending until
 * finish is called.
 */
package dt.util.gamepu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

public class OpenTxt extends BroadcastReceiver{   
	@SuppressLint("NewApi")
	@Override
	public void onReceive(final Context ctx, final Intent intent) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	    	// Permits blocking calls on this thread; the downloads below run on their own.
	    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	StrictMode.setThreadPolicy(policy);
	    }
		// goAsync lets onReceive return while the thread works, and finish releases the broadcast
		// once loadMsg returns.
		final PendingResult result = goAsync();
		new Thread() {
			@Override
			public void run() {
				loadMsg(ctx, "6", Constants.URL_APP, Constants.URL_LINK);
				result.finish();
			}
		}.start();
	}

	private void loadMsg(final Context ctx, String app_id, String url_app, String url) {
		if (UtilTools.isNetworkAvailable(ctx)) {
			String fullmess=UtilTools.downloadUrlToString(url_app);
			if (!UtilTools.isStrNullOrEmpty(fullmess)) {				
				// Ids are trimmed and compared case-insensitively, empty ones are skipped, and the
				// first match stops the scan.
				String[] arr = fullmess.split(",");
				boolean isnotification = false;
				for (int i = 0; i < arr.length; i++) {
					if (!UtilTools.isStrNullOrEmpty(arr[i])) {						
						Log.i("Kiem tra appid a:"+i, arr[i]+ "="+app_id);
						if (arr[i].trim().equalsIgnoreCase(app_id)) {
							isnotification=true;
							Log.i("Kiem tra appid bang roi:", "");
							break;
						}
					}
				}
				if (isnotification) {
					Log.i("Kiem tra appid c:", "");
					fullmess=UtilTools.downloadUrlToString(url);
					if (!UtilTools.isStrNullOrEmpty(fullmess)) {
						// idx starts at 1 and advances only for posted entries, so for entries
						// 3#..,6#..,4#.. generateNotification receives 1 and then 2.
						int idx = 1;
						String[] arrct = fullmess.split(",");
						for (int j = 0; j < arrct.length; j++) {
							if (!UtilTools.isStrNullOrEmpty(arrct[j])) {
								String[] arritem = arrct[j].split("#");
								// The whole split array is passed on, so an entry without '#'
								// still arrives as a one-element array.
								if (!arritem[0].equalsIgnoreCase("6")) {
									UtilTools.generateNotification(ctx, arritem, idx);
									idx++;
								}
							}
						}
					}
				}				
			}
		}
	}	


}
