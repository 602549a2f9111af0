/*
 * Subclasses MqawSdkApplication without adding or overriding anything.
 */
package com.cyvalio.sdk.test;

import com.cyvalio.sdk.application.MqawSdkApplication;

public class MyApplication extends MqawSdkApplication {

}
