/*
 * Stand-in for the varlib model's SslCertificateVerifyMode: how much of an
 * appliance's certificate the server checks (the order is the plug-in's combo order).
 */
package com.obmenix.varlib.model.devices;

public enum SslCertificateVerifyMode {
    VERIFY_NONE, VERIFY_CERTIFICATE, VERIFY_CERTIFICATE_AND_HOSTNAME
}
