/*
 * Tests how an old per-account database and its files are moved into the current store. The first
 * test fills the old tables through AppUpdate's own open helper, reached by reflection, and writes
 * old files under files/. It then starts MainActivity, runs the main looper past its delay, and
 * checks the DAOs, the renamed download files and that the old database and folders are gone. The
 * second test calls StartUpdate directly. With no saved username nothing moves; with one, entries
 * whose files are absent are not carried over and the old database is still deleted.
 */
package com.allanor.nettrmp.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoCourseDetail;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoSectionItem;
import com.allanor.nettrmp.android.db.DBDaoStudyProgress;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.db.DBDaoTaskDetail;
import com.allanor.nettrmp.android.model.DownloadState;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.QuestionItem;
import com.allanor.nettrmp.android.model.TaskDetail;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The start screen moves an old account's database and files into the current store. */
public class AppUpdateTest extends AppTest {

    /**
     * Robolectric's application, so that the old database, the files dir and every DAO resolve
     * against the same context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startMovesOldDataIntoCurrentStore() throws Exception {
        // The migration only runs once a username is saved, as the second test shows; "test" also
        // names the old database file test.db, which is checked at the end.
        UserSetting.instant(app).setUsername("test");
        // oldDatabase points AppUpdate's static Username at this account before opening the
        // helper, so the rows land in test.db.
        SQLiteDatabase old = oldDatabase("test");
        insert(old, "tkdetail", "tkid", "T1", "tkname", "Bank", "totalnum", 1);
        insert(old, "coursedetail", "courseid", "C1", "coursename", "Course", "coursetime", 10);
        insert(old, "courselist", "courseid", "C1", "author", "Li");
        // Old section ids carry the course id as a prefix: "C1S1" under course "C1" is expected
        // back as chapter "S1", with its file named from the new id plus the filetype, S1.pdf.
        insert(old, "sectionlist", "chapterid", "C1S1", "courseid", "C1", "chaptername", "Sec1", "filetype", ".pdf", "havequestion", 0);
        insert(old, "taskdetail", "taskid", "K1", "taskname", "Task", "type", 1, "noticejson", "[]", "practicejson", "[]", "examjson", "[]");
        // The same prefix rule applies under a task: "K1S2" comes back as "S2", listed under the
        // migrated task's recid (checked below) and not under "K1".
        insert(old, "sectionlist", "chapterid", "K1S2", "courseid", "K1", "chaptername", "Sec2", "filetype", ".mp4", "havequestion", 0);
        // This progress row already uses the short chapter id "S1", and its 30 minutes are
        // expected unchanged.
        insert(old, "studyprocess", "chapterid", "S1", "courseid", "C1", "studytime", 30);
        // Without bytes, oldFile writes a serialized question list; the bank file sits in the
        // account's own folder, named by the bank id.
        oldFile("test/tkquestion/T1.txt", null);
        // The option image is expected back as T1Q1B.jpg in the download path: bank T1, question
        // Q1, option B.
        oldFile("NetTrmp/downloads/q1b.jpg", new byte[]{1, 2, 3});
        // The old section files share the .nettrmp suffix; after migration they take their
        // section's filetype, so sec1 becomes S1.pdf and sec2 becomes S2.mp4.
        oldFile("NetTrmp/downloads/sec1.nettrmp", new byte[]{4});
        oldFile("NetTrmp/downloads/sec2.nettrmp", new byte[]{5});

        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the main looper by 1.6 s of simulated time, so the start screen's delayed work,
        // which includes the migration, runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        assertEquals("Bank", DBDaoTKDetail.instant(app).getByID("T1").getTkname());
        assertEquals(EDownloadState.END, DownloadState.GetDownloadState(app, "T1"));
        // The answer "B" can only come from the serialized bank file, so this proves the file was
        // read and stored as question rows.
        assertEquals("B", DBDaoQuestionItem.instant(app).getByLinkId("T1").get(0).getAnswer());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(downloaded("T1Q1B.jpg")));
        assertEquals("Li", DBDaoCourseDetail.instant(app).getByID("C1").getAuthor());
        assertEquals("S1", DBDaoSectionItem.instant(app).getByCourseID("C1").get(0).getChapterid());
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(downloaded("S1.pdf")));
        // The task is found by its taskid because its sections are stored under its recid, which
        // the test cannot know in advance.
        TaskDetail task = DBDaoTaskDetail.instant(app).getALL().stream().filter(t -> t.getTaskid().equals("K1")).findFirst().get();
        assertEquals("S2", DBDaoSectionItem.instant(app).getByCourseID(task.getRecid()).get(0).getChapterid());
        assertArrayEquals(new byte[]{5}, Files.readAllBytes(downloaded("S2.mp4")));
        assertTrue(DBDaoStudyProgress.instant(app).getALL().stream().anyMatch(p -> p.getChapterid().equals("S1") && p.getStudytime() == 30));
        // The old database and both old folders, the shared one and the per-account one, must be
        // removed once their contents have moved.
        assertFalse(app.getDatabasePath("test.db").exists());
        assertFalse(new File(app.getFilesDir(), "NetTrmp").exists());
        assertFalse(new File(app.getFilesDir(), "test").exists());
    }

    @Test
    public void migrationNeedsTheAccountAndLeavesOutEntriesWithoutTheirFiles() throws Exception {
        SQLiteDatabase old = oldDatabase("test");
        insert(old, "tkdetail", "tkid", "T2", "tkname", "Bank");
        insert(old, "coursedetail", "courseid", "C2", "coursename", "Course");
        insert(old, "sectionlist", "chapterid", "C2S9", "courseid", "C2", "chaptername", "Sec9", "filetype", ".pdf");
        // No username is saved yet, so StartUpdate moves nothing and the old database must
        // survive.
        new AppUpdate().StartUpdate(app);
        assertTrue(app.getDatabasePath("test.db").exists());

        UserSetting.instant(app).setUsername("test");
        // This second run has the account name. T2 has no bank file, and C2's only section has no
        // file, so none of these entries may appear in the new store.
        new AppUpdate().StartUpdate(app);
        assertNull(DBDaoTKDetail.instant(app).getByID("T2"));
        assertNull(DBDaoCourseDetail.instant(app).getByID("C2"));
        assertTrue(DBDaoSectionItem.instant(app).getByCourseID("C2").isEmpty());
        // S9 is the short form of "C2S9"; it must have no download state because its file never
        // existed.
        assertEquals(EDownloadState.NONE, DownloadState.GetDownloadState(app, "S9"));
        assertFalse(app.getDatabasePath("test.db").exists());
    }

    /** The old account database, made by AppUpdate's own helper (its version-3 schema). */
    private SQLiteDatabase oldDatabase(String account) throws Exception {
        // Username is a static field on AppUpdate, so setting it with a null target chooses which
        // account file the helper opens.
        Field user = AppUpdate.class.getDeclaredField("Username");
        user.setAccessible(true);
        user.set(null, account);
        Class<?> helper = Class.forName(AppUpdate.class.getName() + "$DataDBOpenHelper");
        // The nested helper caches its instance in the static dataHelper. Clearing it forces
        // getInstant to build a new helper for this account, instead of reusing one from an
        // earlier test.
        Field cached = helper.getDeclaredField("dataHelper");
        cached.setAccessible(true);
        cached.set(null, null);
        Method get = helper.getDeclaredMethod("getInstant", Context.class);
        get.setAccessible(true);
        // Asking for a writable database creates test.db with the helper's own schema, so the
        // inserts below match the tables the migration reads.
        return ((SQLiteOpenHelper) get.invoke(null, app)).getWritableDatabase();
    }

