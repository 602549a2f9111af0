/*
 * Shows a share menu or hands content to the Android share sheet, depending on region and on
 * whether a channel config is stored under key "5". With that config outside Hong Kong, share()
 * first dispatches the config's appId to ShareDispatcher. It then builds a bottom sheet whose item
 * tags pick a WeChat scene, a mini-program launch or another sender for a ShareContent copied from
 * the ShareInfo. Otherwise share() picks a text or image Intent from the info's type and fields.
 * Images given only as a URL are fetched on an ImageLoadTask, which fills the shared LRU cache
 * before sharing.
 */
package com.cyvalio.sdk.sub.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.widget.Toast;

import com.cyvalio.sdk.basecommon.common.utils.StringUtils;
import com.cyvalio.sdk.common.enums.Region;
import com.cyvalio.sdk.common.utils.ResourceUtils;
import com.cyvalio.sdk.core.util.ImageDownloader;
import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.share.WxScene;
import com.cyvalio.sdk.core.share.ShareType;
import com.cyvalio.sdk.core.platform.ShareContentSender;
import com.cyvalio.sdk.core.platform.ShareDispatcher;
import com.cyvalio.sdk.core.model.ShareContent;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.core.model.ChannelConfig;
import com.cyvalio.sdk.core.util.StringHelper;
import com.cyvalio.sdk.core.miniprogram.MiniProgramLauncher;
import com.cyvalio.sdk.entity.ShareInfo;
import com.cyvalio.sdk.listener.ShareResultListener;
import com.cyvalio.sdk.v2.widget.dialog.bottomsheet.builder.ShareSheetBuilder;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {

    /**
     * Created on the first getInstance() call and kept for the process; ImageLoadTask tasks write
     * into this instance's cache.
     */
    private static ShareManager sInstance;

    /**
     * Entries are weighed by Bitmap.getByteCount(), so the limit is a byte total (4 MiB), not an
     * entry count.
     */
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        public int sizeOf(String key, Bitmap value) {
            // A 1080x1920 ARGB_8888 bitmap weighs 1080*1920*4 = 8,294,400 bytes, above the
            // 4,194,304-byte limit, so LruCache evicts it right after it is put.
            return value.getByteCount();
        }
    };

    private ShareManager() {

    }

    /**
     * synchronized makes the null check and the creation one step, so concurrent first calls still
     * get a single instance.
     */
    public static synchronized ShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }


    /**
     * A null info or empty type shows a toast saying the share info is incomplete and returns
     * without calling resultListener. resultListener may be null; it gets onClick after a sheet
     * item is dispatched through ShareDispatcher, for any item tag except 3 and 5, and onCancel
     * from the sheet's cancel button. The system-share path never calls it.
     */
    public void share(final Activity activity, final ShareInfo info, final ShareResultListener resultListener) {
        // Read before the info check; a missing entry sends every call down the system-share
        // branch.
        final ChannelConfig channelConfig = GlobalConfig.channelConfigs.get("5");
        if (info == null || StringUtils.isEmpty(info.getType())) {
            Toast.makeText(activity, "分享信息不完整", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both conditions must hold for the custom sheet; Hong Kong or an absent config falls
        // through to plain Android chooser intents.
        if (!GlobalConfig.region.equals(Region.HONG_KONG) && channelConfig != null) {

            JSONObject paramsObject = new JSONObject();
            try {
                // A null appId leaves the key out, since JSONObject.put with a null value removes
                // the key; the string is dispatched either way.
                paramsObject.put("appId", channelConfig.getAppId());
            } catch (Exception e) {
                Logger.error("wxLoginF error." + e.getMessage());
            }
            // Carries only the appId JSON and a null tag, before any item is clicked; the per-item
            // dispatch later reuses the same dispatcher with a ShareContent.
            ShareDispatcher.getInstance().dispatch(activity, paramsObject.toString(), null);

            // One millisecond timestamp per share() call, passed to both ShareDispatcher and
            // ShareContentSender so every item from this sheet carries the same tag.
            final String tag = System.currentTimeMillis() + "";

            final ShareSheetBuilder builder = new ShareSheetBuilder(activity);
            builder.setOnItemClickListener((dialog, view) -> {
                dialog.dismiss();
                // The cast unboxes the view's tag object, so it must be an Integer.
                int itemTag = (int) view.getTag();
                ShareContent content = new ShareContent();
                content.setTitle(info.getTitle());
                content.setContent(info.getContent());
                content.setImgBitmap(info.getImgBitmap());
                content.setImgUrl(info.getImgUrl());
                content.setUrl(info.getUrl());
                // Type "1" maps to image, "2" to URL, and any other non-empty string to text.
                if (info.getType().equals("1")) {
                    content.setType(ShareType.TYPE_IMAGE);
                } else if (info.getType().equals("2")) {
                    content.setType(ShareType.TYPE_URL);
                } else {
                    content.setType(ShareType.TYPE_TEXT);
                }
                // Tags 0, 1 and 2 set a WeChat scene and fall through to the dispatch below. Tags
                // 3 and 5 leave the lambda early, so neither dispatches through ShareDispatcher
                // nor calls resultListener.onClick().
                if (itemTag == 0) {
                    content.setScene(WxScene.WX_SCENE_SESSION);
                } else if (itemTag == 1) {
                    content.setScene(WxScene.WX_SCENE_TIMELINE);
                } else if (itemTag == 2) {
                    content.setScene(WxScene.WX_SCENE_FAVORITE);
                } else if (itemTag == 3) {

                    // Only title, content and image URL reach the mini-program launcher; the
                    // bitmap, link URL and type are dropped, and null values leave their keys out.
                    JSONObject launchParams = new JSONObject();
                    try {
                        launchParams.put("title", info.getTitle());
                        launchParams.put("content", info.getContent());
                        launchParams.put("imgUrl", info.getImgUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    MiniProgramLauncher.getInstance().launch(activity,launchParams.toString());
                    return;
                } else if (itemTag == 5) {
                    Logger.debug("tag:" + itemTag + ", content:" + view.toString());
                    ShareContentSender.getInstance().send(activity, content, tag);
                    return;
                }
                // Tags other than 0–3 and 5 also reach here, with the type set but no scene.
                ShareDispatcher.getInstance().dispatch(activity, content, tag);
                if (resultListener != null) {
                    resultListener.onClick();
                }
            }).setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (resultListener != null) {
                        resultListener.onCancel();
                    }
                }
            });

            if (GlobalConfig.region.equals(Region.HONG_KONG)) {
                builder.addItem(ResourceUtils.getResourceId(activity, "R.drawable.mqaw_icon_more_operation_share_facebook"), "Facebook", 5, 0);
            } else {
                builder
                        .addItem(ResourceUtils.getResourceId(activity, "R.drawable.mqaw_icon_more_operation_share_friend"), "分享到微信", 0, 0)
                        .addItem(ResourceUtils.getResourceId(activity, "R.drawable.mqaw_icon_more_operation_share_moment"), "分享到朋友圈", 1, 0)
                        .addItem(ResourceUtils.getResourceId(activity, "R.drawable.mqaw_icon_more_operation_share_taptap"), "分享到TapTap", 3, 0);
            }

            // The ShareInfo fields are read when an item is clicked, not now, so changes made to
            // info before the click are picked up.
            builder.build().show();
        } else {
            // Checks run in order: a type "2" URL is shared as text, then a type "1" image (bitmap
            // or URL), then type "1" content as text, then content of any type. For example, type
            // "1" with no image and content "hi" shares "hi" as plain text.
            if (info.getType().equals("2") && !StringUtils.isEmpty(info.getUrl())) {
                shareText(activity, info.getUrl());
            } else if (info.getType().equals("1") && (info.getImgBitmap() != null || !StringUtils.isEmpty(info.getImgUrl()))) {
                shareBitmapWithUrl(activity, info.getImgBitmap(), info.getImgUrl());
            } else if (info.getType().equals("1") && !StringUtils.isEmpty(info.getContent())) {
                shareText(activity, info.getContent());
            } else if (!StringUtils.isEmpty(info.getContent())) {
                shareTextChooser(activity, info.getContent());
            } else {
                Toast.makeText(activity, "分享信息不完整", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Wraps a text/plain ACTION_SEND in a chooser titled from the mqaw_share_title string
     * resource.
     */
    private void shareText(Activity activity, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        String title = StringHelper.getString(activity, ResourceUtils.getResourceId(activity, "R.string.mqaw_share_title"));
        if (activity != null) {
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }

    private void shareTextChooser(Activity activity, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        String title = StringHelper.getString(activity, ResourceUtils.getResourceId(activity, "R.string.mqaw_share_title"));
        if (activity != null) {
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }


    /**
     * A supplied bitmap is shared at once; otherwise the image is downloaded from url first.
     */
    private void shareBitmapWithUrl(Activity activity, Bitmap bitmap, String url) {
        if (bitmap != null) {
            shareBitmap(activity, bitmap);
            return;
        }
        // execute() returns at once and runs the download on AsyncTask's background executor;
        // sharing happens later in onPostExecute.
        new ImageLoadTask(activity, url).execute(url);
    }

    private void shareBitmap(Activity activity, Bitmap bitmap) {
        // ACTION_SEND's EXTRA_STREAM carries a content Uri, not pixels, so the bitmap is written
        // to MediaStore first; a failed insert gives a null Uri that still goes into the intent.
        Uri uri = insertBitmapToUri(activity, bitmap);
        //调用系统分享
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        String title = StringHelper.getString(activity, ResourceUtils.getResourceId(activity, "R.string.mqaw_share_title"));
        if (activity != null) {
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }

    private Uri insertBitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        // insertImage saves the bitmap to the shared image collection with the title "Image" and
        // returns its content URI string, or null when the insert fails.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Image", null);
        return uri == null ? null : Uri.parse(uri);
    }

    //图片从缓存取出或者在线取出保存缓存
    private Bitmap loadBitmap(String url) {
        Bitmap bmp = null;
        try {
            // A cache hit is put again below, which marks it most recently used; a miss downloads.
            // An exception from either step is caught and the method returns whatever bitmap it
            // had by then, possibly null.
            bmp = bitmapCache.get(url);
            if (bmp == null) {
                bmp = ImageDownloader.download(url);
            }
            //保存到缓存
            if (bmp != null) {
                bitmapCache.put(url, bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * A non-static inner class, so it reads this ShareManager's bitmapCache and calls its
     * shareBitmap; it holds the Activity until onPostExecute runs.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private Activity activity;
        private String imageUrl;

        public ImageLoadTask(Activity activity, String imageUrl) {
            this.activity = activity;
            this.imageUrl = imageUrl;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap image = null;
            try {
                // Runs on a worker thread and downloads without checking bitmapCache first; a
                // successful result is cached under the URL key.
                image = ImageDownloader.download(params[0]);
                if (image != null) {
                    bitmapCache.put(params[0], image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // Runs on the main thread, so shareBitmap's MediaStore insert and chooser launch
            // happen there.
            super.onPostExecute(result);
            // A failed download has no image to share.
            if (result != null) {
                shareBitmap(activity, result);
            }
        }
    }
}
