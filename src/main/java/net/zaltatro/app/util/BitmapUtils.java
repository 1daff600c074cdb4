package net.zaltatro.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import java.io.File;

/**
 * Small bitmaps for previews of pictures and videos on disk. Both methods return null when the
 * file is missing or can't be decoded, which ImageView.setImageBitmap accepts (it clears the view).
 */
@SuppressWarnings("deprecation")
public class BitmapUtils {

    /**
     * 按目标尺寸采样解码图片
     * The picture is scaled down by a power of two while both sides stay at least the requested
     * size, so the result may be larger than asked, never smaller (unless the picture is).
     *
     * @param reqWidth  wanted width in pixels
     * @param reqHeight wanted height in pixels
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads the size only.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 获取视频缩略图
     *
     * @param kind MediaStore.Video.Thumbnails.MINI_KIND (1, 512 x 384) or MICRO_KIND (3, 96 x 96)
     */
    public static Bitmap createVideoThumbnail(String path, int kind) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return ThumbnailUtils.createVideoThumbnail(path, kind);
        } catch (RuntimeException e) {
            // The media retriever throws on some broken or half-written files.
            return null;
        }
    }
}
