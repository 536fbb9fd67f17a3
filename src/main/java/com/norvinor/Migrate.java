/*
 * Runs a one-time game-data migration before handing off to the Unity player activity. onCreate
 * builds a full-screen layout, and checkAssets then ends at once in two cases: when the preference
 * flag shows migration is done, or when no bundled asset data exists below Android 11. Otherwise
 * it shows a spinner and sets startNotResult, so onResume runs the storage-permission check. Once
 * write permission is held, startMigrate starts a worker thread. The thread either copies the
 * bundled asset tree to the external storage root or moves per-package folders from each storage
 * volume into the app's obb and data directories. It then posts message 1 to MigrateHandler, which
 * calls endMigrate(true) on the main thread.
 */
package com.norvinor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.MessagingUnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Migrate extends Activity {

    /**
     * Handler() with no arguments binds to the looper of the thread that builds it. This field is
     * set while the activity is constructed, so the worker's message is handled on the main
     * thread. Only a weak reference to the activity is kept, so a queued message does not hold a
     * closed activity in memory.
     */
    private static class MigrateHandler extends Handler {

        private final WeakReference<Migrate> activityRef;

        public MigrateHandler(Migrate context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled; startMigrate's worker sends it after the copy or move
            // returns. Any other code is ignored.
            switch (msg.what) {
                case 1:
                    Migrate activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        // isDestroyed exists only from API 17, so older versions rely on the
                        // isFinishing check alone.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed()) {
                            activity.endMigrate(true);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Set to this activity in onCreate. showProgressView, showPermissionDialog and moveData read
     * it, so they must run after onCreate.
     */
    private Context context;//初始化当前Activity的上下文
    private MigrateHandler handler = new MigrateHandler(this);

    /**
     * 是否请求权限。记录是否曾经请求过权限，判断用户是否勾选"不再提示"按钮，如果勾选了，则需要提示用户及时取消勾选，以免影响使用。
     */
    private boolean permissionRequested = false;
    /**
     * 返回按钮对话框
     */
    private AlertDialog dialog;

    /**
     * When true, the next onResume runs checkPermission. It is set when the spinner appears and
     * before a permission prompt or the settings dialog. It is cleared when a permission result
     * arrives or the worker starts.
     */
    private boolean startNotResult = false;

    /**
     * 请求权限
     */
    private void requestStoragePermission() {
        // Nothing is requested or shown once the activity is finishing or destroyed.
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // shouldShowRequestPermissionRationale returns false both before any request and after the
        // user picks "don't ask again". Checking it only after an earlier request singles out the
        // second case, in which the system prompt would not appear, so the settings dialog is used
        // instead.
        boolean deniedShow = false;
        if (permissionRequested) {
            for (String permission : permissions) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    deniedShow = true;
                    break;
                }
            }
        }
        permissionRequested = true;
        // Makes the onResume that follows the prompt or the settings screen check the permission
        // again.
        startNotResult = true;
        if (deniedShow) {
            log("isDeniedShow");
            showPermissionDialog();
        } else {
            log("requestPermissions");
            // Request code 11 is the one onRequestPermissionsResult matches.
            requestPermissions(permissions, 11);
        }
    }

    /**
     * 检测Asset资源文件夹中是否存在数据包，存在就直接Copy进入存储空间
     */
    private boolean hasAssetData = false;

    /**
     * A non-empty listing of the asset data folder means bundled data will be copied. An
     * IOException leaves hasAssetData false, so the code takes the same path as having no assets.
     */
    private void checkAssets() {
        hasAssetData = false;
        try {
            AssetManager assetManager = getAssets();
            String[] files = assetManager.list("25GameData");
            if (files != null && files.length > 0) {
                hasAssetData = true;
            }
            log("asset->" + Arrays.toString(files));
        } catch (IOException e) {
            log("asset->" + e.getClass().getName());
            e.printStackTrace();
        }
        if (!hasAssetData) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {//没有资源包且低于安卓11时，不做数据迁移
                endMigrate(false);
                return;
            }
        }
        // The flag written by markMigrated makes migration one-time. Once it is true, later
        // launches go straight to endMigrate(false), which does not write it again.
        SharedPreferences sharedPreferences = getSharedPreferences("sp_file_name_aiwu_migrate", MODE_PRIVATE);
        boolean isMigrate = sharedPreferences.getBoolean("sp_key_name_is_migrate", false);
        if (!isMigrate) {
            // The spinner starts no work itself. The startNotResult flag it sets lets onResume,
            // which follows onCreate, begin the permission check.
            showProgressView();
        } else {
            endMigrate(false);
        }
    }

    /**
     * 检测权限
     */
    private void checkPermission() {
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        // Only write permission is checked. If it is missing, both read and write are requested.
        int grantedResult = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        log("grantedResult = " + grantedResult);
        if (grantedResult != PackageManager.PERMISSION_GRANTED) {
            log("PackageManager.PERMISSION_GRANTED = " + PackageManager.PERMISSION_GRANTED);
            requestStoragePermission();
        } else {
            log("startMigrate");
            startMigrate();// 如果已经授权了，可直接进行迁移操作
        }
    }

    /**
     * AssetManager.list returns an empty array for a plain file, so a non-empty listing is treated
     * as a folder and each child is copied recursively. The asset folder's root maps onto
     * targetPath. For example, child Android/obb/pkg/main.obb with target /storage/emulated/0
     * becomes /storage/emulated/0/Android/obb/pkg/main.obb.
     */
    private void copyAsset(String sourcePath, String targetPath) {
        log("copyAsset->sourcePath = " + sourcePath + ";targetPath = " + targetPath);
        try {
            AssetManager assetManager = getAssets();
            String[] paths = assetManager.list(sourcePath);
            if (paths != null && paths.length != 0) {
                // 确保应用的外部目录已创建
                if (targetPath.contains("/Android/obb")) {
                    // The returned File values are unused; these calls are made for their side
                    // effect of creating the app's own external folder if it is absent.
                    this.getObbDir();
                } else if (targetPath.contains("/Android/data")) {
                    this.getExternalCacheDir();
                } else if (targetPath.contains("/Android")) {
                    this.getExternalCacheDir();
                }
                File file = new File(targetPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                log("copyAsset->directory = " + file.getPath());
                for (String path : paths) {
                    copyAsset(sourcePath + "/" + path, targetPath + "/" + path);//递归调用自身
                }
            } else {
                // FileOutputStream truncates an existing file, so a file already at the target is
                // overwritten.
                File file = new File(targetPath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                log("copyAsset->file = " + file.getPath());
                copyStream(assetManager.open(sourcePath), new FileOutputStream(file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The resource list names existing variables, so both streams are closed on success and on
     * failure. Data moves in 1 MiB chunks until read returns -1 at end of stream.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) {
        try (inputStream; outputStream) {
            byte[] bytes = new byte[1048576];
            int length;
            while ((length = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 45 dp at density 2.75 gives 123.75 + 0.5 = 124.25,
     * which becomes 124.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Created in onCreate before checkAssets, because showProgressView adds its box to it.
     */
    private FrameLayout rootLayout;//根布局。创建根布局，根布局进行所有内容的装载。

    /**
     * 结束迁移
     */
    private void endMigrate(boolean isComplete) {
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        // Only a finished or declined migration stores the flag. The early exits pass false
        // because no flag is needed.
        if (isComplete) {
            markMigrated(this);
        }
        log("endMigrate->isComplete=" + isComplete);
        // runOnUiThread runs the block at once when already on the main thread, as it is from
        // onCreate and the handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("endMigrate->runOnUiThread");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    Intent intent = new Intent(context, MessagingUnityPlayerActivity.class);
                    startActivity(intent);
                    log("runOnUiThread->startActivity");
                } catch (Exception e) {
                    log("runOnUiThread->" + e.getClass().getName());
                }
                finish();
            }
        });
    }

    /**
     * 获取所有的存储类型
     */
    private String[] getStoragePaths(Context context) {
        String[] volumePaths = null;
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            volumePaths = (String[]) getVolumePaths.invoke(storageManager);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (volumePaths != null) {
            List<String> stringList = new ArrayList<>();
            for (String volumePath : volumePaths) {
                //排除U盘、硬盘、类手机的盘
                if (volumePath.contains("/usb")
                        || volumePath.contains("/Private")
                        || volumePath.contains("/otg")) {
                    continue;
                }
                stringList.add(volumePath);
            }
            // Copies the kept paths into a new array in their original order.
            int i = 0;
            volumePaths = new String[stringList.size()];
            for (String s : stringList) {
                volumePaths[i] = s;
                i++;
            }
        } else {
            volumePaths = new String[0];
        }
        return volumePaths;
    }

    /**
     * 显示转圈提示
     */
    private void showProgressView() {
        // Builds a 200 dp white box with rounded corners, centred on the blue root, holding a 45
        // dp spinner above a text notice.
        int progressSize = dipToPx(context, 45f);
        int padding = dipToPx(context, 15f);
        int progressViewSize = dipToPx(context, 200f);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.WHITE);
        backgroundDrawable.setCornerRadius(dipToPx(context, 10f));//设置四个角的弧度
        linearLayout.setBackground(backgroundDrawable);
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(progressViewSize, progressViewSize);
        linearParams.gravity = Gravity.CENTER;
        rootLayout.addView(linearLayout, linearParams);
        ProgressBar progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(progressSize, progressSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#5d9cec")));
        }
        linearLayout.addView(progressBar, progressParams);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14f);
        textView.setText("正在初始化数据...\n请勿中途退出");
        textView.setPadding(padding, 0, padding, 0);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.topMargin = (padding * 3) / 2;
        linearLayout.addView(textView, textViewParams);
        // This flag is what lets onResume start the permission check. Without it, nothing moves on
        // from the spinner.
        startNotResult = true;
    }

    /**
     * 移动文件夹
     *
     * @param fromFile 来源
     * @param toFile   去向
     */
    private void moveDirectory(File fromFile, File toFile) {
        // moveDirectory and moveFile call each other. Each child is moved to the same name under
        // toFile, and subfolders come back here through moveFile.
        if (fromFile == null || toFile == null) {
            log("moveDirectory->fromFile == null || toFile == null");
            return;
        }
        if (!fromFile.exists()) {
            log("moveDirectory->fromFile not exists");
            return;
        }
        if (!toFile.exists()) {
            if (!toFile.mkdirs()) {
                log("moveDirectory->toFile.mkdirs() failed");
                return;
            }
        }
        // A non-folder source is handed straight to moveFile after the target folder is made.
        if (!fromFile.isDirectory()) {
            moveFile(fromFile, toFile);
            return;
        }
        log("moveDirectory->READ_EXTERNAL_STORAGE = " + checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
        log("moveDirectory->迁移文件夹：" + fromFile.getPath());
        File[] files = fromFile.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                moveFile(file, new File(toFile, file.getName()));
            }
            // The source is listed again and deleted only when empty, so any child that failed to
            // move keeps its parent folder in place.
            files = fromFile.listFiles();
            if (files == null || files.length == 0) {
                if (fromFile.delete()) {
                    log("moveDirectory->删除已迁移的文件夹");
                }
            }
        } else {
            log("moveDirectory->迁移文件夹：files == null || files.length == 0");
        }
    }

    /**
     * 移动文件
     *
     * @param fromFile 来源文件
     * @param toFile   去向文件
     */
    private void moveFile(File fromFile, File toFile) {
        // Folders are handed to moveDirectory, so only plain files reach Files.move.
        if (fromFile == null || toFile == null) {
            log("moveFile->fromFile == null || toFile == null");
            return;
        }
        if (!fromFile.exists()) {
            log("moveFile->fromFile not exists");
            return;
        }
        if (fromFile.isDirectory()) {
            moveDirectory(fromFile, toFile);
            return;
        }
        log("moveFile->迁移文件：" + fromFile.getName());
        Path fromPath = null;
        Path toPath = null;
        try {
            // toPath can throw InvalidPathException; that case is caught here and ends the move
            // with a log line.
            fromPath = fromFile.toPath();
            toPath = toFile.toPath();
        } catch (Exception e) {
            log("moveFile->" + e.getClass().getName());
            e.printStackTrace();
        }
        if (fromPath == null || toPath == null) {
            log("moveFile->fromPath == null || toPath == null");
            return;
        }
        try {
            // An atomic rename is tried first. If the file system cannot do it, for example across
            // volumes, a plain move that replaces the target is used instead. Any other
            // IOException is logged and the source stays where it is.
            Files.move(fromPath, toPath, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e1) {
            log("moveFile->AtomicMoveNotSupportedException");
            try {
                Files.move(fromPath, toPath, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ioException1) {
                log("moveFile->ioException1=" + ioException1.getMessage());
                ioException1.printStackTrace();
            }
        } catch (IOException ioException2) {
            log("moveFile->ioException2=" + ioException2.getMessage());
            ioException2.printStackTrace();
        }
    }

    /**
     * 迁移文件
     *
     * @return 来源和去向路径是否有效
     */
    private boolean moveFiles(String fromPathString, String toPathString) {
        // The File constructor fails only on a null string, which makes this method return false.
        // Otherwise it returns true whatever the move achieved, and moveData ignores the result.
        File fromFile = null;
        File toFile = null;
        try {
            fromFile = new File(fromPathString);
            toFile = new File(toPathString);
        } catch (Exception e) {
            log("moveFiles->" + e.getClass().getName());
            e.printStackTrace();
        }
        if (fromFile == null || toFile == null) {
            log("moveFiles->fromFile == null || toFile == null");
            return false;
        }
        moveDirectory(fromFile, toFile);
        return true;
    }

    /**
     * 标记已完成迁移
     */
    private void markMigrated(Activity activity) {
        if (activity == null) {
            return;
        }
        // commit writes to disk before returning, so the flag is stored before endMigrate starts
        // the next activity.
        SharedPreferences.Editor editor = activity.getSharedPreferences("sp_file_name_aiwu_migrate", MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean("sp_key_name_is_migrate", true);
        editor.commit();
    }

    private void log(String msg) {
        // Every message shares one tag and prefix, so the whole flow can be filtered in logcat.
        Log.d("DataMigrateActivity", "saveLog->" + msg);
    }

    /**
     * 提示用户前往设置授予文件读写权限
     */
    private void showPermissionDialog() {
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        // "Agree" opens this app's details page in system settings. Because
        // requestStoragePermission already set startNotResult, returning from there runs
        // checkPermission again in onResume. "Disagree" calls endMigrate(true), which marks
        // migration done, so the prompt does not return on later launches.
        new AlertDialog.Builder(context).setTitle("数据初始化")
                .setMessage("为了更好地游戏体验，我们将为您导入平台提供的游戏数据包。在进行导入数据之前，需要您同意授予我们对文件读写的权限。是否同意？")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        endMigrate(true);
                    }
                }).show();
    }

    private void startMigrate() {
        // Cleared so that a later onResume, e.g. after the user leaves during the copy, starts no
        // second worker.
        startNotResult = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (hasAssetData) {
                    log("startMigrate->copyAsset");
                    // An external cache path such as /storage/emulated/0/Android/data/pkg/cache is
                    // cut at /Android/data to give /storage/emulated/0, the root that the asset
                    // tree mirrors. If the marker is missing, or sits at index 0, the path is used
                    // unchanged.
                    String sdcardPath = getExternalCacheDir().getPath();
                    int andIndex = sdcardPath.indexOf("/Android/data");
                    if (andIndex > 0) {
                        sdcardPath = sdcardPath.substring(0, andIndex);
                    }
                    log("sdcardPath=" + sdcardPath);
                    copyAsset("25GameData", sdcardPath);
                    log("startMigrate->copyAsset->end");
                } else {
                    log("startMigrate->moveData");
                    moveData();
                    log("startMigrate->moveData->end");
                }
                // Sent even when copying or moving failed, since those failures are caught inside.
                // The activity therefore always moves on to the next screen.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // While the exit dialog is showing, back presses are ignored, so only one dialog is open
        // at a time.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("正在初始化数据，是否确认退出？")
                .setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Calls the default back handling, which closes this screen without
                        // starting the next activity or writing the flag.
                        Migrate.super.onBackPressed();
                    }
                }).setNegativeButton("继续等待", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;//给上下文初始化
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏设置
        rootLayout = new FrameLayout(context);
        rootLayout.setBackgroundColor(Color.parseColor("#5d9cec"));//设置默认背景颜色
        setContentView(rootLayout);
        // Below API 16 migration is skipped, and the next activity starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            checkAssets();
        } else {
            endMigrate(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //检查SD卡访问权限：请求码
        //检查权限
        if (requestCode == 11 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startNotResult = false;
            log("onRequestPermissionsResult->checkPermission");
            checkPermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips onResume calls from before the spinner appeared, or after the worker has started.
        if (!startNotResult) {
            log("onResume->!isStartNotResult");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            log("onResume->checkPermission");
            checkPermission();
        } else {//低于安卓6.0无需运行时权限
            startMigrate();
        }
    }

    // 迁移数据
    public void moveData() {
        if (context == null || isFinishing()) {
            Log.d("DataMigrateActivity", "isFinishing");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            Log.d("DataMigrateActivity", "isDestroyed");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            log("moveData->Build.VERSION.SDK_INT < Build.VERSION_CODES.R");
            return;
        }
        String[] volumePaths = getStoragePaths(context);//获取存储类型目录
        if (volumePaths.length > 0) {
            for (String volumePath : volumePaths) {
                // Adds a trailing slash so the concatenation below has exactly one separator.
                if (!volumePath.endsWith("/")) {
                    volumePath = volumePath + "/";
                }
                String marketPath = volumePath + "25game/apps/" + getPackageName() + "/Android";
                log("moveData->marketPath=" + marketPath);
                // Each volume is handled in its own try, so a failure on one volume does not stop
                // the others.
                try {
                    File marketFile = new File(marketPath);
                    if (marketFile.exists() && marketFile.isDirectory()) {

                        //这个是获取obb的内置路径
                        File obbFile = this.getObbDir();
                        String toObbPath = obbFile.getPath();
                        String obbSourcePath = marketPath + "/obb/" + getPackageName() + "/";//来源
                        log("开始迁入...obb");
                        moveFiles(obbSourcePath, toObbPath);

                        //这个是获取data的内置路径
                        File dataFile = this.getExternalCacheDir();
                        String toDataPath = dataFile.getParent();
                        String dataSourcePath = marketPath + "/data/" + getPackageName() + "/";//来源
                        log("开始迁入...data");
                        moveFiles(dataSourcePath, toDataPath);

                    } else {
                        log("moveData->marketPath not directory exists");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log(e.getClass().getName());
                }
            }
        } else {
            log("moveData->volumePaths null");
            return;
        }
        Log.d("DataMigrateActivity", "迁入数据结束");
    }
}
