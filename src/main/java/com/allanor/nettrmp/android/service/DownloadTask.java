/*
 * One-shot worker thread that downloads one pending file belonging to a link whose state is START.
 * run picks the first unfinished FileInfo of the first such link and streams it over HTTP into a
 * presized cache file. When the download is done it moves the file into the download folder, and
 * along the way it saves progress about once a second. Each attempt ends in EndDownload, which
 * releases the streams, marks the FileInfo finished or resets it, and reports end(false). A run
 * that finds nothing reports end(true) instead.
 */
package com.allanor.nettrmp.android.service;

import android.content.Context;
import android.util.Log;

import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoDownloadState;
import com.allanor.nettrmp.android.db.DBDaoFileInfo;
import com.allanor.nettrmp.android.model.DownloadState;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.FileInfo;
import com.allanor.nettrmp.android.util.FileOperate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

class DownloadTask extends Thread {

    private WeakReference<Context> context;
    private FileInfo fileInfo = null;
    /**
     * These are fields so that EndDownload can release whichever of them were opened, on any exit
     * path.
     */
    private HttpURLConnection conn = null;
    private RandomAccessFile raf = null;
    private InputStream input = null;
    private String savepath = null;
    private String cachepath = null;
    private final OnTaskEnd onTaskEnd;

    DownloadTask(Context context, OnTaskEnd onTaskEnd) {
        this.context = new WeakReference<>(context);
        this.onTaskEnd = onTaskEnd;
    }

    /**
     * On error the FileInfo goes back to unfinished with zero progress, and both the cache file
     * and any save-path file are deleted. On success it becomes finished, with progress equal to
     * its length. Either way it is saved before the listener is told.
     */
    private void EndDownload(boolean iserror) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (conn != null) {
            conn.disconnect();
        }
        try {
            if (raf != null) {
                raf.close();
            }
            raf = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (iserror) {
            fileInfo.setIsfinish(0);
            fileInfo.setFinished(0);
            // The paths stay null when resolveInside rejected the name, so nothing is deleted in
            // that case.
            if (cachepath != null) {
                FileOperate.deleteFile(cachepath);
            }
            if (savepath != null) {
                FileOperate.deleteFile(savepath);
            }
        } else {
            fileInfo.setIsfinish(1);
            fileInfo.setFinished(fileInfo.getLength());
        }
        DBDaoFileInfo.instant(context.get()).update(fileInfo);
        onTaskEnd.end(false);
    }

    @Override
    public void run() {
        GetDonloadfile();
        // A null fileInfo means no START link had an unfinished file.
        if (fileInfo == null) {
            onTaskEnd.end(true);
        } else {
            downloadfile();
        }
    }

    private void GetDonloadfile() {
        List<DownloadState> dsl = DBDaoDownloadState.instant(context.get()).getALL();
        for (DownloadState ds : dsl) {
            if (ds.getDownloadEDownloadState() == EDownloadState.START) {
                Log.i("NETTRMP_FILE_DOWNLOAD", "StateCheck:" + ds.getDownloadLinkId() + ":" + ds.getDownloadEDownloadState());
                List<FileInfo> fl = DBDaoFileInfo.instant(context.get()).getByLinkId(ds.getDownloadLinkId());
                for (FileInfo file : fl) {
                    if (file.getIsfinish() == 0) {
                        Log.i("NETTRMP_FILE_DOWNLOAD", "FileCheck:" + file.getFileName() + ":" + file.getIsfinish());
                        fileInfo = file;
                        break;
                    }
                }
                // A START link with no unfinished file is closed as END and saved, and the scan
                // moves on to the next link.
                if (fileInfo == null) {
                    ds.setDownloadEDownloadState(EDownloadState.END);
                    DBDaoDownloadState.instant(context.get()).update(ds);
                }
            }
            if (fileInfo != null) {
                break;
            }
        }
    }

