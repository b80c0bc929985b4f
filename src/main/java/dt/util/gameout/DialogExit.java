/*
 * Builds the exit dialog for an activity and decides how its two buttons behave. When LoadExit
 * holds a fetched message, the dialog offers a download: Yes opens LoadExit.LinkExit and both
 * buttons close the activity. Otherwise it only asks the user to confirm leaving. CancelClick
 * compares the running package name with a fixed string and either closes the activity or sets the
 * flags that LoadExit.CancelClick reads.
 */
package dt.util.gameout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.vina.vinagiangho.vinagiangho;

import dt.util.gamepu.Constants;

public class DialogExit extends  AlertDialog.Builder {

	@SuppressWarnings("deprecation")
	public  DialogExit(final Context context) {
		super(context);

		// The context is cast, so it must be an Activity or construction throws
		// ClassCastException.
		final Activity activity = (Activity)context;
		if (LoadExit.MessExit!=null) {
			setTitle("Download game");
			setMessage(LoadExit.MessExit);
		}else {

			setTitle("Exit game");
			setMessage("Do you want exit game?");
		}
		setCancelable(true);
		setPositiveButton("Yes",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int id) {
				onOpenLink(activity);
				activity.finish();
				// Clearing IsCheck lets the next regExit call fetch a fresh message.
				LoadExit.IsCheck=false;
				dialog.dismiss();
			}
		});
		setNegativeButton("No",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int id) {
				// In plain exit mode No only dismisses, while in download mode it still finishes
				// the activity.
				if (LoadExit.MessExit!=null) {
					activity.finish();
					LoadExit.IsCheck=false;
				}
				dialog.dismiss();
			}
		});
	}

	public static void onOpenLink(final Activity activity) {
		if (LoadExit.MessExit!=null) {
			// Any failure to start a matching activity is swallowed by the empty catch, so the
			// caller still finishes.
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(LoadExit.LinkExit));
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				browserIntent.setComponent(null);
				activity.startActivity(browserIntent);
			} catch (Exception e) {
			}
		}
	}


	public static void CancelClick() {
		String key = String.valueOf(new char[]{'c','o','m','.','v','i','n','a','.','v','i','n','a','g','i','a','n','g','h','o'});
		// On a match it sets ispa, so LoadExit.CancelClick stops finishing the activity.
		if (!vinagiangho.act.getPackageName().equals(key)) {
			vinagiangho.act.finish();
		}else {		
			Constants.game=true; 		
			LoadExit.ispa=true;
		}
	}

}
