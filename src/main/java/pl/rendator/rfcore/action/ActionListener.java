package pl.rendator.rfcore.action;

/** Listens for events issued by the application. */
public interface ActionListener {

  /**
   * Reports an action performed in the application.
   *
   * @param action application action.
   */
  void perform(String action);
}
