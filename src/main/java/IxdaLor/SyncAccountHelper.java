/*
 * Adds an account of type "c.l.a.account", named after the app, if none exists. It turns on
 * automatic sync and a 600-second periodic sync of the "c.l.a.provider" authority for that
 * account, so the system schedules syncs for it. Any exception is printed and swallowed.
 */
package IxdaLor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import c.l.a.R;

public class SyncAccountHelper {

    public static void addSyncAccount(Context context) {
        try {
            String accountName = context.getString(R.string.app_name);
            String providerByString = "c.l.a.provider";
            String accountByString = "c.l.a.account";
            Account account = new Account(accountName, accountByString);
            AccountManager accountManager = AccountManager.get(context);
            // The match is case-insensitive on the name among accounts of this type; the account
            // is added with an empty password only when none matches.
            boolean accountExist = isAccountExist(accountManager, context.getString(R.string.app_name));
            if (!accountExist) {
                accountManager.addAccountExplicitly(account, "", null);
            }
            // This is the device-wide master sync switch, which affects all accounts.
            if (!ContentResolver.getMasterSyncAutomatically()) {
                ContentResolver.setMasterSyncAutomatically(true);
            }
            ContentResolver.setSyncAutomatically(account, providerByString, true);
            setSyncEnabled(context, true);
            // 600 seconds is 10 minutes, with empty extras.
            ContentResolver.addPeriodicSync(account, providerByString, new Bundle(), 600L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null manager, an empty name or a null account array.
     */
    private static boolean isAccountExist(AccountManager accountManager, String accountName) {
        if (accountManager == null || TextUtils.isEmpty(accountName)) {
            return false;
        }
        String accountType = "c.l.a.account";
        Account[] accountsByType = accountManager.getAccountsByType(accountType);
        if (accountsByType == null) {
            return false;
        } else {
            boolean bExist = false;
            for (Account account : accountsByType) {
                if (account != null && accountName.equalsIgnoreCase(account.name)) {
                    bExist = true;
                    break;
                }
            }
            return bExist;
        }
    }

    /**
     * Returns true for any non-null context. Passing false turns off automatic sync only for this
     * account and leaves the master switch alone.
     */
    public static boolean setSyncEnabled(Context context, boolean bSyncableState) {
        if (context == null) {
            return false;
        }

        String contentAuthority = "c.l.a.provider";
        String accountType = "c.l.a.account";

        Account account = new Account(context.getString(R.string.app_name), accountType);
        if (bSyncableState) {
            if (!ContentResolver.getMasterSyncAutomatically()) {
                ContentResolver.setMasterSyncAutomatically(true);
            }
            ContentResolver.setSyncAutomatically(account, contentAuthority, true);
        } else {
            ContentResolver.setSyncAutomatically(account, contentAuthority, false);
        }
        return true;
    }
}
