/*
 * Writes each action to the info log under tag "b", prefixed with "serviceAction: ".
 */
package pl.rendator.rfcore.action.service;

import javax.inject.Inject;

import pl.rendator.rfcore.action.ActionListener;
import pl.rendator.rfcore.logging.Logs;

/** Logs actions issued from the application. */
public class ServiceActionLogger implements ActionListener {

  /** Logging tag. */
  private static final String TAG = "b";

  @Inject
  public ServiceActionLogger() {
  }

  @Override
  public void perform(String action) {
    Logs.info(TAG, "serviceAction: " + action);
  }
}
