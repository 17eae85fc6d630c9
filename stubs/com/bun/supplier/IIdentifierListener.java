// Stand-in for the MSA device-id SDK's IIdentifierListener: told once the ids are known.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
