/*
 * Builds the User-Agent value by joining the fixed app code, "Android", the upper-cased language
 * path string and "7.0.1" with underscores.
 */
package fr.synonia.nrj.utils;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;

public final class UserAgentUtils {
    /**
     * Header name under which getUserAgent's value is sent.
     */
    public final static String USER_AGENT = "User-Agent";
    private UserAgentUtils() {}

    public static String getUserAgent()
    {
        //<app code>_Android_<lang>_<version numnber>
        return UserAgentUtils.getAppCode()+"_Android_"+
                BaseApplication.Companion.getContext().getString(R.string.url_path_lang).toUpperCase()+"_7.0.1";
    }
    private static String getAppCode()
    {
        return "NOSTA";
    }
}
