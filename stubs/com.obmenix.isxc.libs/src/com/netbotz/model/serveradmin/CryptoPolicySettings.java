/*
 * Stand-in for the server library's CryptoPolicySettings: the server's chosen
 * cryptographic policy and whether FIPS mode is active (it becomes so only
 * after a reboot under the FIPS policy).
 */
package com.netbotz.model.serveradmin;

public class CryptoPolicySettings {

    private CryptoPolicy cryptoPolicy;
    private final boolean fipsActive;

    public CryptoPolicySettings(CryptoPolicy cryptoPolicy, boolean fipsActive) {
        this.cryptoPolicy = cryptoPolicy;
        this.fipsActive = fipsActive;
    }

    public CryptoPolicy getCryptoPolicy() {
        return cryptoPolicy;
    }

    public void setCryptoPolicy(CryptoPolicy cryptoPolicy) {
        this.cryptoPolicy = cryptoPolicy;
    }

    public boolean isFipsActive() {
        return fipsActive;
    }
}
