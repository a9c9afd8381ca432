/*
 * Tests the background service and UploadInfo against a local test server, watching three kinds of
 * work. Files registered for a link are downloaded and compared byte for byte with the resources
 * the server sends. Progress rows are uploaded and then leave their tables, and the app-use log is
 * sent and deleted. The link helper records each file's URL on the server's port and puts the link
 * in START. The tests then start the service or an UploadInfo and watch the tables, the download
 * state or the uploads the server recorded, with the network state in UserSetting deciding which
 * kinds of upload go.
 */
package com.allanor.nettrmp.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.allanor.nettrmp.android.AppTest;
import com.allanor.nettrmp.android.activity.menu.MenuActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoAppUseInfo;
import com.allanor.nettrmp.android.db.DBDaoCourseWareTestResult;
import com.allanor.nettrmp.android.db.DBDaoFileInfo;
import com.allanor.nettrmp.android.db.DBDaoStudyProgress;
import com.allanor.nettrmp.android.db.DBDaoTKProgress;
import com.allanor.nettrmp.android.db.DBDaoTaskProgress;
import com.allanor.nettrmp.android.model.AppUseInfo;
import com.allanor.nettrmp.android.model.CourseWareTestResult;
import com.allanor.nettrmp.android.model.DownloadState;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.FileInfo;
import com.allanor.nettrmp.android.model.StudyProgress;
import com.allanor.nettrmp.android.model.TKProgress;
import com.allanor.nettrmp.android.model.TaskProgress;
import com.allanor.nettrmp.android.util.GsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/** Background work: downloads of waiting files, progress upload and the app-use log. */
public class NetTrmpServiceTest extends AppTest {

