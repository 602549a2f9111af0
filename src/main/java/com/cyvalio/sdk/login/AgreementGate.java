/*
 * Builds a terms dialog with agree and refuse buttons and adds it to the WindowQueue as a
 * non-cancelable DIALOG tagged "AgreementGate". Agree runs LoginService.agreeGate with gateToken
 * on a ServerCall, then dismisses the dialog and reports (true, true). Refuse dismisses first,
 * runs logout, hides the FloatBall and reports (false, false). The single instance keeps no
 * fields, so every show call is independent.
 */
package com.cyvalio.sdk.login;

import android.app.Activity;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.common.views.MessageDialog;
import com.cyvalio.sdk.core.account.LoginService;
import com.cyvalio.sdk.core.f0.Payload;
import com.cyvalio.sdk.core.popup.QueuedWindow;
import com.cyvalio.sdk.floatball.FloatBall;
import com.cyvalio.sdk.login.views.MainLoginDialog;
import com.cyvalio.sdk.window.WindowQueue;
import com.cyvalio.sdk.window.WindowType;

/**
 * Queues the terms the user has to agree to (the caller shows the queue); agreeing is sent to the server.
 */
public class AgreementGate {
    private static AgreementGate instance;

    public interface Callback {
        /**
         * Only two pairs are ever sent: (true, true) after agreeing and (false, false) after
         * refusing.
         */
        void onResult(boolean termsAgreement, boolean termsShow);
    }

    /**
     * Created lazily under the class lock on the first call.
     */
    public static synchronized AgreementGate getInstance() {
        if (instance == null) {
            instance = new AgreementGate();
        }
        return instance;
    }

    public void show(final Activity activity, final String gateToken, int gateType, final Callback callback) {
        final MessageDialog dialog = new MessageDialog(activity,
                activity.getString(ResUtil.getStringId(activity, "mqaw_login_gate_terms")));
        dialog.getConfirmButton().setText(ResUtil.getStringId(activity, "mqaw_login_gate_agree"));
        dialog.getCancelButton().setText(ResUtil.getStringId(activity, "mqaw_login_gate_refuse"));
        // gateToken is captured by this handler and sent unchanged to agreeGate.
        dialog.getConfirmButton().setOnClickListener(v -> new MainLoginDialog.ServerCall(activity) {
            @Override
            public Payload doInBackground() {
                return LoginService.getInstance(activity).agreeGate(gateToken);
            }

            @Override
            public void onPostExecute(Payload result) {
                // Dismissing only after the server call returns keeps the dialog and its buttons
                // up while the request runs.
                dialog.dismiss();
                callback.onResult(true, true);
            }
        }.execute());
        // Refusing ends the session the login saved, as a logout does, but the game was never told of a login.
        dialog.getCancelButton().setOnClickListener(v -> {
            // Unlike the agree path, the dialog closes before the logout request starts.
            dialog.dismiss();
            new MainLoginDialog.ServerCall(activity) {
                @Override
                public Payload doInBackground() {
                    return LoginService.getInstance(activity).logout();
                }

                @Override
                public void onPostExecute(Payload result) {
                    // Hides the ball bound to this activity; asking FloatBall.getInstance with
                    // another activity would replace the instance.
                    FloatBall.getInstance(activity).hide();
                    callback.onResult(false, false);
                }
            }.execute();
        });
        WindowQueue.getInstance().add(new QueuedWindow(new QueuedWindow.Builder().setContent(dialog)
                .setType(WindowType.DIALOG).setCancelable(false).setTag("AgreementGate")));
    }
}
