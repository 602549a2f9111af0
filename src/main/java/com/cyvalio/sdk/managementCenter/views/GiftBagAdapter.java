/*
 * Binds a list of gift bag entries to ListView rows, reusing one RelativeLayout per row. Each
 * getView call fills the image, name, description and requirement text, wires the name to a rule
 * dialog, and picks the action button's label, background and click handler from the item's state
 * string. Images come from an LRU cache keyed by URL; ImageLoadTask fills it from downloads, and
 * each row's tag keeps late results off rows that have since been rebound. Claiming a bag sends a
 * receive request, updates the tapped button and the item in place, then asks the owning
 * GiftBagView to refetch the whole list.
 */
package com.cyvalio.sdk.managementCenter.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.basecommon.common.utils.StringUtils;
import com.cyvalio.sdk.common.utils.ActivityTask;
import com.cyvalio.sdk.common.views.MessageDialog;
import com.cyvalio.sdk.core.util.ImageDownloader;
import com.cyvalio.sdk.core.g0.GiftBagApi;
import com.cyvalio.sdk.core.j0.GiftBagItem;
import com.cyvalio.sdk.core.k0.GiftBagResult;
import com.cyvalio.sdk.core.u.ClipboardUtil;
import com.cyvalio.sdk.login.LoginManager;

import java.util.List;

public class GiftBagAdapter extends BaseAdapter {

    private Activity activity;
    private GiftBagView giftBagView;
    private List<GiftBagItem> items;
    private MessageDialog dialog;
    /**
     * These view fields are overwritten on every getView call, so they and their getters always
     * refer to the row bound most recently, not to any particular position.
     */
    private ImageView imageView;
    private TextView nameView;
    private TextView descView;
    private TextView actionButton;
    private TextView requireTypeView;
    /**
     * Created lazily on the first getView call and shared with ImageLoadTask, which adds entries
     * from a background thread; androidx LruCache synchronizes its own operations.
     */
    private LruCache<String, Bitmap> imageCache;

