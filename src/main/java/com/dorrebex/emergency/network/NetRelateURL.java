/*
 * Relative endpoint paths for NetClient, which prefixes them with BASE_URL because they contain no
 * "http". Sign-in is the only path under /mobileGuest, and the rest sit under /mobileAuth.
 */
package com.dorrebex.emergency.network;

public class NetRelateURL {
    public static final String SLIDER_SHOW_LIST = "/mobileAuth/slideShow/list";
    public static final String UNPROCESS_COUNT = "/mobileAuth/corner/count";
    public static final String PRE_ALARM = "/mobileAuth/user/preAlarm";
    public static final String PERSONAL_LIST = "/mobileAuth/user/list";
    public static final String CONTACTS_LIST = "/mobileAuth/addressBook/list";

    public static final String SIGNIN = "/mobileGuest/user/signIn";
    public static final String EXPERT_LIST = "/mobileAuth/specialist/list";

    public static final String BIND_CLIENT_ID = "/mobileAuth/clientId/binding";
}
