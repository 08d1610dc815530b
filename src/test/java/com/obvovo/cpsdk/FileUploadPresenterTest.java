/*
 * Tests FileUploadPresenter's upload flow against a local test server: a check request, slice
 * uploads, a merge, retries and error codes, plus the copy-record upload. Each test writes random
 * temporary files, starts an upload and uses await to wait for the single result the callback
 * stores, either a FileUploadMediaInfo or an Integer error code. drain counts and removes recorded
 * requests, so a test sees only the slices its own upload sent. sendFirstSlice uses FileExistsTask
 * and UploadFileUtil directly to leave an upload half done before the presenter resumes it.
 */
package com.obvovo.cpsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvovo.cpsdk.bean.upload.CommentFileBean;
import com.obvovo.cpsdk.bean.upload.CopyRecInfo;
import com.obvovo.cpsdk.bean.upload.FileUploadMediaInfo;
import com.obvovo.cpsdk.http.HttpCallBack;
import com.obvovo.cpsdk.task.FileExistsTask;
import com.obvovo.cpsdk.task.UploadFileUtil;
import com.obvovo.cpsdk.utils.MD5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIn;
import standin.StandInServer;
import standin.UploadEndpoints;

/** File upload (check, slices, merge, retries, error codes) and copy info through FileUploadPresenter. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadPresenterTest {
    private static final String CHECK = "/game/cpsdk/api/upload/checkFile";
    /**
     * 5 MiB is 5,242,880 bytes; in these tests a file of MB5 + 1000 bytes goes up as two slices
     * and one of 3000 bytes as one slice.
     */
    private static final int MB5 = 5 * 1024 * 1024;
    private StandInServer server;
    private FileUploadPresenter presenter;
    /**
     * Holds the success info or the error code until await takes it; null means no result yet.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // Matches the secret given to MiguSdk.init, so requests pass the server's signature check.
        StandInServer.appSecret = "h7-secret";
        MiguSdk.init(RuntimeEnvironment.getApplication(), "h7-key", "h7-secret", "h7-game");
        presenter = new FileUploadPresenter();
        presenter.setFileUploadCallBack(new FileUploadPresenter.FileUploadCallBack() {
            @Override
            public void success(FileUploadMediaInfo info) {
                result.set(info);
            }

            @Override
            public void fail(int errorCode) {
                result.set(errorCode);
            }
        });
    }

    @After
    public void tearDown() {
        // Restores the secret after the refused-check test changes it, so later tests are signed
        // correctly.
        StandInServer.appSecret = "h7-secret";
    }

    private Object await(AtomicReference<Object> ref) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            // Idling runs callbacks posted to the main thread, and the sleep gives network threads
            // time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // getAndSet empties the slot, so the same reference can be awaited again.
        return ref.getAndSet(null);
    }

    private File file(String name, int size) throws Exception {
        byte[] b = new byte[size];
        // Random content gives each file its own MD5, so a file is not already complete on the
        // server from an earlier test.
        new Random(System.nanoTime()).nextBytes(b);
        File f = new File(Files.createTempDirectory("h7").toFile(), name);
        Files.write(f.toPath(), b);
        return f;
    }

    private int drain(String path) throws Exception {
        // A timeout of 0 returns only requests already recorded, so this counts and removes them
        // without waiting.
        int n = 0;
        while (server.take(path, 0) != null) n++;
        return n;
    }

    /** The merged file the server serves at mediaUrl is the uploaded one. */
    private void assertMerged(Object r, File f) throws Exception {
        assertTrue(String.valueOf(r), r instanceof FileUploadMediaInfo);
        FileUploadMediaInfo info = (FileUploadMediaInfo) r;
        assertNotNull(info.mediaId);
        // Downloads the merged file from mediaUrl and compares it byte for byte with the local
        // file.
        try (InputStream in = new URL(info.mediaUrl).openStream()) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void smallFileUploadsWholeAndSecondUploadReturnsAtOnce() throws Exception {
        File f = file("small.bin", 3000);
        // Clears slices left by earlier tests so the count below belongs to this upload alone.
        drain(UploadEndpoints.SLICE_PATH);
        presenter.uploadFile(f.getPath(), 2, 1);
        Object first = await(result);
        assertMerged(first, f);
        // 3000 bytes fit in a single slice.
        assertEquals(1, drain(UploadEndpoints.SLICE_PATH));

        presenter.uploadFile(f.getPath(), 2, 1);       // status 1: no slice, no merge
        FileUploadMediaInfo again = (FileUploadMediaInfo) await(result);
        // Uploading the same file again returns the same mediaId at once.
        assertEquals(((FileUploadMediaInfo) first).mediaId, again.mediaId);
        assertEquals(0, drain(UploadEndpoints.SLICE_PATH));
    }

    @Test
    public void bigFileGoesInSlicesAndPartialUploadSendsOnlyMissingSlices() throws Exception {
        File big = file("big.bin", MB5 + 1000);
        drain(UploadEndpoints.SLICE_PATH);
        presenter.uploadFile(big.getPath(), 1, 1);
        assertMerged(await(result), big);
        // MB5 + 1000 bytes take two slices.
        assertEquals(2, drain(UploadEndpoints.SLICE_PATH));

        // Another file whose first slice already reached the server before.
        File part = file("part.bin", MB5 + 2000);
        // Slice 0 is the first MB5 bytes of a two-slice upload, which leaves only slice 1 for the
        // presenter to send.
        sendFirstSlice(part, 2, MB5);
        presenter.uploadFile(part.getPath(), 1, 1);
        assertMerged(await(result), part);
        StandInServer.Request only = server.take(UploadEndpoints.SLICE_PATH, 0);
        // Content-Length lines are stripped so the multipart text can be searched for the form
        // field index with value 1.
        assertTrue(only.text().replaceAll("Content-Length: \\d+\r\n", "").contains("name=\"index\"\r\n\r\n1\r\n"));
        // Slice 1 was the only slice the presenter sent.
        assertNull(server.take(UploadEndpoints.SLICE_PATH, 0));
    }

    /** An upload that stopped before merging, with every slice on the server, is merged. */
    @Test
    public void partialUploadWithEverySliceHeldMerges() throws Exception {
        File held = file("held.bin", 3000);
        // The whole 3000-byte file goes up as slice 0 of one, so the presenter has only the merge
        // left.
        sendFirstSlice(held, 1, 3000);
        presenter.uploadFile(held.getPath(), 1, 1);
        assertMerged(await(result), held);
        assertNull(server.take(UploadEndpoints.SLICE_PATH, 0));
    }

    /** Opens an upload of f in sections slices and sends its first size bytes as slice 0, as an earlier run would. */
    private void sendFirstSlice(File f, int sections, int size) throws Exception {
        // The check opens the upload and returns the fileId that slice uploads refer to; the name,
        // length and MD5 describe the file.
        FileExistsTask check = new FileExistsTask(1, f.getName(), f.length(), MD5Utils.getFileMD5(f), sections, 1);
        final AtomicReference<Object> checked = new AtomicReference<>();
        check.setOnRequestListener(r -> checked.set(r.getData()));
        check.execute();
        String fileId = ((CommentFileBean) await(checked)).fileId;
        File slice0 = new File(f.getParent(), "slice0");
        // Arrays.copyOf cuts the contents to size bytes for slice 0.
        Files.write(slice0.toPath(), Arrays.copyOf(Files.readAllBytes(f.toPath()), size));
        final AtomicReference<Object> sent = new AtomicReference<>();
        UploadFileUtil.getInstance().uploadFile("t", FileUploadPresenter.releaseUploadUrl, slice0.getPath(), 0, fileId,
                new HttpCallBack<Object>() {
                    @Override
                    public void success(Object o) {
                        sent.set("ok");
                    }
                });
        assertEquals("ok", await(sent));
        // Removes this slice from the record so later counts see only the presenter's slices.
        drain(UploadEndpoints.SLICE_PATH);
    }

    @Test
    public void emptyPathFailsWith4AndRefusedCheckFailsWith1AfterRetries() throws Exception {
        presenter.uploadFile("", 1, 1);
        // An empty path fails with 4 before uploadFile returns, so no waiting is needed.
        assertEquals(4, result.getAndSet(null));

        File f = file("refused.bin", 100);
        StandInServer.appSecret = "not-the-sdk-secret";   // every check is refused (bad signature)
        drain(CHECK);
        presenter.uploadFile(f.getPath(), 1, 1);
        assertEquals(1, await(result));
        // Error 1 comes only after 4 check requests, each one refused.
        assertEquals(4, drain(CHECK));
    }

    @Test
    public void uploadCopyRecInfoSuccessAndFailure() throws Exception {
        final AtomicReference<Object> got = new AtomicReference<>();
        FileUploadPresenter.UploadCopyCallBack cb = new FileUploadPresenter.UploadCopyCallBack() {
            @Override
            public void success(CopyRecInfo info) {
                got.set(info);
            }

            @Override
            public void fail(String message) {
                got.set(message);
            }
        };
        presenter.uploadCopyRecInfo("rec-1", "识别信息", "文案", 3, cb);
        CopyRecInfo info = (CopyRecInfo) await(got);
        // On success the callback echoes the id, content and type that were sent.
        assertEquals("rec-1", info.copyRecId);
        assertEquals("文案", info.copyContent);
        assertEquals(3, info.type);

        presenter.uploadCopyRecInfo("", "识别信息", "文案", 3, cb);   // the server refuses a record without id
        Object msg = await(got);
        // The refusal message names the copyRecId field.
        assertTrue(String.valueOf(msg), msg instanceof String && ((String) msg).contains("copyRecId"));
    }
}
