/*
 * Holds a single HTTPS server address as a shared constant.
 */
package com.calnolor.cpicmobilelife.alipay;

public class Constant {
    public static final String server_url="https://msp.alipay.com/x.htm";
}
