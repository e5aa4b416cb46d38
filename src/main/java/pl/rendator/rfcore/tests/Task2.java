package pl.rendator.rfcore.tests;

/**
 * Basic test lifecycle: readiness check, execution, progress, cancellation and completion.
 */
public interface Task2 {
    public boolean isReady();

    public void execute();

    public int getProgress();

    public void cancel();

    public void done();
}
