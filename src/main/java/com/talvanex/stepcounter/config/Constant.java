/*
 * Integer message codes for client-server messaging, plus the step database's name.
 */
package com.talvanex.stepcounter.config;

public class Constant {

    public static final int MSG_FROM_CLIENT=0;
    public static final int MSG_FROM_SERVER=1;

    public static final int REQUEST_SERVER=2;
    public static final String DB_NAME="basepedo";

}
