/*
 * Adds an upload size setter to the transfer configuration contract.
 */
package pl.rendator.rfcore.tests;

public interface UploadConfig extends TransferConfig {
    public void setUploadSize(int bytes);
}
