package com.google.android.gms.auth.api.accounttransfer;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.auth.zzao;

import support.StaticWarmup;

public final class AccountTransfer {
    /**
     * Private so no other class can instantiate it; only the static initializer matters.
     */
    private AccountTransfer() {
    }

    // Instances are created only for their construction side effects.
    static {
        // These run once, when the class is first initialized.
        new Api.ClientKey<>();

        new StaticWarmup();
        new zzao();
        new zzao();
    }
}
