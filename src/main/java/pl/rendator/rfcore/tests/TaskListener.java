/*
 * A listener for task events. Its bound Task2 resolves to this package's interface, while the
 * parent is the generic Task2 from the task package.
 */
package pl.rendator.rfcore.tests;

public interface TaskListener<T extends Task2> extends pl.rendator.rfcore.task.Task2<T> {

    public void onTaskEvent(T task);
}
