/*
 * Delivers the user's RealNameInfo, or a failure message string instead.
 */
package com.cyvalio.sdk.listener;

import com.cyvalio.sdk.entity.RealNameInfo;

public interface RealNameInfoListener {
    void onSuccess(RealNameInfo realNameInfo);

    void onFailed(String msg);
}
