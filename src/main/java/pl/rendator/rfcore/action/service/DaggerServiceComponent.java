/*
 * Implements ServiceComponent with no dependencies: the builder only constructs it, and every
 * getActionListener() call returns a new ServiceActionLogger.
 */
package pl.rendator.rfcore.action.service;

import pl.rendator.rfcore.action.ActionListener;

public final class DaggerServiceComponent implements ServiceComponent {
  private final DaggerServiceComponent self = this;

  private DaggerServiceComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public ActionListener getActionListener() {
    return new ServiceActionLogger();
  }

  public static final class Builder {
    private Builder() {
    }

    public ServiceComponent build() {
      return new DaggerServiceComponent();
    }
  }
}
