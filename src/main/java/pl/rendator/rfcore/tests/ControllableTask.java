package pl.rendator.rfcore.tests;

/**
 * Task control interface
 */
public interface ControllableTask extends Task2 {
    /**
     * Whether the task succeeded
     */
    public boolean isSuccessful();

    public String getErrorMessage();
}
