/*
 * Static helpers for the game's network work: a connectivity check, a text download that returns
 * null on any failure, a blank-string test, and a notification builder that opens a link when
 * tapped. They share no state, so each can be called on its own, and the download blocks the
 * calling thread until the whole response is read.
 */
package dt.util.gamepu;

import java.net.URL;
import java.util.Scanner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class UtilTools {
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no active network, so the null test must
		// come before isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// The text at url, or null when the download fails.
	public static String downloadUrlToString(String url) {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body makes next() throw, which the catch turns into
			// null.
			return in.useDelimiter("\\A").next();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isStrNullOrEmpty(String str) {
		// Whitespace-only text counts as empty, so " " trims to length 0 and returns true.
		return str == null || str.trim().length() == 0;
	}

	// entry: app id # message # link; tapping the notification opens the link.
	public static void generateNotification(Context ctx, String[] entry, int id) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The builder below posts to channel "game", so the channel is created before building.
		nm.createNotificationChannel(new NotificationChannel("game", "Game", NotificationManager.IMPORTANCE_DEFAULT));
		// The entry needs at least three parts; a shorter array throws
		// ArrayIndexOutOfBoundsException here.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry[2].trim()));
		Notification notification = new Notification.Builder(ctx, "game")
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()))
				.setContentText(entry[1].trim())
				.setContentIntent(PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_IMMUTABLE))
				.build();
		nm.notify(id, notification);
	}
}
