/*
 * Stand-in for the server library's NfsProtocol: the transport of an NFS mount.
 */
package com.netbotz.model.remoteresource;

public enum NfsProtocol {
    UDP, TCP
}
