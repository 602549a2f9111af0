package com.cyvalio.sdk.core.state;

import android.view.animation.Animation;

import com.cyvalio.sdk.common.utils.ResourceUtils;
import com.cyvalio.sdk.core.context.GlobalContext;

/**
 * 状态界面配置类
 */
public class StateViewConfig {
    /**
     * 是否开启动画
     */
    private static final boolean animationsEnabled = true;

    /**
     * 默认进入动画
     */
	private static final int fadeInAnimRes = android.R.anim.fade_in;

    /**
     * 默认退出动画
     */
	private static final int fadeOutAnimRes = android.R.anim.fade_out;

    /**
     * 是否使用切换动画
     */
    public boolean useAnimation = animationsEnabled;

    /**
     * 切换动画->进入动画
     */
    public Animation enterAnimation = ResourceUtils.loadAnimation(GlobalContext.getContext(), fadeInAnimRes);

    /**
     * 切换动画->退出动画
     */
    public Animation exitAnimation = ResourceUtils.loadAnimation(GlobalContext.getContext(), fadeOutAnimRes);

    /**
     * 空视图->空提示图标
     */
    public int emptyIconRes = ResourceUtils.getResId(GlobalContext.getContext(),"R.drawable.mqaw_stf_ic_empty");

    /**
     * 空视图->空提示信息
     */
    public int emptyMessageRes = ResourceUtils.getResId(GlobalContext.getContext(),"R.string.mqaw_stfEmptyMessage");

    /**
     * 错误视图->错误信息图标
     */
    public int errorIconRes = ResourceUtils.getResId(GlobalContext.getContext(),"R.drawable.mqaw_stf_ic_error");

    /**
     * 错误视图->错误信息文字
     */
    public int errorMessageRes = ResourceUtils.getResId(GlobalContext.getContext(),"R.string.mqaw_stfErrorMessage");

    /**
     * 断网视图->断网图标
     */
    public int offlineIconRes = ResourceUtils.getResId(GlobalContext.getContext(),"R.drawable.mqaw_stf_ic_offline");

    /**
     * 断网视图->断网提示文字
     */
    public int offlineMessageRes = ResourceUtils.getResId(GlobalContext.getContext(),"R.string.mqaw_stfOfflineMessage");

    /**
     * 定位权限关闭视图->图标
     */
    public int locationOffIconRes = ResourceUtils.getResId(GlobalContext.getContext(),"R.drawable.mqaw_stf_ic_location_off");

    /**
     * 定位权限关闭视图->提示文字
     */
    public int locationOffMessageRes = ResourceUtils.getResId(GlobalContext.getContext(),"R.string.mqaw_stfLocationOffMessage");

    /**
     * 重试按钮文字
     */
    public int retryButtonTextRes = ResourceUtils.getResId(GlobalContext.getContext(),"R.string.mqaw_stfRetryButtonText");

    /**
     * 加载中文字
     */
    public int loadingMessageRes = ResourceUtils.getResId(GlobalContext.getContext(),"R.string.mqaw_stfLoadingMessage");


    /**
     * 是否使用切换动画
     *
     * @param useAnimation             use
     *
     * @return state view config
     */
    public StateViewConfig setUseAnimation(boolean useAnimation) {
        // Only the flag changes; the enter and exit animation objects are kept even when it is
        // off.
        this.useAnimation = useAnimation;
        return this;
    }

    /**
     * 切换动画->退出动画
     *
     * @param exitAnimation             exitAnimation
     *
     * @return state view config
     */
    public StateViewConfig setExitAnimation(Animation exitAnimation) {
        // Replaces the default built from android.R.anim.fade_out. A null value is stored without
        // a check.
        this.exitAnimation = exitAnimation;
        return this;
    }

    /**
     * Get error icon res int.
     *
     * @return the int
     */
    public int getErrorIconRes() {
        // Defaults for every resource field are looked up by name through GlobalContext when the
        // config is constructed. That context must therefore be set before creating a config.
        return errorIconRes;
    }

    /**
     * 错误视图->错误信息文字 string res
     *
     * @return the string res
     */
    public int getErrorMessageRes() {
        return errorMessageRes;
    }

    /**
     * 切换动画->进入动画 animation
     *
     * @return the animation
     */
    public Animation getEnterAnimation() {
        // Returns the stored instance itself, so every view reading this config shares one
        // Animation object.
        return enterAnimation;
    }

    /**
     * 定位权限关闭视图->图标
     *
     * @param locationOffIconRes locationOffIconRes
     *
     * @return state view config
     */
    public StateViewConfig setLocationOffIconRes(int locationOffIconRes) {
        // Expects a drawable resource id. The value is stored without checking its type.
        this.locationOffIconRes = locationOffIconRes;
        return this;
    }

    /**
     * 定位权限关闭->图标 int
     *
     * @return the int
     */
    public int getLocationOffIconRes() {
        return locationOffIconRes;
    }

