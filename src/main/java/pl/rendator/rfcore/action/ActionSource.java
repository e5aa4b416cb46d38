package pl.rendator.rfcore.action;

/**
 * Publishes actions issued by the application.
 *
 * <p>Actions are reported to listener object that should be subclass of
 * {@link ActionListener}.
 * </p>
 */
public interface ActionSource {

  /**
   * Gets listener for application actions.
   *
   * @return an instance of {@link ActionListener}.
   */
  ActionListener getActionListener();
}
