/*
 * Mutable holder for session settings: an ID config, a service key, SharedPreferences, logging and
 * encryption flags, an account with its user key, and a skip-check flag. Setters store values as
 * given, without checks or copying, and unset references read back as null.
 */
package device.identity;

import android.accounts.Account;
import android.content.SharedPreferences;

import com.bytedance.bdinstall.u23e;

public class SessionConfig {
    private u23e idConfig;
    private String serviceKey;
    private SharedPreferences preferences;
    private boolean logEnabled;
    private boolean encryptEnabled;
    private Account account;
    private String userKey;
    private boolean skipCheck;
    
    public SessionConfig() {
        // skipCheck starts false explicitly; the other flags are false by Java default.
        this.skipCheck = false;
    }
    
    public u23e getIdConfig() {
        return this.idConfig;
    }
    
    void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }
    
    boolean isEncryptEnabled() {
        return this.encryptEnabled;
    }
    
    public SharedPreferences getPreferences() {
        return this.preferences;
    }
    
    /**
     * Account and user key are always set together, so passing null for one clears it.
     */
    public void setAccount(Account account, String userKey) {
        this.account = account;
        this.userKey = userKey;
    }
    
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }
    
    public void setIdConfig(u23e idConfig) {
        this.idConfig = idConfig;
    }
    
    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }
    
    public void setEncryptEnabled(boolean encryptEnabled) {
        this.encryptEnabled = encryptEnabled;
    }
    
    public Account getAccount() {
        return this.account;
    }
    
    public void setSkipCheck(boolean skipCheck) {
        this.skipCheck = skipCheck;
    }
    
    public boolean isSkipCheck() {
        return this.skipCheck;
    }

    String getUserKey() {
        return this.userKey;
    }
}
