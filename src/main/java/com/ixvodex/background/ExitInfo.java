/*
 * Builds short reports of how the app last went away. rememberRenderGone stores a line for a lost
 * WebView renderer and writes it to last-exit.txt; lastExit returns that line once, deleting it,
 * and on Android 11 and later appends the newest system exit record not reported before, joined by
 * " | ". fromSystem keeps the reported exit's timestamp in preferences so each record is shown
 * once, and writes its summary, plus a trace for native crashes and ANRs, over the same file.
 */
package com.ixvodex.background;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Son kapanmanın nedenini toplar ve last-exit.txt dosyasına yazar.
 *
 * Görünüm sürecinin ölmesi ayrıca kaydedilir; Android 11 ve üstünde
 * sistemin sakladığı kapanma nedeni de eklenir.
 */
final class ExitInfo
{
	/**
	 * Preferences file shared by both report paths; GONE holds the pending renderer line and SEEN
	 * the timestamp of the last system exit handled.
	 */
	private static final String PREFS = "bombom_exit";
	private static final String GONE = "renderGone";
	private static final String SEEN = "seen";

	private ExitInfo() {}

	/**
	 * Son kapanışın bir cümlelik açıklaması; yoksa boş.
	 * Okumak siler: aynısı bir daha gösterilmesin.
	 */
	static String lastExit(Context context)
	{
		StringBuilder result = new StringBuilder();
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		String viewLost = prefs.getString(GONE, null);
		if (viewLost != null)
		{
			result.append(viewLost);
			prefs.edit().remove(GONE).apply();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			String fromSystem = fromSystem(context, prefs);
			if (fromSystem.length() > 0)
			{
				// İkisi birden varsa ayraçla birleştirilir.
				if (result.length() > 0) result.append(" | ");
				result.append(fromSystem);
			}
		}

		return result.toString();
	}

	static void rememberRenderGone(Context context, boolean crashed, int priority)
	{
		String line = "Oyun görüntüsü kapandı ("
			+ (crashed ? "çizim işlemi çöktü" : "Android belleği geri aldı")
			+ ", öncelik " + priority + ", " + now() + ")";
		// Overwrites any unread line, so only the latest renderer loss is kept.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(GONE, line).apply();
		write(context, line, null);
	}

	/**
	 * Sistemin sakladığı son kapanma nedenini okur (Android 11 ve üstü).
	 * Aynı kapanma yalnızca bir kez bildirilir.
	 */
	private static String fromSystem(Context context, SharedPreferences prefs)
	{
		try
		{
			ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			// Pid 0 asks for records of any process in the package, at most the 5 newest.
			List<ApplicationExitInfo> exits = manager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 5);
			if (exits == null || exits.isEmpty()) return "";

			ApplicationExitInfo last = null;
			for (ApplicationExitInfo exit : exits)
			{
				// Prefers the first record of the main process, whose name equals the package
				// name; otherwise the newest record overall.
				if (context.getPackageName().equals(exit.getProcessName())) { last = exit; break; }
			}
			if (last == null) last = exits.get(0);

			long before = prefs.getLong(SEEN, 0);
			// SEEN defaults to 0, so the first call passes any real timestamp.
			if (last.getTimestamp() <= before) return ""; // görülmüş olan; bir daha gösterme

			// Stored before the reason filter, so an ordinary exit is also marked seen and an
			// older one behind it is never reported.
			prefs.edit().putLong(SEEN, last.getTimestamp()).apply();

			int reason = last.getReason();

			// Olağan kapanışlar bildirilmez.
			if (reason == ApplicationExitInfo.REASON_EXIT_SELF
				|| reason == ApplicationExitInfo.REASON_USER_REQUESTED
				|| reason == ApplicationExitInfo.REASON_USER_STOPPED
				|| reason == ApplicationExitInfo.REASON_PACKAGE_UPDATED) return "";

			String description = last.getDescription();

			StringBuilder out = new StringBuilder();
			out.append("Son kapanma: ").append(reasonText(reason));
			if (description != null) out.append(" (").append(description).append(')');
			// getPss is in kilobytes; integer division gives whole megabytes, e.g. 153600 / 1024 =
			// 150 MB.
			out.append(", bellek ").append(last.getPss() / 1024).append(" MB");
			out.append(", ").append(new SimpleDateFormat("dd.MM HH:mm", Locale.US).format(new Date(last.getTimestamp())));

			// Yerel çökme ve yanıt vermeme için iz dosyası da yazılır.
			InputStream trace = null;
			if (reason == ApplicationExitInfo.REASON_CRASH_NATIVE || reason == ApplicationExitInfo.REASON_ANR)
			{
				trace = last.getTraceInputStream();
			}
			// Each newly reported abnormal exit replaces the file's contents.
			write(context, out.toString(), trace);

			return out.toString();
		}
		catch (Throwable e)
		{
			// Any error in the system calls makes the system part empty instead of failing
			// lastExit.
			return "";
		}
	}

	private static String reasonText(int reason)
	{
		switch (reason)
		{
			case ApplicationExitInfo.REASON_CRASH: return "uygulama hatası";
			case ApplicationExitInfo.REASON_CRASH_NATIVE: return "yerel çökme";
			case ApplicationExitInfo.REASON_ANR: return "yanıt vermedi";
			case ApplicationExitInfo.REASON_LOW_MEMORY: return "bellek yetersiz, Android kapattı";
			case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE: return "başlatılamadı";
			case ApplicationExitInfo.REASON_PERMISSION_CHANGE: return "izin değişti";
			case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE: return "aşırı kaynak kullanımı";
			case ApplicationExitInfo.REASON_SIGNALED: return "sistem sonlandırdı";
			case ApplicationExitInfo.REASON_DEPENDENCY_DIED: return "bağlı işlem kapandı";
			// Reasons not listed show their raw numeric code.
			default: return "neden " + reason;
		}
	}

	private static String now()
	{
		return new SimpleDateFormat("dd.MM HH:mm", Locale.US).format(new Date());
	}

	private static void write(Context context, String summary, InputStream trace)
	{
		try
		{
			File dir = context.getExternalFilesDir(null);
			// Falls back to internal app storage when external storage is unavailable.
			if (dir == null) dir = context.getFilesDir();

			// append false truncates, so the file only ever holds the latest report.
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, "last-exit.txt"), false), "UTF-8");
			try
			{
				out.write(summary + "\n");

				if (trace != null)
				{
					// İz dosyası çok büyük olabilir; en çok 400 satır yazılır.
					BufferedReader reader = new BufferedReader(new InputStreamReader(trace, "UTF-8"));
					String line;
					int lines = 0;
					// Post-increment lets counts 0 to 399 pass, so at most 400 lines are written;
					// a 401st line is read but dropped.
					while ((line = reader.readLine()) != null && lines++ < 400)
						out.write(line + "\n");
					// Closing the reader also closes the trace stream.
					reader.close();
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (Throwable ignored) {}
	}
}
