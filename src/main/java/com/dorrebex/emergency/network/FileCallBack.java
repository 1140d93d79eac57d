/*
 * Saves a downloaded attachment to a download folder on external storage and reports progress to a
 * BaseHandler through message codes. Code 0 means the server answered successfully and writing is
 * about to start, 1 means the file is fully written and 2 means failure. The file name comes from
 * CommonPlugins.attachmentName, which is read when the response arrives.
 */
package com.dorrebex.emergency.network;

import com.dorrebex.emergency.H5Plugins.CommonPlugins;
import com.dorrebex.emergency.base.BaseHandler;
import com.dorrebex.emergency.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FileCallBack implements Callback{

    private BaseHandler baseHandler;

    public FileCallBack(BaseHandler baseHandler) {
        this.baseHandler = baseHandler;
    }

    public BaseHandler getBaseHandler() {
        return baseHandler;
    }

    public void setBaseHandler(BaseHandler baseHandler) {
        this.baseHandler = baseHandler;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure sends the same code 2 as a non-2xx response, so the handler cannot
        // tell the two apart.
        baseHandler.sendEmptyMessage(2);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // The body is closed so that the connection is released before the early return.
            response.body().close();
            baseHandler.sendEmptyMessage(2);
            return;
        }
        // Code 0 goes out before the folder or file is touched, so a code 2 can still follow it.
        baseHandler.sendEmptyMessage(0);

        byte[] buff = new byte[2048];
        InputStream isr = response.body().byteStream();
        String filePath = FileUtils.getExternalStorageFile() + "/ZSJMEmergency/download";
        File fileDir = new File(filePath);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        File file = new File(fileDir,CommonPlugins.attachmentName);
        // A name that resolves outside the folder, such as one starting with "../", is refused
        // before any file is opened.
        if (!isInsideDir(fileDir, file)) {
            response.body().close();
            baseHandler.sendEmptyMessage(2);
            return;
        }
        // Opening the stream empties any existing file of the same name before the new bytes are
        // copied in.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            int len = -1;
            while((len = isr.read(buff)) != -1){
                fos.write(buff,0, len);
            }
            fos.flush();
        } catch (IOException e) {
            // a broken download is not kept: openIfDownloaded would open it as the attachment
            file.delete();
            baseHandler.sendEmptyMessage(2);
            return;
        } finally {
            fos.close();
            response.body().close();
            if(isr != null){
                isr.close();
            }
        }
        // This is reached only after the whole body was copied and flushed without an IOException.
        baseHandler.sendEmptyMessage(1);

    }

    /**
     * Both paths are made canonical so that "..", "." and symlinks are resolved. The trailing
     * separator stops a sibling such as ".../download2/x" from passing as inside ".../download".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
