/*
 * Writes a list of files, given relative to a source folder, into one zip archive, posting
 * progress and a final result through a handler. A first pass sums file sizes to scale progress;
 * the second streams each regular file into its own entry using the activity's buffer size and the
 * given compression level. On failure the partial archive is deleted. A shared AtomicBoolean lets
 * at most one result be posted among everything holding that flag.
 */
package app.dordanor;

import android.os.Handler;
import android.util.Log;

import com.fenronia.viewpoint2.MainActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.ResultKt;

import kotlin.Result.Failure;
import base.ResultUtils;
import kotlin.Unit;
import kotlin.io.CloseableKt;

import tasks.ResultPoster;

import app.platform.method.MethodResult;

public final class ZipTask implements Runnable {
    public final MainActivity activity;
    public final MethodResult callback;
    public final AtomicBoolean done;
    public final List entries;
    public final Handler handler;
    public final int level;
    public final String sourceDir;
    public final String zipPath;

    public ZipTask(List list, MainActivity mainActivity, String str, String str2, int i, Handler handler, MethodResult methodResult, AtomicBoolean atomicBoolean) {
        this.entries = list;
        this.activity = mainActivity;
        this.sourceDir = str;
        this.zipPath = str2;
        this.level = i;
        this.handler = handler;
        this.callback = methodResult;
        this.done = atomicBoolean;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Ref.IntRef entryCount = new Ref.IntRef();
        Iterator it = this.entries.iterator();
        long total = 0;
        long written = 0;
        while (it.hasNext()) {
            String next = (String) it.next();
            Object size;
            try {
                // A missing file reports length 0, and any thrown error is also counted as 0, so
                // the total only scales progress and never stops the task.
                size = Long.valueOf(new File(new File(this.sourceDir), next).length());
            } catch (Throwable th) {
                size = ResultKt.createFailure(th);
            }
            if (size instanceof Failure) {
                size = 0L;
            }
            total += ((Number) size).longValue();
        }
        Object outcome;
        try {
            File parentFile = new File(this.sourceDir);
            File file = new File(this.zipPath);
            File parentFile2 = file.getParentFile();
            if (parentFile2 != null) {
                // Creates missing parent folders of the archive; a folder that cannot be made
                // surfaces as a failure when the output stream opens.
                parentFile2.mkdirs();
            }
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file), this.activity.bufferSize));
            try {
                zos.setLevel(this.level);
                byte[] buf = new byte[this.activity.bufferSize];
                written = 0;
                long lastReported = 0;
                for (Object entry : this.entries) {
                    String rel = (String) entry;
                    File src = new File(parentFile, rel);
                    // Entries that are not regular files, such as folders or missing paths, are
                    // skipped and not counted.
                    if (src.isFile()) {
                        String name = rel;
                        Intrinsics.checkNotNullParameter(name, "<this>");
                        // Zip entry names always use '/' separators, whatever the platform
                        // separator is.
                        String strReplace = name.replace(File.separatorChar, '/');
                        Intrinsics.checkNotNullExpressionValue(strReplace, "replace(...)");
                        zos.putNextEntry(new ZipEntry(strReplace));
                        FileInputStream input = new FileInputStream(src);
                        try {
                            while (true) {
                                int n = input.read(buf);
                                if (n <= 0) {
                                    break;
                                }
                                zos.write(buf, 0, n);
                                written += (long) n;
                                // Report progress roughly every percent of the total size.
                                if (total > 0 && written - lastReported >= total / 100) {
                                    this.handler.post(new ZipProgressRunnable(this.activity, (double) written / total));
                                    lastReported = written;
                                }
                            }
                        } catch (Throwable th2) {
                            try {
                                throw th2;
                            } catch (Throwable th3) {
                                // The input is closed with the original error attached before it
                                // is rethrown to the outer handler.
                                CloseableKt.closeFinally(input, th2);
                                throw th3;
                            }
                        }
                        input.close();
                        zos.closeEntry();
                        entryCount.element++;
                    }
                }
                zos.close();
                outcome = Unit.INSTANCE;
            } catch (Throwable th4) {
                try {
                    throw th4;
                } catch (Throwable th5) {
                    // Closing the archive on failure keeps the first error as the one reported.
                    CloseableKt.closeFinally(zos, th4);
                    throw th5;
                }
            }
        } catch (Throwable th6) {
            outcome = ResultKt.createFailure(th6);
        }
        // Success means the outcome holds no exception; written and entryCount then show how far
        // the loop got in either case.
        Throwable failureOrNull = ResultUtils.exceptionOrNull(outcome);
        if (failureOrNull == null) {
            Log.i(this.activity.zipName, "done: " + entryCount.element + " entries, " + written + " of " + total + " bytes");
            ZipResultAction responseSuccess = new ZipResultAction(this.callback, entryCount, 0);
            // Only the first completion flips the shared flag, so if it was already set this
            // result is dropped.
            if (this.done.compareAndSet(false, true)) {
                this.handler.post(new ResultPoster(this.activity, responseSuccess, 4));
                return;
            }
            return;
        }
        Log.e(this.activity.zipName, "failed after " + entryCount.element + " entries, " + written + " of " + total + " bytes", failureOrNull);
        try {
            // The partial archive is removed; a failure to delete is ignored so the error is still
            // reported.
            new File(this.zipPath).delete();
        } catch (Throwable th7) {
            ResultKt.createFailure(th7);
        }
        ZipResultAction responseSuccess2 = new ZipResultAction(this.callback, failureOrNull, 1);
        if (this.done.compareAndSet(false, true)) {
            this.handler.post(new ResultPoster(this.activity, responseSuccess2, 4));
        }
    }
}
