package com.quatelix.ihealthkeeper.weiget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.fragments.rs.BaseUserFragment;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import de.greenrobot.event.EventBus;

/**
 * 修改头像：拍照或从相册选择（R.layout.view_update_image）。
 * The chosen picture is written as a PNG to HEAD_IMAGE_PATH, then the String event
 * "from_update_img_view" is posted on EventBus and the screen closes. Tapping outside the two
 * choices (the dimmed area or "取消") closes it without a picture.
 */
public class RsUpdateImageView extends Activity implements View.OnClickListener {

    /** 头像图片的保存路径（应用私有目录） */
    public static String HEAD_IMAGE_PATH = new File(UiUtil.getContext().getFilesDir(), "head_image.png")
            .getAbsolutePath();

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    /** Album pictures are decoded at no more than this size on the longer side (px). */
    private static final int MAX_IMAGE_SIZE = 480;

    public static void startA() {
        Intent intent = new Intent(UiUtil.getContext(), RsUpdateImageView.class);
        UiUtil.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_update_image);
        findViewById(R.id.ll_root).setOnClickListener(this);
        findViewById(R.id.tv_paizhao_update_image).setOnClickListener(this);
        findViewById(R.id.tv_xiangce_update_image).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_paizhao_update_image:
                // Without EXTRA_OUTPUT the camera returns a small bitmap in the "data" extra,
                // which is enough for a head picture.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                break;
            case R.id.tv_xiangce_update_image:
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pick, REQUEST_ALBUM);
                break;
            case R.id.ll_root:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or album leaves the choices open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.get("data") instanceof Bitmap) {
                bitmap = (Bitmap) extras.get("data");
            }
        } else if (requestCode == REQUEST_ALBUM) {
            bitmap = decodeUri(data.getData());
        }
        if (bitmap == null || !saveHeadImage(bitmap)) {
            ToastUtil.showShortToast(this, "图片读取失败，请重新选择");
            return;
        }
        EventBus.getDefault().post(BaseUserFragment.FROM_UPDATE_IMG_VIEW);
        finish();
    }

    /**
     * Reads the picture twice: first only its size, then scaled down by a power of two so that
     * its longer side ends up below twice MAX_IMAGE_SIZE.
     */
    private Bitmap decodeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int sampleSize = 1;
            int longer = Math.max(options.outWidth, options.outHeight);
            while (longer / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean saveHeadImage(Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(HEAD_IMAGE_PATH);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