    /**
     * One application context is shared by every DAO and setting call in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startDownloadsWaitingFilesOnceAndStopsWhenNothingWaits() throws Exception {
        signIn("test", "123456");
        // Pairs of served name and local name. The image is served as png and saved under a jpg
        // name, and the bytes still have to match.
        link("10101", "intro.pdf", "10101.pdf", "intro.png", "10101Q1A.jpg");
        link("10102", "missing.pdf", "10102.pdf");
        // This progress row gives the run's upload round exactly one Course/UpdateProcess to send.
        DBDaoStudyProgress.instant(app).add(row("{chapterid:'10101',courseid:'101',studytime:30}", StudyProgress.class));
        NetTrmpService service = NetTrmpService.getInstant(app);
        service.start();
        service.start();
        // The run counts as done here when link 10101 is in END and the progress table is empty.
        idleUntil(() -> DownloadState.GetDownloadState(app, "10101") == EDownloadState.END
                && DBDaoStudyProgress.instant(app).getALL().isEmpty());

        assertArrayEquals(served("intro.pdf"), Files.readAllBytes(downloaded("10101.pdf").toPath()));
        assertArrayEquals(served("intro.png"), Files.readAllBytes(downloaded("10101Q1A.jpg").toPath()));
        // Every file of the link ends finished, with its finished count equal to its length.
        for (FileInfo f : DBDaoFileInfo.instant(app).getByLinkId("10101")) {
            assertEquals(1, f.getIsfinish());
            assertEquals(f.getLength(), f.getFinished());
        }
        // A second start() during the run began no second upload round.
        assertEquals(1, server.uploads("Course/UpdateProcess").size());
        // The file the stand-in lacks stays unfinished while its link waits; pausing it ends the run.
        assertEquals(0, DBDaoFileInfo.instant(app).getByLinkId("10102").get(0).getIsfinish());
        assertFalse(downloaded("10102.pdf").exists());
        DownloadState.stop(app, "10102");
        // Every live thread is checked, so this holds only once no DownloadTask thread is left
        // running.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownloadTask));

        link("10201", "intro.html", "10201.html");
        // A start after the earlier run ended begins a new run and picks up the newly linked file.
        service.start();
        idleUntil(() -> DownloadState.GetDownloadState(app, "10201") == EDownloadState.END);
        assertArrayEquals(served("intro.html"), Files.readAllBytes(downloaded("10201.html").toPath()));
    }

    @Test
    public void downloadWhoseServerStopsSendingEndsAndIsTriedAgain() throws Exception {
        // The server stalls its next file part-way through. The download only ends if the read
        // times out and the file is fetched again.
        server.stallNextFile();
        link("10101", "intro.pdf", "10101.pdf");
        NetTrmpService.getInstant(app).start();
        // Up to 4000 × 10 ms, or 40 seconds.
        for (int i = 0; i < 4000 && DownloadState.GetDownloadState(app, "10101") != EDownloadState.END; i++) {
            Thread.sleep(10);   // the download's own thread waits out the read timeout
        }
        assertEquals(EDownloadState.END, DownloadState.GetDownloadState(app, "10101"));
        assertArrayEquals(served("intro.pdf"), Files.readAllBytes(downloaded("10101.pdf").toPath()));
    }

    @Test
    public void progressRowsReachTheServerAndLeaveTheTables() throws Exception {
        signIn("test", "123456");
        // One row goes into each of the four progress tables. The question-bank row gets its
        // questions as a JSON string set separately.
        DBDaoStudyProgress.instant(app).add(row("{chapterid:'10101',courseid:'101',studytime:30}", StudyProgress.class));
        DBDaoTaskProgress.instant(app).add(row("{chapterid:'10101',taskid:'201',studytime:40}", TaskProgress.class));
        DBDaoCourseWareTestResult.instant(app).add(row("{wareid:'10101',projectid:'101',tmlist:'[]'}", CourseWareTestResult.class));
        TKProgress tk = row("{tkid:'301'}", TKProgress.class);
        tk.setQuestionstr("[{questionid:'3010101',isselect:'1',answer:'B',score:2}]");
        DBDaoTKProgress.instant(app).add(tk);

        NetTrmpService.getInstant(app).start();
        // Progress saved while the replies are on their way is kept for the next round.
        List<String> paths = List.of("Course/UpdateProcess", "Task/UpdateProcess", "Course/UploadWareTest", "TK/UpdateProcess");
        // Polls up to 2000 × 10 ms, or 20 seconds, until each of the four paths has recorded an
        // upload.
        for (int i = 0; i < 2000 && paths.stream().anyMatch(p -> server.uploads(p).isEmpty()); i++) {
            Thread.sleep(10);   // the main looper stands still, so no reply is handled yet
        }
        // These rows arrive after the uploads were sent but before the replies are handled. Each
        // table ending with just this one row shows that a reply removes only what was sent.
        DBDaoStudyProgress.instant(app).add(row("{chapterid:'10102',courseid:'101',studytime:5}", StudyProgress.class));
        DBDaoTaskProgress.instant(app).add(row("{chapterid:'10102',taskid:'201',studytime:5}", TaskProgress.class));
        DBDaoCourseWareTestResult.instant(app).add(row("{wareid:'10102',projectid:'101',tmlist:'[]'}", CourseWareTestResult.class));
        DBDaoTKProgress.instant(app).add(row("{tkid:'302'}", TKProgress.class));
        idleUntil(() -> DBDaoStudyProgress.instant(app).getALL().size() == 1 && DBDaoTaskProgress.instant(app).getALL().size() == 1
                && DBDaoCourseWareTestResult.instant(app).getALL().size() == 1 && DBDaoTKProgress.instant(app).getALL().size() == 1);

        // Each recorded upload carries the first round's row, such as its 30 seconds of study.
        assertEquals(30, field("Course/UpdateProcess", "studytime").getAsInt());
        assertEquals("201", field("Task/UpdateProcess", "taskid").getAsString());
        assertEquals("10101", field("Course/UploadWareTest", "wareid").getAsString());
        // The question-bank upload sends the question string as a JSON array under question.
        assertEquals("3010101", field("TK/UpdateProcess", "question").getAsJsonArray().get(0)
                .getAsJsonObject().get("questionid").getAsString());
    }

    @Test
    public void expiredTokenLogsInAgainWithSavedAccountThenUploads() throws Exception {
        signIn("test", "123456");
        DBDaoStudyProgress.instant(app).add(row("{chapterid:'10101',courseid:'101',studytime:30}", StudyProgress.class));
        // The old token is kept to detect the fresh login.
        String oldToken = UserSetting.instant(app).getTokenID();
        server.expireTokens();

        // In the first round, the expired token brings a login with the saved account. The
        // progress row stays, and nothing reaches Course/UpdateProcess.
        new UploadInfo(app).start();
        idleUntil(() -> !oldToken.equals(UserSetting.instant(app).getTokenID()));
        assertEquals(1, DBDaoStudyProgress.instant(app).getALL().size());
        assertEquals(0, server.uploads("Course/UpdateProcess").size());

        // The second round, with the new token, uploads the row and clears it.
        new UploadInfo(app).start();
        idleUntil(() -> DBDaoStudyProgress.instant(app).getALL().isEmpty());
        assertEquals(1, server.uploads("Course/UpdateProcess").size());
        assertNotEquals(oldToken, UserSetting.instant(app).getTokenID());
    }

    @Test
    public void useLogOfEarlierSessionsIsUploadedAndDeleted() throws Exception {
        signIn("test", "123456");
        // Clearing the static current-session record makes MenuActivity write a new log row.
        MenuActivity.thisAppUseInfo = null;
        Robolectric.buildActivity(MenuActivity.class).setup();
        // So far the first session's log row is the only one.
        String earlier = DBDaoAppUseInfo.instant(app).getALL().get(0).getLogid();
        MenuActivity.thisAppUseInfo = null;   // the app's next start, in a new process
        Robolectric.buildActivity(MenuActivity.class).setup();

        // The upload sends the earlier session's log and deletes it. The current session's row
        // stays, so the one left is not the earlier one.
        new UploadInfo(app).start();
        idleUntil(() -> DBDaoAppUseInfo.instant(app).getALL().size() == 1);
        assertEquals(earlier, field("UploadUseInfo.ashx", "logid").getAsString());
        assertEquals("test", field("UploadUseInfo.ashx", "username").getAsString());
        List<AppUseInfo> left = DBDaoAppUseInfo.instant(app).getALL();
        assertNotEquals(earlier, left.get(0).getLogid());
    }

    @Test
    public void downloadKeepsAnExistingFileAndWritesNothingOutsideTheDownloadDirectory() throws Exception {
        // A one-byte file already sits under the local name, and it has to survive the run.
        Files.write(downloaded("10301.pdf").toPath(), new byte[]{9});
        link("10301", "intro.pdf", "10301.pdf");
        // This local name climbs out of the download directory. Its recorded progress of 5 lets
        // the reset to 0 be seen.
        link("10302", "intro.pdf", "../outside.pdf");
        FileInfo outside = DBDaoFileInfo.instant(app).getByLinkId("10302").get(0);
        outside.setFinished(5);
        DBDaoFileInfo.instant(app).update(outside);

        NetTrmpService.getInstant(app).start();
        // A failed file's progress goes back to 0: the name outside was tried and refused.
        idleUntil(() -> DBDaoFileInfo.instant(app).getByLinkId("10302").get(0).getFinished() == 0);
        DownloadState.stop(app, "10302");
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownloadTask));

        // The existing file counts as done: its link is END and its content is still the single
        // byte 9.
        assertEquals(EDownloadState.END, DownloadState.GetDownloadState(app, "10301"));
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(downloaded("10301.pdf").toPath()));
        assertEquals(0, DBDaoFileInfo.instant(app).getByLinkId("10302").get(0).getIsfinish());
        assertFalse(downloaded("../outside.pdf").exists());
    }

    @Test
    public void networkStateDecidesWhatIsUploadedAndEmptyProgressIsDroppedUnsent() throws Exception {
        signIn("test", "123456");
        DBDaoStudyProgress.instant(app).add(row("{chapterid:'10101',courseid:'101',studytime:30}", StudyProgress.class));
        // A use-log row for the account, which state 4 leaves and state 3 uploads.
        DBDaoAppUseInfo.instant(app).add(row("{logid:'L1',username:'test',newadd:0}", AppUseInfo.class));
        // Mobile network with the server reached: progress goes, the use log waits.
        UserSetting.instant(app).setNetWorkState(4);
        new UploadInfo(app).start();
        idleUntil(() -> DBDaoStudyProgress.instant(app).getALL().isEmpty());
        // The use-log row is still there after the state 4 round.
        assertEquals(1, DBDaoAppUseInfo.instant(app).getALL().size());

        // Wifi without the server: the use log goes, progress waits; with nothing studied it is dropped unsent.
        DBDaoStudyProgress.instant(app).add(row("{chapterid:'10102',courseid:'101',studytime:0}", StudyProgress.class));
        DBDaoTaskProgress.instant(app).add(row("{chapterid:'10101',taskid:'201',studytime:0}", TaskProgress.class));
        UserSetting.instant(app).setNetWorkState(3);
        new UploadInfo(app).start();
        idleUntil(() -> DBDaoAppUseInfo.instant(app).getALL().isEmpty());
        // The progress row waits under state 3.
        assertEquals(1, DBDaoStudyProgress.instant(app).getALL().size());
        UserSetting.instant(app).setNetWorkState(0);
        new UploadInfo(app).start();
        // Under state 0 both zero-time rows leave their tables. Yet the uploads stay at the one
        // course upload from state 4, with no task upload.
        idleUntil(() -> DBDaoStudyProgress.instant(app).getALL().isEmpty() && DBDaoTaskProgress.instant(app).getALL().isEmpty());
        assertEquals(1, server.uploads("Course/UpdateProcess").size());
        assertEquals(0, server.uploads("Task/UpdateProcess").size());
    }

    /** A link put in START with its files, as startDownload does: pairs of served name and local name. */
    private void link(String linkid, String... files) {
        // Files come in pairs, so i+1 is the local name for the served name at i.
        for (int i = 0; i < files.length; i += 2) {
            // The URL points at the test server's files path on its port.
            FileInfo.addFileInfo(app, "http://127.0.0.1:" + server.port() + "/files/" + files[i], files[i + 1], linkid);
        }
        // The link is put in START only after all its files are recorded.
        DownloadState.start(app, linkid);
    }

    private File downloaded(String name) {
        // The name is appended to the download path as given, so a name starting with ../ leads
        // outside it.
        return new File(UserSetting.instant(app).getDownloadPath() + name);
    }

    private static byte[] served(String name) throws Exception {
        // Reads the same resource the server sends, from stubserver/files in the test resources.
        try (InputStream in = NetTrmpServiceTest.class.getClassLoader().getResourceAsStream("stubserver/files/" + name)) {
            return in.readAllBytes();
        }
    }

    private static <T> T row(String json, Class<T> type) {
        // Gson's fromJson on a string reads leniently, so the unquoted keys and single-quoted
        // values in these literals parse.
        return GsonUtil.instance().fromJson(json, type);
    }

    /** A field of the only row the stand-in kept for an upload path. */
    private com.google.gson.JsonElement field(String path, String name) {
        List<com.google.gson.JsonElement> rows = server.uploads(path);
        // Fails unless exactly one upload was recorded for the path.
        assertEquals(1, rows.size());
        return rows.get(0).getAsJsonObject().get(name);
    }
}
