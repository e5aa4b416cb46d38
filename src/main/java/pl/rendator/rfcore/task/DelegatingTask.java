/*
 * Task that forwards every Task2 call to the task it wraps; subclasses override the calls they
 * need and reach the wrapped task through getDelegate.
 */
package pl.rendator.rfcore.task;

public abstract class DelegatingTask<W extends Task2<T>, T> implements Task2<T>
{
    private final W delegate;

    public DelegatingTask(W delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCancel() {
        delegate.onCancel();
    }

    @Override
    public <W extends T> boolean start(W input, Callback<W> callback) {
        return delegate.start(input, callback);
    }

    @Override
    public T getInput() {
        return delegate.getInput();
    }

    @Override
    public boolean isIdle() {
        return delegate.isIdle();
    }

    @Override
    public boolean isRunning() {
        return delegate.isRunning();
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    protected W getDelegate() {
        return delegate;
    }
}