    /**
     * Pairs alternate column name and value, and every value is stored through String.valueOf; for
     * example, 1 becomes "1". An odd-length list ends in ArrayIndexOutOfBoundsException, and
     * insertOrThrow turns an unknown column or table into an exception.
     */
    private static void insert(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        db.insertOrThrow(table, null, values);
    }

    /** A file under files/; without bytes, the old bank file: one question whose option B is an image. */
    private void oldFile(String path, byte[] bytes) throws Exception {
        File file = new File(app.getFilesDir(), path);
        // Creates nested folders such as NetTrmp/downloads, which do not exist in a fresh files
        // dir.
        file.getParentFile().mkdirs();
        if (bytes != null) {
            Files.write(file.toPath(), bytes);
            return;
        }
        // One question Q1 with answer B and two options: A is plain text, and B is marked as an
        // image with an image URL, which the migration turns into the T1Q1B.jpg file name.
        ArrayList<QuestionItem> questions = GsonUtil.instance().fromJson("[{questionid:'Q1',title:'Which?',points:'2',type:1,"
                + "answer:'B',filetype:'',fileurl:'',options:[{label:'A',isimage:0,content:'a'},"
                + "{label:'B',isimage:1,image:'http://x/b.jpg',content:''}]}]", new TypeToken<ArrayList<QuestionItem>>() {
        }.getType());
        // The list is written with Java serialization, the form the migration must read back for
        // the answer check to pass.
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file.toPath()))) {
            out.writeObject(questions);
        }
    }

    private java.nio.file.Path downloaded(String name) {
        // The name is appended to the download path as is, so the path must already end with a
        // separator.
        return new File(UserSetting.instant(app).getDownloadPath() + name).toPath();
    }
}