    /**
     * 断网视图->断网图标
     *
     * @param offlineIconRes offlineIconRes
     *
     * @return state view config
     */
    public StateViewConfig setOfflineIconRes(int offlineIconRes) {
        // Expects a drawable resource id and replaces the default named mqaw_stf_ic_offline.
        this.offlineIconRes = offlineIconRes;
        return this;
    }

    /**
     * 断网->断网图标 int
     *
     * @return the int
     */
    public int getOfflineIconRes() {
        return offlineIconRes;
    }


    /**
     * 断网->断网提示文字 int
     *
     * @return the int
     */
    public int getOfflineMessageRes() {
        return offlineMessageRes;
    }

    /**
     * 退出动画 animation
     *
     * @return the animation
     */
    public Animation getExitAnimation() {
        return exitAnimation;
    }

    /**
     * 重试按钮文字 string res
     *
     * @return the string res
     */
    public int getRetryButtonTextRes() {
        return retryButtonTextRes;
    }

    /**
     * 是否使用切换动画 boolean
     *
     * @return the boolean
     */
    public boolean getUseAnimation() {
        return useAnimation;
    }

    /**
     * 切换动画->进入动画
     *
     * @param enterAnimation             enterAnimation
     *
     * @return state view config
     */
    public StateViewConfig setEnterAnimation(Animation enterAnimation) {
        // Replaces the default built from android.R.anim.fade_in. A null value is stored without a
        // check.
        this.enterAnimation = enterAnimation;
        return this;
    }

    /**
     * 空视图->空文字 int
     *
     * @return the int
     */
    public int getEmptyMessageRes() {
        return emptyMessageRes;
    }

    /**
     * 错误视图->错误信息图标
     *
     * @param errorIconRes errorIconRes
     *
     * @return state view config
     */
    public StateViewConfig setErrorIconRes(int errorIconRes) {
        this.errorIconRes = errorIconRes;
        return this;
    }

    /**
     * 错误视图->错误信息文字
     *
     * @param errorMessageRes errorMessageRes
     *
     * @return state view config
     */
    public StateViewConfig setErrorMessageRes(int errorMessageRes) {
        // Expects a string resource id, not the text itself.
        this.errorMessageRes = errorMessageRes;
        return this;
    }

    /**
     * 加载视图->加载信息文字
     *
     * @param loadingMessageRes loadingMessageRes
     *
     * @return state view config
     */
    public StateViewConfig setLoadingMessageRes(int loadingMessageRes) {
        // The loading state has only a text setting and no icon field.
        this.loadingMessageRes = loadingMessageRes;
        return this;
    }

    /**
     * 加载->加载信息文字 int
     *
     * @return the int
     */
    public int getLoadingMessageRes() {
        return loadingMessageRes;
    }

    /**
     * 定位权限关闭->提示文字
     *
     * @param locationOffMessageRes locationOffMessageRes
     *
     * @return state view config
     */
    public StateViewConfig setLocationOffMessageRes(int locationOffMessageRes) {
        // Expects a string resource id and replaces the default named mqaw_stfLocationOffMessage.
        this.locationOffMessageRes = locationOffMessageRes;
        return this;
    }

    /**
     * 定位权限关闭->提示文字 int
     *
     * @return the int
     */
    public int getLocationOffMessageRes() {
        return locationOffMessageRes;
    }

    /**
     * 断网视图->断网提示文字
     *
     * @param offlineMessageRes offlineMessageRes
     *
     * @return state view config
     */
    public StateViewConfig setOfflineMessageRes(int offlineMessageRes) {
        this.offlineMessageRes = offlineMessageRes;
        return this;
    }

    /**
     * 重试按钮文字
     *
     * @param retryButtonTextRes retryButtonTextRes
     *
     * @return state view config
     */
    public StateViewConfig setRetryButtonTextRes(int retryButtonTextRes) {
        // Expects a string resource id for the retry button label.
        this.retryButtonTextRes = retryButtonTextRes;
        return this;
    }

    /**
     * Gets empty icon res.
     *
     * @return the empty icon res
     */
    public int getEmptyIconRes() {
        return emptyIconRes;
    }

    /**
     * 空视图->空文字
     *
     * @param emptyMessageRes emptyMessageRes
     *
     * @return state view config
     */
    public StateViewConfig setEmptyMessageRes(int emptyMessageRes) {
        // Expects a string resource id and replaces the default named mqaw_stfEmptyMessage.
        this.emptyMessageRes = emptyMessageRes;
        return this;
    }

    /**
     * 空视图->空图标
     *
     * @param emptyIconRes emptyIconRes
     *
     * @return state view config
     */
    public StateViewConfig setEmptyIconRes(int emptyIconRes) {
        // Expects a drawable resource id and replaces the default named mqaw_stf_ic_empty.
        this.emptyIconRes = emptyIconRes;
        return this;
    }


}
