/*
 * Adds ApplicationExitInfo records to Robolectric's ActivityManager, then checks the line that
 * lastExit returns and the last-exit.txt it writes in the app's external files directory. The
 * tests cover which records get reported, that each is reported only once, how a remembered
 * render-process loss is joined to a process exit, and how many native trace lines are kept.
 */
package com.ixvodex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitInfoTest
{
	/**
	 * Every record gets the same PSS, which the first test expects to appear as "bellek 300 MB" in
	 * the line.
	 */
	private static ApplicationExitInfoBuilder exit(String process, int reason, long timestamp)
	{
		return ApplicationExitInfoBuilder.newBuilder().setProcessName(process).setReason(reason)
			.setTimestamp(timestamp).setPss(307500);
	}

	private static void add(AirHost host, ApplicationExitInfoBuilder exit)
	{
		shadowOf((ActivityManager)host.app.getSystemService(Context.ACTIVITY_SERVICE)).addApplicationExitInfo(exit.build());
	}

	private static List<String> file(AirHost host) throws Exception
	{
		// The file read back is last-exit.txt in the game activity's external files directory, one
		// list entry per line.
		return Files.readAllLines(new File(host.game.get().getExternalFilesDir(null), "last-exit.txt").toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void systemExitIsReportedOnceAndOrdinaryExitNever() throws Exception
	{
		AirHost host = new AirHost();
		String app = host.app.getPackageName();
		add(host, exit(app, ApplicationExitInfo.REASON_LOW_MEMORY, 1000).setDescription("lmk"));
		String line = host.call("lastExit").getAsString();
		assertTrue(line, line.startsWith("Son kapanma: bellek yetersiz, Android kapattı (lmk), bellek 300 MB, "));
		// After one report the file holds exactly the returned line and nothing else.
		assertEquals(List.of(line), file(host));
		// The same record is not reported twice, so the second call returns an empty string.
		assertEquals("", host.call("lastExit").getAsString());

		add(host, exit(app, ApplicationExitInfo.REASON_USER_REQUESTED, 2000));
		// A user-requested exit, even one newer than the last record, yields no line.
		assertEquals("", host.call("lastExit").getAsString());
	}

	@Test
	public void mainProcessRecordIsPreferredAndJoinedAfterRenderLoss() throws Exception
	{
		AirHost host = new AirHost();
		String app = host.app.getPackageName();
		add(host, exit(app, ApplicationExitInfo.REASON_CRASH, 1000));
		// The ":web" record is newer, at 2000 against 1000, yet the main process's crash is the
		// one that must be reported.
		add(host, exit(app + ":web", ApplicationExitInfo.REASON_SIGNALED, 2000));
		ExitInfo.rememberRenderGone(host.game.get(), false, 1);
		String line = host.call("lastExit").getAsString();
		// The remembered render loss comes first, then " | ", then the process exit.
		assertTrue(line, line.matches("Oyun görüntüsü kapandı \\(Android belleği geri aldı, öncelik 1, .*\\) \\| Son kapanma: uygulama hatası.*"));
	}

	@Test
	public void nativeCrashWritesAtMost400TraceLines() throws Exception
	{
		AirHost host = new AirHost();
		StringBuilder trace = new StringBuilder();
		// 450 numbered frames, 50 more than the file keeps.
		for (int i = 1; i <= 450; i++) trace.append("frame ").append(i).append('\n');
		add(host, exit(host.app.getPackageName(), ApplicationExitInfo.REASON_CRASH_NATIVE, 1000)
			.setTraceInputStream(new ByteArrayInputStream(trace.toString().getBytes(StandardCharsets.UTF_8))));
		String line = host.call("lastExit").getAsString();
		List<String> lines = file(host);
		// 401 lines are the summary line plus 400 trace lines, so frames 401 to 450 are dropped.
		assertEquals(401, lines.size());
		assertEquals(line, lines.get(0));
		assertEquals("frame 400", lines.get(400));
	}

	@Test
	public void noActivityGivesEmptyString() throws Exception
	{
		AirHost host = new AirHost();
		ExitInfo.rememberRenderGone(host.game.get(), true, 0);
		host.game.pause().stop().destroy();
		// Without an activity the remembered render loss is not reported and the result is empty.
		assertEquals("", host.call("lastExit").getAsString());
	}
}