    private void downloadfile() {
        try {
            // Both paths are checked before any network work. A rejected name throws IOException
            // and ends in EndDownload(true).
            String save = resolveInside(UserSetting.instant(context.get()).getDownloadPath(), fileInfo.getFileName());
            String cache = resolveInside(UserSetting.instant(context.get()).getSelfCache(), fileInfo.getFileName());
            savepath = save;
            cachepath = cache;
            Log.i("NETTRMP_FILE_DOWNLOAD", "startDownload:" + fileInfo.getFileName());
            // An existing file at the save path counts as already downloaded, and the server is
            // not contacted.
            if (new File(savepath).exists()) {
                EndDownload(false);
                Log.i("NETTRMP_FILE_DOWNLOAD", "FileExist:" + fileInfo.getFileName());
                return;
            }
            URL url = new URL(fileInfo.getFileurl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");


            if (conn.getResponseCode() == 200) {
                long length = conn.getContentLength();
                Log.i("NETTRMP_FILE_DOWNLOAD", "FileLength:" + fileInfo.getFileName() + ":" + length);
                // getContentLength gives -1 when the length is unknown, and that is treated as a
                // failure because the placeholder file needs a size.
                if (length < 0) {
                    EndDownload(true);
                    return;
                }
                // Writing goes to the cache path, and only a fully read stream is moved to the
                // save path.
                raf = new RandomAccessFile(cachepath, "rw");
                raf.setLength(length);//创建一个跟网络文件大小相等的占位文件
                raf.seek(0);//把文件搜索指针指向文件开始
                fileInfo.setLength(length);
                long index = 0;
                input = conn.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                long time = System.currentTimeMillis();
                Log.i("NETTRMP_FILE_DOWNLOAD", "StratReadFile:" + fileInfo.getFileName());
                for (; ; ) {
                    int len = input.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    index += len;
                    raf.write(buffer, 0, len);
                    // Progress is saved at most about once per second rather than once per 4 KB
                    // buffer. The same check re-reads the link state, so a stopped or removed link
                    // aborts at the next check and its partial file is discarded.
                    if (System.currentTimeMillis() - time > 1000) {
                        DownloadState ds = DBDaoDownloadState.instant(context.get()).getByID(fileInfo.getLinkid());
                        Log.d("NETTRMP_FILE_DOWNLOAD", "FileDownload:" + fileInfo.getFileName() + ":" + index);
                        time = System.currentTimeMillis();
                        fileInfo.setFinished(index);
                        DBDaoFileInfo.instant(context.get()).update(fileInfo);
                        if (ds == null || ds.getDownloadEDownloadState() != EDownloadState.START) {
                            EndDownload(true);
                            return;
                        }
                    }
                }
                raf.close();
                FileOperate.moveFile(cachepath, savepath);
                EndDownload(false);
            } else {
                Log.e("NETTRMP_FILE_DOWNLOAD", "FileGetError:" + fileInfo.getFileName() + ":" + conn.getResponseCode());
                EndDownload(true);
            }
        } catch (Exception e) {
            Log.i("NETTRMP_FILE_DOWNLOAD", "Error:" + fileInfo.getFileName() + ":" + e.getMessage());
            e.printStackTrace();
            EndDownload(true);
        }
    }

    /**
     * Canonicalizes base and base+name and requires the target to lie under the base folder. For
     * base /sdcard/dl/ and name ../x, the target resolves to /sdcard/x, which lacks the prefix, so
     * the method throws. The returned path is a plain concatenation, so a base with no trailing
     * separator fails for every name: /sdcard/dl plus x gives /sdcard/dlx.
     */
    private static String resolveInside(String base, String name) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String targetPath = new File(base + name).getCanonicalPath();
        if (!targetPath.startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return base + name;
    }

    /**
     * nothingWaiting is true only when nothing was waiting to download, and false after any
     * attempt, even a failed one.
     */
    interface OnTaskEnd {
        void end(boolean nothingWaiting);
    }
}