    public GiftBagAdapter(Activity activity, GiftBagView giftBagView, List<GiftBagItem> items) {
        this.activity = activity;
        this.items = items;
        this.giftBagView = giftBagView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index straight into the list and
        // expect it to be non-null.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable across a list reload.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is; the cast expects the inflated layout's root to be a
        // RelativeLayout.
        RelativeLayout layout = (RelativeLayout) view;

        if (layout == null) {
            layout = (RelativeLayout) LayoutInflater.from(activity).inflate(
                    ResUtil.getLayoutId(activity, "mqaw_mc_activity_gift_bag_list_view"), null);
        }

        // 创建图片缓存
        if (imageCache == null) {
            // The limit is 4 * 1024 * 1024 = 4,194,304 bytes because sizeOf counts bitmap bytes,
            // not entries; a 500x500 ARGB_8888 bitmap weighs 1,000,000 bytes, so about four fit
            // before the least recently used ones are evicted.
            imageCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                @Override
                public int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }

        final GiftBagItem item = items.get(position);

        imageView = layout.findViewById(ResUtil.getId(activity, "mqaw_item_gift_bag_img"));

        if (!StringUtils.isEmpty(item.getImageUrl())) {
            // The tag records which URL this row wants now; ImageLoadTask compares against it when
            // its download finishes.
            imageView.setTag(item.getImageUrl());

            try {
                // 尝试从缓存中获取图片
                Bitmap cachedBitmap = imageCache.get(item.getImageUrl());
                // A miss starts a download whose bitmap is applied only if the row's tag still
                // matches; a hit is shown at once.
                if (cachedBitmap == null) {
                    // 缓存中不存在，启动异步加载任务
                    new ImageLoadTask(imageView, item.getImageUrl()).execute(item.getImageUrl());
                } else {
                    // 缓存中已存在，直接设置图片
                    imageView.setImageBitmap(cachedBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A recycled row drops the previous item's image and the download it waits for.
            imageView.setTag("");
            imageView.setImageDrawable(null);
        }

        nameView = layout.findViewById(ResUtil.getId(activity, "mqaw_item_gift_bag_name"));
        if (!StringUtils.isEmpty(item.getName())) {
            nameView.setText(item.getName());
        }

        descView = layout.findViewById(ResUtil.getId(activity, "mqaw_item_gift_bag_short_desc"));
        if (!StringUtils.isEmpty(item.getDesc())) {
            descView.setText(item.getDesc());
        }

        requireTypeView = layout.findViewById(ResUtil.getId(activity, "mqaw_item_gift_bag_require_type"));
        if (!StringUtils.isEmpty(item.getRequireType())) {
            requireTypeView.setText(item.getRequireType());
        }

        // The rule dialog is wired to the name only when the item has a rule; a recycled row drops
        // the previous item's.
        if (!StringUtils.isEmpty(item.getRule())) {
            // The listener captures this binding's item, so a recycled row shows the rule of the
            // item it currently holds.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is kept in a field so the confirm button's listener can dismiss
                    // the same instance it belongs to.
                    dialog = new MessageDialog(activity, item.getRule());
                    dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            nameView.setOnClickListener(null);
        }

        actionButton = layout.findViewById(ResUtil.getId(activity, "mqaw_item_gift_bag_btn"));
        Drawable btnDoneBackground = activity.getResources().getDrawable(ResUtil.getDrawableId(activity, "mqaw_item_rebate_action_done_bg"));
        Drawable btnReceivingBackground = activity.getResources().getDrawable(ResUtil.getDrawableId(activity, "mqaw_item_rebate_action_receviceing_bg"));
        Drawable btnUnableBackground = activity.getResources().getDrawable(ResUtil.getDrawableId(activity, "mqaw_red_bag_bg"));

        // A null or empty state becomes "" so the equals calls below cannot throw; "" then matches
        // neither "1" nor "2" and lands in the not-claimable branch.
        if (StringUtils.isEmpty(item.getState())) {
            item.setState("");
        }

        // State "1" means claimable: the tap sends a receive request and rewrites this button from
        // the result.
        if (item.getState().equals("1")) {
            actionButton.setText("领取");
            actionButton.setBackground(btnReceivingBackground);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The loading dialog opened here is dismissed in onResult on every path,
                    // whether the result is null, an error or a success.
                    LoginManager.getInstance().showLoadingDialog();

                    new ActivityTask<GiftBagResult>() {
                        @Override
                        public Activity getActivity() {
                            return GiftBagAdapter.this.activity;
                        }

                        @Override
                        public GiftBagResult request() {
                            return GiftBagApi.getInstance(getActivity()).receive(item);
                        }

                        @Override
                        public void onResult(GiftBagResult result) {
                            // The default failure text stays only when the result is null;
                            // otherwise the server message replaces it, and a code of 0 replaces
                            // that with the success text.
                            String message = "领取失败！";

                            if (result != null) {
                                message = result.message;

                                if (result.code == 0) {
                                    // On success with a returned code, the button becomes a copy
                                    // button for that code; without one it shows "已领取" and stops
                                    // taking clicks.
                                    if (result.giftBag != null && !StringUtils.isEmpty(result.giftBag.getCode())) {
                                        // 设置状态
                                        item.setState(result.giftBag.getState());

                                        // 设置按钮操作
                                        ((TextView) view).setText("复制");
                                        // The clicked button is changed directly so the row looks
                                        // right before the refetch below finishes.
                                        view.setBackground(btnDoneBackground);
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ClipboardUtil.copyToClipboard(GiftBagAdapter.this.activity, result.giftBag.getCode());
                                                showToast("礼包码已复制");
                                            }
                                        });
                                    } else {
                                        // 设置自领状态
                                        if (result.giftBag != null) {
                                            item.setState(result.giftBag.getState());
                                        }

                                        // 设置按钮操作
                                        ((TextView) view).setText("已领取");
                                        view.setBackground(btnDoneBackground);
                                        view.setClickable(false);
                                    }

                                    // 更新礼包列表
                                    giftBagView.loadGiftBags();

                                    message = "领取成功！";
                                }
                            }

                            LoginManager.getInstance().dismissLoadingDialog();

                            // 显示消息
                            showToast(message);
                        }

                        @Override
                        public void onFinish() {
                        }

                    }.execute();

                }
            });

        } else if (item.getState().equals("2")) {
            // State "2" means already claimed: with a stored code the button copies it, otherwise
            // it just shows "已领取" and is made unclickable.
            if (!StringUtils.isEmpty(item.getCode())) {
                actionButton.setText("复制");
                actionButton.setBackground(btnDoneBackground);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardUtil.copyToClipboard(GiftBagAdapter.this.activity, item.getCode());
                        showToast("礼包码已复制");
                    }
                });
            } else {
                actionButton.setText("已领取");
                actionButton.setBackground(btnDoneBackground);
                actionButton.setClickable(false);
            }

        } else {
            // Any other state, including the normalized "", shows "不可领" and clears the click
            // handler.
            actionButton.setBackground(btnUnableBackground);
            actionButton.setText("不可领");
            actionButton.setOnClickListener(null);
        }

        return layout;
    }

    /**
     * 图片加载异步任务
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;
        private String url;

        public ImageLoadTask(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // params[0] is the URL passed to execute, the same string as the url field.
                bitmap = ImageDownloader.download(params[0]);
                if (bitmap != null) {
                    // 将图片添加到缓存中
                    imageCache.put(params[0], bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null when the download fails or throws, and nothing is cached in that case.
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // If the row was rebound to another URL or to "" in the meantime, the result is
            // dropped; with a matching tag a null result clears the image.
            if (imageView.getTag().equals(url)) {
                imageView.setImageBitmap(result);
            }
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getDescView() {
        return descView;
    }

    public TextView getRequireTypeView() {
        return requireTypeView;
    }

    public TextView getActionButton() {
        return actionButton;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; it does nothing when there is
     * no activity.
     */
    public void showToast(String text) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
