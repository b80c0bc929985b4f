/*
 * Fetches a remote exit text, picks one random entry and stores its message and link in static
 * fields that DialogExit reads. regExit runs only when a network is available and IsCheck is
 * false. A successful pick sets IsCheck, so later calls skip the download until the dialog clears
 * it again. The download blocks the calling thread, and a null result falls back to a built-in
 * string.
 */
package dt.util.gameout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.vina.vinagiangho.vinagiangho;

import dt.util.gamepu.Constants;
import dt.util.gamepu.UtilTools;

public class LoadExit {	
	/**
	 * Set by DialogExit.CancelClick on a package match; while it is false, CancelClick here
	 * finishes the activity.
	 */
	public static boolean ispa=false;	
	public static boolean IsCheck=false;
	public static String MessExit=null;
	public static String LinkExit=null;
	@SuppressLint("NewApi")
	public static void regExit(final Context ctx)
	{
		if (UtilTools.isNetworkAvailable(ctx) && !IsCheck) {
			MessExit=null;
			LinkExit=null;			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		    	// Permits blocking network I/O on the calling thread for the download below.
		    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    	StrictMode.setThreadPolicy(policy);
		    }
				String fullmess=UtilTools.downloadUrlToString(Constants.URL_EXIT);
				if(fullmess == null){
					fullmess="1@111#Tai game KHU VUON TREN MAY OFFLINE - Trong trot tren may?#market://details?id=com.vina.vinakhuvuon,"+
							"111#Tai game KHU VUON TREN MAY 2015 - Bao ve khu vuon?#market://details?id=com.vina.vinakhuvuon";
				}
				if (!UtilTools.isStrNullOrEmpty(fullmess)) {
					// The text has the form flag@entry,entry,... and "1" in the flag position sets
					// isstartapp.
					String[] arrct = fullmess.split("@");
					//[0]=>start flag
					//[1]=>comma-separated entries
					if (arrct.length>0 && arrct[0].equalsIgnoreCase("1")) {
						vinagiangho.isstartapp=true; 
					}
					if (arrct.length>=2) {
						String[] arr = arrct[1].split(",");							
						// Rounding gives 0..length, and folding length into 0 adds its half share
						// to index 0. With 3 entries, each index is therefore picked with odds
						// 1/3.
						int rd =  (int) Math.round(Math.random() * arr.length);
						if (rd==arr.length) {
							rd=0;
						}
						
						//entry: app id # mess # link
						try {
						String[] arritem = arr[rd].split("#");
						// An entry needs an id, a message and a link, and id 6 is skipped, leaving
						// MessExit null.
						if (arritem.length>=3 && !arritem[0].equalsIgnoreCase("6")) {
							MessExit=arritem[1].trim();
							LinkExit=arritem[2].trim();
							// A blank message resets both fields so DialogExit shows the plain
							// exit prompt.
							if (UtilTools.isStrNullOrEmpty(MessExit)) {
								MessExit=null;
								LinkExit=null;
							}else {
								IsCheck=true;
							}
						}
						} catch (Exception e) {
							// Any parsing failure also falls back to the plain exit prompt.
							MessExit=null;
							LinkExit=null;
						}
				    }
				}	
		}
	}
		
	public static void CancelClick() {
		if (!ispa) {
			vinagiangho.act.finish();
		}
	}


}
