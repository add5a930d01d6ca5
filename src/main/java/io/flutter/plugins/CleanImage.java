/*
 * Exposes one Flutter method, "clean", on the CLEAN_IMAGE channel; it deletes the plain files
 * directly inside the app's external files directory. The single instance comes from getInstance.
 * Its constructor stores the messenger and context and then calls init to install the handler, so
 * the channel is live as soon as the instance exists.
 */
package io.flutter.plugins;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public class CleanImage {
    /**
     * Channel name; the Dart side must use exactly this string to reach the handler installed in
     * init.
     */
    private static final String CLEAN_IMAGE = "clean.flutter.io/cleanImage";
    private MethodChannel methodChannelClean;


    private BinaryMessenger mMessenger;
    private static CleanImage mCleanImage;
    private Context mContext;

    private  CleanImage(BinaryMessenger messenger, Context context) {
        mMessenger = messenger;
        mContext = context;
        init();
    }

    /**
     * Not recursive: only regular files that are direct children are removed, so subdirectories
     * and everything inside them stay. A path that is not a directory, or whose listing returns
     * null, does nothing. Exceptions are logged, not rethrown, so the caller still reports
     * success.
     */
    private void deleteDirectory(String path) {
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File file1 : files) {
                        Log.d("InternalStoragePath", "deleteDirectory: "+file1);
                        if (file1.isFile()){
                            file1.delete();
                            Log.d("InternalStoragePath", "文件删除成功: " + file1.getAbsolutePath());

                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DeleteFile", "文件删除失败: " + e.getMessage());
        }
    }
    /**
     * Later calls return the first instance and ignore their arguments, so the channel stays bound
     * to the first messenger and context.
     */
    public static CleanImage getInstance(@NonNull BinaryMessenger messenger, @NonNull Context context) {
        if (mCleanImage == null) {
            synchronized (CleanImage.class) {
                if (mCleanImage == null) {
                    mCleanImage = new CleanImage(messenger,context);
                }
            }
        }
        return mCleanImage;
    }

    private void init() {
        methodChannelClean = new MethodChannel(mMessenger,CLEAN_IMAGE);
        methodChannelClean.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result response) {
                if (call.method.equals("clean")) {
                    Log.d("InternalStoragePath", call.method);
                    String message;
                    // getExternalFilesDir(null) returns null when external storage is unavailable;
                    // that case is answered with the "cleanFailed" error instead of a success
                    // carrying the path.
                    File internalStorageDir = mContext.getExternalFilesDir(null);
                    if (internalStorageDir != null) {
                        String internalStoragePath = internalStorageDir.getAbsolutePath();
                        Log.d("InternalStoragePath", internalStoragePath);
                        deleteDirectory(internalStoragePath);
                        message = "内部存储目录: " + internalStoragePath;
                        response.success(message);
                    } else {
                        message = "无法获取内部存储目录";
                        response.error("cleanFailed", message, null);
                    }

                    Log.d("InternalStoragePath", message);
                } else {
                    response.notImplemented();
                }
            }
        });
    }
}
