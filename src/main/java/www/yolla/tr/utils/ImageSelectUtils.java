package www.yolla.tr.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import www.yolla.tr.R;

/**
 * Lets the user take a photo or pick one from the gallery. The activity passes its
 * onActivityResult on to this class, which hands the image to the listener as a Bitmap, its JPEG
 * bytes and the path of a JPEG copy in the cache directory.
 */
public class ImageSelectUtils {

    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_GALLERY = 1002;
    private final Activity activity;
    private OnImageSelectListener listener;

    public ImageSelectUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks camera or gallery, then starts that app for a result.
     */
    public void selectImage(OnImageSelectListener listener) {
        this.listener = listener;
        String[] items = {activity.getString(R.string.take_photo), activity.getString(R.string.choose_from_gallery)};
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.select_image))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, REQUEST_GALLERY);
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show();
    }

    /**
     * Handles only this class's requests; a cancelled request does nothing. The camera result is
     * the thumbnail the camera app returns in the "data" extra.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            Bitmap bmp;
            if (requestCode == REQUEST_CAMERA) {
                bmp = (Bitmap) data.getExtras().get("data");
            } else {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            }
            if (bmp == null) {
                listener.onError();
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            byte[] bytes = out.toByteArray();
            File file = new File(activity.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();
            listener.onSelect(bmp, bytes, file.getAbsolutePath());
        } catch (IOException e) {
            listener.onError();
        }
    }

    public interface OnImageSelectListener {
        void onSelect(Bitmap bmp, byte[] bytes, String path);

        void onError();
    }
}
