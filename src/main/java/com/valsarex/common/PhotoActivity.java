/*
 * Launches the system camera, gallery picker, file choosers and crop screen, and turns each result
 * into a call on one of the abstract callbacks that a subclass supplies. Each launcher starts an
 * activity under its own request code, and onActivityResult branches on that code. The source
 * image is tracked in selectedUri and selectedFile, and the crop target in cropFile and cropUri.
 * Once setCropXY has been called, camera and gallery results go through cropPic, and photoResult
 * then receives the cropped file. Temporary JPEG files are created by initFileCache in a fixed
 * folder on external storage.
 */
package com.valsarex.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.UUID;

public abstract class PhotoActivity<E> extends CommonActivity<E> {

    /**
     * 相片选择后
     *
     * @param uri
     */
    public abstract void photoResult(Uri uri);

    /**
     * 系统不能打开文件管理器
     */
    public abstract void notFileManager();

    /**
     * 文件选取后
     *
     * @param uri
     */
    public abstract void fileResult(Uri uri);

    /**
     * 专辑列表后
     *
     * @param url
     * @param title
     */
    public abstract void albumResult(String url, String title);

    /**
     * Request codes sent with startActivityForResult. onActivityResult uses them to tell which
     * screen returned, so each code must stay distinct from the others and from album_uri.
     */
    private final int uri_from_pick = 1007;
    private final int crop_uri = 1008;
    private final int crop_uri_ok = 1009;
    private final int uri_from_file = 1010;

    /**
     * Visible to subclasses, which can start their own activity with this code. The result of that
     * activity is read from its "File" and "Name" string extras.
     */
    protected final int album_uri = 1011;

    private File cropFile;

    private Uri cropUri;

    private Uri selectedUri;

    private File selectedFile;

    /**
     * Set by setCropXY and never cleared here. Once set, every later camera or gallery result is
     * cropped before photoResult is called.
     */
    private boolean isCrop = false;

    private int cropX = 200;

    private int cropY = 200;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in the pick, camera and crop branches is printed and swallowed, so no
        // callback fires for that result.
        switch (requestCode) {
            // This branch does not check resultCode. A cancelled pick usually carries no data, so
            // getData throws, the exception is caught, and nothing is delivered.
            case uri_from_pick:
                try {
                    // A fresh random name is used each time, so the crop output never overwrites
                    // an earlier result.
                    cropFile = initFileCache(UUID.randomUUID().toString() + ".jpg");
                    cropUri = Uri.fromFile(cropFile);
                    selectedUri = data.getData();
                    if (isCrop) {
                        cropPic();
                    } else {
                        // Without cropping, the empty target file made above is removed and the
                        // picked Uri is passed on unchanged.
                        cropFile.delete();
                        photoResult(selectedUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // This branch is the return from openCamera. The camera already wrote to selectedUri
            // through EXTRA_OUTPUT, so the result intent is not read.
            case crop_uri:
                if (resultCode != Activity.RESULT_OK) break;
                try {
                    cropFile = initFileCache(UUID.randomUUID().toString() + ".jpg");
                    cropUri = Uri.fromFile(cropFile);
                    if (isCrop) {
                        cropPic();
                    } else {
                        cropFile.delete();
                        photoResult(selectedUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case crop_uri_ok:
                // The crop screen wrote its image to cropUri, so that Uri, not the result data, is
                // delivered.
                if (resultCode != Activity.RESULT_OK) break;
                try {
                    if (cropUri != null) {
                        if (selectedFile != null) {
                            // Removes the camera's capture file, if one was made, because only the
                            // cropped copy is kept.
                            selectedFile.delete();
                        }
                        photoResult(cropUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case uri_from_file:
                // Both showFileChooser and showImageChooser return here. fileResult receives the
                // Uri that the chosen app returned.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = selectedUri;
                    uri = data.getData();
                    fileResult(uri);
                }
                break;
            case album_uri:
                if (resultCode == Activity.RESULT_OK) {
                    String url = data.getStringExtra("File");
                    String name = data.getStringExtra("Name");
                    albumResult(url, name);
                }
                break;
        }

    }

    /**
     * Both values serve as the aspect ratio and as the output size in pixels. For example, (200,
     * 200) asks for a square 200×200 crop.
     */
    public void setCropXY(int x, int y) {
        this.cropX = x;
        this.cropY = y;
        isCrop = true;
    }

    /**
     * The capture file is created before launch and its Uri is passed as EXTRA_OUTPUT, so the
     * photo lands in selectedFile. The result comes back under crop_uri.
     */
    public void openCamera() {
        selectedFile = initFileCache(UUID.randomUUID().toString() + ".jpg");
        selectedUri = Uri.fromFile(selectedFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 目标文件的Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedUri);
        startActivityForResult(intent, crop_uri);
    }

    public void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedUri);
        try {
            // If no app can handle the request, notFileManager is called in place of a result.
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), uri_from_file);
        } catch (ActivityNotFoundException ex) {
            notFileManager();
        }
    }

    public void showImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/jpeg"); //set mime type as required
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra("return-data", true);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), uri_from_file);
        } catch (ActivityNotFoundException ex) {
            notFileManager();
        }
    }

    /**
     * This call is not wrapped in a try, so if no picker exists, ActivityNotFoundException reaches
     * the caller.
     */
    public void openPick() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, uri_from_pick);
    }

    /**
     * 裁切头像
     */
    protected void cropPic() {
        // cropUri must already be set, because the crop result is written there. Setting
        // return-data to false makes the crop app write the file instead of returning a bitmap in
        // the extras.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(selectedUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", cropX);
        intent.putExtra("aspectY", cropY);
        intent.putExtra("outputX", cropX);
        intent.putExtra("outputY", cropY);
        intent.putExtra("scale", true);
        //目标文件的Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, crop_uri_ok);
    }

    /**
     * Creates the folder and then an empty file, and returns null if creating the file throws. A
     * null id falls back to "temp.jpg", and an existing file is reused as it is.
     */
    private File initFileCache(String id) {
        File zqFile = new File(Environment.getExternalStorageDirectory(), "/zq/tx");
        if (!zqFile.exists()) {
            zqFile.mkdirs();
        }
        File f = null;
        try {
            if (id == null) id = "temp.jpg";
            f = new File(zqFile, id);
            if (!f.exists()) {
                f.createNewFile();
            }
        } catch (Exception e) {
            // 创建文件失败时直接设置为空
            f = null;
        }

        return f;
    }

}
