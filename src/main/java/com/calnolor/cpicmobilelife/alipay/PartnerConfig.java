/*
 * Groups the partner and seller identifiers, an RSA private key, the counterpart's RSA public key
 * and an installable plugin file name as shared string constants.
 */
package com.calnolor.cpicmobilelife.alipay;

public class PartnerConfig
{

    public static final String PARTNER = "YOUR_PARTNER_ID";

    public static final String SELLER = "YOUR_SELLER_ID";

    public static final  String  RSA_PRIVATE="YOUR_RSA_PRIVATE_KEY";

    public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCOq4qN+gmAJRV/vNOt+fXGJ7kRIKXN/lJHbnUj1SHZXlVprw6BAd12sHeRSCclokS0nAL2nRUi/Gji8jUiGw/r3+qStMh5LzstmDlKHqCYuXEkck7Nt5VPrKUlSzdKnTn1NoZ8yKmV4z7rDz+tMGNB4a08av4I76ZwwUDnZGoykwIDAQAB";

    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
}
