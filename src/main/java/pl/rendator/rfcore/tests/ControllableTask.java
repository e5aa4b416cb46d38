package pl.rendator.rfcore.tests;

/**
 * Task control interface
 */
public interface ControllableTask extends Task2 {
    /**
     * Whether the task is running
     */
    public boolean isRunning();

    public String getName2();
}
