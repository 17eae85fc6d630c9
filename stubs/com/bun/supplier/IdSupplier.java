// Stand-in for the MSA device-id SDK's IdSupplier: the source of the device's anonymous ids.
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();
}
