/*
 * Serves three suppliers behind one Function0, with source cast according to kind. The vibrator
 * branch returns null instead of throwing when the service is absent or the lookup fails. The
 * filter and authority branches return their results directly.
 */
package app.dordanor;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibratorManager;

import java.util.Iterator;

import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import receivers.FilterSource;
import share.ShareContext;
import app.strings.ShareUtils;

/**
 * Kind 0 looks up a usable vibrator, kind 1 builds an intent filter,
 * any other kind yields the share provider authority.
 */
public final class VibratorLookup implements Function0 {
    public final int kind;
    public final Object source;

    /**
     * Source must match kind: a WalkToSoundHandler for 0, a FilterSource for 1 and a ShareContext
     * otherwise. A mismatch fails with a ClassCastException in invoke.
     */
    public VibratorLookup(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                Object value = null;
                Object result;
                WalkToSoundHandler self = (WalkToSoundHandler) this.source;
                Context context = self.context;

                try {
                    Vibrator vibrator;
                    // API 31 and up take the default vibrator from VibratorManager; older levels
                    // use the legacy vibrator service.
                    if (Build.VERSION.SDK_INT >= 31) {
                        Object service = context.getSystemService("vibrator_manager");
                        VibratorManager vibratorManager = null;
                        if (service instanceof VibratorManager) {
                            vibratorManager = (VibratorManager) service;
                        }
                        vibrator = vibratorManager != null ? vibratorManager.getDefaultVibrator() : null;
                    } else {
                        Object legacyService = context.getSystemService("vibrator");
                        vibrator = legacyService instanceof Vibrator ? (Vibrator) legacyService : null;
                    }
                    result = vibrator;
                    // A vibrator without hardware counts as none.
                    if (vibrator == null || !vibrator.hasVibrator()) {
                        result = null;
                    }
                } catch (Throwable t) {
                    // Any exception is captured as a failure value, which the return below maps to
                    // null.
                    result = ResultKt.createFailure(t);
                }

                return (Vibrator) (!(result instanceof Failure) ? result : value);
            }
            case 1: {
                FilterSource createFilter = (FilterSource) source;
                IntentFilter intentFilter = new IntentFilter();

                // Each action in the source's list is added in order, so an empty list gives a
                // filter with no actions.
                Iterator iterator = createFilter.actions.iterator();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    intentFilter.addAction((String) element);
                }
                return intentFilter;
            }
            default:
                ShareContext shareContext = (ShareContext) source;
                Activity checkedActivity = (Activity) shareContext.activity;
                Context baseContext = (Context) shareContext.context;
                // The activity's package name is used when an activity is present; otherwise the
                // plain context's package name is used.
                Context context = checkedActivity != null ? checkedActivity : baseContext;
                // The package name is paired with the .flutter.share_provider suffix.
                return ShareUtils.providerAuthority(context.getPackageName(), ".flutter.share_provider");
        }
    }
}
