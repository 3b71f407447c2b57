/*
 * Compares a server version with the installed versionCode. When the server's is higher, it shows
 * a dialog whose update button downloads the APK through xUtils into app storage and then hands
 * the file to the system installer. Callers choose forceCheckUpdateInfo or normalCheckUpdateInfo,
 * which differ only in whether the dialog can be dismissed. Each instance keeps the Context it was
 * created with and uses it for the dialog, toasts, storage and starting the installer.
 */
package com.talvanex.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.talvanex.utils.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 版本更新：比较服务器版本号，有新版本时弹框，下载 apk 后交给系统安装
 */
public class UpdateVersionController {
    private Context context;

    private UpdateVersionController(Context context) {
        this.context = context;
    }

    /**
     * 每次返回绑定到这个 context 的新实例，弹框显示在调用者的界面上
     */
    public static UpdateVersionController getInstance(Context context) {
        return new UpdateVersionController(context);
    }

    /**
     * 当前应用的版本号（versionCode）
     */
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returning -1 makes any server version of 0 or more look newer, so a failed lookup
            // still offers the update.
            return -1;
        }
    }

    /**
     * 强制升级：不能取消
     */
    public void forceCheckUpdateInfo(AppUpdateInfo info) {
        checkUpdateInfo(info, true);
    }

    /**
     * 非强制升级：可以“以后再说”
     */
    public void normalCheckUpdateInfo(AppUpdateInfo info) {
        checkUpdateInfo(info, false);
    }

    private void checkUpdateInfo(final AppUpdateInfo info, boolean force) {
        // Server 13 against installed 12 shows the dialog; 12 against 12 shows the toast. A null
        // or non-numeric vercode throws here.
        if (Double.parseDouble(info.getVercode()) <= getVerCode(context)) {
            ToastUtils.toastShow(context, "已是最新版本", Toast.LENGTH_SHORT);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(info.getDescription())
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(info.getApk_url());
                    }
                });
        // A forced update gets no dismiss button, and setCancelable(false) also blocks Back and
        // outside taps, so updating is the only choice.
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void downloadApk(String url) {
        // App-specific external storage is null when shared storage is unavailable, so the
        // internal cache directory is used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(new File(dir, "update.apk").getAbsolutePath());
        ToastUtils.toastShow(context, "正在下载新版本...", Toast.LENGTH_SHORT);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A file: URI with the APK MIME type, which routes the intent to the package
                // installer.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // NEW_TASK lets the start work when context is not an activity, such as an
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The dialog is already gone, so the user must check again to retry.
                ToastUtils.toastShow(context, "下载失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
